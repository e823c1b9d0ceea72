/*
 * Holds the two user ids of a conversation, a timestamp as text and a read flag; the empty
 * constructor and paired accessors let Firebase's class mapping fill it from a stored node.
 */
package com.calrelio.sslessonstudy.model;

/**
 * A conversation's index entry as stored under chat/user/<uuid>/<room>.
 */
public class Model_inbox {
    private String user_1;
    private String user_2;
    private String timestamp;
    private boolean is_read;

    public Model_inbox() {
    }

    public String getUser_1() {
        return user_1;
    }

    public void setUser_1(String user_1) {
        this.user_1 = user_1;
    }

    public String getUser_2() {
        return user_2;
    }

    public void setUser_2(String user_2) {
        this.user_2 = user_2;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
