/*
 * Builds a date dialog seeded from a Calendar whose OK button reports the picker's chosen date to
 * a caller-supplied listener, while Cancel only closes it. Both constructors pass a null date-set
 * callback to the superclass and then install their own buttons through initializePicker.
 */
package com.zalvodex.custom_widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CustomDatePickerDialog extends DatePickerDialog {
    public CustomDatePickerDialog(Calendar calendar, Context context, OnDateSetListener listener) {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the picker opens on the
        // Calendar's date with a zero-based month.
        super(context, null, calendar.get(1), calendar.get(2), calendar.get(5));
        initializePicker(listener);
    }

    public CustomDatePickerDialog(Calendar calendar, Context context, int n, OnDateSetListener onDateSetListener) {
        super(context, n, null, calendar.get(1), calendar.get(2), calendar.get(5));
        initializePicker(onDateSetListener);
    }

    private void initializePicker(final OnDateSetListener callback) {
        try {
            // Reads the superclass's private mDatePicker field by reflection; if the field is
            // absent or inaccessible, the catch below leaves the default buttons in place.
            final Field declaredField = DatePickerDialog.class.getDeclaredField("mDatePicker");
            declaredField.setAccessible(true);
            final DatePicker picker = (DatePicker) declaredField.get(this);
            this.setCancelable(true);
            this.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getText(android.R.string.cancel), (OnClickListener) null);
            this.setButton(DialogInterface.BUTTON_POSITIVE, this.getContext().getText(android.R.string.ok), new OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Clearing focus first makes the picker commit any value being typed before
                    // year, month and day are read.
                    picker.clearFocus();
                    callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            });
        } catch (Exception ex) {
        }
    }
}
