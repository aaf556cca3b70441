/*
 * TextView that shows a phone number as a tappable tel link. setNumber wraps the number in anchor
 * markup, renders it with Html.fromHtml and enables link clicks, and getNumber strips anchor
 * pieces back out of the text.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class TelephoneTextView
        extends TextView
{
    /**
     * The anchor is assembled as prefix, number, middle, number, suffix, so the number appears as
     * both link target and label.
     */
    String prefix = "<a href='tel:";
    String middle = "'>";
    String suffix = "</a>";

    public TelephoneTextView(Context context)
    {
        super(context);
    }

    public TelephoneTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TelephoneTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getText()
    {
        return super.getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);
    }

    public String getNumber()
    {
        String number = getText().toString();
        // Rendered HTML text no longer contains the markup, so only strip it when present
        int start = number.indexOf(middle);
        if (start >= 0)
        {
            // With raw markup such as <a href='tel:123'>123</a>, cutting at the first "'>" and
            // then removing "'>" and "</a>" leaves 123.
            number = number.substring(start);
        }
        number = number.replace(middle, "");
        number = number.replace(suffix, "");
        return number;
    }

    public void setNumber(String number)
    {
        // A LinkMovementMethod is needed for taps on the anchor span to open the tel link.
        setLinksClickable(true);
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(Html.fromHtml(prefix + number + middle + number + suffix));
    }
}
