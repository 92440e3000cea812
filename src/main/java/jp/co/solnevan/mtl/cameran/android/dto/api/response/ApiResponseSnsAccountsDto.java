/*
 * Wraps the account that the SNS account API returns, either from ApiManageSns.requestSnsAccounts
 * or from the cached reply.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the SNS account API.
 */
public class ApiResponseSnsAccountsDto extends ApiResponseDto {

    public ApiResponseSnsAccountsAccountDto account;

    public ApiResponseSnsAccountsDto() {
    }
}
