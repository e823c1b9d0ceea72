/*
 * Holds one lesson comment with its author's uuid and name, a date, approve_by and an approved
 * flag. The empty constructor and accessors serve Firebase's class mapping, while the full
 * constructor builds a new comment in one call.
 */
package com.calrelio.sslessonstudy.model;

/**
 * A lesson comment as stored under comments/<push id>. topic is the lesson ref, with "_yes" once approved.
 */
public class Model_comment {
    private String topic;
    private String comment;
    private String date;
    private String approve_by;
    private String uuid;
    private String name;
    /**
     * Kept beside the topic suffix; the two are separate fields and nothing in this class keeps
     * them in step.
     */
    private boolean approved;

    public Model_comment() {
    }

    /**
     * Arguments are positional and mostly Strings, so keep the order topic, comment, date,
     * approve_by, uuid, name, then the flag.
     */
    public Model_comment(String topic, String comment, String date, String approve_by, String uuid, String name, boolean approved) {
        this.topic = topic;
        this.comment = comment;
        this.date = date;
        this.approve_by = approve_by;
        this.uuid = uuid;
        this.name = name;
        this.approved = approved;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getApprove_by() {
        return approve_by;
    }

    public void setApprove_by(String approve_by) {
        this.approve_by = approve_by;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
