package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * [sns/login] ソーシャルログインAPIのリクエストDTO.
 * 
 */
public class ApiRequestSocialLoginDto extends ApiRequestDto {

	//////////////////////////////////////////////////////
	// クラス変数

	/** IntentExtra格納用パラメータ名 */
	public static final String PARAM_NAME = ApiRequestSocialLoginDto.class.getCanonicalName();

	//////////////////////////////////////////////////////
	// 変数
	/* ===== 画面から渡される動的引数群. ===== */
	// デバイスの識別子
	public String uuid;

	// デバイストークン
	public String deviceToken;

	// OS　ios or android 判断フラグ
	public String os;

	// ロケール　言語コード + “-” + 国コード（en-us）など
	public String locale;

	// 電話番号
	public String phoneNumber;

	// Facebook
	public String facebookId;

	// Facebook
	public String facebookToken;

	// Twitter
	public String twitterId;

	// Twitter
	public String twitterToken;

	// Twitter
	public String twitterTokenSecret;

}
