/*
 * Holds a single public string, fgUri, and has no behavior.
 */
package com.obbelix.student.bean;

public class StartClassEvent {
    public String fgUri;
}
