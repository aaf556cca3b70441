/*
 * Shows the user-defined fields of one equipment item or job as labelled widgets and stores each
 * edit at once as a draft TClassificationLink row. onCreate loads the record. A background thread
 * then gathers the default classifications for the mode plus those already linked to the record,
 * sorts them and hands them to the UI thread. There makeViewFromClassification builds a spinner,
 * text box, checkbox or date and time pickers for each one. Each widget reads and writes its link
 * through getClassificationLink, while draftIDs and savedLinks track what this session touched.
 * Leaving via back or Up asks whether to keep the drafts: saveFields clears their draft flag, and
 * discardFields archives the new links and writes the snapshots back.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.custom_widgets.DatePickerTextView;
import com.zalvodex.custom_widgets.PrefixedEditText;
import com.zalvodex.custom_widgets.TimePickerTextView;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TClassificationTable;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Started with the intent extras MODE (MODE_EQUIPMENT or MODE_JOBS) and SERVER_ID, plus JOB_ID in
 * equipment mode, all read in onCreate.
 */
public class UserFieldsActivity extends Activity {
  public static final String TAG = "UserFieldsActivity";

  //region member variables
  LinearLayout mClassificationContainer;
  /**
   * Shown while the background thread loads classifications, and hidden once every field view has
   * been added.
   */
  LinearLayout mProgressBar;
  /**
   * DAO for links; every link read and write on this screen goes through it.
   */
  RuntimeExceptionDao<TClassificationLink,Integer> reDao;
  /**
   * TableName value that every link query filters on and every new link carries; set from the mode
   * in onCreate.
   */
  Enums.eClassificationTableName selectedTableName;
  /**
   * Replaced in onCreate by the symbol of the default locale's currency; used as the prefix of
   * Currency number fields.
   */
  String currencySymbol = "\u00A3";

  private TJob currentJob;
  private TEquipment currentEquipment;

  /**
   * Taken from the MODE extra, with equipment as the fallback.
   */
  public int selectedMode;
  public static final int MODE_EQUIPMENT = 0;
  public static final int MODE_JOBS = 1;

  /**
   * Filled on the background thread and read on the UI thread only after sorting, inside the
   * runOnUiThread block.
   */
  ArrayList<TClassification> classificationList = new ArrayList<>();
  /**
   * ServerID of the job or equipment being edited, written as ForeignID on every link; -1 when the
   * extra is absent.
   */
  int serverID = -1;
  /**
   * Local IDs of links written during this session; a non-empty set makes onBackPressed ask before
   * leaving.
   */
  HashSet<Integer> draftIDs = new HashSet<>();
  // Links saved before this screen opened, as they were first read, so discarding restores them.
  HashMap<Integer, TClassificationLink> savedLinks = new HashMap<>();
  /**
   * Result of the ClikJobsCanEditUserFields privilege check; when false every widget is disabled.
   */
  boolean editUserField = false;

  /**
   * Used only in equipment mode, where the job is loaded by this ID rather than by ServerID.
   */
  int jobID;

