/*
 * Extends the like state with the followed user's type, reusing result and count for the follow
 * result and the follower count. Parceling appends userType after the parent's two fields, so the
 * parent's constructor and writeToParcel must run first on both sides.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Follow state in the reply of the follow API: result ("true" when following), the follower
 * count and the followed user's type.
 */
public class ApiResponseSnsPostFollowStateDto extends ApiResponseSnsLikeStateDto {

    public int userType;

    public ApiResponseSnsPostFollowStateDto() {
    }

    public ApiResponseSnsPostFollowStateDto(Parcel in) {
        super(in);
        // Read last because writeToParcel writes it after the parent's fields.
        userType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(userType);
    }

    /**
     * Its own CREATOR makes unparceling return this subclass; the parent's creator would build the
     * parent type and leave userType unread.
     */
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
