/*
 * Flattens a courseware tree into one ordered list of CoursePage entries, each given a running
 * index. The index lives in a static counter that toLiteBean resets to 0, and every collect helper
 * advances it as it adds a page, so the order of the calls sets the numbering. Pages come in this
 * order: the courseware cover, then for each cp its cover, definition URL, definitions, point
 * contents, back and tests, and last the courseware back. Covers, backs, examples and tests get a
 * page type, and test pages also carry the standard answer.
 */
package com.obbelix.student_lib.util;

import android.text.TextUtils;

import com.obbelix.student_lib.bean.CourseFileBean;
import com.obbelix.student_lib.bean.CoursePage;
import com.obbelix.student_lib.bean.CourseWareLiteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <p>
 * 转化工具，将获取到的 courseFileBean 转化为 courseWareliteBean
 */

public class CourseWareLiteConverter {
    /**
     * Next page index, shared by toLiteBean and all the collect helpers; it is only meaningful
     * during one toLiteBean call.
     */
    private static int pageIndex = 0;

    /**
     * 转化CourseFileBean为courseWareliteBean，并添加第 courseware 节点为 0 页，其余节点+1页,每一页都会添加索引值，部分页设置pageType
     *
     * @param courseware
     * @return
     */
    public static CourseWareLiteBean toLiteBean(CourseFileBean.DataBean.CoursewareBean courseware) {
        CourseWareLiteBean courseWareLiteBean = new CourseWareLiteBean();

        // Worked example: courseware cover, one cp with a cover and two tests, and a courseware
        // back gives indices 0 cover, 1 cp cover, 2 and 3 tests, 4 back. Without the courseware
        // cover, the cp cover would take index 0.
        pageIndex = 0; //   最开始添加的为0页
        String cover = courseware.getCover();
        if (!TextUtils.isEmpty(cover)) {
            CoursePage coursePage = new CoursePage(cover, pageIndex++);
            coursePage.setPageType(CoursePage.PAGE_TYPE_COVER); // 针对不同页，设置不同的 pageType
            courseWareLiteBean.addPage(coursePage);
        }

        List<CourseFileBean.DataBean.CoursewareBean.CpListBean> cpList = courseware.getCpList();
        // A null cpList is skipped and an empty one adds nothing; the back page then takes the
        // next index right after the cover.
        if (null != cpList) {
            List<CoursePage> cpPageList = collectCpPages(cpList);
            courseWareLiteBean.addPages(cpPageList);
        }

        String back = courseware.getBack();
        if (!TextUtils.isEmpty(back)) {
            CoursePage coursePage = new CoursePage(back, pageIndex++);
            coursePage.setPageType(CoursePage.PAGE_TYPE_BACK); // 针对不同页，设置不同的 pageType
            courseWareLiteBean.addPage(coursePage);
        }
        return courseWareLiteBean;
    }

    /**
     * collect pages in cp ,返回 cp 节点下所有 page
     *
     * @param cpListBeen
     * @return
     */
    private static List<CoursePage> collectCpPages(List<CourseFileBean.DataBean.CoursewareBean.CpListBean> cpListBeen) {
        List<CoursePage> pageList = new ArrayList<>();
        // Within each cp, the fixed order of these steps is what gives pages their index; moving a
        // step renumbers every page after it.
        for (CourseFileBean.DataBean.CoursewareBean.CpListBean cp : cpListBeen) {
            String cover = cp.getCover();
            if (!TextUtils.isEmpty(cover)) {
                // The cp cover, the cp definition_url and the cp back get no page type here, so
                // they keep whatever default CoursePage gives.
                pageList.add(new CoursePage(cover, pageIndex++));
            }
            String definition_url = cp.getDefinition_url();
            if (!TextUtils.isEmpty(definition_url)) {
                pageList.add(new CoursePage(definition_url, pageIndex++));
            }
            List<CourseFileBean.DataBean.CoursewareBean.CpListBean.DefinitionBean> definitionBeen = cp.getDefinition();
            if (null != definitionBeen) {
                // Definition pages are collected only after the cp cover and definition_url have
                // taken their indices, so their numbering carries on from them.
                pageList.addAll(collectDefinitionPages(definitionBeen));
            }

            List<CourseFileBean.DataBean.CoursewareBean.CpListBean.PointsBean> pointsBeen = cp.getPoints();
            if (null != pointsBeen) {
                pageList.addAll(collectPointPages(pointsBeen));
            }

            String back = cp.getBack();
            // The cp back page comes before that cp's tests, so tests are numbered after it.
            if (!TextUtils.isEmpty(back)) {
                pageList.add(new CoursePage(back, pageIndex++));
            }

            List<CourseFileBean.DataBean.CoursewareBean.CpListBean.TestsBean> testsBeen = cp.getTests();
            if (null != testsBeen) {
                pageList.addAll(collectTestPages(testsBeen));
            }
        }
        return pageList;
    }

