/*
 * Request DTO holding a post identifier and a page string, laid out in a parcel after the
 * superclass fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestGetLikeUserDto extends ApiRequestDto {

    public static final String PARAM_NAME = ApiRequestGetLikeUserDto.class
            .getCanonicalName();

    // post_identifier
    public String postIdentifier;

    // page
    public String page;

    public ApiRequestGetLikeUserDto() {
    }

    /**
     * Mirrors writeToParcel: super(parcel) consumes the superclass's share before postIdentifier
     * and page are read, in that order.
     */
    public ApiRequestGetLikeUserDto(Parcel parcel) {
        super(parcel);
        postIdentifier = parcel.readString();
        page = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        super.writeToParcel(parcel, flag);
        parcel.writeString(postIdentifier);
        parcel.writeString(page);
    }

}
