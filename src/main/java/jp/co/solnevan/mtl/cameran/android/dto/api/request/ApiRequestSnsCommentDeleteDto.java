/*
 * Identifies the article and the comment to delete in a comment deletion request. It serializes
 * both IDs to an Android Parcel after the superclass data, post ID first in both writeToParcel and
 * the Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * コメント削除APIのリクエストDTOクラス
 *
 */
public class ApiRequestSnsCommentDeleteDto extends ApiRequestDto {
	public static final String PARAM_NAME = ApiRequestSnsCommentDeleteDto.class.getCanonicalName();

	public String postIdentifier;		/* 記事ID                */
	public String commentIdentifier;	/* コメントID             */

	/**
	 * Both identifiers stay null until the caller assigns them.
	 */
	public ApiRequestSnsCommentDeleteDto(){

	}

	public ApiRequestSnsCommentDeleteDto(Parcel in){
		super(in);
		this.postIdentifier = in.readString();
		this.commentIdentifier = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.postIdentifier);
		dest.writeString(this.commentIdentifier);
	}
}
