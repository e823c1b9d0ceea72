/*
 * Holds one chat message's text, sender and timestamp, all as Strings; the empty constructor and
 * paired getters and setters are what the Firebase database's class mapping uses to build it from
 * a stored node.
 */
package com.calrelio.sslessonstudy.model;

/**
 * A chat message as stored under chat/rooms/<room>/<push id>.
 */
public class Model_chat {
    private String message;
    private String sender;
    private String timestamp;

    public Model_chat() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
