/*
 * Plain request holder pairing a point grant ID from the point system with the device uuid for a
 * grant request.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRWDGrantPointDto extends ApiRequestDto {
	/* ポイントシステム情報 */
	/** ポイントシステムAPIから返却されたpoint_grantsキーのid */
	public String pointGrantId;

	/* アプリユーザー情報 */
	/** 端末を表していると思われる値 */
	public String uuid;

}
