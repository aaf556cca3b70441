/*
 * Orders display jobs by the first engineer planning date each one reports for a single reference
 * date.
 */
package com.rendadex.hacky_job_list;

import com.zalvodex.list_display_classes.DisplayTJob;

import java.util.Comparator;
import java.util.Date;

public class JobListSortStartDate implements Comparator<DisplayTJob> {

    
    /**
     * Both sides of every comparison read this same value, so it must stay fixed while a sort is
     * running.
     */
    public Date dateToLookAt;
    
    public JobListSortStartDate(Date d)
    {
        dateToLookAt = d;
    }
    
	@Override
	public int compare(DisplayTJob lhs, DisplayTJob rhs) {

		return lhs.getFirstEngineerPlanningDate(dateToLookAt).compareTo(rhs.getFirstEngineerPlanningDate(dateToLookAt));
	}

	
	public boolean equals(Object obj) {
		return false;
	}

}
