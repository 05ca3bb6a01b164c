/*
 * Wraps the getTmpData reply: fastjson fills one string from the key value. data is null when the
 * reply lacks it, so check data before reading.
 */
package com.obbelix.student_lib.bean;

/**
 * Answer of getTmpData: the value stored under the asked key ("" when none).
 */
public class CourseTmpDataBean extends BBObject {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
