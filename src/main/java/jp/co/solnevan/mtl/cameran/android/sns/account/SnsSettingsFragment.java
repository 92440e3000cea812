/*
 * Builds the top settings menu and routes each row tap to a screen. setupMenu fills the container
 * with five MenuCellItem rows whose tags are SettingsMenuItem names, then restyles every row
 * title. onOptionSelected compares the tapped row's tag with those names. It starts
 * FilterSettingActivity for the filter row and pushes a child fragment through showFragment for
 * the others. When the arguments ask for it, the open-screen fragment is pushed once on the next
 * resume. The back button pops the host activity's back stack.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.setting.FilterSettingActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.settings.SupportFragment;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuCellItem;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * SNS設定画面Fragment
 *  
 */
public class SnsSettingsFragment extends CommonFragment implements OnOptionSelectedListener {

	public static final String TAG = SnsSettingsFragment.class.getSimpleName();

	/**
	 * Set from the to_settings_open_screen argument and cleared in onResume right after the
	 * open-screen fragment is pushed, so the jump happens only once.
	 */
	private boolean openScreenOnResume;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			throws CoreException {

		View root = inflater.inflate(R.layout.sns_settings_fragment_layout, container, false);
		setupMenu(root);
		return root;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		// Arguments are optional here; without them the flag stays false and no automatic jump
		// occurs.
		if ( getArguments() != null ) {
			openScreenOnResume = getArguments().getBoolean ("to_settings_open_screen");
		}
	}

	@Override
	protected void onViewReady(View root) throws CoreException {
		// Only the back button id is handled; other ids fall through with no effect.
		switch (root.getId()) {
		case R.id.sns_settings_fragment_layout_back_button: {
			((BaseSnsActivity)requireActivity()).popBackStackSafely();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onOptionSelected(ViewGroup parent, View view, int position, long id) {

		try {
			Object tag = view.getTag();
			// Rows with no tag, or with a tag that is not a String, are ignored. setupMenu
			// supplies only String tags made from SettingsMenuItem.name().
			if (tag == null) {
				return;
			}

			if (tag instanceof String == false) {
				return;
			}
			String key = (String) tag;

			// Matching is by exact enum name, e.g. the tag "open_screen" selects
			// SnsOpenScreenFragment and "id_account" selects SnsSettingsAccountMenuFragment.
			if (SettingsMenuItem.filter.name().equals(key)) {
				Intent intent = new Intent(requireActivity().getApplicationContext(),
						FilterSettingActivity.class);
				startActivitySafe(intent);
				int enterId = R.anim.fragment_slide_right_enter;
				int exitId = R.anim.fragment_slide_left_exit;
				// The slide transition is set on the parent activity, so this branch requires the
				// host activity to have one.
				requireActivity().getParent().overridePendingTransition(enterId, exitId);

			} else if (SettingsMenuItem.open_screen.name().equals(key)) {
				showFragment(new SnsOpenScreenFragment(), null);
			} else if (SettingsMenuItem.notification.name().equals(key)) {
				EventTracker.trackEventWithOptions(getActivity(), 3470, null);
				showFragment(new SnsNotificationSettingsFragment(), null);

			} else if (SettingsMenuItem.id_account.name().equals(key)) {
				showFragment(new SnsSettingsAccountMenuFragment(), null);

			} else if (SettingsMenuItem.support.name().equals(key)) {
				EventTracker.trackEventWithOptions(getActivity(), 3560, null);
				showFragment(new SupportFragment(), null);

			} else if (SettingsMenuItem.privacy.name().equals(key)) {
				// プライバシーメニューでは何もしない

			} else if (SettingsMenuItem.profile.name().equals(key)) {
				showFragment(new SnsProfileFragment(), null);

			}
		} catch (CoreException e) {
			// A CoreException from any branch is logged, and the tap then has no further effect.
			Logger.logException(e);
		}
	}

	// ------------------------------------------------------
	// private
	// ------------------------------------------------------
	/**
	 * メニューTableViewを設定する.<br>
	 * @param root ルート
	 * @throws CoreException 
	 */
	private void setupMenu(View root) throws CoreException {
		Context context = requireActivity().getApplicationContext();
		root.findViewById(R.id.sns_settings_fragment_layout_back_button)
				.setOnClickListener(this);

		/*
		 * メニュー作成
		 */

		ArrayList<MenuCellItem> menuList = new ArrayList<MenuCellItem>();
		// Rows are added in this order: filter, open screen, notification, account, support. That
		// order decides their order on screen.
		menuList.add(new MenuCellItem(getStringSafe(R.string.label_info_menu_filter, new Object[0]), null,
				true, SettingsMenuItem.filter.name()));
		menuList.add(new MenuCellItem(getStringSafe(R.string.label_sns_settings_open_screen, new Object[0]), null,
				true, SettingsMenuItem.open_screen.name()));
		menuList.add(new MenuCellItem(getStringSafe(R.string.label_sns_settings_notification, new Object[0]), null,
				true, SettingsMenuItem.notification.name()));
		menuList.add(new MenuCellItem(getStringSafe(R.string.label_sns_account_menu_title, new Object[0]), null,
				true, SettingsMenuItem.id_account.name()));
		menuList.add(new MenuCellItem(getStringSafe(R.string.label_info_menu_support, new Object[0]), null,
				true, SettingsMenuItem.support.name()));

		LinearLayout layout = (LinearLayout) root
				.findViewById(R.id.sns_settings_fragment_layout_linerlayout_01);
		// Any existing children are cleared first, so only the new table remains in the container.
		ViewUtils.removeAllChildViews(layout);
		// The tag of each item is its SettingsMenuItem name, which onOptionSelected compares against.
		MenuTableView menuTable = new MenuTableView(context, menuList, this, 10);
		layout.addView(menuTable);

		// テキストのスタイルを変える
		List<View> viewList = menuTable.getViewList();
		// getViewList may return null, and then the titles keep their default style. Otherwise
		// each row's title is made bold at text_size_32px.
		if (viewList != null) {
			for (View view : viewList) {
				TextView tmp = (TextView) view.findViewById(R.id.title);
				// getDimensionPixelSize already returns pixels, so the size is set in PX to avoid
				// scaling it a second time.
				tmp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						context.getResources().getDimensionPixelSize(R.dimen.text_size_32px));
				tmp.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	/**
	 * Arguments are set only when bundle is non-null; every caller here passes null. Each push
	 * uses request code 1.
	 */
	private void showFragment(Fragment fragment, Bundle bundle) {
		if ( bundle != null ) { fragment.setArguments(bundle); }
		pushFragmentForResult(fragment, 1);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume; the flag is cleared right after the push so that returning to
		// this screen does not open it again.
		if( openScreenOnResume ) {
			showFragment(new SnsOpenScreenFragment(), null);
			openScreenOnResume = false;
		}
	}
}
