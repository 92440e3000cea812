/*
 * Support menu screen that builds a header and a five-row menu; each row is tagged with a
 * SupportMenuType name. A row tap is routed by matching that tag. Rows open further screens pushed
 * with request code 1, a web page for the FAQ, or a separate inquiry activity. Most taps send an
 * analytics event whose id depends on login state. The back button's click listener is this
 * fragment, and onViewReady handles it by popping the host's back stack; the host must be a
 * BaseSnsActivity.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsInquiryCategoryFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.WebViewFragment;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuCellItem;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class SupportFragment extends CommonFragment implements
		OnOptionSelectedListener {

	/**
	 * Called from createContentView with the freshly inflated root. Hides both close buttons as
	 * INVISIBLE, so they still take up their layout space.
	 */
	private void setupMenu(View view) throws CoreException {
		Context applicationContext = requireActivity().getApplicationContext();
		view.findViewById(R.id.back_btn_imageview).setOnClickListener(this);
		View leftCloseBtn = view.findViewById(R.id.left_close_btn_imageview);
		leftCloseBtn.setVisibility(View.INVISIBLE);
		View rightCloseBtn = view.findViewById(R.id.right_close_btn_imageview);
		rightCloseBtn.setVisibility(View.INVISIBLE);
		TextView titleView = (TextView) view.findViewById(R.id.common_back_close_header_layout_title_textview);
		titleView.setText(R.string.label_info_menu_support);
		titleView.setVisibility(View.VISIBLE);
		ArrayList<MenuCellItem> itemList;
		MenuTableView menuTableView;
		itemList = new ArrayList<MenuCellItem>();
		// Each tag must stay equal to the enum name tested in onOptionSelected; otherwise tapping
		// the row does nothing.
		itemList.add(new MenuCellItem(
				getStringSafe(R.string.label_support_menu_about_app), null,
				true, SupportMenuType.about_app.name()));
		itemList.add(new MenuCellItem(
				getStringSafe(R.string.label_support_menu_terms), null, true,
				SupportMenuType.terms.name()));
		itemList.add(new MenuCellItem(
				getStringSafe(R.string.label_support_faq), null, true,
				SupportMenuType.faq.name()));
		itemList.add(new MenuCellItem(
				getStringSafe(R.string.label_support_menu_inquiry), null, true,
				SupportMenuType.inquiry.name()));
		itemList.add(new MenuCellItem(
				getStringSafe(R.string.label_support_menu_licence), null, true,
				SupportMenuType.licence.name()));
		LinearLayout contentView = (LinearLayout) view
				.findViewById(R.id.support_content_root_layout);
		// Cleared first so that building the menu again does not add a second table.
		ViewUtils.removeAllChildViews(contentView);
		menuTableView = new MenuTableView(applicationContext, itemList, this,
				10);
		contentView.addView(menuTableView);
		// タイトルに太字を付ける
		ArrayList<View> views = menuTableView.getViewList();
		// Styles each row title after the table is built, setting bold and a text size taken from
		// a dimension resource.
		if (views != null) {
			// リスト項目
			for (View v : views) {
				// タイトル
				TextView tv = (TextView) v.findViewById(R.id.title);
				// Uses COMPLEX_UNIT_PX because getDimensionPixelSize already returns pixels; sp
				// here would scale the size a second time.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						applicationContext.getResources().getDimensionPixelSize(
								R.dimen.text_size_32px));
				tv.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) throws CoreException {
		Logger.d("onCreateViewExec");
		View root = inflater.inflate(R.layout.support_fragment_layout,
				container, false);
		setupMenu(root);
		return root;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		Logger.d("onCreateExec");
	}

	@Override
	protected void onViewReady(View view) throws CoreException {
		// Only the back button is handled; any other id falls through.
		switch (view.getId()) {
		case R.id.back_btn_imageview:
			Activity activity = requireActivity();
			// Analytics :: Event
			UserInfoManager userInfoManager = UserInfoManager
					.getInstance(activity);
			boolean isLoggedIn = userInfoManager.isLoggedIn();
			// The event id is chosen by login state. The cast on the next line fails if the host
			// is not a BaseSnsActivity.
			EventTracker.trackEventWithOptions(activity,
					isLoggedIn ? 3610 : 3770, null);
			((BaseSnsActivity) requireActivity()).popBackStackSafely();
			break;
		}
	}

	@Override
	public void onOptionSelected(ViewGroup adapterView, View view, int position, long id) {
		try {
			Activity activity = requireActivity();
			UserInfoManager userInfoManager = UserInfoManager.getInstance(activity);
			boolean isLoggedIn = userInfoManager.isLoggedIn();
			// This is the tag set in setupMenu. A null or unknown tag matches no branch, and the
			// tap is ignored.
			String tag = (String) view.getTag();
			if (SupportMenuType.about_app.name().equals(tag)) {
				// About and FAQ open only when checkNetwork passes; terms, inquiry and licence
				// open without that check.
				if (checkNetwork(activity)) {
					// Analytics :: Event
					EventTracker.trackEventWithOptions(activity,
							isLoggedIn ? 3570 : 3730,
							null);

					pushFragmentForResult(new AboutFragment(), 1);
				}

			} else if (SupportMenuType.terms.name().equals(tag)) {
				// Analytics :: Event
				EventTracker.trackEventWithOptions(activity,
						isLoggedIn ? 3580 : 3740, null);
				// 利用規約画面を提示する
				pushFragmentForResult(new TermsFragment(), 1);
			} else if (SupportMenuType.faq.name().equals(tag)) {
				if (checkNetwork(activity)) {
					// Analytics :: Event
					EventTracker.trackEventWithOptions(activity,
							3780, null);
					Bundle args = new Bundle();
					Locale locale = Locale.getDefault();
					// The default locale's language code, e.g. ja, becomes the value of the locale
					// query parameter.
					String lang = locale.getLanguage();
					String url = "http://support.example/"
							+ String.format(
									"faq/android/index.html?locale=%s&pattern=v2",
									lang);
					// These go as key_url and key_title to the imported WebViewFragment. Its
					// single-type import takes precedence over this package's WebViewFragment,
					// which uses different argument keys.
					args.putString("key_url", url);
					args.putString("key_title",
							getString(R.string.label_support_faq));
	
					WebViewFragment webViewFragment = new WebViewFragment();
					webViewFragment.setArguments(args);
					pushFragmentForResult(webViewFragment, 1);
				}
			}  else if (SupportMenuType.inquiry.name().equals(tag)) {
				// Analytics :: Event
				EventTracker.trackEventWithOptions(activity,
						isLoggedIn ? 3590 : 3570,
						null);
				// Inquiry starts its own activity instead of pushing a fragment.
				Intent intent = new Intent(activity,
						SnsInquiryCategoryFragmentActivity.class);
				activity.startActivity(intent);
			} else if (SupportMenuType.licence.name().equals(tag)) {
				// ライセンスを提示する
				pushFragmentForResult(
						new LicenceFragment(), 1);
			}
		} catch (CoreException e) {
			// A CoreException from any branch is logged and swallowed, so the tap simply ends
			// there.
			Logger.e(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the tab bar every time this screen resumes; this package's web view screen hides
		// it on resume.
		showTabBar();
	}

}
