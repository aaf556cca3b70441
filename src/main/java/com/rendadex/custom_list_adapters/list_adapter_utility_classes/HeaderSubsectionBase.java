/*
 * Base for list header and subsection entries, holding a title and defining the eTag values that
 * Subsection entries carry as their tag.
 */
package com.rendadex.custom_list_adapters.list_adapter_utility_classes;

public class HeaderSubsectionBase {
	
	String Title;
	public enum eTag{
		Save, Cancel, Delete, Notes, WorkToBeDone, ActualWorkDone,
		Equipment, TimeItems, MaterialItems, MiscItems, UserFields,
		ActionLists, AttachImage, Signatures, ChangeSite, ChangeCompany,
		ChangeContact, EngineersSchedule, EquipmentNotes, FGas, EquipmentActionLists
	}
	
	public String getTitle(){
		return this.Title;
	}
	
	public void setTitle(String title){
		this.Title = title;
	}

}
