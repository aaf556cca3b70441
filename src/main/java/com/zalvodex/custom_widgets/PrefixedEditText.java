/*
 * EditText that draws a fixed prefix string at its left edge as a compound drawable, so typed text
 * starts after the prefix. The inner TextDrawable borrows the field's own paint, text size and
 * first-line baseline, so the prefix matches the typed text unless a separate prefix colour is
 * set.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class PrefixedEditText extends EditText {

    /**
     * Defaults to the field's own text colours captured at construction, and is looked up per
     * drawable state in draw.
     */
    private ColorStateList mPrefixTextColor;

    public PrefixedEditText(Context context) {
        this(context, null);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle gives the same default look as a plain EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPrefixTextColor = this.getTextColors();
    }

    /**
     * The drawable's bounds set its width, and the field uses that width to push the text
     * rightwards.
     */
    public void setPrefix(String prefix) {
        Drawable image = new TextDrawable(prefix);

        // Text drawable on left
        this.setCompoundDrawables(image, null, null, null);
    }

    public void setPrefixTextColor(int color) {
        mPrefixTextColor = ColorStateList.valueOf(color);
    }

    public void setPrefixTextColor(ColorStateList color) {
        mPrefixTextColor = color;
    }

    private class TextDrawable extends Drawable {

        private String mText;

        public TextDrawable(String text) {
            this.mText = text;
            // Width is the measured prefix plus 2 pixels of gap, and height is the field's text
            // size, both taken when the prefix is set.
            this.setBounds(0, 0, (int)(getPaint().measureText(mText) + 2), (int)(getTextSize()));
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = getPaint();
            // Picks the colour for the current pressed, focused or enabled state, or 0 when the
            // list has no match.
            paint.setColor(mPrefixTextColor.getColorForState(getDrawableState(), 0));
            // getLineBounds returns the baseline of the first line, so adding the clip top places
            // the prefix on the same baseline as the typed text.
            int lineBaseline = getLineBounds(0, null);
            canvas.drawText(mText, 0, canvas.getClipBounds().top + lineBaseline, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}
