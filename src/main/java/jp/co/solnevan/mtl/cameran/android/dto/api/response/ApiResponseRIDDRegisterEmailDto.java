package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RIDD メールアドレス登録API レスポンスDTO
 */
public class ApiResponseRIDDRegisterEmailDto extends ApiResponseDto {

    /**
     * 認証コードチェック用.
     */
    public boolean valid;

}
