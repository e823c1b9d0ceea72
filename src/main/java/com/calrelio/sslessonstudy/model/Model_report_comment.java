/*
 * Holds one report of a comment: the reason given, the reported comment's topic and id, a user
 * uuid, a timestamp and reported_by, all as text. The full constructor sets every field in one
 * call in its parameter order. The no-argument constructor with getters and setters is the shape
 * the Firebase database's class mapping needs to build it from a stored node.
 */
package com.calrelio.sslessonstudy.model;

/**
 * A report of a comment as stored under reports/reported_comments/<comment id>_<uuid>.
 */
public class Model_report_comment {
    private String reason;
    private String topic;
    private String comment_id;
    private String user_uuid;
    private String timestamp;
    private String reported_by;

    public Model_report_comment() {
    }

    /**
     * All six arguments are Strings, so a swap such as comment_id with user_uuid compiles
     * silently; keep the order reason, topic, comment_id, user_uuid, timestamp, reported_by.
     */
    public Model_report_comment(String reason, String topic, String comment_id, String user_uuid, String timestamp, String reported_by) {
        this.reason = reason;
        this.topic = topic;
        this.comment_id = comment_id;
        this.user_uuid = user_uuid;
        this.timestamp = timestamp;
        this.reported_by = reported_by;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getUser_uuid() {
        return user_uuid;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
    }
}
