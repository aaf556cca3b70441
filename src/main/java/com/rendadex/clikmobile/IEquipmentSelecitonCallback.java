package com.rendadex.clikmobile;

import com.zalvodex.models.TEquipmentActionListLink;

//callback for selecting equipment out of list
interface IEquipmentSelecitonCallback
{
	/**
	 * Receives the action list link behind the pressed list item.
	 */
	void onSelectionpressed(TEquipmentActionListLink actionList);// a list item was selected
}
