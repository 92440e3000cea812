package jp.co.solnevan.mtl.cameran.android.util.log;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RiddTimedEntry;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;

/**
 * Activity of the user on shop accounts (the accounts listed in the application JSON's shop ids):
 * which accounts are shops, the log segment of an account, stayed times, actions, and the shop's
 * products that the user has chosen or read.
 */
public final class ActivityLogger {

    /** Segment of a shop account in the logs. */
    private static final String SEGMENT_SHOP = "shop";

    /** Separator of the stored read product ids. */
    private static final String ID_SEPARATOR = ",";

    private ActivityLogger() {
    }

    /** True when the account is one of the shop accounts of the cached application JSON. */
    public static boolean isTracked(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return false;
        }
        ApiResponseApplicationJsonDto dto = AlertManager.getCachedResponse(context);
        return dto != null && dto.shop != null && dto.shop.ids != null && dto.shop.ids.contains(userId);
    }

    public static boolean isShopUser(Context context, String userId) {
        return isTracked(context, userId);
    }

    public static boolean isOwnUser(Context context, String userId) {
        return isTracked(context, userId);
    }

    public static boolean isLogged(Context context, String userId) {
        return isTracked(context, userId);
    }

    public static boolean isLimited(Context context, String userId) {
        return isTracked(context, userId);
    }

    /** The log segment of an account: "shop" for a shop account, else its user type. */
    public static String getTargetSegment(Context context, String userId, int userType) {
        return isTracked(context, userId) ? SEGMENT_SHOP : String.valueOf(userType);
    }

    public static String getTargetAction(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    public static String buildLogTarget(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    public static String buildFollowLogKey(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    public static String createFollowMessage(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    public static String buildFollowMessage(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    public static String createFollowLog(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    public static String getFollowSource(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    public static String getTitle(Context context, String userId, int userType) {
        return getTargetSegment(context, userId, userType);
    }

    /** Sends an action on a shop account's post or profile to the user log; other accounts are not logged. */
    public static void logActivity(Context context, String userId, String postId, ActivityType type) {
        if (isTracked(context, userId)) {
            UserLogHelper.getInstance(context).sendTargetLog(context, userId,
                    postId == null ? type.name() : type.name() + ":" + postId);
        }
    }

    public static void record(Context context, String userId, String postId, ActivityType type) {
        logActivity(context, userId, postId, type);
    }

    public static void send(Context context, String userId, String postId, ActivityType type) {
        logActivity(context, userId, postId, type);
    }

    /**
     * Adds the time from start to end (ms) to the stayed time of a shop account: on its profile
     * (kept in the entry's start) or on its photos (kept in the entry's end).
     */
    public static void logStayedTime(Context context, String userId, StayedTimeTarget target, long start, long end) {
        if (!isTracked(context, userId) || end < start) {
            return;
        }
        UserInfoManager manager = UserInfoManager.getInstance(context);
        RiddTimedEntry entry = manager.getStayedTimeData(userId);
        if (entry == null) {
            entry = RiddTimedEntry.create(userId);
        }
        long elapsed = end - start;
        if (target == StayedTimeTarget.profile) {
            entry.start = Math.max(entry.start, 0) + elapsed;
        } else {
            entry.end = Math.max(entry.end, 0) + elapsed;
        }
        manager.saveStayedTimeData(entry);
    }

    public static void recordStay(Context context, String userId, StayedTimeTarget target, long start, long end) {
        logStayedTime(context, userId, target, start, end);
    }

    /** Adds the time from start to end (ms) to the app's total usage time. */
    public static void logUsageTime(Context context, long start, long end) {
        if (context == null || start <= 0 || end < start) {
            return;
        }
        UserInfoManager manager = UserInfoManager.getInstance(context);
        manager.setStayedTime(Math.max(manager.getStayedTime(), 0) + (end - start));
        manager.setStayedTimeLastTime(end);
    }

    /** Keeps a product that the user chose, so that it can be found again by its id. */
    public static void logSelection(Context context, ApiResponseRIDDProductItemDto product) {
        if (context != null && product != null) {
            UserInfoManager.getInstance(context).addSubscribeHistory(product);
        }
    }

    /** A product that the user chose earlier (logSelection), or null. */
    public static ApiResponseRIDDProductItemDto getProduct(Context context, String productId) {
        if (context == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        List<ApiResponseRIDDProductItemDto> history = UserInfoManager.getInstance(context).getSubscribeHistory();
        if (history != null) {
            for (int i = history.size() - 1; i >= 0; i--) {
                ApiResponseRIDDProductItemDto item = history.get(i);
                if (item != null && productId.equals(item.productId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static ApiResponseRIDDProductItemDto getProductItem(Context context, String productId) {
        return getProduct(context, productId);
    }

    /** Marks a product as read: it no longer counts in the badge. */
    public static void log(Context context, ApiResponseRIDDProductItemDto product) {
        if (context == null || product == null || TextUtils.isEmpty(product.productId)) {
            return;
        }
        List<String> ids = readProductIds(context);
        if (!ids.contains(product.productId)) {
            ids.add(product.productId);
            UserInfoManager.getInstance(context).setReadProductIds(TextUtils.join(ID_SEPARATOR, ids));
        }
    }

    /** The number of unread products as badge text, or "" when all are read. */
    public static String getBadgeText(Context context, List<ApiResponseRIDDProductItemDto> products) {
        int unread = countUnread(context, products);
        return unread > 0 ? String.valueOf(unread) : "";
    }

    /** The number of unread products as text ("0" when all are read), as the shop badge keeps it. */
    public static String serializeProducts(Context context, List<ApiResponseRIDDProductItemDto> products) {
        return String.valueOf(countUnread(context, products));
    }

    private static int countUnread(Context context, List<ApiResponseRIDDProductItemDto> products) {
        if (context == null || products == null) {
            return 0;
        }
        List<String> ids = readProductIds(context);
        int unread = 0;
        for (ApiResponseRIDDProductItemDto product : products) {
            if (product != null && product.productId != null && !ids.contains(product.productId)) {
                unread++;
            }
        }
        return unread;
    }

    private static List<String> readProductIds(Context context) {
        String stored = UserInfoManager.getInstance(context).getReadProductIds();
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(stored)) {
            ids.addAll(Arrays.asList(stored.split(ID_SEPARATOR)));
        }
        return ids;
    }
}
