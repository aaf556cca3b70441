/*
 * TextView counterpart of the custom-font widgets: it reads a path from the textview_font
 * attribute and sets the typeface from that asset. Each constructor ends in setFont, and
 * subclasses may override setFont to ignore the attribute.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvodex.R;
import com.zalvodex.util.Util;

public class CustomFontTextView extends TextView
{
    public CustomFontTextView(Context context)
    {
        super(context);
        setFont(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setFont(context, attrs);
    }

    public void setFont(Context context, AttributeSet attrs)
    {
        // In edit mode the view returns before touching assets, so design previews still render.
        if (isInEditMode())
        {
            return;
        }

        // A null attrs, as passed by the one-argument constructor, yields no attribute values, so
        // fontName is null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFontTextView);
        String fontName = typedArray.getString(R.styleable.CustomFontTextView_textview_font);
        typedArray.recycle();

        // The typeface changes only when a non-empty name was found, and a wrong path fails at
        // createFromAsset.
        if (!Util.isNullOrEmpty(fontName))
        {
            //noinspection ConstantConditions
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        }
    }
}
