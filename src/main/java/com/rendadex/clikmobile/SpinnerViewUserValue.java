package com.rendadex.clikmobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalvodex.custom_widgets.UDFActionListField;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.util.Enums;

import java.util.ArrayList;

/**
 * A spinner of answers where some entries are user-value types; picking one shows a
 * UDFActionListField for the value.
 */
public class SpinnerViewUserValue extends BaseActionListView
{
	ArrayList<TActionListItemLink> mAnswers;
	IActionListSelectionChanged mSelectionListener;
	Spinner mSpinner;
	UDFActionListField tbUserValueTextbox = null;
	LinearLayout mLayoutEditor = null;
	int mOriginalItemIndexFromBuild = 0;
	
	public SpinnerViewUserValue(Context ctx, 
			TActionListItem ali, 
			TActionListItemLink PreviousLinkItem,
			IActionListSelectionChanged onSelectionChanged,
			IOnAddComment addCommMessageSource)
	{
		super(ctx, ali, PreviousLinkItem, addCommMessageSource);
		
		this.mSelectionListener = onSelectionChanged;
	}
	
	protected void MakeView() 
	{
		if(mMade)
			return;

		// Cleared while building so that selection callbacks during setup are ignored.
		mViewReady = false;
		
		TActionListItemLink launchingLink = TActionListItemLink.getLinkFromTemplate(getContext(), getActionListItem().getLinkItemID());
		
		// root view with the question text
		final ViewGroup rootView = makeRootView(launchingLink.getQuestionText());
		
		// add answers, as a spinner to the view 
		mAnswers = TActionListItemLink.getAnswerToQuestion(getContext(), launchingLink);
		mAnswers.add(0, new TActionListItemLink());
		mSpinner = (Spinner) inflate(getContext(), R.layout.view_jobsheet_spinner, null);	
		final ArrayAdapter<TActionListItemLink> adapt = new ArrayAdapter<TActionListItemLink>(getContext(), R.layout.view_jobsheet_spinner_textview, mAnswers);
		mSpinner.setAdapter(adapt);
		rootView.addView(mSpinner);
		
		// loop through answers to find current, and select	
		int currentIndex = 0;
		for(TActionListItemLink link : mAnswers)
		{
			// A user-value entry matches on link type against the item's free type, while a plain
			// answer matches on text.
			if(TActionListItem.IsUserValue(link.getLinkType()))// search for a user value
			{
				if(link.getLinkType() == getActionListItem().getFreeType()) // did we find the current selected for this ali?
				{
					mSpinner.setSelection(currentIndex);
					break;
				}
			}
			else if(link.getLinkType() == Enums.eActionListLinkType.Answer && link.getQuestionText().equals(mActionListItem.getAnswer()))
			{
				mSpinner.setSelection(currentIndex);
				break;
			}
		
			currentIndex++;
		}
		// If nothing matched, the spinner stays on the blank entry, so position 0 is the built one.
		// For example, 3 answers plus the blank give 4 entries and a built position of 0.
		mOriginalItemIndexFromBuild = currentIndex < mAnswers.size() ? currentIndex : 0;
				
		// Setup Edit Text for User Textbox
		mLayoutEditor = new LinearLayout(getContext());
		mLayoutEditor.setOrientation(LinearLayout.HORIZONTAL);
		tbUserValueTextbox = new UDFActionListField(getContext(), mActionListItem, QuestionText);
		mLayoutEditor.addView(tbUserValueTextbox);
		rootView.addView(mLayoutEditor);
						
		hookLongClickAddCommentHandler(mSpinner);
		addView(rootView);		
	
		setEditorVisibliity();
		
		mViewReady = true;
		
		mMade = true;
	}
	
	/**
	 * The listener is attached only while enabled, and disabling removes it so picks aren't
	 * reported. Calling this before MakeView does nothing.
	 */
	public void EnableSection(boolean enabled) 
	{
		// nothing to hook up until the view has been built
		if(!mMade)
			return;
		
		if(enabled)
		{
			final View mBaseView = this;
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) 
				{
					// The spinner can report the built selection through this callback. The first
					// call at that index is skipped, and -1 then ends the skip because positions
					// are never negative.
					if( mViewReady && position != mOriginalItemIndexFromBuild){
						// if position is mOriginalItemIndexFromBuild, then position equals to the one we just built, skip the action
						// if position != mOriginalItemIndexFromBuild then proceed with the user-selected link
						mOriginalItemIndexFromBuild = -1;  // to ignore further calls with position id equals to mOriginalItemIndexFromBuild  
						
						Object selObj = parent.getItemAtPosition(position);
						
						if(selObj instanceof TActionListItemLink)
						{
							TActionListItemLink selectedLink = (TActionListItemLink) selObj;
							mSelectionListener.onActionListSelectionChanged((BaseActionListView)mBaseView, selectedLink, position);
							
							tbUserValueTextbox.showInput();
						}
						
						// The editor's visibility follows the item's free type, so it reflects the
						// new pick only if the listener updated the item.
						setEditorVisibliity();
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
			});
		}
		else
		{
			mSpinner.setOnItemSelectedListener(null);
		}
	}
	
	private void setEditorVisibliity(){
		int visible = View.VISIBLE;
		// GONE rather than INVISIBLE, so the hidden editor takes no space.
		if( !TActionListItem.IsUserValue(mActionListItem.getFreeType()) ){
			visible = View.GONE;
		}
		mLayoutEditor.setVisibility(visible);
	} 

}
