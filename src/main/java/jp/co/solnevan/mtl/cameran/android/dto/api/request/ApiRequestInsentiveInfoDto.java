/*
 * Holds a single numeric incentive identifier for one server request and can cross component
 * boundaries as a Parcel, after the base class's own fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the incentive info API.
 */
public class ApiRequestInsentiveInfoDto extends ApiRequestDto implements Parcelable {

    /**
     * This is an int, so a request built with the no-arg constructor sends 0 unless a caller sets
     * it.
     */
    public int incentiveIdentifier;

    public ApiRequestInsentiveInfoDto() {
    }

    public ApiRequestInsentiveInfoDto(Parcel in) {
        super(in);
        incentiveIdentifier = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(incentiveIdentifier);
    }

    public static final Parcelable.Creator<ApiRequestInsentiveInfoDto> CREATOR = new ApiRequestInsentiveInfoDtoCreator();
}
