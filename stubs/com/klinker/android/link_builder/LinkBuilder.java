// Stand-in for com.klinker.android:link_builder, which no registry here serves: marks every
// occurrence of each link's text in a TextView with Android's own spans.
package com.klinker.android.link_builder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkBuilder {
    private final TextView textView;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView) {
        this.textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    /** Spans the TextView's current text and sets it back. */
    public void build() {
        SpannableString text = new SpannableString(textView.getText());
        String plain = text.toString();
        for (final Link link : links) {
            for (int at = plain.indexOf(link.text); at >= 0 && !link.text.isEmpty();
                 at = plain.indexOf(link.text, at + link.text.length())) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.clickListener != null) {
                            link.clickListener.onClick(link.text);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Only the colour is set here, so these links are never underlined; the
                        // real library underlines links unless they are set not to be.
                        ds.setColor(link.textColor);
                    }
                }, at, at + link.text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int color = link.textColor;
            textView.setHighlightColor(Color.argb(Math.round(link.highlightAlpha * 255),
                    Color.red(color), Color.green(color), Color.blue(color)));
        }
        textView.setText(text);
    }
}
