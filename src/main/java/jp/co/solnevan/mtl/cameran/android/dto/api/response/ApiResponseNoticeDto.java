/*
 * Parcelable notice response holding a count string and a list of notice items, parceled after the
 * base DTO fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * お知らせ取得APIのレスポンスDTO.
 * 
 */
public class ApiResponseNoticeDto extends ApiResponseDto implements Parcelable {

    public static String PARAM_NAME = ApiResponseNoticeDto.class.getCanonicalName();

    public ApiResponseNoticeDto() {
    }

    /**
     * Reads count, then the item list through NoticeItemDto.CREATOR, mirroring writeToParcel.
     */
    public ApiResponseNoticeDto(Parcel in) {
        super(in);
        count = in.readString();
        itemList = in.createTypedArrayList(NoticeItemDto.CREATOR);
    }

    public String count;

    public ArrayList<NoticeItemDto> itemList;

    /**
     * page is not written to or read from the parcel, so an unparceled copy always has page 0.
     */
    public int page;

    /**
     * Returns 0 because the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(count);
        dest.writeTypedList(itemList);
    }

    public static final Parcelable.Creator<ApiResponseNoticeDto> CREATOR = new Parcelable.Creator<ApiResponseNoticeDto>() {
        public ApiResponseNoticeDto createFromParcel(Parcel in) {
            return new ApiResponseNoticeDto(in);
        }

        public ApiResponseNoticeDto[] newArray(int size) {
            return new ApiResponseNoticeDto[size];
        }
    };
}
