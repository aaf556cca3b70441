/*
 * Feeds an expandable list of log records in which each group is a Group taken from the
 * SparseArray and its children are TLog entries. getGroupView draws each group as a
 * CheckedTextView header, and getChildView draws each child as a four-line detail row. The list
 * widget gets its sizes from getGroupCount and getChildrenCount, then asks for rows by position,
 * and every lookup goes through the same SparseArray by key. Because lookup is by key while the
 * count is the array's size, the keys must run from 0 to size-1 for every group position to
 * resolve.
 */
package com.rendadex.custom_list_adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.rendadex.clik_jobs_utilities.expandable_list_view.Group;
import com.rendadex.clikmobile.R;
import com.zalvodex.models.TLog;

import java.text.SimpleDateFormat;

public class LogExpandableListAdapter extends BaseExpandableListAdapter {
	public Activity activity;
	public LayoutInflater inflater;
    private final SparseArray<Group> groups;
	/**
	 * One formatter is shared by all child rows and renders dates as day/month/year with 24-hour
	 * time to the second.
	 */
	private final SimpleDateFormat sdf;
    public LogExpandableListAdapter(Activity act, SparseArray<Group> groups) {
        activity   = act;
        this.groups = groups;
		inflater    = act.getLayoutInflater();
	    sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	}
    
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Children are cast to TLog, so each Group's children list must hold only TLog objects.
		TLog log = (TLog) getChild(groupPosition, childPosition);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listrow_details, null);
        }
        holder = new ViewHolder();
        holder.logType = (TextView)convertView.findViewById(R.id.logType);
        holder.date = (TextView)convertView.findViewById(R.id.date);
        holder.completed = (TextView)convertView.findViewById(R.id.completed);
        holder.attachments = (TextView)convertView.findViewById(R.id.attachments);
        convertView.setTag(holder);
        
        // For log type "Upload" and ID 42 this yields "Upload Number: #42"; the log type text is
        // joined into the pattern ahead of the #%d placeholder.
        holder.logType.setText(String.format(log.getLogType() + " Number: " + "#%d", log.getLogID()));
        holder.completed.setText(String.format("Completed: %s", log.getResult()));
        // A missing date shows "Date: -" instead of being passed to the formatter.
        if(log.getDateAdded() == null){
        	holder.date.setText(String.format("Date: -"));
        }else{
        	holder.date.setText(String.format("Date: %s",sdf.format(log.getDateAdded())));
        }
        
        // Only log types whose text contains "Upload" show the attachment counts; every other row
        // hides the line with GONE, so it takes no space in the layout.
        if(log.getLogType().contains("Upload")){
	        holder.attachments.setVisibility(View.VISIBLE);
	        holder.attachments.setText(String.format("Attachments: Engineer Planning (%d), Time Items(%d), Products(%d), Materials(%d), User Fields(%d), Equipment(%d), Signatures(%d), Equipment Links(%d), Documents(%d), Sites(%d), Company(%d)",
	        		log.getEngineerPlannings(), log.getTimeItems(), log.getProducts(), log.getMaterialItems(), log.getUserFields(), log.getEquipment(),log.getSignatures() , log.getEquipmentLinks(), log.getDocuments(), log.getSites(),log.getCompanies()));
        }else{
        	holder.attachments.setVisibility(View.GONE);
        }
        
        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {return groups.get(groupPosition).children.size();}

	@Override
	public Object getChild(int groupPosition, int childPosition) {return groups.get(groupPosition).children.get(childPosition);}

	@Override
	public Object getGroup(int groupPosition) {return groups.get(groupPosition);}

	@Override
	public int getGroupCount() {return groups.size();}
	@Override
	public void onGroupCollapsed(int groupPosition) {super.onGroupCollapsed(groupPosition);}

	@Override
	public void onGroupExpanded(int groupPosition) {super.onGroupExpanded(groupPosition);}

	@Override
	public long getGroupId(int groupPosition) {return 0;}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listrow_group, null);
        }
        Group group = (Group) getGroup(groupPosition);
        // The header text comes from the group's string field, and the check mark follows
        // isExpanded, so it flips each time the header is redrawn after expanding or collapsing.
        if (group != null) {
            ((CheckedTextView) convertView).setText(group.string);
            ((CheckedTextView) convertView).setChecked(isExpanded);
        }
        return convertView;
	}

	@Override
	public boolean hasStableIds() {return false;}

	/**
	 * Child rows report themselves as not selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {return false;}
	
	/**
	 * Holds the four text fields of a detail row.
	 */
	private class ViewHolder{
		TextView logType;
		TextView date;
		TextView completed;
		TextView attachments;
	}
}
