/*
 * Robolectric shadows that let a real TabHost switch tabs, with each tab's activity started
 * through Robolectric. The four empty shadows declare no methods, so registering them in a test's
 * @Config leaves the framework's tab code to run. Local replaces the three LocalActivityManager
 * methods that TabHost uses. startActivity builds the tab's activity once per id and records it as
 * current, and getCurrentActivity and getActivity answer from that record.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own tab shadows keep a detached TabHost and start no tab activity: these let the framework's
 * TabHost run, and start each tab's activity through Robolectric with the tab host as its parent.
 */
public class RealTabShadows {
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Local {
        /**
         * The manager being shadowed. Only its private mParent field is read, by reflection, so
         * renaming that framework field would break startActivity.
         */
        @RealObject LocalActivityManager real;
        /**
         * Maps each tab id to the activity built for it. A second startActivity with the same id
         * returns the stored activity and ignores the new intent.
         */
        final Map<String, Activity> started = new HashMap<>();
        /**
         * The id passed to the last startActivity. Before any call it is null, and
         * getCurrentActivity then returns null because the map holds no null key.
         */
        String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Activity activity = started.get(id);
            if (activity == null) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // The parent is set before create(), so the child already sees the tab host as its
                // parent in onCreate. The lifecycle chain then brings it to resumed, as a visible
                // tab would be.
                shadowOf(controller.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
                activity = controller.create().start().postCreate(null).resume().get();
                started.put(id, activity);
            }
            current = id;
            return activity.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return started.get(current);
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }
    }
}
