/*
 * Checks, under Robolectric, that broadcasts sent through the application reach the app's
 * receivers and leave their effects where the rest of the app reads them. Three effects are
 * covered: an install referrer saved to two preference files, a follow-state change written into
 * account objects held in a shared static list, and profile data passed to a receiver registered
 * at run time. Each test sends a broadcast and then idles the main looper so the queued delivery
 * runs before the assertions. setUp gives CameranBaseApplication.pendingObjects a fresh empty list
 * and tearDown nulls it, so objects added by one test cannot reach another.
 */
package jp.co.solnevan.mtl.cameran.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsUserDto;
import calvizo.lib.json.parser.JsonParser;

/** The app's receivers, reached by the broadcasts the system or the app sends. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Set from RuntimeEnvironment before every test; every broadcast here is sent through this
     * application context.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The follow receiver finds its targets in this static list, so a new list per test keeps
        // earlier tests' objects out of reach.
        CameranBaseApplication.pendingObjects = new ArrayList<Object>();
    }

    @After
    public void tearDown() {
        CameranBaseApplication.pendingObjects = null;
    }

    @Test
    public void installReferrerIsKept() {
        // setPackage limits delivery to this app's own receivers for the action.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=shop"));
        // Broadcasts are queued on the main looper; idle() runs them so the preferences are
        // written before the reads below.
        shadowOf(Looper.getMainLooper()).idle();

        // the app's receiver hands it to the analytics library; the core receiver keeps it too
        assertEquals("utm_source=shop", app.getSharedPreferences("com.localytics.android", Context.MODE_PRIVATE)
                .getString("referrer", null));
        // The second copy sits in the default preferences under another key; both assertions must
        // pass, so each receiver for the action has to have run.
        assertEquals("utm_source=shop", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("referrerString", null));
    }

    @Test
    public void followStateReachesShownAccounts() throws Exception {
        // accounts on screen, as the API replies give them
        JsonParser parser = new JsonParser();
        // The follow flag starts as SnsConstants.flagFalse, so the later check against flagTrue
        // can only pass once the receiver has changed it.
        ApiResponseSnsAccountsAccountDto account = parser.fromJson(
                "{\"identifier\":\"u1\",\"follow\":\"" + SnsConstants.flagFalse + "\",\"followerCount\":4}",
                ApiResponseSnsAccountsAccountDto.class);
        // This object's follow field is checked against Boolean.TRUE rather than a flag constant,
        // so the receiver has to update both kinds of object.
        SnsNewsUserDto newsUser = parser.fromJson("{\"identifier\":\"u2\"}", SnsNewsUserDto.class);
        CameranBaseApplication.pendingObjects.add(account);
        CameranBaseApplication.pendingObjects.add(newsUser);

        // one account followed, with its new count (as the follow task sends it)
        app.sendBroadcast(new Intent(app, SnsFollowStateChangeBroadcastReceiver.class)
                .putExtra("id", "u1").putExtra("state", true).putExtra("count", 5));
        shadowOf(Looper.getMainLooper()).idle();
        // waitFor polls for up to about two seconds, for an update that idling the main looper
        // alone is not relied on to finish.
        waitFor(() -> SnsConstants.flagTrue.equals(account.follow));
        // The count extra 5 replaces the 4 parsed from the JSON.
        assertEquals(5, account.followerCount);

        // a batch follows every id and keeps the count when it is -1
        app.sendBroadcast(new Intent(app, SnsFollowStateChangeBroadcastReceiver.class)
                .putExtra("ids", "u2,u1").putExtra("count", -1));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> Boolean.TRUE.equals(newsUser.follow));
        // A count of -1 in the batch leaves the 5 from the single update in place.
        assertEquals(5, account.followerCount);
    }

    @Test
    public void profileChangeReachesRegisteredReceiver() {
        // An array, because the anonymous subclass can only write into the elements of a final
        // local; the slots hold name, icon path and text in that order.
        final String[] got = new String[3];
        NamedInfoBroadcastReceiver receiver = new NamedInfoBroadcastReceiver() {
            @Override
            protected void onInfoReceived(String name, String icon, String disc) {
                got[0] = name;
                got[1] = icon;
                got[2] = disc;
            }
        };
        // The filter and the intent come from the same class, so they match; the receiver stays
        // registered until unregisterReceiver at the end.
        app.registerReceiver(receiver, NamedInfoBroadcastReceiver.createIntentFilter());
        app.sendBroadcast(NamedInfoBroadcastReceiver.createInfoIntent("Alice", new File("/tmp/icon.jpg"), "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice", got[0]);
        // The File argument arrives as its path string.
        assertEquals("/tmp/icon.jpg", got[1]);
        assertEquals("hello", got[2]);

        // no icon: a null path
        app.sendBroadcast(NamedInfoBroadcastReceiver.createInfoIntent("Bob", null, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", got[0]);
        // A null File yields a null icon path, not an empty string.
        assertNull(got[1]);
        app.unregisterReceiver(receiver);
    }

    /**
     * Lets waitFor re-evaluate a check on each pass; the lambdas above implement it.
     */
    private interface Condition {
        boolean holds();
    }

    /**
     * Polls up to 200 times with 10 ms sleeps, about two seconds, and stops early once the
     * condition holds; the final assertion checks again so a timeout fails the test instead of
     * returning quietly.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(10);
        }
        assertEquals(true, condition.holds());
    }
}
