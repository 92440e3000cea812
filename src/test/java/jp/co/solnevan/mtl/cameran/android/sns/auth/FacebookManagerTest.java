/*
 * Checks sign-in, logout and the token check of FacebookManager. The constructor starts a loopback
 * server that answers /me with an id and a name, and points the system property facebook.graph.url
 * at it so the manager's Graph calls reach it; tearDown closes the server and clears the property.
 * Some results come back later through listeners, so the tests collect them in lists and wait for
 * the expected count before asserting.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;

/** Facebook sign-in and logout through FacebookManager, the SDK stand-in and a Graph stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

    private final LoopbackServer graph;

    public FacebookManagerTest() throws Exception {
        // The server is built in the constructor, and JUnit creates a new instance for each test,
        // so each test gets its own server.
        graph = new LoopbackServer()
                .answer("/me", 200, "application/json", "{\"id\":\"fb77\",\"name\":\"Taro\"}".getBytes(StandardCharsets.UTF_8));
        // The property is set before any FacebookManager exists, so it is in place when the
        // manager makes its Graph call.
        System.setProperty("facebook.graph.url", graph.url(""));
    }

    @After
    public void tearDown() {
        graph.close();
        System.clearProperty("facebook.graph.url");
    }

    @Test
    public void logInKeepsTheAccountAndLogOutClearsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookManager manager = new FacebookManager(activity);
        assertFalse(manager.isLoggedIn());

        final List<String> results = new ArrayList<>();
        manager.login(-1, new FacebookLoginListener() {
            @Override public void onSuccess(String values) { results.add("ok " + values); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onError(String error) { results.add("error " + error); }
        });
        LoopbackServer.waitFor(() -> !results.isEmpty());
        // On success the listener receives the literal "facebook", not the account data.
        assertEquals("ok facebook", results.get(0));
        // The first Graph request is a GET of /me with the access token in the query.
        assertTrue(graph.requests.get(0).startsWith("GET /me?access_token="));

        SessionStore store = SessionStore.getInstance(activity);
        // The /me reply is stored in SessionStore: id "fb77" is read back with getCookie and name
        // "Taro" with getRefresh.
        assertEquals("fb77", store.getCookie());
        assertEquals("Taro", store.getRefresh());
        assertTrue(manager.isLoggedIn());
        assertTrue(store.isValid());

        manager.logout();
        assertFalse(manager.isLoggedIn());
        // logout clears the stored id as well as the login state.
        assertNull(store.getCookie());
    }

    /** The token check: none stored is no login; a check at most every 15 minutes; an expired token (Graph code 190) logs out. */
    @Test
    public void tokenCheckRules() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookManager manager = new FacebookManager(activity);
        final List<Boolean> checks = new ArrayList<>();
        // With nothing stored, the check answers false at once, which is why checks.get(0) is read
        // without any wait.
        manager.checkTokenValid(checks::add);
        assertEquals(Boolean.FALSE, checks.get(0));

        final List<String> results = new ArrayList<>();
        manager.login(-1, new FacebookLoginListener() {
            @Override public void onSuccess(String values) { results.add(values); }
            @Override public void onCancel() { }
            @Override public void onError(String error) { results.add(error); }
        });
        LoopbackServer.waitFor(() -> !results.isEmpty());

        // first check asks the Graph, a second one within 15 minutes does not
        manager.checkTokenValid(checks::add);
        LoopbackServer.waitFor(() -> checks.size() == 2);
        assertEquals(Boolean.TRUE, checks.get(1));
        // The request count is taken after the check that asked the Graph, so the next check can
        // be shown to add no request.
        int asked = graph.requests.size();
        manager.checkTokenValid(checks::add);
        // The third result is there without waiting, so a check within the 15 minutes answers
        // without asking the Graph.
        assertEquals(Boolean.TRUE, checks.get(2));
        assertEquals(asked, graph.requests.size());

        // 15 minutes later the Graph says the token expired: logged out
        try (LoopbackServer expired = new LoopbackServer().answer("/me", 400, "application/json",
                "{\"error\":{\"code\":190,\"message\":\"expired\"}}".getBytes(StandardCharsets.UTF_8))) {
            // The property now points at a server that answers /me with status 400 and error code
            // 190.
            System.setProperty("facebook.graph.url", expired.url(""));
            // Clearing the manager's preference file makes the next check ask the Graph again, in
            // place of waiting 15 minutes.
            activity.getSharedPreferences("FacebookManagerPref", 0).edit().clear().commit();
            manager.checkTokenValid(checks::add);
            // Four results in all: false with nothing stored, true from the Graph, true without a
            // request, and false here.
            LoopbackServer.waitFor(() -> checks.size() == 4);
            assertEquals(Boolean.FALSE, checks.get(3));
            assertFalse(manager.isLoggedIn());
        }
    }
}
