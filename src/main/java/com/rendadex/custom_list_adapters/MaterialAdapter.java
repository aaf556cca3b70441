/*
 * Shows job items as material rows with part reference, plain-text description, quantity and a
 * status label. The status text comes from matching each item's StatusClassificationID against
 * classifications loaded once in the constructor under the "Job Item Status" description. getView
 * recycles row views through a MaterialHolder kept in the view tag and reads items by position
 * from the list given to the constructor.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TJobItem;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends ArrayAdapter<TJobItem> {

	public List<TJobItem> materialList;
	/**
	 * Holds the status classifications, filled once at construction and searched by
	 * getClassification for every row drawn.
	 */
	private ArrayList<TClassification> itemStatus;
	
	public MaterialAdapter(Context context, int resource, int textViewResourceId, List<TJobItem> objects) {
		super(context, resource, textViewResourceId, objects);
		itemStatus = new ArrayList<TClassification>();
		this.materialList = objects;
		
		itemStatus.addAll(TClassification.getListByDescription(context, "Job Item Status"));    
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialHolder holder = null;

		// A new row inflates its layout and caches its text views in a holder stored as the tag; a
		// recycled row reads that holder back, so findViewById runs only once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_material_for_job, null);

			holder = new MaterialHolder();
			holder.productCode = (TextView) convertView.findViewById(R.id.productCodeLabel);
			holder.description = (TextView) convertView.findViewById(R.id.descriptionLabel);
			holder.category = (TextView) convertView.findViewById(R.id.categoryLabel);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantityLabel);
			holder.itemStatus = (TextView) convertView.findViewById(R.id.statusLabel);
			convertView.setTag(holder);
		}
		else {
			holder = (MaterialHolder) convertView.getTag();
		}

		TJobItem job = materialList.get(position);
		// A null part reference or description is replaced by fallback text rather than shown
		// empty.
		String productCode = job.getPartRef() == null ? "No part reference specified" : job.getPartRef();
		String description = job.getDescription_PlainText() == null ? "No description available" : job.getDescription_PlainText();
		String quantity    = String.valueOf(job.getQuantity());
		
		// An ID with no matching classification clears the status label, so a recycled row does
		// not keep the previous item's status.
		TClassification status = getClassification(job.StatusClassificationID);
		if(status != null)
			holder.itemStatus.setText(status.getClassificationDescription());
		else
			holder.itemStatus.setText("");
		
		holder.productCode.setText(productCode);
		holder.description.setText(description);
		holder.quantity.setText(quantity+"");
		// The category label is always cleared on these rows.
		holder.category.setText("");
		convertView.setBackgroundResource(R.drawable.selector_menu_buttons);

		return convertView;
	}

	private class MaterialHolder {
		TextView quantity;
		TextView productCode;
		TextView description;
		TextView itemStatus;
		TextView category;
	}
	
	/**
	 * Scans the cached list in order and returns the first classification whose server ID matches,
	 * or null when none does.
	 */
	public TClassification getClassification(int serverID){
		for(TClassification status : itemStatus){
			if(status.getServerID() == serverID)
				return status;
		}
		return null;
	}

}
