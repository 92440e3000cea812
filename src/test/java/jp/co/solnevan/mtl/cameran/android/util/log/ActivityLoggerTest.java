/*
 * Checks ActivityLogger's static calls and what they leave in UserInfoManager. Only ids listed
 * under shop.ids in the application JSON set in setUp are tracked, and results are read back
 * through the manager. setUp resets the UserInfoManager singleton by reflection before
 * getInstance, so each test builds a new manager and sets the JSON on it.
 */
package jp.co.solnevan.mtl.cameran.android.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;

/** Shop accounts' activity: fan data, stayed time, picked and seen products, log segments. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoggerTest {

    private Context context;
    private UserInfoManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field f = UserInfoManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clearing the static instance makes getInstance below build a new manager for this test.
        f.set(null, null);
        manager = UserInfoManager.getInstance(context);
        // the application JSON lists the shop accounts
        manager.setApplicationJson("{\"shop\":{\"ids\":[\"500\"],\"version\":\"1.0\"}}");
    }

    @Test
    public void onlyShopAccountsKeepActivityAndStayedTime() {
        // "500" is in shop.ids, "501" is not, and a null id is not tracked.
        assertTrue(ActivityLogger.isTracked(context, "500"));
        assertFalse(ActivityLogger.isTracked(context, "501"));
        assertFalse(ActivityLogger.isTracked(context, null));

        ActivityLogger.logActivity(context, "500", "p1", ActivityType.like);
        ActivityLogger.logActivity(context, "500", null, ActivityType.viewProfile);
        ActivityLogger.logActivity(context, "501", "p2", ActivityType.like);
        // The two calls for 500 give a count of 2 and make 500 the fan user; 501 is untracked, so
        // it has no fan data.
        assertEquals(2, manager.getFanData("500").count);
        assertEquals("500", manager.getFanUser());
        assertNull(manager.getFanData("501"));

        // profile and photo detail times add up apart; shown in the stayed-time buckets
        ActivityLogger.logStayedTime(context, "500", StayedTimeTarget.profile, 1000L, 91000L);
        assertEquals("2", manager.getStayedTimeText("500", StayedTimeTarget.profile));
        ActivityLogger.logStayedTime(context, "500", StayedTimeTarget.profile, 100000L, 350000L);
        ActivityLogger.logStayedTime(context, "500", StayedTimeTarget.photo_detail, 1000L, 11000L);
        assertEquals("4", manager.getStayedTimeText("500", StayedTimeTarget.profile));
        assertEquals("0", manager.getStayedTimeText("500", StayedTimeTarget.photo_detail));
        ActivityLogger.logStayedTime(context, "501", StayedTimeTarget.profile, 1000L, 91000L);
        // A start after its end (5000 after 4000) leaves profile at "4"; the untracked 501 keeps
        // no stayed time.
        ActivityLogger.logStayedTime(context, "500", StayedTimeTarget.profile, 5000L, 4000L);
        assertNull(manager.getStayedTimeText("501", StayedTimeTarget.profile));
        assertEquals("4", manager.getStayedTimeText("500", StayedTimeTarget.profile));

        // app usage time adds up too
        ActivityLogger.logUsageTime(context, 1000L, 61000L);
        ActivityLogger.logUsageTime(context, 70000L, 80000L);
        // 60000 plus 10000 ms gives 70000, and the last time is the second call's end, 80000.
        assertEquals(70000L, manager.getStayedTime());
        assertEquals(80000L, manager.getStayedTimeLastTime());

        // For account 500 and value 3, the segment text is "003".
        assertEquals("003", ActivityLogger.getTargetSegment(context, "500", 3));
    }

    @Test
    public void productsArePickedAndSeen() {
        ApiResponseRIDDProductItemDto first = new ApiResponseRIDDProductItemDto();
        first.productId = "a1";
        ApiResponseRIDDProductItemDto second = new ApiResponseRIDDProductItemDto();
        second.productId = "b2";
        List<ApiResponseRIDDProductItemDto> products = Arrays.asList(first, second);

        // The badge counts products not yet seen. It starts at "2", drops to "1" after the first
        // is logged twice, and becomes an empty string, not "0", once both are seen.
        assertEquals("2", ActivityLogger.getBadgeText(context, products));
        ActivityLogger.log(context, first);
        ActivityLogger.log(context, first);
        assertEquals("1", ActivityLogger.getBadgeText(context, products));
        ActivityLogger.log(context, second);
        assertEquals("", ActivityLogger.getBadgeText(context, products));

        // getProduct returns only products stored by logSelection; an unknown id gives null.
        assertNull(ActivityLogger.getProduct(context, "a1"));
        ActivityLogger.logSelection(context, first);
        assertEquals("a1", ActivityLogger.getProduct(context, "a1").productId);
        assertNull(ActivityLogger.getProduct(context, "zz"));
    }
}
