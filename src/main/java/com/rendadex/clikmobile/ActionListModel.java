package com.rendadex.clikmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.zalvodex.custom_widgets.EndOfActionListField;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TBase;
import com.zalvodex.util.Enums;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one action list with its item links, its items and the views built from them. As the
 * comment callback, it passes long-press comment requests on to the calling activity.
 */
public class ActionListModel implements IOnAddComment
{
    private IActionListSelectionChanged mSpinnerSelectionChanging;

    //List of actionlist items and story links for this model
    public TActionList mActionList;
    public TActionList mActionListTemplate;
    public ArrayList<TActionListItemLink> mActionListLinks;
    public ArrayList<TActionListItem> mActionListItems = new ArrayList<TActionListItem>();
    /**
     * Items and links cut from the list by a changed answer. Save writes them back flagged
     * archived rather than leaving them out.
     */
    public ArrayList<TBase> mItemsToDelete = new ArrayList<>();
    public List<TActionListItemLink> mActionList_TemplateLinks;
    /**
     * Placeholder answer given to new question items. Build treats a last question still holding
     * it as unanswered and leaves out the end-of-list field.
     */
    private final String ANSWER_QUESTION = "<Answer Question>";

    //Database interfaces
    RuntimeExceptionDao<TActionList, Integer> dbActionList;
    RuntimeExceptionDao<TActionListItem, Integer> dbActionListItem;
    RuntimeExceptionDao<TActionListItemLink, Integer> dbActionListItemLink;

    EndOfActionListField mEndOfActionListView = null;

    private ArrayList<BaseActionListView> mVisibleViews = null;
    /**
     * True while views are being added, so selection callbacks fired by Build are ignored; Make
     * sets it back to false.
     */
    private boolean mIsBuilding = true;

    private Context mContext;
    private Activity mCallingActivity;
    private ViewGroup mParentView;

    public ActionListModel(Context context, Activity callingActivity)
    {
        mContext = context;
        mCallingActivity = callingActivity;
        mVisibleViews = new ArrayList<BaseActionListView>();
        dbActionList = TActionList.getREDao(mContext);
        dbActionListItem = TActionListItem.getREDao(mContext);
        dbActionListItemLink = TActionListItemLink.getREDao(mContext);
        mEndOfActionListView = new EndOfActionListField(mContext);
    }

