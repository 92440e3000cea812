/*
 * Describes the incentive a news item points to, with a type code of 0 for INCENTIVE_TYPE_FILTER
 * or 1 for INCENTIVE_TYPE_WALLPAPER, and carries it through a Parcel as four values in a fixed
 * order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class SnsNewsTargetIncentiveDto extends ApiResponseDto {

	public static final int INCENTIVE_TYPE_FILTER 	 = 0;
	public static final int INCENTIVE_TYPE_WALLPAPER = 1;
	
	public String identifier;
	public Integer incentiveType;
	public String displayName;
	public String targetFile;
	
	public SnsNewsTargetIncentiveDto(Parcel in) {
		// Only the no-arg base constructor runs, and writeToParcel writes no base fields, so both
		// sides stay aligned on the same four values.
		super();
		
		identifier = in.readString();
		// readValue gives back either null or the Integer that writeValue recorded.
		incentiveType = (Integer) in.readValue(Integer.class.getClassLoader());
		displayName = in.readString();
		targetFile = in.readString();
	}
	
	public static final Parcelable.Creator<SnsNewsTargetIncentiveDto> CREATOR = new SnsNewsTargetIncentiveDtoCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		// writeValue records a null incentiveType without unboxing.
		dest.writeValue(incentiveType);
		dest.writeString(displayName);
		dest.writeString(targetFile);
	}
}
