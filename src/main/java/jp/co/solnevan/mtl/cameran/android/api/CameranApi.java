/*
 * Wraps each server call as a static method that passes the request DTO to CameranApiClient with a
 * URL constant and the response class: GET for notices and wallpapers, POST for the rest, and a
 * sendJson then parse pair for logs. Lombok's @SneakyThrows lets checked exceptions from the
 * client reach callers undeclared. The rest turns notice read-states and notice items into JSON
 * strings and back; the states keep their map keys as object keys, and the items become array
 * entries with the seven fields parseNoticeItem reads. JSON errors there are logged, and whatever
 * was built before the error is returned.
 */
package jp.co.solnevan.mtl.cameran.android.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.constants.ApiConstants;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestCameranLogListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestPushSettingDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSharePhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSharePhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseWallpaperListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import lombok.SneakyThrows;

/**
 * The app's own (non-SNS) APIs: device login and sign-up, notices, push settings, photo shares
 * and usage logs, sent through {@link CameranApiClient}; and the JSON form in which the notices
 * and their read states are kept on the device.
 */
public class CameranApi {

    private static final String TAG = "CameranApi";

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private CameranApi() {
    }

    /**
     * Callers get any checked exception from the client unwrapped, though none is declared; the
     * same holds for every wrapper below.
     */
    @SneakyThrows
    public static ApiResponseLoginDto login(ApiRequestLogInDto request) {
        return CameranApiClient.post(ApiConstants.Url.POST_LOGIN, request, ApiResponseLoginDto.class);
    }

    @SneakyThrows
    public static ApiResponseLoginDto signUp(ApiRequestLogInDto request) {
        // Same request and response types as login; only the URL differs.
        return CameranApiClient.post(ApiConstants.Url.POST_SIGNUP, request, ApiResponseLoginDto.class);
    }

    @SneakyThrows
    public static ApiResponseNoticeDto getNotices(ApiRequestNoticeDto request) {
        return CameranApiClient.get(ApiConstants.Url.GET_NOTICES, request, ApiResponseNoticeDto.class);
    }

    /**
     * The wallpapers to offer (the wallpaper list screen).
     */
    @SneakyThrows
    public static ApiResponseWallpaperListDto getWallpapers(ApiRequestDto request) {
        return CameranApiClient.get(ApiConstants.Url.GET_WALLPAPER, request, ApiResponseWallpaperListDto.class);
    }

    @SneakyThrows
    public static ApiResponseDto updatePushSetting(ApiRequestPushSettingDto request) {
        // The reply is read only as the shared ApiResponseDto, with no fields of its own.
        return CameranApiClient.post(ApiConstants.Url.POST_PUSH_SETTING, request, ApiResponseDto.class);
    }

    /**
     * Posts a photo with its words to the app's network; photo is the path of the image file.
     */
    @SneakyThrows
    public static ApiResponseShareSnsPhotoDto shareSnsPhoto(ApiRequestShareSnsPhotoDto request) {
        return CameranApiClient.post(ApiConstants.Url.POST_SHARE_SNS_PHOTO, request, ApiResponseShareSnsPhotoDto.class);
    }

    /**
     * Uploads a photo to share elsewhere; the reply holds its page and image URLs.
     */
    @SneakyThrows
    public static ApiResponseSharePhotoDto sharePhoto(ApiRequestSharePhotoDto request) {
        // Only the URL and the response type set it apart from shareSnsPhoto.
        return CameranApiClient.post(ApiConstants.Url.POST_SHARE_PHOTO, request, ApiResponseSharePhotoDto.class);
    }


    /**
     * Tells the server that a push notification was opened.
     */
    @SneakyThrows
    public static ApiResponseDto openPushNotification(ApiRequestOpenPushNotificationDto log) {
        return CameranApiClient.post(ApiConstants.Url.POST_OPEN_PUSH_NOTIFICATION, log, ApiResponseDto.class);
    }

