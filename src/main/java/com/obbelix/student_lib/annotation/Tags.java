/*
 * Runtime-retained annotation for types, holding an array of names and an optional flags array
 * that defaults to empty.
 */
package com.obbelix.student_lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Tags {

    String[] names();

    boolean[] flags() default {};
}
