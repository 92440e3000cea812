/*
 * Names the article and the comment being reported in a comment report request and serializes them
 * to an Android Parcel. The order is superclass first, then postIdentifier, then
 * commentIdentifier, and it must match between writeToParcel and the Parcel constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * コメント通報APIのリクエストDTOクラス
 *
 */
public class ApiRequestSnsCommentReportDto extends ApiRequestDto{
	public static final String PARAM_NAME = ApiRequestSnsCommentReportDto.class.getCanonicalName();

	public String postIdentifier;		/* 記事ID                */
	public String commentIdentifier;	/* コメントID             */

	public ApiRequestSnsCommentReportDto(){

	}

	/**
	 * If the read order differs from the write order, the two IDs would be swapped with no error.
	 */
	public ApiRequestSnsCommentReportDto(Parcel in){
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
