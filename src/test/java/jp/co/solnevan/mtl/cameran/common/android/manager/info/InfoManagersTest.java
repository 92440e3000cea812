/*
 * Checks the info managers' storage. TwitterInfoManager and FacebookInfoManager keep SNS keys.
 * CommonTokenInfoManager decodes tokens from the server, holds them until commit and drops pending
 * ones on rollback. setUp clears the sInstance field of all four managers by reflection, so
 * getInstance builds new ones in each test. Rereads use the constructors directly to see what was
 * saved, as after a restart.
 */
package jp.co.solnevan.mtl.cameran.common.android.manager.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.core.exception.R2SystemException;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenCipher;

/** C/manager/info: SNS keys and the app's tokens are kept and returned. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagersTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[] {AppTokenInfoManager.class, TwitterInfoManager.class,
                FacebookInfoManager.class, CommonTokenInfoManager.class}) {
            // Each of the four classes has a static sInstance; setting it to null forces a new
            // instance on the next getInstance.
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void snsKeysAreKeptAndCleared() throws Exception {
        TwitterInfoManager twitter = TwitterInfoManager.getInstance(context);
        assertFalse(twitter.hasValidToken());
        twitter.setToken("tw-token");
        twitter.setTokenSecret("tw-secret");
        twitter.setId("12345");
        twitter.setScreenName("taro");

        // read back through a fresh store, as after a restart
        Field f = AppTokenInfoManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        TwitterInfoManager reread = new TwitterInfoManager(context);
        assertTrue(reread.hasValidToken());
        assertEquals("tw-token", reread.getToken());
        assertEquals("12345", reread.getId());
        assertEquals("taro", reread.getScreenName());

        // a negative id counts as none; clear empties the slots
        reread.setId("-5");
        // "-5" is negative, so getId reports no id.
        assertNull(reread.getId());
        reread.clear();
        assertFalse(reread.hasValidToken());

        // Facebook shares the same file; nothing saved means no valid token
        FacebookInfoManager facebook = FacebookInfoManager.getInstance(context);
        assertFalse(facebook.hasValidToken());
        // With nothing saved, the token expiry reads -1.
        assertEquals(-1L, facebook.getTokenExpire());
    }

    @Test
    public void commonTokensAreDecodedCommittedAndRolledBack() throws Exception {
        String uuid = "uuid-0123456789abcdef";
        String eToken = "etoken-fedcba9876543210";
        // The e token is sent as "e," plus the token, encrypted with the uuid's first 16
        // characters, "uuid-0123456789a". The ids token is sent as "i," plus the token under the e
        // token's first 16, "etoken-fedcba987".
        String encE = TokenCipher.encrypt("e," + eToken, uuid.substring(0, 16));
        String encIds = TokenCipher.encrypt("i,ids-1", eToken.substring(0, 16));

        CommonTokenInfoManager manager = CommonTokenInfoManager.getInstance(context);
        manager.decCommonTokens(uuid, encE, encIds);
        manager.commit();

        // A new instance reads only what commit saved, proving the tokens were persisted.
        CommonTokenInfoManager reread = new CommonTokenInfoManager(context);
        assertEquals(eToken, reread.getEToken());
        assertEquals("ids-1", reread.getIdsToken());
        // The encoded ids token decrypts under the e token's first 16 characters to "ids-1,"
        // followed by more text; only the prefix is checked.
        String sent = TokenCipher.decrypt(reread.getEncodedIdsToken(), eToken.substring(0, 16));
        assertTrue(sent.startsWith("ids-1,"));
        assertEquals("hello", reread.decodeEToken(reread.encodeEToken("hello")));

        // a bad token is refused and the pending value is dropped by rollback
        try {
            // A value that does not decrypt under the step key throws R2SystemException; rollback
            // then leaves the committed e token in place.
            manager.decCommonTokens(uuid, "not-a-token", encIds);
            fail();
        } catch (R2SystemException expected) {
        }
        manager.rollback();
        assertEquals(eToken, manager.getEToken());
    }
}
