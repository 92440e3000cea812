/*
 * Finishes a Twitter sign-in for TwitterAuthDialog. In the background it builds a Twitter4J client
 * from the given token pair plus the app's consumer credentials, then fetches the user's id, name,
 * screen name and profile image URL. Back on the UI thread it saves those values to the dialog's
 * UserStore, dismisses the dialog and reports success with the Twitter name constant. A null
 * result calls onError and dismisses the dialog. The task both reads and replaces the dialog's
 * twitter field.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.config.SnsAuthConfig;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * アクセストークンでTwitterのユーザー情報を取得し、保存するタスク
 *
 */
public class TwitterLoginTask extends AsyncTask<Integer, Void, TwitterDialogParams> {
	final TwitterAuthDialog owner;
    private String token;
    /**
     * Passed to the builder as the OAuth access token secret.
     */
    private String verifier;

    //// ------------------------------------------------------------------
    //// コンストラクタ
    //// ------------------------------------------------------------------
    public TwitterLoginTask(TwitterAuthDialog owner, String token, String verifier) {
        this.owner = owner;
        this.token = token;
        this.verifier = verifier;
    }

    @Override
    protected TwitterDialogParams doInBackground(Integer... arg0) {
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder()
            .setOAuthAccessToken(token)
            .setOAuthAccessTokenSecret(verifier)
            .setOAuthConsumerKey(SnsAuthConfig.getAuthKey())
            .setOAuthConsumerSecret(SnsAuthConfig.getAuthSecret());
            Configuration config = builder.build();
            TwitterFactory factory = new TwitterFactory(config);
            // Replaces the dialog's consumer-only client, so later uses of owner.twitter act as
            // this user.
            owner.twitter = factory.getInstance();

            // The fields are used as plain slots: token holds the numeric user id, tokenSecret the
            // display name, callbackUrl the screen name, and authUrl the profile image URL.
            TwitterDialogParams params = new TwitterDialogParams(owner);

         // ユーザーデータを取得
            params.token = Long.toString(owner.twitter.getId());  // ID
            // showUser is called separately for the name and for the image URL, so each one is its
            // own request.
            params.tokenSecret = owner.twitter.showUser(owner.twitter.getId()).getName();
            params.callbackUrl  = owner.twitter.getScreenName();
            params.authUrl = owner.twitter.showUser(owner.twitter.getId()).getOriginalProfileImageURLHttps(); // プロフィールアイコンのURL
            Logger.debug(TwitterAuthDialog.tag, "twitter debug url:%s", params.authUrl);

            return params;

        } catch (IllegalStateException e) {
        	Logger.error(e);
        } catch (TwitterException e) {
        	Logger.error(e);
        } catch (CoreException e) {
        	Logger.error(e);
        }
        // Any failure above yields null, which onPostExecute reports as an error.
        return null;
    }

    @Override
    protected void onPostExecute(TwitterDialogParams result) {
        super.onPostExecute(result);

        // On failure nothing is stored; the callback gets the error and the dialog closes.
        if (result != null) {

            try {
                // The display name is saved through setEmail and the image URL through setPhone,
                // so readers of those UserStore entries receive these Twitter values.
                owner.userStore.setUserId(result.token);
                owner.userStore.setName(result.callbackUrl);
                owner.userStore.setEmail(result.tokenSecret);
                owner.userStore.setPhone(result.authUrl);
                Logger.debug(TwitterAuthDialog.tag, "ID:%s", result.token);
                Logger.debug(TwitterAuthDialog.tag, "ScreenName:%s", result.callbackUrl);
                Logger.debug(TwitterAuthDialog.tag, "Name:%s", result.tokenSecret);
                Logger.debug(TwitterAuthDialog.tag, "URL:%s", result.authUrl);

                // Dismissal and onSuccess both run only when a callback is set. The dialog is
                // dismissed first, so it is gone by the time the listener runs.
                if (owner.callback != null) {
                    // Dialogを閉じる
                    DialogHelper.dismiss(owner);

                    // コールバック
                    owner.callback.onSuccess(SnsConstants.twitterName);
                }

            } catch (CoreException e) {
            	// A CoreException while saving is logged only, and the callback receives nothing.
            	Logger.error(e);
            }
        } else {
        	owner.callback.onError("TwitterDialog:LoginTask:result null");
        	DialogHelper.dismiss(owner);
        }
    }
    
}
