/*
 * Creator that Android calls to rebuild ApiResponseSnsAccountsAccountDto from a Parcel; all field
 * reading happens in that DTO's Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class SnsAccountsAccountDtoCreator implements Parcelable.Creator<ApiResponseSnsAccountsAccountDto> {

    @Override
    public ApiResponseSnsAccountsAccountDto createFromParcel(Parcel in) {
        return new ApiResponseSnsAccountsAccountDto(in);
    }

    @Override
    public ApiResponseSnsAccountsAccountDto[] newArray(int size) {
        // Every slot starts as null.
        return new ApiResponseSnsAccountsAccountDto[size];
    }

}
