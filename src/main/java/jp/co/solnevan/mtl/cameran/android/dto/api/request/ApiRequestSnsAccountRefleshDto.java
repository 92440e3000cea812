/*
 * Gathers device and account values for one request in public fields. Callers fill these after the
 * no-arg constructor.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the account refresh (reset) API.
 */
public class ApiRequestSnsAccountRefleshDto extends ApiRequestDto {

    public String uuid;
    public String locale;
    public String deviceToken;
    public String os;
    public String idsToken;
    /**
     * Unlike the other fields, this is an int. It defaults to 0 when unset.
     */
    public int reason;

    public ApiRequestSnsAccountRefleshDto() {
    }
}
