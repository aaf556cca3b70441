/*
 * Renders each action list as a row showing its short code, its description and a completion
 * progress bar with a status label. getView reuses recycled rows through a holder stored in the
 * row's tag and reads the item from the list given to the constructor. It asks TActionList for the
 * progress, then picks the row background from drawableResource, which setDrawableResource changes
 * for rows drawn after the call.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TActionList;

import java.util.List;

public class ActionListAdapter extends ArrayAdapter<TActionList>{
	
	
	
	/**
	 * The list given to the constructor; getView indexes it by row position.
	 */
	public List<TActionList> actionListList;
	/**
	 * -1 means no custom background was set, so getView falls back to selector_menu_buttons.
	 */
	int drawableResource =-1;
	public ActionListAdapter(Context context, int resource,
			int textViewResourceId, List<TActionList> objects) {
		super(context, resource, textViewResourceId, objects);
		actionListList = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		ActionListHolder holder;
		View v;
		
		if (convertView == null){
			LayoutInflater inflator = LayoutInflater.from(getContext());
			v = inflator.inflate(R.layout.row_action_list_for_job, null);
			holder = new ActionListHolder();
			

			holder.shortcode = (TextView) v.findViewById(R.id.shortCodeLabel);
			holder.description = (TextView) v.findViewById(R.id.descriptionLabel);
			
		
			holder.actionListProgress = (ProgressBar)v.findViewById(R.id.actionListProgress);
			holder.actionListProgressLabel = (TextView)v.findViewById(R.id.actionListProgressLabel);
			
			// The holder is kept in the view tag so a recycled row skips the findViewById lookups;
			// both paths read it back just below.
			v.setTag(holder);
		}
		else {
			v = convertView;
		}
		
		holder = (ActionListHolder)v.getTag();
		
		TActionList actionList = actionListList.get(position);
		
		String shortCode = "";
		String description = "";
		Boolean isUploaded = false;

		// A null short code shows a placeholder; otherwise the value is appended to the empty
		// string.
		if (actionList.getShortCode() == null)
			shortCode = "No short code specified";
		else
			shortCode += actionList.getShortCode();
		
		if (actionList.getDescription() == null)
			description = "No description specified";
		else
			description += actionList.getDescription();
		
		// Progress is computed for this row on every getView call and passed to the bar unchanged.
		int progress = TActionList.getActionListProgress(getContext(), actionList);
		
		holder.actionListProgress.setProgress(progress);
		holder.actionListProgress.setVisibility(View.VISIBLE);
		holder.actionListProgressLabel.setText("Complete Percentage: " + String.valueOf(progress)+"%");
		holder.actionListProgressLabel.setVisibility(View.VISIBLE);
		
		// Only exactly 100 counts as complete; for example, 99 still shows the in-progress text.
		if (progress == 100)
		{
			holder.actionListProgressLabel.setText("Action List Complete");
			holder.actionListProgressLabel.setVisibility(View.VISIBLE);
		}	
		else
		{
			holder.actionListProgressLabel.setText("Action List In Progress");
			holder.actionListProgressLabel.setVisibility(View.VISIBLE);
		}
		
		holder.shortcode.setText(shortCode);
		holder.description.setText(description);

		if(drawableResource==-1){
			v.setBackgroundResource(R.drawable.selector_menu_buttons);
		}
		else{
			v.setBackgroundResource(drawableResource);
		}
		
		return v;
	}
	
	private class ActionListHolder{
		TextView shortcode;
		TextView description;
		ProgressBar actionListProgress;
		TextView actionListProgressLabel;
	}
	
	public void setDrawableResource(int i){
		this.drawableResource = i;
	}

	
	
}
