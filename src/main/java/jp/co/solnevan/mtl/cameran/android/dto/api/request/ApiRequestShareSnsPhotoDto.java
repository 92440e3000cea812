/*
 * Holds an SNS share post request: the text, the Twitter and Facebook IDs, the photo with its
 * width and height, and the mention user IDs. It implements Parcelable directly. The Parcel
 * constructor, writeToParcel and CREATOR therefore have to agree on one field order, with
 * superclass data first.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * SNSシェアAPI（投稿）のリクエストDTOクラス
 *
 */
public class ApiRequestShareSnsPhotoDto extends ApiRequestDto implements Parcelable{
	public static final String PARAM_NAME = ApiRequestShareSnsPhotoDto.class.getCanonicalName();

	/** Body */
	/* 編集したい項目 */
	public String text;				/* 写真に付加するテキスト */

	/* ソーシャルプロバイダーの識別子 */
	public String twitterId;		/* Twitter投稿用ID */
	public String facebookId;		/* Facebook投稿用ID */
	public String photo;
	/** 写真サイズ */
	public int photoWidth;
	public int photoHeight;
	public String mentionUserIds;	/* メンション先のユーザーID(複数の場合はカンマ区切りの文字列) */


	public ApiRequestShareSnsPhotoDto(){

	}

	public ApiRequestShareSnsPhotoDto(Parcel in){
		super(in);
		this.text = in.readString();
		this.twitterId = in.readString();
		this.facebookId = in.readString();
		this.photo = in.readString();
		// The two ints sit between photo and mentionUserIds. Reads must use readInt at exactly
		// these positions to stay aligned with writeToParcel, or every later field is misread.
		this.photoWidth = in.readInt();
		this.photoHeight = in.readInt();
		this.mentionUserIds = in.readString();
	}

	/**
	 * Returns 0 because no file descriptors or other special objects are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.text);
		dest.writeString(this.twitterId);
		dest.writeString(this.facebookId);
		dest.writeString(this.photo);
		dest.writeInt(this.photoWidth);
		dest.writeInt(this.photoHeight);
		dest.writeString(this.mentionUserIds);
	}

	public static final Parcelable.Creator<ApiRequestShareSnsPhotoDto> CREATOR = new ApiRequestShareSnsPhotoDtoCreator();

}
