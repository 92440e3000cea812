/*
 * Holds one filter-added alert and writes it to and reads it from a Parcel. Only the fields
 * declared here go into the parcel, in the order alertId, startDate, endDate, fromVer, fromVer2,
 * imageWidth, imageHeight, imageurl, messages.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseFilterAlertInfoDto extends ApiResponseDto {
	
	/** アラートID */
	public String alertId;

	/** 画像URL */
	public String imageurl;

	/** 画像の幅 */
	public int imageWidth;

	/** 画像の高さ */
	public int imageHeight;

	/** 開始アプリバージョン */
	public String fromVer;

	/** 開始アプリバージョン */
	public String fromVer2;
	
	/** アラート表示の開始すべき日時 */
	public String startDate;

	/** アラート表示の終了すべき日時 */
	public String endDate;
	
	/** メッセージ */
	public List<FilterAlertMessageDto> messages;
	
	public ApiResponseFilterAlertInfoDto() {
		super();
	}
	
	/**
	 * The fields are read in the write order, not the declaration order, so any change to
	 * writeToParcel must be mirrored here or the values shift into the wrong fields.
	 */
	public ApiResponseFilterAlertInfoDto(Parcel in) {
		super();
		alertId = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		fromVer = in.readString();
		fromVer2 = in.readString();
		imageWidth = in.readInt();
		imageHeight = in.readInt();
		imageurl = in.readString();
		// The messages are rebuilt through FilterAlertMessageDto.CREATOR, which matches the
		// writeTypedList call on the write side.
		messages = in.createTypedArrayList(FilterAlertMessageDto.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(alertId);
		out.writeString(startDate);
		out.writeString(endDate);
		out.writeString(fromVer);
		out.writeString(fromVer2);
		out.writeInt(imageWidth);
		out.writeInt(imageHeight);
		out.writeString(imageurl);
		out.writeTypedList(messages);
	}
	
    public static final Parcelable.Creator<ApiResponseFilterAlertInfoDto> CREATOR = new FilterAlertInfoDtoCreator();
}
