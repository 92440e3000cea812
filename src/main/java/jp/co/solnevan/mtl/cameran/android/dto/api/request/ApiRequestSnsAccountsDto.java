package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the SNS account API; id is the user identifier of the account to read.
 */
public class ApiRequestSnsAccountsDto extends ApiRequestDto {

    /**
     * No default: stays null until the caller assigns the user identifier.
     */
    public String id;

    public ApiRequestSnsAccountsDto() {
    }
}
