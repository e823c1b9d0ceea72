/*
 * Loads the app's bundled font files from the assets folder, with one static factory for each
 * font, and each factory takes a Context to reach the AssetManager. Every call builds a new
 * Typeface from its asset path, and nothing is cached, so a caller that styles many views can keep
 * and reuse the returned instance.
 */
package com.calrelio.sslessonstudy.util;

import android.content.Context;
import android.graphics.Typeface;

public class Font {

    public static Typeface LATO_LIGHT(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(),
                "fonts/latolight.ttf");
    }

    public static Typeface LATO_BOLD(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(),
                "fonts/latobold.ttf");
    }

    public static Typeface LATO_ITALIC(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(),
                "fonts/latoitalic.ttf");
    }

    public static Typeface ROBOTO_NORMAL(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(),
                "fonts/RobotoSlab-Regular.ttf");
    }

    public static Typeface ROBOTO_BOLD(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(),
                "fonts/RobotoSlab-Bold.ttf");
    }

    /**
     * Unlike the other factories, this one reads an OpenType (.otf) file; each asset path must
     * match the file name exactly, including its case.
     */
    public static Typeface KNOCKOUT(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(),
                "fonts/Knockout-29.otf");
    }
}