  //endregion

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Copied into a list because a Bundle stores an ArrayList of Integer, not a set.
    outState.putIntegerArrayList("DRAFT_IDs", new ArrayList<>(draftIDs));
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Replaces the set wholesale with the IDs written by onSaveInstanceState.
    draftIDs = new HashSet<>(savedInstanceState.getIntegerArrayList("DRAFT_IDs"));

  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    // Pairs with SetupFlurry in onCreate.
    AnalyticsAPIManager.KillFlurry(this);
    super.onStop();
  }

  /**
   * Returns the live (non-archived) link between this record and the classification, creating one
   * if none exists. A new link is saved at once as a draft, gets a fresh server ID (also kept as
   * PreviouslyAllocatedID) and is added to draftIDs, so simply calling this writes a row that save
   * or discard must later settle. A link saved before is first copied into savedLinks.
   */
  public TClassificationLink getClassificationLink(int classificationID) throws SQLException {

    Where<TClassificationLink,Integer> whereClause = reDao.queryBuilder().where();
    // Matches this record's ServerID, the classification's ServerID and the table, ignoring
    // archived links; this is the same filter checkIsLinked uses.
    whereClause.eq("ForeignID",serverID).and().eq("ClassificationID",classificationID).and().eq("TableName",selectedTableName).and().ne("Archived",true);
    ArrayList<TClassificationLink> foundLinks = (ArrayList<TClassificationLink>) reDao.query(whereClause.prepare());

    if(Util.isNullOrEmpty(foundLinks)) {

      TClassificationLink newLink = new TClassificationLink();

      newLink.createTBaseFields(this);
      newLink.setSyncGUID(UUID.randomUUID().toString());
      newLink.setServerID(ClikJobsUtil.getNextServerID(this,  TClassificationLink.CLIK_OBJECT_NAME, TClassificationLink.class));
      newLink.setPreviouslyAllocatedID(newLink.getServerID());
      newLink.setForeignID(this.serverID);
      newLink.setClassificationID(classificationID);
      newLink.setForeignTable(selectedTableName);
      newLink.setDraft(true);

      // Written before the ID is added to draftIDs, so the set records the ID the row has once
      // stored.
      reDao.createOrUpdate(newLink);

      draftIDs.add(newLink.getID());
      return newLink;
    }
    else
    {
      // When several live links match, only the first is used.
      int foundID = foundLinks.get(0).getID();
      // Links created this session are not snapshotted, so discard archives them instead of
      // restoring them; the key check keeps the earliest snapshot.
      if (!draftIDs.contains(foundID) && !savedLinks.containsKey(foundID))
        savedLinks.put(foundID, reDao.queryForId(foundID));
      return foundLinks.get(0);
    }
  }

  /**
   * Same query as getClassificationLink but creates and records nothing, so the display code calls
   * this first and fetches a link only when one already exists.
   */
  public boolean checkIsLinked(int classificationID) throws SQLException
  {
    Where<TClassificationLink, Integer> whereClause = reDao.queryBuilder().where();

    whereClause.eq("ForeignID", serverID).and().eq("ClassificationID",classificationID).and().eq("TableName",selectedTableName).and().ne("Archived", true);
    ArrayList<TClassificationLink> found = (ArrayList<TClassificationLink>) reDao.query(whereClause.prepare());

    return !Util.isNullOrEmpty(found);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AnalyticsAPIManager.SetupFlurry(this);

    ExceptionHandler.setupExceptionHandling(this);

    setContentView(R.layout.activity_user_fields);

    reDao = TClassificationLink.getREDao(this);

    mClassificationContainer = (LinearLayout) findViewById(R.id.classificationContainer);
    mProgressBar = (LinearLayout) findViewById(R.id.progressBar);

    // MODE decides the table name and which records are loaded below.
    selectedMode = getIntent().getIntExtra("MODE", MODE_EQUIPMENT);
    serverID = getIntent().getIntExtra("SERVER_ID", -1);
    editUserField = PermissionUtils.hasPriv(this, "ClikJobsCanEditUserFields");

    jobID = getIntent().getIntExtra("JOB_ID", -1);

    currencySymbol = Currency.getInstance(Locale.getDefault()).getSymbol();

    switch(selectedMode)
    {
      case MODE_EQUIPMENT:
        selectedTableName = Enums.eClassificationTableName.Equipment;
        setTitle("Equipment User Fields");
        try {
          // Loads the job by local ID and the equipment by ServerID; get(0) throws when no row
          // matches, so a missing record ends the screen with a toast.
          currentJob = TJob.getREDao(this).queryForId(jobID);
          currentEquipment = TEquipment.getREDao(this).queryForEq("ServerID",serverID).get(0);
        } catch (Exception e) {
          Toaster.makeLongToast(this, "Something went wrong there.");
          finish();
          return;
        }
        break;
      case MODE_JOBS:
        selectedTableName = Enums.eClassificationTableName.JobSheet;
        setTitle("Job User Fields");

        try {
          // Loads the job by ServerID; currentEquipment stays null here, so saveFields skips its
          // equipment step.
          currentJob = TJob.getREDao(this).queryForEq("ServerID",serverID).get(0);
        } catch (Exception e) {
          Toaster.makeLongToast(this, "Something went wrong there.");
          finish();
          return;
        }
        break;
    }

    //Showing home button of action bar
    ClikJobsUtil.setupActivity(this);
    getActionBar().setDisplayHomeAsUpEnabled(true);

    //Load the classifications off the UI thread
    //Show the progress bar
    mProgressBar.setVisibility(View.VISIBLE);
    // Database loading runs on a plain thread; building views moves back to the UI thread once the
    // list is complete.
    Thread t = new Thread() {
      @Override
      public void run() {

        // Local IDs of classifications already added as defaults, so the link pass below doesn't
        // add them a second time.
        ArrayList<Integer> ignoreList = new ArrayList<>();


        //Grab all of the default classification data
        QueryBuilder<TClassificationTable,Integer> classificationTableQueryBuilder = TClassificationTable.getREDao(UserFieldsActivity.this).queryBuilder();
        try {
          // Default fields are the classification table rows for this mode that are flagged
          // ShowByDefault and not archived.
          Where<TClassificationTable,Integer> tableWhere = classificationTableQueryBuilder.where().eq("TableName", selectedMode==MODE_EQUIPMENT?"Equipment":"JobSheet").and().eq("ShowByDefault", true).and().ne("Archived",true);
          List<TClassificationTable> defaultClassificationsTable = tableWhere.query();
          RuntimeExceptionDao<TClassification,Integer> localClassificationDao = TClassification.getREDao(UserFieldsActivity.this);

          for(TClassificationTable classificationTable : defaultClassificationsTable)
          {
            try
            {
              // get(0) throws when no classification has that ServerID; the catch below then skips
              // this entry.
              TClassification classificationInMain = localClassificationDao.queryForEq("ServerID",classificationTable.getClassificationID()).get(0);

              if(classificationInMain != null && !classificationInMain.isArchived())
              {
                // Loads the nested children so spinners can list them.
                classificationInMain = TClassification.getClassificationChildren(classificationInMain, localClassificationDao);
                classificationList.add(classificationInMain);
                ignoreList.add(classificationInMain.getID());
              }
            }
            catch(Exception e)
            {
              //Skip classifications that can't be loaded
            }
          }

          //Also grab present fields and add them
          Where<TClassificationLink, Integer> addedClassServerCheck = TClassificationLink.getREDao(UserFieldsActivity.this).queryBuilder().where().ne("Archived", true).and().eq("TableName", selectedTableName).and().eq("ForeignID", serverID);
          // Each live link for this record adds the classification it belongs under, unless that
          // one was already added as a default.
          for(TClassificationLink nextLink : addedClassServerCheck.query())
          {
            //This is the classification associated with it
            List<TClassification> classifications = localClassificationDao.queryForEq("ServerID",nextLink.getClassificationID());
            // Links whose classification isn't stored locally are skipped.
            if(classifications == null || classifications.size() == 0)
            {
              continue;
            }

            TClassification mainClassification = classifications.get(0);
            // The parent list is split on the pipe: "0" gives ["0"], so the linked classification
            // itself is shown, while "7|3" ends in "3", so the classification with ServerID 3 is
            // shown, with its children.
            String[] parentIDs = mainClassification.getParentClassifications().split("\\|");
            if(parentIDs!= null && parentIDs.length != 0)
            {
              if(parentIDs[parentIDs.length-1].equals("0"))
              {
                // A match removes the ID from ignoreList and skips the link, since the default
                // pass already added this classification.
                if(ignoreList.contains(mainClassification.getID()))
                {
                  ignoreList.remove(ignoreList.indexOf(mainClassification.getID()));
                  continue;
                }

                classificationList.add(TClassification.getClassificationChildren(mainClassification, localClassificationDao));
              }
              else
              {
                List<TClassification> addedClass = localClassificationDao.queryForEq("ServerID",parentIDs[parentIDs.length-1]);
                if(addedClass != null && addedClass.size() != 0)
                {
                  if(ignoreList.contains(addedClass.get(0).getID()))
                  {
                    ignoreList.remove(ignoreList.indexOf(addedClass.get(0).getID()));
                    continue;
                  }

                  classificationList.add(TClassification.getClassificationChildren(addedClass.get(0), localClassificationDao));
                }
              }
            }
          }




          // Compares upper-cased descriptions so the order ignores case: "apple" comes before
          // "Banana", which plain compareTo would put after it because uppercase letters sort
          // first.
          Comparator<TClassification> compareTClassification = new Comparator<TClassification>() {
            @Override
            public int compare(TClassification t1, TClassification t2) {

              return (t1.getClassificationDescription().toUpperCase().compareTo(t2.getClassificationDescription().toUpperCase()));
            }
          };

          Collections.sort(classificationList,compareTClassification);

          //Now create the views and add them to the container

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Runs on the UI thread because it changes the view hierarchy; the progress bar is
              // hidden only after every view is added.
              for(TClassification classification : classificationList)
              {
                mClassificationContainer.addView(makeViewFromClassification(classification));
              }
              mProgressBar.setVisibility(View.GONE);
            }
          });
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    };
    t.start();
  }

  /**
   * Free and FreeSingle fields branch on FreeType: Text, Number and MemoText share the text
   * builder, DateTime gets date and time pickers, and YesNo gets a checkbox. NA, Multi and Single
   * show a spinner of children, and any other combination returns null.
   */
  public View makeViewFromClassification(TClassification classification)
  {
    switch (classification.getClassificationType()) {
      case Free:
      case FreeSingle:
        if (classification.getFreeType() == Enums.eClassificationFreeType.Text)
        {
           return makeTextEditText(classification);
        }
        if (classification.getFreeType() == Enums.eClassificationFreeType.Number)
        {
          return makeTextEditText(classification);
        }
        if (classification.getFreeType() == Enums.eClassificationFreeType.MemoText)
        {
          return makeTextEditText(classification);
        }
        if (classification.getFreeType() == Enums.eClassificationFreeType.DateTime) {
          return makeDatePicker(classification);
        }
        if (classification.getFreeType() == Enums.eClassificationFreeType.YesNo) {
          return makeCheckBox(classification);
        }
        break;
      case NA:
      case Multi:
      case Single:
        return makeSpinner(classification);
    }
    return null;
  }

  private LinearLayout makeSpinner(final TClassification classification)
  {
    LinearLayout mainLayout = makeLinearLayoutWithLabel(classification);

    //If there's children, find them
    final ArrayList<TClassification> listOfChildren = new ArrayList<>();
    // Flattens all descendants in pre-order, so nested options appear right after their parent.
    for (TClassification child : classification.children)
    {
      listOfChildren.addAll(recurseIntoChildren(child));
    }

    //Add an empty one to the children list so we can select nothing
    listOfChildren.add(0, new TClassification());

    //setup the spinner

    //This is the outermost spinner which allows for the typical arrow as an XML configuration, and not in Java
    Spinner outerSpinner = (Spinner) getLayoutInflater().inflate(R.layout.view_jobsheet_spinner, null);
    ArrayAdapter<TClassification> selectionListAdapter = new ArrayAdapter<>(this, R.layout.view_jobsheet_spinner_textview, listOfChildren);
    outerSpinner.setAdapter(selectionListAdapter);

    // counter follows each entry's list position; the selection moves for every linked entry, so
    // when several are linked the last one in list order is shown.
    int counter = -1;
    for (TClassification child : listOfChildren)
    {
      counter++;
      try
      {
        if (checkIsLinked(child.getServerID()))
        {
          outerSpinner.setSelection(counter);
        }
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }

    // The spinner is still built and pre-selected, so users without the privilege can view the
    // choice.
    if(!editUserField)
    {
      outerSpinner.setEnabled(false);
    }

    if (outerSpinner == null)
    {
      return mainLayout;
    }

    //Add functionality for when selecting an option
    final Spinner fOuterSpinner = outerSpinner;
    outerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // The spinner's first onItemSelected call comes from its initial selection when laid out,
      // not from the user; dropping it keeps opening the screen from writing a draft.
      private boolean doneAutoSelection = false;

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //Don't do anything if we're just drawing the thing for the first time
        if (!doneAutoSelection)
        {
          doneAutoSelection = true;
          return;
        }

        TClassification selected = (TClassification) fOuterSpinner.getItemAtPosition(position);

        fOuterSpinner.getSelectedItemPosition();

        // Entries without a description write nothing, so choosing one leaves the stored links as
        // they were.
        if (selected != null && !Util.isNullOrEmpty(selected.getClassificationDescription()))
        {
          try
          {
            for (TClassification other : listOfChildren)
            {
              // For every type but Multi only one link is kept, so any other linked entry is
              // archived; Multi keeps them, so each pick adds one more link.
              if (classification.getClassificationType() != Enums.eClassificationType.Multi && other.getServerID() != selected.getServerID() && checkIsLinked(other.getServerID()))
              {
                // checkIsLinked was true, so this fetches rather than creates, and snapshots a
                // previously saved link so discardFields can undo the archive.
                TClassificationLink oldLink = getClassificationLink(other.getServerID());
                oldLink.setArchived(true);
                oldLink.updateTBaseFields(UserFieldsActivity.this);
                reDao.createOrUpdate(oldLink);
              }
            }

            //Add classification link to the job
            TClassificationLink link = getClassificationLink(selected.getServerID());

            // These fields are set again so a fetched link also carries the current record and
            // table; the draft flag keeps it unconfirmed until saveFields.
            link.setDraft(true);

            link.setClassificationID(selected.getServerID());
            link.setForeignTable(selectedTableName);
            link.setForeignID(serverID);
            link.updateTBaseFields(UserFieldsActivity.this);

            reDao.createOrUpdate(link);
            draftIDs.add(link.getID());
          }
          catch (SQLException e)
          {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    mainLayout.addView(outerSpinner);
    return mainLayout;
  }

  /**
   * Pre-order walk: a parent A with children B (which has child C) and D gives A, B, C, D.
   */
  public ArrayList<TClassification> recurseIntoChildren(TClassification parent)
  {
    ArrayList<TClassification> listToReturn = new ArrayList<>();
    listToReturn.add(parent);

    for (TClassification child : parent.children)
    {
      listToReturn.addAll(recurseIntoChildren(child));
    }
    return listToReturn;
  }

  private LinearLayout makeTextEditText(final TClassification classification) {

    final LinearLayout mainLayout = makeLinearLayoutWithLabel(classification);

    final PrefixedEditText theEditText = (PrefixedEditText) getLayoutInflater().inflate(R.layout.view_jobsheet_userfield_edittext, null);

    // Multi-line text is only the starting setup; the number and free-text branches below replace
    // the input type.
    theEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    theEditText.setSingleLine(false);
    theEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

    if (theEditText == null) {
      return mainLayout;
    }

    try
    {
      // Only an existing link is read, so merely showing the field creates no draft row.
      if (checkIsLinked(classification.getServerID()))
      {

        TClassificationLink link = getClassificationLink(classification.getServerID());
        // Number values show the double's text, so 12.5 shows "12.5" and 12 shows "12.0"; any
        // other free type shows an empty string.
        String dataToPut = classification.getFreeType() == Enums.eClassificationFreeType.Number ? "" + link.getUserValueNumber()
          : (classification.getFreeType() == Enums.eClassificationFreeType.Text ? "" + link.getUserValueText()
          : (classification.getFreeType() == Enums.eClassificationFreeType.MemoText ? "" + link.getUserValueMemo()
          : ""));

        // Set before the watcher is added further down, so loading the stored value writes
        // nothing.
        theEditText.setText(dataToPut);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }

    //Configure number handling
    if (classification.getFreeType() == Enums.eClassificationFreeType.Number)
    {
      // Decimal and Currency formats accept a sign and a decimal point.
      if (classification.getFreeNumericFormat() == Enums.eClassificationFreeNumberFormat.Decimal || classification.getFreeNumericFormat() == Enums.eClassificationFreeNumberFormat.Currency)
      {
        theEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        theEditText.setKeyListener(new DigitsKeyListener(true, true));

        if (classification.getFreeNumericFormat() == Enums.eClassificationFreeNumberFormat.Currency)
        {
          theEditText.setPrefix(currencySymbol);
          String theText = theEditText.getText().toString();
          // Currency padding: "12.0" becomes "12.00", "12.5" becomes "12.50", "12" becomes
          // "12.00", "12.345" is left alone, and an empty field stays empty rather than showing
          // zero.
          if(theText.contains("."))
          {
            if(theText.substring(theText.indexOf(".") + 1).length() < 2)
            {
              theEditText.setText(theText + "0");
            }
          }
          else
          {
            if(!theText.isEmpty())
            {
              theEditText.setText(theText + ".00");
            }
          }
        }

      }
      else if (classification.getFreeNumericFormat() == Enums.eClassificationFreeNumberFormat.WholeNumber)
      {
        // WholeNumber accepts a sign but no decimal point, and the shown value is cut at the
        // point, so "12.7" shows "12" (truncated, not rounded).
        theEditText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        theEditText.setKeyListener(new DigitsKeyListener(true, false));
        String theText = theEditText.getText().toString();

        if(theText.contains("."))
        {
          theEditText.setText(theText.substring(0,theText.indexOf(".")));
        }
      }
    }
    else
    {
      //Otherwise the EditText is just free text
      theEditText.setInputType(InputType.TYPE_CLASS_TEXT);

      // Text values are capped at 200 characters; MemoText gets no length filter.
      if (classification.getFreeType() == Enums.eClassificationFreeType.Text)
      {
        theEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
      }
    }

    // The default value appears only as a hint; nothing is stored unless the user types.
    if (!classification.getDefaultValue().isEmpty()) {

      theEditText.setHint(classification.getDefaultValue());
      theEditText.setHintTextColor(getColourState());
    }

    // The watcher is added after every setText call above, so the currency and whole-number
    // reformatting doesn't write drafts.
    if(!editUserField)
    {
      theEditText.setEnabled(false);
    }
    else {
      //Only listen for changes when the user may edit user fields
      theEditText.addTextChangedListener(new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
          TClassificationLink link;
          try {
            // Each text change fetches or creates the link and writes the row at once, so typing
            // "12" writes it twice.
            link = getClassificationLink(classification.getServerID());
            link.setDraft(true);

            if (classification.getFreeType() == Enums.eClassificationFreeType.Number) {
              try {
                // Text that doesn't parse, such as "", "-" or ".", is stored as 0.
                link.setUserValueNumber(Double.parseDouble(charSequence.toString()));
              } catch (NumberFormatException nfe) {
                link.setUserValueNumber(0);
              }
            } else if (classification.getFreeType() == Enums.eClassificationFreeType.MemoText) {
              link.setUserValueMemo(charSequence.toString());
            } else if (classification.getFreeType() == Enums.eClassificationFreeType.Text) {

              link.setUserValueText(charSequence.toString());
            }
            link.updateTBaseFields(UserFieldsActivity.this);
            reDao.createOrUpdate(link);
            draftIDs.add(link.getID());

          } catch (SQLException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
      });
    }

    mainLayout.addView(theEditText);
    return mainLayout;
  }

  //Hint is hidden while focused
  private ColorStateList getColourState()
  {
    // A ColorStateList uses the first row whose states match, so the focused row (transparent
    // hint) must come before the empty row, which matches any state.
    int[][] states = new int[][] {
            new int[] { android.R.attr.state_focused},
            new int[] {},

    };

    int[] colors = new int[] {
            Color.TRANSPARENT,
            getResources().getColor(R.color.hintColour),
    };

    return new ColorStateList(states, colors);
  }

  private LinearLayout makeCheckBox(final TClassification classification) {
    final LinearLayout mainLayout = makeLinearLayoutWithLabel(classification);

    final CheckBox theYesNo = (CheckBox) getLayoutInflater().inflate(R.layout.view_jobsheetcheckbox, null);

    if (theYesNo == null) {
      return mainLayout;
    }

    // Full width with fixed side margins, matching the date and time pickers' margins.
    LinearLayout.LayoutParams yesNoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    yesNoLayoutParams.setMargins(25, 10, 25, 10);
    theYesNo.setLayoutParams(yesNoLayoutParams);

    try {
      // A linked field shows its stored value. Otherwise a default of "Yes" in any case ticks the
      // box without creating a link, so a pre-ticked box that is never tapped stores nothing.
      if (checkIsLinked(classification.getServerID())) {
        final TClassificationLink link = getClassificationLink(classification.getServerID());
        theYesNo.setChecked(link.isUserValueYesNo());
      } else if (!classification.getDefaultValue().isEmpty() && classification.getDefaultValue().equalsIgnoreCase("Yes")) {
        theYesNo.setChecked(true);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    if(!editUserField)
    {
      theYesNo.setEnabled(false);
    }

    // A click listener rather than a checked-change listener, so the setChecked calls above don't
    // write; only user taps do.
    theYesNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          final TClassificationLink link = getClassificationLink(classification.getServerID());
          link.setDraft(true);
          link.setUserValueYesNo(theYesNo.isChecked());
          link.updateTBaseFields(UserFieldsActivity.this);
          reDao.createOrUpdate(link);
          draftIDs.add(link.getID());
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    });

    mainLayout.addView(theYesNo);
    return mainLayout;
  }

  private LinearLayout makeDatePicker(TClassification classification) {
    final LinearLayout mainLayout = makeLinearLayoutWithLabel(classification);

    final DatePickerTextView dateTv = (DatePickerTextView) getLayoutInflater().inflate(R.layout.view_datepickertextview, null);

    final TimePickerTextView timeTv = (TimePickerTextView) getLayoutInflater().inflate(R.layout.view_timepickertextview, null);

    dateTv.getDate();

    // Must run before the finally block attaches dateWatcher and timeWatcher, because those shared
    // fields hold this field's pair only until the next picker is built.
    createWatchers(classification,dateTv,timeTv);


    if (dateTv == null) {
      return mainLayout;
    }

    dateTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    ((LinearLayout.LayoutParams) dateTv.getLayoutParams()).setMargins(25, 10, 25, 10);

    timeTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    ((LinearLayout.LayoutParams) timeTv.getLayoutParams()).setMargins(25, 10, 25, 10);
    try
    {
      // Both pickers take the same stored DateTime; this happens before the listeners are
      // attached, so loading writes nothing.
      if (checkIsLinked(classification.getServerID()))
      {
        TClassificationLink link = getClassificationLink(classification.getServerID());
        dateTv.setDate(link.getUserValueDateTime());
        timeTv.setDate(link.getUserValueDateTime());
      }
      else if (!classification.getDefaultValue().isEmpty())
      {
        // Defaults are parsed as day/month/year hour:minute:second; a default that doesn't parse
        // just leaves both pickers without a hint.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try
        {
          Date thing = sdf.parse(classification.getDefaultValue());
          if (dateTv.getDate() == null)
          {
            dateTv.setHint(thing);
          }
          if (timeTv.getDate() == null)
          {
            timeTv.setHint(thing);
          }
        }
        catch (ParseException e)
        {
        }
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      //Add the listeners to both
      dateTv.addTextChangedListener(dateWatcher);
      // Attached in finally so both pickers get their listeners even when the link query above
      // fails.
      timeTv.addTextChangedListener(timeWatcher);
    }

    if(!editUserField)
    {
      dateTv.setEnabled(false);
      timeTv.setEnabled(false);
    }

    mainLayout.addView(dateTv);
    mainLayout.addView(timeTv);
    return mainLayout;
  }

  //Creates the boring old TextView with the label to identify the free/single field and configures the LinearLayout
  private LinearLayout makeLinearLayoutWithLabel(TClassification classification) {
    // Vertical box with a rounded background holding a 20sp label of the description; each builder
    // adds its widget below the label.
    LinearLayout mainLayout = new LinearLayout(this);
    LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    mainLayoutParams.setMargins(5, 5, 5, 5);
    mainLayout.setLayoutParams(mainLayoutParams);
    mainLayout.setOrientation(LinearLayout.VERTICAL);

    mainLayout.setBackgroundResource(R.drawable.menu_rounded_boxes);

    TextView theTextView = (TextView) getLayoutInflater().inflate(R.layout.view_bold_blue_textview, null);

    //Setup main TextView for display
    LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    textViewLayoutParams.setMargins(10, 10, 10, 10);
    theTextView.setLayoutParams(textViewLayoutParams);
    theTextView.setText(classification.getClassificationDescription());
    theTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

    mainLayout.addView(theTextView);

    return mainLayout;
  }

  //Menu setup
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.user_fields, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Save confirms drafts and closes; the Up arrow goes through onBackPressed, so it gets the
    // same save prompt as the back key.
    if (id == R.id.action_save) {
      saveFields();
    }
    else if (id == android.R.id.home)
    {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  public void saveFields()
  {
    // Clears the draft flag on every link written this session, including links archived by a
    // spinner change that were also added here.
    for(Integer id : draftIDs)
    {
      try
      {
        // queryForId gives null for a row that no longer exists; the NullPointerException that
        // follows is caught and that ID skipped.
        TClassificationLink link = reDao.queryForId(id);
        link.setDraft(false);
        reDao.update(link);
      }
      catch(NullPointerException npe)
      {
        continue;
      }
    }

    //Equipment also needs its own record and its job link updated
    if(selectedMode == MODE_EQUIPMENT && currentEquipment != null && currentJob != null)
    {
      // In equipment mode the equipment record is updated, and its link to the job gets fresh base
      // fields.
      currentEquipment.Update(this);

      TEquipmentLink link = TEquipmentLink.getEquipmentLinkBaseOnJobAndEquipment(getBaseContext(), currentJob.getServerID(), currentEquipment.getServerID());
      if(link != null)
      {
        link.updateTBaseFields(this);
        TEquipmentLink.getREDao(this).createOrUpdate(link);
      }
    }

    if(currentJob != null)
    {
      // Runs whenever a job was loaded, even when no link changed.
      Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
      currentJob.Update(this);
    }

    finish();
  }

  /**
   * Links added in this session are archived, not deleted. Every query here excludes archived
   * links, so they vanish from this screen. Links saved before are put back as they were read.
   */
  public void discardFields()
  {
    //Flag the new links as 'Archived' and move on
    for(Integer id : draftIDs)
    {
      // Links that existed before this session are put back below rather than archived.
      if (savedLinks.containsKey(id))
        continue;
      TClassificationLink link;
      try
      {
        // A missing row leads to a NullPointerException, which skips this ID.
        link = reDao.queryForId(id);
        link.setArchived(true);
        reDao.update(link);
      }
      catch(NullPointerException npe)
      {
        continue;
      }
    }
    // Writes back every snapshot, which also undoes archiving done by spinner changes, since those
    // links were snapshotted before being archived.
    for (TClassificationLink saved : savedLinks.values())
    {
      reDao.update(saved);
    }

    finish();
  }

  @Override
  public void onBackPressed() {
    // Prompts only when something was written this session; otherwise the activity closes
    // normally.
    if(draftIDs.size() > 0)
    {
      AlertDialog.Builder alertDialog = Util.createDialog(this, "Save changes?", "Save changes to user fields?", null);

      alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          saveFields();
        }
      });

      alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          discardFields();
        }
      });

      AlertDialog dialog = alertDialog.create();
      // Tapping outside the dialog doesn't dismiss it, so the user answers Yes or No.
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
    }
    else {
      super.onBackPressed();
    }
  }

  /**
   * Overwritten on each createWatchers call; makeDatePicker attaches them straight away, so each
   * date field keeps its own pair.
   */
  TextWatcher dateWatcher = null;
  TextWatcher timeWatcher = null;

  private void createWatchers(final TClassification classification, final DatePickerTextView dateTextView, final TimePickerTextView timeTextView)
  {
    // The picker's date when the watchers are built, before any stored value is set; it is written
    // back whenever the picker shows "None Set".
    final Date dateBefore = dateTextView.getDate();
    timeTextView.getDate();

    dateWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {
          TClassificationLink link = getClassificationLink(classification.getServerID());
          link.setDraft(true);

          if (charSequence.toString().equals("None Set")) {
            link.setUserValueDateTime(dateBefore);
          } else {
            // Picker text is parsed as day-month-year with dashes; when parsing fails, theDate
            // stays null and null is stored.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date theDate = null;
            try {
              theDate = sdf.parse(charSequence.toString());
            } catch (ParseException e) {
              e.printStackTrace();
            }

            // Keeps the time of day of the existing value: if the old value reads 14:05:30, the
            // newly picked day keeps 14:05:30.
            Date oldDate = link.getUserValueDateTime();
            if (theDate != null && oldDate != null) {
              Calendar newCal = Calendar.getInstance();
              newCal.setTime(theDate);
              Calendar oldCal = Calendar.getInstance();
              oldCal.setTime(oldDate);
              newCal.set(Calendar.HOUR_OF_DAY, oldCal.get(Calendar.HOUR_OF_DAY));
              newCal.set(Calendar.MINUTE, oldCal.get(Calendar.MINUTE));
              newCal.set(Calendar.SECOND, oldCal.get(Calendar.SECOND));
              theDate = newCal.getTime();
            }

            link.setUserValueDateTime(theDate);
          }
          link.updateTBaseFields(UserFieldsActivity.this);
          reDao.createOrUpdate(link);
          draftIDs.add(link.getID());
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    };

    timeWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {
          TClassificationLink link = getClassificationLink(classification.getServerID());
          link.setDraft(true);
          Calendar calendar = Calendar.getInstance();

          // Time is applied only when the link already has a date; otherwise nothing is written,
          // so the date must be set first.
          if(link.getUserValueDateTime() != null) {
            // Date.getYear counts years from 1900, hence the +1900; getMonth is zero-based, like
            // Calendar.MONTH.
            calendar.set(Calendar.YEAR, link.getUserValueDateTime().getYear() + 1900);
            calendar.set(Calendar.DAY_OF_MONTH, link.getUserValueDateTime().getDate());
            calendar.set(Calendar.MONTH, link.getUserValueDateTime().getMonth());

            // With "None Set" the hour and minute stay at the current clock time from
            // Calendar.getInstance.
            if (!charSequence.toString().equals("None Set")) {
              // Text "14:05" gives hour 14 and minute 5; seconds and milliseconds keep the values
              // Calendar.getInstance took from the clock.
              calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(charSequence.toString().split(":")[0]));
              calendar.set(Calendar.MINUTE, Integer.parseInt(charSequence.toString().split(":")[1]));
            }
            link.setUserValueDateTime(calendar.getTime());
            link.updateTBaseFields(UserFieldsActivity.this);
            reDao.createOrUpdate(link);
            draftIDs.add(link.getID());
          }
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    };
  }
}// /UserFieldsActivity
