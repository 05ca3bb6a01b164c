/*
 * Collects CoursePage objects in one list, in insertion order. getAllPages returns that same list,
 * so changes made through it alter this object's pages.
 */
package com.obbelix.student_lib.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseWareLiteBean {

    private List<CoursePage> mPages = new ArrayList<CoursePage>();

    public void addPage(CoursePage page) {
        mPages.add(page);
    }

    /**
     * A null argument throws NullPointerException from addAll.
     */
    public void addPages(List<CoursePage> pages) {
        mPages.addAll(pages);
    }

    public List<CoursePage> getAllPages() {
        return mPages;
    }
}
