/*
 * Builds a course from a zip package. The first ".order" entry becomes a playback timeline plus a
 * list of page turns. The first ".pen" entry goes to a native parser that fills a per-page pen
 * event map. load is the only way to create an instance, and it reads the pen entry only when an
 * order entry exists. The title is stored as the course name, which PlaybackController passes to
 * the media player as its data source. The getters return the live lists and map, not copies.
 */
package com.obbelix.courseplayback.entities;

import com.obbelix.courseplayback.parser.ParsedMessage;
import com.obbelix.courseplayback.parser.PenEventParser;
import com.obbelix.courseplayback.util.ZipUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;

public class CoursePackage {
    private String courseName;
    private List<PlaybackItem> timeline = new LinkedList<>();
    private PenEventMaper penEvents = new PenEventMaper();
    private List<PageTurnEvent> pageTurns = new LinkedList<>();

    private CoursePackage() {
    }

    /**
     * packageName is the zip path that ZipUtils opens, and title is stored as given. With no
     * ".order" entry the result keeps an empty timeline, no page turns and an empty pen map.
     */
    public static CoursePackage load(final String packageName,String title){
        final CoursePackage result = new CoursePackage();
        result.courseName = title;
        List<ZipEntry> orderEntries = ZipUtils.listEntries(packageName, new ZipUtils.EntryFilter() {
            @Override
            public boolean accept(String name) {
                // Matching ignores case, so "Lesson.ORDER" counts. If several entries match, only
                // the first in zip order is used.
                if(name.toLowerCase().endsWith(".order")){
                    return true;
                }
                return false;
            }
        });
        if(orderEntries != null && !orderEntries.isEmpty()){
            ZipEntry orderEntry = orderEntries.get(0);
            result.parseOrder(packageName,orderEntry);
            List<ZipEntry> penEntries = ZipUtils.listEntries(packageName, new ZipUtils.EntryFilter() {
                @Override
                public boolean accept(String name) {
                    if(name.toLowerCase().endsWith(".pen")){
                        return true;
                    }
                    return false;
                }
            });
            if(penEntries != null && !penEntries.isEmpty()){
                ZipEntry penEntry = penEntries.get(0);
                result.parsePen(packageName,penEntry);
            }
        }
        return result;
    }

    public PenEventMaper getPenEvents(){
        return this.penEvents;
    }

    /**
     * Lines with fewer than two spaces, or that start with a space, are skipped. A non-numeric
     * time or kind throws NumberFormatException out of this method, because only
     * UnsupportedEncodingException is caught.
     */
    public void parseOrder(String pkgName,ZipEntry entry) {
        byte[] contentData = ZipUtils.readEntry(pkgName, entry);
        try {
            String content = new String(contentData, "UTF-8");
            // Removing carriage returns lets files with CRLF line endings split cleanly on \n.
            content = content.replace("\r", "");
            String[] lines = content.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // each line is "<time> <kind> <json payload>"
                int secondSpace = lines[i].indexOf(" ");
                int thirdSpace = lines[i].indexOf(" ", secondSpace + 1);
                if (secondSpace > 0 && thirdSpace > 0) {
                    String timeStr = lines[i].substring(0, secondSpace);
                    String kindStr = lines[i].substring(secondSpace + 1, thirdSpace);
                    String contentStr = lines[i].substring(thirdSpace + 1);
                    ParsedMessage parsedMessage = new ParsedMessage(Long.parseLong(timeStr), Integer.parseInt(kindStr), contentStr);
                    parsedMessage.parse();
                    int parsedKind = parsedMessage.getParsedType();
                    PlaybackItem record = null;
                    // The type comes from the payload's MsgType, not from the kind column. These
                    // three types are page turns and get category 0 with a page index, which
                    // PlaybackController scans to pick the current page. Every other line becomes
                    // category 1 with page -1, including payloads that failed to parse (type -1).
                    if (parsedKind == 2 || parsedKind == 102 || parsedKind == 13) {
                        PageTurnEvent pageTurn = parsedMessage.getResult();
                        pageTurns.add(pageTurn);
                        record = new PlaybackItem(Long.valueOf(timeStr), Integer.valueOf(kindStr), 0, contentStr);
                        record.setPage(pageTurn.getPageIndex());
                    } else {
                        record = new PlaybackItem(Long.valueOf(timeStr), Integer.valueOf(kindStr), 1, contentStr);
                    }
                    timeline.add(record);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public List<PageTurnEvent> getPageTurns(){
        return this.pageTurns;
    }

    public void parsePen(String pkgName,ZipEntry entry){
        byte[] data = ZipUtils.readEntry(pkgName,entry);
        if(data != null){
            PenEventParser.parse(data,data.length,penEvents);
        }
    }

    public List<PlaybackItem> getTimeline(){
        return timeline;
    }
    public String getCourseName(){return this.courseName;}
}
