/*
 * Builds the settings screen and applies changes to push notifications and to the Facebook,
 * Twitter and mixi links. The screen has up to four rounded tables: filter, push toggle, SNS
 * account cells and support. The first and last are left out when the MINIMUM_MENU argument is
 * true. A slider change reaches onCheckedChanged, which stores the slider's tag and checked state
 * in buttonTag and isButtonChecked, sends a stamp, and then goes to changeSetting, directly or
 * through a dialog. changeSetting either updates push receipt and the server setting, or starts an
 * SNS login or logout. Results come back through the SnsManager and auth callbacks, which call
 * snsSwitchChange to redraw the cell and reset the slider. Throughout, a checked slider means off
 * or not linked. Listeners are detached whenever a slider is set in code, so that a reset does not
 * re-enter onCheckedChanged.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.setting.FilterSettingActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.SnsType;
import jp.co.solnevan.mtl.cameran.android.constants.StampId;
import jp.co.solnevan.mtl.cameran.android.constants.StampParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestPushSettingDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsAlertDialogFragment$OnDialogClickListener;
import jp.co.solnevan.mtl.cameran.android.manager.CameranInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager$SnsCallback;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager$AuthCallback;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.MixiManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView$CellContent;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView$OnCellClickListener;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.sns.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.sns.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.task.ApiCallback;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.view.SlideButton;

/**
 * 
 * 設定画面:ファンネルのトップフラグメントクラス
 * 
 */
