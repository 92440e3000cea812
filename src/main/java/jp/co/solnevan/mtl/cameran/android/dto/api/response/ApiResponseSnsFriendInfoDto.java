/*
 * Holds a friend's profile: numeric user ID, cameran ID, name, follow state, introduction, icon
 * URLs and whether the user is a mail-address user. It parcels seven fields in a fixed order, with
 * cameranUser written last although it is declared first.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseSnsFriendInfoDto extends ApiResponseDto {

    /** メールアドレスユーザーかどうか (1 の場合メールアドレスユーザー) */
    public String cameranUser;
	/** USER_ID */
    public Integer identifier;
	/** cameran ID */
    public String cameranId;
	/** ユーザー名 */
    public String displayName;
	/** フォロー状態 */
    public String follow;
	/** 自己紹介文 */
    public String selfIntroduction;
	/** アイコンファイル一覧（配列） */
    public ArrayList<String> iconFiles;

	public static final Parcelable.Creator<ApiResponseSnsFriendInfoDto> CREATOR = new SnsFriendInfoDtoCreator();

	public ApiResponseSnsFriendInfoDto(Parcel in) {
		super();


		identifier = in.readInt();
		cameranId = in.readString();
		displayName = in.readString();
		follow = in.readString();
		selfIntroduction = in.readString();
		iconFiles = in.createStringArrayList();
		cameranUser = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {


		// writeInt unboxes identifier, so it has to be non-null here; readInt in the constructor
		// always yields a value.
		out.writeInt(identifier);
		out.writeString(cameranId);
		out.writeString(displayName);
		out.writeString(follow);
		out.writeString(selfIntroduction);
		out.writeStringList(iconFiles);
		out.writeString(cameranUser);
	}
}
