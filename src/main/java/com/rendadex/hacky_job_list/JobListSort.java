/*
 * Orders Date arrays by their first element alone; later elements never affect the result.
 */
package com.rendadex.hacky_job_list;

import java.util.Comparator;
import java.util.Date;

public class JobListSort implements Comparator<Date[]> {

	@Override
	public int compare(Date[] lhs, Date[] rhs) {

		return lhs[0].compareTo(rhs[0]);
	}

	
	public boolean equals(Object obj) {
		return false;
	}

}
