/*
 * Backs a multi-select equipment list with text filtering. It keeps two structures:
 * equipCheckList, an insertion-ordered map from every record to its checked flag, and
 * equipmentList, the rows currently shown, which the filter replaces. getCount, getItem and
 * getView read equipmentList, while check and the index helpers work on equipCheckList, so checked
 * state survives filtering. The positions used by getCheckedIndices and setCheckedIndices count
 * through the map in constructor order, not through the filtered rows.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TEquipment;
import com.zalvodex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MultiSelectEquipmentAdapter extends ArrayAdapter<TEquipment>{
	
	/**
	 * LinkedHashMap keeps the constructor's order, which the index helpers and the unfiltered
	 * reset rely on.
	 */
	private HashMap<TEquipment, Boolean> equipCheckList;
	/**
	 * The rows currently shown; it starts as a copy of all records and is replaced by each filter
	 * result.
	 */
	private ArrayList<TEquipment> equipmentList;

	private Filter filter;

	public MultiSelectEquipmentAdapter(Context context, int resource, int textViewResourceId, List<TEquipment> objects) {
		super(context, resource, textViewResourceId, objects);
		equipCheckList = new LinkedHashMap<TEquipment, Boolean>();
		equipmentList = new ArrayList<TEquipment>();
		// Every record starts unchecked. Records that are equal by equals/hashCode collapse into
		// one map key but still appear twice in equipmentList.
		for(TEquipment equip : objects){
			equipCheckList.put(equip, false);
			equipmentList.add(equip);
		}
	}

	/**
	 * Toggles the flag rather than setting it, then redraws. The record must be a key in the map,
	 * because a missing key returns null and unboxing it throws NullPointerException.
	 */
	public void check(TEquipment record){
		equipCheckList.put(record, !equipCheckList.get(record));
		notifyDataSetChanged();
	}

	public List<TEquipment> getCheckedItems(){
		List<TEquipment> checkedItems = new ArrayList<TEquipment>();
		for(Iterator<TEquipment> i = equipCheckList.keySet().iterator(); i.hasNext();){
			TEquipment key = i.next();
			if(equipCheckList.get(key))
				checkedItems.add(key);
		}
		return checkedItems;
	}
	
	/**
	 * Counts positions over the map in insertion order; for records A, B and C with B and C
	 * checked, the result is [1, 2].
	 */
	public ArrayList<Integer> getCheckedIndices(){
		ArrayList<Integer> checked = new ArrayList<Integer>();
		int i = 0;// increment position
		for(Iterator<TEquipment>iter = equipCheckList.keySet().iterator(); iter.hasNext();){
			TEquipment key = iter.next();
			if(equipCheckList.get(key))
				checked.add(i);
			i++;
		}	
		return checked;
	}
	
	/**
	 * Each listed index is passed to check, which toggles, so an index that is already checked
	 * becomes unchecked; each toggle also calls notifyDataSetChanged.
	 */
	public void setCheckedIndices(ArrayList<Integer> indices){
		int i = 0;// increment position
		for(Iterator<TEquipment>iter = equipCheckList.keySet().iterator(); iter.hasNext();){
			TEquipment key = iter.next();
			if(indices.contains(i))
				check(key);
			i++;
		}
	}

	/**
	 * The count comes from the filtered rows, overriding the storage that ArrayAdapter keeps
	 * itself.
	 */
	@Override
	public int getCount() {
		return equipmentList.size();
	}

	@Override
	public TEquipment getItem(int position) {
		return equipmentList.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_equipment_list, null);

			holder = new Holder();
			TextView make        = (TextView) convertView.findViewById(R.id.makeLabel);
			TextView model       = (TextView) convertView.findViewById(R.id.modelLabel);
			TextView serial      = (TextView) convertView.findViewById(R.id.serialLabel);
			TextView description = (TextView) convertView.findViewById(R.id.descriptionLabel);
			
			holder.make        = make;  
			holder.model       = model; 
			holder.serial      = serial;
			holder.description = description; 
			holder.tick        = (ImageView) convertView.findViewById(R.id.tickView); 
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}

		// A position past the end of the current rows logs the trace and returns the row view
		// unchanged.
		TEquipment equip;
		try {
			equip = equipmentList.get(position);
		}
		catch(IndexOutOfBoundsException ex){
			ex.printStackTrace();
			return convertView;
		}
		// Null or empty fields get fallback text, and the model and serial get "Model: " and
		// "Serial: " prefixes when present.
		String make        = Util.isNullOrEmpty(equip.getMake())             ? "No Make available"        : equip.getMake();
		String model       = Util.isNullOrEmpty(equip.getModel())            ? "No Model available"       : "Model: "+equip.getModel();
		String serial      = Util.isNullOrEmpty(equip.getSerial())           ? "No Serial available"      : "Serial: "+equip.getSerial();
		String description = Util.isNullOrEmpty(equip.getEquipmentDescription()) ? "No Description available" : equip.getEquipmentDescription();

		holder.make.setText(make);
		holder.model.setText(model);
		holder.serial.setText(serial);
		holder.description.setText(description);
		// The tick is looked up by record, so it reflects the checked state whatever the row's
		// filtered position; INVISIBLE keeps its layout space.
		holder.tick.setVisibility(equipCheckList.get(equip) ? View.VISIBLE : View.INVISIBLE);
		convertView.setBackgroundResource(R.drawable.row_job_list_uploaded);
		return convertView;
	}


	@Override
	public Filter getFilter() {
		if(filter==null) filter = new Filter(){
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Matches case-insensitively by substring against model, serial, description and
				// make; the query "ab" matches the make "LAB". Matches keep the map's order.
				if(constraint != null && constraint.length()!=0){
					ArrayList<TEquipment> tempList = new ArrayList<TEquipment>();
					for(TEquipment equip : equipCheckList.keySet()){

						String descStr   = equip.getEquipmentDescription() == null ? "" : equip.getEquipmentDescription().toLowerCase();
						String modelStr  = equip.getModel() == null                ? "" : equip.getModel().toLowerCase();
						String serialStr = equip.getSerial() == null               ? "" : equip.getSerial().toLowerCase();
						String makeStr   = equip.getMake() == null                 ? "" : equip.getMake().toLowerCase();
						
						if(modelStr.contains(constraint.toString().toLowerCase())    || serialStr.contains(constraint.toString().toLowerCase()) ||
						   descStr.contains(constraint.toString().toLowerCase())     || makeStr.contains(constraint.toString().toLowerCase())) 
							tempList.add(equip);
					}
					results.count  = tempList.size();
					results.values = tempList;
				}
				else{
					// A null or empty query restores all records in constructor order as a new
					// list.
					results.values = new ArrayList<TEquipment>(equipCheckList.keySet());
					results.count = equipCheckList.keySet().size();
				}
				return results;

			}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A result with no matches produces an empty row list; otherwise the rows are
				// swapped in, and both paths redraw.
				if(results!=null && results.values!=null && results.count!=0){
					equipmentList = (ArrayList<TEquipment>) results.values;
					notifyDataSetChanged();
				} 
				else {
					equipmentList = new ArrayList<TEquipment>();
					notifyDataSetChanged();
				}
			}
		};
		return filter;
	}

	class Holder {
		TextView make;
		TextView model;
		TextView serial;
		TextView description;
		ImageView tick;
	}

}
