/*
 * Identifies the user a news item points to, with a display name and a target file, and parcels
 * these three strings in one fixed order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class SnsNewsTargetUserDto extends ApiResponseDto {

	public String identifier;
	public String displayName;
	public String targetFile;
	
	public SnsNewsTargetUserDto(Parcel in) {
		// Only the no-arg base constructor runs, matching writeToParcel, which writes no base
		// fields.
		super();
		
		identifier = in.readString();
		displayName = in.readString();
		targetFile = in.readString();
	}
	
	public static final Parcelable.Creator<SnsNewsTargetUserDto> CREATOR = new SnsNewsTargetUserDtoCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(displayName);
		dest.writeString(targetFile);
	}
}
