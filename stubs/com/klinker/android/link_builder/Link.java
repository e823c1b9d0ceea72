// Stand-in for com.klinker.android:link_builder, which no registry here serves: a text to mark as a
// link in a TextView, with its colour and the listener that a tap on it calls.
package com.klinker.android.link_builder;

public class Link {
    final String text;
    int textColor;
    float highlightAlpha;
    OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHighlightAlpha(float highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void onClick(String clickedText);
    }
}
