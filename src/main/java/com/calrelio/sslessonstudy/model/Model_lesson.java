/*
 * Holds a lesson's title, its content and verses_json, all as plain Strings, with the empty
 * constructor and setters that Firebase's class mapping uses to fill it from lesson/<ref>.
 */
package com.calrelio.sslessonstudy.model;

/**
 * One day's lesson as stored under lesson/<ref>.
 */
public class Model_lesson {
    private String title;
    private String content;
    private String verses_json;

    public Model_lesson() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVerses_json() {
        return verses_json;
    }

    public void setVerses_json(String verses_json) {
        this.verses_json = verses_json;
    }
}
