/*
 * Renders refrigerant cylinder rows showing description, serial, type, refrigerant, capacity,
 * initial charge, actual charge and notes. The actual charge is not read from the cylinder:
 * getView sums the amounts of the allocations listed for the cylinder's server ID and the tag
 * "Cylinder". The refrigerant description is looked up by ID, and both lookups run on every call.
 * Rows reuse a holder kept in the view tag, and the background follows drawableResource as set
 * through setDrawableResource.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TCylinder;
import com.zalvodex.models.TRefridgerentType;
import com.zalvodex.models.TRefrigerantAllocation;

import java.util.ArrayList;
import java.util.List;

public class CylinderAdapter extends ArrayAdapter<TCylinder> {

	public List<TCylinder> cylinderList;
	int drawableResource =-1;
	/**
	 * The index is the cylinder type code: 0 is New, 1 is Reclaimed and 2 is Recycled. Any other
	 * code makes the lookup in getView throw IndexOutOfBoundsException.
	 */
	private ArrayList<String> typeList = new ArrayList<String>();
	
	public CylinderAdapter(Context context, int resource, int textViewResourceId, List<TCylinder> objects) {
		super(context, resource, textViewResourceId, objects);
		typeList.add("New");
		typeList.add("Reclaimed");
		typeList.add("Recycled");
		cylinderList = objects;
	}
	
	public void setDrawableResource(int i){
		this.drawableResource = i;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		CylinderHolder holder;
		View v;
		
		if (convertView == null){
			LayoutInflater inflator = LayoutInflater.from(getContext());
			v = inflator.inflate(R.layout.row_cylinder, null);
			holder = new CylinderHolder();
			
			holder.description = (TextView) v.findViewById(R.id.descLabel);
			holder.serial = (TextView) v.findViewById(R.id.serialLabel);
			holder.type = (TextView) v.findViewById(R.id.typeLabel);
			holder.refrigerantType = (TextView) v.findViewById(R.id.refridgerantTypeLabel);
			holder.capacity = (TextView) v.findViewById(R.id.capacityLabel);
			holder.initialCharge = (TextView) v.findViewById(R.id.initialChargeLabel);
			holder.actualCharge = (TextView) v.findViewById(R.id.actualChargeLabel);
			holder.notes = (TextView)v.findViewById(R.id.notesLabel);
			
			v.setTag(holder);
		}
		else {
			v = convertView;
		}
		
		holder = (CylinderHolder)v.getTag();
	
		TCylinder cylinder = cylinderList.get(position);
		// Fetched again for this row on each getView call; the loop below adds up the amounts, so
		// allocations of 1.5 and 2.0 show "Actual Charge: 3.5".
		ArrayList<TRefrigerantAllocation> allocations = TRefrigerantAllocation.getListForID(getContext(), cylinder.getServerID(), "Cylinder");
		float allocationTotal = 0;
		
		for(TRefrigerantAllocation rf:allocations){
			allocationTotal += rf.getAmount();
		}
		
		String refrigerantTypeDescription = "";
		// Precondition: the type code must lie between 0 and 2, matching typeList.
		String type = this.typeList.get(cylinder.getCylinderType());
		
		
		String desc = "", serial = "", cylType = "", refType = "", capacity="", initialCharge="", actualCharge="",notes="";
		
		refrigerantTypeDescription = TRefridgerentType.getDescriptionWithID(getContext(), cylinder.getRefrigerantID());
		
		if (cylinder.getDescription() == null)
			desc = "No Description specified";
		else
			desc = cylinder.getDescription();
		
		// Unlike the description, a present serial gets a label prefix.
		if (cylinder.getSerialNumber() == null)
			serial = "No Serial specified";
		else
			serial += "Serial Number: "+cylinder.getSerialNumber();
		
		cylType += "Type: "+type;
		
		// When the lookup returns null, the row shows a placeholder without the label.
		if(refrigerantTypeDescription == null)
			refType ="No description specified";
		else
			refType += "Refrigerant Type: "+refrigerantTypeDescription;
		
		// Capacity gets a unit suffix, so 12.5 prints "Capacity: 12.5(kg)"; initial charge has no
		// unit.
		capacity+="Capacity: "+cylinder.getCapacityKG()+"(kg)";
		initialCharge+="Initial Charge: "+cylinder.getInitialCharge();
		actualCharge+="Actual Charge: "+String.valueOf(allocationTotal);
		
		// Null notes blank the label rather than showing a placeholder; the label is still set, so
		// a recycled row drops its old notes.
		if(cylinder.getCylinderNotes()==null){
			notes="";
		}
		else{
			notes="Notes: "+cylinder.getCylinderNotes();
		}
		
		
		holder.description.setText(desc);
		holder.serial.setText(serial);
		holder.type.setText(cylType);
		holder.refrigerantType.setText(refType);
		holder.capacity.setText(capacity);
		holder.initialCharge.setText(initialCharge);
		holder.actualCharge.setText(actualCharge);
		holder.notes.setText(notes);
		
		// -1 is the default, meaning no custom background was chosen.
		if(drawableResource==-1){
			v.setBackgroundResource(R.drawable.selector_menu_buttons);
		}
		else{
			v.setBackgroundResource(drawableResource);
		}
		
		return v;
	}
	
	private class CylinderHolder{
		TextView description;
		TextView serial;
		TextView type;
		TextView refrigerantType;
		TextView capacity;
		TextView initialCharge;
		TextView actualCharge;
		TextView notes;
	}
}