    /**
     * Loads the action list with this server ID, its template and its links. When the list has no
     * links yet, items and links are generated from the template up to its first question. Run
     * this before Build, since it also creates the selection listener that question views receive.
     */
    public void Load(int serverId, ViewGroup parentView)
    {
        mParentView = parentView;

        // get(0) takes the first row with this ServerID; with no matching row it throws
        // IndexOutOfBoundsException.
        mActionList = TActionList.getREDao(mContext).queryForEq("ServerID", serverId).get(0);

        //Obtain the template for this Action List
        if(mActionList != null)
            mActionListTemplate = TActionList.getREDao(mContext).queryForEq("ServerID", mActionList.getTemplateID()).get(0);

        //Load up the original template item links
        mActionList_TemplateLinks = mActionListTemplate.ItemLinks(mCallingActivity.getBaseContext());

        // Existing links of this list, in order. An empty result means the list has never been
        // filled from its template.
        mActionListLinks = new ArrayList<TActionListItemLink>(TActionListItemLink.getListByOrder(mContext, serverId, 0));


        //If the list of links is empty (new action list) build it from the empty template
        if(mActionListLinks.size() == 0)
        {
            String parentPath = "0";
            int parentItemID = 0;

            List<TActionList> templates = TActionList.getTemplateList(mContext);

            // One-element arrays act as out-parameters shared by every recursive
            // TraverseTemplateLinks call. notRecording holds true here, which the traversal reads
            // as "add items", so recording starts at the template's first link.
            boolean []notRecording = {true};
            boolean []endRecording = {false};
            boolean []questionReached = {false};  //Not used!!!
            // The counter is incremented before each new link, so the first generated link gets
            // order 2.
            int []linkOrder = new int[]{1};

            // With recording already on, parentLinkId 0 and an empty path, traversal adds items
            // until the first question link and stops there.
            TraverseTemplateLinks(questionReached, parentPath, templates, parentItemID, 0, "", notRecording, endRecording, mActionListTemplate.getServerID(), linkOrder);
        }

        //Load up the starting set of Items
        mActionListItems.addAll(TActionListItem.getItemsForActionList(mContext, mActionList.getServerID(), false));


        // Runs when a question view reports a new choice. It drops every view after the changed
        // one, records the answer, then appends the template items that follow the chosen link.
        mSpinnerSelectionChanging = new IActionListSelectionChanged()
        {
            @Override
            public void onActionListSelectionChanged(BaseActionListView view, TActionListItemLink link, int position)
            {
                //If we are building the model don't respond to selection changes
                if(mIsBuilding)
                    return;

                Log.d("", "onActionListSelectionChanged: ");

                //This is a user values update
                int viewIndex = mVisibleViews.indexOf(view);

                TActionListItem item = null;
                String path = "";

                //Erase the values/answers from the ActionListItems beyond this Action List Item
                int startIndex = viewIndex;
                // A negative position changes nothing.
                if(position >= 0)
                {
                    if(startIndex < mVisibleViews.size() -1)
                    {
                        // Walks from the last view down to the one after the changed view, so each
                        // removal takes the current tail and i stays in range.
                        for(int i = mVisibleViews.size()-1; i > startIndex; i--)
                        {
                            //Clear it's current Item (i.e unlink it)
                            BaseActionListView deletedView = mVisibleViews.get(i);
                            //But put it on a to-Delete list
                            mItemsToDelete.add(deletedView.mActionListItem);
                            // Both the item and its link are queued so that Save archives them
                            // together.
                            mItemsToDelete.add(deletedView.mActionListItemLink);

                            mActionListLinks.remove(deletedView.mActionListItemLink);
                            mActionListItems.remove(deletedView.mActionListItem);

                            mParentView.removeViewInLayout(deletedView);
                            mVisibleViews.remove(deletedView);
                        }
                    }

                    //Add the latest choice to the the current items Answer
                    item =  view.getActionListItem();
                    if(item != null)
                    {
                        item.setAnswerLinkItemID(link.getServerID());

                        // User-value links store a default for their type as the answer; other
                        // links store their own text.
                        if(!TActionListItem.IsUserValue(link.getLinkType()))
                            item.setAnswer(link.toString());
                        else
                            item.setAnswer(TActionListItem.getUserValueDefault(link.getLinkType()));

                        item.setFreeType(link.getLinkType());

                        path = item.getPath();
                    }

                    //Add any items that need to be added due to the change of Answer
                    boolean []notRecording = new boolean[]{false};
                    boolean []endRecording = new boolean[]{false};
                    boolean []questionReached = {false};  //Not used!!!

                    // Continues numbering after the last link. Because the counter is incremented
                    // before use, a last order of 7 gives 8 to the next link.
                    int []linkOrder = new int[]{mActionListLinks.get(mActionListLinks.size() -1).getOrder() + 1};  //Add to the end of the list

                    String parentPath = "0";

                    int parentItemID = 0;


                    List<TActionList> templates = TActionList.getTemplateList(mContext);

                    // Starts from the template root with the chosen link's ID, so only items in
                    // the wake of that choice are appended.
                    TraverseTemplateLinks(questionReached, parentPath, templates, parentItemID, link.getServerID(), path, notRecording, endRecording, mActionListTemplate.getServerID(), linkOrder);


                    // Build adds views for the newly appended links; Make renders them and
                    // re-enables selection.
                    Build();
                    Make();
                }
            }
        };
    }

