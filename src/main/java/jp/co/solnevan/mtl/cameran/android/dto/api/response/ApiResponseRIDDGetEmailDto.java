/*
 * Response carrying a single email address field returned by the get-email API.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RIDD メールアドレス取得API レスポンスDTO
 */
public class ApiResponseRIDDGetEmailDto extends ApiResponseDto {

    public String email;

}
