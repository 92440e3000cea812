package jp.co.solnevan.mtl.cameran.common.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every API reply: the server's status ("1" on success) and, on failure, its error.
 * Subclasses add public fields that the JSON binder fills by name.
 */
public class ApiResponseDto implements Parcelable {

    /** Status value of a successful reply. */
    public static final String STATUS_SUCCESS = "1";

    /** ステータス */
    public String status;

    /** エラー */
    public ApiResponseErrorDto error;

    public ApiResponseDto() {
    }

    /**
     * for Parcelable
     */
    public ApiResponseDto(Parcel in) {
        status = in.readString();
        // The order must match writeToParcel: status, a 1/0 flag for error, then the error's own
        // fields.
        if (in.readInt() != 0) {
            error = new ApiResponseErrorDto(in);
        }
    }

    /**
     * True when the server answered with the success status.
     */
    public boolean isSuccess() {
        // The constant comes first, so a null status gives false. Only the exact string "1"
        // counts.
        return STATUS_SUCCESS.equals(status);
    }

    /**
     * The error code of the reply, or "" when it carries none.
     */
    public String getSafeErrorCode() {
        // An error with a null code also gives "".
        if (error != null && error.code != null) {
            return error.code;
        }
        return "";
    }

    /**
     * The error code of the reply, or null when it carries none.
     */
    public String getErrorCode() {
        return error != null ? error.code : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(status);
        out.writeInt(error != null ? 1 : 0);
        if (error != null) {
            error.writeToParcel(out, flags);
        }
    }

    /**
     * This always builds the base class, so a subclass read through it comes back with only status
     * and error.
     */
    public static final Parcelable.Creator<ApiResponseDto> CREATOR = new Parcelable.Creator<ApiResponseDto>() {
        @Override
        public ApiResponseDto createFromParcel(Parcel in) {
            return new ApiResponseDto(in);
        }

        @Override
        public ApiResponseDto[] newArray(int size) {
            return new ApiResponseDto[size];
        }
    };
}
