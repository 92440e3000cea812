/*
 * Holds the app version, the device and locale details, and the identifier of a received push
 * notification for an open push notification request, and serializes them through an Android
 * Parcel. writeToParcel and the Parcel constructor share one field order, with superclass data
 * first, and CREATOR exposes the factory object that the Parcelable contract requires.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * プッシュ通知
 */
public class ApiRequestOpenPushNotificationDto extends ApiRequestDto {

	public static final String PARAM_NAME = ApiRequestOpenPushNotificationDto.class.getCanonicalName();

	/** Pragma */
	public String appVersion;		/* Cameranアプリのバージョン */
	public String deviceOS;			/* 端末の種類(0:Android) */
	public String deviceToken;		/* デバイストークン */
	public String locale;			/* ログインユーザのロケール(ja or en) */
	public String pushIdentifier;	/* 受け取ったプッシュ通知の識別子 */
	/**
	 * legacyToken has no inline note. It is written last and read last, after pushIdentifier, in
	 * both Parcel methods.
	 */
	public String legacyToken;


	public ApiRequestOpenPushNotificationDto(){

	}

	public ApiRequestOpenPushNotificationDto(Parcel in){
		super(in);
		this.appVersion = in.readString();
		this.deviceOS = in.readString();
		this.deviceToken = in.readString();
		this.locale = in.readString();
		this.pushIdentifier = in.readString();
		this.legacyToken = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.appVersion);
		dest.writeString(this.deviceOS);
		dest.writeString(this.deviceToken);
		dest.writeString(this.locale);
		dest.writeString(this.pushIdentifier);
		dest.writeString(this.legacyToken);
	}

	/**
	 * Android looks up a public static field named CREATOR when it recreates this object from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<ApiRequestOpenPushNotificationDto> CREATOR = new ApiRequestOpenPushNotificationDtoCreator();

}
