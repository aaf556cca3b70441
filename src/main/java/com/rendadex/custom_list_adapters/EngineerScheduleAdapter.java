/*
 * Lists engineer planning entries as rows with start and end dates and an all-day marker. getView
 * formats dates with a pattern chosen for each entry: date only for all-day entries, date and time
 * otherwise. It looks up its three labels on every call without a holder. getItem and getCount
 * read the list passed to the constructor directly.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rendadex.clikmobile.R;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TEngineerPlanning;

import java.text.SimpleDateFormat;
import java.util.List;

public class EngineerScheduleAdapter extends ArrayAdapter<TEngineerPlanning> {
	
	private final List<TEngineerPlanning> objects;
	
	public EngineerScheduleAdapter(Context context, int textViewResourceId,
			List<TEngineerPlanning> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent){
		 if(convertView == null){
			LayoutInflater inflator = LayoutInflater.from(getContext());
            // A recycled row keeps its inflated layout; every label is rewritten below, so no old
            // text remains.
            convertView = inflator.inflate(R.layout.row_engineer_schedule, null);
        }
		QuicksandTextView startDate = (QuicksandTextView) convertView.findViewById(R.id.startDate);
		QuicksandTextView endDate = (QuicksandTextView) convertView.findViewById(R.id.endDate);
		QuicksandTextView allDayLabel = (QuicksandTextView) convertView.findViewById(R.id.allDayView);
		
		TEngineerPlanning obj = objects.get(position);
		// Built per row because the pattern depends on the entry: all-day gives dd-MM-yyyy,
		// otherwise dd-MM-yyyy HH:mm with 24-hour time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(obj.isAllDay()?"dd-MM-yyyy":"dd-MM-yyyy HH:mm");
		if(obj.getStartDate()==null){
			startDate.setText("No start date specified.");
		}else{
			startDate.setText("Start: "+simpleDateFormat.format(obj.getStartDate()));
		}
		if(obj.getEndDate()==null){
			endDate.setText("No end date specified.");
		}else{
			endDate.setText("End: "+simpleDateFormat.format(obj.getEndDate()));
		}
		// GONE rather than INVISIBLE, so the marker takes no space on timed entries.
		allDayLabel.setVisibility(obj.isAllDay()?View.VISIBLE:View.GONE);
		
		
		// The background is fixed, with no per-adapter override as in the other row adapters.
		convertView.setBackgroundResource(R.drawable.selector_jobsheet_spinner);
		
		
		return convertView;
	}

	@Override
	public TEngineerPlanning getItem(int position) {
		return objects.get(position);
	}
	
	/**
	 * Sized from the constructor's list, matching getItem.
	 */
	public int getCount(){
		return objects.size();
	}
}
