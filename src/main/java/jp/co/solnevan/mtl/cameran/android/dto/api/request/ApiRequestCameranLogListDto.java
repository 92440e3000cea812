package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * The usage logs sent together to the log API; sent as a JSON body.
 */
public class ApiRequestCameranLogListDto extends ApiRequestDto {

    /**
     * Every log of one send; the whole list goes in a single request.
     */
    public ArrayList<ApiRequestCameranLogDto> logdata;

    public ApiRequestCameranLogListDto() {
    }
}
