/*
 * TextView fixed to the Quicksand Regular asset, overriding setFont so the textview_font attribute
 * is ignored. Unlike QuicksandEditText, it creates the typeface from assets on every call rather
 * than caching it.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class QuicksandTextView
        extends CustomFontTextView
{
    public QuicksandTextView(Context context)
    {
        super(context);
        setFont(context, null);
    }

    public QuicksandTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFont(context, null);
    }

    public QuicksandTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setFont(context, null);
    }

    /**
     * Runs once during the superclass constructor and again from each constructor here, loading
     * the asset both times.
     */
    public void setFont(Context context, AttributeSet attrs)
    {
        if (isInEditMode())
        {
            return;
        }
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/Quicksand/Quicksand-Regular.otf"));
    }

    /**
     * Reloads the same asset file that setFont uses.
     */
    public void makeBold(Context context)
    {
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/Quicksand/Quicksand-Regular.otf"));
    }
}
