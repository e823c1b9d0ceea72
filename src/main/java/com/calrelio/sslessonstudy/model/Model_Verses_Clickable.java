package com.calrelio.sslessonstudy.model;

/**
 * A verse reference of a lesson: the text shown in the lesson and the key sent to the Bible app.
 */
public class Model_Verses_Clickable {
    private String verse;
    private String bible_key;

    public Model_Verses_Clickable(String verse, String bible_key) {
        this.verse = verse;
        this.bible_key = bible_key;
    }

    public String getVerse() {
        return verse;
    }

    public String getBible_key() {
        return bible_key;
    }
}
