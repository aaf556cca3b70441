/*
 * Plain holder pairing a String key with an Integer value.
 */
package com.zalvodex.util;

public class KeyValue
{
	public String Key;
	public Integer Value;
}
