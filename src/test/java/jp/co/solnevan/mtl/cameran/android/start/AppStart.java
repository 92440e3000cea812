package jp.co.solnevan.mtl.cameran.android.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.solnevan.mtl.cameran.android.activity.sns.RealTabShadows;

/**
 * The start command: runs the app as a phone would, through the manifest's Application class
 * (this package's robolectric.properties names it), from the manifest's launcher activity, or
 * from the intent given by -Dstart.intent (see {@link AppRunner#parseIntent}), with the API
 * stand-in on 127.0.0.1. Each screen's texts are printed and its picture is written to
 * target/start/; then the activity the app starts next is followed the same way.
 *
 * <pre>mvn -q test -Dtest=AppStart [-Dstart.intent=share:/path/photo.jpg] [-Dstart.close=AgreementActivity]</pre>
 *
 * -Dstart.close names screens that are closed with the back key once shown (the terms: agreeing),
 * -Dstart.screens how many screens are followed (6), -Dstart.wait the app time each screen runs
 * before it is reported (6000 ms).
 *
 * The tab screens (the home and its tab groups) run on the tests' tab host set-up ({@link RealTabShadows}).
 *
 * Not a default test (its name is outside surefire's patterns): it runs only when asked for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppRunner.PHONE, shadows = {RealTabShadows.Tabs.class, RealTabShadows.Group.class,
        RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.Local.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fails at once if Robolectric did not build the Application class the manifest names, so
        // the run really goes through the app's own start-up.
        assertEquals("the manifest's application", app.getApplicationInfo().className, app.getClass().getName());
        AppRunner runner = new AppRunner(app);
        try (AutoCloseable server = runner.startApiServer()) {
            // With no -Dstart.screens given, six screens are followed.
            runner.follow(AppRunner.parseIntent(app, System.getProperty("start.intent")),
                    Integer.getInteger("start.screens", 6), true);
        }
    }
}
