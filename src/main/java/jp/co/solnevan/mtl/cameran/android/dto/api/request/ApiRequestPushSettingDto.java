/*
 * Carries a device token and an on/off push flag for one server request. It can be rebuilt from a
 * Parcel whose layout is fixed by writeToParcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the push setting API; pushSetting is "1" (on) or "0" (off).
 */
public class ApiRequestPushSettingDto extends ApiRequestDto implements Parcelable {

    public String deviceToken;
    public String pushSetting;

    public ApiRequestPushSettingDto() {
    }

    public ApiRequestPushSettingDto(Parcel in) {
        super(in);
        deviceToken = in.readString();
        // Parcel strings may be null. If a caller never set pushSetting, it comes back as null
        // rather than "0".
        pushSetting = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(deviceToken);
        out.writeString(pushSetting);
    }

    public static final Parcelable.Creator<ApiRequestPushSettingDto> CREATOR = new ApiRequestPushSettingDtoCreator();
}
