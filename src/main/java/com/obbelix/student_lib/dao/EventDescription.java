/*
 * Mutable holder for one event record: a boxed Long id plus eleven String fields, read and written
 * through plain getters and setters with no checks.
 */
package com.obbelix.student_lib.dao;

public class EventDescription {

    /**
     * A boxed Long, so it can be null, unlike a primitive long.
     */
    private Long eventId;

    private String eventName;

    private String eventDescription;

    /**
     * The times are kept as raw strings. Nothing here parses them or checks that endTime follows
     * startTime.
     */
    private String startTime;

    private String endTime;

    private String location;

    private String host;

    private String remark;

    /**
     * Status, category and tag accept any string, including null or empty.
     */
    private String status;

    private String category;

    private String tag;

    private String note;

    /**
     * Leaves every field null.
     */
    public EventDescription() {
    }

    /**
     * The arguments are stored in declaration order without validation. Eleven of them are
     * consecutive Strings, so swapping two still compiles and silently stores values in the wrong
     * fields.
     */
    public EventDescription(Long eventId, String eventName, String eventDescription, String startTime,
            String endTime, String location, String host, String remark, String status, String category, String tag,
            String note) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventDescription = eventDescription;
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = location;
        this.host = host;
        this.remark = remark;
        this.status = status;
        this.category = category;
        this.tag = tag;
        this.note = note;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Setters overwrite the value with no validation, so any caller can change a field at any
     * time.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCategory(String category){
        this.category = category;
    }
    public String getCategory(){
        return category;
    }

    public void setTag(String tag){
        this.tag = tag;
    }
    public String getTag(){
        return tag;
    }

    public void setNote(String note){
        this.note = note;
    }
    public String getNote(){
        return note;
    }
}
