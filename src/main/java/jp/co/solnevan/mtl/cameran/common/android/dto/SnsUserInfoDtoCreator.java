/*
 * Raw Parcelable.Creator for SnsUserInfoDto: the Object-typed framework methods delegate to typed
 * helpers, which build an instance through its Parcel constructor or allocate an empty array of
 * the requested length.
 */
package jp.co.solnevan.mtl.cameran.common.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsUserInfoDtoCreator implements Parcelable.Creator {

    public SnsUserInfoDto createSnsUserInfo(Parcel parcel) {
        return new SnsUserInfoDto(parcel);
    }

    public SnsUserInfoDto[] newSnsUserInfoArray(int i) {
        return new SnsUserInfoDto[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSnsUserInfo(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newSnsUserInfoArray(i);
    }
}
