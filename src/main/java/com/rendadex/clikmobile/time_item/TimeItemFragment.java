package com.rendadex.clikmobile.time_item;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.rendadex.clikmobile.R;
import com.zalvodex.custom_widgets.DatePickerTextView;
import com.zalvodex.custom_widgets.TimePickerTextView;
import com.zalvodex.models.TJobItem;
import com.zalvodex.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class TimeItemFragment extends Fragment {


    /**
     * The time worked has a date and a start and end time. nextDay records whether the end hour
     * is earlier than the start hour.
     */
    DatePickerTextView mItemDateDatePicker;
    TimePickerTextView mStartTimeTimePicker, mEndTimeTimePicker;
    EditText mDescriptionEditText;
    boolean nextDay = false;

    public TimeItemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View timeLayoutView = inflater.inflate(R.layout.fragment_time_item, container, false);

        // TIME

        mItemDateDatePicker = (DatePickerTextView) timeLayoutView.findViewById(R.id.timeItemDateDatePicker);
        mStartTimeTimePicker = (TimePickerTextView) timeLayoutView.findViewById(R.id.timeStartTimeTimePicker);
        mEndTimeTimePicker = (TimePickerTextView) timeLayoutView.findViewById(R.id.timeEndTimeTimePicker);
        mDescriptionEditText = (EditText) timeLayoutView.findViewById(R.id.timeDescriptionEditText);

        mItemDateDatePicker.setDate(new Date());

        // The times are set before the watcher is added, because the watcher parses both
        // pickers and an unset picker shows "None Set". Both pickers share one watcher, so a
        // change to either keeps the flag current.
        mStartTimeTimePicker.setTime("00:00");
        mEndTimeTimePicker.setTime("00:00");
        mStartTimeTimePicker.addTextChangedListener(timeWatcher);
        mEndTimeTimePicker.addTextChangedListener(timeWatcher);

        return timeLayoutView;
    }

    /**
     * Only the hour before the first ":" is compared, so minutes never affect the flag.
     */
    TextWatcher timeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            int hours = Integer.parseInt(mStartTimeTimePicker.getText().toString().split(":")[0]);
            int endHours = Integer.parseInt(mEndTimeTimePicker.getText().toString().split(":")[0]);

            // An end hour before the start hour means the work ends on the next day
            if(endHours < hours) {
                nextDay = true;
            } else {
                nextDay = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public void setupTimeItemFromExisiting(int jobItemId) {

        TJobItem item = TJobItem.getREDao(getActivity()).queryForId(jobItemId);

        mStartTimeTimePicker.setDate(item.getStartTime());
        mEndTimeTimePicker.setDate(item.getEndTime());
        mItemDateDatePicker.setDate(item.getItemDate());
        mDescriptionEditText.setText(item.getDescription_PlainText());
    }

    /**
     * Builds the start and end timestamps from the date picker plus each time picker's text, then
     * stores the time worked in hours and the description.
     */
    public void donePressedTime(TJobItem item) {

        // Start and end both begin at the item date, and the times below are applied on top of
        // that date.
        item.setItemDate(mItemDateDatePicker.getDate());
        item.setStartTime(mItemDateDatePicker.getDate());
        item.setEndTime(mItemDateDatePicker.getDate());

        if (!mStartTimeTimePicker.getText().toString().equals("None Set")) {
            String startString = mStartTimeTimePicker.getText().toString();
            item.setStartTime(Util.addTimeToDate(item.getStartTime(), startString));
        }

        if (!mEndTimeTimePicker.getText().toString().equals("None Set")) {
            String endString = mEndTimeTimePicker.getText().toString();
            // The end time falls past midnight, so one day is added before applying it. For
            // example, day D 22:00 to 01:00 stores the end as day D+1 01:00.
            if(nextDay || endsBeforeStartInSameHour()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(item.getEndTime());
                calendar.add(Calendar.DATE, 1);
                item.setEndTime(Util.addTimeToDate(calendar.getTime(), endString));
            } else {
                item.setEndTime(Util.addTimeToDate(item.getEndTime(), endString));
            }
        }

        int hours = 0;
        int minutes = 0;

        // Hour and minute are the parts before and after the ":" in each picker's text.
        int endHours = Integer.parseInt(mEndTimeTimePicker.getText().toString().split(":")[0]);
        int endMinutes = Integer.parseInt(mEndTimeTimePicker.getText().toString().split(":")[1]);
        int startHours = Integer.parseInt(mStartTimeTimePicker.getText().toString().split(":")[0]);
        int startMinutes = Integer.parseInt(mStartTimeTimePicker.getText().toString().split(":")[1]);

        // Work past midnight wraps around the 24 hour clock
        if(endHours < startHours || (endHours == startHours && endMinutes < startMinutes)) {
            hours = (24 - startHours) + endHours;
        } else {
            hours = endHours - startHours;
        }

        minutes = endMinutes - startMinutes;

        // Borrows an hour when the end minute is below the start minute, so minutes stay in 0..59.
        if(minutes < 0) {
            hours--;
            minutes = 60 + minutes;
        }

        // For example, 09:00 to 17:30 gives 8.5 hours.
        double timeWorked = (double) hours + (double) minutes / 60;

        item.setHoursDurationDecimal(timeWorked);
        item.setDescription_PlainText(mDescriptionEditText.getText().toString());
    }

    private boolean endsBeforeStartInSameHour() {
        String[] s = mStartTimeTimePicker.getText().toString().split(":");
        String[] e = mEndTimeTimePicker.getText().toString().split(":");
        return Integer.parseInt(e[0]) == Integer.parseInt(s[0]) && Integer.parseInt(e[1]) < Integer.parseInt(s[1]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These patterns must match the ones in onViewStateRestored, or the saved strings will not
        // parse back.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        String itemDate = dateFormat.format(mItemDateDatePicker.getDate());
        String startTime = timeFormat.format(mStartTimeTimePicker.getDate());
        String endTime = timeFormat.format(mEndTimeTimePicker.getDate());

        // These keys must match the ones read in onViewStateRestored.
        outState.putString("ITEM_DATE", itemDate);
        outState.putString("START_TIME", startTime);
        outState.putString("END_TIME", endTime);
        outState.putString("DESCRIPTION", mDescriptionEditText.getText().toString());

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MM-yyyy");

            mDescriptionEditText.setText(savedInstanceState.getString("DESCRIPTION"));

            // A ParseException is only logged, and the pickers keep whatever values they already
            // had.
            try {

                mItemDateDatePicker.setDate(dateFormat.parse(savedInstanceState.getString("ITEM_DATE")));
                mStartTimeTimePicker.setTime(savedInstanceState.getString("START_TIME"));
                mEndTimeTimePicker.setTime(savedInstanceState.getString("END_TIME"));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

}
