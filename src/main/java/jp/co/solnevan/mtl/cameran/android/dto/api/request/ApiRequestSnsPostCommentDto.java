/*
 * Carries the article ID, the comment text and the mention ID list for a comment post request. It
 * serializes the three strings to an Android Parcel after the superclass data, in one fixed order
 * shared by writeToParcel and the Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * コメント投稿APIのリクエストDTOクラス
 *
 */
public class ApiRequestSnsPostCommentDto extends ApiRequestDto{
	public static final String PARAM_NAME = ApiRequestSnsPostCommentDto.class.getCanonicalName();

	public String postIdentifier;		/* 記事ID                */
	public String comment;				/* コメント文字列         */
	/**
	 * The mention list is kept as one String rather than a collection, so it parcels with a single
	 * writeString.
	 */
	public String mentionUserIds;		/* メンションIDのリスト     */

	public ApiRequestSnsPostCommentDto(){

	}

	public ApiRequestSnsPostCommentDto(Parcel in){
		super(in);
		this.postIdentifier = in.readString();
		this.comment = in.readString();
		this.mentionUserIds = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.postIdentifier);
		dest.writeString(this.comment);
		dest.writeString(this.mentionUserIds);
	}
}
