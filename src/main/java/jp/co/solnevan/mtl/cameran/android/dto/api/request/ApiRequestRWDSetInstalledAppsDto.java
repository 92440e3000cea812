/*
 * Plain request holder with a pointGrantIds string from the point system and the device uuid, both
 * sent as strings.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRWDSetInstalledAppsDto extends ApiRequestDto {
	/* ポイントシステム情報 */
	/** ポイントシステムAPIから返却されたpoint_grantsキーのid */
	public String pointGrantIds;

	/* アプリユーザー情報 */
	/** 端末を表していると思われる値 */
	public String uuid;

}
