package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.QrCaptureActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask.ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsAccountsTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * Shows the user's own QR code and lets them scan someone else's. When the view is created, the QR
 * bitmap is built on a background thread unless one was already built. The capture button opens
 * QrCaptureActivity, and the scanned id is looked up with SnsAccountsTask. AccountLookupCallback
 * then either opens the timeline of an already-followed account or calls followUser, whose result
 * goes to FollowResultCallback. Those helpers share this fragment's package-private fields:
 * qrBitmap and qrImageView for the image, and pendingFollowId and pendingTitle for the follow.
 */
public class ShowQrCodeFragment extends CommonFragment {

    public static final String TAG = ShowQrCodeFragment.class.getSimpleName();

    /**
     * Written by QrCodeGenerator on its worker thread, reused when the view is recreated, and
     * recycled in onDestroy.
     */
    Bitmap qrBitmap;

    /**
     * Reassigned on every createContentView, so QrImageUpdater updates whichever view is current.
     */
    ImageView qrImageView;

    /**
     * Set from the capture result in onActivityResult before loadScannedUser reads it.
     */
    private String scannedId;

    String pendingTitle;

    /**
     * Ties the QrCaptureActivity launch in onViewReady to the check in onActivityResult.
     */
    private final int requestCode2 = 1;

    /**
     * Written by followUser and read by FollowResultCallback together with pendingTitle.
     */
    String pendingFollowId;

    /**
     * Both callbacks are built per fragment instance and hold this fragment.
     */
    private Callback<ResponsePostFollow> followCallback = new FollowResultCallback(this);

    private Callback<ApiResponseSnsAccountsDto> accountCallback = new AccountLookupCallback(this);

    @Override
    protected View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) throws CoreException {
        Logger.debug(TAG, "onCreateView()");
        View layout = inflater.inflate(
                R.layout.sns_show_qrcode,
                container, false);
        // Both buttons use this fragment as their click target; onViewReady branches on these same
        // ids.
        layout.findViewById(R.id.sns_show_qrcode_capture_button).setOnClickListener(this);
        layout.findViewById(R.id.sns_find_add_friend_fragment_layout_back_button).setOnClickListener(this);
        qrImageView = (ImageView) layout.findViewById(R.id.sns_show_qrcode_qrcode_imageview);
        // A bitmap kept from an earlier view is reused, so a recreated view does not encode it
        // again.
        if (qrBitmap == null) {
            generateQrCode(this.getUserId());
        } else {
            qrImageView.setImageBitmap(qrBitmap);
        }
        return layout;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected void onViewReady(View view) throws CoreException {
        if (view.getId() == R.id.sns_show_qrcode_capture_button) {
            // The result comes back to onActivityResult under requestCode2.
            startActivityForResultSafe(new Intent(requireActivity(), QrCaptureActivity.class), requestCode2);
        } else if (view.getId() == R.id.sns_find_add_friend_fragment_layout_back_button) {
            ((BaseSnsActivity) requireActivity()).popBackStackSafely();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and cancelled or failed captures, are ignored.
        if (requestCode == requestCode2 && resultCode == Activity.RESULT_OK) {
            try {
                // Assigned before loadScannedUser, which reads the field rather than taking a
                // parameter.
                scannedId = data.getStringExtra(QrCaptureActivity.EXTRA_RESULT);
                loadScannedUser();
                LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
                map.put(LogParam.user_id, scannedId);
                // Event 2900 records the scanned id after the lookup has been started.
                EventTracker.trackEventWithOptions(this.getActivity(), 2900, map);
            } catch (CoreException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The event is sent before super.onDestroy; the bitmap is recycled after it, so qrBitmap
        // must not be displayed again after this point.
        EventTracker.trackEventWithOptions(this.getActivity(), 2910, null);
        super.onDestroy();
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
    }

    private void loadScannedUser() throws CoreException {
        hideHeaderProgress();
        // The task is registered through addAsyncTask before the request is sent; its result goes
        // to accountCallback.
        SnsAccountsTask snsAccountsTask = new SnsAccountsTask(requireActivity(), accountCallback);
        addAsyncTask(snsAccountsTask);
        // Sends the current user's account id together with the scanned id.
        snsAccountsTask.requestSnsAccounts(getAccountId(), scannedId);
    }

    @Override
    public void onResume() {
        super.onResume();
        showTabBar();
    }

    /**
     * new Handler() binds to the calling thread's Looper, which here is the thread running
     * createContentView. The progress shown here is cleared by QrImageUpdater.
     */
    private void generateQrCode(String data) throws CoreException {
        BaseSnsActivity activity = (BaseSnsActivity) requireActivity();
        activity.showProgress();
        Handler handler = new Handler();
        Thread thread = new Thread(new QrCodeGenerator(this, data, handler, activity));
        thread.start();
    }

    /**
     * Starts a follow for the scanned user, and only when the current account id is not empty.
     * Otherwise nothing is sent.
     */
    void followUser(String userId, int userType) throws CoreException {
        String accountId = getAccountId();

        if (!StringUtils.isEmpty(accountId)) {
            hideHeaderProgress();
            new ApiRequestSnsPostFollowTask(requireActivity(), followCallback).follow(accountId, true, userId);
            // The pending fields are set right after the request starts; FollowResultCallback
            // reads them when the response arrives.
            pendingFollowId = userId;
            pendingTitle = ActivityLogger.getTargetSegment(requireActivity(), userId, userType);
        }
    }

}
