/*
 * Pairs a user ID with its block flag and parcels both strings, without base-class state.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Blockユーザーリスト取得APIのレスポンス
 */
public class ApiResponseSnsBlockUserDto extends ApiResponseDto {
    /* response */

    /** ブロックフラグ */
    public String block;
	/** ユーザーID */
    public String identifier;
	
	public ApiResponseSnsBlockUserDto() {
		super();
	}
    
    /**
     * Reads block before identifier, the order writeToParcel uses; swapping one side would
     * exchange the two values.
     */
    public ApiResponseSnsBlockUserDto(Parcel in) {
        super();
        
        block = in.readString();
        identifier = in.readString();
    }
   
     @Override
     public void writeToParcel(Parcel out, int flags) {
    	 out.writeString(block);
    	 out.writeString(identifier);
     }
    
}
