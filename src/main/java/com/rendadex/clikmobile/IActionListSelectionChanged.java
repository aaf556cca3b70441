/*
 * Callback passing an action-list view, its current item and a desired status as an int.
 */
package com.rendadex.clikmobile;

import com.zalvodex.models.TActionListItemLink;

interface IActionListSelectionChanged
{
	void onActionListSelectionChanged(BaseActionListView currentActionListFragment, TActionListItemLink currentItem, int desiredStatusInt);
}
