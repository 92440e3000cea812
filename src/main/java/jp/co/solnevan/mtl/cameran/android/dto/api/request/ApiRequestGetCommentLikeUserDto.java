/*
 * Request DTO naming a comment identifier and a page, both parcelled after the superclass's own
 * state.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestGetCommentLikeUserDto extends ApiRequestDto {

    public static final String PARAM_NAME = ApiRequestGetCommentLikeUserDto.class
            .getCanonicalName();

    public String commentIdentifier;

    // page
    public String page;

    public ApiRequestGetCommentLikeUserDto() {
    }

    /**
     * The superclass reads its part first, then commentIdentifier and page, mirroring
     * writeToParcel. Changing the order on one side alone misaligns every later read.
     */
    public ApiRequestGetCommentLikeUserDto(Parcel parcel) {
        super(parcel);
        commentIdentifier = parcel.readString();
        page = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        super.writeToParcel(parcel, flag);
        parcel.writeString(commentIdentifier);
        parcel.writeString(page);
    }

}
