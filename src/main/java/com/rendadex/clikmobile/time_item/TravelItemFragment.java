/*
 * Collects an outward and a return trip, each as a date plus a start and an end time, and writes
 * them into a TJobItem together with the total travel time in hours. onCreateView binds the six
 * pickers and attaches two text watchers. On any time edit, the watchers recompute whether each
 * leg ends on the next day. donePressedTravel reads those flags to move an end time onto the
 * following date, then works out hours and minutes for each leg from the picker text.
 * setupTravelFromExisting loads stored values into the pickers, and the save and restore callbacks
 * carry the fields across recreation as formatted strings.
 */
package com.rendadex.clikmobile.time_item;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class TravelItemFragment extends Fragment {


    /**
     * Date and time pickers for the outward leg, then for the return leg. All six are bound in
     * onCreateView, and the rest of the class reads them as text or as a Date.
     */
    DatePickerTextView mItemDateDatePickerTravelOutward;
    TimePickerTextView mStartTimeTimePickerTravelOutward, mEndTimeTimePickerTravelOutward;
    DatePickerTextView mItemDateDatePickerTravelReturn;
    TimePickerTextView mStartTimeTimePickerTravelReturn, mEndTimeTimePickerTravelReturn;
    /**
     * Set by the text watchers when a leg's end hour is below its start hour. donePressedTravel
     * reads it to move that leg's end time to the next day.
     */
    boolean nextDayOutward = false;
    boolean nextDayReturn = false;

    public TravelItemFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the pickers, sets both leg dates to today and all four times to 00:00. The watchers
     * are attached before those times are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View travelLayoutView = inflater.inflate(R.layout.fragment_travel_item, container, false);

        // TRAVEL

        mItemDateDatePickerTravelOutward = (DatePickerTextView) travelLayoutView.findViewById(R.id.outwardItemDateDatePicker);
        mStartTimeTimePickerTravelOutward = (TimePickerTextView) travelLayoutView.findViewById(R.id.outwardStartTimeTimePicker);
        mEndTimeTimePickerTravelOutward = (TimePickerTextView) travelLayoutView.findViewById(R.id.outwardEndTimeTimePicker);
        mItemDateDatePickerTravelReturn = (DatePickerTextView) travelLayoutView.findViewById(R.id.returnItemDateDatePicker);
        mStartTimeTimePickerTravelReturn = (TimePickerTextView) travelLayoutView.findViewById(R.id.returnStartTimeTimePicker);
        mEndTimeTimePickerTravelReturn = (TimePickerTextView) travelLayoutView.findViewById(R.id.returnEndTimeTimePicker);

        // Both leg dates start as today's date until setupTravelFromExisting or a restored state
        // replaces them.
        mItemDateDatePickerTravelOutward.setDate(new Date());

        mStartTimeTimePickerTravelOutward.addTextChangedListener(startTimeWatcher);
        mEndTimeTimePickerTravelOutward.addTextChangedListener(endTimeWatcher);
        mStartTimeTimePickerTravelOutward.setTime("00:00");
        mEndTimeTimePickerTravelOutward.setTime("00:00");

        mItemDateDatePickerTravelReturn.setDate(new Date());

        // The return pickers share the same two watcher objects, so an edit on any of the four
        // time fields recomputes both flags.
        mStartTimeTimePickerTravelReturn.addTextChangedListener(startTimeWatcher);
        mEndTimeTimePickerTravelReturn.addTextChangedListener(endTimeWatcher);
        mStartTimeTimePickerTravelReturn.setTime("00:00");
        mEndTimeTimePickerTravelReturn.setTime("00:00");

        return travelLayoutView;
    }

    /**
     * Recomputes nextDayOutward and nextDayReturn from the hour part of all four time texts, not
     * only from the field that changed.
     */
    TextWatcher endTimeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Date startTimeOutward = mStartTimeTimePickerTravelOutward.getDate();
            Date endTimeOutward = mEndTimeTimePickerTravelOutward.getDate();
            Date startTimeReturn = mStartTimeTimePickerTravelReturn.getDate();
            Date endTimeReturn = mEndTimeTimePickerTravelReturn.getDate();

            // Only the text before the colon is used, so "23:50" gives 23. Minutes are ignored
            // here and handled later by endsBeforeStartInSameHour.
            int hours = Integer.parseInt(mStartTimeTimePickerTravelOutward.getText().toString().split(":")[0]);
            int endHours = Integer.parseInt(mEndTimeTimePickerTravelOutward.getText().toString().split(":")[0]);
            int hours2 = Integer.parseInt(mStartTimeTimePickerTravelReturn.getText().toString().split(":")[0]);
            int endHours2 = Integer.parseInt(mEndTimeTimePickerTravelReturn.getText().toString().split(":")[0]);

            // An end hour before the start hour means the trip ends on the next day
            if(endHours < hours) {
                nextDayOutward = true;
            } else {
                nextDayOutward = false;
            }

            if(endHours2 < hours2) {
                nextDayReturn = true;
            } else {
                nextDayReturn = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Runs the same recomputation as endTimeWatcher, attached to the start time pickers.
     */
    TextWatcher startTimeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Date startTimeOutward = mStartTimeTimePickerTravelOutward.getDate();
            Date endTimeOutward = mEndTimeTimePickerTravelOutward.getDate();
            Date startTimeReturn = mStartTimeTimePickerTravelReturn.getDate();
            Date endTimeReturn = mEndTimeTimePickerTravelReturn.getDate();

            int hours = Integer.parseInt(mStartTimeTimePickerTravelOutward.getText().toString().split(":")[0]);
            int endHours = Integer.parseInt(mEndTimeTimePickerTravelOutward.getText().toString().split(":")[0]);
            int hours2 = Integer.parseInt(mStartTimeTimePickerTravelReturn.getText().toString().split(":")[0]);
            int endHours2 = Integer.parseInt(mEndTimeTimePickerTravelReturn.getText().toString().split(":")[0]);

            // An end hour before the start hour means the trip ends on the next day
            if(endHours < hours) {
                nextDayOutward = true;
            } else {
                nextDayOutward = false;
            }

            if(endHours2 < hours2) {
                nextDayReturn = true;
            } else {
                nextDayReturn = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Loads the item by id and copies its stored travel times and dates into the pickers.
     * onCreateView must have run first, since this writes straight to the bound views.
     */
    public void setupTravelFromExisting(int jobItemId) {

        TJobItem item = TJobItem.getREDao(getActivity()).queryForId(jobItemId);

        mStartTimeTimePickerTravelOutward.setDate(item.getOutwardTravelStartTime());
        mEndTimeTimePickerTravelOutward.setDate(item.getOutwardTravelEndTime());
        mStartTimeTimePickerTravelReturn.setDate(item.getReturnTravelStartTime());
        mEndTimeTimePickerTravelReturn.setDate(item.getReturnTravelEndTime());
        mItemDateDatePickerTravelOutward.setDate(item.getOutwardTravelDate());
        mItemDateDatePickerTravelReturn.setDate(item.getReturnTravelDate());
    }

    public void donePressedTravel(TJobItem item) {

        // Both outward times start from the outward date picker's date, and the chosen times are
        // then applied on top of that date.
        item.setOutwardTravelStartTime(mItemDateDatePickerTravelOutward.getDate());
        item.setOutwardTravelEndTime(mItemDateDatePickerTravelOutward.getDate());

        // When the picker shows "None Set", the time step is skipped and the value stays the plain
        // date from the lines above.
        if (!mStartTimeTimePickerTravelOutward.getText().toString().equals("None Set")) {
            String startString = mStartTimeTimePickerTravelOutward.getText().toString();
            // Util.addTimeToDate receives the date and the raw picker text, such as "08:15", and
            // its result replaces the stored start.
            item.setOutwardTravelStartTime(Util.addTimeToDate(item.getOutwardTravelStartTime(), startString));
        }

        if (!mEndTimeTimePickerTravelOutward.getText().toString().equals("None Set")) {
            String endString = mEndTimeTimePickerTravelOutward.getText().toString();
            // The end moves to the following day when the end hour is earlier, or when the hour
            // matches and the minutes are earlier. For example, with start 23:00 and end 01:30, a
            // date picked as the 5th becomes the 6th before 01:30 is applied.
            if(nextDayOutward || endsBeforeStartInSameHour(mStartTimeTimePickerTravelOutward, mEndTimeTimePickerTravelOutward)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(item.getOutwardTravelEndTime());
                // Calendar.add with DATE also rolls the month and year, so the last day of a month
                // moves to the 1st of the next.
                calendar.add(Calendar.DATE, 1);
                item.setOutwardTravelEndTime(Util.addTimeToDate(calendar.getTime(), endString));
            } else {
                item.setOutwardTravelEndTime(Util.addTimeToDate(item.getOutwardTravelEndTime(), endString));
            }
        }

        // The return leg repeats the same steps using the return date picker.
        item.setReturnTravelStartTime(mItemDateDatePickerTravelReturn.getDate());
        item.setReturnTravelEndTime(mItemDateDatePickerTravelReturn.getDate());

        if (!mStartTimeTimePickerTravelReturn.getText().toString().equals("None Set")) {
            String startString = mStartTimeTimePickerTravelReturn.getText().toString();
            item.setReturnTravelStartTime(Util.addTimeToDate(item.getReturnTravelStartTime(), startString));
        }

        if (!mEndTimeTimePickerTravelReturn.getText().toString().equals("None Set")) {
            String endString = mEndTimeTimePickerTravelReturn.getText().toString();
            if(nextDayReturn || endsBeforeStartInSameHour(mStartTimeTimePickerTravelReturn, mEndTimeTimePickerTravelReturn)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(item.getReturnTravelEndTime());
                calendar.add(Calendar.DATE, 1);
                item.setReturnTravelEndTime(Util.addTimeToDate(calendar.getTime(), endString));
            } else {
                item.setReturnTravelEndTime(Util.addTimeToDate(item.getReturnTravelEndTime(), endString));
            }
        }

        // The plain picker dates are also kept as the leg dates, alongside the combined start and
        // end values.
        item.setOutwardTravelDate(mItemDateDatePickerTravelOutward.getDate());
        item.setReturnTravelDate(mItemDateDatePickerTravelReturn.getDate());

        int outHours = 0;
        int outMinutes = 0;
        int retHours = 0;
        int retMinutes = 0;

        // Each time text is split into hours and minutes. The duration math below uses the same
        // wrap rule as the next-day check.
        int hoursOut = Integer.parseInt(mEndTimeTimePickerTravelOutward.getText().toString().split(":")[0]);
        int minutesOut = Integer.parseInt(mEndTimeTimePickerTravelOutward.getText().toString().split(":")[1]);
        int hoursOut2 = Integer.parseInt(mStartTimeTimePickerTravelOutward.getText().toString().split(":")[0]);
        int minutesOut2 = Integer.parseInt(mStartTimeTimePickerTravelOutward.getText().toString().split(":")[1]);

        int hoursRet = Integer.parseInt(mEndTimeTimePickerTravelReturn.getText().toString().split(":")[0]);
        int minutesRet = Integer.parseInt(mEndTimeTimePickerTravelReturn.getText().toString().split(":")[1]);
        int hoursRet2 = Integer.parseInt(mStartTimeTimePickerTravelReturn.getText().toString().split(":")[0]);
        int minutesRet2 = Integer.parseInt(mStartTimeTimePickerTravelReturn.getText().toString().split(":")[1]);

        // Trips past midnight wrap around the 24 hour clock
        if(hoursOut < hoursOut2 || (hoursOut == hoursOut2 && minutesOut < minutesOut2)) {
            // For start 22:45 and end 01:15, the hours are (24 - 22) + 1 = 3 before the minute
            // borrow.
            outHours = (24 - hoursOut2) + hoursOut;
        } else {
            outHours = hoursOut - hoursOut2;
        }

        outMinutes = minutesOut - minutesOut2;

        // A negative minute difference borrows an hour: 15 - 45 = -30 becomes 30 minutes and the 3
        // hours drop to 2, giving 2h30 for that leg.
        if(outMinutes < 0) {
            outHours--;
            outMinutes = 60 + outMinutes;
        }

        // The return leg uses the same wrap and borrow. Equal start and end times count as zero
        // hours, not 24.
        if(hoursRet < hoursRet2 || (hoursRet == hoursRet2 && minutesRet < minutesRet2)) {
            retHours = (24 - hoursRet2) + hoursRet;
        } else {
            retHours = hoursRet - hoursRet2;
        }

        retMinutes = minutesRet - minutesRet2;

        if(retMinutes < 0) {
            retHours--;
            retMinutes = 60 + retMinutes;
        }

        // Hours and minutes of both legs are summed, and the minutes are turned into a fraction of
        // an hour. For example, 2h30 outward plus 1h30 return gives 3 + 60/60 = 4.0.
        double travelTime = (double) (outHours + retHours) + (double) (outMinutes + retMinutes) / 60;

        item.setTravelTime(travelTime);
    }

    /**
     * Covers the case the watchers miss, where both times share the same hour. Start 10:30 and end
     * 10:15 returns true, so the end lands on the next day.
     */
    private boolean endsBeforeStartInSameHour(TimePickerTextView start, TimePickerTextView end) {
        String[] s = start.getText().toString().split(":");
        String[] e = end.getText().toString().split(":");
        return Integer.parseInt(e[0]) == Integer.parseInt(s[0]) && Integer.parseInt(e[1]) < Integer.parseInt(s[1]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Dates are saved as "d-MM-yyyy" and times as "HH:mm". onViewStateRestored parses the
        // dates back with the same pattern and passes the time strings straight to setTime.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        String itemDateOutward = dateFormat.format(mItemDateDatePickerTravelOutward.getDate());
        String itemDateReturn = dateFormat.format(mItemDateDatePickerTravelReturn.getDate());
        String startTimeOutward = timeFormat.format(mStartTimeTimePickerTravelOutward.getDate());
        String endTimeOutward = timeFormat.format(mEndTimeTimePickerTravelOutward.getDate());
        String startTimeReturn = timeFormat.format(mStartTimeTimePickerTravelReturn.getDate());
        String endTimeReturn = timeFormat.format(mEndTimeTimePickerTravelReturn.getDate());

        outState.putString("ITEM_DATE_OUTWARD", itemDateOutward);
        outState.putString("ITEM_DATE_RETURN", itemDateReturn);
        outState.putString("START_TIME_OUTWARD", startTimeOutward);
        outState.putString("START_TIME_RETURN", startTimeReturn);
        outState.putString("END_TIME_OUTWARD", endTimeOutward);
        outState.putString("END_TIME_RETURN", endTimeReturn);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MM-yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            // A ParseException on a date is only printed. It also skips every restore step after
            // it inside this block, so this method leaves those pickers unchanged.
            try {

                mItemDateDatePickerTravelOutward.setDate(dateFormat.parse(savedInstanceState.getString("ITEM_DATE_OUTWARD")));
                mStartTimeTimePickerTravelOutward.setTime(savedInstanceState.getString("START_TIME_OUTWARD"));
                mEndTimeTimePickerTravelOutward.setTime(savedInstanceState.getString("END_TIME_OUTWARD"));

                mItemDateDatePickerTravelReturn.setDate(dateFormat.parse(savedInstanceState.getString("ITEM_DATE_RETURN")));
                mStartTimeTimePickerTravelReturn.setTime(savedInstanceState.getString("START_TIME_RETURN"));
                mEndTimeTimePickerTravelReturn.setTime(savedInstanceState.getString("END_TIME_RETURN"));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Getters hand out the picker views themselves. The Date setters that follow pass through to
     * each picker's setDate, the same call setupTravelFromExisting uses.
     */
    public DatePickerTextView getOutwardItemDate() {
        return mItemDateDatePickerTravelOutward;
    }

    public void setOutwardItemDate(Date date) {
        mItemDateDatePickerTravelOutward.setDate(date);
    }

    public DatePickerTextView getReturnItemDate() {
        return mItemDateDatePickerTravelReturn;
    }

    public void setReturnItemDate(Date date) {
        mItemDateDatePickerTravelReturn.setDate(date);
    }

    public TimePickerTextView getOutwardItemStartTime() {
        return mStartTimeTimePickerTravelOutward;
    }

    public void setOutwardItemStartTime(Date time) {
        mStartTimeTimePickerTravelOutward.setDate(time);
    }

    public TimePickerTextView getOutwardItemEndTime() {
        return mEndTimeTimePickerTravelOutward;
    }

    public void setOutwardItemEndTime(Date time) {
        mEndTimeTimePickerTravelOutward.setDate(time);
    }

    public TimePickerTextView getReturnItemStartTime() {
        return mStartTimeTimePickerTravelReturn;
    }

    public void setReturnItemStartTime(Date time) {
        mStartTimeTimePickerTravelReturn.setDate(time);
    }

    public TimePickerTextView getReturnItemEndTime() {
        return mEndTimeTimePickerTravelReturn;
    }

    public void setReturnItemEndTime(Date time) {
        mEndTimeTimePickerTravelReturn.setDate(time);
    }

}
