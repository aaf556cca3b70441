/*
 * Text field that shows a chosen date as day-month-four-digit-year and opens a date dialog when
 * tapped. The click listener seeds CustomDatePickerDialog from the displayed text, and the picked
 * day is stored in the date field and shown through setDate. Text and date survive recreation
 * through a Bundle built in onSaveInstanceState and unpacked in onRestoreInstanceState.
 */
package com.zalvodex.custom_widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalvodex.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerTextView
        extends TextView
{
    /**
     * The pattern is used both to display dates and to parse the displayed text back when the
     * dialog opens, so the two must stay in step.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    public static final String PLACEHOLDER = "None Set";
    /**
     * Stays null until a date is set or picked, or is restored from saved state.
     */
    Date date = null;

    public DatePickerTextView(Context context)
    {
        super(context);
        setupView();
    }

    public DatePickerTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupView();
    }

    public DatePickerTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    public void setupView()
    {
        if (!isInEditMode())
        {
            this.setOnClickListener(listener);
            // A non-empty hint takes priority, so the placeholder is written only when no hint
            // would otherwise show.
            if (getHint() == null || getHint().toString().isEmpty())
            {
                setText(PLACEHOLDER);
            }
        }
    }

    public void setDate(Date dateimp)
    {
        // A null argument changes only the text, and only when there is no hint, while any
        // previously stored date is kept.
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

    public void setHint(Date date)
    {
        // The text is cleared because a hint is visible only while the field is empty.
        setText(null);
        super.setHint(formatter.format(date));
    }

    public Date getDate()
    {
        return date;
    }

    View.OnClickListener listener = new OnClickListener()
    {

        public void onClick(View arg0)
        {
            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
            {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // The Calendar starts at the current moment, so the stored Date carries
                    // today's time of day alongside the picked year, month and day.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    date = cal.getTime();
                    setDate(date);
                }
            };

            String expiryValue = getText().toString();
            Calendar c = Calendar.getInstance();
            // The placeholder or an empty text leaves the dialog on today, and text that fails to
            // parse is logged and also falls back to today.
            if (!Util.isNullOrEmpty(expiryValue) && !expiryValue.equals(PLACEHOLDER))
            {
                try
                {
                    c.setTime(formatter.parse(expiryValue));
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            DatePickerDialog dialog = new CustomDatePickerDialog(c, getContext(), onDateSetListener);
            // Replaces the negative button that CustomDatePickerDialog installed with one that
            // does nothing beyond the dialog's default dismissal.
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
        // Wraps the superclass state in a Bundle together with the visible text and, when a date
        // exists, its millisecond value.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putCharSequence("contents", getText());
        if (date != null)
        {
            bundle.putLong("date", date.getTime());
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle b = (Bundle) state;
            // When a hint is set, the saved text and date are not restored, leaving the field
            // empty so the hint shows.
            if (getHint() == null || getHint().toString().isEmpty())
            {
                setText(b.getCharSequence("contents", PLACEHOLDER));
                if (b.containsKey("date"))
                {
                    date = new Date(b.getLong("date"));
                }
            }
            // The superclass receives only its own saved state, unwrapped from the Bundle, because
            // it expects that state type.
            state = b.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }
}
