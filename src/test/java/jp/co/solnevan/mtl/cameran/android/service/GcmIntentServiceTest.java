/*
 * Runs push registration and push messages through the app's receiver and service under
 * Robolectric, with a local ApiServer answering the app's API calls. setUp points the installed
 * package's API_BASE_URL metadata at that server, initialises CameranApiClient, and clears the
 * static instance field of UserInfoManager, TokenStore and ProfileStore by reflection so each test
 * builds them anew. Each step sends a broadcast, idles the main looper, takes the service the
 * receiver started and calls onHandleIntent directly on the test thread. Its work has therefore
 * finished before the assertions read notifications, stored registration ids or the server's last
 * requests.
 */
package jp.co.solnevan.mtl.cameran.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.PushServiceType;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenCipher;
import stub.api.ApiServer;

/**
 * Push: registration (the GCM library's REGISTRATION broadcast) and messages (RECEIVE broadcasts)
 * reach GcmBroadcastReceiver through the manifest, which hands them to GcmIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Written before CameranApiClient.init, so the client is set up with the local server's
        // address.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", server.getBaseUrl());
        CameranApiClient.init(app);
        // Nulls each singleton's static instance field; without this a store built in an earlier
        // test, with its cached values, would be reused.
        for (Class<?> c : new Class<?>[] {UserInfoManager.class, TokenStore.class, ProfileStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // the stores share one static cache that outlives a test: signed out
        ProfileStore.getInstance(app).setProfileBio(null);
        ProfileStore.getInstance(app).setProfileName(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the (ordered) broadcast as the push service would and runs the service the receiver started. */
    private void deliver(Intent broadcast) {
        // Ordered, as the push service sends it; the null permission means receivers need no
        // permission to get it.
        app.sendOrderedBroadcast(broadcast, null);
        runStartedService();
    }

    /**
     * Each call takes the next queued service start, so two starts need two calls; it fails if the
     * receiver started nothing or a service other than GcmIntentService.
     */
    private void runStartedService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts the service", started);
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }

    /**
     * Shaped like a push delivery: the RECEIVE action, limited to this package with the package
     * name as category, and the text under KEY_MESSAGE.
     */
    private Intent message(String text) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        intent.putExtra(GcmIntentService.KEY_MESSAGE, text);
        return intent;
    }

    /**
     * Reads the notification posted under the GCM entry's ordinal as its id; null when none is
     * posted there.
     */
    private Notification shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(PushServiceType.GCM.ordinal());
    }

    /**
     * cancelAll lets the next shown() see only notifications posted afterwards.
     */
    private void clearNotifications() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void registrationIdIsSentToTheApi() throws Exception {
        // the GCM library (no Play services here) issues an id and broadcasts REGISTRATION
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        // With a package of that name installed, the GCM library finds it on the device and can go
        // on to register.
        shadowOf(app.getPackageManager()).installPackage(gsf);

        // Starts registration; the service start it leads to is run by runStartedService.
        GcmRegistrationHelper.forceRegister(app);
        runStartedService();

        String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(app);
        // The issued id must begin with the asserted prefix.
        assertTrue(regId.startsWith("APA91"));

        // With no stored token the id goes to the signup path together with the device's uuid, and
        // a token is kept in TokenStore afterwards.
        ApiServer.Request sent = server.lastRequest("/users/signupA/v1");
        assertNotNull(sent);
        assertEquals(regId, sent.param("deviceToken"));
        assertEquals(UserInfoManager.getInstance(app).getOrCreateUuid(), sent.param("uuid"));
        assertEquals(regId, GcmRegistrationHelper.getRegistrationId(app));
        assertNotNull(TokenStore.getInstance(app).getToken());
    }

    @Test
    public void registrationRules() throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);

        // push turned off in the settings: no registration
        UserInfoManager.getInstance(app).setSettingMenuPush(false);
        GcmRegistrationHelper.forceRegister(app);
        shadowOf(Looper.getMainLooper()).idle();
        // With push off, no service was started, so there is nothing to run.
        assertNull(shadowOf(app).getNextStartedService());
        UserInfoManager.getInstance(app).setSettingMenuPush(true);

        // registered once; the same id again is not sent again
        GcmRegistrationHelper.forceRegister(app);
        runStartedService();
        ApiServer.Request first = server.lastRequest("/users/signupA/v1");
        String regId = GcmRegistrationHelper.getRegistrationId(app);
        GcmRegistrationHelper.forceRegister(app);
        runStartedService();
        // A second registration with the same id sends nothing: the last signup request is still
        // the very same object.
        assertSame(first, server.lastRequest("/users/signupA/v1"));

        // the push service drops the id: the app unregisters and registers again with a new one
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("registration_id", regId).putExtra("unregistered", app.getPackageName()));
        runStartedService(); // the library's "unregistered" broadcast
        runStartedService(); // the new registration id
        String newId = GcmRegistrationHelper.getRegistrationId(app);
        assertNotNull(newId);
        // The replacement id must differ from the dropped one.
        assertNotEquals(regId, newId);
        // now with the device's token: a login
        assertEquals(newId, server.lastRequest("/users/loginA/v1").param("deviceToken"));
        // The login carries both the new id and the token held in TokenStore.
        assertEquals(TokenStore.getInstance(app).getToken(), server.lastRequest("/users/loginA/v1").param("token"));
    }

    @Test
    public void sameIdAfterAppUpdateIsKept() throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        GcmRegistrationHelper.forceRegister(app);
        runStartedService();
        String regId = GcmRegistrationHelper.getRegistrationId(app);
        assertNotNull(regId);

        // the app is updated: the id stored under the old version is registered again and comes back unchanged
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        // Once the version differs, the stored id reads as null, which is the case
        // registerIfNeeded acts on.
        assertNull(GcmRegistrationHelper.getRegistrationId(app));
        GcmRegistrationHelper.registerIfNeeded(app);
        runStartedService();
        // The id issued after the update equals the one from before it.
        assertEquals(regId, GcmRegistrationHelper.getRegistrationId(app));
    }

    @Test
    public void pushMessageShowsNotificationThatOpensItsScreen() throws Exception {
        Intent push = message("Alice liked your photo");
        push.putExtra(GcmIntentService.KEY_URL, "cameran://cameran.in/photo/p42");
        push.putExtra(GcmIntentService.KEY_BADGE, "3");
        push.putExtra(GcmIntentService.KEY_SEGMENT_PUSH_ID, "seg-1");
        push.putExtra(GcmIntentService.KEY_CONTENTS_URL, "http://127.0.0.1/contents/1");
        push.putExtra("action_type", "like");
        push.putExtra("photo_id", "p42");
        deliver(push);

        Notification n = shown();
        assertNotNull(n);
        assertEquals("Alice liked your photo", shadowOf(n).getContentText().toString());
        assertEquals(app.getString(jp.co.solnevan.mtl.cameran.android.R.string.app_name),
                shadowOf(n).getContentTitle().toString());
        // getSavedIntent exposes the intent inside the PendingIntent: a VIEW of the push URL with
        // action_type, photo_id and the segment id copied over.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("cameran://cameran.in/photo/p42", open.getDataString());
        assertEquals("like", open.getStringExtra("action_type"));
        assertEquals("p42", open.getStringExtra("photo_id"));
        assertEquals("seg-1", open.getStringExtra(GcmIntentService.KEY_SEGMENT_PUSH_ID));
        // the app's start screen takes cameran:// links
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals("jp.co.solnevan.mtl.cameran.android.activity.SplashActivity", target.activityInfo.name);
        // the contents URL waits for the home screen
        assertEquals("http://127.0.0.1/contents/1", UserInfoManager.getInstance(app).getPushContentsUrl());
    }

    @Test
    public void repeatedCanonicalAndIdsMessages() throws Exception {
        // the same segment push id a second time shows nothing
        Intent push = message("sale");
        // seg-9 is delivered twice; after the first, the service posts nothing more for that id.
        push.putExtra(GcmIntentService.KEY_SEGMENT_PUSH_ID, "seg-9");
        deliver(push);
        assertNotNull(shown());
        // Clearing first means a null from shown() below can only come from the second delivery.
        clearNotifications();
        deliver(push);
        assertNull(shown());

        // a message with an image shows it large (its own notification)
        Intent picture = message("new wallpaper");
        // replaceAll drops a trailing slash so the path joins without a double slash; the image is
        // served by the local server.
        picture.putExtra(GcmIntentService.KEY_IMAGE_URL, server.getBaseUrl().replaceAll("/$", "") + "/static/wallpaper.png");
        deliver(picture);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The big-picture notification is read under id 1.
        Notification big = shadowOf(nm).getNotification(1);
        assertEquals("new wallpaper", shadowOf(big).getContentText().toString());
        assertNotNull(shadowOf(big).getBigPicture());
        clearNotifications();

        // a canonical registration id only updates the registration: no notification
        Intent canonical = message("ignored");
        // KEY_NEW_DEVICE_TOKEN makes the service treat the message as a registration update only,
        // so its text is never shown.
        canonical.putExtra(GcmIntentService.KEY_NEW_DEVICE_TOKEN, "APA91-new");
        deliver(canonical);
        assertNull(shown());

        // an ids token message (sealed with the device's e-token) keeps the token and shows its text
        jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore store =
                jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore.loadFromPrefs(app);
        // Slot 1 holds the e-token; its first 16 characters are the key the payload below is
        // encrypted with.
        store.setValue(1, "0123456789abcdef-e-token");
        Intent ids = message("signed in elsewhere");
        // The payload is the user id and the token joined by a comma; after decryption only the
        // token part is kept.
        ids.putExtra(GcmIntentService.KEY_IDS_TOKEN, TokenCipher.encrypt("u-7,ids-token-1", "0123456789abcdef"));
        ids.putExtra(GcmIntentService.KEY_IDS_USER_ID, "u-7");
        deliver(ids);
        // The text is still shown for this kind of message.
        assertEquals("signed in elsewhere", shadowOf(shown()).getContentText().toString());
        assertEquals("ids-token-1", store.getIdsToken());
    }
}
