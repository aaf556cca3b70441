/*
 * Binds refrigerant allocation records to rows of the row_fgas_logs layout, writing four labelled
 * lines per row: log type, amount, date and transaction type. getView reuses a recycled row
 * through the LogHolder kept in the view's tag. It reads the allocation at the row's position from
 * the list given to the constructor and turns its grouping and transaction type numbers into text.
 * Missing values get a "No ... specified" line instead. A background drawable set through
 * setDrawableResource replaces the default selector on every row bound afterwards.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TRefrigerantAllocation;
import com.zalvodex.util.Enums;
import com.zalvodex.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class FGasLogAdapter extends ArrayAdapter<TRefrigerantAllocation>  
{

	public List<TRefrigerantAllocation> allocationList;
	
	/**
	 * -1 means no custom background was set, so getView falls back to the default menu selector.
	 */
	int drawableResource = -1;
	
	public FGasLogAdapter(Context context, int resource, int textViewResourceId, List<TRefrigerantAllocation> objects) {
		
		super(context, resource, textViewResourceId, objects);
		this.allocationList = objects;
		
	}
	
	public void setDrawableResource(int resourceID)
	{
		drawableResource = resourceID;
	}
	

	
	/**
	 * Caches the row's four labels so a recycled row skips the findViewById lookups.
	 */
	public static class LogHolder
	{
		TextView logType;
		TextView amount;
		TextView date;
		TextView addrem;
		
	}
	
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		
		LogHolder holder= null;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_fgas_logs, null);
			holder = new LogHolder();
			
			holder.logType = (TextView) convertView.findViewById(R.id.loglistTypeLabel);
			holder.amount = (TextView) convertView.findViewById(R.id.loglistamountLabel);
			holder.date = (TextView) convertView.findViewById(R.id.loglistdateLabel);
			holder.addrem = (TextView) convertView.findViewById(R.id.loglistAddRemLabel);
					

			
			convertView.setTag(holder);
		}
		else
		{
			holder = (LogHolder) convertView.getTag();
		}
		
		TRefrigerantAllocation allocation = allocationList.get(position);
				
		String logType = null;
		int index = allocation.getTransactionGroupingType();
		// EnumSet.allOf iterates in declaration order, so position n in this list is the constant
		// with ordinal n, and the stored type number is used as that ordinal.
		ArrayList<Enums.eFGasTransactionGroupingType> logTypeArray = new ArrayList<Enums.eFGasTransactionGroupingType>(EnumSet.allOf(Enums.eFGasTransactionGroupingType.class));
		
		
		int transIndex = allocation.getTransactionType();
		ArrayList<Enums.eFGasTransactionType> transactionTypeArray = new ArrayList<Enums.eFGasTransactionType>(EnumSet.allOf(Enums.eFGasTransactionType.class));
		
		// Grouping types 0, 1 and 4 get fixed labels instead of an enum name; any other
		// non-negative number, for example 2, shows the name of the constant with ordinal 2.
		if (index == 0){
			logType = "F-Gas Log";
		}
		else{
			if(index == 1){
				logType = "Leak Test";
			}
			else
			{
				if(index == 4){
					logType = "Initial Charge";
				}
				
				else{
					logType = index < 0 ? null : logTypeArray.get(index).toString();
				}
			}
		}
		
		
		SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy HH:mm");										
		String date  = "";
			
		if (!Util.isNullOrEmpty(allocation.getAllocationDate())){
			date = ft.format(allocation.getAllocationDate()) ;	
		}
		
		String tempLogType = "";
		String tempAmount = "";
		String tempTransDate = "";
		String tempAddRem = "";
		
				
		// A negative grouping type counts as unset; logType is null in that case and is not shown.
		if (index < 0){
			tempLogType = "No log type specified" ;
		}
		else{
			tempLogType = "Log Type: " + logType;
		}
		
		if (allocation.getAmount() == null){
			tempAmount =  "No amount specified";
		}		
		else{
			tempAmount =  "Amount: " + allocation.getAmount();
		}
		
		if (date.isEmpty()){
			tempTransDate =  "No date specified" ;
		}
		else{
			tempTransDate =  "Date: " + date ;
		}

		
		// A negative transaction type counts as unset; otherwise it indexes transactionTypeArray
		// by ordinal, the same way as the grouping type.
		if (transIndex < 0){
			tempAddRem =  "No type specified" ;
		}
		else{
			tempAddRem =  "Type: " + transactionTypeArray.get(transIndex).toString() ;
		}		
			

		
		holder.logType.setText(tempLogType);
		holder.amount.setText(tempAmount);
		holder.date.setText(tempTransDate);
		holder.addrem.setText(tempAddRem);
		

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
