/*
 * Shows a single mileage field, fills it from a stored TJobItem, and when done is pressed parses
 * its text into that item's mileage as a double. The field's text is also carried across
 * recreation through the saved instance state.
 */
package com.rendadex.clikmobile.time_item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TJobItem;

/**
 * A simple {@link Fragment} subclass.
 */
public class MileageFragment extends Fragment {

    /**
     * Bound in onCreateView, and every other method here reads or writes it, so none of them may
     * run before the view exists.
     */
    EditText mMileageEditText;

    public MileageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mileage, container, false);

        mMileageEditText = (EditText) view.findViewById(R.id.mileageEditText);

        return view;
    }

    public void setupMileageFromExisting(int jobItemId) {

        // Looks the item up by id through the activity's DAO and shows its mileage via
        // String.valueOf, so a stored 12.5 appears as "12.5".
        TJobItem item = TJobItem.getREDao(getActivity()).queryForId(jobItemId);

        mMileageEditText.setText(String.valueOf(item.getMileage()));
    }

    public void donePressedMileage(TJobItem item) {

        // If parsing fails for any reason, such as empty text or "abc", the item gets 0 instead of
        // keeping its previous mileage.
        try {
            item.setMileage(Double.parseDouble(mMileageEditText.getText().toString()));
        } catch (Exception e) {
            item.setMileage(0);
        }

    }

    public EditText getMileage() {
        return mMileageEditText;
    }

    public void setMileage(String mileage) {
        mMileageEditText.setText(mileage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under "MILEAGE", the key onViewStateRestored reads back.
        outState.putString("MILEAGE", mMileageEditText.getText().toString());

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {

            mMileageEditText.setText(savedInstanceState.getString("MILEAGE"));

        }

    }

}
