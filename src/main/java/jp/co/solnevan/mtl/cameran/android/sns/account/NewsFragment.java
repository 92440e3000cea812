/*
 * Shows a news screen with two SnsNewsFragment pages in a FragmentTabHost whose own tab strip is
 * hidden, so two buttons switch pages instead. createContentView builds the host and sets this
 * fragment as both buttons' click listener. onViewReady acts on a button's id: it switches the
 * page, swaps the buttons' selected states and records currentTab. A resumed flag, set in onResume
 * and cleared in onPause, gates that handling, and onResume restores the page and button states
 * from currentTab.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class NewsFragment extends CommonFragment {
    private FragmentTabHost tabHost;
    /**
     * Tab indices follow the order addTab is called in createContentView: following is added
     * first, notification second.
     */
    private final int followingTabIndex = 0;
    private final int notificationTabIndex = 1;
    private int currentTab;
    private Button notificationButton;
    private Button followingButton;

    /**
     * Each tag names its tab in the host and is also the key used to find that tab's fragment in
     * the child fragment manager.
     */
    private final String followingTag = "フォロー";
    private final String notificationTag = "お知らせ";

    /**
     * True only between onResume and onPause; while false, onViewReady ignores button taps.
     */
    private boolean resumed;

    /**
     * Asks the tab's fragment to load its data, passing true; does nothing if no fragment is
     * attached under that tag yet.
     */
    private void refreshFragment(String tag) throws CoreException {
        SnsNewsFragment fragment = (SnsNewsFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.loadData(true);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
        Logger.debug("onCreateViewExec");
        View view = inflater.inflate(R.layout.news_fragment_layout, container, false);

        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup(this.requireActivity(), getChildFragmentManager(), R.id.flagment_content);

        Bundle bundle = new Bundle();
        // The following page gets view_type 1 and the notification page view_type 0, though both
        // are built from the same SnsNewsFragment class.
        bundle.putInt("view_type", 1);

        tabHost.addTab(tabHost.newTabSpec(followingTag).setIndicator(""),
                SnsNewsFragment.class, bundle);
        View tabWidgetView = view.findViewById(android.R.id.tabs);
        // The host's built-in tab strip is hidden, and the two buttons below stand in for it.
        tabWidgetView.setVisibility(View.GONE);
        followingButton = (Button) view.findViewById(R.id.news_tab_following_btn);
        followingButton.setOnClickListener(this);

        bundle = new Bundle();
        bundle.putInt("view_type", 0);

        tabHost.addTab(tabHost.newTabSpec(notificationTag).setIndicator(""),
                SnsNewsFragment.class, bundle);
        notificationButton = (Button) view.findViewById(R.id.news_tab_notification_btn);
        notificationButton.setOnClickListener(this);

        // With currentTab at 1 the host starts on index 0, otherwise on index 1; onResume then
        // sets the tab to currentTab once the buttons exist.
        if (currentTab == 1) {
            tabHost.setCurrentTab(0);
        } else {
            tabHost.setCurrentTab(1);
        }
        Logger.debug("onCreateViewExec fin");

        return view;
    }

    public void refreshTabs() {

        // Tabs are looked up by tag in the child fragment manager, the one the tab host was set up
        // with; a null result is skipped.
        final CommonFragment fragmentA;
        final CommonFragment fragmentB;
        fragmentA = (CommonFragment) getChildFragmentManager().findFragmentByTag(followingTag);
        if (fragmentA != null) {
            // onPrepareUi is called on each tab fragment that exists, following first.
            fragmentA.onPrepareUi();
        }
        fragmentB = (CommonFragment) getChildFragmentManager().findFragmentByTag(notificationTag);
        if (fragmentB != null) {
            fragmentB.onPrepareUi();
        }

    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // The screen starts on the notification tab.
        currentTab = notificationTabIndex;
        Logger.debug("onCreateExec");
    }


    @Override
    protected void onViewReady(View view) throws CoreException {
        if (resumed) {
            int id = view.getId();
            // Read before setCurrentTab, so the checks below compare against the tab that was
            // shown before the tap, which is how a tap on the already shown tab reloads it.
            String currentTag = tabHost.getCurrentTabTag();
            if (id == R.id.news_tab_notification_btn) {
                tabHost.setCurrentTab(notificationTabIndex);
                // The shown tab's button is left unselected and the other one selected; onResume
                // applies the same pairing.
                notificationButton.setSelected(false);
                followingButton.setSelected(true);
                currentTab = notificationTabIndex;
                // 現在と同じ場合、リフレッシュ
                if (notificationTag.equals(currentTag)) {
                    refreshFragment(currentTag);
                }
            } else if (id == R.id.news_tab_following_btn) {
                tabHost.setCurrentTab(followingTabIndex);
                notificationButton.setSelected(true);
                followingButton.setSelected(false);
                currentTab = followingTabIndex;
                // 現在と同じ場合、リフレッシュ
                if (followingTag.equals(currentTag)) {
                    refreshFragment(currentTag);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume");
        resumed = true;
        // The buttons are null until createContentView has run, so the tab and button state is
        // only restored once the views exist.
        if (notificationButton != null && followingButton != null) {
            tabHost.setCurrentTab(currentTab);
            if (currentTab == notificationTabIndex) {
                notificationButton.setSelected(false);
                followingButton.setSelected(true);
            } else {
                notificationButton.setSelected(true);
                followingButton.setSelected(false);
            }
        }
    }
}
