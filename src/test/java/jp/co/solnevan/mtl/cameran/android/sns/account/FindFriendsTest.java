/*
 * Exercises the find-friends and suggestion screens under Robolectric against the API server that
 * StandInApi starts. setUp signs up taro, with a Twitter id and a Facebook id, and hanako, then
 * writes hanako's token and identifier into UserInfoManager and her keys into TokenStore, so the
 * screens run as hanako and can find taro. Each search test opens SnsFindFriendsFragment of one
 * kind, waits for its list, checks what the server received and ends by following taro through the
 * follow helper. webView and find locate the Twitter sign-in page and are shared with
 * AccountSettingsTest.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.contacts.FakeContactsProvider;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsFindFriendsAdapter;
import jp.co.solnevan.mtl.cameran.android.view.TwitterAuthDialog;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import com.twitter.oauth.standin.TwitterOAuthStandIn;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Finding friends by phone contacts, Twitter and Facebook, signed in as hanako, on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    /**
     * Started in setUp and stopped in tearDown; lastRequest(path) gives what the screens sent to
     * that path.
     */
    private ApiServer server;
    private Application app;
    /**
     * Kept for its identifier, which the follow assertions expect as the target.
     */
    private ApiResponseSnsSignupDto taro;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        CameranBaseApplication.pendingObjects = new ArrayList<Object>();
        // ImageLoader is a singleton that stays initialised across tests, so it is set up only the
        // first time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // taro has linked his Twitter and Facebook accounts
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        // taro's number, 090-1111-2222, is what the contacts test matches against the differently
        // written 09011112222.
        signup.phoneNumber = "090-1111-2222";
        signup.cameranId = "taro";
        signup.cameranPassword = "pass1234";
        signup.displayName = "Taro Yamada";
        // These ids let the Twitter and Facebook searches find taro.
        signup.twitterId = "77";
        signup.facebookId = "fb77";
        taro = CameranApiClient.signupSns(signup);
        signup = new ApiRequestSnsSignupDto();
        signup.phoneNumber = "090-5555-6666";
        signup.cameranId = "hanako";
        signup.cameranPassword = "pass1234";
        signup.displayName = "Hanako";
        ApiResponseSnsSignupDto hanako = CameranApiClient.signupSns(signup);
        UserInfoManager um = UserInfoManager.getInstance(app);
        um.setDeviceSettingE(hanako.token);
        um.setDeviceSettingB(hanako.identifier);
        // the device's keys that an account change sends with it
        TokenStore tokens = TokenStore.loadFromPrefs(app);
        tokens.setValue(1, "device-key-0123456789");
        tokens.setValue(2, hanako.idsToken);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Same polling as in AccountSettingsTest: the main looper is idled before every check.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        LoopbackServer.waitFor(() -> { Shadows.shadowOf(Looper.getMainLooper()).idle(); return condition.getAsBoolean(); });
    }

    /** Opens the find-friends screen of one kind (1 Facebook, 2 Twitter, 3 contacts) in a screen host. */
    private static SnsFindFriendsFragment open(int tag) {
        // The fragment is hosted without idling the looper, so callers wait for its list
        // themselves.
        SnsFindFriendsFragment find = new SnsFindFriendsFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        find.setArguments(args);
        host(find);
        return find;
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        // Transactions are executed at once so that the fragment's view exists when this returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static List<String> names(SnsFindFriendsFragment find) {
        // Display names in adapter order; the list is empty until results arrive.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < find.friendsAdapter.getCount(); i++) {
            names.add(((ApiResponseSnsPostFindFriendsFriendsDto) find.friendsAdapter.getItem(i)).displayName);
        }
        return names;
    }

    /** Taps the follow button on the found user's row and waits for the follow it sends. */
    private void follow(SnsFindFriendsFragment find, String name) throws Exception {
        // indexOf gives -1 for a name not listed, so callers pass a name already shown; the
        // asserts below expect the follow to target taro.
        int i = names(find).indexOf(name);
        // getView with no convertView builds a fresh row bound to item i, whose button acts on
        // that item.
        View row = find.friendsAdapter.getView(i, null, (ListView) find.getView().findViewById(R.id.listView));
        row.findViewById(R.id.sns_find_friends_each_sns_row_follow_button).performClick();
        waitFor(() -> server.lastRequest("/follows/follow/v2") != null);
        assertEquals(taro.identifier, server.lastRequest("/follows/follow/v2").param("userIdentifier"));
        assertEquals("1", server.lastRequest("/follows/follow/v2").param("follow"));
        // The adapter item itself is marked followed, not just the row.
        assertEquals("true", ((ApiResponseSnsPostFindFriendsFriendsDto) find.friendsAdapter.getItem(i)).follow);
    }

    @Test
    public void contactsMatchedOnTheServerAreListedAndFollowed() throws Exception {
        FakeContactsProvider.install();
        // Taro Y. carries taro's number without hyphens, so the server can match it; Jiro's number
        // belongs to no account.
        FakeContactsProvider.add("k1", "Taro Y.", "09011112222", null);
        FakeContactsProvider.add("k2", "Jiro", "080-3333-4444", "jiro@example.com");
        UserInfoManager um = UserInfoManager.getInstance(app);
        // With the phone marked verified, the contacts kind lists at once instead of opening the
        // phone screen first, as AccountSettingsTest shows it does otherwise.
        um.setSnsAuthPhoneNo(true);
        um.setSnsSelfPhoneNo("09055556666");
        um.setSnsContactModifyAccounts(true);
        SnsFindFriendsFragment find = open(3);
        // The wait ends once Jiro, who matches no account, is listed.
        waitFor(() -> names(find).contains("Jiro"));
        // taro is found under his own name; his contact is not offered for an invite any more
        assertEquals("Taro Yamada", names(find).get(0));
        assertFalse(names(find).contains("Taro Y."));
        follow(find, "Taro Yamada");
    }

    @Test
    public void twitterFriendsAreListedAfterSigningInAndFollowed() throws Exception {
        // not signed in to Twitter: the screen signs in on the OAuth stand-in; twitter4j reads the account from a REST loopback
        TwitterOAuthStandIn oauth = TwitterOAuthStandIn.start();
        byte[] account = "{\"id\":1,\"id_str\":\"1\",\"screen_name\":\"hanako\",\"name\":\"Hanako\"}".getBytes(StandardCharsets.UTF_8);
        try (LoopbackServer rest = new LoopbackServer().answer("/1.1/account/verify_credentials.json", 200, "application/json", account)
                .answer("/1.1/users/show.json", 200, "application/json", account)) {
            System.setProperty("twitter4j.restBaseURL", rest.url("/1.1/"));
            SnsFindFriendsFragment find = open(2);
            waitFor(() -> webView() != null && Shadows.shadowOf(webView()).getLastLoadedUrl() != null);
            // hanako approves on the authorize page: it sends her back to the app's callback
            HttpURLConnection approve = (HttpURLConnection) new URL(Shadows.shadowOf(webView()).getLastLoadedUrl() + "&screen_name=hanako").openConnection();
            approve.setInstanceFollowRedirects(false);
            String callback = approve.getHeaderField("Location");
            // Not following the redirect leaves the app's callback URL in Location, which the
            // dialog's WebViewClient then handles as a navigation.
            Shadows.shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), callback);
            waitFor(() -> names(find).contains("Taro Yamada"));
            // the account was linked first, then searched with the Twitter token
            assertEquals("1", server.lastRequest("/accounts/modify/v1").param("twitterId"));
            // twitterToken must equal the token UserStore holds after the sign-in.
            assertEquals(UserStore.getInstance(app).getToken(), server.lastRequest("/friends/findByTwitterId/v1").param("twitterToken"));
            follow(find, "Taro Yamada");
        } finally {
            oauth.stop();
            System.clearProperty("twitter4j.restBaseURL");
        }
    }

    /** The web page of the Twitter sign-in dialog, once shown. */
    static WebView webView() {
        // Searches every dialog shown so far and returns the WebView of the first
        // TwitterAuthDialog, or null until one is shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TwitterAuthDialog) {
                return find(d.getWindow().getDecorView());
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first WebView at or under v; for a view that is not a group, the
     * instanceof check ends the loop at once.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void facebookFriendsAreListedAfterSigningInAndFollowed() throws Exception {
        // not signed in to Facebook: the screen signs in through the SDK stand-in, which reads the user from the Graph stand-in
        try (LoopbackServer graph = new LoopbackServer()
                .answer("/me", 200, "application/json", "{\"id\":\"fb55\",\"name\":\"Hanako\"}".getBytes(StandardCharsets.UTF_8))) {
            System.setProperty("facebook.graph.url", graph.url(""));
            // Kind 1 opens the Facebook search.
            SnsFindFriendsFragment find = open(1);
            waitFor(() -> names(find).contains("Taro Yamada"));
            assertEquals("fb55", server.lastRequest("/accounts/modify/v1").param("facebookId"));
            assertEquals("fb55", server.lastRequest("/friends/findByFacebookId/v1").param("facebookId"));
            // Only checks that a token was sent, since its value comes from the sign-in.
            assertTrue(server.lastRequest("/friends/findByFacebookId/v1").param("facebookToken").length() > 0);
            follow(find, "Taro Yamada");
        } finally {
            System.clearProperty("facebook.graph.url");
        }
    }

    @Test
    public void suggestedUserIsFollowedAndOpened() throws Exception {
        SnsFindAddFriendFragment add = new SnsFindAddFriendFragment();
        FragmentActivity activity = host(add);
        // The wait needs both the suggestion request and exactly one suggestion, taro's.
        waitFor(() -> server.lastRequest("/friends/suggestion/v1") != null && add.adapter.getCount() == 1);
        ListView list = (ListView) add.getView().findViewById(R.id.listView);
        // Row 0 is built fresh, to read and tap as the list would show it.
        View row = add.adapter.getView(0, null, list);
        assertEquals("Taro Yamada", ((android.widget.TextView) row.findViewById(R.id.sns_suggestion_row_txt_display_name)).getText().toString());
        View button = row.findViewById(R.id.sns_suggestion_row_btn_follow);
        button.performClick();
        // The asserts run once the follow request is seen and the button is enabled.
        waitFor(() -> server.lastRequest("/follows/follow/v2") != null && button.isEnabled());
        assertEquals(taro.identifier, server.lastRequest("/follows/follow/v2").param("userIdentifier"));
        assertEquals("1", server.lastRequest("/follows/follow/v2").param("follow"));
        // The suggestion's own follow flag becomes true.
        assertTrue(add.getSuggestions().get(0).follow);

        // a tap on the name opens the user's page
        row.findViewById(R.id.sns_suggestion_row_txt_display_name).performClick();
        // Executing pending transactions makes the fragment opened by the name's click current.
        activity.getSupportFragmentManager().executePendingTransactions();
        android.support.v4.app.Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        assertEquals(TimelineFragment.class, shown.getClass());
        assertEquals(taro.identifier, shown.getArguments().getString("id"));
    }

    /** After the user's own row (no button) is reused for another user's row, that row shows its follow button. */
    @Test
    public void reusedOwnRowShowsTheFollowButtonForTheNextUser() {
        // The adapter's current identifier is hanako-id, so an item with that identifier is drawn
        // as the user's own row.
        SnsFindFriendsAdapter adapter = new SnsFindFriendsAdapter(app, 0, true, true, null);
        adapter.setCurrentIdentifier("hanako-id");
        ApiResponseSnsPostFindFriendsFriendsDto self = new ApiResponseSnsPostFindFriendsFriendsDto();
        self.identifier = "hanako-id";
        self.displayName = "Hanako";
        ApiResponseSnsPostFindFriendsFriendsDto other = new ApiResponseSnsPostFindFriendsFriendsDto();
        other.identifier = taro.identifier;
        other.displayName = "Taro Yamada";
        other.cameranUser = "true";
        adapter.add(self);
        adapter.add(other);
        ListView list = new ListView(app);
        // Row 0 is hanako's own, with the follow button gone.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.sns_find_friends_each_sns_row_follow_button).getVisibility());
        // Passing the same view as convertView makes the adapter reuse it, so binding taro's row
        // must make the follow button visible again.
        row = adapter.getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sns_find_friends_each_sns_row_follow_button).getVisibility());
    }
}
