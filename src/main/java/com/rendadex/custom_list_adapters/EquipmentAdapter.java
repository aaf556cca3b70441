/*
 * Renders equipment rows showing make, model, serial, description and plant location. getView
 * recycles rows through a holder in the view tag, turns each field into display text with its own
 * placeholder when the field is null, and sets the background from drawableResource, which
 * setDrawableResource can change for rows drawn later.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TEquipment;

import java.util.List;

public class EquipmentAdapter extends ArrayAdapter<TEquipment> {

	public List<TEquipment> equipmentList;
	/**
	 * -1 means no custom background; getView then uses selector_menu_buttons.
	 */
	int drawableResource =-1;
	
	public EquipmentAdapter(Context context, int resource, int textViewResourceId, List<TEquipment> objects) {
		super(context, resource, textViewResourceId, objects);
		equipmentList = objects;
	}
	
	public void setDrawableResource(int i){
		this.drawableResource = i;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		EquipmentHolder holder;
		View v;
		
		if (convertView == null){
			LayoutInflater inflator = LayoutInflater.from(getContext());
			v = inflator.inflate(R.layout.row_equipment_for_job, null);
			holder = new EquipmentHolder();
			
			holder.make = (TextView) v.findViewById(R.id.makeLabel);
			holder.model = (TextView) v.findViewById(R.id.modelLabel);
			holder.serial = (TextView) v.findViewById(R.id.serialLabel);
			holder.description = (TextView) v.findViewById(R.id.descriptionLabel);
			holder.plantLocation = (TextView) v.findViewById(R.id.plantLocationLabel);
			
			// The tag carries the holder so recycled rows skip the five findViewById calls.
			v.setTag(holder);
		}
		else {
			v = convertView;
		}
		
		holder = (EquipmentHolder)v.getTag();
		
		TEquipment equipment = equipmentList.get(position);
		
		String make = "", model = "", serial = "", description ="", plantLoc="";
		
		// Make is shown bare, while each other present field gets a label prefix; each missing
		// field shows its own placeholder, so a null model reads "No model specified".
		if (equipment.getMake() == null)
			make = "No Make specified";
		else
			make = equipment.getMake();
		
		if (equipment.getModel() == null)
			model = "No model specified";
		else
			model += "Model: "+equipment.getModel();
		
		if (equipment.getSerial() == null)
			serial = "No serial specified";
		else
			serial += "Serial: "+equipment.getSerial();
		
		if (equipment.getEquipmentDescription() == null)
			description = "No description specified";
		else
			description += "Description: "+equipment.getEquipmentDescription();
		
		if (equipment.getPlantLocation() == null)
			plantLoc = "No plant location specified";
		else
			plantLoc += "Plant Location: "+equipment.getPlantLocation();
		
		// Every label is set on every call, so a recycled row never keeps text from an earlier
		// item.
		holder.make.setText(make);
		holder.model.setText(model);
		holder.serial.setText(serial);
		holder.description.setText(description);
		holder.plantLocation.setText(plantLoc);
		
		if(drawableResource==-1){
			v.setBackgroundResource(R.drawable.selector_menu_buttons);
		}
		else{
			v.setBackgroundResource(drawableResource);
		}
		
		return v;
	}
	
	private class EquipmentHolder{
		TextView serial;
		TextView model;
		TextView make;
		TextView description;
		TextView plantLocation;
	}
}
