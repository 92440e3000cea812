/*
 * Base for fragments that share a post or a reward product to Twitter, Facebook or email, and that
 * link and verify an SNS account before sharing. Callers set post, shareType, callSource,
 * tweetCallSource, rewardProduct and targetId, and the start methods read them to fill the extras
 * of the share screens. Account work runs as API tasks whose results come back through callback
 * objects built with this fragment. handleTwitterLinkResult and handleFacebookLinkResult compare
 * the returned service ID with the one in that service's token store before storing it. A task
 * field that is still set blocks a second start of the same request.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.SessionLoginBehavior;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsFacebookShareUrlActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsTwitterTweetActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.filters.SnsLoginManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;

import calvizo.core.exception.CoreException;

/**
 * SNSのシェア親Fragment
 */
public abstract class SnsShareBaseFragment extends ReceiverBaseFragment implements DialogCallback, FacebookLoginListener {

    // Activity関連
    /** コンテキスト */
    protected Context context;

    // Service関連
    /** アカウントサービス */
    protected SnsLoginManager accountService;
    /** アカウントサービス */
    protected UserInfoManager userInfoManager;

    /** シェア先 */
    protected int shareType;

    /** 呼び出し元 */
    protected int callSource = -1;

    /** ツイート呼び出し元 */
    protected int tweetCallSource = -1;

    /** Facebookログイン方法 */
    protected SessionLoginBehavior facebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    // リワードサービス関連
    /** リワード商品 */
    protected ApiResponseRIDDProductItemDto rewardProduct;
    /** ターゲットID */
    protected String targetId;

    /** ユニークチェックID */
    protected String checkAccountId;

    /** Post */
    protected ApiResponseSnsTimelinesPostsDto post;

    /** Id体系確認タスク */
    ApiBaseTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto> accountLinkTask;
    SnsPostModifyAccountTask sessionTask;
    /** ユニークチェック確認タスク */
    ApiBaseTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> uniqueCheckTask;

    /**
     * コンストラクタ
     */
    public SnsShareBaseFragment() {
        super();
    }

    /**
     * Receives the account-link result of the task started in startCheckAccountIdTask.
     */
    private Callback<ApiResponseSnsAccountsLinkDto> apiCallback = new SnsAccountsLinkCallback(this);

