package jp.co.solnevan.mtl.cameran.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs screens of the app the way the phone does: starts an activity from an intent resolved
 * against the manifest, lets its looper and background work run, reports what it shows and
 * hands on to the activity it starts next.
 */
public class AppRunner {

    /** A phone screen: 360x640 dp at xhdpi (720x1280 px). */
    public static final String PHONE = "w360dp-h640dp-port-xhdpi";

    final Application app;
    final PrintStream out;
    final List<Activity> screens = new ArrayList<>();
    int shots;
    /**
     * The API server returned by the last startApiServer call. The closer and apiRequested both
     * use it.
     */
    Object apiServer;
    /**
     * Static, so the first free port found is kept for every AppRunner in the JVM.
     */
    static int testPort;

    public AppRunner(Application app) {
        this(app, System.out);
    }

    public AppRunner(Application app, PrintStream out) {
        this.app = app;
        this.out = out;
        // the phone: storage mounted, the app installed signed (as every installed app is) with a
        // certificate that is not one of the two the app accepts, and an intent that no activity
        // takes fails (ActivityNotFoundException)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).checkActivities(true);
        // a browser takes web links
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // Registering a browser lets http and https ACTION_VIEW intents resolve outside the app
        // instead of failing under checkActivities.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("00") };
    }

    /** The API base URL of the manifest's meta-data (API_BASE_URL). */
    public String apiBaseUrl() throws PackageManager.NameNotFoundException {
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return meta.getString("API_BASE_URL");
    }

