/*
 * Parcelable.Creator that rebuilds ApiSnsMentionUser through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package jp.co.solnevan.mtl.cameran.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

final class ApiSnsMentionUserCreator implements Parcelable.Creator<ApiSnsMentionUser> {
    @Override
    public ApiSnsMentionUser createFromParcel(Parcel in) {
        return new ApiSnsMentionUser(in);
    }

    @Override
    public ApiSnsMentionUser[] newArray(int size) {
        return new ApiSnsMentionUser[size];
    }
}
