package jp.co.solnevan.mtl.cameran.common.android.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.core.exception.CoreException;

/** C/prefs: what the stores save is kept (encrypted, in prefs and file) and returned. */
@RunWith(RobolectricTestRunner.class)
public class PrefsStoresTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the stores are process singletons; each test starts from a fresh process state
        for (Class<?> c : new Class<?>[] {AppPrefs.class, SessionStore.class, UserStore.class, TokenStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void sessionAndUserAreKeptAcrossInstances() throws Exception {
        SessionStore session = SessionStore.getInstance(context);
        session.setSession("session-1");
        // The expiry is 60 s ahead, so the session counts as valid.
        session.setExpiry(System.currentTimeMillis() + 60000L);
        UserStore.getInstance(context).setName("taro");

        // a new reader (as after a restart) decrypts the stored slots
        AppPrefs reread = new AppPrefs(context);
        // AppPrefs holds the slots of both stores, so one reader sees the session and the name.
        assertEquals("session-1", reread.getValue(AppPrefs.sessionKey));
        assertEquals("taro", reread.getValue(AppPrefs.nameKey));
        assertTrue(session.isValid());

        // an expired session is cleared by isValid, the user slots stay
        session.setExpiry(System.currentTimeMillis() - 1000L);
        // isValid past the expiry clears the session slot. The fresh reader below finds it empty
        // while the name stays.
        assertFalse(session.isValid());
        assertTrue(TextUtils.isEmpty(new AppPrefs(context).getValue(AppPrefs.sessionKey)));
        assertEquals("taro", new AppPrefs(context).getValue(AppPrefs.nameKey));
    }

    @Test
    public void clearingTheProfileKeepsTheSessionAndUser() throws Exception {
        SessionStore.getInstance(context).setSession("session-1");
        UserStore.getInstance(context).setName("taro");

        // clearProfile leaves the session and name slots as they were.
        AppPrefs.loadFromPrefs(context).clearProfile();

        AppPrefs reread = new AppPrefs(context);
        assertEquals("session-1", reread.getValue(AppPrefs.sessionKey));
        assertEquals("taro", reread.getValue(AppPrefs.nameKey));
    }

    @Test
    public void writingOneSlotFromAFreshReaderKeepsTheOthers() throws Exception {
        SessionStore.getInstance(context).setSession("session-1");

        // a reader that has loaded nothing yet (as after a restart) writes a single slot
        new AppPrefs(context).setValue(AppPrefs.nameKey, "jiro");

        // A write from a reader that loaded nothing keeps the slots it never read.
        AppPrefs reread = new AppPrefs(context);
        assertEquals("session-1", reread.getValue(AppPrefs.sessionKey));
        assertEquals("jiro", reread.getValue(AppPrefs.nameKey));
    }

    @Test
    public void tokensFromServerAreCommittedAndRebuilt() throws Exception {
        String uuid = "0123456789abcdef-uuid";
        String eToken = "etoken-0123456789abcdef";
        // the server sends "prefix,value" encrypted with the first 16 characters of the key
        String encE = TokenCipher.encrypt("e," + eToken, uuid.substring(0, 16));
        String encIds = TokenCipher.encrypt("i,ids-token", eToken.substring(0, 16));

        TokenStore store = TokenStore.loadFromPrefs(context);
        // setTokens holds the decoded values pending; only commitTokens stores them for a new
        // reader.
        store.setTokens(uuid, encE, encIds);
        store.commitTokens();

        TokenStore reread = new TokenStore(context);
        assertEquals(eToken, reread.getEToken());
        assertEquals("ids-token", reread.getIdsToken());
        // buildIdsToken gives the ids token and a comma, encrypted with the e token's first 16
        // characters.
        String built = TokenCipher.decrypt(reread.buildIdsToken(), eToken.substring(0, 16));
        assertTrue(built.startsWith("ids-token,"));

        // a token that was not encrypted with the step key is refused, nothing pending is kept
        try {
            // This key's first 16 characters differ from the uuid's, so encE cannot be read and
            // setTokens throws.
            store.setTokens("another-key-0000000", encE, encIds);
            fail();
        } catch (CoreException expected) {
        }
        try {
            TokenStore.readValues("short");
            fail();
        } catch (CoreException expected) {
        }
    }
}
