/*
 * Flattens one TEquipmentActionListLink into display fields for the adapter. The constructor loads
 * the equipment, the action list template and the action list instance through the link, each in
 * its own try, so a failed lookup leaves just that reference null.
 */
package com.rendadex.clikmobile;

import android.content.Context;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;

import java.sql.SQLException;

class EquipmentActionListItemModel
{
	public String EquipmentModel, EquipmentSerial, EquipmentDescription, EquipmentRef, EquipmentMake, EquipmentPlantLocation;
	public String ActionListDescription, ActionListCode;
	/**
	 * Set by the adapter for the link matching its recentADDED server ID.
	 */
	public Boolean RecentlyAdded = false;
	/**
	 * The adapter shows "not started" when this is null.
	 */
	public 	TActionList ActionListInstance;
	
	public TEquipmentActionListLink mEquipmentActionList;
	public TEquipment Equipment;
	public TActionList ActionList;
	public EquipmentActionListItemModel(Context context, TEquipmentActionListLink actionListLink)
	{
		mEquipmentActionList = actionListLink;
		
		try 
		{
			Equipment = mEquipmentActionList.getEquipment(context);
		} 
		catch (SQLException e){ e.printStackTrace(); }
		
		try 
		{
			ActionList = mEquipmentActionList.getActionlistTemplate(context);
		} 
		catch (SQLException e){ e.printStackTrace(); }
		
		try 
		{
			ActionListInstance = mEquipmentActionList.getActionlist(context);
		} 
		catch (SQLException e){ e.printStackTrace(); }
		
		// Without equipment these strings stay null; the adapter and filter handle null.
		if(Equipment != null)
		{
			this.EquipmentModel = Equipment.getModel();
			this.EquipmentRef = Equipment.getRefNo();
			this.EquipmentPlantLocation = Equipment.getPlantLocation();
			this.EquipmentMake = Equipment.getMake();
			this.EquipmentDescription = Equipment.getEquipmentDescription();
			this.EquipmentSerial = Equipment.getSerial();
		}
		// A missing template gives "Not Found" for both code and description.
		if(ActionList != null)
		{
			ActionListCode = ActionList.getShortCode();
			ActionListDescription = ActionList.getDescription();
		}else{
			ActionListCode = "Not Found";
			ActionListDescription = "Not Found";
		}
	}
}
