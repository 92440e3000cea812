/*
 * Wraps the list of users returned for comments, parcelling it as a typed list of account DTOs and
 * nothing else.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * comment リスト取得APIのレスポンス
 */
public class ApiResponseSnsCommentUserListDto extends ApiResponseDto {
    /* response */

    /** User List */
    public List<ApiResponseSnsAccountsAccountDto> comments;
	
	public ApiResponseSnsCommentUserListDto() {
		super();
	}
    
    public ApiResponseSnsCommentUserListDto(Parcel in) {
        super();
        
        // createTypedArrayList rebuilds each entry through the account CREATOR and yields null
        // when a null list was written, so comments may be null after unparcelling.
        comments = in.createTypedArrayList(ApiResponseSnsAccountsAccountDto.CREATOR);
    }
   
     @Override
     public void writeToParcel(Parcel out, int flags) {
    	 out.writeTypedList(comments);
     }
    
}
