/*
 * Tab activity base that ties the analytics tracker to the lifecycle: it opens and uploads on
 * create, closes and uploads on pause before the superclass pauses, and reopens it on resume after
 * the superclass resumes.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.leanplum.activities.LeanplumTabActivity;

import jp.co.solnevan.mtl.cameran.android.util.AnalyticsHelper;

@SuppressLint("Registered")
public class LeanplumTabActivity2 extends LeanplumTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.getTracker(this).open();
        AnalyticsHelper.getTracker(this).upload();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.getTracker(this).close();
        AnalyticsHelper.getTracker(this).upload();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.getTracker(this).open();
    }
}
