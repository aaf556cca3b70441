package com.zalvodex.custom_widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvodex.models.TActionListItem;

import java.util.Calendar;
import java.util.Date;

/**
 * Editor for the user value of an action list item. The editor shown follows the item's free
 * type: a number box, a memo box or a date and time pair. Every change is written straight to the
 * item through setUserValue.
 */
public class UDFActionListField extends LinearLayout
{
    TActionListItem mActionListItem;
    String mQuestion;

    public UDFActionListField(Context context, TActionListItem item, String question)
    {
        super(context);
        mActionListItem = item;
        mQuestion = question;

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        showInput();
    }

    /**
     * Rebuilds the editor for the item's current free type, filled with the item's answer. Types
     * that are not user values get no editor.
     */
    public void showInput()
    {
        removeAllViews();

        switch (mActionListItem.getFreeType())
        {
            case UserValue_Numeric:
                addView(makeEditText(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
                break;
            case UserValue_Memo:
                addView(makeEditText(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE));
                break;
            case UserValue_DateTime:
                makeDateTimePickers();
                break;
        }
    }

    private EditText makeEditText(int inputType)
    {
        EditText editText = new EditText(getContext());
        editText.setInputType(inputType);
        editText.setHint(mQuestion);
        editText.setText(mActionListItem.getAnswer());
        editText.setLayoutParams(makeParams());

        // Attached after the stored answer is shown, so filling the box writes nothing.
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                mActionListItem.setUserValue(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });
        return editText;
    }

    private void makeDateTimePickers()
    {
        final DatePickerTextView dateTv = new DatePickerTextView(getContext());
        final TimePickerTextView timeTv = new TimePickerTextView(getContext());
        dateTv.setLayoutParams(makeParams());
        timeTv.setLayoutParams(makeParams());

        // An empty answer leaves both pickers on "None Set".
        if (!mActionListItem.getAnswer().isEmpty())
        {
            Date stored = mActionListItem.getUserValue_Date();
            dateTv.setDate(stored);
            timeTv.setDate(stored);
        }

        // Either picker writes the date of the date picker joined with the time of the time
        // picker. A part not set yet is taken from now.
        TextWatcher watcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                Calendar calendar = Calendar.getInstance();
                if (dateTv.getDate() != null)
                {
                    Calendar date = Calendar.getInstance();
                    date.setTime(dateTv.getDate());
                    calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                }
                if (timeTv.getDate() != null)
                {
                    Calendar time = Calendar.getInstance();
                    time.setTime(timeTv.getDate());
                    calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                }
                mActionListItem.setUserValue(calendar.getTime());
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        };
        dateTv.addTextChangedListener(watcher);
        timeTv.addTextChangedListener(watcher);

        addView(dateTv);
        addView(timeTv);
    }

    private LinearLayout.LayoutParams makeParams()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(25, 10, 25, 10);
        return params;
    }
}
