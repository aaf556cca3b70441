/*
 * Parcelable callback that reports a selected equipment item by its index, so it can travel inside
 * a Bundle or an Intent.
 */
package com.rendadex.clikmobile.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public interface EquipmentCallback extends Parcelable {
    @Override
    int describeContents();

    void EquipmentItemSelected(int index);

    @Override
    void writeToParcel(Parcel parcel, int flags);
}
