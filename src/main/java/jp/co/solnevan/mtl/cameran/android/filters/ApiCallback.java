/*
 * Two-outcome hook through which a registration response is passed on as success or error.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * API success/error
 */
interface ApiCallback {
    void onSuccess(ApiResponseDto dto);
    void onError(ApiResponseDto dto);
}
