package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Posts the tweet (params: message, image URL) off the UI thread, then reports the result and
 * closes the dialog.
 */
class PostTweetTask extends AsyncTask<String, Void, Boolean> {
    final SnsTwitterTweetActivity activity;

    PostTweetTask(SnsTwitterTweetActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Disabled before the post starts, so neither a second tap nor the keyboard's send action
        // can start another post. It is enabled again only after a failure.
        activity.sendButton.setEnabled(false);
        activity.showProgress();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The task must be run with the message first and the image URL second.
            Bundle result = activity.twitterManager.tweetWithImage(params[0], params[1]);
            // err_code 0 means posted; an empty bundle means the post failed before the reply.
            return result.containsKey("err_code") && result.getInt("err_code") == 0;
        } catch (CoreException e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        activity.hideProgress();
        activity.logTweetEvent(success);
        // On success the screen closes, so the button stays disabled.
        if (success) {
            LayoutUtil.setContentLayout(activity, R.string.msg_upload_complete);
            activity.finishWithAnimation();
        } else {
            LayoutUtil.setContentLayout(activity, R.string.msg_tw_post_error);
            activity.sendButton.setEnabled(true);
        }
    }
}
