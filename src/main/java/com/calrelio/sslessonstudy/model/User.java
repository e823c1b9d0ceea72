package com.calrelio.sslessonstudy.model;

/**
 * A user's profile as stored under users/<uuid>: what the people lists show, and the rest of it.
 */
public class User extends User_Online {
    private String email;
    private String age;
    private String gender;

    public User() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
