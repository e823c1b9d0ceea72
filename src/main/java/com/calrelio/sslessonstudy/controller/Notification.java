/*
 * Lists notification kinds: accepted friend request, lesson comment review, and general.
 */
package com.calrelio.sslessonstudy.controller;

public enum  Notification {
    FRIEND_REQUEST_ACCEPTED,
    LESSON_COMMENT_REVIEW,
    GENERAL

}
