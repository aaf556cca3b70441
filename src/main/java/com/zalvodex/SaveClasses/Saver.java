/*
 * Contract SaveFactory uses to hand one model array to a saver.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.models.TBase;

public interface Saver {
	public boolean save(Context context, TBase[] obj);
}
