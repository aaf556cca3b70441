/*
 * ArrayAdapter typed on TBase but built from a TClassification array, which Java's array
 * covariance allows; rows use ArrayAdapter's default rendering.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassification;

public class ClassificationListAdapter extends ArrayAdapter<TBase>{

	public ClassificationListAdapter(Context context, int resource, TClassification[] objects) {
		super(context, resource, objects);
	}

}
