/*
 * Parcelable type for SNS user data with no fields: writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so a parcel round trip yields an empty instance.
 */
package jp.co.solnevan.mtl.cameran.common.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SNSのユーザー情報.
 */
public class SnsUserInfoDto implements Parcelable {

    public static final Parcelable.Creator CREATOR = new SnsUserInfoDtoCreator();

    public SnsUserInfoDto() {
    }

    public SnsUserInfoDto(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
