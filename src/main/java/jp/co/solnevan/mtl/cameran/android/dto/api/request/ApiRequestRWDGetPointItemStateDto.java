package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * apiLevel is an int and defaults to 0 when it is never set.
 */
public class ApiRequestRWDGetPointItemStateDto extends ApiRequestDto {
	/* アプリ情報 */
	/** 端末を表していると思われる値 */
	public String uuid;
	/** ロケール（ja or en）*/
	public String locale;

	/* ポイントシステム情報 */
	/** ポイント付与ID */
	public String pointGrantId;
	/** 広告SDKのAPIレベル */
	public int apiLevel;
}
