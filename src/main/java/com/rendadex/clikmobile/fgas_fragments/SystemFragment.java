/*
 * Fragment that shows the system screen by inflating its layout, with no state or logic of its
 * own.
 */
package com.rendadex.clikmobile.fgas_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rendadex.clikmobile.R;

public class SystemFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view; attaching it here as well would
        // add it twice.
        return inflater.inflate(R.layout.fragment_fgas_system, container, false);
    }
}