    /**
     * Handles a Twitter account-link result. On success it compares the user ID in the Twitter
     * token store with dto.twitterId through checkIdsId: on a match it stores the ID and verifies
     * the token through AuthCompleteListener; on a mismatch it shows an error and logs out of
     * Twitter. A failed response shows the retry toast.
     */
    void handleTwitterLinkResult(ApiResponseSnsAccountsLinkDto dto) throws CoreException {
        if (ApiBaseTask.isSuccess(dto)) {

            TwitterManager twitterManager = new TwitterManager(requireActivity());
            // idsとのIDチェックを行う
            String idsId = twitterManager.getTokenStore().getUserId();
            // IDチェックに通ったら更新
            if (checkIdsId(idsId, dto.twitterId)) {
                // idsにTwitterIdを保存
                this.userInfoManager.setIdsTwitterId(dto.twitterId);
                // Progress stays visible on this path; this method dismisses it only on the
                // mismatch and failure branches.
                twitterManager.checkToken(new AuthCompleteListener(this, twitterManager));
            } else {
                dismissProgress();
                LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_twitter);
                // Logging out drops the Twitter session whose ID did not match the linked account.
                twitterManager.logout();
            }
        } else {
            dismissProgress();
            showRetryToast();
        }
    }

    /**
     * Twitter投稿
     */
    private void startTweet() throws CoreException {

        // Without a post there is nothing to share, so no activity is started.
        if (post == null) {
            return;
        }

        Intent intent = new Intent(context, SnsTwitterTweetActivity.class);
        intent.putExtra("message",
                getStringSafe(R.string.label_sns_photo_option_tweet_message, post.user.displayName, null));
        intent.putExtra("url", post.shareURL);
        intent.putExtra("image_url", post.getPhotoImageURL());
        intent.putExtra("display_name", post.user.displayName);
        intent.putExtra("photo_id", post.identifier);
        intent.putExtra("user_id", post.user.identifier);

        // 呼び出し元識別値を追加
        if (callSource == 0) {
            // callSource 0 gives call_src 0; every other value, including the default -1, gives 4.
            intent.putExtra("call_src", 0);
        } else {
            intent.putExtra("call_src", 4);
        }

        startActivitySafe(intent);
        // The bottom-entry animation is applied on the parent activity rather than on this
        // fragment's own activity.
        requireParentActivity().overridePendingTransition(R.anim.sns_from_bottom_dialog_enter, 0);
    }

    /**
     * Facebook counterpart of handleTwitterLinkResult: compares the ID in the Facebook token store
     * with dto.facebookId, stores it and checks the token through FacebookAuthListener on a match,
     * and otherwise shows an error and logs out of Facebook. A failed response dismisses progress
     * and shows the retry toast.
     */
    void handleFacebookLinkResult(ApiResponseSnsAccountsLinkDto dto) throws CoreException {
        Logger.info("FacebookAuth", "linkFacebookResult");
        if (ApiBaseTask.isSuccess(dto)) {
            FacebookManager facebookManager = new FacebookManager(requireActivity());

            String idsId = facebookManager.getTokenStore().getId();
            // IDチェックに通ったら更新
            if (checkIdsId(idsId, dto.facebookId)) {
                this.userInfoManager.setIdsFacebookId(dto.facebookId);
                facebookManager.checkTokenValid(new FacebookAuthListener(this));
            } else {
                dismissProgress();
                LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_facebook);
                facebookManager.logout();
            }
        } else {
            dismissProgress();
            showRetryToast();
        }
    }

    /**
     * 呼び出し元が分かる状態で投稿を開始する
     */
    private void startTweetWithSource() throws CoreException {
        // Requires post to be non-null, because its fields are read directly to fill the extras.
        Intent intent = new Intent(requireActivity().getApplicationContext(), SnsTwitterTweetActivity.class);
        intent.putExtra("message",
                getStringSafe(R.string.label_sns_photo_option_tweet_message, post.user.displayName, null));
        intent.putExtra("url", post.shareURL);
        intent.putExtra("image_url", post.getPhotoImageURL());
        intent.putExtra("display_name", post.user.displayName);
        intent.putExtra("photo_id", post.identifier);
        intent.putExtra("user_id", post.user.identifier);

        // tweetCallSource 1 to 3 pass through unchanged, 4 to 7 are shifted up by one (4 becomes
        // 5, 7 becomes 8), and any other value, including the default -1, adds no call_src extra.
        // call_src 4 is set only by startTweet.
        switch (tweetCallSource) {
            case 1:
                intent.putExtra("call_src", 1);
                break;
            case 2:
                intent.putExtra("call_src", 2);
                break;
            case 3:
                intent.putExtra("call_src", 3);
                break;
            case 4:
                intent.putExtra("call_src", 5);
                break;
            case 5:
                intent.putExtra("call_src", 6);
                break;
            case 6:
                intent.putExtra("call_src", 7);
                break;
            case 7:
                intent.putExtra("call_src", 8);
                break;
            default:
                break;
        }

        this.startActivitySafe(intent);
        // Requires the current activity to be hosted in a parent activity, since the result of
        // getParent is used directly.
        requireActivity().getParent().overridePendingTransition(R.anim.sns_from_bottom_dialog_enter, 0);
    }

    /** Result callback of the account-modify task (sessionTask) that links the SNS account. */
    Callback<ApiResponseDto> modifyAccountCallback = new LinkResultCallback(this);

    /**
     * アカウントIDのユニークチェック
     */
    protected void startUniqueCheck() throws CoreException {
        Logger.debug("startSnsAccountModifyWithUniqueCheck");
        // Only one unique-check request runs at a time: while uniqueCheckTask is set, this call
        // does nothing.
        if (uniqueCheckTask == null) {
            ApiRequestSnsAccountUniqueCheckDto request = new ApiRequestSnsAccountUniqueCheckDto();
            // The request combines the stored user ID, the session cookie, this fragment's account
            // ID and an IDS token built from saved preferences.
            request.twitterId = String.valueOf(UserStore.getInstance(requireActivity()).getUserId());
            request.facebookId = String.valueOf(SessionStore.getInstance(requireActivity()).getCookie());
            request.token = getAccountId();
            request.idsToken = TokenStore.loadFromPrefs(context).buildIdsToken();

            uniqueCheckTask = new ShareAccountUniqueCheckTask(this, requireActivity(), uniqueCheckCallback);
            addAsyncTask(uniqueCheckTask);
            uniqueCheckTask.start(request);
        }
    }

    /**
     * Receives the unique-check result of the task started in startUniqueCheck.
     */
    private Callback<ApiResponseDto> uniqueCheckCallback = new UniqueCheckResultCallback(this);

    /**
     * シェアタイプによって自動で投稿を開始する 呼び出し先は、Facebook以外
     */
    protected void startTwitterShare() throws CoreException {
        // A CoreException from any share path is caught and logged here, so callers never receive
        // one from this method.
        try {
            // shareType 0 tweets the post, 1 tweets it with tweetCallSource, 2 tweets the reward
            // product for targetId; any other value does nothing.
            switch (shareType) {
                case 0:
                    startTweet();
                    break;
                case 1:
                    startTweetWithSource();
                    break;
                case 2:
                    shareRewardTweet(this.rewardProduct, this.targetId);
                    break;
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * Facebook投稿
     */
    protected void startFacebookShare() throws CoreException {

        Logger.debug("startFacebookShare");

        // Every extra starts as an empty string, so with no post the Facebook share screen still
        // opens, with empty text and IDs.
        String title = "";
        String shareUrl = "";
        String description = "";
        String photoUrl = "";
        String photoId = "";
        String userId = "";

        if (post != null) {
            title = getStringSafe(R.string.label_sns_photo_option_tweet_message, post.user.displayName, null);
            shareUrl = post.shareURL;
            description = post.text;
            // Only the first photo URL is shared, so a set post must hold at least one photo.
            photoUrl = post.photos.get(0);
            photoId = post.identifier;
            userId = post.user.identifier;
        }
        // Comes from the overridable getFacebookCallSource, which is 9 unless a subclass changes
        // it.
        int callSrc = getFacebookCallSource();

        Intent intent = new Intent(context, SnsFacebookShareUrlActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("photo_url", photoUrl);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("user_id", userId);
        intent.putExtra("call_src", callSrc);

        startActivitySafe(intent);
        requireParentActivity().overridePendingTransition(R.anim.sns_from_bottom_dialog_enter, 0);
    }

    /**
     * Email投稿
     */
    protected void startEmailShare() throws CoreException {

        // The email path also needs a post; without one nothing is started.
        if (post == null) {
            return;
        }

        String shareURL = post.shareURL;

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The message/rfc822 MIME type limits the chooser to apps that send email; only the share
        // URL goes in the body.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_TEXT, shareURL);

        startActivitySafe(intent);
    }

    /**
     * アカウント選択ダイアログを表示する
     */
    protected void showAccountDialog() throws CoreException {
        Bundle bundle = new Bundle();
        bundle.putString("message", getStringSafe(R.string.msg_select_facebook_account));
        bundle.putInt("dialog_id", 9999);
        bundle.putInt("mode", 2);
        bundle.putString("label_nega", getString(R.string.label_sns_select_other_account));

        // Shown with this fragment as target; the fragment implements DialogCallback for the
        // button clicks.
        CameranDialogFragment.showWithTarget(requireFragmentManager(), this, bundle);
    }

    /**
     * Facebook共有の呼び出し元を取得する
     */
    protected int getFacebookCallSource() {
        // Base call source for Facebook shares; a subclass overrides it to report its own value.
        return 9;
    }

    /**
     * リワードツイート
     */
    public void shareRewardTweet(ApiResponseRIDDProductItemDto product, String targetId) {

        // Nothing is tweeted without a product or a target ID, and an empty target ID counts as
        // missing.
        if ((product == null) || TextUtils.isEmpty(targetId)) {
            return;
        }

        // A detached fragment has no activity, so the method returns quietly instead of throwing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final Context context = activity.getApplicationContext();
        final Intent intent = new Intent(context, SnsTwitterTweetActivity.class);

        String body = null;
        // productType picks the body: 1, 3 and 5 use the subscription text, 2 and 6 the purchase
        // text, and any other type, such as 4, returns without tweeting.
        if ((product.productType == 1) || (product.productType == 3) || (product.productType == 5)) {
            // 購読は「購読」の本文
            body = getString(R.string.msg_reward_tweet_body_subscription, product.name);
        } else if ((product.productType == 2) || (product.productType == 6)) {
            // 一括購買は「直接該当商品」の本文
            body = getString(R.string.msg_reward_tweet_body_purchase, product.name);
        } else {
            // 現状は「本文つぶやきなし」
            return;
        }

        // The share link embeds the device locale, the target ID and the product ID as query
        // values.
        final String url = String.format("http://share.example/LC/?la=%s&cid=%s&pid=%s",
                DeviceUtil.getLocaleString(context), targetId, product.productId);

        intent.putExtra("ACTION_TYPE", 1);
        intent.putExtra("message", body);
        intent.putExtra("url", url);
        intent.putExtra("image_url", product.image);

        this.startActivity(intent);
    }

    /**
     * Twitterアカウントの重複チェックをする
     * 
     * @throws CoreException
     */
    protected void startCheckAccountIdTask(String twitterAccountId) throws CoreException {

        Logger.debug(String.format("startCheckAccountIdTask %s", twitterAccountId));

        // While accountLinkTask is set, later calls do nothing, not even record a new account ID.
        if (accountLinkTask == null) {

            // The given account ID is kept in checkAccountId, while the request itself is sent
            // with getAccountId as its token.
            this.checkAccountId = twitterAccountId;

            accountLinkTask = new SnsAccountLinkTask(this, context, apiCallback);
            addAsyncTask(accountLinkTask);

            ApiRequestDto request = new ApiRequestDto();
            request.token = getAccountId();

            accountLinkTask.start(request);

        }
    }

}
