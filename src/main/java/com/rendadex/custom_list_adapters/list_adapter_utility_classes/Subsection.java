/*
 * A list entry with a title, a subtitle and an eTag; the constructor sets the inherited Title
 * field directly, and each value has a plain getter and setter.
 */
package com.rendadex.custom_list_adapters.list_adapter_utility_classes;

public class Subsection extends HeaderSubsectionBase  {

	String Subtitle;
	HeaderSubsectionBase.eTag Tag;
	
	
	public Subsection(String title, String subtitle, HeaderSubsectionBase.eTag tag) {
		this.Title = title;
		this.Subtitle = subtitle;
		this.Tag = tag;
	}

	public String getSubtitle() {
		return Subtitle;
	}

	public void setSubtitle(String subtitle) {
		Subtitle = subtitle;
	}

	public HeaderSubsectionBase.eTag getTag() {
		return Tag;
	}

	public void setTag(HeaderSubsectionBase.eTag tag) {
		Tag = tag;
	}
	
}
