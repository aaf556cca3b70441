/*
 * Adapts a mixed list of Header and Subsection items, drawing headers as disabled section titles
 * and subsections as selectable rows with a title and optional subtitle. getView picks the drawing
 * method by the item's runtime type, and isEnabled keeps headers from being selected. Each call
 * inflates a new view, ignores convertView and stores a holder in the view's tag. A subsection
 * row's holder carries that item's eTag for whoever reads the tag later.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.rendadex.clikmobile.R;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.Header;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.HeaderSubsectionBase;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.Subsection;
import com.zalvodex.custom_widgets.QuicksandTextView;

import java.util.ArrayList;

public class HeaderSubsectionAdapter extends ArrayAdapter<HeaderSubsectionBase>
{

	ArrayList<HeaderSubsectionBase> headersAndSubs;
	
	public HeaderSubsectionAdapter(Context context, int resource, ArrayList<HeaderSubsectionBase> headersAndSubs) {
		super(context, resource, headersAndSubs);
		
		this.headersAndSubs = headersAndSubs;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(headersAndSubs.get(position) instanceof Header) {
			return getHeaderView(position, convertView, parent);
		}
		else if(headersAndSubs.get(position) instanceof Subsection) {
			return getSubsectionView(position, convertView, parent);
		}
		
		// Items that are neither Header nor Subsection produce no view.
		return null;
	}
	
	@Override
	public int getCount() {
		return headersAndSubs.size();
	}
	
	/**
	 * Returning false tells the list that some rows are disabled, so it consults isEnabled for
	 * each position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !(headersAndSubs.get(position) instanceof Header);
	}
	
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		QuicksandTextView headerView = (QuicksandTextView)LayoutInflater.from(getContext()).inflate(R.layout.view_jobsheet_spinner_textview, null);
	
		HeaderHolder holder = new HeaderHolder();
		
		holder.Title = headerView;
		
		
		headerView.setTag(holder);
		
		headerView.setText(headersAndSubs.get(position).getTitle());
		
		// The header view is made non-clickable and disabled, in addition to being reported
		// disabled by isEnabled.
		headerView.setClickable(false);
		
		headerView.setBackgroundResource(R.drawable.selector_header_dark);
		
		headerView.setEnabled(false);
		
		return headerView;
	}
	
	public View getSubsectionView(int position, View convertView, ViewGroup parent)
	{
		View subsectionView = LayoutInflater.from(getContext()).inflate(R.layout.view_job_status_menu_textview, null);
		
		QuicksandTextView subsectionText = (QuicksandTextView)subsectionView.findViewById(R.id.text1);
		QuicksandTextView subsectionTextSub = (QuicksandTextView)subsectionView.findViewById(R.id.text2);
		
		SubsectionHolder holder = new SubsectionHolder();
		
		holder.Title = subsectionText;
		holder.Subtitle = subsectionTextSub;
		
		holder.Subtitle.setVisibility(View.VISIBLE);
		
		// The item's eTag is copied into the holder so code reading the row's tag can identify the
		// chosen subsection.
		holder.tag = ((Subsection)headersAndSubs.get(position)).getTag();
		
		subsectionView.setTag(holder);
		
		subsectionText.setText(headersAndSubs.get(position).getTitle());
		
		// An empty subtitle hides the second line; getSubtitle must not return null here.
		if(((Subsection)headersAndSubs.get(position)).getSubtitle().equals(""))
		{
			holder.Subtitle.setVisibility(View.GONE);
		}
		else
		{
			subsectionTextSub.setText(((Subsection)headersAndSubs.get(position)).getSubtitle());
		}
		
		return subsectionView;
	}
	
	public class HeaderHolder
	{
		QuicksandTextView Title;
	}
	
	public class SubsectionHolder
	{
		public HeaderSubsectionBase.eTag tag;
		public QuicksandTextView Title;
		public QuicksandTextView Subtitle;
		private ImageView imageView;
	}
	
	
}
