/*
 * Shows an action-list item as a checkbox under its description text, ticked when the item is
 * fully complete. Each click writes the checked state back to the item as complete and marks it as
 * a draft. Long clicks on the box or on the row go to the add-comment handler.
 */
package com.rendadex.clikmobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;

public class SimpleTickboxView extends BaseActionListView 
{	
	
	public SimpleTickboxView(Context context, TActionListItem ali_item, TActionListItemLink linkItem, IOnAddComment addComNavigation)
	{
		super(context, ali_item, linkItem, addComNavigation);		
	}
		
	protected void MakeView() 
	{
		// mMade stops a second call from adding another row.
		if(mMade)
			return;
		
		final CheckBox checkBox = (CheckBox)inflate(getContext(), R.layout.view_jobsheetcheckbox,  null);
		
		// root view with the question text
		final ViewGroup rootView = makeRootView(getActionListItem().getDescription());
				
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(25, 10, 25, 10);
		checkBox.setLayoutParams(params);
		
		// Only exactly 100 pre-ticks the box; for example, 99 leaves it unticked.
		if(getActionListItem().getCompletePercent() == 100)
			checkBox.setChecked(true);
		
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				TActionListItem item = getActionListItem();
				item.setComplete(checkBox.isChecked());
				// Every click sets the draft flag, including unticking.
				item.setDraft(true);
			}
		});
		
		hookLongClickAddCommentHandler(checkBox);
		hookLongClickAddCommentHandler(rootView);
		
		rootView.addView(checkBox);
		
		addView(rootView);
		
		mMade = true;
	}
	

}
