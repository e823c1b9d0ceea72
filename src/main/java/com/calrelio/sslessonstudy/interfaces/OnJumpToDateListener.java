package com.calrelio.sslessonstudy.interfaces;

/**
 * Asked by a lesson page in jump-to-date mode to show the date picker again.
 */
public interface OnJumpToDateListener {
    void onShowDatePicker();
}
