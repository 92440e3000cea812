/*
 * Carries a locale string and a page number for a paged server request. Its Parcel constructor
 * mirrors writeToParcel field by field after the base class's data.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the notice list API.
 */
public class ApiRequestNoticeDto extends ApiRequestDto implements Parcelable {

    public String locale;
    public int page;

    public ApiRequestNoticeDto() {
    }

    public ApiRequestNoticeDto(Parcel in) {
        super(in);
        locale = in.readString();
        // The page is written as an int right after the locale. Reading it in any other position
        // would misread the parcel.
        page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(locale);
        out.writeInt(page);
    }

    public static final Parcelable.Creator<ApiRequestNoticeDto> CREATOR = new ApiRequestNoticeDtoCreator();
}
