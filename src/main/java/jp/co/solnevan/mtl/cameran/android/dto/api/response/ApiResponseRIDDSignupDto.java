/*
 * Signup response with the user ID, the registration identifier and three tokens: IDS, RIDD and
 * emergency login.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseRIDDSignupDto extends ApiResponseDto {

    /**
     * ユーザID
     */
    public String userId;

    /**
     * 登録識別ID
     */
    public String identifier;

    /**
     * IDSトークン
     */
    public String idsToken;

    /**
     * RIDDトークン
     */
    public String token;

    /**
     * 緊急ログイントークン
     */
    public String emergencyToken;

}
