/*
 * Represents a follow or unfollow request for the user in userIdentifier, with follow set to
 * FOLLOW or UNFOLLOW. It serializes both fields to an Android Parcel after the superclass data,
 * the string before the int.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * フォローAPIリクエストDTOクラス
 *
 */
public class ApiRequestSnsPostFollowDto extends ApiRequestDto {
	public static final String PARAM_NAME = ApiRequestSnsPostFollowDto.class.getCanonicalName();

	/* フォロー／フォロー解除 */
	public static final int UNFOLLOW = 0;
	/**
	 * follow is a plain int, so these constants are the values to assign to it. Other ints are not
	 * rejected by this class.
	 */
	public static final int FOLLOW = 1;

	public String userIdentifier;	/* フォロー中／フォロー解除ユーザーID */
	public int follow;				/* フォロー／フォロー解除  1:フォロー  0:フォロー解除*/

	public ApiRequestSnsPostFollowDto(){

	}

	public ApiRequestSnsPostFollowDto(Parcel in){
		super(in);
		this.userIdentifier = in.readString();
		this.follow = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.userIdentifier);
		dest.writeInt(this.follow);
	}


}
