/*
 * Holds the mail-address verification result: timestamp, user name, password and verification
 * type, all strings, parcelled without base-class state.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * sns.getMailAddressVerify APIのレスポンスDto
 */
public class ApiResponseSnsGetMailAddressVerifyDto extends ApiResponseDto {

	/** timestamp */
    public String timestamp;
	/** ユーザー名 */
    public String username;
	/** パスワード */
    public String password;
	/** emailアドレス認証種別 */
    public String type;


	public ApiResponseSnsGetMailAddressVerifyDto() {
		super();
	}
    
    /**
     * Reads timestamp, username, password and type in that order, the same order writeToParcel
     * writes, so each value lands in its own field.
     */
    public ApiResponseSnsGetMailAddressVerifyDto(Parcel in) {
        super();
        timestamp = in.readString();
        username = in.readString();
        password = in.readString();
        type = in.readString();
    }
   
     @Override
     public void writeToParcel(Parcel out, int flags) {
    	 out.writeString(timestamp);
    	 out.writeString(username);
    	 out.writeString(password);
    	 out.writeString(type);
     }
}
