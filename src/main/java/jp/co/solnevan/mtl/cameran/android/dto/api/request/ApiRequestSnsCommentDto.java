/*
 * Carries a page value and an id, both as strings, for a comment fetch request. It flattens them
 * into an Android Parcel after the superclass data, page before id when writing and when reading.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * コメント取得APIのリクエストDTOクラス
 *
 */
public class ApiRequestSnsCommentDto extends ApiRequestDto {
	public static final String PARAM_NAME = ApiRequestSnsCommentDto.class.getCanonicalName();

	public String page;
	public String id;

	public ApiRequestSnsCommentDto() {

	}

	public ApiRequestSnsCommentDto(Parcel in) {
		super(in);
		this.page = in.readString();
		this.id = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.page);
		dest.writeString(this.id);
	}


}
