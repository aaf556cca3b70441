/*
 * Decides whether a job may be marked complete by running the checks named in the job setting list
 * and collecting a message line for each one that fails. optionValidate stores the context and job
 * number in fields, and jobValidation then walks the settings and calls the private checks. Each
 * check queries the local models for that job and updates the shared result, the res text and its
 * own flag. Job validation first clears Config.Prefs.VALIDATION_ERROR and writes res there only
 * when a check fails. privilegeValidation is separate and resolves a single privilege from group
 * and user records.
 */
package com.zalvodex.util;

import android.content.Context;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TGroupPriv;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TUserPriv;
import com.zalvodex.models.TUserSetting;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Validation {
    Context context;
    /**
     * jobValidation runs its checks only when the job argument equals this text.
     */
    String jobCompletion = "JobCompletion";
    int jobNumber = 0;

    /**
     * Shared by optionValidate, jobValidation and every check; each check overwrites it with its
     * own outcome.
     */
    boolean result = true;

    /**
     * Only assigned here, and each failing check appends a line. The text therefore holds every
     * failure recorded on this instance, not just those of the latest call.
     */
    String res = "You have not: ";

    Preferences preferences;

    /**
     * Each flag is written by the matching check and keeps its last value until that check runs
     * again.
     */
    boolean signatureResult = true;
    boolean photoResult = true;
    boolean workDoneResult = true;
    boolean timeItemResult = true;


    public String ANSWER_QUESTION = "<Answer Question>";

    /**
     * Only TJob is validated; any other option returns true. jobNo is stored as the job number the
     * checks query.
     */
    public boolean optionValidate(Enums.eValidationObject Opt, String job, Context contx, int jobNo) {

        context = contx;
        jobNumber = jobNo;
        preferences = new Preferences();
        // Reset because a failing run leaves result false.
        result = true;

        switch (Opt) {
            // Validate if a Job can be completed or Not
            case TJob:
                result = jobValidation(job);
                break;
            default:
                break;
        }
        return result;
    }

    private boolean jobValidation(String job) {
        // Clears the previous error first, so a passing run leaves no stale message.
        preferences.deleteKey(context, Config.Prefs.VALIDATION_ERROR);
        List<TUserSetting> list;
        boolean signatureOk = true;
        boolean actionListOk = true;
        boolean photoOk = true;
        boolean timeItemOk = true;
        boolean workDoneOk = true;
        // String.matches requires the whole job string to equal "JobCompletion". Otherwise, or
        // when there are no job settings, every flag stays true and the method returns true.
        if ((job.matches(jobCompletion)) && !Util.isNullOrEmpty(list = TUserSetting.getJobSettingList(context))) {
            for (TUserSetting s : list) {
                // Keys tested with matches must equal the setting name as a whole, though each '.'
                // also accepts any character. The two action list keys use contains, so longer
                // keys holding that text also trigger them.
                if (s.getKey().matches("Clik.Data.TJob::RequiresSignature")) {
                    signatureOk = signatureCheck();
                } else if (s.getKey().contains("Clik.Data.TJob::RequiresActionList")) {
                    // Both action list checks AND into one flag, so a failure in either keeps it
                    // false even if the other runs later and passes.
                    actionListOk = actionListCheck() && actionListOk;
                } else if (s.getKey().contains("Clik.Data.TJob::RequiresEquipmentActionList")) {
                    actionListOk = equipmentActionListCheck() && actionListOk;
                } else if (s.getKey().matches("Clik.Data.TContact::RequiresPhoto")) {
                    photoOk = photoCheck();
                } else if (s.getKey().matches("Clik.Data.TContact::RequiresTimeItem")) {
                    timeItemOk = timeItemCheck();
                } else if (s.getKey().matches("Clik.Data.TContact::RequiresActualWorkDone")) {
                    workDoneOk = actualWorkDoneCheck();
                }
            }

        }
        // The verdict comes from the flags, not from result, which only holds the outcome of the
        // last check that ran.
        if (!signatureOk || !actionListOk || !photoOk || !timeItemOk || !workDoneOk) {
            preferences.putString(context, Config.Prefs.VALIDATION_ERROR, res);
            result = false;
        }
        return result;
    }

    /**
     * Passes when at least one TDocument exists for the job. A SQLException is printed and leaves
     * the count at 0, which fails the check. Unlike the signature, work done and time checks, no
     * privilege waives it.
     */
    private boolean photoCheck() {
        long counter = 0;
        try {
            counter = TDocument.getCountForJob(context, jobNumber);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (counter > 0) {
            result = true;
            photoResult = true;
        } else {
            res += "\n- Taken all photos";
            photoResult = false;
            result = false;
        }
        return result;
    }

    private boolean signatureCheck() {
        long counter = 0;
        try{
            counter = TSignature.getCustomerSigCount(context, jobNumber);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean signature = PermissionUtils.hasPriv(context, "ClikJobsCanAddSignature");
        // A user without the ClikJobsCanAddSignature privilege passes whatever the count. A
        // SQLException leaves the count at 0.
        if ((counter > 0) || (!signature)) {
            result = true;
            signatureResult = true;
        } else {
            res += "\n- Acquired all signatures";
            signatureResult = false;
            result = false;
        }
        return result;
    }

    private boolean actualWorkDoneCheck() {
        long counter = 0;
        try {
            counter = TNote.getCountForJob(context, jobNumber, "ActualWorkDone");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean workDone = PermissionUtils.hasPriv(context, "ClikJobsCanAddActualWork");

        // Fails only when the job has no ActualWorkDone note and the user holds
        // ClikJobsCanAddActualWork. Without that privilege, the check passes.
        if ((counter <= 0) && workDone) {
            res += "\n- Added work done notes";
            workDoneResult = false;
            result = false;
        } else {
            result = true;
            workDoneResult = true;
        }
        return result;
    }

    private boolean timeItemCheck() {
        long timeItems = 0;
        try {
            timeItems = TJobItem.getCountForJob(context, jobNumber, Enums.eItemType.Time);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        boolean canAddTime = PermissionUtils.hasPriv(context, "ClikJobsCanAddTimes");

        // Fails only when the job has no Time item and the user holds ClikJobsCanAddTimes. Without
        // that privilege, the check passes.
        if ((timeItems <= 0) && canAddTime) {
            res += "\n- Added time items";
            timeItemResult = false;
            result = false;
        } else {
            result = true;
            timeItemResult = true;
        }
        return result;
    }

    private boolean actionListCheck() {
        List<TActionList> list = TActionList.getActionListForJob(context, jobNumber);
        result=true;
        // A list counts as complete when either isAndroidIsComplete or isActionListComplete is
        // TRUE; a null flag counts as not complete. With no action lists for the job, the check
        // passes.
        for (TActionList a : list) {
            Boolean tmp = a.isAndroidIsComplete();
            if (tmp != null && tmp) {
                result = true;
            } else if (a.isActionListComplete() != null && a.isActionListComplete()) {
                result = true;
            } else {
                res += "\n- Completed all action lists";
                result = false;
            }
        }

        return result;
    }

    private boolean equipmentActionListCheck() {
        result = true;
        try {
            List<TEquipmentActionListLink> equipLinks = TEquipmentActionListLink.getList(context, jobNumber, false);
            for (TEquipmentActionListLink e : equipLinks) {
                // Only isAndroidIsComplete is consulted here, and null counts as incomplete. Links
                // whose action list is null are ignored. A SQLException while loading the links is
                // dropped, leaving result as it was before the exception.
                TActionList actionList = e.getActionlist(context);
                if (actionList != null) {
                    if (actionList.isAndroidIsComplete() != null) {
                        if (actionList.isAndroidIsComplete()) {
                            result = true;
                        } else {
                            res += "\n- Completed all equipment action lists";
                            result = false;
                        }

                    } else {
                        res += "\n- Completed all equipment action lists";
                        result = false;
                    }
                }
            }
        } catch (SQLException e) {
        }
        return result;
    }

    private boolean isActionListCompleteByCheckBoxes(TActionList a) {
        TActionListItemLink.getList(context, a);

        List<TActionListItem> itms = TActionListItem.getItemsForActionList(context, a.getServerID(), false);

        for (TActionListItem itm : itms) {
            if (itm != null && itm.getAnswer() != null) {
                if (itm.getAnswer().matches(ANSWER_QUESTION)) {
                    return false;
                }
            }
        }
        Boolean success = true;
        for (TActionListItem itm : itms) {
            if (itm != null && itm.getIsQuestion()) {
                return false;
            }
        }
        if (success) {
            int totalPercent = 0;
            for (TActionListItem itm : itms) {
                if (itm != null && itm.getComplete())
                    totalPercent += itm.getCompletePercent();
            }
            if (itms.size() == 0)
                return false;
            if ((totalPercent / itms.size()) == 100) {
                return true;
            }
        }
        return false;
    }

    // True when a non-null item without an unanswered question follows the last unanswered one
    private boolean checkClikCompletedActionList(TActionList a) {
        TActionListItemLink.getList(context, a);
        Boolean result = false;
        List<TActionListItem> itms = TActionListItem.getItemsForActionList(context, a.getServerID(), false);
        for (TActionListItem itm : itms) {
            if (itm != null) {
                if (itm.getAnswer() != null) {
                    if (itm.getAnswer().matches(ANSWER_QUESTION)) {
                        result = false;
                        continue;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public boolean privilegeValidation(Context context, String priv) {
        boolean result = true;
        /*
            Determines if the user has the privilege for this task:
            check if the user is part of a group which contains this priv,
            the user can override the group priv
          */
        if (iHavePrivleges(context)) {
            ArrayList<TGroupPriv> list = TGroupPriv.getGroupPriv(context, priv);
            // Only the first matching group priv is consulted; it grants when present and not
            // deleted. A deleted group priv gives false unless a user priv found below sets the
            // result.
            result = list.size() > 0 && !list.get(0).isDeleted();
            ArrayList<TUserPriv> user = TUserPriv.getUserPriv(context, priv);
            if (user.size() > 0) {
                // A revoked user priv denies the task, otherwise it grants it
                if (user.get(0).isRevoke()) {
                    result = false;
                }
                else result = true;
            }

        }

        return result;
    }

    private boolean iHavePrivleges(Context context) {
        // True when either TGroupPriv or TUserPriv reports privileges for the current context.
        boolean result = TGroupPriv.doIHaveGroupPrivileges(context) || TUserPriv.doIHaveUserPrivilege(context);
        return result;
    }
}
