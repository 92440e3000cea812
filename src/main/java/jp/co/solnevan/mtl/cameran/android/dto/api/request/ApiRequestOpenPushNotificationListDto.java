package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * The push-open logs sent together to the push delivered API; sent as a JSON body.
 */
public class ApiRequestOpenPushNotificationListDto extends ApiRequestDto {

    /**
     * Several push-open logs gathered so they reach the server in one request.
     */
    public ArrayList<ApiRequestOpenPushNotificationDto> logdata;

    public ApiRequestOpenPushNotificationListDto() {
    }
}
