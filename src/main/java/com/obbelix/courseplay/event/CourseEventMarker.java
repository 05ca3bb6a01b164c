package com.obbelix.courseplay.event;

/**
 * 课程事件标记
 */

public class CourseEventMarker {
}
