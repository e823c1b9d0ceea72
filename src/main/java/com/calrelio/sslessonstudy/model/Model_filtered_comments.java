package com.calrelio.sslessonstudy.model;

/**
 * A queued comment as stored under filter_comment/<push id>.
 */
public class Model_filtered_comments {
    private String comment_id;

    public Model_filtered_comments() {
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
