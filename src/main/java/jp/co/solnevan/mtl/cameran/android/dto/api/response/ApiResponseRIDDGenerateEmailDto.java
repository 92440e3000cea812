/*
 * Response holding the email address issued by the generate API, in tokenEmail.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RIDD メールアドレス発行API レスポンスDTO
 */
public class ApiResponseRIDDGenerateEmailDto extends ApiResponseDto {

    public String tokenEmail;

}
