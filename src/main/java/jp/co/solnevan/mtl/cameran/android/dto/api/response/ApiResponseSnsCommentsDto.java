/*
 * Wraps the comment list of a comments response and parcels only that list.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * sns.commentsのレスポンス
 */
public class ApiResponseSnsCommentsDto extends ApiResponseDto {
    /* response */

    /** Comment List */
    public List<ApiResponseSnsCommentsCommentDto> comments;
	
	public ApiResponseSnsCommentsDto() {
		super();
	}
    
    public ApiResponseSnsCommentsDto(Parcel in) {
        super();
        
        // Each element is rebuilt through the comment CREATOR; a list written as null reads back
        // as null rather than empty.
        comments = in.createTypedArrayList(ApiResponseSnsCommentsCommentDto.CREATOR);
    }
   
     @Override
     public void writeToParcel(Parcel out, int flags) {
    	 out.writeTypedList(comments);
     }
}
