/*
 * EditText that applies the typeface named by its edittext_font attribute, loaded from the app's
 * assets. All three constructors run setFont once the superclass is built, and the default font is
 * kept when the attribute is missing.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalvodex.R;
import com.zalvodex.util.Util;

public class CustomFontEditText extends EditText
{
    public CustomFontEditText(Context context)
    {
        super(context);
        setFont(context, null);
    }

    public CustomFontEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFont(context, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setFont(context, attrs);
    }

    public void setFont(Context context, AttributeSet attrs)
    {
        // Skips asset loading in the layout preview, where assets are not available.
        if (isInEditMode())
        {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFontEditText);
        String fontName = typedArray.getString(R.styleable.CustomFontEditText_edittext_font);
        // The value is read before recycle, because a recycled TypedArray must not be queried
        // again.
        typedArray.recycle();

        // An absent or empty attribute leaves the inherited typeface, while a path not present
        // under assets throws from createFromAsset.
        if (!Util.isNullOrEmpty(fontName))
        {
            //noinspection ConstantConditions
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        }
    }
}
