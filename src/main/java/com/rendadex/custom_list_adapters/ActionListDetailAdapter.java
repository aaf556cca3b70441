/*
 * Shows one row per action list item link, looking up the linked item by ID to show its
 * description next to a checkbox. Checked state lives in checkedPositions, keyed by row position
 * rather than by view, so a recycled row shows the state of the position it now displays. getView
 * clears the old listener before restoring that state, then attaches a new one that records later
 * taps.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;

import java.util.List;

public class ActionListDetailAdapter extends ArrayAdapter<TActionListItemLink> {

	public List<TActionListItemLink> actionListLinks;
	int drawableResource =-1;
	/**
	 * Holds only positions that have been toggled; get returns false for all others. Keys are
	 * positions, so reordering the list leaves saved states on their old positions.
	 */
	private SparseBooleanArray checkedPositions = new SparseBooleanArray();
	
	public ActionListDetailAdapter(Context context, int resource, int textViewResourceId, List<TActionListItemLink> objects) {
		super(context, resource, textViewResourceId, objects);
		actionListLinks = objects;
	}
	
	/**
	 * Sets the row background; -1 keeps selector_menu_buttons.
	 */
	public void setDrawableResource(int i){
		this.drawableResource = i;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		ActionListHolder holder;
		View v;
		
		if (convertView == null){
			LayoutInflater inflator = LayoutInflater.from(getContext());
			v = inflator.inflate(R.layout.row_action_list_detail, null);
			holder = new ActionListHolder();
			
			holder.item = (TextView) v.findViewById(R.id.itemLabel);
			holder.checkBox = (CheckBox) v.findViewById(R.id.actionListCheckbox);
			
			v.setTag(holder);
		}
		else {
			v = convertView;
		}
		
		holder = (ActionListHolder)v.getTag();
		
		TActionListItemLink actionListLink = actionListLinks.get(position);
		
		// The item is read through the DAO on every getView call, once per row drawn.
		TActionListItem item = TActionListItem.getREDao(getContext()).queryForId(actionListLink.getActionListItemID());
		
		String itemString = "";
		
		if (item.getDescription() == null)
			itemString = "No item specified";
		else
			itemString += item.getDescription();
		
		holder.item.setText(itemString);
		// Visibility is set here, and the checked state is restored from this row's saved state.
		holder.checkBox.setVisibility(View.VISIBLE);
		// Detaching first matters: setChecked on a recycled row would otherwise fire the previous
		// row's listener and store this row's state under the old position.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(checkedPositions.get(position));
		// Final copy so the listener records into the position this view showed when it was bound.
		final int checkedPosition = position;
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedPositions.put(checkedPosition, isChecked);
			}
		});
		
		if (drawableResource==-1){
			v.setBackgroundResource(R.drawable.selector_menu_buttons);
		}
		else {
			v.setBackgroundResource(drawableResource);
		}
		
		return v;
	}
	
	private class ActionListHolder{
		TextView item;
		CheckBox checkBox;
	}
	
	
}
