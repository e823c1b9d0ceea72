// Stand-in for com.klinker.android:link_builder, which no registry here serves: lets the link spans
// that LinkBuilder sets react to taps.
package com.klinker.android.link_builder;

import android.text.method.LinkMovementMethod;

public class TouchableMovementMethod extends LinkMovementMethod {
    private static TouchableMovementMethod instance;

    public static TouchableMovementMethod getInstance() {
        if (instance == null) {
            instance = new TouchableMovementMethod();
        }
        return instance;
    }
}
