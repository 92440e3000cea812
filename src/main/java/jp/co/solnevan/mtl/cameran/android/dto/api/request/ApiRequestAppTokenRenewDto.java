/*
 * Carries an ids token and a user identifier for one server request, and can be sent through a
 * Parcel. The Parcel constructor and writeToParcel share one field order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the app-token renew API.
 */
public class ApiRequestAppTokenRenewDto extends ApiRequestDto implements Parcelable {

    public String idsToken;
    public String userIdentifier;

    public ApiRequestAppTokenRenewDto() {
    }

    public ApiRequestAppTokenRenewDto(Parcel in) {
        // The base class's data sits at the front of the parcel, so it is read first. Reordering
        // the reads would give each field the other's value.
        super(in);
        idsToken = in.readString();
        userIdentifier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(idsToken);
        out.writeString(userIdentifier);
    }

    public static final Parcelable.Creator<ApiRequestAppTokenRenewDto> CREATOR = new ApiRequestAppTokenRenewDtoCreator();
}
