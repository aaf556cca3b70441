/*
 * A TextView that holds an optional Date and shows its time as "HH:mm", opening a 24-hour
 * TimePickerDialog when tapped. A chosen hour and minute are merged into the held Date, keeping
 * its day if one is set, and then shown through setDate. When there is no hint, the text "None
 * Set" stands for no time. Instance state keeps only the superclass state and the shown text, so
 * after a restore the text is back but the date field keeps whatever it already had.
 */
package com.zalvodex.custom_widgets;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvodex.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerTextView
        extends TextView
{
    /**
     * Shared by every instance. Parsing a text that has only hour and minute gives that time on 1
     * January 1970 in the default time zone.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    public static final String PLACEHOLDER = "None Set";
    /**
     * Stays null until setDate gets a non-null Date or the picker sets a time.
     */
    Date date = null;

    public TimePickerTextView(Context context)
    {
        super(context);
        setupView();
    }

    public TimePickerTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupView();
    }

    public TimePickerTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    public void setupView()
    {
        // In the layout editor no listener is attached and no placeholder is written.
        if (!isInEditMode())
        {
            this.setOnClickListener(listener);
            // The placeholder is only written when no hint is set, so a hint stays visible in the
            // empty field.
            if (getHint() == null || getHint().toString().isEmpty())
            {
                setText(PLACEHOLDER);
            }
        }
    }

    public void setDate(Date dateimp)
    {
        // A null keeps the held date unchanged and only resets the text, and only when there is no
        // hint.
        if (dateimp == null)
        {
            if (getHint() == null || getHint().toString().isEmpty())
            {
                setText(PLACEHOLDER);
            }
        } else
        {
            this.date = dateimp;
            setText(formatter.format(dateimp));
        }
    }

    /**
     * The text is cleared so that the hint shows. The held date is not changed.
     */
    public void setHint(Date date)
    {
        setText(null);
        super.setHint(formatter.format(date));
    }

    /**
     * Sets the time from "HH:mm" text, e.g. "09:05". The date becomes that time of day.
     */
    public void setTime(String time)
    {
        try
        {
            // On a parse failure the trace is printed and both the date and the text stay as they
            // were.
            setDate(formatter.parse(time));
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    public Date getDate()
    {
        return date;
    }

    View.OnClickListener listener = new OnClickListener()
    {

        public void onClick(View arg0)
        {
            TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
            {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                {
                    // Starts from the held date so its day, seconds and milliseconds are kept, or
                    // from now when none is held. For example, 3 March 10:00:00 with 14:30 picked
                    // gives 3 March 14:30:00.
                    Calendar cal = Calendar.getInstance();
                    if (date != null)
                    {
                        cal.setTime(date);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);
                    date = cal.getTime();
                    setDate(date);
                }
            };

            // The dialog opens at the shown time. Empty text, the placeholder or unparsable text
            // opens it at the current time instead.
            String timeValue = getText().toString();
            Calendar c = Calendar.getInstance();
            if (!Util.isNullOrEmpty(timeValue) && !timeValue.equals(PLACEHOLDER))
            {
                try
                {
                    c.setTime(formatter.parse(timeValue));
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            TimePickerDialog dialog = new TimePickerDialog(getContext(), onTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
            // The negative button does nothing beyond the dialog's own dismissal.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        }
    };

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The keys "instanceState" and "contents" must match the ones that onRestoreInstanceState
        // reads.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putCharSequence("contents", getText());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle b = (Bundle) state;
            // The text is restored only when no hint is set. A bundle without "contents" gives the
            // placeholder.
            if (getHint() == null || getHint().toString().isEmpty())
            {
                setText(b.getCharSequence("contents", PLACEHOLDER));
            }
            // The superclass gets back the state it produced, not the wrapping Bundle.
            state = b.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }
}
