/*
 * Holds the error part of an API reply and moves it through a Parcel as three strings.
 * writeToParcel and the Parcel constructor must keep the same order: code, message, desc.
 * ApiResponseDto writes a presence flag before calling writeToParcel and reads that flag before
 * calling the Parcel constructor, so this type is only unparcelled when an error was written.
 */
package jp.co.solnevan.mtl.cameran.common.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error part of an API reply: code (e.g. "err.032"), message and description.
 */
public class ApiResponseErrorDto implements Parcelable {

    /** エラーコード */
    public String code;

    /** エラーメッセージ */
    public String message;

    /** 詳細 */
    public String desc;

    public ApiResponseErrorDto() {
    }

    public ApiResponseErrorDto(Parcel in) {
        code = in.readString();
        message = in.readString();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(message);
        out.writeString(desc);
    }

    public static final Parcelable.Creator<ApiResponseErrorDto> CREATOR = new Parcelable.Creator<ApiResponseErrorDto>() {
        @Override
        public ApiResponseErrorDto createFromParcel(Parcel in) {
            return new ApiResponseErrorDto(in);
        }

        @Override
        public ApiResponseErrorDto[] newArray(int size) {
            return new ApiResponseErrorDto[size];
        }
    };
}
