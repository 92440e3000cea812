/*
 * Bundles a user identifier and an app token for one server request and lets the request pass
 * between Android components as a Parcel. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the app-token complete API: tells the server that the renewed app token is in use.
 */
public class ApiRequestAppTokenCompleteDto extends ApiRequestDto implements Parcelable {

    public String userIdentifier;
    public String appToken;

    public ApiRequestAppTokenCompleteDto() {
    }

    public ApiRequestAppTokenCompleteDto(Parcel in) {
        // The base class's fields come first in the parcel, so they must be read before this
        // class's two strings.
        super(in);
        userIdentifier = in.readString();
        appToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(userIdentifier);
        out.writeString(appToken);
    }

    public static final Parcelable.Creator<ApiRequestAppTokenCompleteDto> CREATOR = new ApiRequestAppTokenCompleteDtoCreator();
}
