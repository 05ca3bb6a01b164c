/*
 * Holds the FAQ reply as data, then a faq list, then question and answer string pairs that
 * fastjson fills from the keys q and a. The list keeps the server's order, and each text is kept
 * as sent.
 */
package com.obbelix.student_lib.bean;

import java.util.List;

/**
 * Response of the Q&A request: the list of frequently asked questions.
 */
public class SettingQABean extends BBObject {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        /**
         * Null, not empty, when the faq key is missing.
         */
        private List<FaqEntity> faq;

        public List<FaqEntity> getFaq() {
            return faq;
        }

        public void setFaq(List<FaqEntity> faq) {
            this.faq = faq;
        }

        public static class FaqEntity {

            //问题
            private String q;
            //回答
            private String a;

            public String getQ() {
                return q;
            }

            public String getA() {
                return a;
            }

            public void setQ(String q) {
                this.q = q;
            }

            public void setA(String a) {
                this.a = a;
            }
        }
    }
}
