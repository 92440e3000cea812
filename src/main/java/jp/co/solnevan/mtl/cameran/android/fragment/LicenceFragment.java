/*
 * Builds the licence screen: a header with only the back button and the title, the licence text
 * joined from a string array, and an optional line showing the stored etoken. The back button asks
 * the host CommonFragmentActivity for the previous fragment. The tab widget is hidden while the
 * screen is resumed and shown again on pause.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;

/**
 * ライセンスのFragment.
 *
 */
public class LicenceFragment extends CommonFragment {

    /**
     * Only a token of exactly this length is shown, split into four groups of four and joined by
     * SEPARATER. APP_ID is passed as a format argument of the etoken text.
     */
    final int ETOKEN_LENGTH = 16;
    final String SEPARATER = "-";
    final String APP_ID = "1";

    /**
     * コンストラクタ
     */
    public LicenceFragment() {

    }
    
    /**
     * Only the header back button is handled; the host must be a CommonFragmentActivity for the
     * cast to succeed.
     */
    @Override
    protected void onClickExec(View v) {
        switch (v.getId()) {
        case R.id.headerLeftButton:
            ((CommonFragmentActivity) getActivityNotNull()).prevFragment();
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
        Logger.debug("onCreateViewExec");
        final View result = inflater.inflate(R.layout.r_licence, container, false);

        init(result);

        return result;
    }
    
    // 各種初期化処理.
    private void init(View view) {

        Context context = getActivityNotNull().getApplicationContext();

        // ヘッダー.
        view.findViewById(R.id.headerLeftButton).setOnClickListener(this);
        // INVISIBLE keeps the centre and right header images laid out, so the header keeps its
        // spacing.
        view.findViewById(R.id.headerCenterImg).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.headerRightImg).setVisibility(View.INVISIBLE);
        TextView title = (TextView) view.findViewById(R.id.headerTxtTitle);
        title.setText(R.string.cameran_title_license);
        title.setVisibility(View.VISIBLE);

        // ライセンス文面.
        String[] strs = getResources().getStringArray(R.array.licence);
        TextView txtLicenceView = (TextView)view.findViewById(R.id.txtLicence);

        // 配列の文面を連結して表示
        final int cnt = strs.length;
        final StringBuilder builder = new StringBuilder();
        // Entries are appended with nothing between them, so any spacing or line breaks must be
        // inside the array items; an empty array leaves the text empty.
        for (int i=0; i< cnt; ++i) {
            builder.append(strs[i]);
        }
        txtLicenceView.setText(builder.toString());
        
        // etoken
        String etoken = CommonTokenInfoManager.getInstance(context).getEToken();
        TextView txtEtokenView = (TextView)view.findViewById(R.id.txtEtoken);
        // A null token or any length other than 16 hides the line with GONE, which also frees its
        // space.
        if (etoken != null && etoken.length() == ETOKEN_LENGTH) {
            txtEtokenView.setVisibility(View.VISIBLE);

            StringBuilder tmp = new StringBuilder();
            // Example: a token abcdefghijklmnop becomes abcd-efgh-ijkl-mnop.
            tmp.append(etoken.substring(0, 4)).append(SEPARATER).append(etoken.substring(4, 8)).append(SEPARATER)
                    .append(etoken.substring(8, 12)).append(SEPARATER).append(etoken.substring(12, 16));

            // APP_ID and the grouped token are passed as format arguments to g_license_etoken.
            String text = getString(R.string.g_license_etoken, APP_ID, tmp);
            txtEtokenView.setText(text);
        } else {
            txtEtokenView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The tab widget is restored before the superclass pause runs, undoing dismissTabWidget
        // from onResume.
        this.showTabWidget();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.dismissTabWidget();
        trackPageView("ライセンス画面");
    }
}
