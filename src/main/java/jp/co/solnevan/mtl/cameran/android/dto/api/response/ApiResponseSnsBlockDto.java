package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the block and unblock APIs: the user with the new block state.
 */
public class ApiResponseSnsBlockDto extends ApiResponseDto {

    /**
     * The block and unblock replies share this field.
     */
    public ApiResponseSnsBlockUserDto user;

    public ApiResponseSnsBlockDto() {
    }
}
