/*
 * Wraps the user list returned for follows or followers and parcels it as a typed list of account
 * DTOs.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Follow &　Follower リスト取得APIのレスポンス
 */
public class ApiResponseSnsFollowListDto extends ApiResponseDto {
    /* response */

    /** User List */
    public List<ApiResponseSnsAccountsAccountDto> users;

	public ApiResponseSnsFollowListDto() {
		super();
	}
    
    public ApiResponseSnsFollowListDto(Parcel in) {
        super();
        
        // Entries come back through the account CREATOR; a null list that was written out reads
        // back as null.
        users = in.createTypedArrayList(ApiResponseSnsAccountsAccountDto.CREATOR);
    }
   
     @Override
     public void writeToParcel(Parcel out, int flags) {
    	 out.writeTypedList(users);
     }
    
}