    /**
     * Starts the API stand-in (stubs/api-server, stub.api.ApiServer; another class by
     * -Dstart.server) on 127.0.0.1: on the port of the manifest's API base URL, or on a free port
     * (port 0), which then becomes the app's API base URL. Closing the result stops it.
     */
    public AutoCloseable startApiServer(int port) throws Exception {
        // The class is loaded by name, so it must offer a static start(int) returning the server,
        // plus instance methods getPort(), stop() and lastRequest(String).
        Class<?> type = Class.forName(System.getProperty("start.server", "stub.api.ApiServer"));
        // a free port is kept for the later tests: the API client keeps the first application's context
        apiServer = type.getMethod("start", int.class).invoke(null, port == 0 ? testPort : port);
        // The port actually bound, which differs from the one asked for when 0 was passed.
        port = (Integer) type.getMethod("getPort").invoke(apiServer);
        // Only the first port is kept. A later call on a manifest port does not change testPort.
        if (testPort == 0) {
            testPort = port;
        }
        String url = "http://127.0.0.1:" + port + "/";
        // The live ApplicationInfo may have no meta-data bundle. The package manager's copy is
        // always written, since apiBaseUrl reads through the package manager.
        if (app.getApplicationInfo().metaData != null) {
            app.getApplicationInfo().metaData.putString("API_BASE_URL", url);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", url);
        out.println("API stand-in " + type.getSimpleName() + " on " + url);
        // The closer stops whatever apiServer holds when it runs, which is the most recently
        // started server.
        return () -> apiServer.getClass().getMethod("stop").invoke(apiServer);
    }

    public AutoCloseable startApiServer() throws Exception {
        // Uri.getPort gives -1 when the manifest URL names no port.
        return startApiServer(Uri.parse(apiBaseUrl()).getPort());
    }

    /** Whether the API stand-in was asked for the path. */
    public boolean apiRequested(String path) throws Exception {
        // Any non-null answer from lastRequest counts as asked.
        return apiServer.getClass().getMethod("lastRequest", String.class).invoke(apiServer, path) != null;
    }

    /**
     * The start intent: the manifest's launcher without an argument, else {@code share:FILE} (an
     * image shared to the app), {@code view:URI} (a link opened with the app) or an
     * {@code intent:} URI as {@link Intent#parseUri} reads it.
     */
    public static Intent parseIntent(Application app, String arg) throws Exception {
        // Both null and an empty argument mean the launcher intent.
        if (arg == null || arg.isEmpty()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("the manifest has no launcher activity");
            }
            return launch;
        }
        if (arg.startsWith("share:")) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // 6 is the length of "share:". A relative path is made absolute against the working
            // directory.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg.substring(6)).getAbsoluteFile()));
            return share;
        }
        if (arg.startsWith("view:")) {
            // 5 is the length of "view:".
            return new Intent(Intent.ACTION_VIEW, Uri.parse(arg.substring(5)));
        }
        // Anything else must be an intent: URI. Intent.parseUri throws URISyntaxException
        // otherwise.
        return Intent.parseUri(arg, Intent.URI_INTENT_SCHEME);
    }

    /** The app's activity class that takes the intent, as the manifest says; null when none of the app's does. */
    Class<? extends Activity> resolve(Intent intent) {
        String name = null;
        // An explicit component is taken as it stands, without checking the manifest. A class that
        // cannot be loaded ends in the IllegalStateException below.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            // The package is set only for the lookup, so that only the app's own activities match,
            // then it is cleared again. MATCH_DEFAULT_ONLY keeps to activities with
            // CATEGORY_DEFAULT, as startActivity does.
            intent.setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            intent.setPackage(null);
            if (info != null) {
                ActivityInfo activity = info.activityInfo;
                name = activity.name;
                // The resolved class is written into the intent, so the built activity's intent
                // names it explicitly.
                intent.setClassName(app, name);
            }
        }
        // Nothing in the app takes the intent, for example a web link that only the browser takes.
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names a class that is not built: " + name, e);
        }
    }

    /** Starts the screen for the intent, lets it run, reports it. */
    public Activity launch(Intent intent, boolean report) throws Exception {
        Class<? extends Activity> type = resolve(intent);
        if (type == null) {
            out.println("leaves the app: " + intent);
            return null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Activity activity;
        try {
            activity = controller.setup().get();
        } catch (RuntimeException e) {
            out.println("== screen " + (shots + 1) + ": " + type.getName() + " crashed: " + e);
            throw e;
        }
        screens.add(activity);
        settle();
        if (report) {
            report(activity);
        }
        return activity;
    }

    /**
     * Follows the app from the intent: each screen, then the one it starts next. A screen named
     * in -Dstart.close (simple class names, comma separated) that starts nothing is closed with the
     * back key as the user would, and its result goes back to the screen that started it.
     */
    public Activity follow(Intent intent, int maxScreens, boolean report) throws Exception {
        // With no property the split gives [""], which matches no class name.
        List<String> close = Arrays.asList(System.getProperty("start.close", "").split(","));
        Activity activity = null;
        Activity previous = null;
        // Stops when no screen is started next, after maxScreens screens, or when the intent
        // leaves the app.
        for (int n = 0; intent != null && n < maxScreens; n++) {
            Intent started = intent;
            Activity next = launch(intent, report);
            if (next == null) {
                break;
            }
            // Only the last started intent is followed. Earlier ones started by the same screen
            // are dropped.
            intent = nextStarted();
            // The back key is pressed only when the screen started nothing, a screen came before
            // it, and it is named in start.close.
            if (intent == null && previous != null && close.contains(next.getClass().getSimpleName())) {
                out.println("   [back key]");
                pressBack(next);
                if (next.isFinishing()) {
                    // The result is delivered with the intent that started the screen, so the
                    // earlier screen gets it as the answer to that request.
                    shadowOf(previous).receiveResult(started, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
                    settle();
                    // The earlier screen may start another one on receiving the result, and that
                    // one is followed next.
                    intent = nextStarted();
                }
            }
            previous = next;
            activity = next;
        }
        return activity;
    }

    /** The back key, pressed and released on the screen. */
    public void pressBack(Activity activity) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The intent of the activity that the app started last, or null. */
    public Intent nextStarted() {
        // Drains the queue and keeps the last intent, so it is empty afterwards, and a second call
        // returns null until something new starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        Intent later;
        while ((later = shadowOf(app).getNextStartedActivity()) != null) {
            next = later;
        }
        return next;
    }

    /** Runs the main looper and lets background requests finish (-Dstart.wait ms of app time). */
    public void settle() throws InterruptedException {
        long wait = Long.getLong("start.wait", 6000L);
        // With the default 6000 this is 60 steps of 100 ms of looper time, each with 25 ms of real
        // sleep. That gives background threads about 1.5 s of real time to post their results.
        for (long t = 0; t < wait; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // Runs whatever is due now after the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts the screen shows (and its dialog and toast) and writes its picture. */
    public List<String> report(Activity activity) throws Exception {
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        // The latest dialog may belong to an earlier screen, so only one still showing is
        // reported.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        // The latest toast is reported even if an earlier screen showed it.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            texts.add("[toast] " + toast);
        }
        // shots grows only here, so numbering counts reported screens: the third reported screen
        // is written as "03-" plus its simple class name.
        File png = new File("target/start", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        draw(root, png);
        out.println("== screen " + shots + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : "") + " -> " + png);
        for (String text : texts) {
            out.println("   " + text);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        } else if (view instanceof WebView) {
            // Only the URL of a WebView is reported, never its content.
            texts.add("[web page] " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Robolectric runs a view animation on the looper and clears it once it is over, but only a
     * drawn frame takes a view that animated out (a screen left for a pushed one) from its parent's
     * disappearing children (ViewGroup.finishAnimatingView): done here, so that the picture shows
     * the screens as they stand once their animations are over, not the left ones drawn over them.
     */
    static void finishAnimations(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> disappearing = ReflectionHelpers.getField(group, "mDisappearingChildren");
            // The list is copied because finishAnimatingView removes children from it during the
            // loop. A null field means there are no disappearing children.
            for (View child : disappearing == null ? new ArrayList<View>() : new ArrayList<>(disappearing)) {
                // Only children whose animation is over, or that have none, are taken out; others
                // still running are drawn.
                if (child.getAnimation() == null || child.getAnimation().hasEnded()) {
                    ReflectionHelpers.callInstanceMethod(group, "finishAnimatingView",
                            ClassParameter.from(View.class, child), ClassParameter.from(Animation.class, child.getAnimation()));
                }
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                finishAnimations(group.getChildAt(i));
            }
        }
    }

    void draw(View root, File png) throws Exception {
        // Done before measuring, so left screens are no longer laid out or drawn.
        finishAnimations(root);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Measured to exactly the display size: 720x1280 px under the PHONE qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/start on first use.
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
