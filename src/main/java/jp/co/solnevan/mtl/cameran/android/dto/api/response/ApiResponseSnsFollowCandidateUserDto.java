/*
 * Carries the list of follow candidates and parcels it as a typed list, with no base-class state.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * sns.followCandidate APIのレスポンスDto
 */
public class ApiResponseSnsFollowCandidateUserDto extends ApiResponseDto {

    /** フォロー候補ユーザーリスト */
    public List<ApiResponseSnsFollowCandidateUserItemDto> candidates;
    
    public ApiResponseSnsFollowCandidateUserDto(Parcel in) {
        super();
        
        // Reads through the item CREATOR; the result is null if writeToParcel was given a null
        // list.
        candidates = in.createTypedArrayList(ApiResponseSnsFollowCandidateUserItemDto.CREATOR);
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {

    	out.writeTypedList(candidates);
    }
}
