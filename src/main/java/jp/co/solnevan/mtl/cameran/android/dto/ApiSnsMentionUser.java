/*
 * Request DTO holding a user identifier and three display-name strings, rebuilt from a parcel
 * through ApiSnsMentionUserCreator.
 */
package jp.co.solnevan.mtl.cameran.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiSnsMentionUser extends ApiRequestDto
{
    public static final String      PARAM_NAME = ApiSnsMentionUser.class.getCanonicalName();
    public String identifier;
    public String displayName;
    public String textViewDisplayName;
    public String editTextDisplayName;

    public ApiSnsMentionUser() { super(); }

    /**
     * Reads in the order writeToParcel writes. Only identifier and displayName round-trip, so the
     * text-view and edit-text display names come back null. Neither method touches the
     * superclass's parcel state.
     */
    public ApiSnsMentionUser(Parcel parcel) {
        identifier = parcel.readString();
        displayName = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(identifier);
        parcel.writeString(displayName);
    }

    public static final Parcelable.Creator<ApiSnsMentionUser> CREATOR = new ApiSnsMentionUserCreator();
}
