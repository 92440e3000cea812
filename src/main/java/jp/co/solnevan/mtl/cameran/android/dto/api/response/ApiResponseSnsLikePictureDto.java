/*
 * Wraps the list of liked posts and parcels it as a typed list of timeline post DTOs.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * いいねした写真リスト取得APIのレスポンス
 */
public class ApiResponseSnsLikePictureDto extends ApiResponseDto {
    /* response */
	public List<ApiResponseSnsTimelinesPostsDto> likePosts;
	
	public ApiResponseSnsLikePictureDto() {
		super();
	}
    
    public ApiResponseSnsLikePictureDto(Parcel in) {
        super();
        
        // Rebuilt through the post CREATOR; a list written as null reads back as null.
        likePosts = in.createTypedArrayList(ApiResponseSnsTimelinesPostsDto.CREATOR);
    }
   
     @Override
     public void writeToParcel(Parcel out, int flags) {
    	 out.writeTypedList(likePosts);
     }
    
}
