/*
 * Holds the IVR number reply and lets it cross Android parcels: the parcel constructor and
 * writeToParcel let super handle the base reply fields first, then the number, so both sides must
 * keep the same order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the IVR number API: the number the user calls to prove the phone.
 */
public class ApiResponseIvrAuthPhoneSendDto extends ApiResponseDto implements Parcelable {

    public String number;

    public ApiResponseIvrAuthPhoneSendDto() {
    }

    public ApiResponseIvrAuthPhoneSendDto(Parcel in) {
        super(in);
        number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base fields, matching the read order in the parcel constructor.
        out.writeString(number);
    }

    /**
     * Parcelable needs this public static field; IvrAuthPhoneSendDtoCreator builds the instances.
     */
    public static final Parcelable.Creator<ApiResponseIvrAuthPhoneSendDto> CREATOR = new IvrAuthPhoneSendDtoCreator();
}
