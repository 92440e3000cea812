/*
 * Parcelable.Creator that rebuilds NoticeItemStateDto through its Parcel constructor and allocates
 * NoticeItemStateDto arrays of the requested size.
 */
package jp.co.solnevan.mtl.cameran.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

final class NoticeItemStateDtoCreator implements Parcelable.Creator<NoticeItemStateDto> {
    @Override
    public NoticeItemStateDto createFromParcel(Parcel in) {
        return new NoticeItemStateDto(in);
    }

    @Override
    public NoticeItemStateDto[] newArray(int size) {
        return new NoticeItemStateDto[size];
    }
}
