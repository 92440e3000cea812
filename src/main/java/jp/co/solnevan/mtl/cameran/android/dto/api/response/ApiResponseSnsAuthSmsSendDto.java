package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the SMS auth-code send API; authKey goes with the code to the SMS auth API.
 */
public class ApiResponseSnsAuthSmsSendDto extends ApiResponseDto implements Parcelable {

    /**
     * Keep it until the user enters the code, because the SMS auth call needs both.
     */
    public String authKey;

    public ApiResponseSnsAuthSmsSendDto() {
    }

    /**
     * Base fields come first, then authKey, matching writeToParcel; keep both orders the same.
     */
    public ApiResponseSnsAuthSmsSendDto(Parcel in) {
        super(in);
        authKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(authKey);
    }

    public static final Parcelable.Creator<ApiResponseSnsAuthSmsSendDto> CREATOR = new SnsAuthSmsSendDtoCreator();
}
