/*
 * Single-method callback interface that receives a TActionListItem.
 */
package com.rendadex.clikmobile;

import com.zalvodex.models.TActionListItem;

public interface IOnAddComment 
{
	public void OnAddCommentCallback(TActionListItem listItem);
}
