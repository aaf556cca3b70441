/*
 * Shows a mixed list of products and product-category headers, choosing one of two row layouts for
 * each position by item type. productList holds what is shown and starts as the constructor's
 * list, while originalList is a copy taken at construction and is the source for every filter
 * pass. A filter pass keeps matching products, injectCategories puts a built header before each
 * run of products sharing a category, and publishResults swaps productList and redraws. Because
 * both layouts share recycled views, each row builder checks the holder type in the tag and
 * re-inflates when the view belongs to the other kind.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TProduct;
import com.zalvodex.models.TProductCategory;
import com.zalvodex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends ArrayAdapter<TBase> {

	public List<TBase> productList;
	/**
	 * A snapshot taken at construction; filtering reads it but never changes it.
	 */
	public List<TBase> originalList;
	private Filter filter;
	
	public ProductAdapter(Context context, int resource, int textViewResourceId, List<TBase> objects) {
		super(context, resource, textViewResourceId, objects);
		this.productList = objects;
		originalList = new ArrayList<TBase>();
		for(TBase base : productList)
			originalList.add(base);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null entry yields a null view; every other entry that is not a TProduct is drawn as a
		// category header.
		if(productList.get(position) != null){
			if(productList.get(position) instanceof TProduct){
				return getProductView(position, convertView, parent);
			}else{
				return getProductCategoryView(position, convertView, parent);
			}
		}
		
		return null;
	}
	
	public View getProductView(int position, View convertView, ViewGroup parent) {
		
		// A recycled view carrying a CategoryHolder is a header, so it is inflated again as a
		// product row instead of reused.
		if(convertView == null || convertView.getTag() instanceof CategoryHolder) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_product_list, null);
			MaterialHolder holder = new MaterialHolder();
			holder.productCode          = (TextView) convertView.findViewById(R.id.productCodeLabel);
			holder.description          = (TextView) convertView.findViewById(R.id.descriptionLabel);
			holder.category             = (TextView) convertView.findViewById(R.id.categoryLabel);
			holder.manufacturersReference = (TextView) convertView.findViewById(R.id.manufacturersRef);
			
			convertView.setTag(holder);
		}

		MaterialHolder holder = (MaterialHolder) convertView.getTag();
		TBase base;
		try{
			base = productList.get(position);
		}
		catch(IndexOutOfBoundsException ex){
			ex.printStackTrace();
			return convertView;
		}
		
		if(base instanceof TProduct){
			TProduct product = (TProduct) base;
			String productCode = product.getProductCode()          == null ? "No product code specified"                : product.getProductCode();
			String description = product.getProductDescription()   == null ? "No description available"                 : product.getProductDescription();
			String quantity    = String.valueOf(product.getAvailableQuantity());
			String manRef      = product.getManufacturersRef()     == null ? "No manufacturers reference available" : "Ref: "+ product.getManufacturersRef();
			
			holder.productCode.setText(productCode);
			holder.description.setText(description);
			// The category label is always cleared on product rows, since categories appear as
			// separate header rows.
			holder.category.setText("");
			holder.manufacturersReference.setText(manRef);
			
			convertView.setBackgroundResource(R.drawable.row_job_list_uploaded);
		}
		
		return convertView;
	}
	
	public View getProductCategoryView(int position, View convertView, ViewGroup parent){
		// Header views are a bold QuicksandTextView at 25sp with 10-pixel padding, styled once
		// when inflated.
		if(convertView == null || convertView.getTag() instanceof MaterialHolder){
			convertView                 = (QuicksandTextView) LayoutInflater.from(getContext()).inflate(R.layout.view_bold_blue_textview, null);
			QuicksandTextView textView  = (QuicksandTextView) convertView;
			
			textView.makeBold(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
			CategoryHolder holder       = new CategoryHolder();
			holder.categoryTitle = textView;
			textView.setPadding(10, 10, 10, 10);
			convertView.setTag(holder);
		}
		
		CategoryHolder holder = (CategoryHolder) convertView.getTag();
		TBase base;
		try{
			base = productList.get(position);
		}
		catch(IndexOutOfBoundsException ex){
			ex.printStackTrace();
			return convertView;
		}
		
		if(base instanceof TProductCategory){
			TProductCategory category = (TProductCategory) base;
			// Headers built by the filter take this description from the product's category
			// description.
			holder.categoryTitle.setText(category.getProductCategoryDescription());
		}
		
		convertView.setBackgroundResource(R.drawable.spinner_background_jobsheet);
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		if(filter==null) filter = new Filter(){
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if(constraint != null && constraint.length()!=0){
					ArrayList<TBase> tempList = new ArrayList<TBase>();
					for(TBase base : originalList){
						// Category entries are skipped and every other entry is cast to TProduct,
						// so originalList must hold only those two kinds.
						if(base instanceof TProductCategory){
							//do nothing
						}
						else{
							TProduct product = (TProduct) base;
							
							String categoryStr = product.getCategoryDescription() == null ? ""  : product.getCategoryDescription().toLowerCase();
							String codeStr     = product.getProductCode() == null         ? ""  : product.getProductCode().toLowerCase();
							String descStr     = product.getProductDescription() == null  ? ""  : product.getProductDescription().toLowerCase();
							String barcodeStr  = product.getBarcode() == null             ? ""  : product.getBarcode().toLowerCase();
							
							// The query is lowercased and matched as a substring of category,
							// code, description or barcode.
							String query = constraint.toString().toLowerCase();
							boolean match = categoryStr.contains(query) || codeStr.contains(query) || descStr.contains(query) || barcodeStr.contains(query);
							if(match)
								tempList.add(product);
						}
					}
					
					tempList = injectCategories(tempList);
					results.count = tempList.size();
					results.values = tempList;	
				}
				else{
					// An empty query restores the full original list as a new list, including its
					// own category entries.
					results.values = new ArrayList<TBase>(originalList);
					results.count = originalList.size();
				}
				
				return results;
			}

			// Adds a header whenever the category ID differs from the previous product's; IDs 3,
			// 3, 5, 3 give header 3, two products, header 5, a product, then header 3 again and a
			// product. Starting at -1 gives the first product a header unless its ID is -1.
			private ArrayList<TBase> injectCategories(ArrayList<TBase> matches) {
				if(Util.isNullOrEmpty(matches)) return matches;
				int currentCategoryId = -1;
				ArrayList<TBase> finalList = new ArrayList<TBase>();
				for(TBase base : matches){
					TProduct product = (TProduct) base;
					if(product.getProductCategoryID() != currentCategoryId){
						currentCategoryId = product.getProductCategoryID();
						
						TProductCategory category = new TProductCategory();
						category.setServerID(product.getProductCategoryID());
						category.setProductCategoryDescription(product.getCategoryDescription());
						finalList.add(category);
					}
					finalList.add(product);
				}
				return finalList;
			}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Zero matches shows an empty list; otherwise the new list is swapped in, and both
				// paths redraw.
				if(results!=null && results.values!=null && results.count!=0){
					productList = (ArrayList<TBase>) results.values;
					notifyDataSetChanged();
				} 
				else {
					productList = new ArrayList<TBase>();
					notifyDataSetChanged();
				}
			}
		};
		return filter;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public TBase getItem(int position) {
		// A position outside the current list returns null instead of throwing.
		try{
			return productList.get(position);
		}
		catch(NullPointerException e){
			return null;
		}
		catch(IndexOutOfBoundsException e){
			return null;
		}
	}

	private class MaterialHolder {
		TextView description;
		TextView category;
		TextView manufacturersReference;
		TextView productCode;
	}
	
	/**
	 * Holds the single text view of a category header row.
	 */
	private class CategoryHolder {
		TextView categoryTitle;
	}
}