    /**
     * Sends the usage logs kept on the device.
     */
    @SneakyThrows
    public static ApiResponseDto sendLogs(ApiRequestCameranLogListDto logs) {
        // The result of sendJson goes to parse with the response class, instead of the single get
        // or post call the other wrappers use.
        return CameranApiClient.parse(CameranApiClient.sendJson(ApiConstants.Url.POST_CAMERAN_LOG, logs), ApiResponseDto.class);
    }

    // ------------------------------------------------------------------ notices kept on the device

    /**
     * The read states as a JSON object keyed as the map is.
     */
    public static String noticeStatesToJson(Map<String, NoticeItemStateDto> states) {
        JSONObject json = new JSONObject();
        // A null map still yields a JSON object, "{}".
        if (states != null) {
            try {
                // One JSONException ends the loop; the entries put so far are kept in the returned
                // string.
                for (Map.Entry<String, NoticeItemStateDto> entry : states.entrySet()) {
                    NoticeItemStateDto state = entry.getValue();
                    JSONObject item = new JSONObject();
                    item.put("keyStr", state.keyStr);
                    item.put("sortKey", state.sortKey);
                    item.put("newNotice", state.newNotice);
                    // The map key, not keyStr, becomes the object key, so the two are stored
                    // separately and may differ.
                    json.put(entry.getKey(), item);
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        // toString gives the compact JSON text that parseNoticeStates reads back.
        return json.toString();
    }

    /**
     * The read states of {@link #noticeStatesToJson}; empty when there are none or they can't be
     * read.
     */
    public static HashMap<String, NoticeItemStateDto> parseNoticeStates(String json) {
        HashMap<String, NoticeItemStateDto> states = new HashMap<String, NoticeItemStateDto>();
        // Null or empty input returns an empty map without parsing.
        if (json == null || json.length() == 0) {
            return states;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getJSONObject throws when a value is not an object, which ends the read; keys
                // read before it stay in the map.
                JSONObject item = obj.getJSONObject(key);
                NoticeItemStateDto state = new NoticeItemStateDto();
                // A missing keyStr stays null, while a missing sortKey or newNotice becomes 0:
                // {"k":{"sortKey":3}} yields keyStr null, sortKey 3, newNotice 0.
                state.keyStr = item.optString("keyStr", null);
                state.sortKey = item.optInt("sortKey");
                state.newNotice = item.optInt("newNotice");
                states.put(key, state);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // The map is returned, not null, even after an error.
        return states;
    }

    /**
     * The notices as a JSON array of the items {@link #parseNoticeItem} reads.
     */
    public static String noticeItemsToJson(List<NoticeItemDto> items) {
        JSONArray array = new JSONArray();
        // A null list yields "[]".
        if (items != null) {
            try {
                for (NoticeItemDto item : items) {
                    JSONObject json = new JSONObject();
                    json.put("sortKey", item.sortKey);
                    json.put("keyStr", item.keyStr);
                    json.put("title", item.title);
                    json.put("timestamp", item.timestamp);
                    json.put("content", item.content);
                    json.put("version", item.version);
                    json.put("newNotice", item.newNotice);
                    // Array order follows list order.
                    array.put(json);
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return array.toString();
    }

    /**
     * Reads one object written by noticeItemsToJson; absent text fields stay null and absent
     * numbers become 0, so {"title":"x"} alone gives sortKey, version and newNotice 0.
     */
    public static NoticeItemDto parseNoticeItem(JSONObject json) {
        NoticeItemDto item = new NoticeItemDto();
        item.sortKey = json.optInt("sortKey");
        item.keyStr = json.optString("keyStr", null);
        item.title = json.optString("title", null);
        item.timestamp = json.optString("timestamp", null);
        item.content = json.optString("content", null);
        item.version = json.optInt("version");
        item.newNotice = json.optInt("newNotice");
        return item;
    }
}
