/*
 * Wraps a response's data payload in a CheckPoint that carries a course type, a course number and
 * a list of strings, read from the JSON keys course_type, course_no and cp_list through fastjson's
 * @JSONField names. CheckPoint is also Parcelable, so Android can flatten it into a Parcel and
 * rebuild it. writeToParcel and the Parcel constructor must handle the three fields in the same
 * order.
 */
package com.obbelix.student_lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CheckPointBean extends BBObject {

    private CheckPoint data;

    public CheckPoint getData() {
        return data;
    }

    public void setData(CheckPoint data) {
        this.data = data;
    }

    public static class CheckPoint implements Parcelable {

        @JSONField(name = "course_type")
        private int courseType;
        @JSONField(name = "course_no")
        private int courseNo;
        @JSONField(name = "cp_list")
        private List<String> cpList;

        /**
         * Lets an instance be created empty, with the fields filled in later through the setters.
         */
        protected CheckPoint() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: courseType, courseNo, then the list.
         * Changing one side without the other shifts every later value.
         */
        protected CheckPoint(Parcel in) {
            courseType = in.readInt();
            courseNo = in.readInt();
            cpList = in.createStringArrayList();
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild CheckPoint objects and
         * arrays from a Parcel.
         */
        public static final Creator<CheckPoint> CREATOR = new Creator<CheckPoint>() {
            @Override
            public CheckPoint createFromParcel(Parcel in) {
                return new CheckPoint(in);
            }

            @Override
            public CheckPoint[] newArray(int size) {
                return new CheckPoint[size];
            }
        };

        public int getCourseNo() {
            return courseNo;
        }

        public int getCourseType() {
            return courseType;
        }

        public List<String> getCpList() {
            return cpList;
        }

        public void setCourseNo(int courseNo) {
            this.courseNo = courseNo;
        }

        public void setCourseType(int courseType) {
            this.courseType = courseType;
        }

        public void setCpList(List<String> cpList) {
            this.cpList = cpList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(courseType);
            dest.writeInt(courseNo);
            // A null list is written as a null marker, so createStringArrayList gives back null
            // rather than an empty list.
            dest.writeStringList(cpList);
        }
    }
}
