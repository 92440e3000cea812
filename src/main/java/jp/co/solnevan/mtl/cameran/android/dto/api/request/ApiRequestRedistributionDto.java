/*
 * Pairs a user identifier with an encrypted ids token for one server request. It can be rebuilt
 * from a Parcel, reading in the order writeToParcel writes.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the app-token redistribution API; idsToken is the encrypted "idsToken,time".
 */
public class ApiRequestRedistributionDto extends ApiRequestDto implements Parcelable {

    public String userIdentifier;
    public String idsToken;

    public ApiRequestRedistributionDto() {
    }

    public ApiRequestRedistributionDto(Parcel in) {
        super(in);
        userIdentifier = in.readString();
        // Here userIdentifier is written before idsToken, the reverse of the renew request. Each
        // class's reader only has to match its own writer.
        idsToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(userIdentifier);
        out.writeString(idsToken);
    }

    public static final Parcelable.Creator<ApiRequestRedistributionDto> CREATOR = new ApiRequestRedistributionDtoCreator();
}
