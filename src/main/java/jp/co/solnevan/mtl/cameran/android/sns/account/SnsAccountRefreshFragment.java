/*
 * Screen for refreshing the SNS account. The user picks one of seven reasons in a spinner and taps
 * refresh, which opens a confirmation dialog. A positive answer builds a refresh request from
 * stored tokens and device data and starts RefreshRequestTask. RefreshResponseCallback then runs
 * DeleteAccountTask, which clears the cache and pushes the completion screen. refreshTask and
 * deleteAccountTask are set when their tasks start and emptied by the callbacks. While either is
 * set, a new start returns early.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountRefleshDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.CacheUtils;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;

public class SnsAccountRefreshFragment extends CommonFragment implements DialogCallback {
    static final String TAG = SnsAccountRefreshFragment.class.getSimpleName();

    /**
     * Written by ReasonSpinnerListener: reason is the selected label and reasonId its position.
     * Only reasonId goes into the request, and before any selection both hold their defaults.
     */
    String reason;
    int reasonId;

    /**
     * Package-private so that RefreshResponseCallback and DeleteAccountTask can read and clear
     * them.
     */
    ApiBaseTask<ApiRequestSnsAccountRefleshDto, ApiResponseDto> refreshTask;
    AsyncTask<Activity, Void, Void> deleteAccountTask;

    /**
     * One callback instance serves every refresh request this fragment starts.
     */
    private Callback<ApiResponseDto> responseCallback = new RefreshResponseCallback(this);

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        Logger.b("onCreate");
    }

    @Override
    protected View createContentView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) throws CoreException {
        Logger.b("onCreateView");
        View rootView = inflater.inflate(R.layout.sns_account_reflesh_layout, container, false);
        setupViews(rootView, inflater);
        return rootView;
    }

    /**
     * Viewの設定全般を行う
     */
    private void setupViews(View rootView, LayoutInflater inflater) throws CoreException {
        // 戻るボタン
        ImageView button = (ImageView) rootView.findViewById(R.id.sns_account_back_button);
        // Both buttons use the fragment itself as their click listener; their ids are matched in
        // onViewReady's switch.
        button.setOnClickListener(this);

        Button refreshButton = (Button) rootView.findViewById(R.id.sns_account_refresh_button);
        refreshButton.setOnClickListener(this);

        //ラベルのセット
        String s0 = getStringSafe(R.string.label_sns_account_reflesh_reason0);
        String s1 = getStringSafe(R.string.label_sns_account_reflesh_reason1);
        String s2 = getStringSafe(R.string.label_sns_account_reflesh_reason2);
        String s3 = getStringSafe(R.string.label_sns_account_reflesh_reason3);
        String s4 = getStringSafe(R.string.label_sns_account_reflesh_reason4);
        String s5 = getStringSafe(R.string.label_sns_account_reflesh_reason5);
        String s6 = getStringSafe(R.string.label_sns_account_reflesh_reason6);
        // Array order fixes each label's position, and so the reasonId sent: reason0 is 0 and
        // reason6 is 6.
        String[] reflesh_labels = {s0, s1, s2, s3, s4, s5, s6};
        //adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(),
            R.layout.simple_spinner_item_text_center, reflesh_labels);
        adapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) rootView.findViewById(R.id.sns_account_reflesh_reason_spinner);
        spinner.setBackgroundResource(R.drawable.refresh_pulldown);
        spinner.setAdapter(adapter);
        //ラベルを選択された時のための処理
        spinner.setOnItemSelectedListener(new ReasonSpinnerListener(this));
    }

    /**
     * アカウント削除
     */
    boolean deleteAccountInfo(Activity activity) {
        // Runs on DeleteAccountTask's background thread. It returns true once the cache is cleared
        // and false, after logging, if anything throws, including requireActivity when the
        // fragment is detached.
        try {
            Logger.b(TAG, "deleteAccountInfoFromApp");

            CacheUtils.clearCache(requireActivity());
            return true;
        } catch (Exception e) {
            Logger.a(e);
            return false;
        }
    }

    private void onLoginSuccess() {
        // A refresh already under way blocks a second one, so repeated confirmations send one
        // request.
        if (refreshTask != null) {
            return;
        }

        hideHeaderProgress();

        try {
            FragmentActivity activity = requireActivity();

            TokenStore tokenStore = TokenStore.loadFromPrefs(activity);
            UserInfoManager userInfoManager = UserInfoManager.getInstance(activity);

            ApiRequestSnsAccountRefleshDto apiRequestDto = new ApiRequestSnsAccountRefleshDto();
            // The request carries the account id, the ids token built by the token store, the uuid
            // from UserInfoManager, and the default locale string such as ja_JP. It also carries
            // the push registration id, the OS version string and the spinner's reasonId.
            apiRequestDto.token = getAccountId();
            apiRequestDto.idsToken = tokenStore.buildIdsToken();
            apiRequestDto.uuid = userInfoManager.getOrCreateUuid();
            apiRequestDto.locale = Locale.getDefault().toString();
            apiRequestDto.deviceToken = GcmRegistrationHelper.getRegistrationId(activity);
            apiRequestDto.os = DeviceUtil.getOsVersionString();
            apiRequestDto.reason = reasonId;

            // The slot is filled before start, so a confirmation that arrives while this task is
            // pending hits the guard above.
            refreshTask = new RefreshRequestTask(this, requireActivity(), responseCallback);
            addAsyncTask(refreshTask);
            refreshTask.start(apiRequestDto);
        } catch (CoreException e) {
            // Failures here are only logged; no progress change or toast is shown.
            Logger.a(e);
        }
    }

    @Override
    protected void onViewReady(View v) throws CoreException {
        // The keyboard is hidden before either button's action runs.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.sns_account_back_button:
                Logger.b("onClick back_button");
                showErrorAndClose();
                break;
            case R.id.sns_account_refresh_button:
                Logger.b("onClick refresh_button");
                String title = getStringSafe(R.string.label_sns_account_reflesh_confirm_title);
                String message = getStringSafe(R.string.label_sns_account_reflesh_confirm_body);

                // Create a confirm dialog to reflesh.
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putString("message", message);
                // dialog_id and mode are passed to the dialog as they are, and the positive button
                // takes the refresh title as its label.
                args.putInt("dialog_id", 1);
                args.putInt("mode", 3);
                args.putString("label_posi", getStringSafe(R.string.label_sns_account_reflesh_title));
                CameranDialogFragment.showWithTarget(requireFragmentManager(), SnsAccountRefreshFragment.this, args);
                break;
            default:
                Logger.d(TAG, "onClick unknown viewId:%d", v.getId());
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPositiveClick(int id) {
        // The dialog id is not checked, so any positive answer delivered to this fragment starts
        // the refresh.
        onLoginSuccess();
    }

    /**
     * Declining or cancelling the dialog leaves the screen as it is.
     */
    @Override
    public void onNegativeClick(int id) {
    }

    @Override
    public void onCancelClick2(int id) {
    }

}
