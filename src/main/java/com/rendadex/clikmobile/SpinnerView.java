/*
 * Shows a question item as a dropdown of its answers. MakeView finds the question link from the
 * item's link ID, lists its answers after a blank first entry and preselects the saved answer.
 * Only selections that differ from the last seen position are passed to the selection listener,
 * and only once mViewReady is set.
 */
package com.rendadex.clikmobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.util.Enums;

import java.util.ArrayList;

public class SpinnerView extends BaseActionListView 
{
	ArrayList<TActionListItemLink> mAnswers;
	IActionListSelectionChanged mSelectionListener;
	
	
	public SpinnerView(Context ctx, 
			TActionListItem ali, 
			TActionListItemLink launchingQuestion,
			IActionListSelectionChanged onSelectionChanged, 
			IOnAddComment addCommMessageSource)
	{
		super(ctx, ali, launchingQuestion, addCommMessageSource);
		
		this.mSelectionListener = onSelectionChanged;
	}
	
	@Override
	protected void MakeView() 
	{
		final TActionListItemLink questionLink = TActionListItemLink.getLinkFromTemplate(getContext(), getActionListItem().getLinkItemID());
		
		final ViewGroup rootView = makeRootView(questionLink.getQuestionText());
		
		mAnswers = TActionListItemLink.getAnswerToQuestion(getContext(), questionLink);
		// The blank entry at position 0 is what shows when nothing is saved. It shifts every
		// answer up by one, so 3 answers occupy positions 1 to 3.
		mAnswers.add(0, new TActionListItemLink());
		final Spinner mSpinner = (Spinner) inflate(getContext(), R.layout.view_jobsheet_spinner, null);
		
		final ArrayAdapter<TActionListItemLink> adapt = new ArrayAdapter<TActionListItemLink>(getContext(), R.layout.view_jobsheet_spinner_textview, mAnswers);
		mSpinner.setAdapter(adapt);
		
		int i = 0;
		for(TActionListItemLink link : mAnswers)
		{
			// Matches on the answer link's question text equal to the item's saved answer; with no
			// match, the selection stays on the blank entry at 0.
			if(link.getLinkType() == Enums.eActionListLinkType.Answer && link.getQuestionText().equals(mActionListItem.getAnswer()))
			{
				mSpinner.setSelection(i, false);
				break;
			}
			
			i++;
		}
		
		rootView.addView(mSpinner);
		
		addView(rootView);

		final View mBaseView = this;
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			// Starts at the built selection, so a report of the same position is ignored. For
			// example, a spinner built at 2 ignores a callback for 2.
			private int mLastPosition = mSpinner.getSelectedItemPosition();

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {

				// The first report after layout repeats the built selection and is ignored too.
				if(position == mLastPosition)
					return;
				mLastPosition = position;

				// mViewReady is set only at the end of MakeView.
				if(mViewReady)
				{
					Object selObj = parent.getItemAtPosition(position);
					if(selObj instanceof TActionListItemLink)
					{
						TActionListItemLink selectedLink = (TActionListItemLink) selObj;
						// The position passed on still counts the blank entry at index 0.
						mSelectionListener.onActionListSelectionChanged((BaseActionListView)mBaseView, selectedLink, position);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
	
		hookLongClickAddCommentHandler(mSpinner);	
		
		mViewReady = true;
		
	}	
	
}