    /**
     * collect definition pages
     *
     * @param definitionBeen
     * @return
     */
    private static List<CoursePage> collectDefinitionPages(List<CourseFileBean.DataBean.CoursewareBean.CpListBean.DefinitionBean> definitionBeen) {
        List<CoursePage> pageList = new ArrayList<>();
        for (CourseFileBean.DataBean.CoursewareBean.CpListBean.DefinitionBean definition_item : definitionBeen) {
            String definition_url = definition_item.getDefinition_url();
            if (!TextUtils.isEmpty(definition_url)) {
                pageList.add(new CoursePage(definition_url, pageIndex++));
            }
        }
        return pageList;
    }

    /**
     * collect point pages
     *
     * @param pointsBeen
     * @return
     */
    private static List<CoursePage> collectPointPages(List<CourseFileBean.DataBean.CoursewareBean.CpListBean.PointsBean> pointsBeen) {
        List<CoursePage> pageList = new ArrayList<>();
        // Points add no page themselves; only non-empty content URLs inside each point become
        // pages.
        for (CourseFileBean.DataBean.CoursewareBean.CpListBean.PointsBean pointsitem : pointsBeen) {
            List<CourseFileBean.DataBean.CoursewareBean.CpListBean.PointsBean.ContentBean> contentBeen = pointsitem.getContent();
            if (null != contentBeen) {
                pageList.addAll(collectContentPages(contentBeen));
            }
        }
        return pageList;
    }

    /**
     * collect content pages
     *
     * @param contentBeen
     * @return
     */
    private static List<CoursePage> collectContentPages(List<CourseFileBean.DataBean.CoursewareBean.CpListBean.PointsBean.ContentBean> contentBeen) {
        List<CoursePage> pageList = new ArrayList<>();
        for (CourseFileBean.DataBean.CoursewareBean.CpListBean.PointsBean.ContentBean contentItem : contentBeen) {
            String url = contentItem.getUrl();
            if (!TextUtils.isEmpty(url)) {
                CoursePage coursePage = new CoursePage(url, pageIndex++);
                coursePage.setPageType(CoursePage.PAGE_TYPE_EXAMPLE); // 针对不同页，设置不同的 pageType
                pageList.add(coursePage);
            }
        }
        return pageList;
    }

    /**
     * collect test pages
     *
     * @param testsBeen
     * @return
     */
    private static List<CoursePage> collectTestPages(List<CourseFileBean.DataBean.CoursewareBean.CpListBean.TestsBean> testsBeen) {
        List<CoursePage> pageList = new ArrayList<>();
        for (CourseFileBean.DataBean.CoursewareBean.CpListBean.TestsBean testItem : testsBeen) {
            String url = testItem.getUrl();
            if (!TextUtils.isEmpty(url)) {
                CoursePage coursePage = new CoursePage(url, pageIndex++);
                coursePage.setPageType(CoursePage.PAGE_TYPE_TEST); // 针对不同页，设置不同的 pageType
                // The standard answer travels with the test page so the page holds what a
                // student's answer is compared against.
                coursePage.setPureAnswer(testItem.getPure_answer()); // 标准答案
                pageList.add(coursePage);
            }
        }
        return pageList;
    }
}
