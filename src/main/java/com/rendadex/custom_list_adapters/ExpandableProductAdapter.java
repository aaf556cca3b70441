/*
 * Groups products under category headers in an expandable list and filters them by search text.
 * sections holds the full map from header to product list, filterableSections holds the map
 * currently shown, and headers names the shown groups in order. Every count and lookup goes
 * through headers into filterableSections, so the two must agree, or a child lookup gets a null
 * list. The filter builds a new map of matching products grouped by category. publishResults then
 * swaps it in, rebuilds headers from its keys and notifies the list.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TProduct;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class ExpandableProductAdapter extends BaseExpandableListAdapter implements Filterable {
	/**
	 * Cached left padding in pixels; -1 means it has not yet been read from the theme.
	 */
	private int LEFT_PADDING = -1;
	
	Context context;
	ArrayList<String> headers;
	/**
	 * sections is only read after construction; filterableSections starts as a copy of the
	 * constructor's map and is replaced by each filter result.
	 */
	TreeMap<String, ArrayList<TProduct>> sections, filterableSections;
	
	Filter filter;

	public ExpandableProductAdapter(Context context, ArrayList<String> headers, TreeMap<String, ArrayList<TProduct>> products) {
		this.context = context;
		this.headers = headers;
		sections = products;
		// TreeMap's copy constructor copies the mappings, so the product lists are shared with
		// sections while the map object is separate.
		filterableSections=new TreeMap<>(products);
	}
	
	
	@Override
	public int getGroupCount() {
		return headers.size();		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the last filter result; a group with 3 matching products reports 3.
		return filterableSections.get(headers.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {		
		return filterableSections.get(headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The ID is only the position within its group, so children of different groups share IDs;
		// hasStableIds returning false matches that.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String group = (String)getGroup(groupPosition);
		
	    if (convertView == null) {
	    	convertView = LayoutInflater.from(context).inflate(R.layout.view_bold_blue_textview, null);
	    }
		
	    // The inflated root must be a QuicksandTextView, since convertView is cast to it directly.
	    TextView textView = (QuicksandTextView)convertView;
	    ((QuicksandTextView)textView).makeBold(context);
	    
		textView.setText(group);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// Group headers are indented by the theme's preferred child padding.
		textView.setPadding(getLeftPadding(), 10, 0, 10);		
		textView.setBackgroundResource(R.drawable.spinner_background_jobsheet);

		return convertView;
	}

	// Retrieves the children group padding
	private int getLeftPadding(){
		// Only the first call normally reads the theme. If the attribute yields the -1 default,
		// the lookup repeats on later calls.
		if(LEFT_PADDING == -1) {
			TypedValue value = new TypedValue();
			int[] attrs = new int[] { android.R.attr.expandableListPreferredChildPaddingLeft };
			TypedArray a = context.obtainStyledAttributes(value.data, attrs);
			LEFT_PADDING = a.getDimensionPixelSize(0, -1);
			a.recycle();
		}
		return LEFT_PADDING;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {	
		MaterialHolder holder;

		if (convertView == null){
			LayoutInflater inflator = LayoutInflater.from(context);
			convertView = inflator.inflate(R.layout.row_product_list, null);
			holder = new MaterialHolder();
			holder.productCode = (TextView) convertView.findViewById(R.id.productCodeLabel);
			holder.description = (TextView) convertView.findViewById(R.id.descriptionLabel);
			holder.category = (TextView) convertView.findViewById(R.id.categoryLabel);
			holder.manufacturersReference = (TextView) convertView.findViewById(R.id.manufacturersRef);			
			convertView.setTag(holder);
		}
		
		// Both paths read the holder from the tag; new rows set it just above.
		holder = (MaterialHolder)convertView.getTag();

		TProduct product = null;
		product = filterableSections.get(headers.get(groupPosition)).get(childPosition);

		String productCode = "";
		String description = "";
		String manufacturersRef = "";
		
		if (product.getProductCode() == null)
			productCode = "No product code specified";
		else
			productCode = product.getProductCode();
		
		if (product.getProductDescription() == null  )
			description = "No description available";
		else
			description = product.getProductDescription();
		
		if (product.getManufacturersRef() == null  )
			manufacturersRef = "No manufacturers reference available";
		else
			manufacturersRef = "Ref: "+product.getManufacturersRef();
		
		// A non-empty type is appended in brackets, so code "P1" with type "Kit" becomes "P1
		// (Kit)".
		if(product.getProductType()!=null && !product.getProductType().equals("")){
			productCode=productCode+" "+"("+product.getProductType()+")";
		}


		holder.productCode.setText(productCode);
		holder.description.setText(description);
		// The category label is always blanked, so recycled rows never show old text there.
		holder.category.setText("");
		holder.manufacturersReference.setText(manufacturersRef);
		
		convertView.setBackgroundResource(R.drawable.row_job_list_uploaded);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public Filter getFilter() {
		// One Filter per adapter, created on first use and reused afterwards.
		if (filter != null)
			return filter;
		
		filter =  new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Android's Filter calls publishResults on the UI thread after running
				// performFiltering on a worker thread, so headers and the shown map change
				// together on the UI thread.
				filterableSections = (TreeMap<String, ArrayList<TProduct>>) results.values;
			   
				headers.clear();
				headers.addAll(filterableSections.keySet());
				notifyDataSetChanged();
				
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or empty constraint returns the full sections map itself, so headers then
				// list every section key.
				if (constraint == null || constraint.equals("")) {
					FilterResults newResults = new FilterResults();
	                newResults.values = sections;
	                return newResults;				
				}
		       
				// Keys compare without case, so categories that differ only in case merge into one
				// group. A null key sorts before every other key.
				TreeMap<String, ArrayList<TProduct>> filteredSection=new TreeMap<String, ArrayList<TProduct>>( new Comparator<String>(){
					@Override
					public int compare(String lhs, String rhs) {
						if(lhs ==null)return rhs==null?0:-1;
						if(rhs==null)return 1;
						return lhs.toLowerCase().compareTo(rhs.toLowerCase());
					}
					
				});
				// Matching is a case-insensitive substring test: "ab" matches the product code
				// "XAB1".
				String filterString = constraint.toString().toLowerCase();
				// For each product list within the sections
				for(ArrayList<TProduct> s : sections.values()){
					for(TProduct product : s){
						if(product==null)continue;
						
						boolean descriptionMatches=product.getProductDescription()==null?false:product.getProductDescription().toLowerCase().contains(filterString);
						boolean categoryMatches=product.getCategoryDescription()==null?false:product.getCategoryDescription().toLowerCase().contains(filterString);
						boolean productCodeMatches=product.getProductCode()==null?false:product.getProductCode().toLowerCase().contains(filterString);
						boolean manufacturersRefMatches=product.getManufacturersRef()==null?false:product.getManufacturersRef().toLowerCase().contains(filterString);
						boolean barcodeMatches=product.getBarcode()==null?false:product.getBarcode().toLowerCase().contains(filterString);
						// A match on any one of the five fields is enough to include the product.
						if(descriptionMatches || categoryMatches || productCodeMatches ||barcodeMatches || manufacturersRefMatches){
							if(!filteredSection.containsKey(product.getCategoryDescription()))filteredSection.put(product.getCategoryDescription(), new ArrayList<TProduct>());
							
							filteredSection.get(product.getCategoryDescription()).add(product);
						}
					}
		        }
		        // With no matches, a single empty group named by this message is shown, so the
		        // list displays it as a header with no children.
		        if(filteredSection.size()==0)filteredSection.put("No results found.", new ArrayList<TProduct>());

		        FilterResults filterResults = new FilterResults();
		        filterResults.values=filteredSection;
				return filterResults;
			}
		};
		
		return filter;
	}
	
	private class MaterialHolder{
		TextView productCode;
		TextView description;
		TextView category;
		TextView manufacturersReference;
	}

}
