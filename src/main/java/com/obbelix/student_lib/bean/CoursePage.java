/*
 * Describes one courseware page: an image url, its index, a type code taken from the five
 * PAGE_TYPE constants, and an answer string. The constructor sets only the url and the index. The
 * type starts as PAGE_TYPE_NORMOL and the answer as "", until the setters change them.
 */
package com.obbelix.student_lib.bean;

public class CoursePage {
    //普通
    public static final int PAGE_TYPE_NORMOL = 0;
    //测试题
    public static final int PAGE_TYPE_TEST = 1;
    //封面
    public static final int PAGE_TYPE_COVER = 2;
    //封底
    public static final int PAGE_TYPE_BACK = 3;
    // 示例
    public static final int PAGE_TYPE_EXAMPLE = 4;
    //图片url
    private String mPageUrl = "";
    //页面索引
    private int mPageIndex = 0;
    //页面类型
    private int mPageType = PAGE_TYPE_NORMOL;
    //答案
    private String mPureAnswer = "";

    public CoursePage(String pageUrl, int pageIndex) {
        mPageUrl = pageUrl;
        mPageIndex = pageIndex;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getPageType() {
        return mPageType;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public String getPureAnswer() {
        return mPureAnswer;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    /**
     * Any int is accepted. Nothing checks that the value is one of the PAGE_TYPE constants 0 to 4.
     */
    public void setPageType(int pageType) {
        mPageType = pageType;
    }

    public void setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
    }

    public void setPureAnswer(String pureAnswer) {
        mPureAnswer = pureAnswer;
    }
}
