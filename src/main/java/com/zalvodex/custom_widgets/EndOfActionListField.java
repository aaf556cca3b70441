/*
 * Fixed white, centred marker line added at the bottom of a LinearLayout list, spanning the full
 * width and as tall as its text.
 */
package com.zalvodex.custom_widgets;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Custom view to signify the end of the action list
 */
public class EndOfActionListField extends TextView {

    public EndOfActionListField(Context context) {
        super(context);

        setText("-- END OF ACTION LIST  --");
        setTextColor(Color.WHITE);
        // Padding is in pixels: 10 on the left and right, 20 on the top and bottom.
        setPadding(10, 20, 10, 20);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
