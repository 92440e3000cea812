package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Follow state in the reply of the follow API: result ("true" when following), the follower
 * count and the followed user's type.
 */
public class ApiResponseSnsPostFollowStateDto implements Parcelable {

    public String result;
    public int count;
    public int userType;

    public ApiResponseSnsPostFollowStateDto() {
    }

    public ApiResponseSnsPostFollowStateDto(Parcel in) {
        result = in.readString();
        count = in.readInt();
        userType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(result);
        out.writeInt(count);
        out.writeInt(userType);
    }

    public static final Parcelable.Creator<ApiResponseSnsPostFollowStateDto> CREATOR = new Parcelable.Creator<ApiResponseSnsPostFollowStateDto>() {
        @Override
        public ApiResponseSnsPostFollowStateDto createFromParcel(Parcel in) {
            return new ApiResponseSnsPostFollowStateDto(in);
        }

        @Override
        public ApiResponseSnsPostFollowStateDto[] newArray(int size) {
            return new ApiResponseSnsPostFollowStateDto[size];
        }
    };
}
