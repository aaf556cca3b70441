/*
 * Shows jobs as rows of the row_find_job layout and filters them with a text search over archived
 * jobs. getView fills a JobHolder cached in the row's tag from the job at that position, building
 * small HTML strings that setTextViewText renders. The Filter from getFilter loads archived jobs
 * through TJob and keeps those that filterByString accepts. It then replaces the contents of
 * jobList in place and notifies the view. jobList and jobDataHolder refer to the same list passed
 * to the constructor, so both see every change the filter makes.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Util;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class 
FindJobAdapter extends ArrayAdapter<TJob>  
{

	public List<TJob> jobList;
	public List<TJob> jobDataHolder;
	
	int drawableResource = -1;
	/**
	 * Compared with each bound job's local ID in getView; a match gets the selected-row
	 * background.
	 */
	int selectedID = -1;
	/**
	 * Set to the constraint of each non-empty search.
	 */
	private String lastSearch = "";
	
	private Filter filter;
	
	public 
	FindJobAdapter(Context context, int resource, List<TJob> objects) 
	{
		
		super(context, resource, objects);
		this.jobList = objects;
		jobDataHolder = objects;
		
	}
	



	public void setDrawableResource(int resourceID)
	{
		drawableResource = resourceID;
	}
	
	
	/**
	 * Caches the row's views together with the local and server IDs of the job last bound to it,
	 * so code holding a row can tell which job it shows.
	 */
	public class JobHolder
	{
		public TextView jobTitle;
		public TextView clientName;
		public TextView jobNum;
		public TextView address;
		public TextView startDate;
		public TextView endDate;
		
		public ImageView completionStatus;
		
		public int ID;
		public int serverID;
		
		public ProgressBar actionListProgress;
		public TextView actionListProgressLabel;
	
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		JobHolder holder= null;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_find_job, null);
			holder = new JobHolder();
			holder.jobTitle = (TextView) convertView.findViewById(R.id.jobTitle);
			holder.jobNum = (TextView) convertView.findViewById(R.id.jobNum);
			holder.clientName = (TextView) convertView.findViewById(R.id.clientName);
			holder.completionStatus = (ImageView) convertView.findViewById(R.id.completeImage);
			holder.startDate = (TextView) convertView.findViewById(R.id.startDate);
			holder.endDate = (TextView) convertView.findViewById(R.id.endDate);
			holder.address = (TextView) convertView.findViewById(R.id.jobAddress);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (JobHolder) convertView.getTag();
		}
		
		//Only bind when there is data to show
		if (jobList.size() != 0 && jobList.size() >= position) 
		{
			
			TJob job = jobList.get(position);
			
			holder.ID = job.getID();
			holder.serverID = job.getServerID();
			
			String jobTitle = "";
			String companyName = "";
			
			String startDate = "";
			String endDate = "";
			
			String address = "";
			
			String jobNum = "";
			
			if(Util.isNullOrEmpty(job.getTitle())) {
				
				// The title is wrapped in a white font tag because setTextViewText renders it as
				// HTML.
				jobTitle = String.format("<font color='white'>No Title Available</font>");
				
			}
			else {
				
				jobTitle = String.format("<font color='white'>%s</font>", job.getTitle());
			}
			
			// The number is printed with %d, so getJobNumber must give an integer type; for 1423
			// this renders "Job #: 1423" with the label in bold.
			jobNum = String.format("<b>Job #: </b>%d", job.getJobNumber());
			
			
			
			if (job.Company != null) 
			{	
				holder.clientName.setVisibility(View.VISIBLE);
				companyName = job.Company.getDisplayName();
				setTextViewText(holder.clientName, companyName);
			}
			else {
				
				holder.clientName.setVisibility(View.GONE);
			}
			
			
			//Job is all day normal formatting.
			if (job.isAllDay()) {
				
				// All-day jobs format their dates without the time and append "(all day)"; a null
				// date shows "Unspecified" instead.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				String start = "Unspecified";
				String end = "Unspecified";
				
				Date startD = job.getStartDate();
				Date endD = job.getEndDate();
				
				if (startD != null){
					start = dateFormat.format(startD);
				}
				
				if (endD != null){
					end = dateFormat.format(endD);
				}
				
				
				startDate = String.format("<b>Start:</b> %s %s", start, job.isAllDay() ? "(all day)" : "");
				
				endDate = String.format("<b>End:</b> %s %s", end, job.isAllDay() ? "(all day)" : "");
				
			} else {
				
				// Timed jobs include hours and minutes; isAllDay is false here, so the ternary
				// adds only an empty string after the date.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				String start = "Unspecified";
				String end = "Unspecified";
				
				Date startD = job.getStartDate();
				Date endD = job.getEndDate();
				
				
				if (startD != null){
					start = dateFormat.format(startD);
				}
				
				if (endD != null){
					end = dateFormat.format(endD);
				}
				
				
				startDate = String.format("<b>Start:</b> %s %s", start, job.isAllDay() ? "(all day)" : "");
				
				endDate = String.format("<b>End:</b> %s %s", end, job.isAllDay() ? "(all day)" : "");			
				
			}
			
			
			// A non-empty prefix goes in front of the already-built HTML title, giving the prefix,
			// " / ", then the white title.
			if (!Util.isNullOrEmpty(job.getPrefix()))
			{
				jobTitle = job.getPrefix() + " / " + jobTitle;
			}
			
			if (job.LocationAddress != null)
			{
				String optDesc = "";
				
				// The location's description is put before the one-line address with a comma,
				// except when it is the "<default address>" placeholder, a single space or empty.
				if (!"<default address>".equals(job.LocationAddress.getAddressDescription()) && !" ".equals(job.LocationAddress.getAddressDescription())
						&& !Util.isNullOrEmpty(job.LocationAddress.getAddressDescription()))
					optDesc = job.LocationAddress.getAddressDescription() + ", ";
				
				holder.address.setVisibility(View.VISIBLE);
				address = String.format("<b>Site address:</b> %s", optDesc + job.LocationAddress.getAddressOneLine());
				setTextViewText(holder.address, address);
			} else {
				
				holder.address.setVisibility(View.GONE);
			}
			
			
			setTextViewText(holder.jobTitle, jobTitle);	
			setTextViewText(holder.jobNum, jobNum);	
			
			// This check sets the final visibility: a company whose display name is the empty
			// string also hides the client line.
			if (!companyName.equals("")) 
			{	
				holder.clientName.setVisibility(View.VISIBLE);			
				setTextViewText(holder.clientName, companyName);
			}
			else {
				
				holder.clientName.setVisibility(View.GONE);
			}
			
			
			if (job.isComplete()){
				holder.completionStatus.setVisibility(View.VISIBLE);				
				holder.completionStatus.setBackgroundResource(R.drawable.tick_white);				
			}
			else{				
					holder.completionStatus.setVisibility(View.INVISIBLE);				
			}
			
			
			setTextViewText(holder.startDate, startDate);
			setTextViewText(holder.endDate, endDate);
			
			
		if(job.getID() == selectedID)
			{
				convertView.setBackgroundResource(R.drawable.row_job_list_selected);
			}
		}
		
		return convertView;
		
	}
	
	//Renders the HTML markup into the view; a missing view is ignored.
	@SuppressWarnings("deprecation")
	public void setTextViewText(TextView textview,String text)
	{
		try
		{
			textview.setText(Html.fromHtml(text));
		}
		catch(NullPointerException ne)
		{
			
		}
	}

	
	/**
	 * Return the filter for the adapter
	 */
	@Override
	public Filter getFilter()
	{
		
		// The filter is built once and reused on later calls.
		if(this.filter != null)
		{
			return this.filter;
		}
		
		this.filter = new Filter() 
		{
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				
				FilterResults filterResult = new FilterResults();
				
				//An empty constraint resets to the archived jobs
				if(constraint == null || constraint.length() == 0)
				{
					//values is supposed to be the results i.e. what is filtered
					ArrayList<TJob> list = new ArrayList<>();
					
					
					// If the archived-job query fails, the list stays empty and the reset clears
					// every row.
					try {
						list = new ArrayList<>(TJob.getArchivedJobs(getContext()));
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
					
					ArrayList<TJob> list2 = new ArrayList<>(list);
							
					filterResult.values = list2;
					filterResult.count = list2.size();
				}
				else
				{
					String filterString = constraint.toString();
					
					lastSearch = constraint.toString();
					ArrayList<TJob> list = new ArrayList<>();
					ArrayList<TJob> archived = new ArrayList<>();
					
					// A search runs over all archived jobs, not the rows currently shown, so a
					// changed or shortened search finds every match again.
					try {
						archived = TJob.getArchivedJobs(getContext());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Null jobs and jobs rejected by filterByString are dropped, and the archived
					// order of the rest is kept.
					int numJobs = archived.size();
					for(int i = 0; i < numJobs; ++i)
					{
						TJob job = archived.get(i);
						if(job != null && filterByString(job, filterString))
						{
							list.add(job);
						}
					}
					
					filterResult.count = list.size();
					filterResult.values = list;
				}
				
				return filterResult;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				
				// Both branches empty jobList; only a non-empty result is added back, so a search
				// with no matches leaves no rows.
				if(results != null && results.values != null && results.count != 0)
				{
					jobList.clear();
					jobList.addAll((Collection<? extends TJob>) results.values);	
					notifyDataSetChanged();
				}
				else
				{
					jobList.clear();
					notifyDataSetChanged();
				}
				

			}
		};
		
		return this.filter;
	}
	
	/**
	 * Case-insensitive substring match of the query against the job's title, start and end dates
	 * as dd-MM-yyyy, one-line address, company name and job number. Null fields become empty
	 * strings, which only an empty query matches. For example, the query "42" matches job number
	 * 1423, and "pump" matches the title "Heat Pump Service".
	 */
	public boolean filterByString(TJob job, String query)
	{
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		
		String title = "";
		String startDate = "";
		String endDate = "";
		String address = "";
		String companyName = "";
		int jobNum = -1;
		
		String tempTitle = job.getTitle();
		if(tempTitle == null){
			title = "";
		}
		else{
			title = tempTitle.toLowerCase();
		}
			
		
		Date tempStart = job.getStartDate();
		if(tempStart == null){
			startDate = "";
		}
		else{
			startDate = df.format(tempStart);
		}
			
		
		Date tempEnd = job.getEndDate();
		if(tempEnd == null){
			endDate = "";
		}
		else{
			endDate = df.format(tempEnd);
		}
		
		jobNum = job.getJobNumber();	
		
		
		String tempAddress = "";		
		
		if (job.LocationAddress == null){
			tempAddress = "";
		}
		else{		
			// Address and company text are lowercased here and the query is lowercased below, so
			// case never affects a match.
			tempAddress = job.LocationAddress.getAddressOneLine().toLowerCase();
		}
		
		
		if (job.Company != null){		
			companyName = job.Company.getCompanyName().toLowerCase();			
		}
		else{
			companyName = "";
		}
		
		
		String queryLower = query.toLowerCase();		
		String jobNumStr = String.valueOf(jobNum);
		
		
		// Dates contain only digits and hyphens, so they are compared without lowercasing; the
		// equals test is already covered by contains.
		return title.contains(queryLower) || startDate.contains(queryLower) || endDate.contains(queryLower) 
				|| tempAddress.contains(queryLower) || companyName.contains(queryLower)
				|| jobNumStr.contains(queryLower) || jobNumStr.equals(queryLower);
	}
	
	
	
}