    /**
     * Writes the archived deletions, then every link, then the visible items up to the first
     * placeholder, and finally the list with its completion flags.
     */
    public void Save()
    {
        mActionList.setAndroidEdited(true);
        mActionList.updateTBaseFields(mContext);

        //Save setArchived on all items before putting them in the db
        for(TBase deletion: mItemsToDelete)
        {
            // Deleted rows stay in the database, flagged archived.
            deletion.setArchived(true);
            deletion.updateTBaseFields(mContext);
            if(deletion instanceof TActionListItemLink)
            {
                //  Save it via TActionListItemLink dao
                dbActionListItemLink.createOrUpdate((TActionListItemLink) deletion);
            }
            else if(deletion instanceof TActionListItem)
            {
                //  Save it via TActionListItem dao
                dbActionListItem.createOrUpdate((TActionListItem) deletion);
            }
        }

        //Save the list item link
        for(TActionListItemLink link: mActionListLinks)
        {
            link.updateTBaseFields(mContext);
            dbActionListItemLink.createOrUpdate(link);
        }

        //Save the list item
        ArrayList<TActionListItem> actionListItems = new ArrayList<>();
        // Only items before the first placeholder view (ServerID -1) are saved and counted for
        // progress; break skips every view after it.
        for(BaseActionListView view : mVisibleViews)
        {
            TActionListItem item = view.mActionListItem;

            //This is a place holder insert. i.e Select Action
            if(item.getServerID() == -1)
                break;
            else
            {
                item.updateTBaseFields(mContext);
                dbActionListItem.createOrUpdate(item);
                actionListItems.add(item);
            }
        }

        // Both completion flags are set only when progress is exactly 100.
        int progress = TActionList.getActionListProgress(mContext, mActionList, actionListItems);
        if(progress == 100){
            mActionList.setAndroidIsComplete(true);
            mActionList.setIsActionListComplete(true);
        }else{
            mActionList.setAndroidIsComplete(false);
            mActionList.setIsActionListComplete(false);
        }

        dbActionList.createOrUpdate(mActionList);
    }

    /**
     * Renders all views, then re-enables selections and clears mIsBuilding. Call after Build.
     */
    public void Make()
    {
        for(BaseActionListView view : mVisibleViews)
        {
            view.MakeView();
        }
        EnableSelections(true);
        mIsBuilding = false;
    }

    private void EnableSelections(boolean enabled)
    {
        for(BaseActionListView view : mVisibleViews)
        {
            if(view instanceof SpinnerViewUserValue)
                ((SpinnerViewUserValue) view).EnableSection(enabled);
        }
    }

    /**
     * Adds a view for each link whose item has no view yet, matching on item ServerID, then
     * re-adds the end-of-list field. Repeated calls add no duplicate views, and removing the end
     * field first keeps it last.
     */
    public void Build()
    {
        mIsBuilding = true;
        EnableSelections(false);
        mParentView.removeView(mEndOfActionListView);

        for(TActionListItemLink link : mActionListLinks) {

            if (link != null)
            {
                try {
                    // Items generated on the device are not in the database yet, so the in-memory
                    // list is searched by ServerID.
                    TActionListItem actionListItem = link.getActionListItem(mContext);
                    if (actionListItem == null) {
                        for (TActionListItem item : mActionListItems) {
                            if (item.getServerID() == link.getActionListItemID()) {
                                actionListItem = item;
                                break;
                            }

                        }
                    }

                    //Check if this is clone rather than the original
                    boolean addView = true;
                    BaseActionListView view = null;

                    for (BaseActionListView existingView : mVisibleViews) {
                        if (existingView.mActionListItem.getServerID() == actionListItem.getServerID()) {
                            addView = false;
                            view = existingView;
                            break;
                        }
                    }

                    //Check if the Item is a Questions and thus must Update the view
                    if (actionListItem.getIsQuestion() && addView) {
                        //Note: Questions are ALWAYS recreated upon selection change
                        {

                            // A question item always gets a spinner, whatever its link type.
                            view = new SpinnerViewUserValue(mCallingActivity, actionListItem, link, mSpinnerSelectionChanging, this);
                        }
                    } else if (addView) {
                        // Link types other than Question and ActionListItem get no view.
                        switch (link.getLinkType()) {
                            case Question:
                                view = new SpinnerViewUserValue(mCallingActivity, actionListItem, link, mSpinnerSelectionChanging, this);
                                break;
                            case ActionListItem:
                                view = new SimpleTickboxView(mCallingActivity, actionListItem, link, this);
                                break;
                        }
                    }

                    if (view != null && addView) {
                        mParentView.addView(view);
                        mVisibleViews.add(view);
                    }
                }catch (Exception ex){
                    // A link that throws is logged and skipped; the remaining links are still
                    // built.
                    ex.printStackTrace();
                }
            }
        }

        //If the list of Items isn't a question, add the standard EndOfAction list field.
        TActionListItem lastItem = null;
        // The end-of-list field is shown unless the last item is a question without a real answer.
        if(mActionListItems.size() > 0)
            lastItem = mActionListItems.get(mActionListItems.size() -1);
        if(lastItem == null || !lastItem.getIsQuestion() || (!Util.isNullOrEmpty(lastItem.getAnswer()) && !lastItem.getAnswer().equalsIgnoreCase(ANSWER_QUESTION)))
            mParentView.addView(mEndOfActionListView);
    }