@SuppressLint("InflateParams")
public class SettingsFragment extends CommonFragment implements
		CompoundButton.OnCheckedChangeListener, SnsAlertDialogFragment$OnDialogClickListener,
		SnsManager$SnsCallback, AbstractSnsManager$AuthCallback, RoundTableView$OnCellClickListener {

	static final String TAG = SettingsFragment.class.getSimpleName();
	/**
	 * Argument key. When it is true, init skips the filter table and the support table, leaving
	 * only the push and SNS tables.
	 */
	public static final String MINIMUM_MENU = "minimum_menu";
	// ダイアログID
	private static final int DIALOG_ID_NETWORK_UNCONNECTED = 1;
	private static final int DIALOG_ID_CONFIRM_FB_ON = 2;
	private static final int DIALOG_ID_CONFIRM_TW_ON = 3;
	private static final int DIALOG_ID_CONFIRM = 4;
	private static final int DIALOG_ID_CONFIRM_MIXI_ON = 5;

	/**
	 * Dialog shown before a Facebook login when the Facebook app is installed. Positive selects
	 * SSO_WITH_FALLBACK and negative selects SUPPRESS_SSO, and both then call changeSetting.
	 */
	private static final int DIALOG_ID_SELECT_FACEBOOK_LOGIN = 6;

	/**
	 * Margin handed to every RoundTableView built on this screen.
	 */
	private final int TABLE_VIEW_MARGIN = 10;

	private Activity activity;
	UserInfoManager infoManager;
	SnsManager snsManager;

	SlideButton pushSlideButton;
	private SlideButton facebookSlideButton;
	private SlideButton twitterSlideButton;
	private SlideButton mixiSlideButton;
	private LinearLayout facebookStatusLinearLayout;
	private LinearLayout twitterStatusLinearLayout;
	private LinearLayout mixiStatusLinearLayout;
	private ImageView facebookImageView;
	private ImageView twitterImageView;
	private ImageView mixiImageView;
	private TextView facebookAccountTextView;
	private TextView twitterAccountTextView;
	private TextView mixiAccountTextView;
	private TextView facebookTitleTextView;
	private TextView twitterTitleTextView;
	private TextView mixiTitleTextView;

	/**
	 * Kept so that onDestroy can cancel a push-setting request that is still running.
	 */
	private ApiRequestCommonTask<ApiRequestPushSettingDto, ApiResponseDto> cameranSettingTask;
	/**
	 * Handed to PushSettingTask in requestPushSetting to receive the server's answer.
	 */
	protected ApiCallback<ApiResponseDto> pushSettingCallback = new PushSettingCallback(this);

	/**
	 * Tag of the slider that last changed, set in onCheckedChanged. changeSetting,
	 * notChangeSetting and the async callbacks read it later, so it must still describe the same
	 * toggle when they run.
	 */
	private ButtonTag buttonTag;
	/**
	 * Checked state of that last toggle. Checked means off, so changeSetting treats false as a
	 * request to enable push or to link an account.
	 */
	boolean isButtonChecked;

	private UiLifecycleHelper uiHelper;

	/**
	 * Facebook login mode passed to snsManager in snsLogin. It starts as SUPPRESS_SSO and is
	 * replaced by the login-selection dialog's answer.
	 */
	private SessionLoginBehavior mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		Logger.debug("onCreateExec");
		activity = getActivityNotNull();
		infoManager = UserInfoManager.getInstance(activity.getApplicationContext());
		snsManager = new SnsManager(activity);
		snsManager.setCallback(this);
		// The helper is built with snsManager's Facebook status callback, so snsManager must be
		// created first.
		uiHelper = new UiLifecycleHelper(activity, snsManager.getFbStatusCallback());
		uiHelper.onCreate(savedInstanceState);
		// Registers this fragment as the current one only when the host is a
		// CommonFragmentActivity; other hosts skip this step.
		if (activity instanceof CommonFragmentActivity) {
			((CommonFragmentActivity) activity).setCurrentFragment(this);
		}
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws CoreException {

		Logger.debug("onCreateViewExec");
		// 画面構成
		final View layout = inflater.inflate(R.layout.settings, container, false);
		init(layout, inflater);
		return layout;
	}

	@Override
	protected void onClickExec(View v) {
		// The back-button case casts the host to CommonFragmentActivity, so it requires that host
		// type.
		switch (v.getId()) {
		// ヘッダ戻るボタン押下時
		case R.id.header_left_button:
			((CommonFragmentActivity) this.getActivityNotNull()).prevFragment();

			stampAsync(StampId.OTHER_NOTICE_BACK);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		Logger.debug("onResume");
		super.onResume();

		showTabWidget();

		trackPageView("設定画面");

		uiHelper.onResume();

		// Slider states are refreshed from the stored login state only when there is no Twitter
		// object, or when its onResumeOAuthCallback does not return true. This is also the only
		// place that first attaches the slider listeners.
		boolean isTokenExist = snsManager != null && snsManager.mTwitter != null
				&& snsManager.mTwitter.onResumeOAuthCallback();
		if (!isTokenExist) {
			updateSlideButtonState();
		}

	}

	@Override
	public void onPause() {
		Logger.debug("onPause");
		uiHelper.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy");

		// Cancels a pending push request so its callback does not run after the fragment is gone.
		if (cameranSettingTask != null) {
			cameranSettingTask.cancel(true);
			cameranSettingTask = null;
		}
		// Tears down snsManager and the Facebook helper in the same order as the other lifecycle
		// forwards, before the superclass call.
		snsManager.destroy();
		uiHelper.onDestroy();

		super.onDestroy();
	}

	/**
	 * 設定行の作成
	 * 
	 * @param inflater
	 * @throws CoreException
	 */
	private void init(View layout, LayoutInflater inflater) throws CoreException {

		final TextView header = (TextView) ViewUtil.findViewById(layout, R.id.header_title);
		header.setText(R.string.settings);
		header.setVisibility(View.VISIBLE);

		ViewUtil.findViewById(layout, R.id.header_left_button).setOnClickListener(this);
		ViewUtil.findViewById(layout, R.id.header_right_button).setVisibility(View.INVISIBLE);
		ViewUtil.findViewById(layout, R.id.header_menu_button).setVisibility(View.INVISIBLE);

		// Missing arguments, or a missing key, give the full four-table menu.
		boolean isMiniMum = false;
		Bundle args = getArguments();
		if (args != null) {
			isMiniMum = args.getBoolean(MINIMUM_MENU, false);
		}

		if (!isMiniMum) {
			createFirstTable(layout, inflater);
		}

		// The push and SNS tables are always built, because the rest of the screen relies on their
		// slider fields.
		createSecondTable(layout, inflater);

		createThirdTable(layout, inflater);

		if (!isMiniMum) {
			createFourthTable(layout, inflater);
		}
	}

	/**
	 * 4つ目の設定テーブルの作成
	 * 
	 * @param layout
	 * @param inflater
	 * @throws CoreException
	 */
	private void createFourthTable(final View layout, final LayoutInflater inflater) throws CoreException {
		ArrayList<RoundTableView$CellContent> cellList = new ArrayList<RoundTableView$CellContent>();
		// The support row is created from a label, a null second value, true and the SUPPORT tag.
		// onCellClick matches that tag to open SupportFragment.
		cellList.add(new RoundTableView$CellContent(getStringSafety(R.string.settings_cell_camsupport), null, true,
				SettingsFragment$Tag.SUPPORT));

		LinearLayout table = (LinearLayout) ViewUtil.findViewById(layout, R.id.setting_table_fourth);
		ViewUtil.removeAllViews(table);
		RoundTableView view = new RoundTableView(activity.getApplicationContext(), cellList, this,
				TABLE_VIEW_MARGIN);
		table.addView(view);

		// Styles this table's labels only after the table has been built, because setCellStyle
		// reads the view list that RoundTableView holds.
		setCellStyle(view);
	}

	/**
	 * 3つ目の設定テーブルの作成
	 * 
	 * @param layout
	 * @param inflater
	 * @throws CoreException
	 */
	private void createThirdTable(final View layout, final LayoutInflater inflater) throws CoreException {
		// The order of these three calls fixes the row order: Facebook, Twitter, then mixi.
		ArrayList<View> viewList = new ArrayList<View>();
		initFacebookCell(inflater, viewList);

		initTwitterCell(inflater, viewList);
		
		initMixiCell(inflater, viewList);

		LinearLayout table = (LinearLayout) ViewUtil.findViewById(layout, R.id.setting_table_third);
		ViewUtil.removeAllViews(table);
		table.addView(new RoundTableView(activity.getApplicationContext(), viewList, this,
				TABLE_VIEW_MARGIN, 0));
	}

	
	/**
	 * Fills the mixi cell's fields before initSnsView reads them. Each SNS cell uses the same
	 * settings_sns_cell layout, so the same ids resolve inside each inflated cell.
	 */
	private void initMixiCell(final LayoutInflater inflater,final ArrayList<View> viewList) throws CoreException{
		View mixiCell = inflater.inflate(R.layout.settings_sns_cell, null);
		mixiStatusLinearLayout = (LinearLayout) ViewUtil.findViewById(mixiCell, R.id.status);

		mixiTitleTextView = ((TextView) ViewUtil.findViewById(mixiCell, R.id.label));
		mixiTitleTextView.setText(R.string.settings_cell_sns_mixi);

		mixiAccountTextView = ((TextView) ViewUtil.findViewById(mixiCell, R.id.account));

		((TextView) ViewUtil.findViewById(mixiCell, R.id.status_title))
				.setText(R.string.settings_cell_sns_mixi);

		mixiImageView = ((ImageView) ViewUtil.findViewById(mixiCell, R.id.image));

		mixiSlideButton = (SlideButton) ViewUtil.findViewById(mixiCell, R.id.toggle);
		mixiSlideButton.setTag(ButtonTag.MIXI);
		// mixi counts as linked when its stored access token is not empty, whereas Facebook and
		// Twitter ask their info managers whether they are logged in.
		initSnsView(SnsType.MIXI,
				calvizo.core.http.StringUtils.isNotEmpty(getMixiManager().getInfoManager().getAccessToken()));
		viewList.add(mixiCell);
	}
	
	
	/**
	 * Twitterのセル設定 <br>
	 * 連携していたら連携済みのセル、していない場合はアカウント登録のセル
	 * 
	 * @throws CoreException
	 */
	private void initTwitterCell(LayoutInflater inflater, ArrayList<View> viewList)
			throws CoreException {
		TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(activity);

		View twCell = inflater.inflate(R.layout.settings_sns_cell, null);

		twitterStatusLinearLayout = (LinearLayout) ViewUtil.findViewById(twCell, R.id.status);

		twitterTitleTextView = ((TextView) ViewUtil.findViewById(twCell, R.id.label));
		twitterTitleTextView.setText(R.string.settings_cell_sns_twitter);

		twitterAccountTextView = ((TextView) ViewUtil.findViewById(twCell, R.id.account));

		((TextView) ViewUtil.findViewById(twCell, R.id.status_title))
				.setText(R.string.settings_cell_sns_twitter);

		twitterImageView = ((ImageView) ViewUtil.findViewById(twCell, R.id.image));

		twitterSlideButton = (SlideButton) ViewUtil.findViewById(twCell, R.id.toggle);
		twitterSlideButton.setTag(ButtonTag.TWITTER);
		// All view fields for this cell must be assigned before this call, because initSnsView
		// writes to them.
		initSnsView(SnsType.TWITTER, twitterInfo.isLoggedIn());

		viewList.add(twCell);
	}

	/**
	 * facebookのセル設定 <br>
	 * 連携していたら連携済みのセル、していない場合はアカウント登録のセル
	 * 
	 * @throws CoreException
	 */
	private void initFacebookCell(LayoutInflater inflater, ArrayList<View> viewList)
			throws CoreException {
		FacebookInfoManager facebookInfo = FacebookInfoManager.getInstance(activity);

		View fbCell = inflater.inflate(R.layout.settings_sns_cell, null);

		facebookStatusLinearLayout = (LinearLayout) ViewUtil.findViewById(fbCell, R.id.status);

		facebookTitleTextView = ((TextView) ViewUtil.findViewById(fbCell, R.id.label));
		facebookTitleTextView.setText(R.string.settings_cell_sns_facebook);

		facebookAccountTextView = ((TextView) ViewUtil.findViewById(fbCell, R.id.account));

		((TextView) ViewUtil.findViewById(fbCell, R.id.status_title))
				.setText(R.string.settings_cell_sns_facebook);

		facebookImageView = ((ImageView) ViewUtil.findViewById(fbCell, R.id.image));

		facebookSlideButton = (SlideButton) ViewUtil.findViewById(fbCell, R.id.toggle);
		facebookSlideButton.setTag(ButtonTag.FACEBOOK);
		// Registration state comes from FacebookInfoManager at build time; updateSlideButtonState
		// and snsSwitchChange later redraw it.
		initSnsView(SnsType.FACEBOOK, facebookInfo.isLoggedIn());
		viewList.add(fbCell);
	}

	/**
	 * SNSのView表示<br>
	 * 設定メニューがSNSの場合のセル表示の設定
	 */
	private void initSnsView(String type, boolean isRegister) {

		// Each SNS branch works the same way. When linked, it shows the "on" icon, hides the plain
		// title and shows the status block with the account name. When not linked, it does the
		// reverse.
		if (SnsType.TWITTER.equals(type)) {
			// Twitterの登録状態
			twitterImageView.setImageResource(!isRegister ? R.drawable.icon_sns_setting_twitter_off
					: R.drawable.icon_sns_setting_twitter_on);
			twitterTitleTextView.setVisibility(isRegister ? View.GONE : View.VISIBLE);
			twitterStatusLinearLayout.setVisibility(!isRegister ? View.GONE : View.VISIBLE);
			if (isRegister) {
				// 登録済みの場合のみこちらを行う
				TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(activity);
				String accountName = twitterInfo.getScreenName();
				// A null or empty screen name is shown as "" rather than left as it was.
				accountName = calvizo.core.http.StringUtils.isNotEmpty(accountName) ? accountName : "";
				twitterAccountTextView.setText(accountName);
			}
		} else if (SnsType.FACEBOOK.equals(type)) {
			facebookImageView.setImageResource(!isRegister ? R.drawable.icon_sns_setting_facebook_off
					: R.drawable.icon_sns_setting_facebook_on);
			facebookTitleTextView.setVisibility(isRegister ? View.GONE : View.VISIBLE);
			facebookStatusLinearLayout.setVisibility(!isRegister ? View.GONE : View.VISIBLE);
			if (isRegister) {
				// 登録済みの場合のみこちらを行う
				FacebookInfoManager facebookInfo = FacebookInfoManager.getInstance(activity);
				String accountName = facebookInfo.getUserName();
				accountName = calvizo.core.http.StringUtils.isNotEmpty(accountName) ? accountName : "";
				facebookAccountTextView.setText(accountName);
			}
		} else if (SnsType.MIXI.equals(type)) {
			mixiImageView.setImageResource(!isRegister ? R.drawable.btn_mixi_toggle_off
					: R.drawable.btn_mixi_toggle_on);
			mixiTitleTextView.setVisibility(isRegister ? View.GONE : View.VISIBLE);
			mixiStatusLinearLayout.setVisibility(!isRegister ? View.GONE : View.VISIBLE);
			if (isRegister) {
				String accountName = getMixiManager().getInfoManager().getUserName();
				accountName = calvizo.core.http.StringUtils.isNotEmpty(accountName) ? accountName : "";
				mixiAccountTextView.setText(accountName);
			}
		}else {
			// Any type other than the three SNS constants changes no view and is only logged.
			Logger.warn(TAG, "snsSwitchOn unknown snsName:%s", type);
		}
	}

	/**
	 * 1つ目の設定Table作成<br>
	 * フィルタ設定のセル
	 * 
	 * @param inflater
	 * @throws CoreException
	 */
	private void createFirstTable(final View layout, final LayoutInflater inflater) throws CoreException {
		// The filter row is a plain cell with a visible next arrow. Its FILTER tag is set on the
		// cell view itself, because onCellClick reads the clicked view's tag.
		ArrayList<View> viewList = new ArrayList<View>();

		View view = inflater.inflate(R.layout.settings_cell, null);
		((TextView) ViewUtil.findViewById(view, R.id.label)).setText(R.string.filtering);

		ViewUtil.findViewById(view, R.id.next).setVisibility(View.VISIBLE);

		// This tag is what onCellClick compares against to open FilterSettingActivity.
		view.setTag(SettingsFragment$Tag.FILTER);
		viewList.add(view);

		LinearLayout table = (LinearLayout) ViewUtil.findViewById(layout, R.id.setting_table);
		ViewUtil.removeAllViews(table);
		table.addView(new RoundTableView(activity.getApplicationContext(), viewList, this,
				TABLE_VIEW_MARGIN, 0));

	}

	/**
	 * 2つ目の設定Table作成<br>
	 * カメランからのお知らせのセル
	 * 
	 * @param inflater
	 * @throws CoreException
	 */
	private void createSecondTable(final View layout, final LayoutInflater inflater) throws CoreException {
		ArrayList<View> viewList = new ArrayList<View>();
		final View notice = inflater.inflate(R.layout.settings_toggle_cell, null);

		((TextView) ViewUtil.findViewById(notice, R.id.label))
				.setText(R.string.settings_cell_notice);

		// The push slider gets no listener here; updateSlideButtonState attaches it during
		// onResume.
		pushSlideButton = (SlideButton) ViewUtil.findViewById(notice, R.id.toggle);

		// onCheckedChanged reads this tag to know which setting changed, so every slider must
		// carry a ButtonTag.
		pushSlideButton.setTag(ButtonTag.PUSH);

		viewList.add(notice);

		LinearLayout table = (LinearLayout) ViewUtil
				.findViewById(layout, R.id.setting_table_second);
		ViewUtil.removeAllViews(table);
		table.addView(new RoundTableView(activity.getApplicationContext(), viewList, this,
				TABLE_VIEW_MARGIN, 0));
	}

	/**
	 * CellのStyleの設定
	 * 
	 * @param view
	 */
	private void setCellStyle(RoundTableView view) throws CoreException {
		// Every view in the list is expected to contain an R.id.label TextView. A null or empty
		// list leaves the table unstyled.
		ArrayList<View> viewList = view.getViewList();

		if (viewList != null && !viewList.isEmpty()) {
			for (View v : viewList) {
				TextView textView = ((TextView) ViewUtil.findViewById(v, R.id.label));
				textView.setTextSize(0, activity.getResources().getDimensionPixelSize(
						R.dimen.settings_label_text_size));
				textView.setTypeface(null, Typeface.BOLD);
			}
		}
	}

	@Override
	public void onCellClick(ViewGroup parent, View v, int position, long id) {
		try {
			// cellのtagを取得し、タグによって設定項目を選択する
			Object obj = v.getTag();
			// Cells without a String tag are ignored; instanceof is already false for null.
			if (obj == null || !(obj instanceof String)) {
				return;
			}
			String tag = (String) obj;

			if (SettingsFragment$Tag.FILTER.equals(tag)) {
				// フィルタ設定ページへ
				startActivitySafety(new Intent(getActivityNotNull().getApplicationContext(),
						FilterSettingActivity.class));
				// The slide transition is applied to the parent activity rather than to the
				// fragment's own activity.
				getActivityNotNull().getParent().overridePendingTransition(R.anim.slide_right,
						R.anim.slide_left);

			} else if (SettingsFragment$Tag.SUPPORT.equals(tag)) {
				// The support tap is stamped before moving to SupportFragment.
				stampAsync(StampId.OTHER_SUPPORT);
				nextFragment(new SupportFragment());
			}
		} catch (CoreException e) {

			Logger.error(e);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.debug(TAG, "onCheckedChanged");
		// ボタンが押されたことにより、save処理を流すか.
		buttonTag = (ButtonTag) buttonView.getTag();
		isButtonChecked = isChecked;

		try {
			// Offline, some changes are refused. These are any push change, and any SNS slider
			// moving to unchecked, which is a link request. An SNS slider moving to checked
			// (unlink) goes ahead offline. For example, Twitter with isChecked false shows the
			// network dialog and returns.
			if (!calvizo.core.http.AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
				// The network dialog's positive button calls notChangeSetting, which moves the
				// slider back.
				if (buttonTag == ButtonTag.PUSH
						|| (buttonTag == ButtonTag.FACEBOOK && !isChecked)
						|| (buttonTag == ButtonTag.TWITTER && !isChecked)
						|| buttonTag == ButtonTag.MIXI && !isChecked) {
					showAlertNetworkUnconnected();
					return;
				}
			}

			// sns_flg is "1" when the user has any SNS registered and "0" otherwise.
			boolean isRegisterSNS = UserInfoManager.getInstance(this.getActivityNotNull())
					.isRegistSns();
			LinkedHashMap<StampParam, String> parameters = new LinkedHashMap<StampParam, String>();
			switch (buttonTag) {
			case PUSH:
				// The type value is "1" when the slider became unchecked, meaning push on, and "0"
				// when it became checked.
				parameters.put(StampParam.type, !isChecked ? "1" : "0");
				parameters.put(StampParam.sns_flg, isRegisterSNS ? "1" : "0");

				stampAsync(StampId.OTHER_NOTICE_ON_OFF,
						parameters, true);
				break;
			case FACEBOOK:
				parameters.put(StampParam.fb_action_type, !isChecked ? "1" : "0");
				parameters.put(StampParam.sns_flg, isRegisterSNS ? "1" : "0");

				stampAsync(StampId.SNS_FACEBOOK_ON_OFF,
						parameters, true);
				break;
			case TWITTER:
				parameters.put(StampParam.tw_action_type, !isChecked ? "1" : "0");
				parameters.put(StampParam.sns_flg, isRegisterSNS ? "1" : "0");

				stampAsync(StampId.SNS_TWITTER_ON_OFF,
						parameters, true);
				break;

			case MIXI:
				parameters.put(StampParam.mi_action_type, !isChecked ? "1" : "0");
				parameters.put(StampParam.sns_flg, isRegisterSNS ? "1" : "0");
				// mixi is stamped with the two-argument overload, unlike the other cases, which
				// pass true as a third argument.
				stampAsync(StampId.SNS_MIXI_ON_OFF, parameters);
				break;
			default:
				parameters.put(StampParam.type, !isChecked ? "1" : "0");
				parameters.put(StampParam.sns_flg, isRegisterSNS ? "1" : "0");

				stampAsync(StampId.OTHER_NOTICE_ON_OFF,
						parameters, true);
			}

			// The Twitter and mixi cases call onDialogPositiveClick with a confirm id, which leads
			// straight to changeSetting with no dialog shown. Push calls changeSetting itself.
			switch (buttonTag) {
			case PUSH:
				changeSetting();
				break;
			// 連携している場合の、OFF(解除)する場合はダイアログなしでログアウトする
			case FACEBOOK:
				// When linking Facebook with the Facebook app installed, the user first chooses a
				// login mode in a dialog. Otherwise the current mFacebookLoginBehavior is used.
				if (!isButtonChecked) {
					if (FacebookManager.installedFacebookApp(getActivityNotNull())) {
						showAlertSelectFacebookAccount();
					} else {
						onDialogPositiveClick(DIALOG_ID_CONFIRM_FB_ON);
					}
				} else {
					onDialogPositiveClick(DIALOG_ID_CONFIRM_FB_ON);
				}

				break;
			case TWITTER:
				onDialogPositiveClick(DIALOG_ID_CONFIRM_TW_ON);
				break;
			case MIXI:
				onDialogPositiveClick(DIALOG_ID_CONFIRM_MIXI_ON);
				
			}
		} catch (CoreException e) {

			Logger.error(e);
			// Any CoreException during the change leaves this screen.
			prevFragment();
		}
	}

	/**
	 * Slidebotton初期設定
	 */
	private void updateSlideButtonState() {

		// Each slider is set with its listener detached, so that restoring state does not fire
		// onCheckedChanged.
		if (pushSlideButton != null) {
			pushSlideButton.setOnCheckedChangeListener(null);
			// The value passed is the negation of the stored push setting, which matches the
			// convention that a checked slider means off.
			pushSlideButton.a(!infoManager.getSettingMenuPush(), false);
			pushSlideButton.setOnCheckedChangeListener(this);
		}

		if (facebookSlideButton != null) {
			try {
				FacebookInfoManager facebookInfo = FacebookInfoManager.getInstance(activity);
				facebookSlideButton.setOnCheckedChangeListener(null);
				// Logged in passes false, and not logged in passes true.
				facebookSlideButton.a(!facebookInfo.isLoggedIn(), false);
			} catch (CoreException ne) {
				// When the info manager throws, the slider gets the same value as when not logged
				// in.
				facebookSlideButton.a(true, false);
			}
			facebookSlideButton.setOnCheckedChangeListener(this);
		}

		if (twitterSlideButton != null) {
			try {
				TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(activity);
				twitterSlideButton.setOnCheckedChangeListener(null);
				twitterSlideButton.a(!twitterInfo.isLoggedIn(), false);
			} catch (CoreException ne) {
				twitterSlideButton.a(true, false);
			}
			twitterSlideButton.setOnCheckedChangeListener(this);
		}

		if (mixiSlideButton != null) {
			try {
				mixiSlideButton.setOnCheckedChangeListener(null);
				// An empty mixi token passes true, the same as not linked.
				mixiSlideButton.a
				(!calvizo.core.http.StringUtils.isNotEmpty(getMixiManager().getInfoManager().getAccessToken()), false);
			} catch (CoreException ne) {
				mixiSlideButton.a(true, false);
			}
			mixiSlideButton.setOnCheckedChangeListener(this);
		}

	}

	/**
	 * 設定画面変更処理<br>
	 * 設定画面でswitchを押下OK時の処理は、基本ここからおちてくる
	 * 
	 * @throws CoreException
	 */
	private void changeSetting() throws CoreException {
		// isButtonChecked true means the user is turning a setting off or unlinking an account.
		// Tracking for SNS happens only on that path; the "ON" events are tracked in the auth
		// success callbacks instead.
		boolean isStampAsync = false;
		switch (buttonTag) {
		case PUSH:
			// The label is "OFF" when the slider became checked, and push is then disabled through
			// requestPushSetting(false).
			trackEvent("設定画面", "プッシュ通知", isButtonChecked ? "OFF" : "ON", -1L);

			requestPushSetting(!isButtonChecked);
			break;
		case FACEBOOK:
			// 登録されてない場合は、trackingなしとする
			isStampAsync = isButtonChecked;
			if (isStampAsync) {
				trackEvent("設定画面", "facebookアカウント", "OFF", -1L);
			}

			showProgress();
			// Unchecked passes true, which starts a login; checked passes false, which takes
			// snsLogin's background-thread path.
			snsLogin(SnsType.FACEBOOK, !isButtonChecked);
			break;
		case TWITTER:
			// Twitterが登録済みの場合のみ
			isStampAsync = isButtonChecked;
			if (isStampAsync) {
				trackEvent("設定画面", "Twitterアカウント", "OFF", -1L);
			}
			showProgress();
			snsLogin(SnsType.TWITTER, !isButtonChecked);
			break;
			
		case MIXI:
			// The mixi unlink runs synchronously with no progress and redraws the cell at once.
			isStampAsync = isButtonChecked;
			if (isStampAsync) {
				trackEvent("アカウント画面", "mixiアカウント", "OFF", -1L);
				
				getMixiManager().logout();
				snsSwitchChange(SnsType.MIXI, false);
			}else{
				// A mixi link calls authorize with this fragment as the AuthCallback, so the
				// result arrives in onAuthSuccess or onAuthError.
				showProgress();
				getMixiManager().authorize(-1, this);
			}

			break;
		default:
			Logger.warn(TAG, "changeSetting unknown buttonTag:%s", buttonTag);
			break;
		}
	}

	/**
	 * ダイアログからの処理キャンセル時
	 * 
	 * @param id
	 *            ダイアログID
	 */
	@Override
	public void onDialogCancel(int id) {
		Logger.debug(TAG, "onDialogCancel id=%d", id);

		// Cancelling any dialog moves the last slider back to its state before the toggle.
		notChangeSetting();
	}

	/**
	 * ダイアログ　否定ボタン押下時の処理
	 * 
	 * @param id
	 *            DialogID
	 */
	@Override
	public void onDialogNegativeClick(int id) {
		Logger.debug(TAG, "onDialogNegativeClick id=%d", id);

		try {
			switch (id) {
			// The negative choice in the Facebook login dialog starts the login without SSO.
			case DIALOG_ID_SELECT_FACEBOOK_LOGIN:
				// ログイン処理開始
				mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
				changeSetting();
				break;
			}
		} catch (CoreException e) {

			Logger.error(e);
			prevFragment();
		}

		// This runs after the switch for every id, including the Facebook login case just started.
		// The slider is therefore redrawn to its state before the toggle, and the auth callbacks
		// set the final state later.
		notChangeSetting();
	}

	/**
	 * ダイアログからの肯定ボタン押下時
	 * 
	 * @param id
	 *            ダイアログID
	 */
	@Override
	public void onDialogPositiveClick(int id) {
		Logger.debug(TAG, "onDialogPositiveClick id=%d", id);

		try {
			switch (id) {
			case DIALOG_ID_CONFIRM_FB_ON:
			case DIALOG_ID_CONFIRM_TW_ON:
			case DIALOG_ID_CONFIRM:
			case DIALOG_ID_CONFIRM_MIXI_ON:
				changeSetting();
				break;

			case DIALOG_ID_SELECT_FACEBOOK_LOGIN:
				// The positive choice in the Facebook login dialog allows SSO, with fallback.
				mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
				changeSetting();
				break;

			// Confirming the network-error dialog reverts the refused toggle.
			case DIALOG_ID_NETWORK_UNCONNECTED:
				notChangeSetting();
			}
		} catch (CoreException e) {

			Logger.error(e);
			prevFragment();
		}
	}

	/**
	 * 設定変更しない場合の処理
	 */
	private void notChangeSetting() {
		// This reverts the last toggle. For SNS, isButtonChecked is passed as isRegister. For
		// example, a Twitter slider turned checked (unlink) and then cancelled redraws as linked,
		// with its slider unchecked again.
		switch (buttonTag) {
		case PUSH:
			pushSlideButton.setOnCheckedChangeListener(null);
			// The push slider is put back to the opposite of the new state, with its listener
			// detached.
			pushSlideButton.setChecked(!isButtonChecked);
			pushSlideButton.setOnCheckedChangeListener(this);
			break;
		case FACEBOOK:
			snsSwitchChange(SnsType.FACEBOOK, isButtonChecked);
			break;
		case TWITTER:
			snsSwitchChange(SnsType.TWITTER, isButtonChecked);
			break;

		case MIXI:
			snsSwitchChange(SnsType.MIXI, isButtonChecked);
		}

	}

	/**
	 * アラートダイアログを表示
	 */
	private void showAlertNetworkUnconnected() {

		// The dialog reports back to this fragment through the OnDialogClickListener methods,
		// using DIALOG_ID_NETWORK_UNCONNECTED.
		final Bundle args = new Bundle();
		args.putString("message", getStringSafety(R.string.network_error));
		args.putInt("dialog_id", DIALOG_ID_NETWORK_UNCONNECTED);
		args.putInt("mode", 1);
		SnsAlertDialogFragment.show(this.getSupportFragmentManagerNotNull(), this, args);

	}

	/**
	 * Facebookのログイン方法を選択するダイアログを表示
	 */
	private void showAlertSelectFacebookAccount() {

		final Bundle args = new Bundle();
		args.putString("message", getStringSafety(R.string.setting_facebook_account));
		args.putInt("dialog_id", DIALOG_ID_SELECT_FACEBOOK_LOGIN);
		args.putInt("mode", 2);
		// Supplies a custom label for the negative button, which onDialogNegativeClick treats as
		// choosing SUPPRESS_SSO.
		args.putString("label_nega", getString(R.string.setting_facebook_account_other));
		SnsAlertDialogFragment.show(this.getSupportFragmentManagerNotNull(), this, args);
	}

	/**
	 * sns switchを変える
	 * 
	 * @param type
	 * @param isRegister
	 */
	final void snsSwitchChange(String type, boolean isRegister) {
		try {
			// Redraws the cell first, then sets the matching slider to !isRegister with its
			// listener detached.
			initSnsView(type, isRegister);
			// switch関連を初期化
			if (SnsType.TWITTER.equals(type) && twitterSlideButton != null) {
				// The slider step is skipped, with a warning, when the slider field is null or the
				// type is unknown.
				twitterSlideButton.setOnCheckedChangeListener(null);
				twitterSlideButton.a(!isRegister, false);
				twitterSlideButton.setOnCheckedChangeListener(this);
				
			} else if (SnsType.FACEBOOK.equals(type) && facebookSlideButton != null) {
				facebookSlideButton.setOnCheckedChangeListener(null);
				facebookSlideButton.a(!isRegister, false);

				Logger.debug(
						TAG,
						"buttonTag:snsSwitchChange: facebookSlideButton.isChecked()=%s",
						facebookSlideButton.isChecked());

				facebookSlideButton.setOnCheckedChangeListener(this);
				
				
			} else if(SnsType.MIXI.equals(type) && mixiSlideButton != null) {
				mixiSlideButton.setOnCheckedChangeListener(null);
				mixiSlideButton.a(!isRegister, false);
				mixiSlideButton.setOnCheckedChangeListener(this);
			}else{
				// This branch also runs for a known type whose slider is still null.
				Logger.warn(TAG, "snsSwitchOn unknown snsName:%s", type);
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Sns Loginの開始
	 * 
	 * @param type
	 * @param isRegister
	 * @throws CoreException
	 */
	private void snsLogin(String type, boolean isRegister) throws CoreException {
		// The login path runs on the calling thread and uses the Facebook mode chosen earlier. The
		// other path runs SnsLoginRunnable on a new thread.
		if (isRegister) {
			snsManager.setFacebookLoginBehavior(mFacebookLoginBehavior);
			
			snsManager.login(type, false);
			
		} else {
			
			// The Handler is created on the calling thread and passed to SnsLoginRunnable together
			// with the fragment and the type.
			Handler handler = new Handler();
			Thread thread = new Thread(new SnsLoginRunnable(this,type, handler));
			thread.start();
		}			
	
	}

	/**
	 * アプリ内での設定の変更<br>
	 * ここでプログレスを表示する
	 */
	private void requestPushSetting(boolean isPushSetting) throws CoreException {
		showProgress();

		// Push receipt is changed locally before the server is contacted, so the local state is
		// updated even when the request below fails.
		GCMManager.setReceiveState(activity, isPushSetting);

		CameranInfoManager cameranInfoManager = CameranInfoManager.getInstance(activity);
		// CameranIDを持っていない場合
		if (!cameranInfoManager.hasValidToken()) {

			// Without a Cameran token, the code signs up and returns. onCameranSignupSuccess then
			// calls this method again.
			snsManager.signup();

			return;
		}

		// CameranIDを持っている場合
		ApiRequestPushSettingDto body = new ApiRequestPushSettingDto();
		body.token = cameranInfoManager.getToken();
		body.deviceToken = GCMManager.getRegistrationId(activity);
		// The server flag is "1" when push is enabled and "0" when disabled.
		body.pushSetting = isPushSetting ? "1" : "0";

		// The task is stored so that onDestroy can cancel it.
		cameranSettingTask = new PushSettingTask(this, activity, pushSettingCallback);
		cameranSettingTask.executeSafety(body);
	}

	/**
	 * カメランIDの登録成功
	 * 
	 */
	@Override
	public void onCameranSignupSuccess() {

		Logger.debug(TAG, "onCameranSignupSuccess");
		try {
			// Recomputes the push target from isButtonChecked, so the field must still hold the
			// toggle that started the signup.
			boolean isPushSetting = !isButtonChecked;
			requestPushSetting(isPushSetting);
		} catch (CoreException e) {

			onCameranSignupError(e.getMessage());
		}
	}

	/**
	 * カメランIDの登録エラー
	 * 
	 * @param errorCode
	 */
	@Override
	public void onCameranSignupError(String errorCode) {

		Logger.debug(TAG, "onCameranSignupError");
		dismissProgress();
	}

	@Override
	public void onCancel() {
		Logger.debug(TAG, "onCancel");
		// Reverts the slider before hiding the progress.
		notChangeSetting();
		dismissProgress();
	}

	@Override
	public void onFacebookAuthSuccess() {
		// Facebookアカウント設定ON時

		Logger.debug(TAG, "onFacebookAuthSuccess");
		trackEvent("設定画面", "facebookアカウント", "ON", -1L);

		// Marks Facebook as linked: shows the account name and sets the slider to unchecked.
		snsSwitchChange(SnsType.FACEBOOK, true);
		dismissProgress();
	}

	@Override
	public void onFacebookAuthError(String errorMessage) {

		Logger.warn(TAG, "onFacebookAuthError");

		onFacebookLoginErrorCommon();

	}

	@Override
	public void onFacebookAuthCancel() {

		Logger.debug(TAG, "onFacebookAuthCancel");

		onFacebookLoginErrorCommon();
	}

	@Override
	public void onFacebookAuthPermissionError(String errorMessage) {

		Logger.warn(TAG, "onFacebookAuthPermissionError");

		onFacebookLoginErrorCommon();
	}

	/**
	 * Facebookへの認証時にエラー実行される共通メソッド.
	 */
	private void onFacebookLoginErrorCommon() {
		// Every Facebook auth error, cancel or permission error logs Facebook out in snsManager
		// and redraws the cell as not linked.
		snsManager.logout(SnsType.FACEBOOK);

		snsSwitchChange(SnsType.FACEBOOK, false);
		dismissProgress();
	}

	/**
	 * Facebook login errors do nothing here; only the auth callbacks reach
	 * onFacebookLoginErrorCommon.
	 */
	@Override
	public void onFacebookLoginError(String errorMessage) {
	}

	@Override
	public void onFacebookShareSuccess() {
	}

	@Override
	public void onFacebookSharePhotoError(String errorMessage) {
	}

	@Override
	public void onFacebookShareOAuthError(String errorMessage) {
	}
	

	@Override
	public void onFacebookShareError(String errorMessage) {
	}

	@Override
	public void onTwitterAuthSuccess() {
		// Twitterアカウント設定ON時

		Logger.debug(TAG, "onTwitterAuthSuccess");
		// Redraws Twitter as linked before the tracking call and before the progress is hidden.
		snsSwitchChange(SnsType.TWITTER, true);
		trackEvent("設定画面", "Twitterアカウント", "ON", -1L);

		dismissProgress();
	}

	@Override
	public void onTwitterAuthError(String errorMessage) {

		Logger.warn(TAG, "onTwitterAuthError");

		onTwitterLoginErrorCommon();

	}

	@Override
	public void onTwitterAuthCancel() {

		Logger.debug(TAG, "onTwitterAuthCancel");
		onTwitterLoginErrorCommon();

	}

	@Override
	public void onTwitterLoginError(String errorMessage) {
		// Unlike the Facebook equivalent, a Twitter login error follows the same path as an auth
		// error.
		onTwitterLoginErrorCommon();
	}

	/**
	 * Twitterへの認証時にエラー実行される共通メソッド.
	 */
	private void onTwitterLoginErrorCommon() {
		// Logs Twitter out and redraws the cell as not linked, whatever the error.
		snsManager.logout(SnsType.TWITTER);

		snsSwitchChange(SnsType.TWITTER, false);

		dismissProgress();
	}

	
	@Override
	public void onTwitterShareSuccess() {
	}

	@Override
	public void onTwitterSharePhotoError(String errorMessage) {
	}

	@Override
	public void onTwitterShareOAuthError(String errorMessage) {
	}

	@Override
	public void onTwitterShareError(String errorMessage) {
	}

	
	@Override
	public void onAuthSuccess(String clientId) {
		Logger.debug(TAG, "onAuthSuccess %s", clientId);
		// Progress is shown again while MixiTokenCallback checks the new mixi token, and it is
		// dismissed here if getting the manager throws.
		showProgress();
		try {
			MixiManager mixiManager = getMixiManager();
			mixiManager.hasValidToken(new MixiTokenCallback(this, mixiManager));
		} catch (CoreException e) {
			dismissProgress();
			Logger.error(e);
		}
		

	}
	
	
	@Override
	public void onAuthError(String errorMessage) {
		Logger.debug(TAG, "onAuthError %s", errorMessage);
		// onCancel reverts the mixi slider and hides the progress before the error toast appears.
		onCancel();
		showToast(R.string.sns_error_login);
	}
	

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d", requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook helper, so that a login result reaches the status
		// callback registered in onCreateExec.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with uiHelper.onCreate(savedInstanceState) in onCreateExec, so the Facebook
		// session state survives recreation.
		uiHelper.onSaveInstanceState(outState);
	}
}
