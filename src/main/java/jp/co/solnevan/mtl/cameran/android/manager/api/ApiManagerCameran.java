/*
 * Static pass-throughs to CameranApi for login, signup and notices: parseNoticeStates and
 * parseNoticeItem turn JSON into notice DTOs, and noticeItemsToJson and noticeStatesToJson turn
 * them back into JSON strings. Nothing is kept here, and the private constructor prevents
 * instances.
 */
package jp.co.solnevan.mtl.cameran.android.manager.api;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;

/**
 * The app's own APIs and its notice JSON under the names the older classes call them by; each
 * hands on to {@link CameranApi}.
 */
public class ApiManagerCameran {

    private ApiManagerCameran() {
    }

    public static ApiResponseLoginDto requestLogIn(ApiRequestLogInDto dto) {
        return CameranApi.login(dto);
    }

    public static ApiResponseLoginDto requestSignup(ApiRequestLogInDto dto) {
        // Takes the same request type as login and returns the same reply type, so callers can
        // handle both results alike.
        return CameranApi.signUp(dto);
    }

    /**
     * Builds a map of notice states from the JSON string, through CameranApi.parseNoticeStates.
     */
    public static HashMap<String, NoticeItemStateDto> getNoticeItemStateDtoMap(String json) {
        return CameranApi.parseNoticeStates(json);
    }

    public static NoticeItemDto parseItemOfNotices(JSONObject json) {
        return CameranApi.parseNoticeItem(json);
    }

    /**
     * Serializes the items to a JSON string through CameranApi.noticeItemsToJson; the state-map
     * method below works the same way for the state map.
     */
    public static String reverseNoticeItemDtoList(List<NoticeItemDto> items) {
        return CameranApi.noticeItemsToJson(items);
    }

    public static String reverseNoticeItemStateDtoList(HashMap<String, NoticeItemStateDto> states) {
        return CameranApi.noticeStatesToJson(states);
    }
}
