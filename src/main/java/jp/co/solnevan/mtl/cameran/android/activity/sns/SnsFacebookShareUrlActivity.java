/*
 * Full-screen compose screen for sharing a link to Facebook with an optional comment. onCreate
 * reads the title, description, URLs and tracking ids from the intent and wires the cancel, send
 * and keyboard-send listeners. Send and keyboard send both call share, which posts through
 * FacebookManager with this activity as the status listener. The result comes back to onSuccess or
 * onError; each clears progress, passes a message resource to LayoutUtil.setContentLayout,
 * finishes the screen and sends an analytics event.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.ShareStatusListener;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class SnsFacebookShareUrlActivity extends BaseSnsActivity implements ShareStatusListener {
    private static final String TAG = SnsFacebookShareUrlActivity.class.getSimpleName();

    private String shareTitle;
    private String shareDescription;
    private String shareUrl;
    private String photoUrl;
    private String photoId;
    private String userId;
    private int callSrc;

    /**
     * finish must come first because overridePendingTransition applies to the transition it
     * follows; here 0 means no enter animation, and this screen gets the dialog exit animation.
     */
    final void finishWithAnimation() {
        this.finish();
        overridePendingTransition(0, R.anim.sns_from_bottom_dialog_exit);
    }

    final String getComment() {
        // The comment is read from the edit text at call time, so listeners always get the current
        // text; an empty field yields an empty string.
        return ((EditText)findViewById(R.id.sns_facebook_share_url_activity_layout_edittext)).getText().toString();
    }

    private boolean sent = false;

    /**
     * A tap on send and the keyboard send action both land here; once sent is set, further calls
     * do nothing until onError clears it.
     */
    void share(String comment) {
        if (!sent) {
            sent = true;
            showProgress();

            new FacebookManager(this).postFeed(comment, shareTitle, shareDescription, shareUrl, photoUrl, this);
        }
    }

    @Override
    public void onError(String e) {
    	sent = false;
        clearProgress();
        LayoutUtil.setContentLayout(SnsFacebookShareUrlActivity.this, R.string.msg_fb_post_error);
        Logger.debug(TAG, "facebook_share_error:" + e);
        finishWithAnimation();
        logShareError();
    }

    @Override
    public void onSuccess(String data) {
        clearProgress();
        LayoutUtil.setContentLayout(SnsFacebookShareUrlActivity.this, R.string.msg_upload_complete);
        Logger.debug(TAG, "facebook_share_success:" + data);
        finishWithAnimation();
        logShareSuccess();
    }
    
    @Override
	protected void clearBackStack() {
		// 何もしない。
	}

    @Override
    public boolean onBackKey(KeyEvent event) {
        finishWithAnimation();
        // Back closes the screen the same way as cancel, and returning true reports the key as
        // handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sns_facebook_share_url_activity_layout);
        Logger.debug(TAG, "onCreate");

        // Stretches the window to fill the screen in both directions, instead of the size it would
        // otherwise take from its theme.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Intent it = getIntent();
        shareTitle = it.getStringExtra("title");
        shareDescription = it.getStringExtra("description");
        shareUrl = it.getStringExtra("share_url");
        photoUrl = it.getStringExtra("photo_url");
        // A missing call_src defaults to 0; it is used only as the view_type value in the
        // analytics events.
        callSrc = it.getIntExtra("call_src", 0);
        photoId = it.getStringExtra("photo_id");
        userId = it.getStringExtra("user_id");

        Button cancelButton = ((Button)findViewById(R.id.sns_facebook_share_url_activity_layout_cancel_button));
        cancelButton.setOnClickListener(new FacebookCancelClickListener(this));

        Button sendButton = ((Button)findViewById(R.id.sns_facebook_share_url_activity_layout_send_button));
        sendButton.setOnClickListener(new FacebookSendClickListener(this));

        EditText editText = ((EditText)findViewById(R.id.sns_facebook_share_url_activity_layout_edittext));
        // Makes the keyboard offer a send action, which FacebookEditorActionListener turns into a
        // share.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(new FacebookEditorActionListener(this));
    }

    /**
     * Facebook共有 成功時のタグ送信
     */
    private void logShareSuccess() {
        // LinkedHashMap keeps the options in insertion order (photo_id, user_id, then view_type),
        // and they are sent as event 1510.
        LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
        optionMap.put(LogParam.photo_id, photoId);
        optionMap.put(LogParam.user_id, userId);
        optionMap.put(LogParam.view_type, String.valueOf(callSrc));
        EventTracker.trackEventWithOptions(getApplicationContext(), 1510, optionMap);
    }

    /**
     * Facebook共有 失敗時のタグ送信
     */
    private void logShareError() {
        // The failure event 1520 carries only view_type, without the photo or user ids.
        LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
        optionMap.put(LogParam.view_type, String.valueOf(callSrc));
        EventTracker.trackEventWithOptions(getApplicationContext(), 1520, optionMap);
    }
}
