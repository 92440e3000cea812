/*
 * Opens each support menu entry and the in-app web view screens under Robolectric and checks which
 * fragment or activity appears and which URL its WebView loaded. open() builds a fresh
 * SupportFragmentActivity, clicks the menu view tagged with the entry's name and returns the
 * fragment then held in R.id.fragment_layout; loaded() reads the last URL from a WebView's shadow.
 * The inquiry entry starts an activity instead of swapping a fragment, so it is checked through
 * the next started activity. The second test follows a notice's how-to link into WebViewActivity,
 * then maps each type number given to WebViewBaseActivity.createIntent to the fragment it hosts.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewActivity;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewBaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.NoticeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsInquiryCategoryFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.sns.account.PrivacyPolicyFragment;
import jp.co.solnevan.mtl.cameran.android.util.HowtoUrls;

/** The support menu's pages and the in-app web views, at the URLs the code builds (locale en). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Applies the fragment swap the click queued and runs posted work, so findFragmentById sees
     * the new fragment.
     */
    private static Fragment shown(android.support.v4.app.FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * Needs the fragment's view to exist; the shadow returns the last URL passed to loadUrl, or
     * null if none.
     */
    private static String loaded(Fragment fragment, int webViewId) {
        return shadowOf((WebView) fragment.getView().findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * A new activity per entry, so each lookup sees only that entry's fragment.
     */
    private static Fragment open(String entry) {
        SupportFragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        // Menu rows are found by a tag equal to the SupportMenuType name.
        activity.findViewById(R.id.fragment_layout).findViewWithTag(entry).performClick();
        return shown(activity);
    }

    @Test
    public void supportPagesOpenAtTheirUrls() throws Exception {
        Fragment faq = open(SupportMenuType.faq.name());
        // This is the sns.account WebViewFragment, a different class from the settings package's
        // WebViewFragment used in the second test.
        assertEquals(jp.co.solnevan.mtl.cameran.android.sns.account.WebViewFragment.class, faq.getClass());
        // The full URL is compared: locale en and the pattern parameter both have to match.
        assertEquals("http://support.example/faq/android/index.html?locale=en&pattern=v2", loaded(faq, R.id.webview));

        Fragment terms = open(SupportMenuType.terms.name());
        assertEquals(TermsFragment.class, terms.getClass());
        // Only the ending is checked, so the host part may change.
        assertTrue(loaded(terms, R.id.rules_webview).endsWith("sp_terms.html?locale=en"));

        Fragment about = open(SupportMenuType.about_app.name());
        assertEquals(AboutFragment.class, about.getClass());
        // Only the start is checked: the app version 1.0 must be the query value; anything after
        // it is free.
        assertTrue(loaded(about, R.id.setting_about_webview).startsWith("http://app.example/staff_credit/?version=1.0"));

        // Checked by class only; no WebView URL is read for this page.
        assertEquals(LicenceFragment.class, open(SupportMenuType.licence.name()).getClass());

        SupportFragmentActivity activity = Robolectric.buildActivity(SupportFragmentActivity.class).setup().get();
        activity.findViewById(R.id.fragment_layout).findViewWithTag(SupportMenuType.inquiry.name()).performClick();
        assertEquals(SnsInquiryCategoryFragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webViewScreensByType() throws Exception {
        // the how-to link of a notice opens the in-app web view at its URL
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The URL built for the identifier "guide" is handed back to the notice screen, which must
        // start WebViewActivity with it.
        String howto = HowtoUrls.getHowtoUrl("guide");
        notices.onIdentifierResult(howto);
        Intent opened = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the very intent the notice screen started, so the URL has to reach the
        // WebView through that intent.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals(howto, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // the web page host shows terms (1), the privacy policy (2) or any page (other types)
        Class<?>[] types = {WebViewFragment.class, TermsFragment.class, PrivacyPolicyFragment.class};
        // The loop index is the type: 0 gives WebViewFragment, 1 TermsFragment and 2
        // PrivacyPolicyFragment.
        for (int type = 0; type < types.length; type++) {
            // web only serves as the context here; URL, title and the trailing 0 are the same for
            // every type.
            Intent intent = WebViewBaseActivity.createIntent(web, type, "http://app.example/page", "Page", 0);
            WebViewBaseActivity host = Robolectric.buildActivity(WebViewBaseActivity.class, intent).setup().get();
            assertEquals(types[type], shown(host).getClass());
        }
    }
}
