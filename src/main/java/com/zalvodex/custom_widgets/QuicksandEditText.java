/*
 * EditText that always uses the Quicksand Regular font from assets, regardless of any font
 * attribute. The typeface is loaded once into a static field and shared by every instance.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;

public class QuicksandEditText
        extends CustomFontEditText
{
    /**
     * Stays null until the first non-preview setFont call and is then reused for the life of the
     * process.
     */
    static Typeface loadedTypeFace;
    public QuicksandEditText(Context context)
    {
        super(context);
        // The superclass constructor has already dispatched to this override, so this second call
        // only reapplies the cached typeface.
        setFont(context, null);
        // Only this constructor sets capitalised sentence text input, while the XML constructors
        // take the input type from attributes.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    public QuicksandEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFont(context, null);
    }

    public QuicksandEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setFont(context, null);
    }

    public void setFont(Context context, AttributeSet attrs)
    {
        if (isInEditMode())
        {
            return;
        }

        if (loadedTypeFace == null)
        {
            loadedTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand/Quicksand-Regular.otf");
        }

        setTypeface(loadedTypeFace);
    }
}
