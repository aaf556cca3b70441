/*
 * Abstract base for one row of an action list: a vertical LinearLayout that keeps the item and
 * link it shows and leaves MakeView to subclasses. Subclasses call makeRootView to get a rounded
 * container holding a comment icon and a caption. They then fill it and add it themselves, because
 * makeRootView does not attach it to this view. A long-click on the container goes through
 * addComment to the IOnAddComment callback. setCommentIconVisibility refreshes the icon once the
 * item's comments change.
 */
package com.rendadex.clikmobile;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;

public abstract class BaseActionListView extends LinearLayout
{
    public String QuestionText;
    protected boolean mViewReady = false;
    protected boolean mMade = false;
    protected TActionListItem mActionListItem;
    protected TActionListItemLink mActionListItemLink;

    private IOnAddComment mAddCommentCallback;

    protected ImageView mCommentIcon;

    public BaseActionListView(Context context, TActionListItem actionListItem, TActionListItemLink actionListItemLink, IOnAddComment addCommentCallback)
    {
        super(context);
        mActionListItem = actionListItem;
        mActionListItemLink = actionListItemLink;
        mAddCommentCallback = addCommentCallback;
    }

    public TActionListItem getActionListItem()
    {
        return mActionListItem;
    }

    /**
     * Always returns true, so the long-click counts as handled even when no callback was given and
     * nothing happens.
     */
    protected boolean addComment()
    {
        if(mAddCommentCallback != null)
            mAddCommentCallback.OnAddCommentCallback(mActionListItem);
        return true;
    }

    private ImageView addAttachmentIcon()
    {
        ImageView attachmentIcon = new ImageView(getContext());
        // The 40 by 40 size is in raw pixels, because LayoutParams take pixels rather than
        // density-independent units.
        LayoutParams params = new LayoutParams(40, 40);
        params.gravity = Gravity.RIGHT;
        attachmentIcon.setLayoutParams(params);
        attachmentIcon.setImageResource(R.drawable.ic_action_attach);
        return attachmentIcon;
    }

    protected void hookLongClickAddCommentHandler(View hookLongClickView)
    {
        hookLongClickView.setLongClickable(true);
        hookLongClickView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View item) {
                return addComment();
            }
        });
    }

    /**
     * Does nothing until makeRootView has created the icon. A null or empty comment hides the icon
     * with GONE, so it takes no space, and any other text shows it.
     */
    public void setCommentIconVisibility() {
        if (mCommentIcon != null) {
            if (mActionListItem.getComments() == null || mActionListItem.getComments().length() == 0)
                mCommentIcon.setVisibility(GONE);
            else
                mCommentIcon.setVisibility(VISIBLE);
        }
    }

    protected abstract void MakeView();

    protected ViewGroup makeRootView(String questionText)
    {
        // Storing the caption here is a side effect that subclasses can read later through
        // QuestionText.
        QuestionText = questionText;

        LinearLayout questionView = new LinearLayout(getContext());
        questionView.setLongClickable(true);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5,5);
        questionView.setLayoutParams(params);
        questionView.setOrientation(LinearLayout.VERTICAL);

        questionView.setBackgroundResource(R.drawable.menu_rounded_boxes);

        // The icon is added before the caption, so it sits above it at the right. Its visibility
        // is set at once from the item's current comments.
        mCommentIcon = addAttachmentIcon();
        questionView.addView(mCommentIcon);
        setCommentIconVisibility();

        questionView.buildLayer();

        //Question text marker
        TextView questionCaption = (TextView)inflate(getContext(), R.layout.view_bold_blue_textview, null);

        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(25, 10, 25, 10);
        questionCaption.setLayoutParams(labelParams);
        questionCaption.setText(questionText);
        questionCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        questionView.addView(questionCaption);

        hookLongClickAddCommentHandler(questionView);
        return questionView;
    }
}
