/*
 * Supplies the two tabs of a pager: position 0 is a SystemFragment and position 1 a
 * CylinderFragment, each created once and returned again on later requests. After every pager
 * update, once both fragments exist and the host is a TimeItemActivity, that activity's onFinished
 * is called.
 */
package com.rendadex.custom_list_adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rendadex.clikmobile.TimeItemActivity;
import com.rendadex.clikmobile.fgas_fragments.CylinderFragment;
import com.rendadex.clikmobile.fgas_fragments.SystemFragment;

public class FGasTabsAdapter extends FragmentPagerAdapter 
{

	SystemFragment systemFragment = null;
	CylinderFragment cylinderFragment = null;
	
    public FGasTabsAdapter(FragmentManager fm) 
    {
        super(fm);
    }
    
    @Override
    public Fragment getItem(int i) 
    {
    	
    	Fragment fragment = null;
    	
        // getCount returns 2, so only positions 0 and 1 reach this switch; any other value would
        // return null.
        switch (i) 
        {
        case 0:
        	if(systemFragment == null)
        	{
        		systemFragment = new SystemFragment();
        	}
        	fragment = systemFragment;
        	break;
        case 1:
        	if(cylinderFragment == null)
        	{
            	cylinderFragment = new CylinderFragment();
        	}
        	fragment = cylinderFragment;
        	break;
        }
        return fragment;
    }
    
    
    
    @Override
	public void finishUpdate(ViewGroup container) {
	
		super.finishUpdate(container);
		
		
		// This check runs on every update, so onFinished can be called more than once after both
		// tabs exist.
		if (systemFragment != null && cylinderFragment != null && container.getContext() instanceof TimeItemActivity)
		{			
			((TimeItemActivity) container.getContext()).onFinished();
		}
	}

	@Override
    public int getCount() 
    {
        return 2;
    }
    
    
    
    
    

}
