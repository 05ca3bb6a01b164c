/*
 * Groups pen events by page index and keeps each page's events in insertion order; null events are
 * dropped.
 */
package com.obbelix.courseplayback.entities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PenEventMaper {
    private static final String TAG = PenEventMaper.class.getSimpleName();
    HashMap<Integer,List<PenEvent>> eventsByPage = new HashMap<>();
    public void add(int pageIndex,PenEvent penEvent){
        if(penEvent == null) return;
        List<PenEvent> item = eventsByPage.get(pageIndex);
        if(item == null){
            item = new LinkedList<>();
            eventsByPage.put(pageIndex,item);
        }
        item.add(penEvent);
    }

    /**
     * Returns null, not an empty list, for a page that has no events.
     */
    public List<PenEvent> getPenEventByPageIndex(int index){
        return eventsByPage.get(index);
    }

}
