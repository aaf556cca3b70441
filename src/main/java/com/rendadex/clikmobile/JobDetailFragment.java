/*
 * Shows one job as an editable job sheet. It loads the job from the fragment arguments, or starts
 * a blank one, and reads the user's privileges. It then fills the header labels, date and time
 * pickers, checkboxes and classification spinners, and builds a sliding quick menu that counts
 * each kind of linked record and opens the matching screen. Most edits stay in the widgets until
 * save(Handler) re-reads the job from the database on a background thread, copies the widget
 * values back onto it and writes it when something changed. Order matters: onCreate loads
 * privileges and the job, onCreateView binds the widgets, onViewCreated fills them, and onResume
 * and onActivityResult refresh the quick menu counts.
 */
package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.hiders.JobUploadUtils;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.HeaderSubsectionAdapter;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.Header;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.HeaderSubsectionBase;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.Subsection;
import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.custom_widgets.CustomDatePickerDialog;
import com.zalvodex.custom_widgets.DatePickerTextView;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.custom_widgets.TimePickerTextView;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TContact;
import com.zalvodex.models.TContactItem;
import com.zalvodex.models.TContactLink;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TLinker;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.zalvodex.util.Validation;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.slidinglayer.SlidingLayer;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds one TJob in currentJob for its whole life. The widgets carry the user's edits until
 * save(Handler) reads them back, while company and site changes are written to the database
 * straight away.
 */
public class JobDetailFragment extends Fragment {
    public static final String TAG = "JobDetailFragment";
    /**
     * Sliding layer that holds the quick menu list. The overflow menu item opens or closes it, and
     * tapping a quick menu row closes it before the row's action runs.
     */
    SlidingLayer slider2;
    TextView mJobTitleHeaderLabel, mJobCompanyHeaderLabel, mJobNumHeaderLabel,
            mCallDateLabel, mCallTimeLabel, mSiteLabel, mContactLabel, mSiteNumberLabel;
    QuicksandTextView mChangeJobTitle;
    Spinner mFaultCodeSpinner, mCategorySpinner, mStatusSpinner;
    ListView mStatusListView;
    LinearLayout mWorkToBeDoneContainer, mStartTimeContainer, mEndTimeContainer;

    DatePickerTextView mStartDateLabel, mEndDateLabel;
    TimePickerTextView mStartTimeLabel, mEndTimeLabel;

    EditText mOrderRefLabel, mJobRefLabel;
    CheckBox mAllDayCheckbox, mCompleteCheckbox;
    QuicksandTextView mWorkToBeDoneBox;
    ImageView mPin;

    /**
     * Child 0 is what showProgressScreen displays while the sheet loads; injectUIElements switches
     * to child 1 once the widgets and spinners are filled.
     */
    ViewFlipper mSwitcheroo;

    /**
     * Privilege flags set by getValidation. They decide whether the Change Job Company and Change
     * Job Site rows are added to the quick menu.
     */
    boolean editCompany, editSite;
    boolean saved = false;
    /**
     * More privilege flags from getValidation. The first four enable editing of the fault code,
     * category and status spinners and of the date and time widgets. The view flags hide counts or
     * rows in the quick menu and control the work-to-be-done box.
     */
    boolean faultCodeValidation, categoryValidation, statusValidation, dateValidation, viewNotes,
            viewWorkToBeDone, viewEquipment, viewUserFields, viewActualWorkDone;
    /**
     * Copied from whichever job getCurrentJob ends up holding, including a blank one.
     */
    String syncVersionGUID = "";
    int timesOpened = 0;
    /**
     * Key used both for the fragment argument and for the extra handed to most child screens. A
     * missing key or the value -1 means a new, blank job.
     */
    public static final String job_id = "JOB_ID";
    /**
     * The time labels are compared with this text to tell an unset time from an "HH:mm" value;
     * such labels are skipped when parsing.
     */
    public static final String PLACEHOLDER = "None Set";

    /**
     * The job being edited. save(Handler) replaces it with a fresh copy read from the database on
     * its background thread.
     */
    private TJob currentJob;

    /**
     * Widgets whose state survives recreation. A widget's index in this list forms its bundle key
     * "VIEW_" plus the index, so save and restore depend on the order set in injectUIElements.
     */
    ArrayList<View> views;

    /**
     * The status entry that was selected when the sheet loaded. It is used to put the status
     * spinner back when marking the job complete fails validation.
     */
    private TClassification currentClassification;
    int allDayCounter = 0;
    int completeCounter = 0;
    /**
     * True while injectUIElements sets the checkboxes from the loaded job.
     */
    boolean loadingJob = false;

    int currentJobHash = 1;

    /**
     * The digits in this pattern are literal text, so format always writes 00:00:00. Parsing that
     * text back gives the same day at midnight in the written zone.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd 00:00:00 zzz yyyy");
    /**
     * Parsing with this pattern gives a time of day on the epoch day, which is how the job's split
     * time parts are held.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdfForJob = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Used by save(Handler) to pass a time part on as "HH:mm" text when the full timestamps are
     * rebuilt.
     */
    SimpleDateFormat sdfForTimeJob = new SimpleDateFormat("HH:mm");

