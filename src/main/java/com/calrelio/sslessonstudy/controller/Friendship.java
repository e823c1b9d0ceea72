/*
 * Lists friendship states: request sent, request received, friends, and blocking in either
 * direction.
 */
package com.calrelio.sslessonstudy.controller;

public enum Friendship {
    SENT,
    RECEIVED,
    FRIENDS,
    BLOCKED_ME,
    BLOCK_USER
}
