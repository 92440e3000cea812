/*
 * Holds a user shown in news: names, ids, a target file and a follow flag. It carries ten values
 * through a Parcel in one fixed order, and isFollow turns a missing follow flag into a
 * CoreException instead of an unboxing failure.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;

public class SnsNewsUserDto extends ApiResponseDto {

	public String identifier;
	public String displayName;
	public String cameranId;
	public String fbName;
	public String twName;
	public String targetFile;
	
	public Boolean follow; 
	public Boolean followStateOnRoad;
	
	public String fbId;
	public String twId;
	public String phone;
	
	public SnsNewsUserDto(Parcel in) {
		// Only the no-arg base constructor runs, and writeToParcel writes no base fields, so reads
		// start at identifier.
		super();
		
		identifier = in.readString();
		displayName = in.readString();
		cameranId = in.readString();
		fbName = in.readString();
		twName = in.readString();
		targetFile = in.readString();
		// follow travels as text. Boolean.parseBoolean yields true only for "true", ignoring case,
		// and false for any other value.
		follow = Boolean.parseBoolean(in.readString());
		fbId = in.readString();
		twId = in.readString();
		phone = in.readString();
	}
	
	public static final Parcelable.Creator<SnsNewsUserDto> CREATOR = new SnsNewsUserDtoCreator();
	
	/**
	 * Unboxes follow and throws CoreException when it is null, so callers receive a checked error
	 * rather than a NullPointerException.
	 */
	public boolean isFollow() throws CoreException {
		if (follow == null) {
			throw new CoreException("Follow is null");
		} else {
			return follow;
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the constructor's read order: six strings, then follow as text,
		// then fbId, twId and phone.
		dest.writeString(identifier);
		dest.writeString(displayName);
		dest.writeString(cameranId);
		dest.writeString(fbName);
		dest.writeString(twName);
		dest.writeString(targetFile);
		// A null follow is written as a null string.
		dest.writeString(follow == null ? null : follow.toString());
		dest.writeString(fbId);
		dest.writeString(twId);
		dest.writeString(phone);
	}
}