    /**
     * Loads the job named by the job_id argument into currentJob and returns it. getArguments()
     * must not be null, or this call fails. An ID that cannot be loaded falls back to a blank TJob
     * rather than null, so the rest of the class can assume a job exists. For a loaded job, the
     * stored start and end timestamps are each split into a date part and a time part, which the
     * date and time widgets show separately.
     */
    public TJob getCurrentJob() {
        //If there's no arguments, we're most likely here dealing with a 'create a new job' type
        //request.
        if (!getArguments().containsKey(JobDetailFragment.job_id) || getArguments().getInt(job_id) == -1) {
            currentJob = new TJob();

        } else {
            currentJob = TJob.getJobByID(getActivity(), getArguments().getInt(job_id), true);
            // check job was got.
            if (currentJob != null) {

                if (currentJob.getStartDate() != null) {

                    // Worked example: a start of 14:05 on some day gives a date part of that day
                    // at 00:00 through simpleDateFormat. sdf gives a time part of 14:05:00 on the
                    // epoch day.
                    String dateString = simpleDateFormat.format(currentJob.getStartDate());
                    String timeString = sdf.format(currentJob.getStartDate());

                    // A parse error is only printed, which leaves that split part unset, and the
                    // date and time widgets then get nothing for it.
                    try {
                        currentJob.setsDate(simpleDateFormat.parse(dateString));
                        currentJob.setsTime(sdf.parse(timeString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                if (currentJob.getEndDate() != null) {

                    String dateString = simpleDateFormat.format(currentJob.getEndDate());
                    String timeString = sdf.format(currentJob.getEndDate());


                    try {
                        currentJob.seteTime(sdf.parse(timeString));
                        currentJob.seteDate(simpleDateFormat.parse(dateString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                //Set the 'Job Since Looked at' property.
                currentJob.setJobRead(true);
            } else {
                // if it can't be got, then make a new one.
                currentJob = new TJob();
            }
        }

        // Read after every branch, so a blank job contributes its own GUID value as well.
        syncVersionGUID = currentJob.getSyncVersionGUID();

        return currentJob;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics and exception handling are set up before the job or the privileges are read.
        AnalyticsAPIManager.SetupFlurry(getActivity());
        ExceptionHandler.setupExceptionHandling(getActivity());
        views = new ArrayList<>();

        // Lets onCreateOptionsMenu inflate the menu whose save, upload and overflow items
        // onOptionsItemSelected handles.
        setHasOptionsMenu(true);
        // Privileges are read before the job so that both are ready when onViewCreated fills the
        // widgets; onViewCreated and injectUIElements branch on these flags.
        getValidation();
        getCurrentJob();

    }

    /**
     * Reads each privilege once per fragment creation. A change of privilege only takes effect
     * when the fragment is created again.
     */
    private void getValidation() {
        statusValidation = PermissionUtils.hasPriv(getActivity(), "ClikJobsCanEditStatus");
        faultCodeValidation = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanEditFaultCode");
        categoryValidation = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanEditCategory");
        dateValidation = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanEditJobDates");
        viewNotes = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanViewNotes");
        viewActualWorkDone = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanViewActualWork");
        viewWorkToBeDone = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanViewWorkToBeDone");
        viewEquipment = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanViewEquipment");
        viewUserFields = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanViewUserFields");
        editCompany = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanEditJobCompany");
        editSite = PermissionUtils.hasPriv(getActivity().getApplicationContext(), "ClikJobsCanEditJobSite");
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshQuickMenu needs mStatusListView, which onCreateView binds. Any failure is only
        // printed and leaves the previous menu in place.
        try {
            refreshQuickMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The quick menu is a drawer that slides out over the screen and contains quick
     * links to different sub-sections of the job. This method populates that with information
     * based on the loaded job and in-line with any user validation that is set.
     */
    public void refreshQuickMenu() throws Exception {
        Log.e("1", "Refresh Quick Menu");
        // Rows are built in display order. Headers split the list into Descriptions, General and
        // Tools, and each Subsection carries a tag that the click listener below dispatches on.
        ArrayList<HeaderSubsectionBase> list = new ArrayList<>();

        String actionList = "";
        String timeItemText = "";
        String materialItemText = "";
        String miscItemText = "";
        String equipmentText = "";
        String notesText = "";
        String userFieldsText = "";
        String wtbdText = "";
        String actualWorkText = "";
        String equipmentActionListText = "";

        // Each count is read on its own. A SQLException for one count sets just that count to 0,
        // so the rest of the menu still builds.
        long equipmentCount, mCount, tCount, misccount, noteCount, aLCount, cLCount, lCount,
                imageCount, workToBeDoneCount, actualWorkCount, equipmentActionLists;

        // get each count required to populate the quick menu.
        int jobServerID = currentJob.getServerID();
        try {
            // Counts are keyed by the job's server ID, whereas most child screens opened from this
            // menu receive the local ID under job_id.
            mCount = TJobItem.getCountForJob(getActivity(), jobServerID, Enums.eItemType.Material);
        } catch (SQLException e) {
            mCount = 0;
        }
        try {
            tCount = TJobItem.getCountForJob(getActivity(), jobServerID, Enums.eItemType.Time);
        } catch (SQLException e) {
            tCount = 0;
        }

        try {
            misccount = TJobItem.getCountForJob(getActivity(), jobServerID, Enums.eItemType.Misc);
        } catch (SQLException e) {
            misccount = 0;
        }

        try {
            aLCount = TActionList.getCountForJob(getActivity(), jobServerID);
        } catch (SQLException e) {
            aLCount = 0;
        }

        try {
            cLCount = TClassificationLink.getCountForJob(getActivity(), jobServerID);
        } catch (SQLException e) {
            cLCount = 0;
        }

        // Without the equipment privilege the count stays 0. The Equipment row is still listed,
        // with empty sub text.
        if (viewEquipment) {
            try {
                equipmentCount = TEquipmentLink.getCountForJob(getActivity(), jobServerID);
            } catch (SQLException e) {
                equipmentCount = 0;
            }
        } else {
            equipmentCount = 0;
        }


        try {
            TLinker.getCountForJob(getActivity(), jobServerID);
        } catch (SQLException e) {
        }

        try {
            // Notes are counted by kind. ActualWorkDone, WorkToBeDone and Notes each feed a
            // different Descriptions row.
            actualWorkCount = TNote.getCountForJob(getActivity(), jobServerID, "ActualWorkDone");
        } catch (SQLException e) {
            actualWorkCount = 0;
        }
        try {
            workToBeDoneCount = TNote.getCountForJob(getActivity(), jobServerID, "WorkToBeDone");
        } catch (SQLException e) {
            workToBeDoneCount = 0;
        }


        try {
            noteCount = TNote.getCountForJob(getActivity(), jobServerID, "Notes");
        } catch (SQLException e) {
            noteCount = 0;
        }

        try {
            imageCount = TSignatureInstance.getCountForJob(getActivity(), jobServerID);
        } catch (SQLException e) {
            imageCount = 0;
        }

        try {
            lCount = TDocument.getCountForJob(getActivity(), jobServerID);
        } catch (SQLException e) {
            lCount = 0;
        }

        try {
            equipmentActionLists = TEquipmentActionListLink.getCountForJob(getActivity(), jobServerID);
        } catch (SQLException e) {
            Log.e("SQL EXCEPTION", e.toString());
            equipmentActionLists = 0;
        }

        // Sub text is empty for a zero count and singular for exactly one. For example, 1 gives "1
        // action list" and 3 gives "3 action lists". The item counts below follow the same rule.
        if (aLCount != 0)
            actionList = aLCount > 1 ? String.format("%d action lists", aLCount) : String.format("%d action list", aLCount);
        if (tCount != 0)
            timeItemText = tCount > 1 ? String.format("%d time items", tCount) : String.format("%d time item", tCount);
        if (mCount != 0)
            materialItemText = mCount > 1 ? String.format("%d material items", mCount) : String.format("%d material item", mCount);
        if (misccount != 0)
            miscItemText = misccount > 1 ? String.format("%d misc items", misccount) : String.format("%d misc item", misccount);
        if (equipmentCount != 0)
            equipmentText = equipmentCount > 1 ? String.format("%d pieces of equipment", equipmentCount) : String.format("%d piece of equipment", equipmentCount);
        // Note counts are shown only with the matching view privilege. Without it the Descriptions
        // row is still listed, but with empty sub text.
        if (viewNotes && noteCount != 0)
            notesText = noteCount > 1 ? String.format("%d notes", noteCount) : String.format("%d note", noteCount);
        if (viewWorkToBeDone && workToBeDoneCount != 0)
            wtbdText = workToBeDoneCount > 1 ? String.format("%d notes", workToBeDoneCount) : String.format("%d note", workToBeDoneCount);
        if (viewActualWorkDone && actualWorkCount != 0)
            actualWorkText = actualWorkCount > 1 ? String.format("%d notes", actualWorkCount) : String.format("%d note", actualWorkCount);
        // User field counts need viewUserFields, the same flag that decides whether the User
        // Fields row exists at all.
        if (viewUserFields && cLCount != 0)
            userFieldsText = cLCount > 1 ? String.format("%d classification links", cLCount) : String.format("%d classification link", cLCount);
        // This text has no singular form, so a count of 1 gives "1 equipment action lists".
        if (equipmentActionLists > 0)
            equipmentActionListText = String.format("%d equipment action lists", equipmentActionLists);

        // the subsection lists for general and descriptions.
        Subsection changeSite = new Subsection("Change Job Site", "", HeaderSubsectionBase.eTag.ChangeSite);
        Subsection changeCompany = new Subsection("Change Job Company", "", HeaderSubsectionBase.eTag.ChangeCompany);
        Subsection changeContact = new Subsection("Change Job Contact", "", HeaderSubsectionBase.eTag.ChangeContact);
        Subsection quickMenuEquipment = new Subsection("Equipment", equipmentText, HeaderSubsectionBase.eTag.Equipment);
        Subsection quickMenuActionList = new Subsection("Action Lists", actionList, HeaderSubsectionBase.eTag.ActionLists);
        Subsection quickMenuTimeItem = new Subsection("Time Items", timeItemText, HeaderSubsectionBase.eTag.TimeItems);
        Subsection quickMenuMaterialItem = new Subsection("Material Items", materialItemText, HeaderSubsectionBase.eTag.MaterialItems);
        Subsection quickMenuMiscItem = new Subsection("Misc Items", miscItemText, HeaderSubsectionBase.eTag.MiscItems);
        // Built only with the privilege and added further down under the same check, so a null row
        // never reaches the adapter.
        Subsection quickMenuUserFields = viewUserFields ? new Subsection("User Fields", userFieldsText, HeaderSubsectionBase.eTag.UserFields) : null;
        // Signature sub text follows the same plural rule: 0 gives "", 1 gives "1 signature" and 2
        // gives "2 signatures".
        Subsection imageText = new Subsection("Signatures", imageCount > 0 ? (imageCount > 1 ? String.format("%d signatures", imageCount) : String.format("%d signature", imageCount)) : "", HeaderSubsectionBase.eTag.Signatures);
        Subsection engineersSchedule = new Subsection("Engineer's Schedule", "", HeaderSubsectionBase.eTag.EngineersSchedule);
        Subsection equipmentActionListSub = new Subsection("Equipment Action Lists", equipmentActionLists > 0 ? String.format("%d equipment action lists", equipmentActionLists) : equipmentActionListText, HeaderSubsectionBase.eTag.EquipmentActionLists);

        // create the lists.
        list.add(new Header("Descriptions"));
        // These three rows use the tags that the click listener hands to openNotes, which passes
        // them on to NotesActivity.
        list.add(new Subsection("Work To Be Done", wtbdText, HeaderSubsectionBase.eTag.WorkToBeDone));
        list.add(new Subsection("Actual Work Done", actualWorkText, HeaderSubsectionBase.eTag.ActualWorkDone));
        list.add(new Subsection("Notes", notesText, HeaderSubsectionBase.eTag.Notes));
        list.add(new Header("General"));

        // Company and site rows appear only with their edit privileges and sit at the top of the
        // General section.
        if (editCompany) {
            list.add(changeCompany);
        }
        if (editSite) {
            list.add(changeSite);
        }

        list.add(quickMenuActionList);
        list.add(quickMenuTimeItem);
        list.add(quickMenuMaterialItem);
        list.add(quickMenuMiscItem);
        list.add(quickMenuEquipment);
        list.add(equipmentActionListSub);
        if (viewUserFields) {
            list.add(quickMenuUserFields);
        }
        list.add(imageText);
        list.add(engineersSchedule);
        list.add(new Header("Tools"));
        // The image count comes from TDocument. For example, 2 gives "2 images" on the Tools row.
        list.add(new Subsection("Attach image to job", lCount > 0 ? (lCount > 1 ? String.format("%d images", lCount) : String.format("%d image", lCount)) : "", HeaderSubsectionBase.eTag.AttachImage));

        // Each refresh builds a new adapter, replacing all previous rows and counts.
        HeaderSubsectionAdapter adapter = new HeaderSubsectionAdapter(getActivity(),
                R.layout.view_jobsheet_spinner_textview, list);

        mStatusListView.setAdapter(adapter);
        mStatusListView.setClickable(true);
        // The listener is set again on every refresh, replacing the previous one.
        mStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows carry a HeaderHolder tag and do nothing when tapped.
                if (view.getTag() instanceof HeaderSubsectionAdapter.HeaderHolder) return;

                HeaderSubsectionAdapter.SubsectionHolder s = (HeaderSubsectionAdapter.SubsectionHolder) view.getTag();
                // The drawer is closed before any row's action runs.
                slider2.closeLayer(true);

                if (s.tag == HeaderSubsectionBase.eTag.Save) {
                    save();
                } else if (s.tag == HeaderSubsectionBase.eTag.Cancel) {
                    cancelClicked();
                } else if (s.tag == HeaderSubsectionBase.eTag.Equipment) {
                    openEquipmentList();
                } else if (s.tag == HeaderSubsectionBase.eTag.ActionLists) {
                    openActionLists();
                } else if (s.tag == HeaderSubsectionBase.eTag.TimeItems) {
                    openTimeItems();
                } else if (s.tag == HeaderSubsectionBase.eTag.MaterialItems) {
                    openMaterialItemsList();
                } else if (s.tag == HeaderSubsectionBase.eTag.MiscItems) {
                    openMiscItems();
                } else if (s.tag == HeaderSubsectionBase.eTag.UserFields) {
                    userFields();
                } else if (s.tag == HeaderSubsectionBase.eTag.Notes
                        || s.tag == HeaderSubsectionBase.eTag.WorkToBeDone
                        || s.tag == HeaderSubsectionBase.eTag.ActualWorkDone) {
                    // The row's tag tells NotesActivity which kind of note to show.
                    openNotes(s.tag);
                } else if (s.tag == HeaderSubsectionBase.eTag.AttachImage) {
                    attachImageToJob();
                } else if (s.tag == HeaderSubsectionBase.eTag.Signatures) {
                    openSignatures();
                } else if (s.tag == HeaderSubsectionBase.eTag.EngineersSchedule) {
                    openEngineersSchedule();
                } else if (s.tag == HeaderSubsectionBase.eTag.ChangeSite) {
                    changeSite();
                } else if (s.tag == HeaderSubsectionBase.eTag.ChangeCompany) {
                    changeCompany();
                } else if (s.tag == HeaderSubsectionBase.eTag.EquipmentActionLists) {
                    openEquipmentActionList();
                }
            }
        });
        Log.e("1", "Refresh Quick Menu END");

    }

    /**
     * Sends the server ID under SERVER_ID, unlike most screens here, which receive the local ID
     * under job_id.
     */
    private void openEquipmentActionList() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), JobEquipmentActionLists.class);
        intent.putExtra("SERVER_ID", currentJob.getServerID());
        // Request code 53 is shared by every child screen; onActivityResult does not look at it.
        startActivityForResult(intent, 53);
    }

    /**
     * Lets the user pick a new company from every company stored on the device. The choice is
     * written to the job at once, the job is saved, and then the site picker opens so the user
     * chooses an address of that company.
     */
    private void changeCompany() {
        if (currentJob == null)
            return;

        // The list is copied so that the dialog's click handler can index into it after this
        // method returns.
        final ArrayList<TCompany> CompanyList = new ArrayList<>(TCompany.getList(getActivity()));

        // if we don't have any companies in the db, we can't do much.
        if (CompanyList.isEmpty()) {
            Toaster.makeToast(getActivity(), "You have no companies on the device");
            return;
        }

        // create an array for the list of companies, set each item
        // to the companies string.
        String[] items = new String[CompanyList.size()];
        int i = 0;
        // Each label's index matches the company's index in CompanyList, and onClick relies on
        // that match through which.
        for (TCompany company : CompanyList)
            items[i++] = company.toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose company..");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen company becomes the location, main and invoice company in one step.
                currentJob.LocationCompany = CompanyList.get(which);
                currentJob.setLocationCompanyID(currentJob.LocationCompany.getServerID());

                currentJob.Company = currentJob.LocationCompany;
                currentJob.setCompanyID(currentJob.getLocationCompanyID());

                currentJob.InvoiceCompany = currentJob.LocationCompany;
                currentJob.setInvoiceCompanyID(currentJob.getLocationCompanyID());

                // The old site belonged to the previous company. It and both site labels are
                // cleared, and changeSite below asks for a new one.
                currentJob.setLocationAddressID(0);
                currentJob.LocationAddress = null;

                mSiteLabel.setText("");
                mSiteNumberLabel.setText("");

                // The global flag makes save(Handler) write the job even when its re-read copy
                // reports no change.
                Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
                // Writing here, before save re-reads the job by ID, keeps the new company in the
                // copy that save works on.
                currentJob.Update(getActivity());

                mJobCompanyHeaderLabel.setText(currentJob.Company.toString());

                // save runs on its own thread, while the site dialog below opens straight away.
                save();

                changeSite();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Lets the user pick one of the location company's addresses as the job site. The choice is
     * written at once, the site labels and phone number are refreshed, and the job is saved.
     */
    private void changeSite() {
        if (currentJob == null)
            return;

        // get a list of addresses for the job's company
        List<TAddress> list = null;

        try {
            // Sites come from the job's location company, so after changeCompany they are the new
            // company's addresses.
            list = TAddress.getList(getActivity(), currentJob.getLocationCompanyID());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // show the list
        if (list == null || list.size() == 0) {
            // A failed query, which leaves list null, and a company with no addresses both end
            // here with a toast.
            Toaster.makeLongToast(getActivity(), "This company has no sites.");
            return;
        }

        String[] sites = new String[list.size()];
        int i = 0;
        for (TAddress address : list)
            sites[i++] = address.toString();

        final List<TAddress> finalAddresses = list;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose site..");
        builder.setItems(sites, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both the label array and finalAddresses, which were filled in the
                // same order.
                currentJob.LocationAddress = finalAddresses.get(which);
                currentJob.setLocationAddressID(currentJob.LocationAddress.getServerID());

                Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
                // Written before save re-reads the job, as in changeCompany, so the new site
                // survives the re-read.
                currentJob.Update(getActivity());

                // Only the multi-line address is shown here. injectUIElements also puts a
                // non-default description above it.
                mSiteLabel.setText(currentJob.LocationAddress.getAddressMultiLine());

                try {
                    // Finds the site's phone number: contact items with the address grouping on
                    // the "[Address]" table whose type is Telephone or Mobile. The first result is
                    // shown. An empty result leaves the number label as it was, which after
                    // changeCompany means blank.
                    Where<TContactItem, Integer> where = TContactItem.getREDao(getActivity()).queryBuilder().where();
                    where.and(
                            where.eq("ForeignGrouping", currentJob.LocationAddress.getGrouping()),
                            where.eq("ForeignTable", "[Address]"),
                            where.or(
                                    where.eq("ContactType", Enums.eContactMethod.Telephone),
                                    where.eq("ContactType", Enums.eContactMethod.Mobile)
                            )
                    );

                    List<TContactItem> items = where.query();
                    if (!Util.isNullOrEmpty(items)) {
                        mSiteNumberLabel.setText(items.get(0).getValue());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                save();

                try {
                    // Refreshes this job's row in the planning list. A failure there is only
                    // printed.
                    EngineerPlanningListAndAdapterHolder.getAdapter(getActivity()).updateJobInListByPK(currentJob.getID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds the widgets. Filling them waits for onViewCreated, by which time onCreate has
        // loaded the privileges and the job.
        View view = inflater.inflate(R.layout.fragment_job_detail, container, false);

        mJobTitleHeaderLabel = (TextView) view.findViewById(R.id.jobTitleHeaderLabel);
        mSiteLabel = (TextView) view.findViewById(R.id.siteLabel);
        mJobCompanyHeaderLabel = (TextView) view.findViewById(R.id.jobCompanyHeaderLabel);
        mSiteNumberLabel = (TextView) view.findViewById(R.id.siteNumberLabel);
        mJobNumHeaderLabel = (TextView) view.findViewById(R.id.jobNumHeaderLabel);
        mContactLabel = (TextView) view.findViewById(R.id.contactLabel);
        mFaultCodeSpinner = (Spinner) view.findViewById(R.id.faultCodeSpinner);
        mCategorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);
        mOrderRefLabel = (EditText) view.findViewById(R.id.orderRefLabel);
        mJobRefLabel = (EditText) view.findViewById(R.id.jobRefLabel);
        mStartDateLabel = (DatePickerTextView) view.findViewById(R.id.startDateLabel);
        mStartTimeLabel = (TimePickerTextView) view.findViewById(R.id.startTimeLabel);
        mStartTimeContainer = (LinearLayout) view.findViewById(R.id.startTimeContainer);
        mCallDateLabel = (TextView) view.findViewById(R.id.callDateLabel);
        mCompleteCheckbox = (CheckBox) view.findViewById(R.id.completeCheckbox);
        mEndDateLabel = (DatePickerTextView) view.findViewById(R.id.endDateLabel);
        mEndTimeLabel = (TimePickerTextView) view.findViewById(R.id.endTimeLabel);
        mEndTimeContainer = (LinearLayout) view.findViewById(R.id.endTimeContainer);
        mCallTimeLabel = (TextView) view.findViewById(R.id.callTimeLabel);
        mAllDayCheckbox = (CheckBox) view.findViewById(R.id.allDayCheckbox);
        mStatusSpinner = (Spinner) view.findViewById(R.id.statusSpinner);
        mSwitcheroo = (ViewFlipper) view.findViewById(R.id.switcheroo);
        mStatusListView = (ListView) view.findViewById(R.id.status_list_view);
        slider2 = (SlidingLayer) view.findViewById(R.id.slidingPaneLayout2);
        mWorkToBeDoneBox = (QuicksandTextView) view.findViewById(R.id.workToBeDoneBox);
        mWorkToBeDoneContainer = (LinearLayout) view.findViewById(R.id.workToBeDoneContainer);
        mPin = (ImageView) view.findViewById(R.id.pin);
        mChangeJobTitle = (QuicksandTextView) view.findViewById(R.id.changeJobTitle);
        return view;
    }

    public void openEngineersSchedule() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), EngineersScheduleActivity.class);
        // This screen, like most below, receives the local ID under job_id.
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    public void openSignatures() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), SignatureListActivity.class);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    public void openNotes(HeaderSubsectionBase.eTag eTag) {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), NotesActivity.class);
        // NotesActivity receives the quick menu tag, so one screen serves all three kinds of note.
        intent.putExtra("TAG", eTag);
        intent.putExtra(job_id, currentJob.getID());
        intent.putExtra("MODE", 1);
        startActivityForResult(intent, 53);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading child is shown first. injectUIElements switches to the sheet at its end.
        showProgressScreen();
        if (viewWorkToBeDone) {
            setupWorkToBeDoneBox();
        }
        // When savedInstanceState is present, its values replace the job's values in the widgets
        // listed in views.
        injectUIElements(savedInstanceState);
    }

    /**
     * Fills the work-to-be-done box with the job's WorkToBeDone notes, one per line, or with a
     * prompt when there are none. onActivityResult calls it again after every child screen
     * returns.
     */
    public void setupWorkToBeDoneBox() {
        if (currentJob == null)
            return;
        mWorkToBeDoneContainer.setEnabled(true);
        // The container takes the taps. The box itself is disabled and only shows text.
        mWorkToBeDoneBox.setEnabled(false);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotes(HeaderSubsectionBase.eTag.WorkToBeDone);
            }
        };
        // setOnClickListener also makes the container clickable, so each call makes taps work
        // again before the note check below.
        mWorkToBeDoneContainer.setOnClickListener(onClickListener);

        // get the note for the currently selected job.
        List<TNote> list = new ArrayList<>();

        // if the user has privs. to view the work to be done
        if (viewWorkToBeDone) {
            // Notes are looked up by the job's server ID, the "[Job]" table and the WorkToBeDone
            // kind.
            list = TNote.getList(getActivity(), currentJob.getServerID(), "[Job]", "WorkToBeDone");
        }

        // if the note found is null, or empty.
        if (list == null || list.size() == 0) {
            mWorkToBeDoneBox.setText("Tap here to enter 'work to be done details'");

        } else {
            mWorkToBeDoneBox.setText("");
            // Each note is trimmed and given a dash and a newline. For example, notes " Check
            // boiler " and "Replace valve" give "- Check boiler", then "- Replace valve" on the
            // next line.
            for (TNote note : list) {
                // format the string.. add a new line.
                String temp = note.getNotes_PlainText().trim();
                temp = "- " + temp;
                temp += "\n";
                // set the text.
                mWorkToBeDoneBox.append(temp);
            }
            // The final trim removes the newline left after the last note.
            mWorkToBeDoneBox.setText(mWorkToBeDoneBox.getText().toString().trim());
            // While notes exist the container stops taking taps. The quick menu's Work To Be Done
            // row still opens the notes.
            mWorkToBeDoneContainer.setClickable(false);
        }
    }


    // add the custom ui elements which require an additional setup, for example, onclick
    // listeners
    public void injectUIElements(final Bundle savedInstanceState) {
        // The order of these adds fixes each widget's VIEW_ index, used both by
        // onSaveInstanceState and by the restore at the end of this method. The method fills the
        // sheet from currentJob in memory, and the cancel dialog calls it again to drop unsaved
        // widget edits.
        views.add(mOrderRefLabel);
        views.add(mJobRefLabel);
        views.add(mStartDateLabel);
        views.add(mEndDateLabel);
        views.add(mStartTimeLabel);
        views.add(mEndTimeLabel);
        views.add(mAllDayCheckbox);
        views.add(mCompleteCheckbox);
        views.add(mStatusSpinner);
        views.add(mCategorySpinner);
        views.add(mFaultCodeSpinner);

        // Without an edit privilege the widget is disabled but is still filled below.
        if (!categoryValidation)
            mCategorySpinner.setEnabled(false);
        if (!faultCodeValidation)
            mFaultCodeSpinner.setEnabled(false);
        if (!dateValidation)
            mAllDayCheckbox.setEnabled(false);
        if (!statusValidation) {
            mStatusSpinner.setEnabled(false);
        } else {
            // This listener is attached only with the status privilege. Without it the spinner is
            // disabled and holds only the job's own status.
            mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    TClassification classification = (TClassification) mStatusSpinner.getItemAtPosition(i);

                    // Any selection whose description is COMPLETE in any letter case, such as
                    // "Complete", ticks the box. Ticking it runs the completion check in the
                    // listener below.
                    if (classification != null && classification.getClassificationDescription().toUpperCase().equals("COMPLETE")) {
                        mCompleteCheckbox.setChecked(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }

        //When job is changed to complete, update the status to the
        //'complete' option
        mCompleteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticks made while a job is loading skip validation and leave the job's complete
                // flag as it was loaded.
                if (loadingJob) return;
                if (b) {
                    //Validate
                    // check if the job is valid to be marked as complete
                    boolean shouldAllowComplete;

                    // A user setting decides whether completion has to pass validation.
                    TUserSetting userSetting = TUserSetting.getValidationCheckSetting(getActivity());

                    // check if we should run the validation check
                    if (userSetting != null && !(userSetting.getValue().equals("1") || userSetting.getValue().equals("3"))) {
                        shouldAllowComplete = true; // always allow.

                    } else {
                        // validate job for completion
                        shouldAllowComplete = new Validation().optionValidate(Enums.eValidationObject.TJob, "JobCompletion",
                                getActivity(), currentJob.getServerID());
                    }

                    //See if it's valid to be set to complete.
                    if (shouldAllowComplete) {
                        // The completion time is set now. save(Handler) sets it again from the
                        // checkbox.
                        currentJob.setComplete(true);
                        currentJob.setCompleteDate(new Date());
                        // Every status whose description is COMPLETE is selected in turn, with no
                        // break, so the last match wins. The status listener then finds the box
                        // already ticked, so no further change event fires.
                        for (int i = 0; i < mStatusSpinner.getCount(); i++) {
                            if (((TClassification) mStatusSpinner.getItemAtPosition(i)).getClassificationDescription().toUpperCase().equals("COMPLETE")) {
                                mStatusSpinner.setSelection(i, true);
                            }
                        }

                    } else {
                        // Failed validation: the flag is cleared, the status spinner is put back,
                        // the box is unticked and the stored validation message is shown.
                        currentJob.setComplete(false);

                        // user has attempted to mark this job as complete,
                        // however there is an invalid job error.
                        if (currentClassification == null) {
                            // With no status remembered from loading, the spinner is rebuilt from
                            // this list and the job's stored status is selected. With the status
                            // privilege, this list has no blank first entry.
                            List<TClassification> list;

                            if (!statusValidation)
                                list = TClassification.getClassificationByID(getActivity(), currentJob.getStatusClassificationID());
                            else {
                                list = TClassification.getJobStatusClassificationList(getActivity());
                            }

                            getCurrentClassification(list);
                        } else {
                            // getPosition finds currentClassification because it is the same
                            // object that was placed in the adapter when the sheet loaded.
                            mStatusSpinner.setSelection(((ArrayAdapter<TClassification>) mStatusSpinner.getAdapter()).getPosition(currentClassification));
                        }

                        // Unticking calls this listener again with false, which clears the job's
                        // complete flag once more.
                        mCompleteCheckbox.setChecked(false);

                        String message = new Preferences().getString(getActivity(), Config.Prefs.VALIDATION_ERROR);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setTitle("Cannot complete job");
                        // Both buttons only close the dialog. The box stays unticked whichever one
                        // is pressed.
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        //Leave this
                                    }
                                });
                        alertDialogBuilder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        //Leave this
                                    }
                                });
                        alertDialogBuilder.setCancelable(true);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();

                    }
                } else {
                    currentJob.setComplete(false);
                }
            }
        });

        // Shows or hides the start and end time rows as the all-day box changes.
        mAllDayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //calls made while the job is loaded are ignored.
                if (!loadingJob) {
                    // With the date privilege, ticking hides both time rows and unticking shows
                    // them again.
                    if (dateValidation) {

                        if (b) {
                            mStartTimeContainer.setVisibility(View.GONE);
                            mEndTimeContainer.setVisibility(View.GONE);
                        } else {
                            mStartTimeContainer.setVisibility(View.VISIBLE);
                            mEndTimeContainer.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Without the date privilege, the box is disabled the first time it
                        // changes outside loading.
                        mAllDayCheckbox.setEnabled(false);
                    }
                }
                // The counter moves on every change, including changes made while a job is
                // loading.
                allDayCounter++;
            }
        });

        if (dateValidation) {
            // Opens a 24-hour time picker for the start time. The chosen value goes to both the
            // label and the job's start time part.
            mStartTimeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            try {
                                // Zero-padding example: hour 9 and minute 5 give "09:05" on the
                                // label, and the time part is parsed from "09:05:00" with sdf.
                                mStartTimeLabel.setText(((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay) + ":" + ((minute < 10) ? "0" + minute : minute));
                                currentJob.setsTime(sdf.parse(((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay) + ":" + ((minute < 10) ? "0" + minute : minute) + ":00"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    String oldTime = mStartTimeLabel.getText().toString();
                    Calendar cal = Calendar.getInstance();
                    if (!Util.isNullOrEmpty(oldTime) && !oldTime.equals(PLACEHOLDER))
                        try {
                            cal.setTime(sdf.parse((oldTime)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    // The dialog opens at the label's time, or at the current time when the label
                    // shows PLACEHOLDER. Any other label text must be in "H:M" form for the split
                    // and parseInt to work.
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int minute = Calendar.getInstance().get(Calendar.MINUTE);

                    if (!mStartTimeLabel.getText().toString().equals(PLACEHOLDER))
                        hour = Integer.parseInt(mStartTimeLabel.getText().toString().split(":")[0]);
                    if (!mStartTimeLabel.getText().toString().equals(PLACEHOLDER))
                        minute = Integer.parseInt(mStartTimeLabel.getText().toString().split(":")[1]);

                    // The final true selects 24-hour mode, which matches the "HH:mm" text the
                    // labels use.
                    TimePickerDialog dialog = new TimePickerDialog(
                            getActivity(),
                            callback,
                            hour,
                            minute,
                            true
                    );

                    // Cancel only closes the dialog, so the label and the job keep their previous
                    // time.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();

                }
            });
        } else {
            mStartTimeLabel.setEnabled(false);
        }

        if (dateValidation) {
            // Same flow as the start time, writing the end label and the job's end time part.
            mEndTimeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            try {
                                mEndTimeLabel.setText(((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay) + ":" + ((minute < 10) ? "0" + minute : minute));
                                currentJob.seteTime(sdf.parse(((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay) + ":" + ((minute < 10) ? "0" + minute : minute) + ":00"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    String oldTime = mEndTimeLabel.getText().toString();
                    Calendar cal = Calendar.getInstance();
                    if (!Util.isNullOrEmpty(oldTime) && !oldTime.equals(PLACEHOLDER))
                        try {
                            cal.setTime(sdf.parse(oldTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int minute = Calendar.getInstance().get(Calendar.MINUTE);

                    if (!mEndTimeLabel.getText().toString().equals(PLACEHOLDER))
                        hour = Integer.parseInt(mEndTimeLabel.getText().toString().split(":")[0]);
                    if (!mEndTimeLabel.getText().toString().equals(PLACEHOLDER))
                        minute = Integer.parseInt(mEndTimeLabel.getText().toString().split(":")[1]);


                    TimePickerDialog dialog = new TimePickerDialog(
                            getActivity(),
                            callback,
                            hour,
                            minute,
                            true
                    );


                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });
        } else {
            mEndTimeLabel.setEnabled(false);
        }

        if (dateValidation) {
            // Opens a date picker at the label's current date, or at today when the label has
            // none.
            mStartDateLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The calendar keeps the current time of day. Only the year, month and
                            // day come from the picker.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            mStartDateLabel.setDate(cal.getTime());
                            // The job's date part is read back from the label, so it holds
                            // whatever the label stores after setDate.
                            currentJob.setsDate(mStartDateLabel.getDate());
                        }
                    };

                    Calendar cal = Calendar.getInstance();
                    if (mStartDateLabel != null && mStartDateLabel.getDate() != null)
                        cal.setTime(mStartDateLabel.getDate());

                    CustomDatePickerDialog dialog = new CustomDatePickerDialog(
                            cal,
                            getActivity(),
                            callback
                    );

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });
        } else {
            mStartDateLabel.setEnabled(false);
        }

        if (dateValidation) {
            // Same flow as the start date, writing the end label and the job's end date part.
            mEndDateLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            mEndDateLabel.setDate(cal.getTime());
                            currentJob.seteDate(mEndDateLabel.getDate());
                        }
                    };

                    Calendar cal = Calendar.getInstance();
                    if (mEndDateLabel != null && mEndDateLabel.getDate() != null)
                        cal.setTime(mEndDateLabel.getDate());

                    CustomDatePickerDialog dialog = new CustomDatePickerDialog(
                            cal,
                            getActivity(),
                            callback
                    );

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();

                }
            });
        } else {
            mEndDateLabel.setEnabled(false);
        }

        // This is for editing the job title.
        mJobTitleHeaderLabel.setText(currentJob.getTitle());
        // Opens a single-line text dialog for the job title.
        mChangeJobTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText text = new EditText(getActivity());
                text.setHint("Enter title..");
                text.setSingleLine(true);

                // An existing title is filled in with the cursor at its end. A null or empty title
                // leaves only the hint.
                if (currentJob.getTitle() != null && !currentJob.getTitle().equals("")) {
                    text.setText(currentJob.getTitle());
                    text.setSelection(text.length());
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(text);
                builder.setMessage("Enter a new title");
                builder.setTitle("Job title..");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The title changes in memory and on the label only. save(Handler) later
                        // takes it from the label.
                        mJobTitleHeaderLabel.setText(text.getText());
                        currentJob.setTitle(text.getText().toString());

                        try {
                            // Updates this job's row in the planning list. A failure is only
                            // printed.
                            EngineerPlanningListAndAdapterHolder.getAdapter(getActivity()).updateJobInListByPK(currentJob.getID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing.
                    }
                });

                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // The header uses the company's display name, while changeCompany writes the company's
        // toString.
        if (currentJob.Company != null)
            mJobCompanyHeaderLabel.setText(currentJob.Company.getDisplayName().toString());

        // Opens the site in a maps app by sending a geo query built from the one-line address.
        // Jobs without a site do nothing.
        View.OnClickListener mapListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentJob == null || currentJob.LocationAddress == null) return;
                // The address goes in as the q parameter. Locale.ENGLISH keeps the formatting
                // independent of the device language.
                String geoUri = String.format(Locale.ENGLISH, "geo:0,0?q=%s", currentJob.LocationAddress.getAddressOneLine());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                try {
                    getActivity().startActivity(mapIntent);
                } catch (ActivityNotFoundException ex) {
                    Toaster.makeToast(getActivity(), "Your device cannot open maps");
                }
            }
        };

        mSiteLabel.setOnClickListener(mapListener);
        mPin.setOnClickListener(mapListener);

        if (currentJob != null && currentJob.LocationAddress != null) {
            // A missing description or "<default address>" is not shown; any other description is
            // placed above the address.
            if (currentJob.LocationAddress.getAddressDescription() == null || currentJob.LocationAddress.getAddressDescription().equals("<default address>"))
                mSiteLabel.setText(currentJob.LocationAddress.getAddressMultiLine());
            else {
                mSiteLabel.setText(currentJob.LocationAddress.getAddressDescription() + "\n" + currentJob.LocationAddress.getAddressMultiLine());
            }

            // A positive address contact ID names the contact directly. Otherwise the contact
            // comes from the address's contact links.
            if (currentJob.getAddressContactID() > 0) {
                // if it exists, set the number and contact as that.
                TContact contact = TContact.getContactByServerID(getActivity(), currentJob.getAddressContactID(), true);

                // if the contact exists.
                if (contact != null) {
                    mContactLabel.setText(contact == null ? "" : contact.getFullName());
                }

            } else {
                // the address contact ID was 0, however, they may still have a contact. therefore default the primary contact

                int grouping = currentJob.LocationAddress.getGrouping();
                // Links for the address grouping are ordered by MainContact descending, and the
                // first link's contact is shown. With no links, the contact label is left
                // unchanged.
                RuntimeExceptionDao<TContactLink, Integer> dao = TContactLink.getREDao(getActivity());
                List<TContactLink> list = null;
                try {
                    list = dao.queryBuilder().orderBy("MainContact", false).where().eq("AddressGrouping", grouping).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (!Util.isNullOrEmpty(list)) {
                    int contactID = list.get(0).getContactID();
                    TContact contact = TContact.getContactByServerID(getActivity(), contactID, true);

                    mContactLabel.setText(contact == null ? "" : contact.getFullName());
                }
            }

            // Same phone lookup as in changeSite: the first Telephone or Mobile item of the
            // address grouping.
            try {
                Where<TContactItem, Integer> where = TContactItem.getREDao(getActivity()).queryBuilder().where();
                where.and(
                        where.eq("ForeignGrouping", currentJob.LocationAddress.getGrouping()),
                        where.eq("ForeignTable", "[Address]"),
                        where.or(
                                where.eq("ContactType", Enums.eContactMethod.Telephone),
                                where.eq("ContactType", Enums.eContactMethod.Mobile)
                        )
                );

                List<TContactItem> items = where.query();
                if (!Util.isNullOrEmpty(items)) {
                    mSiteNumberLabel.setText(items.get(0).getValue());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }


        // For example, prefix "AB" and number 42 give "AB / 42", and an empty prefix gives just
        // "42".
        final String ref = (Util.isNullOrEmpty(currentJob.getPrefix()) ? "" : currentJob.getPrefix() + " / ") + currentJob.getJobNumber();
        // Called on the UI thread, runOnUiThread runs the action at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mJobNumHeaderLabel.setText(ref);
            }
        });


        mOrderRefLabel.setText(currentJob.getOrderRef());
        mJobRefLabel.setText(currentJob.getJobRef());
        // The split date and time parts made by getCurrentJob feed the pickers. A blank job has
        // none to show.
        mStartDateLabel.setDate(currentJob.getsDate());
        mEndDateLabel.setDate(currentJob.geteDate());
        mStartTimeLabel.setDate(currentJob.getsTime());
        mEndTimeLabel.setDate(currentJob.geteTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // Call time and call date show " - " when the job has no call date.
        mCallTimeLabel.setText(currentJob.getCallDate() == null ? " - " : timeFormat.format(currentJob.getCallDate()));
        mCallDateLabel.setText(currentJob.getCallDate() != null ? new SimpleDateFormat("dd-MM-yyyy").format(currentJob.getCallDate()) : " - ");
        // While loadingJob is set, the complete listener returns at once and the all-day listener
        // skips its visibility change.
        loadingJob = true;
        mAllDayCheckbox.setChecked(currentJob.isAllDay());
        mCompleteCheckbox.setChecked(currentJob.isComplete());
        loadingJob = false;

        List<TClassification> status;
        List<TClassification> faultCodes;
        List<TClassification> category;

        // Any exception while loading or setting up the lists is swallowed, which leaves the
        // progress child on screen.
        try {

            // Blank first entry offered in each spinner the user is allowed to edit.
            TClassification empty = new TClassification();
            empty.setClassificationDescription("");


            // Without the privilege, the spinner holds only the job's own entry, looked up by ID.
            // The same pattern follows for fault codes and categories.
            if (!statusValidation)
                status = TClassification.getClassificationByID(getActivity(), currentJob.getStatusClassificationID());
            else {
                status = TClassification.getJobStatusClassificationList(getActivity());
                status.add(0, empty);
            }
            if (!faultCodeValidation)
                faultCodes = TClassification.getClassificationByID(getActivity(), currentJob.getFaultCodeClassificationID());
            else {
                faultCodes = TClassification.getJobFaultCodeClassificationList(getActivity());
                faultCodes.add(0, empty);
            }
            if (!categoryValidation)
                category = TClassification.getClassificationByID(getActivity(), currentJob.getCategoryClassificationID());
            else {
                category = TClassification.getJobCategoryClassificationList(getActivity());
                category.add(0, empty);
            }

            // An early return here leaves the progress child displayed.
            if (mStatusSpinner == null || mFaultCodeSpinner == null || mCategorySpinner == null) {
                return;
            }

            final List<TClassification> statusList = status;
            final List<TClassification> faultCodeList = faultCodes;
            final List<TClassification> categoryList = category;

            // The adapters are set before the selection loops below. Because runOnUiThread runs at
            // once on the UI thread, that order is kept.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        mStatusSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.view_jobsheet_spinner_textview, statusList));
                        mFaultCodeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.view_jobsheet_header_textview, faultCodeList));
                        mCategorySpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.view_jobsheet_header_textview, categoryList));
                    } catch (Exception e) {
                        Log.e(TAG, "BIG EXCEPTION!", e);
                    }

                }
            });

            // Selects the entry whose server ID matches the job's status ID and remembers it in
            // currentClassification. With no match, the spinner keeps its first entry, which is
            // the blank one when present.
            for (final TClassification classification : status) {
                if (classification.getServerID() == currentJob.getStatusClassificationID()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mStatusSpinner.setSelection(((ArrayAdapter<TClassification>) mStatusSpinner.getAdapter()).getPosition(classification));
                                currentClassification = classification;
                            } catch (Exception e) {
                                Log.e(TAG, "BIG EXCEPTION!", e);
                            }
                        }
                    });
                    break;
                }
            }

            // Fault codes and categories are matched the same way, but their selections are not
            // remembered.
            for (final TClassification classification : faultCodes) {
                if (classification.getServerID() == currentJob.getFaultCodeClassificationID()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFaultCodeSpinner.setSelection(((ArrayAdapter<TClassification>) mFaultCodeSpinner.getAdapter()).getPosition(classification));
                            } catch (Exception e) {
                                Log.e(TAG, "BIG EXCEPTION!", e);
                            }
                        }
                    });
                    break;
                }
            }

            for (final TClassification classification : category) {
                if (classification.getServerID() == currentJob.getCategoryClassificationID()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mCategorySpinner.setSelection(((ArrayAdapter<TClassification>) mCategorySpinner.getAdapter()).getPosition(classification));
                            } catch (Exception e) {
                                Log.e(TAG, "BIG EXCEPTION!", e);
                            }
                        }
                    });
                    break;
                }
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {


                        // The sheet replaces the progress child only after every spinner has been
                        // set up.
                        mSwitcheroo.setDisplayedChild(1);

                        // The restore runs after the job's values, so saved widget values win.
                        // loadingJob is false here, so restoring a ticked Complete box runs its
                        // listener and validation again.
                        if (savedInstanceState != null) {
                            for (int i = 0; i < views.size(); i++) {
                                View view = views.get(i);
                                // EditText and CheckBox are both TextView subclasses, so they are
                                // tested before the plain TextView branch.
                                if (view instanceof EditText) {
                                    ((EditText) view).setText(savedInstanceState.getString("VIEW_" + i));
                                } else if (view instanceof DatePickerTextView) {
                                    ((DatePickerTextView) view).setText(savedInstanceState.getString("VIEW_" + i));
                                } else if (view instanceof CheckBox) {
                                    ((CheckBox) view).setChecked(savedInstanceState.getBoolean("VIEW_" + i));
                                } else if (view instanceof TextView) {
                                    ((TextView) view).setText(savedInstanceState.getString("VIEW_" + i));
                                } else if (view instanceof Spinner) {
                                    ((Spinner) view).setSelection(savedInstanceState.getInt("VIEW_" + i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "BIG EXCEPTION!", e);
                    }
                }
            });

        } catch (java.lang.Exception e) {
            // do nothing.
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Supplies the save, upload and overflow items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.job_detail, menu);
    }

    /**
     * Shows a progress dialog and runs save(Handler). The Handler is created here on the UI
     * thread, so dismissing the dialog and showing the toast run there when the background save
     * sends its message.
     */
    public void save() {
        final ProgressDialog dlg = new ProgressDialog(getActivity());
        dlg.setMessage("Saving");

        dlg.show();

        save(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dlg.dismiss();
                Toaster.makeToast(getActivity(), "Saved");
            }
        });
    }

    /**
     * Opens the picture screen for this job after asking for camera permission when needed.
     */
    public void attachImageToJob() {
        // Camera permission is requested, with request code 1, only when it is not granted and no
        // rationale is due.
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CAMERA")) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{"android.permission.CAMERA"},
                    1);
        }

        // The picture screen starts straight away, without waiting for the answer to the
        // permission request.
        Intent intent = new Intent(getActivity(), TakePictureActivity.class);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
        }
        // The overflow item toggles the quick menu drawer.
        if (item.getItemId() == R.id.overflow) {
            if (slider2.isOpened()) {
                slider2.closeLayer(true);
            } else {
                slider2.openLayer(true);
            }
        }
        if (item.getItemId() == R.id.action_upload) {
            // Upload always goes through a save first.
            saveBeforeUpload();
        }
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        // Every item is reported as handled, whatever its ID.
        return true;
    }

    private void saveBeforeUpload() {
        // The upload runs from the handler, so it starts only after the background save has
        // finished or returned early.
        save(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                newUpload();
            }
        });
    }

    private void newUpload() {
        // Uploads whatever currentJob holds at that moment, which save(Handler) has just replaced
        // with the re-read and updated copy.
        JobUploadUtils.uploadJob(getActivity(), currentJob, null);
    }

    public void userFields() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), UserFieldsActivity.class);
        // User fields need the server ID under SERVER_ID as well as the local ID under job_id.
        intent.putExtra("SERVER_ID", currentJob.getServerID());
        intent.putExtra("MODE", UserFieldsActivity.MODE_JOBS);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    public void openMiscItems() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), MiscItemsForJob.class);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    public void openTimeItems() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), TimeItemListActivity.class);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    public void openActionLists() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), ActionListForJobActivity.class);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    public void openMaterialItemsList() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), MaterialsForJobActivity.class);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    /**
     * Asks for confirmation and then refills the widgets from currentJob in memory, not from the
     * database. Changes that were already written, such as a new company or site, stay.
     */
    private void cancelClicked() {
        // create a new alert dialog which asks if they wish to discard their changes
        AlertDialog.Builder builder = Util.createDialog(getActivity(),
                "This will cancel all changes made to this jobsheet since your last save, are you sure?",
                "Discard all changes made?",
                "Cancel",
                null);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null bundle means no saved widget values are applied during the reload.
                injectUIElements(null);
            }
        });

        builder.create().show();
    }


    private void openEquipmentList() {
        if (currentJob == null)
            return;

        Intent intent = new Intent(getActivity(), EquipmentActivity.class);
        intent.putExtra(job_id, currentJob.getID());
        startActivityForResult(intent, 53);
    }

    /**
     * Runs on a new thread. It re-reads the job by local ID, stores the read flag, copies the
     * widget values onto the job and writes it when it has changed. It then refreshes the planning
     * list row on the UI thread. When a handler is given, it gets message 1 on every exit path,
     * including when there is no job.
     */
    public void save(final Handler handler) {
        // The activity is captured before the thread starts, for the later Update and
        // runOnUiThread calls.
        final FragmentActivity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                if (currentJob == null) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    return;
                }

                int id = currentJob.getID();
                // Re-reading drops fields that were set only in memory. The widget values are
                // copied back below, and company or site changes were already written by Update.
                currentJob = TJob.getREDao(getActivity()).queryForId(id);

                if (currentJob == null) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    return;
                }

                // The split time parts are not columns, so the re-read job has none. They are taken
                // from its stored dates, as getCurrentJob does, so that a changed time alone still
                // counts as a change below.
                try {
                    if (currentJob.getStartDate() != null)
                        currentJob.setsTime(sdf.parse(sdf.format(currentJob.getStartDate())));
                    if (currentJob.getEndDate() != null)
                        currentJob.seteTime(sdf.parse(sdf.format(currentJob.getEndDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //Set that the job has been opened by the user.
                currentJob.setJobRead(true);

                //Store the read flag straight away.
                TJob.getREDao(getActivity()).update(currentJob);

                // The spinner selections are read here. A null selection becomes -1 in the IDs set
                // below.
                TClassification currentStatus = (TClassification) mStatusSpinner.getSelectedItem();
                TClassification currentCategory = (TClassification) mCategorySpinner.getSelectedItem();
                TClassification currentFaultCode = (TClassification) mFaultCodeSpinner.getSelectedItem();

                // The title comes from the header label, where the title dialog put it.
                currentJob.setTitle(mJobTitleHeaderLabel.getText().toString());

                // Full timestamps change only when a label holds a date, but the split date parts
                // are copied from the labels even when null.
                if (mStartDateLabel.getDate() != null)
                    currentJob.setStartDate(mStartDateLabel.getDate());
                if (mEndDateLabel.getDate() != null)
                    currentJob.setEndDate(mEndDateLabel.getDate());

                currentJob.setsDate(mStartDateLabel.getDate());
                currentJob.seteDate(mEndDateLabel.getDate());

                // if the job has been uploaded, we should reset the flag so that it will
                // upload again.

                if (currentJob.isUploaded()) {
                    currentJob.setUploaded(false);
                    currentJob.setDateLastUploaded(null);
                }


                // A label such as "14:30" is parsed as "14:30:00". PLACEHOLDER keeps the time part
                // taken from the stored date above.
                if (!mStartTimeLabel.getText().toString().equals(PLACEHOLDER)) {
                    String object = mStartTimeLabel.getText().toString();
                    try {
                        currentJob.setsTime(sdf.parse(object + ":00"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (!mEndTimeLabel.getText().toString().equals(PLACEHOLDER)) {
                    String object = mEndTimeLabel.getText().toString();
                    try {
                        currentJob.seteTime(sdf.parse(object + ":00"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Each timestamp is rebuilt from its date part plus the time as "HH:mm" text, for
                // example 14:30, but only when both parts exist.
                if (currentJob.getsDate() != null && currentJob.getsTime() != null) {
                    currentJob.setStartDate(Util.addTimeToDate(currentJob.getsDate(), sdfForTimeJob.format(currentJob.getsTime())));
                }
                if (currentJob.geteDate() != null && currentJob.geteTime() != null) {
                    currentJob.setEndDate(Util.addTimeToDate(currentJob.geteDate(), sdfForTimeJob.format(currentJob.geteTime())));
                }

                // The all-day and complete flags are taken from the checkboxes, not from what the
                // listeners set earlier.
                currentJob.setAllDay(mAllDayCheckbox.isChecked());

                currentJob.setComplete(mCompleteCheckbox.isChecked());
                // Every save of a complete job sets the completion date to now. An incomplete job
                // has it cleared.
                if (currentJob.isComplete() == true)
                    currentJob.setCompleteDate(new Date());
                else
                    currentJob.setCompleteDate(null);

                currentJob.setOrderRef(mOrderRefLabel.getText().toString());
                currentJob.setJobRef(mJobRefLabel.getText().toString());

                // -1 stands for no selection, in all three classification IDs.
                currentJob.setStatusClassificationID(currentStatus == null ? -1 : currentStatus.getServerID());
                currentJob.setCategoryClassificationID(currentCategory == null ? -1 : currentCategory.getServerID());
                currentJob.setFaultCodeClassificationID(currentFaultCode == null ? -1 : currentFaultCode.getServerID());

                // A fresh GUID is set on every save, before the change check below.
                currentJob.setSyncVersionGUID(UUID.randomUUID().toString());

                // The job is written only when it reports a change or another path has raised the
                // global flag. The flag is cleared afterwards.
                if (currentJob.getHasSomethingChanged()
                        || Config.Boolean.ANYTHING_CHANGED_ON_JOB) {
                    currentJob.Update(activity);
                    Config.Boolean.ANYTHING_CHANGED_ON_JOB = false;
                }

                // The planning list row is updated on the UI thread, using the captured activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EngineerPlanningListAndAdapterHolder.getAdapter(activity).
                                    updateJobInListByPK(currentJob.getID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Last step of a full save. Handlers here ignore the message value and only react
                // to its arrival.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    public void showProgressScreen() {
        // Does nothing before the view exists. A failure to switch children is ignored.
        if (getView() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSwitcheroo.setDisplayedChild(0);
                } catch (Exception e) {
                    return;
                }

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The drawer's open state is stored alongside the widget values.
        bundle.putBoolean("SLIDER_OPEN", slider2.isOpened());
        // Each widget in views is stored under "VIEW_" plus its index. CheckBox is tested first
        // because, as a TextView subclass, it would otherwise be stored as text.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof CheckBox) {
                bundle.putBoolean("VIEW_" + i, ((CheckBox) view).isChecked());
            } else if (view instanceof EditText) {
                bundle.putString("VIEW_" + i, ((EditText) view).getText().toString());
            } else if (view instanceof DatePickerTextView) {
                bundle.putString("VIEW_" + i, ((DatePickerTextView) view).getText().toString());
            } else if (view instanceof TextView) {
                bundle.putString("VIEW_" + i, ((TextView) view).getText().toString());
            } else if (view instanceof Spinner) {
                bundle.putInt("VIEW_" + i, ((Spinner) view).getSelectedItemPosition());
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child screen returns here whatever its request or result code. The counts and the
        // work-to-be-done box are rebuilt to pick up records the child screen changed.
        try {
            // let the list of quick menu items refresh their sub text count.
            refreshQuickMenu();
            if (viewWorkToBeDone) {
                setupWorkToBeDoneBox();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the status adapter with the given list and selects the job's stored status,
     * remembering it in currentClassification. With no match, nothing is selected from here and
     * currentClassification keeps its value.
     */
    private void getCurrentClassification(List<TClassification> status) {
        mStatusSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.view_jobsheet_spinner_textview, status));

        for (final TClassification classification : status) {
            if (classification.getServerID() == currentJob.getStatusClassificationID()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            currentClassification = classification;
                            mStatusSpinner.setSelection(((ArrayAdapter<TClassification>) mStatusSpinner.getAdapter()).getPosition(currentClassification));
                        } catch (Exception e) {
                            Log.e(TAG, "BIG EXCEPTION!", e);
                        }
                    }
                });
                break;
            }
        }
    }

}
