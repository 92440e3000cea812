package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * apiLevel and pageNum are ints and default to 0 when they are never set.
 */
public class ApiRequestRWDGetPointItemListDto extends ApiRequestDto {

	/* アプリ情報 */
	/** 端末を表していると思われる値 */
	public String uuid;
	/** ロケール（ja or en）*/
	public String locale;

	/* ポイントシステム情報 */
	/** 広告SDKのAPIレベル */
	public int apiLevel;
	/** ページ番号 */
	public int pageNum;
}
