/*
 * Binds each TJobItem of a list to a row layout showing date, start and end times, engineer,
 * travel, mileage and a shortened description, each as a bold HTML label followed by its value.
 * The adapter keeps the caller's list as its own items field and counts rows from it.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TJobItem;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TimeItemAdapter extends ArrayAdapter<TJobItem> {

	private class TimeItemHolder{
		TextView Date;
		TextView StartTime;
		TextView EndTime;
		TextView Engineer;
		TextView Travel;
		TextView Mileage;
		TextView Description;
	}
	
	public ArrayList<TJobItem> items = new ArrayList<TJobItem>();
	
	/**
	 * The list must be an ArrayList or the cast throws; the same list object backs both this
	 * adapter and the superclass.
	 */
	public TimeItemAdapter(Context context, int resourceId, List<TJobItem> items) {
		super(context, resourceId, items);
		this.items = (ArrayList<TJobItem>) items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Renders the HTML so the labels show bold; a NullPointerException, such as from a null
	 * control when an id is absent from the layout, is swallowed and that field is left as it was.
	 */
	public void setTextViewText(TextView control, String htmlText){
		try{
			control.setText(Html.fromHtml(htmlText));
		}catch(NullPointerException e){
			//Ignored
		}
	}

    @Override
	public View getView(int i, View view, ViewGroup viewGroup) {
    	View v;
        
			// Each call inflates a new row and builds a holder for it, which is stored as the tag
			// and read back below.
			v = LayoutInflater.from(this.getContext()).inflate(R.layout.row_time_item, null);
		
		TimeItemHolder holder = new TimeItemHolder();;
		holder.Date = (TextView) v.findViewById(R.id.itemDateTextView);
		holder.StartTime = (TextView) v.findViewById(R.id.startTimeTextView);
		holder.EndTime = (TextView) v.findViewById(R.id.endTimeTextView);
		holder.Engineer = (TextView) v.findViewById(R.id.engineerTextView);
		holder.Travel = (TextView) v.findViewById(R.id.travelTextView);
		holder.Mileage = (TextView) v.findViewById(R.id.mileageTextView);
		holder.Description = (TextView) v.findViewById(R.id.descriptionTextView);
		
		v.setTag(holder);
		
		
		TimeItemHolder timeItemHolder = (TimeItemHolder) v.getTag();

		TJobItem obj = items.get(i); // get the job item at the specific position in the list
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			
			// Splits hours into whole hours and minutes: 1.5 gives wholeNumber 1, x 50 and minutes
			// 50 divided by 5/3, which is 30.
			double hoursDurationDecimal = obj.getHoursDurationDecimal();
			int wholeNumber = Integer.parseInt(String.valueOf(hoursDurationDecimal).split("\\.")[0]);
			double x = (hoursDurationDecimal-wholeNumber)*100;
			long minutes = Math.round((x)/(5.0/3.0));
			
			String truncatedDescription = obj.getDescription_PlainText();
			// Null or empty descriptions show as a dash; ones over 100 characters keep the first
			// 100 followed by five dots.
			if(Util.isNullOrEmpty(truncatedDescription))
				truncatedDescription = " - ";
			else{
				if (truncatedDescription.length() > 100)
					truncatedDescription = truncatedDescription.substring(0, 100)+".....";				
			}
			String engineerName = "Other Engineer";
			// Shows the stored username only when the item's contact ID equals the stored
			// USER_CONTACT_ID.
			if(new Preferences().getInt(getContext(),  "USER_CONTACT_ID") == obj.getContactID())
				engineerName = new Preferences().getString(getContext(), "USERNAME");
			
			String truncatedMileage = String.valueOf(obj.getMileage());
			// A zero remainder after dividing by 1.0 marks a whole number, so 12.0 prints as 12
			// while 12.5 stays 12.5; travel time below follows the same rule.
			if( obj.getMileage() % 1.0 == 0.0){//We can check for 0 as if it is anything else we want to leave it as is
				//This is a whole number so we will remove the decimal places
				truncatedMileage = String.valueOf((int)obj.getMileage());					
			}
			
			String truncatedTravel = String.valueOf(obj.getTravelTime());
			if( obj.getTravelTime() % 1.0 == 0.0){//We can check for 0 as if it is anything else we want to leave it as is
				//This is a whole number so we will remove the decimal places
				truncatedTravel = String.valueOf((int)obj.getTravelTime());					
			}
			
			setTextViewText(timeItemHolder.Engineer, String.format("<b>Engineer: </b>%s", engineerName));
			setTextViewText(timeItemHolder.Date, String.format("<b>Time Item Date: </b>%s", dateFormat.format(obj.getItemDate())));
			setTextViewText(timeItemHolder.StartTime,  String.format("<b>Time Item Start Time: </b>%s", timeFormat.format(obj.getStartTime())));
			setTextViewText(timeItemHolder.EndTime, String.format("<b>Time Item End Time: </b>%s",  timeFormat.format(obj.getEndTime())));
			setTextViewText(timeItemHolder.Travel, String.format("<b>Duration of Travel(hrs): </b>%s", truncatedTravel));
			setTextViewText(timeItemHolder.Mileage, String.format("<b>Mileage: </b>%s", truncatedMileage));
			setTextViewText(timeItemHolder.Description, String.format("<b>Description: </b>%s", truncatedDescription));
		
		v.setBackgroundResource(R.drawable.selector_menu_buttons);		
		
		return v;
	}
	
	
}
