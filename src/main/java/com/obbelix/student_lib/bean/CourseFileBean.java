/*
 * Holds the parsed reply of the course-file request as plain getter and setter objects, built for
 * fastjson to fill by matching JSON keys to property names. The data object carries two URL
 * strings. A separate courseware tree nests a cover, content parts and a back page, and each part
 * holds its own definition pages, point pages and tests. Nothing here validates or fetches
 * anything: a field stays null when its key is missing, so callers must check before use.
 */
package com.obbelix.student_lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Response of the course-file request: the URLs of a finished course's audio and note package.
 * Its CoursewareBean is the courseware tree the classroom connection carries.
 */
public class CourseFileBean extends BBObject {

    /**
     * Null when the reply carries no data key, so read it only after checking.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String audio;
        private String note;

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        /**
         * Courseware: a cover, the content parts (cp_list) and a back page, each given by image URL.
         */
        public static class CoursewareBean {
            /**
             * cover and back are image URL strings, and cp_list is a JSON array, so the parts keep
             * the order the server sends.
             */
            private String cover;
            private String back;
            /**
             * Binds the JSON key cp_list to this camel-case field and its getter and setter pair.
             */
            @JSONField(name = "cp_list")
            private List<CpListBean> cpList;

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getBack() {
                return back;
            }

            public void setBack(String back) {
                this.back = back;
            }

            public List<CpListBean> getCpList() {
                return cpList;
            }

            public void setCpList(List<CpListBean> cpList) {
                this.cpList = cpList;
            }

            /**
             * One content part: its cover, definition pages, points, back page and tests.
             */
            public static class CpListBean {
                private String cover;
                /**
                 * This definition_url is a single URL for the whole part, while the definition
                 * list below holds DefinitionBean items that each carry their own definition_url;
                 * fastjson fills the two from separate keys.
                 */
                private String definition_url;
                private String back;
                private List<DefinitionBean> definition;
                /**
                 * Each point is itself a list of ContentBean URLs, so a part's points form a
                 * two-level list reached as points[i].content[j].url.
                 */
                private List<PointsBean> points;
                private List<TestsBean> tests;

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getDefinition_url() {
                    return definition_url;
                }

                public void setDefinition_url(String definition_url) {
                    this.definition_url = definition_url;
                }

                public String getBack() {
                    return back;
                }

                public void setBack(String back) {
                    this.back = back;
                }

                public List<DefinitionBean> getDefinition() {
                    return definition;
                }

                public void setDefinition(List<DefinitionBean> definition) {
                    this.definition = definition;
                }

                public List<PointsBean> getPoints() {
                    return points;
                }

                public void setPoints(List<PointsBean> points) {
                    this.points = points;
                }

                public List<TestsBean> getTests() {
                    return tests;
                }

                public void setTests(List<TestsBean> tests) {
                    this.tests = tests;
                }

                public static class DefinitionBean {
                    private String definition_url;

                    public String getDefinition_url() {
                        return definition_url;
                    }

                    public void setDefinition_url(String definition_url) {
                        this.definition_url = definition_url;
                    }
                }

                public static class PointsBean {
                    private List<ContentBean> content;

                    public List<ContentBean> getContent() {
                        return content;
                    }

                    public void setContent(List<ContentBean> content) {
                        this.content = content;
                    }

                    public static class ContentBean {
                        private String url;

                        public String getUrl() {
                            return url;
                        }

                        public void setUrl(String url) {
                            this.url = url;
                        }
                    }
                }

                /**
                 * A test page: its image and the standard answer.
                 */
                public static class TestsBean {
                    private String url;
                    /**
                     * Stored as the raw string the server sends; nothing here parses or compares
                     * it.
                     */
                    private String pure_answer;

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public String getPure_answer() {
                        return pure_answer;
                    }

                    public void setPure_answer(String pure_answer) {
                        this.pure_answer = pure_answer;
                    }
                }
            }
        }
    }
}
