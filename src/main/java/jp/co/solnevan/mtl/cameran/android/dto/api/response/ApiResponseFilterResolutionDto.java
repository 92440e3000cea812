/*
 * Plain record of a resolution's name, width and height from a filter response.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseFilterResolutionDto extends ApiResponseDto {
	public int height;
	public String name;
	public int width;
}
