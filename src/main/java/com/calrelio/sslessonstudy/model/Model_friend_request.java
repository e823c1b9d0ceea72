package com.calrelio.sslessonstudy.model;

/**
 * One side of a friendship as stored under friendship/<uuid>/<other uuid>.
 */
public class Model_friend_request {
    private String date;
    private String status;

    public Model_friend_request() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
