/*
 * Wraps the list of users returned for likes, parcelling it as a typed list of account DTOs and
 * nothing else.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Likes リスト取得APIのレスポンス
 */
public class ApiResponseSnsCommentLikeUserListDto extends ApiResponseDto {
    /* response */

    /** User List */
    public List<ApiResponseSnsAccountsAccountDto> likes;
	
	public ApiResponseSnsCommentLikeUserListDto() {
		super();
	}
    
    public ApiResponseSnsCommentLikeUserListDto(Parcel in) {
        super();
        
        // createTypedArrayList rebuilds each entry through the account CREATOR and yields null
        // when a null list was written, so likes may be null after unparcelling.
        likes = in.createTypedArrayList(ApiResponseSnsAccountsAccountDto.CREATOR);
    }
   
     @Override
     public void writeToParcel(Parcel out, int flags) {
    	 out.writeTypedList(likes);
     }
    
}
