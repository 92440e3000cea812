package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * API : application.json
 * 
 */
public class ApiResponseApplicationJsonDto extends ApiResponseDto {

	/** 強制アップデート */
	public String critical;

	/** 推奨アップデート */
	public String recommend;

	/**
	 * Each key maps to a list of strings, and a key may be absent from the map.
	 */
	public HashMap<String, List<String>> hashtags;

	public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertDto alerts;
	
	public List<String> installedUrlschemes;

	/**
	 * The list may be empty. Each item keeps a reference to this response.
	 */
	public List<ApiResponseApplicationJsonDto$ApiResponseApplicationJsonNotificationBannerItemDto> romNoticeCelebrities;

	public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonShopBadgeDto shopBadge;

	public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonShopDto shop;
}
