/*
 * Holds one notification: message text, a timestamp, a ref, a type, a uuid and a read flag. The
 * full constructor creates one ready to write. The empty constructor and paired accessors serve
 * Firebase's class mapping when it is read back.
 */
package com.calrelio.sslessonstudy.model;

/**
 * A notification as stored under notification/<uuid>/<push id>; uuid is the user it comes from.
 */
public class Model_notification {
    private String message;
    private String timestamp;
    private String ref;
    private String type;
    private String uuid;
    private boolean is_read;

    public Model_notification() {
    }

    /**
     * Positional arguments, five Strings then the flag, so keep the order message, timestamp, ref,
     * type, uuid.
     */
    public Model_notification(String message, String timestamp, String ref, String type, String uuid, boolean is_read) {
        this.message = message;
        this.timestamp = timestamp;
        this.ref = ref;
        this.type = type;
        this.uuid = uuid;
        this.is_read = is_read;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
