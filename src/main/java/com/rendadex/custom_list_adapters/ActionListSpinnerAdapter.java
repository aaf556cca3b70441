/*
 * Plain ArrayAdapter over action list item links using the default row views; the constructor
 * stores isFirstTime, and getItemId defers to ArrayAdapter, which returns the row position.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvodex.models.TActionListItemLink;

import java.util.ArrayList;

 public class ActionListSpinnerAdapter extends ArrayAdapter<TActionListItemLink> 
{ 


    boolean isFirstTime;


    public ActionListSpinnerAdapter(Context context, int textViewResourceId, ArrayList<TActionListItemLink> actionListLink, boolean isFirstTime) { 
    super(context, textViewResourceId, actionListLink);
    this.isFirstTime = isFirstTime;
    
    }

@Override
public long getItemId(int position) {
	return super.getItemId(position);
	
}
    
    
   

    }
