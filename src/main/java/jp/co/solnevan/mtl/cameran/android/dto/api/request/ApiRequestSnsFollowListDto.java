/*
 * Requests one page of a follow or follower list using lastUserIdentifier, the mode and an id. It
 * writes them to an Android Parcel after the superclass data, in the order the Parcel constructor
 * reads them.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * フォロワー一覧取得APIのリクエストDTOクラス
 *
 */
public class ApiRequestSnsFollowListDto extends ApiRequestDto{
	public static final String PARAM_NAME = ApiRequestSnsFollowListDto.class.getCanonicalName();

	public String lastUserIdentifier;	/* ULID  この画面で一度も表示していない場合設定する必要はありません */
	public int mode;                    /* フォロー／フォロワーの区別 1:フォロー  2:フォロワー  */
	public String id;

	public ApiRequestSnsFollowListDto(){

	}

	public ApiRequestSnsFollowListDto(Parcel in){
		super(in);
		this.lastUserIdentifier = in.readString();
		// mode is read with readInt between the two strings, matching its writeInt position in
		// writeToParcel.
		this.mode = in.readInt();
		this.id = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.lastUserIdentifier);
		dest.writeInt(this.mode);
		dest.writeString(this.id);
	}
}
