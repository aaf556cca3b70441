/*
 * Supplies the three tabs of a pager: index 0 is a time item, 1 a travel item and 2 a mileage
 * fragment, each created on first request and then reused. After every pager update, once all
 * three exist, the hosting TimeItemActivity is told through onFinished.
 */
package com.rendadex.custom_list_adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rendadex.clikmobile.TimeItemActivity;
import com.rendadex.clikmobile.time_item.MileageFragment;
import com.rendadex.clikmobile.time_item.TimeItemFragment;
import com.rendadex.clikmobile.time_item.TravelItemFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Cached tab fragments; each stays null until getItem first asks for its index, and
	 * finishUpdate waits until all three are set.
	 */
	MileageFragment mileageFragment = null;
	TravelItemFragment travelItemFragment = null;
	TimeItemFragment timeItemFragment = null;
	
	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
		
	}
	
	@Override
	public Fragment getItem(int index) {
		switch(index){
		case 0:
			if(this.timeItemFragment == null)
				this.timeItemFragment = new TimeItemFragment();
			return this.timeItemFragment;
		case 1:
			if(this.travelItemFragment == null)
				this.travelItemFragment = new TravelItemFragment();
			return this.travelItemFragment;
		case 2:
			if(this.mileageFragment == null)
				this.mileageFragment = new MileageFragment();
			return this.mileageFragment;
		}
		
		// Indexes outside 0 to 2 give null, and getCount returning 3 keeps the pager from asking
		// for them.
		return null;
	}
	
	
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if(this.timeItemFragment!= null &&this.travelItemFragment != null && this.mileageFragment != null){
			//All fragments exist, notify the activity
			if(container.getContext() instanceof TimeItemActivity)
				((TimeItemActivity)container.getContext()).onFinished();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
	

}
