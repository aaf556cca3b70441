/*
 * Declares one method through which an implementer reports an integer selection.
 */
package com.rendadex.custom_list_adapters;

public interface IGetSelectionDateCallback 
{

	public int getSelection();
	
}
