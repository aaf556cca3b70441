/*
 * Renders job items as miscellaneous-item rows showing quantity, description, unit cost in pounds
 * and the item date in day-month-year form. Row views are recycled through a holder kept in the
 * view tag, and items are read by position from the list given to the constructor.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TJobItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class MiscItemAdapter extends ArrayAdapter<TJobItem> {

	public List<TJobItem> miscItems;
	/**
	 * One formatter per adapter, used for every row's item date.
	 */
	SimpleDateFormat sdfForJob = new SimpleDateFormat("dd-MM-yyyy");
	
	public MiscItemAdapter(Context context, int resource, int textViewResourceId, List<TJobItem> objects) {
		super(context, resource, textViewResourceId, objects);
		this.miscItems = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialHolder holder = null;

		if (convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_misc_item_for_job, null);

			holder = new MaterialHolder();
			holder.quantity    = (TextView) convertView.findViewById(R.id.miscQuantityLabel);
			holder.description = (TextView) convertView.findViewById(R.id.miscDescriptionLabel);
			holder.costEach    = (TextView) convertView.findViewById(R.id.costEachLabel);
			holder.date        = (TextView) convertView.findViewById(R.id.dateLabel);
			convertView.setTag(holder);
		}
		else {
			holder = (MaterialHolder) convertView.getTag();
		}

		TJobItem job = miscItems.get(position);
		
		String quantity     = "Quantity: "+ String.valueOf(job.getQuantity());
		String description  = "Desc: "+ job.getDescription_PlainText();
		// The cost is prefixed with a pound sign, so a cost of 12.5 gives "Cost Each: £12.5".
		String costEach     = "Cost Each: \u00a3"+String.valueOf(job.getCostEach());
		String date         = "Date: Unknown";
		// Formatting a null date throws NullPointerException; catching it leaves the preset "Date:
		// Unknown" text in place.
		try{
			date = "Date: "+ sdfForJob.format(job.getItemDate());
		}catch(NullPointerException e){
			// do nothing. the output will just say unknown
		}
		
		holder.quantity.setText(quantity);
		holder.description.setText(description);
		holder.costEach.setText(costEach);
		holder.date.setText(date);
		
		// The background is reset on every bind, so recycled rows get the same selector as new
		// ones.
		convertView.setBackgroundResource(R.drawable.selector_menu_buttons);
		return convertView;
	}

	private class MaterialHolder {
		TextView quantity;
		TextView description;
		TextView costEach;
		TextView date;
	}
}
