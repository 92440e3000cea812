/*
 * Thumbnail file names that ApiResponseFilterFilterDto resolves under its directory's thumb
 * folder, plus a URL field.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseFilterThumbnailDto extends ApiResponseDto {
	public List<String> fileNames;
	public String URL;
}
