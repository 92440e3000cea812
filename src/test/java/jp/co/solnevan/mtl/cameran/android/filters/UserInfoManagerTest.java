package jp.co.solnevan.mtl.cameran.android.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;

/** The base layer's account state: login, token, first-action flags and the incentives earned by them. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // process singletons: each test starts as a fresh process
        for (Class<?> c : new Class<?>[] {UserInfoManager.class, TokenStore.class, ProfileStore.class}) {
            // Found by reflection: renaming the "instance" field in any of these classes makes
            // every test here fail with NoSuchFieldException.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static.
            f.set(null, null);
        }
    }

    @Test
    public void loginStateAndTokenAreKept() throws Exception {
        UserInfoManager manager = UserInfoManager.getInstance(context);
        assertFalse(manager.isLoggedIn());
        assertFalse(UserInfoManager.isUserRegistered(context));
        // A null context is answered false, not with an exception.
        assertFalse(UserInfoManager.isUserRegistered(null));
        assertNull(manager.getSavedToken());

        // the account id (unique id) makes the user logged in; the token is kept by TokenStore
        manager.setDeviceSettingB("10042");
        TokenStore.getInstance(context).setToken("token-1");
        assertTrue(manager.isLoggedIn());
        assertTrue(UserInfoManager.isUserRegistered(context));
        assertEquals("10042", manager.getUniqueId());
        assertEquals("token-1", manager.getSavedToken());

        // a new manager (as after a restart) reads the same state; the uuid is made once
        UserInfoManager reread = new UserInfoManager(context);
        assertTrue(reread.isLoggedIn());
        assertEquals("token-1", reread.getSavedToken());
        String uuid = reread.getOrCreateUuid();
        // Both managers give the same uuid, so it is stored once, not made per instance.
        assertEquals(uuid, manager.getOrCreateUuid());

        // the SNS registration is kept until the account's data is cleared
        assertFalse(manager.isSnsRegistered());
        manager.setSnsRegister(true);
        manager.markFirstFollow();
        // Written through one manager and read through the other.
        assertTrue(reread.isSnsRegistered());
        // Clearing drops the SNS registration and the first-follow flag alike.
        manager.clearAll();
        assertFalse(manager.isSnsRegistered());
        assertFalse(manager.isFirstFollow());
    }

    @Test
    public void firstActionsEarnIncentivesAndResetClearsThem() {
        UserInfoManager manager = UserInfoManager.getInstance(context);
        IncentiveManager incentives = new IncentiveManager(context);
        assertFalse(manager.isFirstFollow());
        assertFalse(manager.isFirstLikeOrComment());

        // applying an incentive marks the first action it stands for; unknown types are only "shown"
        incentives.applyIncentive(8);
        incentives.applyIncentive(9);
        incentives.applyIncentive(4);
        incentives.applyIncentive(12);
        assertTrue(manager.isFirstFollow());
        assertTrue(manager.isFirstLikeOrComment());
        assertTrue(manager.isFirstFacebookCoordination());
        assertTrue(manager.isIncentiveShown(12));
        assertFalse(manager.isIncentiveShown(13));

        // authorised incentives: a filter is ready only with its stored info
        incentives.setAuthorized(3);
        incentives.setAuthorized(5);
        assertTrue(incentives.isAuthorized(3));
        assertFalse(incentives.isAuthorized(6));
        // 5 is authorised but not ready: no filter info is stored for it.
        assertFalse(incentives.isFilterReady(5));
        assertNull(incentives.getFilterInfo(5));

        // resetting the first flags clears the flags and every incentive but the filter one (3)
        manager.resetFirstFlags();
        assertFalse(manager.isFirstFollow());
        assertFalse(manager.isFirstLikeOrComment());
        assertFalse(manager.isFirstFacebookCoordination());
        assertTrue(incentives.isAuthorized(3));
        assertFalse(incentives.isAuthorized(5));
    }
}
