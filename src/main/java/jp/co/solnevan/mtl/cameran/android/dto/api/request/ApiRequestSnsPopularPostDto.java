package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the popular posts API.
 */
public class ApiRequestSnsPopularPostDto extends ApiRequestDto {

    /**
     * Page stays 0 unless set, since int fields default to 0.
     */
    public int page;

    public ApiRequestSnsPopularPostDto() {
    }
}
