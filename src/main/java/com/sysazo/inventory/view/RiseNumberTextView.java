/*
 * Stores a target with withNumber, then start() animates a float from 0 to that target and writes
 * each frame's value, formatted, as the text; a target set after start() only affects the next
 * run.
 */
package com.sysazo.inventory.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * TextView whose start() counts up from 0 to the number given by withNumber, in about a second,
 * formatted with "#.##".
 */
public class RiseNumberTextView extends TextView {

    private float number;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        return this;
    }

    public void start() {
        // Cancelling the running animator keeps an older run from writing its values over the new
        // one.
        if (animator != null) {
            animator.cancel();
        }
        // With this pattern, 3.5 shows as "3.5" and 3.0 as "3".
        final DecimalFormat df = new DecimalFormat("#.##");
        animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(df.format(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
