/*
 * Builds address rows, each showing the address description and the one-line address joined by a
 * comma, or only the one-line address when there is no description. Rows are recycled through a
 * holder kept in the view tag.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TAddress;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<TAddress> {
	// Fields
	public List<TAddress> addressList;
	
	// Constructor
	public AddressAdapter(Context context, int textViewResourceId, List<TAddress> objects) {
		super(context, textViewResourceId, objects);
		addressList = objects;
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		AddressHolder holder;
		View v;
		
		if (convertView == null){
			LayoutInflater inflator = LayoutInflater.from(getContext());
			v = inflator.inflate(R.layout.row_address_for_job, null);
			holder = new AddressHolder();
			
			// The row layout must hold a QuicksandTextView under addresslabel, since the lookup is
			// cast to it.
			holder.address = (QuicksandTextView) v.findViewById(R.id.addresslabel);
			v.setTag(holder);
		}
		else {
			v = convertView;
		}
		
		holder = (AddressHolder)v.getTag();
		
		TAddress address = addressList.get(position);
		
		String addressDescription = "";
		String addressOneLine = "";
		
		// Null fields become empty strings so the check and concatenation below work on both
		// values.
		if (address.getAddressDescription() == null)
			addressDescription = "";
		else
			addressDescription = address.getAddressDescription();
		
		if (address.getAddressOneLine() == null)
			addressOneLine = "";
		else
			addressOneLine = address.getAddressOneLine();
		
		// A null or empty description drops the prefix; otherwise description "A" and one-line "B"
		// give "A, B", and an empty one-line address gives "A, ".
		if(addressDescription.isEmpty()){
			holder.address.setText(addressOneLine);
		}
		else{
			holder.address.setText(addressDescription+", "+addressOneLine);
		}
		
		return v;
	}
	
	private class AddressHolder{
		TextView address;
	}

}
