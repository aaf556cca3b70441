/*
 * Adapter that shows each equipment/action-list link as a row with equipment details and action
 * list progress, with a text filter. The constructor wraps each link in an
 * EquipmentActionListItemModel, flags the one whose server ID equals recentADDED, and puts the
 * same model objects in a master list and a display list. getCount, getItem and getView read only
 * the display list, while the filter searches the master list and replaces the display list.
 * Tapping a row hands that row's link to the selection callback.
 */
package com.rendadex.clikmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TEquipmentActionListLink;

import java.util.ArrayList;
import java.util.List;

class EquipmentActionListAdapter extends ArrayAdapter<EquipmentActionListItemModel>
{
	/**
	 * Caches a row's child views once per inflated row; it is stored as the view's tag so recycled
	 * rows skip findViewById.
	 */
	class Holder
	{
		TextView make;
		TextView ref;
		TextView plantLocation;
		TextView model;
		TextView serial;
		TextView description;
		TextView actionListName;
		TextView actionListCode;
		LinearLayout mNewItem;
		TextView actionListComplete;
		ProgressBar pbComplete;
    }
    
	
	/**
	 * Built lazily on the first getFilter call and reused afterwards.
	 */
	private Filter mFilter = null;
	/**
	 * Master list filled in the constructor; filtering reads it but never changes it.
	 */
	private List<EquipmentActionListItemModel> mEquipmentacitonLists= new ArrayList<EquipmentActionListItemModel>();
	/**
	 * What the list shows; publishResults replaces it wholesale.
	 */
	private List<EquipmentActionListItemModel> mEquipmentacitonLists_Display= new ArrayList<EquipmentActionListItemModel>();
	/**
	 * May be null; the click handler checks before calling.
	 */
	private IEquipmentSelecitonCallback mSelectionCallback;
	
	public EquipmentActionListAdapter(Context context, int resource, List<TEquipmentActionListLink> objects,IEquipmentSelecitonCallback callback, int recentADDED) 
	{
		// The base adapter is given no items, so rows exist only through the getCount and getItem
		// overrides below.
		super(context, resource);

		for (TEquipmentActionListLink equipmentActionItem : objects) {
			EquipmentActionListItemModel newItem = new EquipmentActionListItemModel(getContext(), equipmentActionItem);
			// With recentADDED 57, the link whose server ID is 57 is marked new; a value no link
			// has marks none.
			if(equipmentActionItem.getServerID()==recentADDED)
				newItem.RecentlyAdded = true;
			mEquipmentacitonLists.add(newItem);
			mEquipmentacitonLists_Display.add(newItem);
		}
		
		mSelectionCallback = callback;
	}
	
	@Override
	public int getCount() 
	{
		return mEquipmentacitonLists_Display.size();
	}

	@Override
	public EquipmentActionListItemModel getItem(int position) 
	{
		return mEquipmentacitonLists_Display.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		// The view and holder - don't change this if at all possible 
		Holder holder;
		View view = convertView;
		
		// If the view is null then we need to inflate it from the xml
		// If the view isn't null then we can just use it.
		if(view == null)
		{
			// Inflate the correct layout 
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.row_action_list_equipment_list, null);
			holder = new Holder();
			
			TextView make = (TextView) view.findViewById(R.id.makeLabel);
			TextView refNo = (TextView) view.findViewById(R.id.refLabel);
			TextView plantLocation = (TextView) view.findViewById(R.id.plantLabel);
			TextView model = (TextView) view.findViewById(R.id.modelLabel);
			TextView serial = (TextView) view.findViewById(R.id.serialLabel);
			TextView description = (TextView) view.findViewById(R.id.descriptionLabel);
			TextView actionListName = (TextView) view.findViewById(R.id.actionListDescriptionLabel);
			TextView actionListCode = (TextView) view.findViewById(R.id.actionListCode);
			TextView actionListComplete = (TextView) view.findViewById(R.id.actionListPercentComplete);
			
			ProgressBar pbComplete = (ProgressBar) view.findViewById(R.id.actionListProgress_UV);
			LinearLayout mNewItem = (LinearLayout) view.findViewById(R.id.layouyNewItem);
			
			holder.make = make;
			holder.ref = refNo;
			holder.plantLocation = plantLocation;
			holder.model = model;
			holder.serial = serial;
			holder.description = description;
			holder.actionListName = actionListName;
			holder.actionListCode = actionListCode;
			holder.mNewItem = mNewItem;
			holder.actionListComplete = actionListComplete;
			holder.pbComplete = pbComplete;
			
			
			view.setTag(holder);
		}
		
		holder = (Holder) view.getTag();
		final EquipmentActionListItemModel equipment;
		// An out-of-range position returns the view as it is, without binding it.
		try
		{
			equipment = mEquipmentacitonLists_Display.get(position);
		}
		catch (IndexOutOfBoundsException e) 
		{
			e.printStackTrace();
			return view;
		}
		
