/*
 * Parcelable record of an incentive type, a name and a width and height for dynamically loaded
 * filter images.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * ダイナミックロード時のフィルタ画像のサイズ
 */
public class ApiResponseFilterDLResolutionDto extends ApiResponseDto {
	public int incentiveType;
	public String name;
	public int width;
	public int height;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(incentiveType);
		dest.writeString(name);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<ApiResponseFilterDLResolutionDto> CREATOR = new FilterDLResolutionDtoCreator();

	public ApiResponseFilterDLResolutionDto() {
		super();
	}

	/**
	 * Reads the superclass fields first, then these four in exactly the order writeToParcel writes
	 * them; reordering either side misaligns every later value.
	 */
	public ApiResponseFilterDLResolutionDto(Parcel in) {
		super(in);
		incentiveType = in.readInt();
		name = in.readString();
		width = in.readInt();
		height = in.readInt();
	}

}
