/*
 * Carries a locale, a title and a message as one parcelable response item, writing and reading the
 * three strings in one fixed order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class FilterAlertMessageDto extends ApiResponseDto {

    public String locale;
    public String title;
    public String message;

    public FilterAlertMessageDto() {
        super();
    }

    public FilterAlertMessageDto(Parcel in) {
        // Reads in the same order writeToParcel writes: locale, title, message. Reordering either
        // side moves each value into the wrong field.
        locale = in.readString();
        title = in.readString();
        message = in.readString();
    }

    public static final Parcelable.Creator<FilterAlertMessageDto> CREATOR = new FilterAlertMessageDtoCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeString(title);
        dest.writeString(message);
    }

}
