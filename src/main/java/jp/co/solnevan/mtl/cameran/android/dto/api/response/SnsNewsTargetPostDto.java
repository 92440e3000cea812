/*
 * Identifies the post a news item points to, along with its target file and a comment identifier,
 * and parcels these three strings in one fixed order.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class SnsNewsTargetPostDto extends ApiResponseDto {

	public String identifier;
	public String targetFile;
	public String commentIdentifier;
	
	public SnsNewsTargetPostDto(Parcel in) {
		// Only the no-arg base constructor runs, and writeToParcel writes no base fields, so both
		// sides agree on exactly three strings.
		super();
		
		identifier = in.readString();
		targetFile = in.readString();
		commentIdentifier = in.readString();
	}
	
	public static final Parcelable.Creator<SnsNewsTargetPostDto> CREATOR = new SnsNewsTargetPostDtoCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(targetFile);
		dest.writeString(commentIdentifier);
	} 
}
