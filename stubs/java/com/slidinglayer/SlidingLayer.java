/*
 * Small replacement for the SlidingLayer panel library, written from its callers: a FrameLayout
 * that slides in from the side it sticks to and out again, keeping offsetWidth pixels in view
 * while closed. Attributes: com.zalvodex.R.styleable.SlidingLayer.
 */
package com.slidinglayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvodex.R;

/**
 * Only taps open and close this layer; the SlidingLayer library also lets the user drag the layer
 * open and shut.
 */
public class SlidingLayer extends FrameLayout {
    private static final int STICK_TO_RIGHT = -2;
    private static final int STICK_TO_LEFT = -1;
    private static final long DURATION = 250;

    private final int stickTo;
    private final int offsetWidth;
    private boolean opened;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingLayer);
        stickTo = a.getInt(R.styleable.SlidingLayer_stickTo, STICK_TO_RIGHT);
        offsetWidth = a.getDimensionPixelOffset(R.styleable.SlidingLayer_offsetWidth, 0);
        final boolean openOnTap = a.getBoolean(R.styleable.SlidingLayer_openOnTapEnabled, true);
        final boolean closeOnTap = a.getBoolean(R.styleable.SlidingLayer_closeOnTapEnabled, true);
        a.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!opened && openOnTap) {
                    openLayer(true);
                } else if (opened && closeOnTap) {
                    closeLayer(true);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTranslationX(target());
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnim) {
        opened = true;
        slide(smoothAnim);
    }

    public void closeLayer(boolean smoothAnim) {
        opened = false;
        slide(smoothAnim);
    }

    private float target() {
        if (opened) {
            return 0;
        }
        int hidden = Math.max(getWidth() - offsetWidth, 0);
        return stickTo == STICK_TO_LEFT ? -hidden : hidden;
    }

    private void slide(boolean smoothAnim) {
        animate().cancel();
        if (smoothAnim) {
            animate().translationX(target()).setDuration(DURATION);
        } else {
            setTranslationX(target());
        }
    }
}
