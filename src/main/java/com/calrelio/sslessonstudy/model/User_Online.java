package com.calrelio.sslessonstudy.model;

/**
 * The fields of users/<uuid> that the people lists show. online is "online" or the last-seen time in ms as text.
 */
public class User_Online {
    private String name;
    private String address;
    private String url;
    private String online;

    public User_Online() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
