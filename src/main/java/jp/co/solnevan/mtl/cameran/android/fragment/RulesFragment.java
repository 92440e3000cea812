/*
 * Shows the terms of use in a WebView, loading a bundled HTML asset chosen by language and SNS
 * registration. The header layout follows the headerType taken from the arguments that
 * createFragment sets. Links open inside the same WebView. The header back button and the device
 * back key step back through the WebView history and restore the title. The header button leaves
 * the screen when there is no history, and the back key then passes the event on. A
 * mail-address-status request can be started behind a progress indicator; each of its callbacks
 * clears the running task and hides the progress.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsGetMailAddressStatusTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;

/**
 * 利用規約のFragment.
 *
 */
public class RulesFragment extends CommonFragment {

    static final String TAG = RulesFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_HEADER_TYPE = "HEADER_TYPE";
    public static final String URL_SUFFIX_ACCOUNT_REFLESH = "#accountRefresh";
    public static final String URL_SUFFIX_CONTACT = "#contact";
    public static final String URL_SUFFIX_POLICY = "#showpolicy";

    /**
     * Read from the arguments before init styles the header; it stays 0 when no arguments were
     * set.
     */
    int headerType;

    // コンテンツ.
    private RelativeLayout layout;

    // ヘッダー.
    ImageView buttonView;
    TextView titleView;
    // ヘッダーの右側
    private ImageView rightButtonView;

    /**
     * Non-null while a status request is running; each callback sets it back to null.
     */
    ApiRequestSnsGetMailAddressStatusTask mGetStatusTask;


    WebView webView;

    /**
     * コンストラクタ
     */
    public RulesFragment() {

    }

    /**
     * ヘッダータイプを指定してFragmentを生成する
     * @param headerType ヘッダータイプ
     * @return Fragment
     */
    public static RulesFragment createFragment(int headerType) {
        final RulesFragment fragment = new RulesFragment();
        final Bundle bundle = new Bundle();
        // headerType travels in the arguments bundle, so onCreateViewExec can read it back.
        bundle.putInt(BUNDLE_KEY_HEADER_TYPE, headerType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * プライバシーポリシーのURLを取得
     * @return URL
     */
    final String getPolicyUrl() {
        final String url;
        // A Japanese default locale gets the _ja asset; every other language gets the plain one.
        if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            url = "file:///android_asset/rules/policy_ja.html";
        } else {
            url = "file:///android_asset/rules/policy.html";
        }
        return url;
    }

    /**
     * 利用規約のURLを取得
     * @return URL
     */
    private String getRuleUrl() {
        String uri;
        boolean isSnsRegist = false;
        try {
            // A CoreException is logged and the user is treated as unregistered, so a page without
            // the account-refresh part loads.
            isSnsRegist = UserInfoManager.getInstance(getActivityNotNull()).isRegistSns();
        } catch (CoreException e) {
            Logger.logException(e);
        }

        final boolean isJp = Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
        // Example: a registered user with an English locale gets rules_with_account_reflesh.html.
        if (isSnsRegist) {
            if (isJp) {
                uri = "file:///android_asset/rules/rules_with_account_reflesh_ja.html";
            } else {
                uri = "file:///android_asset/rules/rules_with_account_reflesh.html";
            }
        } else {
            if (isJp) {
                uri = "file:///android_asset/rules/rules_ja.html";
            } else {
                uri = "file:///android_asset/rules/rules.html";
            }
        }
        return uri;
    }

    private void init(final View view) {

        // ヘッダー.
        buttonView = (ImageView) view.findViewById(R.id.headerLeftButton);
        buttonView.setOnClickListener(this);
        view.findViewById(R.id.headerRightImg).setVisibility(View.INVISIBLE);

        titleView = (TextView) view.findViewById(R.id.headerTxtTitle);
        titleView.setText(R.string.cameran_title_rule);

        layout = (RelativeLayout) view.findViewById(R.id.header);
        rightButtonView = (ImageView) view.findViewById(R.id.headerRightImg);
        // Needs headerType already read, which onCreateViewExec does before calling init.
        changeHeaderStyle(headerType, layout, buttonView, titleView, rightButtonView);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // 拡大縮小を有効にさせる
        webView.getSettings().setBuiltInZoomControls(true);
        // 長押しイベントを無効にさせる
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // 自動リンク時の長押しイベント無効
        webView.setLongClickable(false);


        // ブラウザバックを実現
        webView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only key-down is handled, so the matching key-up does not step back a second
                    // time. With no history, false is returned and the back key goes on to the
                    // host.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && webView.canGoBack())
                    {
                        webView.goBack();
                        titleView.setText(R.string.cameran_title_rule);
                        changeHeaderButtonToCloseStyle(headerType, buttonView);
                        return true;
                    }
                }
                return false;
            }
        });

        // リンク先をこのWebView内に表示する
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading here and returning true keeps every link, external ones included, in
                // this WebView; the title is cleared because the new page is not the rules page.
                webView.loadUrl(url);

                titleView.setText("");
                changeHeaderButtonToCloseStyle(headerType, buttonView);
                return true;
            }
        });

        String uri = this.getRuleUrl();
        webView.loadUrl(uri);
    }


    final void startGetMailAddressStatusTask() throws CoreException {


        // The guard allows one request at a time; a call while one is running does nothing.
        if (mGetStatusTask == null) {
            showProgress();
            mGetStatusTask = new ApiRequestSnsGetMailAddressStatusTask(getActivityNotNull(), mGetStatusCallback);
            final ApiRequestSnsMailAddressStatusDto requestDto = new ApiRequestSnsMailAddressStatusDto();
            requestDto.token = getAppToken();
            requestDto.idsToken = CommonTokenInfoManager.getInstance(getActivityNotNull()).getEncodedIdsToken();
            addTask(mGetStatusTask);
            mGetStatusTask.executeSafety(requestDto);
        }

    }
    private AsyncTaskCallback<ApiResponseSnsGetMailAddressStatusDto> mGetStatusCallback =
            new AsyncTaskCallback<ApiResponseSnsGetMailAddressStatusDto>() {

        @Override
        public void onSuccess(ApiResponseSnsGetMailAddressStatusDto result) {
            // The result is not used; only the task slot and the progress are reset.
            mGetStatusTask = null;
            dismissProgress();
        }

        @Override
        public void onFailure(final Throwable t) {
            mGetStatusTask = null;
            dismissProgress();
            // onFinal receives the failure after the progress indicator is gone.
            onFinal(t);
        }


        @Override
        public void onException(final Throwable t) {
            mGetStatusTask = null;
            dismissProgress();

            // An exception sends the user to the top screen instead.
            startTop();
        }
    };

    @Override
    protected void onClickExec(View v) {
        switch (v.getId()) {
        case R.id.headerLeftButton:
            // Mirrors the back-key handler, and asks the host to go back only when the WebView has
            // no history.
            if(webView.canGoBack()) {
                webView.goBack();
                titleView.setText(R.string.cameran_title_rule);
                changeHeaderButtonToCloseStyle(headerType, buttonView);
            } else {
                ((CommonFragmentActivity) getActivityNotNull()).prev();
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        Logger.debug("onCreateExec");
    }

    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.r_rules, container, false);

        // Arguments are read before init because init styles the header with headerType.
        final Bundle args = getArguments();
        if (args != null) {
            headerType = args.getInt(BUNDLE_KEY_HEADER_TYPE);
        }

        init(result);

        return result;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab widget is hidden on every resume; onPause here does not show it again.
        this.dismissTabWidget();
        trackPageView("利用規約画面");
    }
}
