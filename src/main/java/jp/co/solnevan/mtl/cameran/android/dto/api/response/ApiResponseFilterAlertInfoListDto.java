/*
 * Wraps a list of filter alerts and parcels only that list: it is written with writeTypedList and
 * rebuilt with createTypedArrayList through ApiResponseFilterAlertInfoDto.CREATOR.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseFilterAlertInfoListDto extends ApiResponseDto {
	
	public ApiResponseFilterAlertInfoListDto() {
		super();
	}
	
	public ApiResponseFilterAlertInfoListDto(Parcel in) {
		super();
		alerts = in.createTypedArrayList(ApiResponseFilterAlertInfoDto.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(alerts);
	}
	
	public List<ApiResponseFilterAlertInfoDto> alerts;
}
