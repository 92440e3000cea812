/*
 * Carries a follow response and derives the followed user's type from it. Only the follow state is
 * parcelled, so metaInfo is null after a parcel round-trip.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Follow API Response Dto
 * 
 */
public class ApiResponseSnsPostFollowDto extends ApiResponseDto {
	
	public ApiResponseSnsUserMetaInfoDto metaInfo;
	public ApiResponseSnsPostFollowStateDto follows;
	public int getFollowUserType(){
		// Example: follows being null or having userType 0 gives 1, while userType 3 gives 3.
		if(follows != null && follows.userType != 0){
			return follows.userType;
		}
		// default user type when none is set
		return 1;
	}

    public ApiResponseSnsPostFollowDto() {
        super();
    }

    public ApiResponseSnsPostFollowDto(Parcel source) {
        super();
        follows = source.readParcelable(ApiResponseSnsPostFollowStateDto.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(follows, flags);
    }
}
