/*
 * Button that takes a font asset path from its button_font XML attribute and applies it as the
 * typeface. Each constructor calls setFont after the superclass has finished, and with no name
 * given the default typeface stays.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalvodex.R;
import com.zalvodex.util.Util;

public class CustomFontButton extends Button
{
    public CustomFontButton(Context context)
    {
        super(context);
        setFont(context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFont(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setFont(context, attrs);
    }

    public void setFont(Context context, AttributeSet attrs)
    {
        // The layout editor cannot load app assets, so the preview keeps the default font.
        if (isInEditMode())
        {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFontButton);
        String fontName = typedArray.getString(R.styleable.CustomFontButton_button_font);
        // The font name is already copied into a String, so the TypedArray can be returned to the
        // pool here.
        typedArray.recycle();

        // A null or empty name skips loading, while a name with no matching asset makes
        // createFromAsset throw.
        if (!Util.isNullOrEmpty(fontName))
        {
            //noinspection ConstantConditions
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        }
    }
}
