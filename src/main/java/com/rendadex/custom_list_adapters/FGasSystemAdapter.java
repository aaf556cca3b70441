/*
 * Binds refrigeration systems to rows of the row_system layout, showing description, plant
 * location, actual charge and refrigerant type. getView reuses recycled rows through the
 * SystemHolder tag. For the system at the row's position it then looks up that system's
 * allocations and refrigerant type description through the model classes, using the adapter's
 * context. The actual charge is not read from the system but summed from those allocations on
 * every bind. Null or zero values get a "No ... specified" line, and setDrawableResource overrides
 * the default row background.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TRefridgerentType;
import com.zalvodex.models.TRefrigerantAllocation;
import com.zalvodex.models.TRefrigerationSystem;

import java.util.List;

public class FGasSystemAdapter extends ArrayAdapter<TRefrigerationSystem>  
{

	public List<TRefrigerationSystem> systemsList;
	
	/**
	 * -1 means no custom background was set, and the default menu selector is used.
	 */
	int drawableResource = -1;
	
	public FGasSystemAdapter(Context context, int resource, int textViewResourceId, List<TRefrigerationSystem> objects) {
		
		super(context, resource, textViewResourceId, objects);
		this.systemsList = objects;
		
	}
	
	public void setDrawableResource(int resourceID)
	{
		drawableResource = resourceID;
	}
	

	
	public static class SystemHolder
	{
		TextView description;
		TextView plantLocation;
		TextView actualCharge;
		TextView refrigerantType;
		
	}
	
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		
		SystemHolder holder= null;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_system, null);
			holder = new SystemHolder();
			holder.description = (TextView) convertView.findViewById(R.id.descriptionLabel);
			holder.plantLocation = (TextView) convertView.findViewById(R.id.plantLocationLabel);
			holder.actualCharge = (TextView) convertView.findViewById(R.id.actualChargeLabel);
			holder.refrigerantType = (TextView) convertView.findViewById(R.id.refrigerantTypeLabel);
					

			
			convertView.setTag(holder);
		}
		else
		{
			holder = (SystemHolder) convertView.getTag();
		}
		
		TRefrigerationSystem system = systemsList.get(position);
		
		float actualCharge = 0;
		
		
		
    	// Allocations are fetched by the system's server ID under the "RefrigerationSystem" key,
    	// so this lookup runs each time a row is bound, including while scrolling.
    	List<TRefrigerantAllocation> chargeList = TRefrigerantAllocation.getListForID(this.getContext(), system.getServerID(), "RefrigerationSystem");
    	    	
    	// Totals the allocation amounts: for example, allocations of 2.5 and 1.5 give 4.0, shown
    	// as "Actual Charge: 4.0".
    	for (TRefrigerantAllocation allocation : chargeList){
    		
    		actualCharge += allocation.getAmount();
    	}
    	
    	String refTypeName = TRefridgerentType.getDescriptionWithID(getContext(), system.getRefridgerentTypeID());
		
		
		String tempDescription = "";
		String tempPlantLocation = "";
		String tempActualCharge = "";
		String tempRefType = "";
						
		if (system.getDescription() == null)
		{
			tempDescription =  "No description specified";
		}
		else
		{
			tempDescription =  "Description: " + system.getDescription();
		}
		
		if (system.getPlantLocation() == null){
			tempPlantLocation = "No plant location specified" ;
		}
		else{
			tempPlantLocation = "Plant Location: " + system.getPlantLocation();
		}
				
			
	    // A total of exactly zero, including when no allocations are found, shows the "No actual
	    // charge" text instead of a number.
	    if (actualCharge == 0){
	    	tempActualCharge =  "No actual charge specified" ;
		}
		else{
			tempActualCharge =  "Actual Charge: " + actualCharge;
		}	
		
		if (refTypeName == null){
			tempRefType =  "No refrigerant type specified";	
		}		
		else{
			tempRefType =  "Refrigerant Type: " + refTypeName;						
		}	
		
		holder.description.setText(tempDescription);
		holder.plantLocation.setText(tempPlantLocation);
		holder.actualCharge.setText(tempActualCharge);
		holder.refrigerantType.setText(tempRefType);
		

		if(drawableResource == -1)
		{
			convertView.setBackgroundResource(R.drawable.selector_menu_buttons);
		}
		else
		{
			convertView.setBackgroundResource(drawableResource);
		}
	
		
		
		return convertView;
		
	}
	
}
