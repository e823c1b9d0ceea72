/*
 * Inflates view animations from the app's anim resources through AnimationUtils, with one static
 * factory for each resource. Each call inflates a fresh Animation, so views animated at the same
 * time should each get their own instance from a separate call.
 */
package com.calrelio.sslessonstudy.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calrelio.sslessonstudy.R;

public class MyAnimation {
    public static Animation SLIDE_IN_LEFT(Context ctx) {
        return AnimationUtils.loadAnimation(ctx,
                R.anim.right_to_left);
    }

    public static Animation SLIDE_IN_LEFT_2(Context ctx) {
        return AnimationUtils.loadAnimation(ctx,
                R.anim.right_to_left_2);
    }

    public static Animation PUSH_TOP(Context ctx) {
        return AnimationUtils.loadAnimation(ctx,
                R.anim.push_top);
    }
}
