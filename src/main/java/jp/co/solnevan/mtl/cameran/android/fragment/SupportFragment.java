/*
 * Builds the support menu: a header showing only a back button and a title, and a RoundTableView
 * of five cells (about, terms, FAQ, inquiry, licence), each given a name string. onCellClick
 * matches the tapped cell's tag against those same names. It records analytics whose event key
 * depends on isRegistSns, then either pushes the matching fragment with nextFragment or starts a
 * mail intent. The about and FAQ entries first check network availability and show a toast instead
 * when there is none. The header back button records its own event and returns through
 * prevFragment.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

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
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.FaqWebViewFragment;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.MailUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.CellContent;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.OnCellClickListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;

/**
 * The fragment is passed as the listener to the RoundTableView built in init, so taps on its cells
 * reach onCellClick.
 */
public class SupportFragment extends CommonFragment  implements
OnCellClickListener {


    /** セルマージン */
    private final int TABLE_VIEW_MARGIN = 10;


    /**
     * 初期化処理
     * @param view ビュー
     */
    private void init(View view) {


        // The application context, not the activity, is what RoundTableView receives and what the
        // cell font size is read from.
        Context context = getActivityNotNull().getApplicationContext();
        // 戻るボタン設定
        View backButton = view.findViewById(R.id.headerBackImageView);
        backButton.setOnClickListener(this);

        // 追加ボタン設定
        View actionButton = view.findViewById(R.id.headerActionImageButton);
        actionButton.setVisibility(View.INVISIBLE);

        // 追加ボタン設定
        View actionContainer = view.findViewById(R.id.headerActionContainer);
        actionContainer.setVisibility(View.INVISIBLE);

        // タイトル
        TextView titleView = (TextView)view.findViewById(R.id.headerTitleTextView);
        titleView.setText(R.string.support_title);
        titleView.setVisibility(View.VISIBLE);

        // セルリスト
        ArrayList<CellContent> dataList = new ArrayList<RoundTableView.CellContent>();

        // このアプリについて
        dataList.add(new CellContent(getStringSafety(R.string.support_td_about), null, true, s.about_app.name()));
        // 利用規約
        dataList.add(new CellContent(getStringSafety(R.string.support_td_terms), null, true, s.terms.name()));
        // FAQ
        dataList.add(new CellContent(getStringSafety(R.string.support_td_faq), null, true, s.faq.name()));
        // お問い合わせ
        dataList.add(new CellContent(getStringSafety(R.string.support_td_inquiry), null, true, s.inquiry.name()));
        // ライセンス
        dataList.add(new CellContent(getStringSafety(R.string.support_td_licence), null, true, s.licence.name()));


        // init removes every existing child of this container before adding the table, so running
        // init again leaves one table, not two.
        LinearLayout container = (LinearLayout)view.findViewById(R.id.support_contents);

        // 既存のビューを消去
        ViewUtil.removeAllViews(container);

        // テーブルビュー生成
        RoundTableView rview = new RoundTableView(context, dataList, this, TABLE_VIEW_MARGIN);
        // The table is added before its cells are styled, so it still shows even when the styling
        // loop below is skipped.
        container.addView(rview);

        // セルの設定

        ArrayList<View> viewList = rview.getViewList();
        // When getViewList gives null, the cells keep the default title style from their layout.
        if (viewList == null) {
            return;
        }
        for (View listView : viewList) {
            TextView cellTitleView = (TextView)listView.findViewById(R.id.roundTableCellTitle);
            // getDimensionPixelSize turns the dimension resource into whole pixels; at density
            // 2.0, a 16dp value becomes 32.
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.roundtable_cell_title_font_size);
            // COMPLEX_UNIT_PX takes those 32 pixels as they are; passing the same number as SP
            // would scale it a second time and render the text about twice as large.
            cellTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            cellTitleView.setTypeface(null, Typeface.BOLD);
        }

    }



    @Override
    public void onCellClick(ViewGroup parent, View v, int position, long id) {

        try {


            // A tag that matches none of the five names falls through every branch, and the tap
            // does nothing.
            String tag = (String)v.getTag();

            // このアプリについて
            if (s.about_app.name().equals(tag)) {

                // チェック
                if (!AppUtils.isNetworkAvailable(getActivityNotNull())){
                    // With no network the tap only shows a toast, and no event is recorded.
                    ToastUtil.showToast(getActivityNotNull(), R.string.je_err_wifi_is_not_connect);
                } else {

                    // Analytics
                    trackEvent("サポート画面",
                            "このアプリについて",
                            "このアプリについて",
                            -1L);
                    // Each branch picks one of two event keys depending on isRegistSns; the back
                    // button in onClickExec uses the same pattern.
                    if (UserInfoManager.getInstance(getActivityNotNull()).isRegistSns()) {
                        stampAsync(k.OTHER_SETTING_SUPPORT_ABOUT);
                    } else {
                        stampAsync(k.OTHER_SUPPORT_ABOUT);
                    }

                    SettingAboutFragment nextFragment = new SettingAboutFragment();
                    nextFragment(nextFragment, 1);
                }
            }

            // 利用規約
            else if (s.terms.name().equals(tag)) {

                // Analytics
                trackEvent("サポート画面",
                        "利用規約",
                        "利用規約",
                        -1L);
                if (UserInfoManager.getInstance(getActivityNotNull()).isRegistSns()) {
                    stampAsync(k.OTHER_SETTING_SUPPORT_TERMS);
                } else {
                    stampAsync(k.OTHER_SUPPORT_TERMS);
                }

                RulesFragment nextFragment = new RulesFragment();
                nextFragment(nextFragment, 1);
            }

            // FAQ
            else if (s.faq.name().equals(tag)) {

                // チェック
                if (!AppUtils.isNetworkAvailable(getActivityNotNull())){
                    ToastUtil.showToast(getActivityNotNull(), R.string.je_err_wifi_is_not_connect);
                } else {
                    // Analytics
                    this.stampAsync(k.OTH_CAM_ETC_FAQ_BTN, true);

                    // FAQ画面へ遷移
                    Bundle bundle = new Bundle();
                    String urlFormat = "http://photoapp.example/faq/android/index.html?locale=%s&pattern=v2";
                    String url = String.format(urlFormat,Locale.getDefault().getLanguage());
                    // The argument keys are plain literals, so they must agree with the keys the
                    // receiving fragment reads.
                    bundle.putString("key_url", url);
                    bundle.putString("key_title", getString(R.string.support_td_faq));
                    Fragment webviewFragment = new FaqWebViewFragment();
                    webviewFragment.setArguments(bundle);
                    nextFragment(webviewFragment, 1);
                }
            }

            // お問い合わせ
            else if (s.inquiry.name().equals(tag)) {

                // Analytics
                trackEvent("サポート画面",
                        "お問い合わせ",
                        "お問い合わせ",
                        -1L);
                if (UserInfoManager.getInstance(getActivityNotNull()).isRegistSns()) {
                    stampAsync(k.OTHER_SETTING_SUPPORT_MAIL);
                } else {
                    stampAsync(k.OTHER_SUPPORT_MAIL);
                }

                Intent intent = MailUtil.newIntentForInquiry(getActivityNotNull());
                // Inquiry opens no fragment: it hands a mail intent built by MailUtil to
                // startActivitySafety, so the user stays on this screen.
                startActivitySafety(intent);

            }

            // ライセンス
            else if (s.licence.name().equals(tag)) {
                // Analytics
                trackEvent("サポート画面",
                        "ライセンス",
                        "ライセンス",
                        -1L);

                // The licence entry needs no network check and records only trackEvent, with no
                // stampAsync call.
                Fragment nextFragment = new LicenceFragment();
                nextFragment(nextFragment, 1);
            }

        } catch (CoreException e) {
            // Only exceptions of type CoreException are caught and logged; anything else propagates out of the
            // click handler.
            Logger.logException(e);
        }

    }


    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateViewExec");

        // レイアウト
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        // 初期化
        init(view);

        return view;

    }


    @Override
    protected void onClickExec(View v) {

        switch (v.getId()) {

            case R.id.headerBackImageView:// 戻るボタン

                // The back event key is chosen by isRegistSns, just as the cell handlers choose
                // theirs.
                if (UserInfoManager.getInstance(getActivityNotNull()).isRegistSns()) {
                    stampAsync(k.OTHER_SETTING_SUPPORT_BACK);
                } else {
                    stampAsync(k.OTHER_SUPPORT_BACK);
                }

                CommonFragmentActivity activity = (CommonFragmentActivity)getActivityNotNull();
                activity.prevFragment();

                break;

        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // This screen shows the tab widget that SettingAboutFragment and WebViewFragment hide in
        // their onResume.
        showTabWidget();

        trackPageView("サポート画面");
    }

    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        Logger.debug("onCreateExec");

    }



}
