package jp.co.solnevan.mtl.cameran.android.util.log;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RiddRequest;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RiddTimedEntry;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;

/**
 * Activity with the shop accounts (the accounts listed in the application JSON's shop ids): what
 * the user did with them (fan data), how long their pages were viewed (stayed time), which of
 * their products were picked or seen, and the segment of a target account in the usage logs.
 */
public class ActivityLogger {

    /**
     * Read product ids are stored as one string joined with this separator, and readProductIds
     * splits on it again.
     */
    private static final String PRODUCT_ID_SEPARATOR = ",";

    private ActivityLogger() {
    }

    /**
     * Whether the account is a shop account, whose activity is kept.
     */
    public static boolean isTracked(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return false;
        }
        ApiResponseApplicationJsonDto json = UserInfoManager.getInstance(context).getApplicationJson();
        return json != null && json.shop != null && json.shop.ids != null && json.shop.ids.contains(userId);
    }

    /**
     * The target account's segment for the usage logs: its user type as three digits ("000".."005",
     * as the celeb_segment events name them).
     */
    public static String getTargetSegment(Context context, String userId, int userType) {
        // Only userType decides the result; context and userId are not read. Example: 5 gives
        // "005" and 12 gives "012".
        return String.format(Locale.US, "%03d", userType);
    }

    /**
     * Counts an action with a shop account in its fan data and makes it the fan user; other accounts
     * are not kept.
     */
    public static void logActivity(Context context, String userId, String postId, ActivityType type) {
        if (!isTracked(context, userId) || type == null) {
            return;
        }
        UserInfoManager manager = UserInfoManager.getInstance(context);
        RiddRequest fan = manager.getFanData(userId);
        if (fan == null) {
            fan = RiddRequest.create(type.name());
            fan.value = userId;
        }
        // A first action creates the entry. Each later action overwrites the label with the latest
        // type and adds one to count, so count totals all types.
        fan.label = type.name();
        fan.count++;
        manager.saveFanData(fan);
        // Set on every tracked action, so the fan user is the shop account acted on last.
        manager.setFanUser(userId);
    }

    /**
     * Adds the time between start and end (ms) to the shop account's stayed time on its profile or
     * on a photo detail.
     */
    public static void logStayedTime(Context context, String userId, StayedTimeTarget target, long start, long end) {
        // Spans with a non-positive start, or with an end not after start, are dropped. A span of
        // zero ms is never counted.
        if (!isTracked(context, userId) || target == null || start <= 0 || end <= start) {
            return;
        }
        UserInfoManager manager = UserInfoManager.getInstance(context);
        RiddTimedEntry entry = manager.getStayedTimeData(userId);
        if (entry == null) {
            entry = RiddTimedEntry.create(userId);
        }
        long elapsed = end - start;
        if (StayedTimeTarget.profile == target) {
            // Profile time adds up in start and photo-detail time in end, with a negative stored
            // value taken as 0. Example: a stored 1200 plus a 300 ms span gives 1500.
            entry.start = Math.max(entry.start, 0) + elapsed;
        } else {
            entry.end = Math.max(entry.end, 0) + elapsed;
        }
        entry.timestamp = end;
        manager.saveStayedTimeData(entry);
    }

    /**
     * Adds the time between start and end (ms) to the app's usage time.
     */
    public static void logUsageTime(Context context, long start, long end) {
        if (context == null || start <= 0 || end <= start) {
            return;
        }
        UserInfoManager manager = UserInfoManager.getInstance(context);
        // A negative stored total counts as 0. The last time is set to the end of the latest span.
        manager.setStayedTime(Math.max(manager.getStayedTime(), 0) + (end - start));
        manager.setStayedTimeLastTime(end);
    }

    /**
     * Keeps the product the user picked (the subscribe history), to be found again by its id.
     */
    public static void logSelection(Context context, ApiResponseRIDDProductItemDto product) {
        if (context != null && product != null) {
            UserInfoManager.getInstance(context).addSubscribeHistory(product);
        }
    }

    /**
     * A product the user picked, by its product id; null when it is not kept.
     */
    public static ApiResponseRIDDProductItemDto getProduct(Context context, String productId) {
        if (context == null || TextUtils.isEmpty(productId)) {
            return null;
        }
        List<ApiResponseRIDDProductItemDto> history = UserInfoManager.getInstance(context).getSubscribeHistory();
        if (history != null) {
            // Searched from the end, so when an id appears more than once the entry at the highest
            // index wins.
            for (int i = history.size() - 1; i >= 0; i--) {
                ApiResponseRIDDProductItemDto product = history.get(i);
                if (product != null && productId.equals(product.productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Marks the product as seen.
     */
    public static void log(Context context, ApiResponseRIDDProductItemDto product) {
        if (context == null || product == null || TextUtils.isEmpty(product.productId)) {
            return;
        }
        UserInfoManager manager = UserInfoManager.getInstance(context);
        List<String> read = readProductIds(manager);
        // An id already present is not added twice, so the stored string changes only for a new
        // id.
        if (!read.contains(product.productId)) {
            read.add(product.productId);
            manager.setReadProductIds(TextUtils.join(PRODUCT_ID_SEPARATOR, read));
        }
    }

    /**
     * The number of products not yet seen, as the badge shows it; empty when all were seen.
     */
    public static String getBadgeText(Context context, List<ApiResponseRIDDProductItemDto> products) {
        if (context == null || products == null) {
            return "";
        }
        List<String> read = readProductIds(UserInfoManager.getInstance(context));
        int unread = 0;
        for (ApiResponseRIDDProductItemDto product : products) {
            // A product with a null id always counts as unread, because log never stores an empty
            // id.
            if (product != null && !read.contains(product.productId)) {
                unread++;
            }
        }
        // Example: with 5 products and 3 seen the badge is "2". With none unread it is the empty
        // string, not "0".
        return unread > 0 ? String.valueOf(unread) : "";
    }

    private static List<String> readProductIds(UserInfoManager manager) {
        String ids = manager.getReadProductIds();
        List<String> read = new ArrayList<String>();
        if (!TextUtils.isEmpty(ids)) {
            // A null or empty stored string gives an empty list. The fixed-size list from
            // Arrays.asList is copied so callers can add to it.
            read.addAll(Arrays.asList(ids.split(PRODUCT_ID_SEPARATOR)));
        }
        return read;
    }
}
