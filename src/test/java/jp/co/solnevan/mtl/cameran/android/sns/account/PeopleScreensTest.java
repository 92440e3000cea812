package jp.co.solnevan.mtl.cameran.android.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import calvizo.LoopbackServer;
import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.QrCaptureActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.contacts.FakeContactsProvider;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;
import jp.co.solnevan.mtl.cameran.android.api.StandInApi;
import stub.api.ApiServer;

/** Profiles, follows, lists, blocks and finding friends, signed in as hanako, with taro's posts on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {

    private ApiServer server;
    private Application app;
    /**
     * Signup replies for the two accounts. The tests use their token and identifier to post, to
     * build requests, and to check the ids the screens send.
     */
    private ApiResponseSnsSignupDto hanako;
    private ApiResponseSnsSignupDto taro;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInApi.start(app);
        // what CameranApp's start sets up: the accounts on screen and the image loader
        CameranBaseApplication.pendingObjects = new ArrayList<Object>();
        // The image loader is a process-wide singleton that keeps its state across tests, so init
        // runs only when no earlier test has already done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        taro = signup("taro", "Taro Yamada", "090-1111-2222");
        post(taro, "Morning at the harbour");
        post(taro, "Cherry blossoms");
        hanako = signup("hanako", "Hanako", "090-5555-6666");
        UserInfoManager um = UserInfoManager.getInstance(app);
        // hanako's token and identifier are written to the store directly rather than through a
        // login screen, so the screens in every test act as her.
        um.setDeviceSettingE(hanako.token);
        um.setDeviceSettingB(hanako.identifier);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the stores are the app's singletons and outlive a test: signed out again
        UserInfoManager.getInstance(app).clearAll();
        ProfileStore.getInstance(app).setProfileName(null);
        ProfileStore.getInstance(app).setProfileBio(null);
    }

    /**
     * Every account gets the shared password pass1234. The phone number is passed as given,
     * including null for an account without one.
     */
    private static ApiResponseSnsSignupDto signup(String id, String name, String phone) {
        ApiRequestSnsSignupDto signup = new ApiRequestSnsSignupDto();
        signup.phoneNumber = phone;
        signup.cameranId = id;
        signup.cameranPassword = "pass1234";
        signup.displayName = name;
        return CameranApiClient.signupSns(signup);
    }

    /** A photo post as the share screen sends it (multipart, with the user's token). */
    private String post(ApiResponseSnsSignupDto user, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "timelines/post/v2").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        String part = "--b0\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write((String.format(part, "token", user.token) + String.format(part, "text", text)
                    + "--b0\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            // The photo part's content is these four raw bytes; the closing --b0-- delimiter then
            // ends the body.
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
            out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply completes the exchange. An error status makes getInputStream throw,
        // which fails setUp at once.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Pulls the post id out of the reply. (?s) lets .* span line breaks, and the greedy
        // leading .* means the last /p/ match is used: a reply holding ".../p/p42" yields p42. If
        // there is no match, the whole reply is returned unchanged.
        return reply.replaceAll("(?s).*/p/(p\\d+).*", "$1");
    }

    /**
     * Runs the tasks queued on the main looper, so that posted UI updates and callbacks take
     * effect before the next check.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls through LoopbackServer.waitFor and idles the main looper before each check. Without
     * the idle, a condition that needs a posted UI update could stay false while the test thread
     * waits.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        LoopbackServer.waitFor(() -> { idle(); return condition.getAsBoolean(); });
    }

    /** Shows a fragment in a screen host (a BaseSnsActivity with its fragment_layout). */
    private static FragmentActivity host(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return activity;
    }

    /**
     * Reads fragment_layout again after applying pending transactions. A fragment that has
     * replaced the hosted one, such as the follower list after a tap, is therefore the one
     * returned.
     */
    private static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * Returns null when the view is absent, so the waits can poll for a view that appears only
     * after loading. A view that is present must be a TextView, or the cast throws.
     */
    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Taps the profile's follow button and waits for the request it sends and for its reply: the
     * counts change at the tap, and the screen ignores another tap on the user until the reply.
     */
    private void follow(Activity screen, View root, String follow) throws Exception {
        // The button must be enabled again after any earlier follow before it is tapped.
        waitFor(() -> root.findViewById(R.id.sns_account_row_like_follow_textview).isEnabled());
        // Remembers the last recorded follow request object by identity hash, or 0 if there is
        // none, so that the wait below can tell a new request from the one sent by the previous
        // call.
        int before = server.lastRequest("/follows/follow/v2") == null ? 0 : System.identityHashCode(server.lastRequest("/follows/follow/v2"));
        root.findViewById(R.id.sns_account_row_like_follow_textview).performClick();
        // Done only when a request object other than the remembered one has been recorded. A plain
        // null check would pass at once on the second and third calls, because the earlier request
        // is still recorded.
        waitFor(() -> server.lastRequest("/follows/follow/v2") != null && System.identityHashCode(server.lastRequest("/follows/follow/v2")) != before);
        // The follow parameter must carry the value the caller passes for this tap.
        assertEquals(follow, server.lastRequest("/follows/follow/v2").param("follow"));
        // The screen's private pendingFollows map is read by reflection, and the wait holds until
        // it is empty.
        Map<?, ?> pending = ReflectionHelpers.getField(screen, "pendingFollows");
        waitFor(pending::isEmpty);
        // the follow's state broadcast sets the account's flag and count on a thread of its own;
        // a next tap before it ends would be overwritten by it
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith(".FollowStateChangeTask"))));
    }

    @Test
    public void profileShowsNameCountsAndPostsAndFollows() throws Exception {
        Bundle args = new Bundle();
        args.putInt("dto_type", 1);
        args.putString("id", taro.identifier);
        // Opens taro's profile as a TimelineFragment with the dto_type and id arguments set above.
        FragmentActivity activity = host(new TimelineFragment(), args);
        // The name row exists only after the account loads, so the view's presence is checked
        // before its text is compared.
        waitFor(() -> activity.findViewById(R.id.sns_account_row_displayname_textview) != null
                && "Taro Yamada".equals(text(activity.getWindow().getDecorView(), R.id.sns_account_row_displayname_textview)));
        View root = activity.getWindow().getDecorView();
        assertNotNull(root.findViewById(R.id.sns_account_row_icon_imageview));
        // Before any follow, taro has 0 followers, and his 2 posts from setUp are counted.
        assertEquals("0", text(root, R.id.sns_account_row_follower_count_textview));
        assertEquals("2", text(root, R.id.sns_account_row_photos_count_textview));
        TimelineFragment profile = (TimelineFragment) shown(activity);
        // the two posts, newest first (an ad row may follow them)
        waitFor(() -> profile.mAdapter.getTimelinePosts() != null && profile.mAdapter.getTimelinePosts().size() >= 2);
        // Index 0 is Cherry blossoms, since setUp posted it second.
        assertEquals("Cherry blossoms", profile.mAdapter.getTimelinePosts().get(0).text);
        assertEquals("Morning at the harbour", profile.mAdapter.getTimelinePosts().get(1).text);

        // follow, then unfollow from the profile: the follower count follows the server's answer
        assertEquals(app.getString(R.string.label_sns_follow), text(root, R.id.sns_account_row_like_follow_textview));
        // Three taps: follow, unfollow, follow again. Each one waits for the count from the reply,
        // 1, then 0, then 1, before the next tap.
        follow(activity, root, "1");
        waitFor(() -> "1".equals(text(root, R.id.sns_account_row_follower_count_textview)));
        assertEquals(app.getString(R.string.label_sns_following), text(root, R.id.sns_account_row_like_follow_textview));
        follow(activity, root, "0");
        waitFor(() -> "0".equals(text(root, R.id.sns_account_row_follower_count_textview)));
        follow(activity, root, "1");
        waitFor(() -> "1".equals(text(root, R.id.sns_account_row_follower_count_textview)));
        // the follower list shows hanako
        root.findViewById(R.id.sns_account_row_follower_count_linearlayout).performClick();
        // Tapping the follower count replaces the profile with an SnsUserListFragment in the same
        // layout, and that fragment is what shown now returns.
        SnsUserListFragment followers = (SnsUserListFragment) shown(activity);
        // The last follow left hanako as taro's follower, so her name must appear in the list's
        // row.
        waitFor(() -> followers.adapter.getCount() > 0 && "Hanako".equals(text(followers.getView(), R.id.sns_official_row_username_textview)));
    }

    /**
     * Waits until both the account and the post list are loaded, so callers can use the menu and
     * mAccount straight away.
     */
    private TimelineFragment openProfile(ApiResponseSnsSignupDto user) throws Exception {
        Bundle args = new Bundle();
        args.putInt("dto_type", 1);
        args.putString("id", user.identifier);
        FragmentActivity activity = host(new TimelineFragment(), args);
        TimelineFragment profile = (TimelineFragment) shown(activity);
        waitFor(() -> profile.mAccount != null && profile.mAdapter.getTimelinePosts() != null);
        return profile;
    }

    @Test
    public void blockAndUnblockFromTheProfileMenu() throws Exception {
        TimelineFragment profile = openProfile(taro);
        View root = profile.getView();
        // Following first lets the test check that blocking also clears the follow flag.
        follow(profile.requireActivity(), root, "1");

        // The menu icon shows AccountMenuDialog. The idle lets the dialog fragment's transaction
        // run, so accountMenu can find it by tag.
        root.findViewById(R.id.sns_timelines_fragment_layout_account_menu_imageview).performClick();
        idle();
        accountMenu(profile).findViewById(R.id.sns_account_menu_block).performClick();
        idle();
        // the confirmation's OK
        profile.onPositiveClick(4);
        // The wait ends when the block request has been recorded and mBlockTask is null again, so
        // it covers both the send and the handling of the reply.
        waitFor(() -> server.lastRequest("/blocks/add/v1") != null && profile.mBlockTask == null);
        assertEquals(taro.identifier, server.lastRequest("/blocks/add/v1").param("blockedUserIdentifier"));
        assertEquals(app.getString(R.string.msg_sns_block_blocked), ShadowToast.getTextOfLatestToast());
        // Blocking marks the account as blocked and no longer followed, as the string values the
        // account DTO holds.
        assertEquals("true", profile.mAccount.account.block);
        assertEquals("false", profile.mAccount.account.follow);

        // blocked: taro's posts leave hanako's home timeline, and the menu now unblocks
        assertTrue(CameranApiClient.getTimelines(app, homeTimeline()).posts.isEmpty());
        root.findViewById(R.id.sns_timelines_fragment_layout_account_menu_imageview).performClick();
        idle();
        // This time the same menu item unblocks with no confirmation: the test waits on the delete
        // request without calling onPositiveClick.
        accountMenu(profile).findViewById(R.id.sns_account_menu_block).performClick();
        waitFor(() -> server.lastRequest("/blocks/delete/v1") != null && "false".equals(profile.mAccount.account.block));
        assertEquals(app.getString(R.string.msg_sns_block_unblocked), ShadowToast.getTextOfLatestToast());
    }

    /** A block whose request fails on the network leaves the profile unblocked, and the screen up. */
    @Test
    public void blockThatFailsOnTheNetworkLeavesTheProfileUnblocked() throws Exception {
        TimelineFragment profile = openProfile(taro);
        View root = profile.getView();
        // failNext makes the next block request answer 500, so the block below meets a server
        // error.
        server.failNext("/blocks/add/v1", 500, 1);
        root.findViewById(R.id.sns_timelines_fragment_layout_account_menu_imageview).performClick();
        idle();
        accountMenu(profile).findViewById(R.id.sns_account_menu_block).performClick();
        idle();
        // Confirms the block the same way as the test above.
        profile.onPositiveClick(4);
        waitFor(() -> server.lastRequest("/blocks/add/v1") != null && profile.mBlockTask == null);
        // Only true is excluded, since the flag may be left false or unset after the failure.
        assertTrue(!"true".equals(profile.mAccount.account.block));
    }

    /** Another user's profile whose feed fails to load shows none of one's own (cached) posts. */
    @Test
    public void failedFeedOfAnotherUserShowsNoneOfOnesOwnPosts() throws Exception {
        // hanako posts, so that her own feed has a text that can be looked for on taro's profile.
        post(hanako, "Hanako's lunch");
        // one's own feed, read once, is kept as the cache of one's own timeline
        ApiRequestSnsUserTimelinesDto own = new ApiRequestSnsUserTimelinesDto();
        own.token = hanako.token;
        own.identifier = "0";
        own.id = hanako.identifier;
        // This read fills the client's cache of her own timeline, as the next line checks.
        CameranApiClient.getUserTimelines(app, own);
        assertNotNull(CameranApiClient.getCachedUserTimelines(app));

        // The next user feed request fails with 500, so taro's profile gets no posts of its own.
        server.failNext("/timelines/getUserFeed/v2", 500, 1);
        Bundle args = new Bundle();
        args.putInt("dto_type", 1);
        args.putString("id", taro.identifier);
        TimelineFragment profile = (TimelineFragment) shown(host(new TimelineFragment(), args));
        // userTimelineTask being null after the request means the failed load has been handled.
        waitFor(() -> server.lastRequest("/timelines/getUserFeed/v2") != null && profile.userTimelineTask == null);
        List<ApiResponseSnsTimelinesPostsDto> shownPosts = profile.mAdapter.getTimelinePosts();
        // A null list passes, since it shows no posts. Otherwise, no row may carry hanako's text.
        if (shownPosts != null) {
            for (ApiResponseSnsTimelinesPostsDto shownPost : shownPosts) {
                assertTrue(!"Hanako's lunch".equals(shownPost.text));
            }
        }
    }

    /** The account menu by its tag: a follow's late reply may show the review dialog over it. */
    private static android.app.Dialog accountMenu(TimelineFragment profile) {
        // Finds the DialogFragment by the class's simple name and returns its dialog. If no
        // fragment has that tag, calling getDialog on null throws.
        return ((android.support.v4.app.DialogFragment) profile.getFragmentManager()
                .findFragmentByTag(AccountMenuDialog.class.getSimpleName())).getDialog();
    }

    /**
     * A home timeline request made as hanako, used to read the timeline without any screen.
     */
    private ApiRequestSnsTimelinesDto homeTimeline() {
        ApiRequestSnsTimelinesDto request = new ApiRequestSnsTimelinesDto();
        request.token = hanako.token;
        request.identifier = "0";
        return request;
    }

    @Test
    public void friendFoundByNameIsFollowedFromTheList() throws Exception {
        // Searches by display name, first with a name that matches nobody and then with Taro.
        FragmentActivity activity = host(new FindFriendsIdSearchFragment(), null);
        View root = shown(activity).getView();
        ((EditText) root.findViewById(R.id.sns_find_friends_id_search_fragment_layout_edittext)).setText("nobody");
        root.findViewById(R.id.sns_find_friends_id_search_fragment_layout_search_button).performClick();
        // A search with no result makes the not-found text visible.
        waitFor(() -> root.findViewById(R.id.sns_find_friends_id_search_fragment_layout_not_found_textview).getVisibility() == View.VISIBLE);

        ((EditText) root.findViewById(R.id.sns_find_friends_id_search_fragment_layout_edittext)).setText("Taro");
        root.findViewById(R.id.sns_find_friends_id_search_fragment_layout_search_button).performClick();
        waitFor(() -> "Taro Yamada".equals(text(root, R.id.sns_find_friends_each_sns_row_displayname_textview)));
        // The typed text is sent as the displayName parameter of findByDisplayName.
        assertEquals("Taro", server.lastRequest("/friends/findByDisplayName/v1").param("displayName"));
        // a user of the app: the button follows, it doesn't invite
        assertEquals(app.getString(R.string.label_sns_follow), text(root, R.id.sns_find_friends_each_sns_row_follow_button));
        root.findViewById(R.id.sns_find_friends_each_sns_row_follow_button).performClick();
        waitFor(() -> server.lastRequest("/follows/follow/v2") != null);
        // The row's button sends a follow naming taro by identifier, with follow set to 1.
        assertEquals(taro.identifier, server.lastRequest("/follows/follow/v2").param("userIdentifier"));
        assertEquals("1", server.lastRequest("/follows/follow/v2").param("follow"));
        ListView list = (ListView) root.findViewById(R.id.listView);
        // Taro is the only match, so adapter item 0 is his DTO, and its follow flag is true after
        // the tap.
        assertEquals("true", ((ApiResponseSnsPostFindFriendsFriendsDto) list.getAdapter().getItem(0)).follow);
    }

    @Test
    public void ownQrCodeIsShownAndAScannedOneFollowsItsUser() throws Exception {
        FragmentActivity activity = host(new ShowQrCodeFragment(), null);
        ShowQrCodeFragment qr = (ShowQrCodeFragment) shown(activity);
        // Waits until the bitmap is built and has been set on the ImageView.
        waitFor(() -> qr.qrBitmap != null && ((ImageView) qr.getView().findViewById(R.id.sns_show_qrcode_qrcode_imageview)).getDrawable() != null);
        int w = qr.qrBitmap.getWidth();
        int h = qr.qrBitmap.getHeight();
        // Copies the pixels row by row with stride w and decodes them with ZXing. For example, a
        // 300 by 300 bitmap fills 90000 ints. The decoded text must be hanako's identifier.
        int[] pixels = new int[w * h];
        qr.qrBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String shown = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(hanako.identifier, shown);

        // the scan button opens the camera reader; its answer (taro's code) looks taro up and follows him
        qr.getView().findViewById(R.id.sns_show_qrcode_capture_button).performClick();
        // The scan button starts an activity for a result, and the intent it starts must name
        // QrCaptureActivity.
        Intent scan = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QrCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Calls onActivityResult directly with request code 1 and taro's identifier under
        // EXTRA_RESULT, as the capture screen would return it.
        qr.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(QrCaptureActivity.EXTRA_RESULT, taro.identifier));
        // That answer both sends a follow for taro and replaces the QR screen with a
        // TimelineFragment whose id argument is taro's identifier.
        waitFor(() -> server.lastRequest("/follows/follow/v2") != null && shown(activity) instanceof TimelineFragment);
        assertEquals(taro.identifier, server.lastRequest("/follows/follow/v2").param("userIdentifier"));
        assertEquals(taro.identifier, shown(activity).getArguments().getString("id"));
    }

    @Test
    public void addressBookFindsFriendsAndListsTheOthersToInvite() throws Exception {
        // Three contacts. Taro Y.'s number matches taro's signup phone with the dashes removed;
        // Jiro has a number and a mail address; Saburo has only a number.
        FakeContactsProvider.install();
        FakeContactsProvider.add("k1", "Taro Y.", "09011112222", null);
        FakeContactsProvider.add("k2", "Jiro", "080-3333-4444", "jiro@example.com");
        FakeContactsProvider.add("k3", "Saburo", "07077778888", null);
        UserInfoManager um = UserInfoManager.getInstance(app);
        // These flags and hanako's own number, as digits only, are stored before the screen opens.
        um.setSnsAuthPhoneNo(true);
        um.setSnsSelfPhoneNo("09055556666");
        um.setSnsContactModifyAccounts(true);
        Bundle args = new Bundle();
        args.putInt("tag", 3);
        FragmentActivity activity = host(new SnsFindFriendsFragment(), args);
        SnsFindFriendsFragment find = (SnsFindFriendsFragment) shown(activity);
        // Waits for the phone-number lookup and for Jiro, who has no account, to be listed.
        waitFor(() -> server.lastRequest("/friends/findByPhoneNumber/v1") != null && names(find).contains("Jiro"));
        // the address book went up as hashes of the numbers' digits
        assertTrue(server.lastRequest("/friends/add/v1").param("friendsPhoneNumber").contains(ContactUtil.toSha256("08033334444")));
        // the contacts with a number or mail address are listed to invite: by mail where there is an address, else by SMS
        assertTrue(names(find).contains("Saburo"));
        // Jiro has a mail address, so inviting him starts ACTION_SENDTO with a mailto URI. Saburo
        // has none, so inviting him starts the SMS screen for a result, with his number and an
        // invite link in the body.
        invite(find, "Jiro");
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:jiro@example.com", mail.getDataString());
        invite(find, "Saburo");
        Intent sms = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("07077778888", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("http://invite.example/"));
        // The two invites leave the stored invite count at 2; tearDown's clearAll resets the store
        // between tests.
        assertEquals(2, UserInfoManager.getInstance(app).getInviteFromContactsCount());
    }

    /** Taps the invite button on a contact's row. */
    private static void invite(SnsFindFriendsFragment find, String name) {
        // Finds the first friend DTO whose displayName matches, builds its row view through the
        // adapter, and clicks its button. Rows of other types are skipped, and no match fails the
        // test.
        for (int i = 0; i < find.friendsAdapter.getCount(); i++) {
            Object item = find.friendsAdapter.getItem(i);
            if (item instanceof ApiResponseSnsPostFindFriendsFriendsDto && name.equals(((ApiResponseSnsPostFindFriendsFriendsDto) item).displayName)) {
                View row = find.friendsAdapter.getView(i, null, (ListView) find.getView().findViewById(R.id.listView));
                row.findViewById(R.id.sns_find_friends_each_sns_row_follow_button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The display names of the adapter's friend DTO rows in list order; rows of other types are
     * skipped.
     */
    private static List<String> names(SnsFindFriendsFragment find) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < find.friendsAdapter.getCount(); i++) {
            Object item = find.friendsAdapter.getItem(i);
            if (item instanceof ApiResponseSnsPostFindFriendsFriendsDto) {
                names.add(((ApiResponseSnsPostFindFriendsFriendsDto) item).displayName);
            }
        }
        return names;
    }

    @Test
    public void followCandidatesAreFollowedAtOnce() throws Exception {
        // ken has no phone. Together with taro he makes up the two candidates expected below.
        ApiResponseSnsSignupDto ken = signup("ken", "Ken", null);
        Intent intent = new Intent(app, SnsWelcomeActivity.class).putExtra("KEY_START", 1);
        FragmentActivity activity = Robolectric.buildActivity(SnsWelcomeActivity.class, intent).setup().get();
        SnsFollowCandidateFragment candidates = (SnsFollowCandidateFragment) shown(activity);
        // Waits until the candidate list has been requested and both candidates are checked.
        waitFor(() -> server.lastRequest("/follows/getCandidateList/v1") != null && candidates.adapter.getCheckedItems(true).size() == 2);
        activity.findViewById(R.id.sns_follow_candidate_next_button).performClick();
        waitFor(() -> server.lastRequest("/follows/bulkFollow/v1") != null);
        // The bulk follow sends the identifiers joined by commas, with taro before ken.
        assertEquals(taro.identifier + "," + ken.identifier, server.lastRequest("/follows/bulkFollow/v1").param("userIdentifiers"));
    }

    @Test
    public void followCandidatesThatFailedToLoadAreLoadedWhenTheListIsShownAgain() throws Exception {
        signup("ken", "Ken", null);
        // The first candidate request fails with 500, so the adapter stays empty.
        server.failNext("/follows/getCandidateList/v1", 500, 1);
        Intent intent = new Intent(app, SnsWelcomeActivity.class).putExtra("KEY_START", 1);
        FragmentActivity activity = Robolectric.buildActivity(SnsWelcomeActivity.class, intent).setup().get();
        SnsFollowCandidateFragment candidates = (SnsFollowCandidateFragment) shown(activity);
        waitFor(() -> server.lastRequest("/follows/getCandidateList/v1") != null
                && (candidates.candidateTask == null || candidates.candidateTask.getStatus() == AsyncTask.Status.FINISHED));
        assertEquals(0, candidates.adapter.getCount());
        // the list is shown again: the candidates are asked for once more
        activity.getSupportFragmentManager().beginTransaction().detach(candidates).commit();
        shown(activity);
        activity.getSupportFragmentManager().beginTransaction().attach(candidates).commit();
        shown(activity);
        waitFor(() -> candidates.adapter.getCheckedItems(true).size() == 2);
    }
}
