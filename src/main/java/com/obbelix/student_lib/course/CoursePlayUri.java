package com.obbelix.student_lib.course;

import android.net.Uri;

import java.util.Map;

public class CoursePlayUri {

    public static Uri buildPlayUri(String courseId, String liveType) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("student").authority("course.play")
                .appendQueryParameter("command", liveType)
                .appendQueryParameter("course_id", courseId);
        return builder.build();
    }

    /**
     * Entries are appended in the map's iteration order. An empty map gives a URI with no query.
     */
    public static Uri buildPlayUri(Map<String,String> params) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("student").authority("course.play");
        for (Map.Entry<String,String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

}