    /*
        Returns true through questionReached if a question link is found after the parentLinkID passed in.
        Enumerates through the templates Actions until either it reaches that parentLinkID or the end of the list
     */
    public  void TraverseTemplateLinks(boolean[] questionReached, String parentPath, List<TActionList> templates, int parentItemID, int parentLinkId, String path, boolean[] addItems, boolean[] endRecording, int templateId, int[]order)
    {
        //Find the actionListItemLinks for this parentItemId;
        List<TActionListItemLink> itemsToAdd = new ArrayList<TActionListItemLink>();
        // If templateId matches no entry, the blank template is kept, and no links are visited
        // unless its ServerID is above 0.
        TActionList template = new TActionList();
        for(TActionList item : templates)
        {
            if(item.getServerID() == templateId)
            {
                template = item;
                break;
            }
        }

        if(template.getServerID() > 0 )
        {
            // Only links directly under parentItemID are collected; deeper levels come from the
            // recursive calls below.
            for(TActionListItemLink link : template.ItemLinks(mContext))
            {
                if(link.getParentItemID() == parentItemID)
                    itemsToAdd.add(link);
            }
        }

        boolean answerFound = false;
        for(TActionListItemLink link : itemsToAdd)
        {
            //If this Item Link matches the passed in parent then start to add every TActionListItem in its wake
            if(!addItems[0] &&  link.getServerID() == parentLinkId)
            {
                // Recording starts at the link matching parentLinkId, provided path is empty or
                // parentPath equals it.
                if(path == null || path.isEmpty() || parentPath.equals(path))
                    addItems[0] = true;
            }

            // Answer, linked-list and user-value links never become items; they only lead the
            // traversal deeper.
            if(addItems[0] == true && link.getLinkType() != Enums.eActionListLinkType.Answer
                    && link.getLinkType() != Enums.eActionListLinkType.LinkedActionList
                    && link.getLinkType() != Enums.eActionListLinkType.UserValue_DateTime
                    && link.getLinkType() != Enums.eActionListLinkType.UserValue_Numeric
                    && link.getLinkType() != Enums.eActionListLinkType.UserValue_Memo)
            {
                //If this is a ActionListItem then add it to the record
                TActionListItem actionListItem = TActionListItem.getActionListItemFromServerID(mContext, link.getActionListItemID());

                // Advanced before use, so each new link gets the next order after the previous
                // one.
                order[0]++;

                TActionListItem item = new TActionListItem();
                item.setPath(parentPath);
                item.setIsQuestion(false);


                // Question links become question items that hold the placeholder answer, with the
                // question text as their description.
                if(link.getLinkType() == Enums.eActionListLinkType.Question)
                {
                    item.setLinkItemID(link.getServerID());
                    item.setQuestionActionListTemplateID(link.getLinkedActionListID());
                    item.setAnswer(ANSWER_QUESTION);
                    item.setIsQuestion(true);
                    item.setDescription(link.getQuestionText());

                }
                else if(actionListItem != null)
                    item.setDescription(actionListItem.getDescription());

                if(actionListItem != null)
                    item.setTemplateID(actionListItem.getServerID()); //Link to the actionListItem Proto Type

                item.setComplete(false);
                item.setCompletePercent(0);

                item.createTBaseFields(mContext);

                //In lieu of a real sync (request items from the server with server id assigned) we must assign unique Ids on the mobile

                item.setServerID(ClikJobsUtil.getNextServerID(mContext, TActionListItem.CLIK_OBJECT_NAME, TActionListItem.class));
                // IDs are allocated on the device, and the same value is kept as the previously
                // allocated ID.
                item.setPreviouslyAllocatedID(item.getServerID());
                item.setIsEditedLocally(true);

                TActionListItemLink orderLink = new TActionListItemLink();

                orderLink.setOrder(order[0]);
                orderLink.setActionListItemID(item.getServerID());
                orderLink.setActionListID(mActionList.getServerID());

                orderLink.createTBaseFields(mContext);
                orderLink.setServerID(ClikJobsUtil.getNextServerID(mContext, TActionListItemLink.CLIK_OBJECT_NAME, TActionListItemLink.class));
                orderLink.setPreviouslyAllocatedID(orderLink.getServerID());
                // Generated links are always of type ActionListItem, even for question items, and
                // point at the new item in this action list.
                orderLink.setLinkType(Enums.eActionListLinkType.ActionListItem);
                orderLink.setIsEditedLocally(true);

                mActionListItems.add(item);
                mActionListLinks.add(orderLink);
            }

            // A question reached while recording ends the traversal, and endRecording makes every
            // enclosing loop stop too. Before recording starts, the question is descended into to
            // look for the chosen link among its answers.
            if(link.getLinkType() == Enums.eActionListLinkType.Question)
            {
                //Handle UserFields
                if(addItems[0])
                {
                    endRecording[0] = true;
                    questionReached[0] = true;
                    return; //Stop recursing
                }
                else
                    TraverseTemplateLinks(questionReached, parentPath, templates, link.getServerID(), parentLinkId, path, addItems, endRecording, templateId, order);
            }
            else if(link.getLinkType() == Enums.eActionListLinkType.Answer
                    || link.getLinkType() == Enums.eActionListLinkType.UserValue_DateTime
                    || link.getLinkType() == Enums.eActionListLinkType.UserValue_Numeric
                    || link.getLinkType() == Enums.eActionListLinkType.UserValue_Memo){
                // Among sibling answers, only the first branch that turned recording on is
                // followed; later answers are skipped.
                if(answerFound)
                {
                    //Don't allow the recursion to automatically follow a second Choice.
                }
                else
                {
                    // Shows afterwards whether it was this branch that switched recording on.
                    boolean wasRecording = addItems[0];  //To stop the first recursion of the function adding to the order
                    TraverseTemplateLinks(questionReached, parentPath, templates, link.getServerID(), parentLinkId, path, addItems, endRecording, templateId, order);
                    if(!wasRecording && addItems[0] == true)
                        answerFound = true;
                }
            }
            else if(link.getLinkType() == Enums.eActionListLinkType.LinkedActionList)
            {
                // Linked lists are entered only when nested under a parent item. Their root level
                // is traversed with the link's server ID appended to the path, so "0" becomes
                // "0.57" for link 57.
                if(link.getParentItemID() > 0)
                {
                    //Link this to the only parent link
                    TraverseTemplateLinks(questionReached, parentPath + "." + String.valueOf(link.getServerID()), templates, 0, parentLinkId, path, addItems, endRecording, link.getLinkedActionListID(), order);
                }
            }

            //If this is the parent link after adding the items then stop recording
            if(link.getServerID() == parentLinkId)
                answerFound = true;

            // Once a question has ended recording, the remaining siblings at every level are
            // skipped.
            if(endRecording[0] == true)
                break;
        }
    }

    /**
     * Opens the comment screen for one item with request code 1. The result comes back to the
     * calling activity's onActivityResult.
     */
    @Override
    public void OnAddCommentCallback(TActionListItem item)
    {
        if(mCallingActivity != null)
        {
            ArrayList<TActionListItem> commentableItems = new ArrayList<>();
            commentableItems.add(item);

            Intent intent = new Intent(mContext, ActionListItemCommentActivity.class);
            // The item is passed as a one-element list under the key "TActionListItem".
            intent.putExtra("TActionListItem", commentableItems);

            mCallingActivity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Only the first view whose item has this ServerID is updated.
     */
    public void updateActionListComment(int commentServerId, String comment) {
        for(BaseActionListView view : mVisibleViews) {
            TActionListItem item = view.getActionListItem();
            if (item.getServerID() == commentServerId) {
                item.setComments(comment);
                view.setCommentIconVisibility();
                break;
            }
        }
    }
}
