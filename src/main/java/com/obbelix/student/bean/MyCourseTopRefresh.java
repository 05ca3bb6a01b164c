/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.obbelix.student.bean;

public class MyCourseTopRefresh {
}
