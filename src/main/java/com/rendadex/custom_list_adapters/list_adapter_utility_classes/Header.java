/*
 * A list header entry holding only a title.
 */
package com.rendadex.custom_list_adapters.list_adapter_utility_classes;

public class Header extends HeaderSubsectionBase {
	
	public Header( String title){
		this.setTitle(title);
	}
	
}
