/*
 * Unparcels ApiResponseIvrAuthPhoneSendDto for Android by passing the Parcel to the DTO
 * constructor, which decides the read order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

final class IvrAuthPhoneSendDtoCreator implements Parcelable.Creator<ApiResponseIvrAuthPhoneSendDto> {

    @Override
    public ApiResponseIvrAuthPhoneSendDto createFromParcel(Parcel in) {
        return new ApiResponseIvrAuthPhoneSendDto(in);
    }

    @Override
    public ApiResponseIvrAuthPhoneSendDto[] newArray(int size) {
        // Returns an array with every slot null.
        return new ApiResponseIvrAuthPhoneSendDto[size];
    }

}
