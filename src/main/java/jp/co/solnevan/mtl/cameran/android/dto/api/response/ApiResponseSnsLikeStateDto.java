/*
 * Holds a like state and parcels it without a parent class: result is written as a string and
 * count as an int, and the parcel constructor reads them back in the same order.
 * ApiResponseSnsPostFollowStateDto builds on this layout, so changing the order here also changes
 * what the subclass reads.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Like state in the reply of the like APIs: result ("true" when liked) and the new like count.
 */
public class ApiResponseSnsLikeStateDto implements Parcelable {

    public String result;
    public int count;

    public ApiResponseSnsLikeStateDto() {
    }

    public ApiResponseSnsLikeStateDto(Parcel in) {
        result = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(result);
        out.writeInt(count);
    }

    /**
     * Parcelable looks up this static field to rebuild instances; createFromParcel hands the
     * parcel to the constructor above.
     */
    public static final Parcelable.Creator<ApiResponseSnsLikeStateDto> CREATOR = new Parcelable.Creator<ApiResponseSnsLikeStateDto>() {
        @Override
        public ApiResponseSnsLikeStateDto createFromParcel(Parcel in) {
            return new ApiResponseSnsLikeStateDto(in);
        }

        @Override
        public ApiResponseSnsLikeStateDto[] newArray(int size) {
            return new ApiResponseSnsLikeStateDto[size];
        }
    };
}
