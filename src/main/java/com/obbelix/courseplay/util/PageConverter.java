package com.obbelix.courseplay.util;

import com.obbelix.courseplay.entity.CourseNoteTrack;
import com.obbelix.courseplayback.entities.PageTurnEvent;
import com.obbelix.student_lib.bean.CoursePage;

import java.util.LinkedList;
import java.util.List;

public class PageConverter {

    /**
     * Returns a new list in input order, one note per page. A null list throws.
     */
    public static List<CourseNoteTrack> fromCoursePages(List<CoursePage> coursePages) {
        List<CourseNoteTrack> list = new LinkedList<>();
        for (CoursePage coursePage : coursePages) {
            CourseNoteTrack note = new CourseNoteTrack(coursePage.getPageUrl(), coursePage.getPageIndex());
            // Page types 1 to 4 map to note types 2 to 5, which a note keeps as its pageType. Only
            // type 1 carries its pure answer, kept in pureAnswer. Any other value leaves the page
            // type as the constructor set it.
            switch (coursePage.getPageType()) {
                case CoursePage.PAGE_TYPE_TEST:
                    note.setPageType(2);
                    note.setPureAnswer(coursePage.getPureAnswer());
                    break;
                case CoursePage.PAGE_TYPE_COVER:
                    note.setPageType(3);
                    break;
                case CoursePage.PAGE_TYPE_BACK:
                    note.setPageType(4);
                    break;
                case CoursePage.PAGE_TYPE_EXAMPLE:
                    note.setPageType(5);
                    break;

            }
            list.add(note);
        }
        return list;
    }

    /**
     * Never sets a page type. Every event's pure answer is copied as is.
     */
    public static List<CourseNoteTrack> fromPlaybackEntities(List<PageTurnEvent> events) {
        List<CourseNoteTrack> list = new LinkedList<>();
        for (PageTurnEvent event : events) {
            CourseNoteTrack note = new CourseNoteTrack(event.getPageUrl(), event.getPageIndex());
            note.setPureAnswer(event.getPureAnswer());
            list.add(note);
        }
        return list;
    }
}
