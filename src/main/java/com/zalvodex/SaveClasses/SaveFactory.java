/*
 * Routes an array of model objects to the Saver for its element type and returns that saver's
 * result. getFactory hands out one shared SaveFactory, built on first use. save picks a branch
 * from the runtime type of the array itself, creates a new saver, and passes the same context and
 * array through. When no branch matches, nothing is written and false is returned.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TClassificationTable;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TContact;
import com.zalvodex.models.TContactItem;
import com.zalvodex.models.TContactLink;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TGroup;
import com.zalvodex.models.TGroupPriv;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TPrivilege;
import com.zalvodex.models.TProduct;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.models.TProductCategory;
import com.zalvodex.models.TRefrigerantAllocation;
import com.zalvodex.models.TUser;
import com.zalvodex.models.TUserPriv;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.models.link_tables.TEquipmentLink;

public class SaveFactory {
	
	/**
	 * Stays null until the first getFactory call creates the instance; every later call returns
	 * that same object.
	 */
	private static SaveFactory factory = null;
	
	public static SaveFactory getFactory(){
		if(factory == null){
			factory = new SaveFactory();
		}
		return factory;
	}
	
	/**
	 * instanceof tests the array object, not its elements. An array made as new TBase[n] matches
	 * no branch even if it holds only TJob items, and a null obj fails every test, so both return
	 * false. Array types are covariant, so if one model class extended another, its arrays would
	 * go to the first branch testing a supertype.
	 */
	public boolean save(Context context, TBase[] obj){
		// A fresh saver is built on every call, so state such as JobSaver's context field is never
		// carried from one call to the next.
		Saver saver = null;
		if(obj instanceof TCompany[]){
			saver = new CompanySaver();
		} else if (obj instanceof TJob[]){
			saver = new JobSaver();
		} else if (obj instanceof TAddress[]){
			saver = new AddressSaver();
		} else if (obj instanceof TContact[]){
			saver = new ContactSaver();
		} else if (obj instanceof TContactItem[]){
			saver = new ContactItemSaver();
		} else if (obj instanceof TClassification[]){
			saver = new ClassificationSaver();
		} else if (obj instanceof TClassificationTable[]){
			saver = new ClassificationTableSaver();
		} else if (obj instanceof TClassificationLink[]){
			saver = new ClassificationLinkSaver();
		} else if (obj instanceof TEquipment[]){
			saver = new EquipmentSaver();
		} else if (obj instanceof TEquipmentLink[]){
			saver = new EquipmentLinkSaver();
		} else if (obj instanceof TJobItem[]){
			saver = new JobItemSaver();
		} else if (obj instanceof TContactLink[]){
			saver = new ContactLinkSaver();
		} else if (obj instanceof TProductCategory[]){
			saver = new ProductCategorySaver();
		} else if (obj instanceof TProduct[]){
			saver = new ProductSaver();
		} else if (obj instanceof TProductAllocation[]){
			saver = new ProductAllocationSaver();
		} else if (obj instanceof TActionListItem[]){
			saver = new ActionListItemSaver();
		} else if (obj instanceof TRefrigerantAllocation[]){
			saver = new RefrigerantAllocationSaver();
		} else if (obj instanceof TActionList[]){
			saver = new ActionListSaver();
		} else if (obj instanceof TActionListItemLink[]){
			saver = new ActionListItemLinkSaver();
		} else if (obj instanceof TEngineerPlanning[]){
			saver = new EngineerPlanningSaver();
		} else if (obj instanceof TGroup[]){
			saver = new GroupSaver();
		} else if (obj instanceof TGroupPriv[]){
			saver = new GroupPrivSaver();
		} else if (obj instanceof TNote[]){
			saver = new NoteSaver();
		} else if (obj instanceof TPrivilege[]){
			saver = new PrivilegeSaver();
		} else if (obj instanceof TUser[]){
			saver = new UserSaver();
		} else if (obj instanceof TUserPriv[]){
			saver = new UserPrivSaver();
		} else if (obj instanceof TUserSetting[]){
			saver = new UserSettingSaver();
		} else if (obj instanceof TEquipmentActionListLink[]){
			saver = new EquipmentActionListLinkSaver();
		}
		// false comes back either when no saver matched or when the chosen saver reports failure,
		// as JobSaver does when its batch throws. Savers that only return true let their
		// exceptions escape instead.
		if(saver == null){
			return false;
		} else {
			return saver.save(context, obj);
		}
		
	}
	
}
