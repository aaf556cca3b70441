package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.ExpandableProductAdapter;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TProduct;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.models.TProductCategory;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Lists the products grouped by category. Picking one asks for a quantity and adds it to the job
 * given by JOB_ID as a material: a TProductAllocation for the product plus a TJobItem of type
 * Material pointing at it. MaterialsForJobActivity reloads its list when the user returns.
 */
public class ProductListActivity extends ExpandableListActivity {

    /**
     * Products whose category is unknown are listed under this header.
     */
    private static final String NO_CATEGORY = "Uncategorised";

    EditText mSearchBox;
    int jobID = -1;
    ExpandableProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        setContentView(R.layout.activity_product_list);
        mSearchBox = (EditText) findViewById(R.id.searchBox);
        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        jobID = getIntent().getIntExtra("JOB_ID", -1);

        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the products have loaded, so typing early does
                // nothing.
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loadProducts();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    /**
     * Reads the products off the UI thread and groups them by their category's description. The
     * adapter is installed back on the UI thread.
     */
    public void loadProducts() {
        new Thread() {
            public void run() {
                HashMap<Integer, String> categoryNames = new HashMap<Integer, String>();
                for (TProductCategory category : TProductCategory.getREDao(ProductListActivity.this).queryForAll()) {
                    categoryNames.put(category.getServerID(), category.getProductCategoryDescription());
                }

                final TreeMap<String, ArrayList<TProduct>> sections = new TreeMap<String, ArrayList<TProduct>>();
                for (TProduct product : TProduct.getREDao(ProductListActivity.this).queryForAll()) {
                    // Archived products are no longer offered.
                    if (Boolean.TRUE.equals(product.isArchived()))
                        continue;
                    String categoryName = categoryNames.get(product.getProductCategoryID());
                    // TreeMap keys can't be null, so a missing category gets its own header.
                    if (categoryName == null)
                        categoryName = NO_CATEGORY;
                    // The adapter's filter groups and matches on this description.
                    product.setCategoryDescription(categoryName);
                    if (!sections.containsKey(categoryName))
                        sections.put(categoryName, new ArrayList<TProduct>());
                    sections.get(categoryName).add(product);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new ExpandableProductAdapter(ProductListActivity.this, new ArrayList<String>(sections.keySet()), sections);
                        setListAdapter(adapter);
                        // Text typed while loading is applied to the new adapter.
                        if (mSearchBox.getText().length() > 0)
                            adapter.getFilter().filter(mSearchBox.getText());
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        TProduct product = (TProduct) adapter.getChild(groupPosition, childPosition);
        enterQuantity(product);
        return true;
    }

    private void enterQuantity(final TProduct product) {
        final EditText text = new EditText(this);
        text.setText("1");
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        text.setSelection(text.length());

        AlertDialog.Builder builder = Util.createDialog(this, "Enter material quantity", "Enter quantity", text);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    double quantity = Double.parseDouble(text.getText().toString());
                    // Zero, negatives and NaN are refused, as when a material's quantity is
                    // changed.
                    if (quantity > 0)
                        addProductToJob(product, quantity);
                    else
                        Toaster.makeToast(ProductListActivity.this, "Quantity must be greater than 0");
                } catch (NumberFormatException e) {
                    Toaster.makeToast(ProductListActivity.this, "Not a number.");
                }
            }
        });
        builder.create().show();
    }

    /**
     * Allocates the product to the job and adds the material item, then returns to the job's
     * materials.
     */
    public void addProductToJob(TProduct product, double quantity) {
        TJob job = TJob.getREDao(this).queryForId(jobID);
        if (job == null) {
            Toaster.makeToast(this, "Error saving material, cannot retrieve job");
            return;
        }

        TProductAllocation allocation = new TProductAllocation();
        allocation.createTBaseFields(this);
        allocation.setServerID(ClikJobsUtil.getNextServerID(this, TProductAllocation.CLIK_OBJECT_NAME, TProductAllocation.class));
        allocation.setPreviouslyAllocatedID(allocation.getServerID());
        // Allocations refer to the product by its server ID.
        allocation.setProductID(product.getServerID());
        allocation.setQuantity(quantity);
        TProductAllocation.getREDao(this).create(allocation);

        TJobItem jobItem = new TJobItem();
        jobItem.createTBaseFields(this);
        jobItem.setServerID(ClikJobsUtil.getNextServerID(this, TJobItem.CLIK_OBJECT_NAME, TJobItem.class));
        jobItem.setPreviouslyAllocatedID(jobItem.getServerID());
        jobItem.setItemType(Enums.eItemType.Material);
        // Items are stored against the job's server ID, not its local ID.
        jobItem.setJobID(job.getServerID());
        jobItem.setProductAllocationID(allocation.getServerID());
        jobItem.setPartRef(product.getProductCode());
        jobItem.setDescription_PlainText(product.getProductDescription());
        jobItem.setQuantity(quantity);
        jobItem.setItemDate(new Date());
        TJobItem.getREDao(this).create(jobItem);

        Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
        job.Update(this);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