		holder.make.setText(equipment.EquipmentMake);
		// Ref and plant location are hidden when null or empty; the other fields are set even when
		// null.
		if(equipment.EquipmentRef!=null && !equipment.EquipmentRef.isEmpty()){
			holder.ref.setVisibility(View.VISIBLE);
			holder.ref.setText(equipment.EquipmentRef);
		}
		else
			holder.ref.setVisibility(View.GONE);
			
		if(equipment.EquipmentPlantLocation!=null && !equipment.EquipmentPlantLocation.isEmpty())
		{
			holder.plantLocation.setVisibility(View.VISIBLE);
			holder.plantLocation.setText(equipment.EquipmentPlantLocation);
		}
		else
		{
			holder.plantLocation.setVisibility(View.GONE);
		}
			
		holder.model.setText(equipment.EquipmentModel);
		holder.serial.setText(equipment.EquipmentSerial);
		holder.description.setText(equipment.EquipmentDescription);
		holder.actionListName.setText(equipment.ActionListDescription);
		holder.actionListCode.setText(equipment.ActionListCode);
		
		// The percentage text is overwritten just below, so the label shows status: 100 gives
		// "Action List Complete", 40 gives a bar at 40 and "Action List In Progress".
		if(equipment.ActionListInstance!=null)
		{
			int complete = TActionList.getActionListProgress(getContext(), equipment.ActionListInstance);
			holder.pbComplete.setProgress(complete);
			holder.pbComplete.setVisibility(View.VISIBLE);
			holder.actionListComplete.setText("Complete Percentage: " + String.valueOf(complete) + "%");
			holder.actionListComplete.setVisibility(View.VISIBLE);
			if(complete == 100)
			{
				holder.actionListComplete.setText("Action List Complete");
				holder.actionListComplete.setVisibility(View.VISIBLE);
			}else{
				holder.actionListComplete.setText("Action List In Progress");
				holder.actionListComplete.setVisibility(View.VISIBLE);
			}
			
		}else{
			holder.actionListComplete.setText("Action List not started");
			holder.actionListComplete.setVisibility(View.VISIBLE);
			// Resetting the bar keeps a recycled row from showing the previous row's progress.
			holder.pbComplete.setProgress(0);
		}

		
		holder.mNewItem.setVisibility(equipment.RecentlyAdded ? View.VISIBLE : View.GONE);
		
		view.setBackgroundResource(R.drawable.row_job_list_uploaded);
		// A final local is needed by the listener, which is replaced on each bind so it refers to
		// the current row's model.
		final IEquipmentSelecitonCallback callback = mSelectionCallback;
		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(callback!=null)
					callback.onSelectionpressed(equipment.mEquipmentActionList);
			}
		});
		
		
		// Return the view 
		return view;
	}
	
	@Override
	public Filter getFilter() 
	{
		if(mFilter == null)
		{
			mFilter = new Filter(){

				@Override
				protected FilterResults performFiltering(CharSequence constraint) 
				{
					FilterResults results = new FilterResults();
					
					// A null or empty constraint restores a copy of the whole master list.
					if(constraint == null || constraint.length() == 0)
					{
						results.values = new ArrayList<EquipmentActionListItemModel>(mEquipmentacitonLists);
						results.count = mEquipmentacitonLists.size();
					}else{
						ArrayList<EquipmentActionListItemModel> filteredItems = new ArrayList<EquipmentActionListItemModel>();
						
						for (EquipmentActionListItemModel item : mEquipmentacitonLists) 
						{
							// Null fields count as empty, and matching is a case-insensitive
							// substring search over model, serial, make and description only; "ab"
							// matches make "ABB".
							String equipmentModel = item.EquipmentModel == null ? "" : item.EquipmentModel.toLowerCase();
							String equipmentSerial = item.EquipmentSerial == null ? "" : item.EquipmentSerial.toLowerCase();
							String equipmentMake = item.EquipmentMake == null ? "" : item.EquipmentMake.toLowerCase();
							String equipmentDescription = item.EquipmentDescription == null ? "" : item.EquipmentDescription.toLowerCase();
							String searchString = constraint.toString().toLowerCase();
							if( equipmentModel.contains(searchString) 
									||  equipmentSerial.contains(searchString)  
									|| equipmentMake.contains(searchString) 
									|| equipmentDescription.contains(searchString) ){
								filteredItems.add(item);
							}
						}
						
						results.count = filteredItems.size();
						results.values = filteredItems;
					}
					
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, 	FilterResults results) 
				{
					// No matches or null results give an empty display list, and both branches
					// notify the list.
					if(results != null &&  results.values != null && results.count != 0){
						mEquipmentacitonLists_Display = (ArrayList<EquipmentActionListItemModel>) results.values;
						notifyDataSetChanged();

					}else{
						mEquipmentacitonLists_Display = new ArrayList<EquipmentActionListItemModel>();
						notifyDataSetChanged();
					}
				}};
		}
		
		return mFilter;
	}
}
