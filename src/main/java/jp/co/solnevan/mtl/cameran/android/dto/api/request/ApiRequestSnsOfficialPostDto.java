package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the official ranking API.
 */
public class ApiRequestSnsOfficialPostDto extends ApiRequestDto {

    /**
     * An unset page stays 0, the int default.
     */
    public int page;

    public ApiRequestSnsOfficialPostDto() {
    }
}
