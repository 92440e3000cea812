/*
 * Shows one post with its paged comment list and a comment input, and handles liking, replying,
 * reporting, deleting and sharing from that screen. onCreateExec reads the post parcel or post id
 * from the arguments. onCreateViewExec then either starts the first comment request at once, or
 * first fetches the post by id; in that case the fetch callback builds the SnsCommentAdapter and
 * then loads comments. Typing in the input runs the text watcher, which searches reply users for
 * the word before the cursor; picking a candidate in onItemClick rewrites the text and records the
 * mention's offset in mReplyUserNameList, and startSnsPostCommentTask later turns that list into
 * the posted comment and its mention ids. Confirmation dialogs carry a dialog id that
 * onDialogPositiveClick and onDialogNegativeClick switch on, and the request callbacks update
 * shared state, show a result or error dialog, and in the like, comment and comment-action cases
 * clear their task fields so the next request can start.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.PhotoDetailViewActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.constants.g;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.ApiSnsMentionUser;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReplyUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSingleTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPopularPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUsersDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.fragment.ReviewAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsAlertDialogFragment.OnDialogClickListener;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsCommentOptionDialogFragment.OnCommentOptionClickListener;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsPhotoOptionDialogFragment.OnPhotoOptionClickListener;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsCommentAdapter;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsReplyUserAdapter;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsReplyUserAdapter.ReplyUser;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager.SnsCallback;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsDeleteCommentTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsDeletePhotoTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsGetReplyTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostLikesAddTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostLikesDeleteTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostReportTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsReportCommentTask;
import jp.co.solnevan.mtl.cameran.android.util.EmojiUtil;
import jp.co.solnevan.mtl.cameran.android.util.JsonCacheManager;
import jp.co.solnevan.mtl.cameran.android.util.MTLUserLogger;
import jp.co.solnevan.mtl.cameran.android.util.MentionStringUtil;
import jp.co.solnevan.mtl.cameran.android.view.PartialEffectEditText;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import org.json.JSONException;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.util.log.StayedTimeTarget;

/**
 * Handles its own view clicks, list taps, alert and option dialog buttons and SNS login results,
 * so the controls and dialogs of the screen report back to this one instance; onClickExec
 * dispatches on view id and the dialog handlers dispatch on dialog id.
 */
public class SnsCommentFragment extends CommonSnsShareWithProfileChangeBroadcastFragment implements
        OnClickListener, OnItemClickListener, OnDialogClickListener,
        OnCommentOptionClickListener, OnPhotoOptionClickListener, SnsCallback {
    /**
     * Dialog ids put in the "dialog_id" argument of confirmation dialogs. For a matching id,
     * onDialogPositiveClick starts the post report, photo delete, comment report or comment delete
     * request, while onDialogNegativeClick only logs for the two comment ids.
     */
    public static final int DIALOG_ID_INAPPROPRIATE = 2;
    public static final int DIALOG_ID_DELETE_PHOTO = 3;
    public static final int DIALOG_ID_REPORT_COMMENT = 4;
    public static final int DIALOG_ID_DELETE_COMMENT = 5;
    /**
     * Page value sent with the first comment request; refresh and the single-post callback put
     * mPage back to it before reloading.
     */
    private static final String START_PAGE = "0";
    /**
     * Argument keys read in onCreateExec. POST_DTO holds the post parcel, POST_ID the id used when
     * no parcel is given, DISPLAY_KEYBORAD_FLAG opens the keyboard on first resume, DO_SCROLL
     * fills scrollToBottom, and FROM_SRC holds one of the CallThisSrc values.
     */
    public static String POST_DTO = "post_dto";
    public static String POST_ID = "post_id";
    public static String DISPLAY_KEYBORAD_FLAG = "display_keyboard_flag";
    public static String DO_SCROLL = "do_scroll";
    public static String FROM_SRC = "from_src";
    public static String DELETE_POST_ID = "delete_post_id";
    /**
     * Limit for comment length. The text watcher cuts the editable to this many chars, and
     * startSnsPostCommentTask compares the code point counts of both the formatted comment and the
     * mention id JSON against it.
     */
    private static final int MAX_LENGTH_COMMENT = 3000;
    boolean scrollToBottom;
    // ApiRequest
    ApiRequestCommonTask<ApiRequestSnsPostCommentDto, ApiResponseDto> mPostCommentTask;
    /**
     * Shared by post likes and comment likes. The post like button acts only when both this and
     * mPostLikesDeleteTask are null, and each like callback sets its own field back to null.
     */
    ApiRequestSnsPostLikesAddTask mPostLikesAddTask;
    ApiRequestSnsPostLikesDeleteTask mPostLikesDeleteTask;
    ApiRequestSnsReportCommentTask mReportCommentTask;
    ApiRequestSnsDeleteCommentTask mDeleteCommentTask;
    ApiRequestSnsPostReportTask mPostReportTask;
    ApiRequestSnsDeletePhotoTask mDeletePhotoTask;
    /**
     * Current comment page request. A tap on the comment list starts the next page only while this
     * is null; mCommentCallback clears it after a successful page, and onDestroyExec cancels and
     * clears it.
     */
    ApiRequestCommonTask<ApiRequestSnsCommentDto, ApiResponseSnsCommentsDto> mCommentTask;
    /**
     * Page string for the next comment request; it starts at START_PAGE and takes the page value
     * of each successful response.
     */
    String mPage;
    /**
     * All comments loaded so far. Null means nothing has been loaded yet, which makes
     * onCreateViewExec start the first request and makes mCommentCallback store the response
     * instead of appending to it.
     */
    ApiResponseSnsCommentsDto dto;
    /**
     * Comment last tapped, taken from the tapped view's tag. Reply, report and delete all act on
     * it, and getCommentId and getCommentUserId throw when it or its ids are missing.
     */
    ApiResponseSnsCommentsCommentDto mClickCommentData;
    /**
     * Post whose like button was tapped, taken from that button's tag; setLikesAdd, setLikesDelete
     * and the two post like callbacks all change this object in place.
     */
    ApiResponseSnsTimelinesPostsDto mTimelinesPostsDto;
    /**
     * Post id from the arguments, used by startSnsGetSingleFeedTask when no post parcel was
     * passed.
     */
    private String mPostId;
    /**
     * Set when a reply is started on a post whose owner has user type 2; the send button then logs
     * the reply-send key instead of the plain send key.
     */
    private boolean mReplyFlg;
    // View
    ListView mListView , mReplyListView;
    SnsCommentAdapter mAdapter;
    SnsReplyUserAdapter mReplyUserAdapter;
    // Data
    List<ReplyUser> deleteUsers ;
    /**
     * Request body of the comment being posted; mPostCommentCallback sets it back to null on
     * failure.
     */
    ApiRequestSnsPostCommentDto postCommentDto;
    /**
     * Maps a comment id to the comment for each comment like request in flight. onClickExec
     * ignores another like tap on a comment found here, and the comment like callbacks remove the
     * entry by the identifier in the response.
     */
    Map<String, ApiResponseSnsCommentsCommentDto> mRunningLikeMap = new HashMap<String, ApiResponseSnsCommentsCommentDto>();

    // メンションされたユーザ一覧
    List<ReplyUser> mReplyUserNameList = new ArrayList<ReplyUser>();
    /**
     * Set just before each programmatic setText so that the watcher hides the candidate list
     * instead of searching; the watcher puts it back to false after that one call.
     */
    boolean setTextFlag = false;
    static final String TAG = SnsCommentFragment.class.getSimpleName();
    /**
     * Time of the last onResume; onPause logs the stay from here to the pause.
     */
    private long mStartTime;

    private final int SCROLL_DURATION = 100;
    /**
     * Longest search word sent for reply users; startReplyListTask cuts longer words to this many
     * chars.
     */
    private final int MAX_LENGTH_NICKNAME = 15;

    /**
     * Taken from the arguments. onResume focuses the input and shows the keyboard once and then
     * clears it, and the focus listener acts only while it is still true.
     */
    private boolean mDisplayKeyboard;

    // 入力内容
    PartialEffectEditText sendTextView;
    Button postButton;
    /** リプライ一覧取得時の検索クエリ */
    String mSearchingText = "";
    /**
     * Removes itself on the first layout of the comment list and does nothing else.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Set by onClickUrl and onClickMentionUser; continueOnClick reads it and clears it.
     */
    private boolean onClickUrlOrMention = false;

    // リプライ入力欄のテキストを監視するリスナ
    private TextWatcher mCommentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.debug(TAG, "onTextChanged s=%s start=%SnsConstants before=%SnsConstants count=%d", s, start, before, count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after each edit of the input. It finds the mention word ending at the cursor, then
        // searches for or hides the candidates, enables or disables send, and caps the length.
        @Override
        public void afterTextChanged(Editable s) {
            // With isAdd true the word keeps its leading mark. Null comes back when nothing ends
            // at the cursor or when the word there is an already chosen mention, and
            // startReplyListTask ignores null.
            String searchingText = searchReplyUserName(s.toString(), sendTextView
                    .getSelectionStart(), true);

            // The flag is false for user edits, which start a search. A programmatic setText sets
            // it, so the list is hidden instead and the flag is reset for the next edit.
            if (!setTextFlag == true) {
                startReplyListTask(searchingText);
            } else {
                dismissListView();
                setTextFlag = false;
            }

            // Send is enabled only when the text has a non-blank char. For example "   " has
            // length 3 but trims to 0, so the button stays grey and disabled.
            if (s.length() != 0 && ((s.toString().trim()).length() != 0)) {
                postButton.setEnabled(true);
                postButton.setTextColor(Color.WHITE);
            } else {
                postButton.setEnabled(false);
                postButton.setTextColor(Color.GRAY);
            }

            // Cuts the text back to MAX_LENGTH_COMMENT chars. The replace fires this watcher
            // again, and that second pass finds the length within the limit.
            if (s.length() > MAX_LENGTH_COMMENT) {
                s.replace(MAX_LENGTH_COMMENT, s.length(), "");
            }
        }
    };

    /**
     * Marks a comment like request as running, keyed by the comment id.
     */
    final void addRunningLikeTask(String identifier, ApiResponseSnsCommentsCommentDto data) {
        mRunningLikeMap.put(identifier, data);
    }

    // URL・メンションがタップされた場合はコメントのタップとして扱わない
    private boolean continueOnClick() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }
        // Returns false once, and clears the flag, when a URL or mention inside the comment was
        // tapped, so onClickExec shows no comment options for that tap; otherwise it returns true.
        if (onClickUrlOrMention) {
            onClickUrlOrMention = false;
            return false;
        }
        return true;
    }

    /**
     * Acts only while mDisplayKeyboard is true. Posting to a Handler runs the keyboard and scroll
     * after the focus change returns, and scrolling to the adapter's count moves the list to its
     * end.
     */
    private OnFocusChangeListener mCommentFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mDisplayKeyboard) {
                if (hasFocus) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showSoftInput(sendTextView);
                            mListView.smoothScrollToPosition(mAdapter.getCount());
                        }
                    });
                }
            }
        }
    };

    /**
     * Called with the identifier from the like response, so an entry is cleared only when that
     * identifier equals the comment id it was stored under.
     */
    final void deleteRunningLikeTask(String identifier) {
        mRunningLikeMap.remove(identifier);
    }

    /**
     * Empties the candidates before hiding the list, so the next search result is added to an
     * empty adapter.
     */
    final void dismissListView() {
        if (mReplyUserAdapter != null) {
            mReplyUserAdapter.clear();
            mReplyUserAdapter.notifyDataSetInvalidated();
        }
        mReplyListView.setVisibility(View.GONE);
    }

    /**
     * Throws CoreException instead of returning null, so callers inside try blocks only log the
     * error and skip the request when no comment was tapped.
     */
    private String getCommentId() throws CoreException {
        if (mClickCommentData == null || mClickCommentData.identifier == null) {
            throw new CoreException("ClickCommentData is null");
        }
        return mClickCommentData.identifier;
    }

    /**
     * Applies the same rule to the tapped comment's author id, which is compared with getSignupId
     * to tell the user's own comments from others'.
     */
    private String getCommentUserId() throws CoreException {
        if (mClickCommentData == null || mClickCommentData.user == null
                || mClickCommentData.user.identifier == null) {
            throw new CoreException("mClickCommentData is null");
        }
        return mClickCommentData.user.identifier;
    }

    /**
     * Maps the call source to the "from" value given to SnsUserListFragment. The three comment and
     * photo sources give 2, FROM_POPULAR gives 3, for example, and sources not listed, such as
     * FROM_NOTIFICATION, give 0.
     */
    private int getFromView() {
        switch (mCallSrc){
        case CallThisSrc.FROM_LOOK_COMMENT:
        case CallThisSrc.FROM_DO_COMMENT:
        case CallThisSrc.FROM_CLICK_PHOTO:
            return 2;
        case CallThisSrc.FROM_POPULAR:
            return 3;
        case CallThisSrc.FROM_LATEST:
            return 4;
        case CallThisSrc.FROM_MY_PROFILE:
            return 7;
        case CallThisSrc.FROM_OTHERS_PROFILE:
            return 8;
        }
        return 0;
    }

    /**
     * カーソル位置で終わるメンション入力文字列の開始位置を返す（見つからなければ-1）
     */
    private int getStringTopIndex(String viewString, int selectedStringEndIndex) {
        // deleteUsers is non-null only while mReplyListCallback removes broken mentions and until
        // the next candidate pick. Outside that mode the offsets pair with searchReplyUserName
        // called with isAdd true: a g.a match gives its start and a g.b match gives its start plus
        // one, so the returned index and that word's length mark the exact span to replace.
        if (deleteUsers == null) {
            // Only the text before the cursor is matched, and only a match ending exactly at the
            // cursor counts; earlier matches are skipped.
            Matcher matcher = g.a.matcher(viewString.substring(0, selectedStringEndIndex));
            while (matcher.find())
                if (selectedStringEndIndex == matcher.end(0)) {
                    return matcher.start(0);
                }
            Matcher matcher2 = g.b.matcher(viewString.substring(0, selectedStringEndIndex));
            while (matcher2.find())
                if (selectedStringEndIndex == matcher2.end(0)) {
                    return matcher2.start(0) + 1;
                }
        } else {
            // In cleanup mode the recorded start of the first removed mention is used instead of
            // any match.
            return deleteUsers.get(0).startPosition;
        }
        return -1;
    }

    private boolean isRunningLikeTask(String identifier) {
        return mRunningLikeMap.get(identifier) != null;
    }

    /**
     * Filters reply candidates: a user already in mReplyUserNameList, compared by identifier, is
     * left out of the candidate list.
     */
    final boolean isSelectedUser(ApiResponseSnsReplyUserDto reqUser) {
        for (ReplyUser resUser : mReplyUserNameList) {
            if (resUser.data.identifier.equals(reqUser.identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the comments from START_PAGE. dto must be null so that mCommentCallback stores the
     * next response as the first page instead of appending it to the cleared list.
     */
    private void refresh() {

        if (dto != null) {
            dto.comments.clear();
        }
        dto = null;

        if (mAdapter != null) {
            mAdapter.clear();
        }
        mPage = START_PAGE;

        startSnsCommentTask();
    }

    /**
     * Drops the deleted post from the cached JSON kept under slot 5 and saves it back under the
     * same slot. Nothing is written when the cache does not parse or holds no matching post.
     */
    final void removeFromMyAccountCacheData(ApiResponseSnsTimelinesPostsDto data) {
        String json = JsonCacheManager.loadCacheJsonData(getActivityNotNull(), 5);
        ApiResponseSnsUserTimelinesDto cacheDto = new calvizo.lib.json.parser.JsonParser().fromJson(json,
                ApiResponseSnsUserTimelinesDto.class);
        if (cacheDto != null) {
            for (ApiResponseSnsTimelinesPostsDto d : cacheDto.userFeed) {
                if (data.identifier.equals(d.identifier)) {
                    // The removal inside the for-each is followed at once by break, since another
                    // step of the iterator after a removal would throw
                    // ConcurrentModificationException.
                    cacheDto.userFeed.remove(d);
                    JsonCacheManager.saveCacheJsonData(getActivityNotNull(), new calvizo.lib.json.parser.JsonParser()
                            .toJson(cacheDto), 5);
                    break;
                }
            }
        }
    }

    /**
     * Same removal for the cached popular list under slot 1.
     */
    final void removeFromPopularCacheData(ApiResponseSnsTimelinesPostsDto data) {
        String json = JsonCacheManager.loadCacheJsonData(getActivityNotNull(), 1);
        ApiResponseSnsPopularPostsDto cacheDto = new calvizo.lib.json.parser.JsonParser().fromJson(json,
                ApiResponseSnsPopularPostsDto.class);

        if (cacheDto != null) {
            for (ApiResponseSnsTimelinesPostsDto d : cacheDto.popularPosts) {
                if (data.identifier.equals(d.identifier)) {
                    cacheDto.popularPosts.remove(d);
                    JsonCacheManager.saveCacheJsonData(getActivityNotNull(), new calvizo.lib.json.parser.JsonParser()
                            .toJson(cacheDto), 1);
                    break;
                }
            }
        }
    }

    /**
     * Same removal for the cached timeline under slot 0; here a missing posts list and null
     * entries are also skipped.
     */
    final void removeFromTimelineCacheData(ApiResponseSnsTimelinesPostsDto data) {
        String json = JsonCacheManager.loadCacheJsonData(getActivityNotNull(), 0);
        ApiResponseSnsTimelinesDto cacheDto = new calvizo.lib.json.parser.JsonParser().fromJson(json,
                ApiResponseSnsTimelinesDto.class);

        if (cacheDto != null && cacheDto.posts != null) {
            for (ApiResponseSnsTimelinesPostsDto d : cacheDto.posts) {
                if (d != null && data.identifier.equals(d.identifier)) {
                    cacheDto.posts.remove(d);
                    JsonCacheManager.saveCacheJsonData(getActivityNotNull(), new calvizo.lib.json.parser.JsonParser()
                            .toJson(cacheDto), 0);
                    break;
                }
            }
        }
    }

    /**
     * Same removal for the cached new trends list under slot 3.
     */
    final void removeFromTrendsNewCacheData(ApiResponseSnsTimelinesPostsDto data) {
        String json = JsonCacheManager.loadCacheJsonData(getActivityNotNull(), 3);
        ApiResponseSnsTrendsNewDto cacheDto = new calvizo.lib.json.parser.JsonParser().fromJson(json,
                ApiResponseSnsTrendsNewDto.class);

        if (cacheDto != null) {
            for (ApiResponseSnsTimelinesPostsDto d : cacheDto.newPosts) {
                if (data.identifier.equals(d.identifier)) {
                    cacheDto.newPosts.remove(d);
                    JsonCacheManager.saveCacheJsonData(getActivityNotNull(), new calvizo.lib.json.parser.JsonParser()
                            .toJson(cacheDto), 3);
                    break;
                }
            }
        }
    }

    /**
     * Turns the review alert off for the next time; it is called when the full-size photo is
     * opened.
     */
    private void resetShowReviewAlertFlag() {
        ReviewAlertDialogFragment.setShowNextTime(getActivityNotNull(), false);
    }

    /**
     * カーソル位置で終わる入力中のユーザ名を返す（選択済みの位置や見つからない場合はnull）
     */
    final String searchReplyUserName(String viewString, int selectedStringEndIndex, boolean isAdd) {
        String re = null;
        // For example, with a g.a match spanning [4, 9) and the cursor at 9, isAdd true returns
        // chars 4 to 8 and isAdd false returns chars 5 to 8; for a g.b match both starts move one
        // char further.
        if (deleteUsers == null) {
            Matcher matcher = g.a.matcher(viewString
                    .subSequence(0, selectedStringEndIndex));

            while (matcher.find()) {
                if (selectedStringEndIndex == matcher.end(0)) {
                    for (ReplyUser replyUser : mReplyUserNameList) {
                        // A match starting where a chosen mention starts is that mention itself,
                        // so no search is made for it.
                        if (matcher.start(0) == replyUser.startPosition) {
                            return null;
                        }
                    }
                    return viewString.substring(isAdd ? matcher.start(0) : matcher.start(0) + 1,
                            matcher.end(0));
                }
            }

            Matcher matcher2 = g.b.matcher(viewString.subSequence(0,
                    selectedStringEndIndex));
            while (matcher2.find()) {
                if (selectedStringEndIndex == matcher2.end(0)) {
                    for (ReplyUser replyUser : mReplyUserNameList) {
                        if (matcher2.start(0) == replyUser.startPosition) {
                            return null;
                        }
                    }
                    return viewString.substring(isAdd ? matcher2.start(0) + 1
                            : matcher2.start(0) + 2, matcher2.end(0));
                }
            }
        } else {
            // Cleanup mode returns the name of the first removed mention, with an "@" in front
            // when isAdd is true.
            ReplyUser del = deleteUsers.get(0);
            re = isAdd ? "@" + del.data.displayName : del.data.displayName;
        }

        return re;
    }

    /**
     * Updates the post at once, before the server answers; the add callback then copies myLike and
     * identifier from the response.
     */
    final void setLikesAdd() {
        mTimelinesPostsDto.likeCount++;
        mTimelinesPostsDto.myLike = SnsConstants.flagTrue;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of setLikesAdd for removing the like.
     */
    final void setLikesDelete() {
        mTimelinesPostsDto.likeCount--;
        mTimelinesPostsDto.myLike = SnsConstants.flagFalse;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the tapped comment's author as AsyncTaskCallback mention; on empty text the mention starts at 0,
     * otherwise at text.length() + 1 after the separating space, e.g. "hi" gives start 3.
     */
    final void setReplyName() {
        String text = sendTextView.getText().toString();
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(text);
        int deleteNameStart = 0;

        if (text.length() == 0) {
            deleteNameStart = 0;
            // The inserted name is built the same way as editTextDisplayName below, so
            // mReplyListCallback later finds it at deleteNameStart.
            resultBuilder.append(EmojiUtil.addSpaceEmojiSide(EmojiUtil
                    .deleteEmoji(mClickCommentData.user.displayName)));
            resultBuilder.append(" ");
        } else {
            deleteNameStart = text.length() + 1;
            resultBuilder.append(" ");
            resultBuilder.append(EmojiUtil.addSpaceEmojiSide(EmojiUtil
                    .deleteEmoji(mClickCommentData.user.displayName)));
            resultBuilder.append(" ");
        }

        String result = resultBuilder.toString();
        ApiResponseSnsReplyUserDto data = new ApiResponseSnsReplyUserDto();
        LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
        params.put(l.reply_user_id, mClickCommentData.user.identifier);

        // Logging only. Owner user type 2 uses its own key with no params and sets mReplyFlg; the
        // profile and latest sources log with the reply user id; other sources log nothing here.
        if (mSnsTimelinesPostsDto != null && mSnsTimelinesPostsDto.user != null
                && mSnsTimelinesPostsDto.user.userType == 2) {
            stampAsync(k.POPU_C_COM_REPLY_BTN, null, true);
            mReplyFlg = true;
        } else if (mCallSrc == CallThisSrc.FROM_MY_PROFILE || mCallSrc == CallThisSrc.FROM_OTHERS_PROFILE) {
            stampAsync(k.REPLY_BTN_FROM_MYPAGE, params);
        } else if (mCallSrc == CallThisSrc.FROM_LATEST) {
            stampAsync(k.REPLY_BTN_FROM_LATEST, params);
        }

        // The params map is cleared after logging and not used again.
        params.clear();
        data.identifier = mClickCommentData.user.identifier;
        data.cameranId = mClickCommentData.user.cameranId;
        data.displayName = mClickCommentData.user.displayName;
        data.displayName = EmojiUtil.deleteEmoji(data.displayName);
        data.editTextDisplayName = EmojiUtil.addSpaceEmojiSide(data.displayName);
        data.iconFile = mClickCommentData.user.iconFile;

        // mReplyUserNameList holds each mention's start offset in the input with the chosen user.
        // Offsets are shifted when a mention is inserted before them, and the list feeds the text
        // effects and the posted comment.
        mReplyUserNameList.add(new ReplyUser(deleteNameStart, data));

        // The flag makes the watcher hide the candidate list for this programmatic text; the
        // cursor then goes to the end, after the trailing space.
        setTextFlag = true;
        sendTextView.setText(result);
        setTextFlag = true;
        sendTextView.setEffect(mReplyUserNameList);
        sendTextView.setSelection(result.length());
    }

    /**
     * Only a screen opened from a notification turns the review alert on for the next time.
     */
    private void setShowReviewAlertFlag() {
        if (mCallSrc == CallThisSrc.FROM_NOTIFICATION) {
            ReviewAlertDialogFragment.setShowNextTime(getActivityNotNull(), true);
        }
    }

    final void showReplyListView() {
        mReplyListView.setVisibility(View.VISIBLE);
        // Selecting item 0 scrolls the candidates back to the top each time they are shown.
        mReplyListView.setSelection(0);
    }

    /**
     * Confirmation for reporting the post. Its positive button reaches onDialogPositiveClick with
     * DIALOG_ID_INAPPROPRIATE, which starts startSnsPostReportTask.
     */
    final void showReportDialog() {
        Bundle args = new Bundle();
        args.putString("title", getStringSafety(2131493277));
        args.putString("message", getStringSafety(2131493691));
        args.putInt("dialog_id", DIALOG_ID_INAPPROPRIATE);
        args.putInt("mode", 2);
        args.putString("label_posi", getStringSafety(2131493359));
        SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
    }
    
    /**
     * Shows the review alert only for users registered to the SNS; a CoreException from the lookup
     * is logged and the alert is skipped.
     */
    final void showReviewAlert() {
        try {
            if (UserInfoManager.getInstance(getActivityNotNull().getApplicationContext()).isRegistSns()) {
                ReviewAlertDialogFragment.show(getSupportFragmentManagerNotNull(), getActivityNotNull());
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Logs a click with the root parameter from convertRootValue, for example "1" when the screen
     * was opened from popular or latest posts.
     */
    final void stampAsyncOnClick(k screenKey) {
        stampAsyncOnClick(screenKey, false);
    }

    private void stampAsyncOnClick(k screenKey, boolean withKL) {
        int rootValue = CallThisSrc.convertRootValue(mCallSrc);
        LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
        params.put(l.root, String.valueOf(rootValue));
        
        stampAsync(screenKey, params, withKL);
    }

    /**
     * Each start...Task runs at most once while its field is non-null; the delete and report
     * comment callbacks clear their fields, so later requests of that kind can run.
     */
    private void startCommentDeleteTask() throws CoreException {
        if (mDeleteCommentTask == null) {
            // Needs the post to be loaded; without it no progress is shown and no request starts.
            if (mSnsTimelinesPostsDto != null) {
                showProgress();
                mDeleteCommentTask = new ApiRequestSnsDeleteCommentTask(getActivityNotNull(),
                        mDeleteCommentCallback);
                // The post id and the tapped comment's id are sent with the token; getCommentId
                // throws when no comment was tapped.
                mDeleteCommentTask.execute(getAppToken(), mSnsTimelinesPostsDto.identifier,
                        getCommentId());
            }
        }
    }

    private void startCommentReportTask() throws CoreException {
        if (mReportCommentTask == null) {
            if (mSnsTimelinesPostsDto != null) {
                showProgress();
                mReportCommentTask = new ApiRequestSnsReportCommentTask(getActivityNotNull(),
                        mReportCommentCallback);
                mReportCommentTask.execute(getAppToken(), mSnsTimelinesPostsDto.identifier,
                        getCommentId());
            }
        }
    }

    /**
     * Guarded by mDeletePhotoTask. mDeletePhotoCallback does not clear that field, so this
     * instance starts at most one delete request.
     */
    private void startDeletePhotoTask(String token, String postId) {
        if (mDeletePhotoTask == null) {
            showProgress();
            mDeletePhotoTask = new ApiRequestSnsDeletePhotoTask(getActivityNotNull(),
                    mDeletePhotoCallback);
            mDeletePhotoTask.execute(token, postId);
        }
    }

    /**
     * Starts a reply user search for the word before the cursor. Null or empty words are ignored,
     * and longer words are cut: 20 chars become the first 15. mSearchingText changes only here, so
     * a word equal to the last one sent starts no new search.
     */
    final void startReplyListTask(String text) {

        if (text == null || text.length() == 0) {
            return;
        }
        if (text.length() > MAX_LENGTH_NICKNAME) {
            text = text.substring(0, MAX_LENGTH_NICKNAME);
        }

        // The comparison is made after truncation, so two long words that share their first 15
        // chars give one request.
        if (!this.mSearchingText.equals(text)) {
            if (mSnsTimelinesPostsDto != null) {

                Logger.debug(TAG, "Search:" + text);
                this.mSearchingText = text;

                ApiRequestSnsGetReplyTask mGetReplyTask = new ApiRequestSnsGetReplyTask(
                        getActivityNotNull(), mReplyListCallback);
                ApiRequestSnsReplyUserListDto params = new ApiRequestSnsReplyUserListDto();
                params.token = getAppToken();
                params.photoIdentifier = mSnsTimelinesPostsDto.identifier;
                params.searchWord = text;
                // The task is registered with addTask before execute; its result arrives in
                // mReplyListCallback.
                addTask(mGetReplyTask);
                mGetReplyTask.execute(params);
            }
        }
    }

    /**
     * Loads one page of comments for the current post. It needs mAdapter, since it sets the
     * adapter's load cell state to 1 before the request.
     */
    final void startSnsCommentTask() {
        if (mSnsTimelinesPostsDto != null) {
            final ApiRequestSnsCommentDto param = new ApiRequestSnsCommentDto();
            param.token = getAppToken();
            param.page = mPage;
            param.id = mSnsTimelinesPostsDto.identifier;

            mAdapter.setLoadCellState(1);
            mAdapter.notifyDataSetInvalidated();
            mCommentTask = new ApiRequestCommonTask<ApiRequestSnsCommentDto, ApiResponseSnsCommentsDto>(
                    getActivityNotNull(), mCommentCallback) {

                // Stores any access token the comments response carries, then returns the parsed
                // response unchanged.
                @Override
                public ApiResponseSnsCommentsDto getResponseDtoClass(String json)
                        throws CoreException {
                    ApiResponseSnsCommentsDto res = super.getResponseDtoClass(json);
                    if (res != null
                            && !calvizo.core.http.StringUtils.equalsNull(res.accessToken)) {
                        mUserInfoManager.save(res.accessToken);
                    }
                    return res;
                }

                @Override
                protected String getTokenFromUserInfo() {
                    return mUserInfoManager.getAccessToken();
                }

                @Override
                protected String getRefreshTokenFromUserInfo() {
                    return mUserInfoManager.getRefreshAccessToken();
                }
            };
            // Token checking is turned on only for users registered to the SNS.
            mCommentTask.setExecTokenCheck(UserInfoManager.isRegistSns(SnsCommentFragment.this));
            mCommentTask.executeSafety(param);
        }
    }

    /**
     * コメントのいいねを非同期で取り消し
     */
    final void startSnsDeleteCommentLikeTask(String photoId, String commentId) {
        // Shares mPostLikesDeleteTask with post likes. The token and comment id are sent, and
        // mDeleteCommentLikesCallback handles the result.
        mPostLikesDeleteTask = new ApiRequestSnsPostLikesDeleteTask(getActivityNotNull(),
                mDeleteCommentLikesCallback);
        mPostLikesDeleteTask.executeComment(getAppToken(), commentId);
    }

    /**
     * 投稿IDのみ渡された場合に投稿を取得する
     */

    private void startSnsGetSingleFeedTask() {
        // Fetches the post named by mPostId. Progress stays on until mTimelinesCallback, which
        // builds the adapter and then loads the comments.
        showProgress();

        ApiRequestSnsSingleTimelinesDto params = new ApiRequestSnsSingleTimelinesDto();
        params.token = getAppToken();
        params.identifier = mPostId;

        ApiRequestCommonTask<ApiRequestSnsSingleTimelinesDto, ApiResponseSnsTimelinesDto> task = new ApiRequestCommonTask<ApiRequestSnsSingleTimelinesDto, ApiResponseSnsTimelinesDto>(
                getActivityNotNull(), mTimelinesCallback) {

            @Override
            public ApiResponseSnsTimelinesDto getResponseDtoClass(String json)
                    throws CoreException {
                ApiResponseSnsTimelinesDto res = super
                        .getResponseDtoClass(json);
                if (res != null
                        && !calvizo.core.http.StringUtils.equalsNull(res.accessToken)) {
                    mUserInfoManager.save(res.accessToken);
                }
                return res;
            }

            @Override
            protected String getTokenFromUserInfo() {
                return mUserInfoManager.getAccessToken();
            }

            @Override
            protected String getRefreshTokenFromUserInfo() {
                return mUserInfoManager.getRefreshAccessToken();
            }
        };
        // Token checking only for registered users, as in startSnsCommentTask.
        task.setExecTokenCheck(UserInfoManager.
                isRegistSns(SnsCommentFragment.this));
        task.executeSafety(params);
        addTask(task);
    }

    /**
     * コメントのいいねを非同期で実行
     */
    final void startSnsPostCommentLikeTask(String photoId, String commentId,
            String photoOwnerId) {
        // Sends the comment id and the post owner's id; this shares mPostLikesAddTask with post
        // likes.
        mPostLikesAddTask = new ApiRequestSnsPostLikesAddTask(getActivityNotNull(),
                mPostCommentLikesAddCallback);
        mPostLikesAddTask.executeComment(getAppToken(), commentId, photoOwnerId);
    }

    /**
     * コメントのPOST
     * 
     * @throws JSONException
     */
    final void startSnsPostCommentTask(String text) throws JSONException, CoreException {
        // Builds and posts the comment. A missing post throws, and nothing happens while a post is
        // in flight. If either length is over the limit, an alert is shown and no task is made, so
        // the user can edit and send again.
        if (mSnsTimelinesPostsDto == null) {
            throw new CoreException("PostDto is null");
        }
        if (mPostCommentTask == null) {
            postCommentDto = new ApiRequestSnsPostCommentDto();
            postCommentDto.token = getAppToken();
            postCommentDto.postIdentifier = mSnsTimelinesPostsDto.identifier;
            // Keyed by user id, so a user mentioned twice yields a single mention id.
            Map<String, ReplyUser> selectUser = new HashMap<String, SnsReplyUserAdapter.ReplyUser>();

            for (ReplyUser enemy : mReplyUserNameList) {
                selectUser.put(enemy.data.identifier, enemy);
            }
            Iterator<Entry<String, ReplyUser>> it = selectUser.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Entry<String, ReplyUser> entry = it.next();
                ApiSnsMentionUser mentionUser = new ApiSnsMentionUser();
                mentionUser.identifier = entry.getValue().data.identifier;

            }
            // comment を修正
            postCommentDto.comment = MentionStringUtil.getFormatString(text,
                    mReplyUserNameList);
            // The posted text and mention ids come from MentionStringUtil using the recorded
            // mention offsets and this deduplicated map, so those offsets must still match the
            // input text.
            postCommentDto.mentionUserIds = MentionStringUtil
                    .getJsonMentionUserIds(selectUser);

            // 絵文字を考慮してコードポイント数で文字数を判定

            int commentLength = postCommentDto.comment.codePointCount(0,
                    postCommentDto.comment.length());
            // For example, a comment of 2,999 letters plus one emoji stored as a surrogate pair is
            // 3,001 chars but 3,000 code points, so it passes; the mention id JSON is checked the
            // same way.
            int mentionLength = postCommentDto.mentionUserIds.codePointCount(0,
                    postCommentDto.mentionUserIds.length());
            Logger.info(TAG, "commentLength:" + commentLength);
            Logger.info(TAG, "mentionLength:" + mentionLength);
            Logger.info(TAG, "mentionSize:" + mReplyUserNameList.size());
            // Over the limit: an alert in mode 1 with no dialog id, and a return before any task
            // is assigned.
            if (commentLength > MAX_LENGTH_COMMENT
                    || mentionLength > MAX_LENGTH_COMMENT) {
                Bundle args = new Bundle();
                args.putInt("mode", 1);
                args.putString("message",
                        getStringSafety(2131493638));
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
                return;
            } else {
                // The map is no longer needed once the mention ids are built.
                selectUser.clear();
                // これを発行すれば他のボタンの処理keyを殺せる
                mPostCommentTask = new ApiRequestCommonTask<ApiRequestSnsPostCommentDto, ApiResponseDto>(
                        getActivityNotNull(), mPostCommentCallback) {

                    @Override
                    protected String getTokenFromUserInfo() {
                        return mUserInfoManager.getAccessToken();
                    }

                    @Override
                    protected String getRefreshTokenFromUserInfo() {
                        return mUserInfoManager.getRefreshAccessToken();
                    }
                };
                // Progress is shown before executing; mPostCommentCallback dismisses it.
                showProgress();
                mPostCommentTask.executeSafety(postCommentDto);
            }

        }
    }

    // 投稿のLIKEつける
    final void startSnsPostLikesAddApiTask(String postId, String userId) {
        // Sends the post id and owner id; mPostLikesAddCallback clears the task field.
        mPostLikesAddTask = new ApiRequestSnsPostLikesAddTask(getActivityNotNull(),
                mPostLikesAddCallback);
        mPostLikesAddTask.executePost(getAppToken(), postId, userId);
    }

    // 投稿のLIKEはずす
    final void startSnsPostLikesDeleteApiTask(String postId, String userId) {
        // Removes the like on the post; mPostLikesDeleteCallback clears the task field.
        mPostLikesDeleteTask = new ApiRequestSnsPostLikesDeleteTask(
                getActivityNotNull(), mPostLikesDeleteCallback);
        mPostLikesDeleteTask.executePost(getAppToken(), postId);
    }

    /**
     * Reports the post; the result dialog comes from mPostReportCallback.
     */
    private void startSnsPostReportTask(String photoId) {
        mPostReportTask = new ApiRequestSnsPostReportTask(getActivityNotNull(),
                mPostReportCallback);
        mPostReportTask.execute(getAppToken(), photoId);
    }

    /**
     * View type for logs. FROM_OTHER gives 9, popular 3, latest 4, own profile 7 and others'
     * profile 8; every other source gives 2, FROM_NOTIFICATION for example.
     */
    @Override
    protected int getViewType() {
        // 起動元によりViewTypeが変化する
        switch (mCallSrc) {
        case CallThisSrc.FROM_OTHER:
            return 9;
        case CallThisSrc.FROM_POPULAR:
            return 3;
        case CallThisSrc.FROM_LATEST:
            return 4;
        case CallThisSrc.FROM_MY_PROFILE:
            return 7;
        case CallThisSrc.FROM_OTHERS_PROFILE:
            return 8;
        }

        return 2;
    }

    /**
     * Forwards activity results to the Facebook helper after the base class; a CoreException while
     * getting the helper is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=%SnsConstants resultCode=%SnsConstants data=%s", requestCode, resultCode,
                data);
        super.onActivityResult(requestCode, resultCode, data);
        try {
            getFacebookUiHelper().onActivityResult(requestCode, resultCode, data);
        } catch (CoreException e) {
        }
    }

    /**
     * Logs the SNS name and shows an error toast.
     */
    @Override
    public void onAuthError(String snsName) {
        Logger.warn(TAG, snsName);
        try {
            ToastUtil.showToast(getActivityNotNull(), 2131493461);
        } catch (CoreException e) {
        }
    }

    /**
     * Only Facebook is handled. For a registered user, the Facebook id must match the stored one
     * before the account is modified; on a mismatch the Facebook login is dropped and a toast is
     * shown. An unregistered user goes straight to sharing.
     */
    @Override
    public void onAuthSuccess(String snsName) {
        Logger.debug(TAG, "onAuthSuccess");
        if (snsName.equals(SnsConstants.facebookName)) {
            try {
                if (UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                    FacebookManager manager = new FacebookManager(getActivityNotNull());
                    // ids idチェックOKあればupdate
                    if (idsIdCheck(manager.getInfoManager().d(), mUserInfoManager.getIdsFacebookId())) {
                        showProgress();
                        startSnsAccountModifyWithUniqueCheck();
                    } else {
                        dismissProgress();
                        manager.logout();
                        ToastUtil.showToast(getActivityNotNull(), 2131493466);
                    }
                } else {
                    dismissProgress();
                    startFacebookShare();
                }
            } catch (CoreException e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onCameranSignupError(String msg) {}

    @Override
    public void onCameranSignupSuccess() {}

    @Override
    public void onCancel() {
    }

    /**
     * Reloads the comment list from the first page.
     */
    @Override
    void onChangeIcon() {
        try {
            refresh();
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks for confirmation with DIALOG_ID_DELETE_COMMENT. The comment deleted later is
     * mClickCommentData; position is not read.
     */
    @Override
    public void onClickDeleteComment(int position) {
        try {
            Bundle args = new Bundle();
            args.putString("message",
                    getStringSafety(2131493425));
            args.putInt("dialog_id", DIALOG_ID_DELETE_COMMENT);
            args.putInt("mode", 2);
            args.putString("label_posi",
                    getStringSafety(2131492929));
            SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Logs only when the comment option dialog closes. The key depends on whether the comment is
     * the user's own, and if not, whether the photo is.
     */
    @Override
    public void onClickDialogDismiss(int position) {
        try {
            if (position == COMMENT_OPTION_ID) {
                stampAsync(getCommentUserId().equals(getSignupId()) ? k.DELETE_CANCEL_MY_COMMENT
                        : mSnsTimelinesPostsDto.user.identifier.equals(getSignupId()) ? k.REPORT_CANCEL_OTHER_COMMENT_MY_PHOTO
                                : k.REPORT_CANCEL_OTHER_COMMENT_OTHER_PHOTO, true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A registered user gets the reply name at once; others sign up first, and the name is added
     * only when sign-up finished.
     */
    @Override
    public void onClickDialogReplyComment(int position) {
        if (UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
            stampAsyncOnClick(k.PHOTODETAILCOMMENT_REPLYBTN);
            setReplyName();
        } else {
            try {
                showSignupWindow("104", "17", new FinishSnsLoginHandler() {

                    @Override
                    void onFinished(boolean isFinished) {
                        if (isFinished) {
                            setReplyName();
                        }
                    }
                });
            } catch (CoreException e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * A registered user sees the report confirmation now; others see it only after sign-up
     * finished. The confirmation's positive button reaches onDialogPositiveClick with
     * DIALOG_ID_REPORT_COMMENT.
     */
    @Override
    public void onClickDialogReportComment(int position) {
        try {
            if (UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                stampAsyncOnClick(k.PHOTODETAILCOMMENT_REPORTBTN);
                Bundle args = new Bundle();
                args.putString("message",
                        getStringSafety(2131493493));
                args.putInt("dialog_id", DIALOG_ID_REPORT_COMMENT);
                args.putInt("mode", 2);
                args.putString("label_posi",
                        getStringSafety(2131493278));
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
            } else {
                showSignupWindow("8", "16",
                        new FinishSnsLoginHandler() {

                            @Override
                            void onFinished(boolean isFinished) {
                                if (isFinished) {
                                    Bundle args = new Bundle();
                                    args.putString("message",
                                            getStringSafety(2131493493));
                                    args.putInt("dialog_id",
                                            DIALOG_ID_REPORT_COMMENT);
                                    args.putInt("mode", 2);
                                    args.putString("label_posi",
                                            getStringSafety(2131493278));
                                    SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(),
                                            SnsCommentFragment.this, args);
                                }
                            }
                        });
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }

    }

    /**
     * Hides the keyboard, then dispatches on view id. Cases that break go on to the "refresh" tag
     * check at the end; cases that return skip it.
     */
    @Override
    protected void onClickExec(final View v) throws CoreException {
        Logger.debug(TAG, "onClick");
        hideSoftInput();
        Bundle args = new Bundle();
        switch (v.getId()) {
        case R.id.btn_back:
            stampAsyncOnClick(k.PHOTODETAIL_BACKBTN, true);
            prevFragment();
            break;
        // Send needs a network and non-empty text. An unregistered user signs up first and the
        // click is replayed through onClick, and a post already in flight makes the tap do
        // nothing.
        case R.id.send_button: {
            if (checkNetworkConnectedWithErrorMsg(mContext) == false) {
                break;
            }
            String str = sendTextView.getText().toString();
            if (!calvizo.core.http.StringUtils.isEmpty(str)) {
                if (!UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                    showSignupWindow("104", "17", new FinishSnsLoginHandler() {
                        @Override
                        void onFinished(boolean isFinished) {
                            if (isFinished) {
                                onClick(v);
                            }
                        }
                    });
                    return;
                }

                if (mPostCommentTask != null) {
                    return;
                }
                // Logging only. User type 1 logs the send key; user type 2 logs the reply-send key
                // when the reply came from setReplyName, and the send key otherwise.
                if (mSnsTimelinesPostsDto != null && mSnsTimelinesPostsDto.user != null) {
                    if (mSnsTimelinesPostsDto.user.userType == 1) {
                        stampAsyncOnClick(k.PHOTODETAIL_COMMENTSENDBTN, true);
                    } else {
                        if (mSnsTimelinesPostsDto.user.userType == 2) {
                            if (mReplyFlg) {
                                stampAsync(k.POPU_C_COM_REPLY_SEND_BTN, null);
                            } else {
                                stampAsyncOnClick(k.PHOTODETAIL_COMMENTSENDBTN, true);
                            }
                        }
                    }
                }
                // 送信押したらキーボードしまう
                InputMethodManager manager = (InputMethodManager) getActivityNotNull()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is closed before posting starts.
                manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // レビューアラートの表示フラグをセット
                setShowReviewAlertFlag();

                // A JSONException is printed; a CoreException passes up to whoever called
                // onClickExec.
                try {
                    startSnsPostCommentTask(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
            break;
        // Tap on a comment. Opens the comment option dialog with kind 1 for the user's own comment
        // and kind 2 for others', after logging which of three cases it is.
        case 2131362252:
        case 2131362256:
        case 2131362257: {
            // Skipped when the tap was on a URL or mention inside the comment.
            if (continueOnClick() == false) {
                return;
            }

            // A TextView whose selection start or end is not -1 has text selected, so the tap is
            // taken as part of selecting and is ignored.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                // セレクション中の場合何もしないでリターン
                if( tv.getSelectionStart() !=-1 || tv.getSelectionEnd() != -1 )
                    return;
            }

            try {
                // The tapped comment is stored here for the reply, report and delete actions the
                // dialog leads to.
                mClickCommentData = (ApiResponseSnsCommentsCommentDto) v.getTag(R.id.data);
                boolean isMyComment = getCommentUserId().equals(getSignupId());
                LinkedHashMap<l, String> apd = new LinkedHashMap<l, String>();

                args.putInt("dialog_id", COMMENT_OPTION_ID);
                args.putInt("dialog_kind",
                        isMyComment ? 1 : 2);

                k k1 = isMyComment ? k.TAP_MY_COMMENT :
                    mSnsTimelinesPostsDto.user.identifier.equals(getSignupId()) ? k.TAP_OTHER_COMMENT_MY_PHOTO :
                        k.TAP_OTHER_COMMENT_OTHER_PHOTO;
                apd.put(l.com_id, getCommentId());
                apd.put(l.photo_id, mSnsTimelinesPostsDto.identifier);
                stampAsync(k1, apd, true);
                SnsCommentOptionDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return;
        }
        // Opens a user's timeline from a name or icon; the log type is "1" for the signed-in
        // user's own account and "2" otherwise.
        case 2131362253:
        case 2131362255:
        case R.id.photo_name: {
            LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
            ApiResponseSnsAccountsAccountDto acountData = (ApiResponseSnsAccountsAccountDto) v
                    .getTag();
            String type = acountData.identifier.equals(getSignupId()) ?
                            "1" : "2";
            params.put(l.type, type);
            if (v.getId() == R.id.photo_name) {
                stampAsync(k.PHOTODETAIL_USERPROFBTN, params, true);
            } else {
                stampAsyncOnClick(k.PHOTODETAILCOMMENT_USERPROFBTN, true);
            }
            args.putInt("dto_type", 1);
            args.putString("id", acountData.identifier);

            Fragment nextFragment = new SnsTimelinesFragment();
            nextFragment.setArguments(args);
            nextFragment(nextFragment);
            setShowReviewAlertFlag();
        }
            break;
        // Comment like toggle. Unregistered users sign up and the list reloads, and a comment with
        // a like request already running is ignored. Otherwise the like flag and count change at
        // once and the request starts.
        case 2131362258:
        case 2131362259: {
            if (checkNetworkConnectedWithErrorMsg(mContext) == false) {
                break;
            }
            ApiResponseSnsCommentsCommentDto data = (ApiResponseSnsCommentsCommentDto) v
                    .getTag();

            if (!UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                showSignupWindow("101", "7", new FinishSnsLoginHandler() {
                    @Override
                    void onFinished(boolean isFinished) {
                        if (isFinished) {
                            refresh();
                        }
                    }
                });
                return;
            }

            if (!isRunningLikeTask(data.identifier)) {
                stampAsyncOnClick(k.PHOTODETAILCOMMENT_LIKEBTN, true);

                // いいねがついていなければ
                if (SnsConstants.flagFalse.equals(data.myLike)) {
                    // For example, a count of 4 without the user's like becomes 5 with myLike set,
                    // before the server answers.
                    data.myLike = SnsConstants.flagTrue;
                    data.likeCount++;

                    startSnsPostCommentLikeTask(mSnsTimelinesPostsDto.identifier,
                            data.identifier, mSnsTimelinesPostsDto.user.identifier);
                } else {
                    data.myLike = SnsConstants.flagFalse;
                    data.likeCount--;
                    startSnsDeleteCommentLikeTask(mSnsTimelinesPostsDto.identifier, data.identifier);
                }
                // Marked running after the request starts; the entry goes away when the callback
                // gets a response identifier equal to this comment's id.
                addRunningLikeTask(data.identifier, data);
                mAdapter.notifyDataSetChanged();
                setShowReviewAlertFlag();
            }
            return;
        }
        // Opens the list of users who liked a comment; the view's tag holds the comment id, and
        // list_mode 4 selects that list.
        case 2131362260:
        case 2131362261: {
            stampAsyncOnClick(k.PHOTODETAILCOMMENT_LIKELISTBTN, true);
            String commentId = (String) v.getTag();
            Fragment nextFragment = new SnsUserListFragment();
            args.putString("id", commentId);
            args.putInt("list_mode", 4);
            args.putInt("from", getFromView());
            nextFragment.setArguments(args);
            nextFragment(nextFragment);
            setShowReviewAlertFlag();
            return;
        }
        // Opens the photo at full size from the image URL in the view's tag, clearing the top of
        // the task stack, and turns the review alert off.
        case 2131362614: {
            stampAsyncOnClick(k.PHOTODETAIL_PHOTOUPBTN, true);
            String imageUrl = (String) v.getTag(2131361814);
            Intent intent = new Intent(getActivityNotNull(), PhotoDetailViewActivity.class);
            intent.putExtra("image_url", imageUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivitySafety(intent);
            resetShowReviewAlertFlag();
            return;
        }
        // Post like toggle; the tapped post is taken from the tag before the sign-up check.
        case 2131362617: {
            if (checkNetworkConnectedWithErrorMsg(mContext) == false) {
                break;
            }
            mTimelinesPostsDto = (ApiResponseSnsTimelinesPostsDto) v.getTag();
            if (!UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                showSignupWindow("101", "7", new FinishSnsLoginHandler() {

                    @Override
                    void onFinished(boolean isFinished) {
                        if (isFinished) {
                            refresh();
                        }
                    }
                });
                return;
            }

            // リクエスト実行中であれば処理は無効に
            if (mPostLikesAddTask == null && mPostLikesDeleteTask == null) {
                // Comment likes use the same two task fields, so a post like tap is ignored while
                // a comment like request is in flight too.
                stampAsyncOnClick(k.PHOTODETAIL_LIKEBTN, true);
                // いいねがついていなければ
                if (mTimelinesPostsDto.myLike.equals(SnsConstants.flagFalse)) {
                    setLikesAdd();
                    startSnsPostLikesAddApiTask(mTimelinesPostsDto.identifier,
                            mTimelinesPostsDto.user.identifier);
                } else {
                    setLikesDelete();
                    startSnsPostLikesDeleteApiTask(mTimelinesPostsDto.identifier,
                            mTimelinesPostsDto.user.identifier);
                }
                setShowReviewAlertFlag();
            }
        }
            break;
        // Jumps to the end of the list and opens the keyboard on the input; users not yet
        // registered sign up first.
        case 2131362618: {
            stampAsyncOnClick(k.PHOTODETAIL_COMMENTBTN, true);
            if (UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                mListView.setSelection(mAdapter.getCount());
                sendTextView.requestFocus();
                showSoftInput(sendTextView);
            } else {
                showSignupWindow("104",
                        "17", new FinishSnsLoginHandler() {

                            @Override
                            void onFinished(boolean isFinished) {
                                if (isFinished) {
                                    mListView.setSelection(mAdapter.getCount());
                                    sendTextView.requestFocus();
                                    showSoftInput(sendTextView);
                                }
                            }
                        });
            }
        }
            break;
        // Option dialog for the post, with dialog id 1 on the user's own post and 0 otherwise;
        // onDialogTopClick then offers delete for 1 and report for 0.
        case 2131362619: {
            stampAsyncOnClick(k.PHOTODETAIL_OTHERBTN, true);
            args.putInt("dialog_id", 0);
            args.putInt(
                    "dialog_id",
                    mSnsTimelinesPostsDto.user.identifier.equals(getSignupId()) ? 1
                            : 0);// 自分の投稿を開いた時
            SnsPhotoOptionDialogFragment.show(
                    getSupportFragmentManagerNotNull(), this, args);
            return;
        }
        // Opens the list of users who liked the post, using list_mode 2, with the post taken from
        // the tag.
        case 2131362624: {
            stampAsyncOnClick(k.PHOTODETAIL_LIKELISTBTN, true);
            args.putInt("list_mode", 2);
            args.putInt("from", getFromView());
            ApiResponseSnsTimelinesPostsDto data = (ApiResponseSnsTimelinesPostsDto) v.getTag();
            args.putString("id", data.identifier);

            Fragment nextFragment = new SnsUserListFragment();
            nextFragment.setArguments(args);
            nextFragment(nextFragment);
            setShowReviewAlertFlag();
        }
            break;
        // Only prompts unregistered users to sign up, and replays the click afterwards; for
        // registered users this case does nothing.
        case 2131362630: {
            ApiResponseSnsAccountsAccountDto data = (ApiResponseSnsAccountsAccountDto) v.getTag();
            if (!UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                showSignupWindow("100", "6", new FinishSnsLoginHandler() {

                    @Override
                    void onFinished(boolean isFinished) {
                        if (isFinished) {
                            onClick(v);
                        }
                    }
                });
            }
            return;
        }
        }
        // Reached when the switch breaks or no case matches: a view tagged "refresh" reloads the
        // comments.
        Object obj = v.getTag();
        if (obj instanceof String && "refresh".equals(obj)) {
            refresh();
        }
    }

    /**
     * Sets the flag first so the comment tap that may follow is ignored; the view's Integer tag
     * picks the log key, with 0 and 2 each logging their own key.
     */
    @Override
    public void onClickMentionUser(View view, String accountId) {
        onClickUrlOrMention = true;
        int type = (Integer) view.getTag();
        Logger.debug(TAG, "onClickMentionUser type=%SnsConstants id=%s", type, accountId);
        if (type == 0) {
            stampAsyncOnClick(k.PHOTODETAIL_REPLYPROFBTN);
        } else if (2 == type) {
            stampAsyncOnClick(k.PHOTODETAILCOMMENT_USERREPLYPROFBTN);
        }
        super.onClickMentionUser(view, accountId);
        try {
            setShowReviewAlertFlag();
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Sets the same flag as for mentions; only tag 0 is logged.
     */
    @Override
    public void onClickUrl(View view, String url) {
        onClickUrlOrMention = true;
        int type = (Integer) view.getTag();
        Logger.debug(TAG, "onClickUrl type=%SnsConstants url=%s", type, url);
        if (type == 0) {
            stampAsyncOnClick(k.PHOTODETAIL_URLBTN);
        }
        super.onClickUrl(view, url);
    }

    /**
     * Hides the tab widget before the base class handles the change.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        dismissTabWidget();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the arguments, creates the comment adapter only when a post parcel was passed, and
     * sets up the managers; onCreateViewExec later uses mAdapter to decide whether to load
     * comments or fetch the post first.
     */
    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        mContext = getActivityNotNull().getApplicationContext();

        Bundle args = getArguments();
        mSnsTimelinesPostsDto = (ApiResponseSnsTimelinesPostsDto) args.getParcelable(POST_DTO);
        mPostId = args.getString(POST_ID);
        mDisplayKeyboard = args.getBoolean(DISPLAY_KEYBORAD_FLAG);
        scrollToBottom = args.getBoolean(DO_SCROLL);
        // The call source defaults to FROM_OTHER when none was given.
        mCallSrc = args.getInt(FROM_SRC, CallThisSrc.FROM_OTHER);

        // DTOがある場合はDTOからの表示
        if (mSnsTimelinesPostsDto != null) {
            mAdapter = new SnsCommentAdapter(getActivityNotNull(), 0, false,
                    mSnsTimelinesPostsDto, getSignupId(), this, this);
        }

        mPage = START_PAGE;

        mUserInfoManager = UserInfoManager.getInstance(getActivityNotNull());
        mSnsManager = new SnsManager(getActivityNotNull());
        mSnsManager.setCallback(this);

        // Paired with CameranApp.removeAccount in onDestroyExec.
        if (mSnsTimelinesPostsDto != null) {
            CameranApp.addAccountList(mSnsTimelinesPostsDto.user);
        }

        mOnGlobalLayoutListener = new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older devices use
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        if (getActivityNotNull() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivityNotNull()).setCurrentFragment(this);
        }
        getFacebookUiHelper().onCreate(savedInstanceState);
    }

    /**
     * Wires the views. It then either attaches the existing adapter and starts the first comment
     * page, or fetches the post by id when there is no adapter yet.
     */
    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(2130903139, container, false);

        mListView = (ListView) view.findViewById(R.id.comment_list_view);
        mListView.setOnItemClickListener(this);
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // リプライ一覧View
        mReplyListView = (ListView) view.findViewById(R.id.sns_user_reply_listview);
        mReplyListView.setOnItemClickListener(this);

        View backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        postButton = (Button) view.findViewById(R.id.send_button);
        postButton.setOnClickListener(this);
        // Send starts disabled; the text watcher enables it once the input has non-blank text.
        postButton.setEnabled(false);
        postButton.setTextColor(Color.GRAY);

        sendTextView = (PartialEffectEditText) view.findViewById(R.id.send_edittext);
        // Limits the input to five lines of height, for example 200 px for a 40 px line height.
        sendTextView.setMaxHeight(sendTextView.getLineHeight() * 5);
        Bundle ops = sendTextView.getInputExtras(true);
        // Puts the input method extra that allows emoji entry, only when extras exist.
        if (ops != null) {
            ops.putBoolean("allowEmoji", true);
        }
        sendTextView.addTextChangedListener(mCommentTextWatcher);

        sendTextView.setOnFocusChangeListener(mCommentFocusChangeListener);

        // When the keyboard was requested the list starts at its end, otherwise at the top;
        // without an adapter the end position is skipped.
        if (mDisplayKeyboard) {
            if (mAdapter != null) {
                mListView.setSelectionFromTop(mAdapter.getCount(), 0);
            }
        } else {
            mListView.setSelectionFromTop(0, 0);
        }

        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            // Skipped when this instance still holds loaded comments, so a rebuilt view reuses
            // them.
            if (dto == null) {
                startSnsCommentTask();
            }
            if (mSnsTimelinesPostsDto != null) {
                // The follow state comes from the post owner's follow flag, and is true when there
                // is no post.
                mAdapter.setFollowFirstState(SnsConstants.flagTrue.equals(mSnsTimelinesPostsDto.user.follow));
            } else {
                mAdapter.setFollowFirstState(true);
            }
        } else {
            startSnsGetSingleFeedTask();
        }

        // リプライ一覧表示用Adapter設定
        mReplyUserAdapter = new SnsReplyUserAdapter(getActivityNotNull(), 0, false, null, false);
        mReplyListView.setAdapter(mReplyUserAdapter);
        mReplyListView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        try {
            getFacebookUiHelper().onDestroy();
        } catch (CoreException e) {
        }
        super.onDestroy();
    }

    /**
     * Cancels the comment request only while it is running and not already cancelled, then drops
     * the field either way.
     */
    @Override
    protected void onDestroyExec() {
        Logger.debug(TAG, "onDestroy");

        if (mSnsTimelinesPostsDto != null) {
            CameranApp.removeAccount(mSnsTimelinesPostsDto.user);
        }

        if (mCommentTask != null) {
            if (mCommentTask.getStatus() == AsyncTask.Status.RUNNING && mCommentTask.isCancelled() == false) {
                mCommentTask.cancel(true);
            }
            mCommentTask = null;
        }
    }

    /**
     * Logs a cancel; onDialogDismissClick does the same.
     */
    @Override
    public void onDialogCancel(int dialogId) {
        stampAsyncOnClick(k.PHOTODETAILOTHER_CANCELBTN);
    }

    @Override
    public void onDialogDismissClick(int dialogId) {
        onDialogCancel(dialogId);
    }

    /**
     * Logs two keys, then shares to Facebook once a valid token is found; with no network it shows
     * a toast instead.
     */
    @Override
    public void onDialogFacebookClick(int dialogId) {
        try {
            LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
            params.put(l.view_type, String.valueOf(getViewType()));
            stampKLAsync(k.TIMELINE_MENU_FACEBOOK, params, true);
            params = new LinkedHashMap<l, String>();
            params.put(l.sns_id, "0");
            stampAsync(k.PHOTODETAILOTHER_POSTBTN, params, true);

            if (!calvizo.core.http.AppUtils.isNetworkAvailable(getActivityNotNull())) {
                // ネットワークが未接続の場合。
                ToastUtil.showToast(getActivityNotNull(), 2131493481);
            } else {
                showProgress();
                FacebookManager manager = new FacebookManager(getActivityNotNull());
                manager.hasValidToken(new FacebookTokenCallback() {
                    @Override
                    public void onFinished() {
                        startFacebookShare();
                    }
                });
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Logs the mail menu and share keys, then opens mail; a CoreException is ignored.
     */
    @Override
    public void onDialogMailClick(int dialogId) {
        try {
            LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
            params.put(l.view_type, String.valueOf(getViewType()));
            stampKLAsync(k.PHOTO_VIEW_MENU_MAIL, params, true);

            params = new LinkedHashMap<l, String>();
            params.put(l.sns_id, "5");
            stampAsync(k.PHOTODETAILOTHER_POSTBTN, params, true);
            sendMail();
        } catch (CoreException e) {
        }

    }

    /**
     * For dialog 9999, the negative choice picks SUPPRESS_SSO as the Facebook login behaviour and
     * the positive choice picks SSO_WITH_FALLBACK. Both then check the account id for a registered
     * user or start authorization otherwise. The comment dialogs only log here.
     */
    @Override
    public void onDialogNegativeClick(int dialogId) {
        switch (dialogId) {
        case 9999:
            mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
            try {
                if (UserInfoManager.isRegistSns(this)) {
                    showProgress();
                    startCheckAccountIdTask(SnsConstants.facebookName);
                } else {
                    FacebookManager manager = new FacebookManager(this.getActivityNotNull());
                    mCurrentSnsName = SnsConstants.facebookName;
                    manager.setLoginBehavior(mFacebookLoginBehavior);
                    manager.authorize(-1, this);
                }
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        case DIALOG_ID_DELETE_COMMENT:
            stampAsync(k.DELETE_CANCEL_MY_COMMENT, true);
            break;
        case DIALOG_ID_REPORT_COMMENT:
            try {
                stampAsync(mSnsTimelinesPostsDto.user.identifier.equals(getSignupId()) ?  k.REPORT_CANCEL_OTHER_COMMENT_MY_PHOTO
                                : k.REPORT_CANCEL_OTHER_COMMENT_OTHER_PHOTO, true);
            } catch (Exception e) {
                Logger.logException(e);
            }
            break;
        }
    }

    /**
     * Confirmations start their requests: post report, photo delete, comment report or comment
     * delete. A CoreException, for example from getCommentId with no tapped comment, is logged and
     * nothing is sent.
     */
    @Override
    public void onDialogPositiveClick(int dialogId) {
        switch (dialogId) {
        case 9999:
            try {
                mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
                if (UserInfoManager.isRegistSns(this)) {
                    showProgress();
                    startCheckAccountIdTask(SnsConstants.facebookName);
                } else {
                    FacebookManager manager = new FacebookManager(
                            this.getActivityNotNull());
                    mCurrentSnsName = SnsConstants.facebookName;
                    manager.setLoginBehavior(mFacebookLoginBehavior);
                    manager.authorize(-1, this);
                }
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        case DIALOG_ID_INAPPROPRIATE:
            try {
                startSnsPostReportTask(mSnsTimelinesPostsDto.identifier);
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        case DIALOG_ID_DELETE_PHOTO:
            try {
                startDeletePhotoTask(getAppToken(), mSnsTimelinesPostsDto.identifier);
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        case DIALOG_ID_REPORT_COMMENT:
            try {
                stampAsyncOnClick(k.PHOTODETAILCOMMENT_REPORTBTN);
                LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
                params.put(l.com_id, getCommentId());
                params.put(l.photo_id, mSnsTimelinesPostsDto.identifier);
                stampAsync(mSnsTimelinesPostsDto.user.identifier.equals(getSignupId()) ?
                        k.REPORT_OTHER_COMMENT_MY_PHOTO : k.REPORT_OTHER_COMMENT_OTHER_PHOTO,
                        params);
                startCommentReportTask();
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        case DIALOG_ID_DELETE_COMMENT:
            try {
                LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
                params.put(l.com_id, getCommentId());
                params.put(l.photo_id, mSnsTimelinesPostsDto.identifier);
                stampAsync(k.DELETE_MY_COMMENT, params, true);

                startCommentDeleteTask();
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        }
    }

    /**
     * Top option of the post dialog. Id 0 reports the post, after sign-up for unregistered users;
     * id 1 asks to confirm deleting the user's own photo with DIALOG_ID_DELETE_PHOTO.
     */
    @Override
    public void onDialogTopClick(int dialogId) {
        switch (dialogId) {
        case 0:
            try {
                if (UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                    stampAsyncOnClick(k.PHOTODETAILOTHER_REPORTBTN);
                    showReportDialog();
                } else {
                    showSignupWindow("8", "16", new FinishSnsLoginHandler() {

                        @Override
                        void onFinished(boolean isFinished) {
                            if (isFinished) {
                                showReportDialog();
                            }
                        }
                    });
                }
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        case 1:
            try {
                Bundle args = new Bundle();
                args.putString("message",
                        getStringSafety(2131493689));
                args.putInt("dialog_id", DIALOG_ID_DELETE_PHOTO);
                args.putInt("mode", 2);
                args.putString("label_posi", getStringSafety(2131492929));
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        }
    }

    /**
     * Tweet for both post dialog ids. With no post a toast says so; otherwise it logs, shows
     * progress, and checks the account id for a registered user or the Twitter token otherwise
     * before opening the tweet screen.
     */
    @Override
    public void onDialogTweetClick(int dialogId) {
        switch (dialogId) {
        case 0:
        case 1:
            try {
                if (mSnsTimelinesPostsDto == null) {
                    ToastUtil.showToast(getActivityNotNull(), "no data");
                } else {
                    LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
                    params.put(l.sns_id, "1");
                    stampAsync(k.PHOTODETAILOTHER_POSTBTN, params, true);
                    showProgress();

                    if (UserInfoManager.isRegistSns(this)) {
                        startCheckAccountIdTask(SnsConstants.twitterName);
                    } else {
                        TwitterManager manager = new TwitterManager(getActivityNotNull());
                        manager.checkToken(new TwitterTokenCallback() {
                            @Override
                            public void onFinished() {
                                startTwitterTweetActivity();
                            }
                        });
                    }
                }
            } catch (CoreException e) {
                Logger.logException(e);
            }
            break;
        }
    }

    /**
     * These Facebook result callbacks take no action on this screen.
     */
    @Override
    public void onFacebookAuthCancel() {
    }

    @Override
    public void onFacebookAuthError(String errorMsg) {
    }

    @Override
    public void onFacebookAuthPermissionError(String errorMsg) {
    }

    @Override
    public void onFacebookAuthSuccess() {
    }

    @Override
    public void onFacebookLoginError(String message) {
    }

    @Override
    public void onFacebookShareError(String errorMsg) {
    }

    @Override
    public void onFacebookShareOAuthError(String errorMsg) {
    }

    @Override
    public void onFacebookSharePhotoError(String errorMsg) {
    }

    @Override
    public void onFacebookShareSuccess() {
    }

    /**
     * A tap on the comment list loads the next comment page when no request is running; a tap on a
     * candidate replaces the mention word before the cursor with that user's name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
            case R.id.comment_list_view:
                stampAsyncOnClick(k.PHOTODETAIL_COMMENTHISTORYBTN, true);
                if (mCommentTask == null) {
                    startSnsCommentTask();
                }
                break;
            case R.id.sns_user_reply_listview:
                // リプライユーザ選択時
                ApiResponseSnsReplyUserDto data = (ApiResponseSnsReplyUserDto) mReplyUserAdapter
                        .getItem(position);

                dismissListView();
                int selectedStringEndIndex = sendTextView.getSelectionStart();
                String viewString = sendTextView.getText().toString();
                // Needs a cursor and some text; a null word from searchReplyUserName means there
                // is nothing to replace.
                if (selectedStringEndIndex != -1 && viewString.length() > 0) {
                    String requestText = searchReplyUserName(viewString, selectedStringEndIndex, true);
                    if (requestText != null) {
                        int replayStartIndex = getStringTopIndex(viewString, selectedStringEndIndex);

                        // Cleanup mode ends once the start index is read, so later matching uses
                        // the patterns again.
                        if (deleteUsers != null) {
                            deleteUsers.clear();
                            deleteUsers = null;
                        }
                        // The word of length requestText.length() at replayStartIndex becomes
                        // editTextDisplayName plus a space; head and tail keep the rest of the
                        // text.
                        String head = viewString.substring(0, replayStartIndex);
                        String body = viewString.substring(replayStartIndex,
                                replayStartIndex + requestText.length());
                        String main = body.replace(requestText, data.editTextDisplayName + " ");
                        String tail = viewString.substring(replayStartIndex
                                + requestText.length());
                        String result = head + main + tail;

                        int footStart = replayStartIndex;
                        // Mentions at or after the insertion point shift by the growth plus the
                        // space: a 3-char word replaced by a 7-char name shifts them by 7 - 3 + 1
                        // = 5.
                        int numHandle = data.editTextDisplayName.length() - requestText.length() + 1;
                        for (ReplyUser userName : mReplyUserNameList) {
                            if (userName.startPosition >= footStart) {
                                userName.startPosition += numHandle;
                            }
                        }

                        // Added after the shift, so its own start stays at replayStartIndex.
                        mReplyUserNameList.add(new ReplyUser(replayStartIndex, data));
                        Logger.info(TAG, "addUser:" + data.displayName);
                        Logger.info(TAG, "listSize:" + mReplyUserNameList.size());

                        setTextFlag = true;
                        sendTextView.setText(result);
                        setTextFlag = true;
                        sendTextView.setEffect(mReplyUserNameList);
                        // The cursor goes after the inserted name and space; for example, start 10
                        // with a 7-char name puts it at 18.
                        sendTextView.setSelection(footStart + data.editTextDisplayName.length() + 1);
                    }
                }

                // Cleanup mode is ended on every candidate tap, even when no word was replaced.
                if (deleteUsers != null) {
                    deleteUsers.clear();
                    deleteUsers = null;
                }
                break;
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * For the post owner, logs the time on screen since mStartTime, with target id, segment and
     * stayed time, plus the root; with no post only the root is sent.
     */
    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        try {
            getFacebookUiHelper().onPause();

            UserInfoManager manager = UserInfoManager.getInstance(mContext);
            LinkedHashMap<l, String> params = MTLUserLogger.createRIDDOption(mContext);
            if (mSnsTimelinesPostsDto != null) {
                long endTime = System.currentTimeMillis();
                String userId = mSnsTimelinesPostsDto.user.identifier;
                ActivityLogger.logStayedTime(mContext, userId,
                        StayedTimeTarget.photo_detail, mStartTime, endTime);

                params.put(l.target_id, userId);
                params.put(l.target_segment,
                        ActivityLogger.getTargetSegment(mContext, userId,
                                mSnsTimelinesPostsDto.user.userType));
                params.put(l.stayed_time, manager.getStayedTimeOnPageType(userId,
                        StayedTimeTarget.photo_detail));
            }
            params.put(l.root, String.valueOf(CallThisSrc.convertRootValue(mCallSrc)));
            stampAsync(k.PHOTODETAIL_START, params, true);
        } catch (CoreException e) {
        }
        super.onPause();
    }

    /**
     * Starts the stay timer, opens the keyboard once if it was requested or hides it otherwise,
     * then shows the review alert when due and stamps the screen.
     */
    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        mStartTime = System.currentTimeMillis();
        dismissTabWidget();

        // キーボード表示の指定があれば入力状態にする
        if (mDisplayKeyboard) {
            sendTextView.requestFocus();
            showSoftInput(sendTextView);
            mDisplayKeyboard = false;
        } else {
            hideSoftInput();
        }
        try {
            showReviewAlert();
            setShowReviewAlertFlag();
            getFacebookUiHelper().onResume();
            stampScreen(k.PHOTODETAIL_START);
        } catch (CoreException e) {
        }
    }

    /**
     * Saves the Facebook helper's state after the base class; a CoreException is ignored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug("onSaveInstanceState");

        super.onSaveInstanceState(outState);
        try {
            getFacebookUiHelper().onSaveInstanceState(outState);
        } catch (CoreException e) {
        }
    }

    /**
     * Cancel and error show the same toast.
     */
    @Override
    public void onTwitterAuthCancel() {
        try {
            ToastUtil.showToast(getActivityNotNull(), 2131493738);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onTwitterAuthError(String errorMsg) {
        try {
            ToastUtil.showToast(getActivityNotNull(), 2131493738);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * For a registered user, the Twitter id must match the stored one before the account is
     * modified; on a mismatch the Twitter login is dropped with a toast. An unregistered user goes
     * to the tweet screen.
     */
    @Override
    public void onTwitterAuthSuccess() {
        Logger.debug(TAG, "onTwitterAuthSuccess");
        try {
            if (UserInfoManager.isRegistSns(SnsCommentFragment.this)) {
                TwitterManager manager = new TwitterManager(getActivityNotNull());
                if (idsIdCheck(manager.getInfoManager().c(), mUserInfoManager.getIdsTwitterId())) {
                    startSnsAccountModifyWithUniqueCheck();
                } else {
                    dismissProgress();
                    manager.logout();
                    ToastUtil.showToast(getActivityNotNull(), 2131493467);
                }
            } else {
                startTwitterTweetActivity();
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }

    }

    @Override
    public void onTwitterLoginError(String errorMsg) {
    }

    @Override
    public void onTwitterShareError(String errorMsg) {
    }

    @Override
    public void onTwitterShareOAuthError(String errorMsg) {
    }

    @Override
    public void onTwitterSharePhotoError(String errorMsg) {
    }

    @Override
    public void onTwitterShareSuccess() {
    }

    /**
     * Dialog id of the comment option dialog; onClickDialogDismiss logs only for this id.
     */
    public static final int COMMENT_OPTION_ID = 1;
    
    /**
     * Result of a post like. The task field is cleared first so the next tap can start a request;
     * on success, identifier and myLike are copied from the response into the tapped post.
     */
    private AsyncTaskCallback<ApiResponseSnsPostLikeDto> mPostLikesAddCallback = new AsyncTaskCallback<ApiResponseSnsPostLikeDto>() {

        @Override
        public void onPostExecute(ApiResponseSnsPostLikeDto res, CoreException e) {
            mPostLikesAddTask = null;
            if (e == null && res != null) {
                // 値の更新
                String tagId;
                tagId = res.identifier;
                mTimelinesPostsDto.identifier = tagId;
                mTimelinesPostsDto.myLike = res.myLike;
                // 一覧を再度更新
                mAdapter.notifyDataSetChanged();
            } else {
                // For error 700 the message comes from TimelineApiErrorManager; when
                // handleErrorCode handles the code, no dialog is shown.
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.like_error_post);
                if (e != null && e.getErrorCode() == 700) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                }
                if (e != null) {
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }
        }

        @Override
        public ApiResponseSnsPostLikeDto getResponseDtoClass(String json)
                throws CoreException {
            ApiResponseSnsPostLikeDto resDto = super.getResponseDtoClass(json);
            return resDto;
        }
    };

    /**
     * Same handling for removing a post like, with the delete error message.
     */
    private AsyncTaskCallback<ApiResponseSnsPostLikeDto> mPostLikesDeleteCallback = new AsyncTaskCallback<ApiResponseSnsPostLikeDto>() {

        @Override
        public void onPostExecute(ApiResponseSnsPostLikeDto res, CoreException e) {
            mPostLikesDeleteTask = null;
            if (e == null && res != null) {
                // 値の更新
                String tagId;
                tagId = res.identifier;
                Logger.debug(TAG, "POST最新のID%sをセット", tagId);
                mTimelinesPostsDto.identifier = tagId;
                mTimelinesPostsDto.myLike = res.myLike;
                // 一覧を再度更新
                mAdapter.notifyDataSetChanged();
            } else {
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.like_error_delete);
                if (e != null && e.getErrorCode() == 700) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                }
                if (e != null) {
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }
        }

        @Override
        public ApiResponseSnsPostLikeDto getResponseDtoClass(String json)
                throws CoreException {
            ApiResponseSnsPostLikeDto resDto = super.getResponseDtoClass(json);
            return resDto;
        }
    };

    /**
     * Result of a comment like. Success removes the running entry for the response identifier;
     * failure shows the like error dialog unless the error code is handled.
     */
    private AsyncTaskCallback<ApiResponseSnsPostLikeDto> mPostCommentLikesAddCallback = new AsyncTaskCallback<ApiResponseSnsPostLikeDto>() {

        @Override
        public void onPostExecute(ApiResponseSnsPostLikeDto res, CoreException e) {
            mPostLikesAddTask = null;
            if (e == null && res != null) {
                // 値の更新
                String tagId = null;
                tagId = res.identifier;
                deleteRunningLikeTask(tagId);
            } else {
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.like_error_post);
                if (e != null && e.getErrorCode() == 700) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                }
                if (e != null) {
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }
        }

        @Override
        public ApiResponseSnsPostLikeDto getResponseDtoClass(String json)
                throws CoreException {
            ApiResponseSnsPostLikeDto resDto = super.getResponseDtoClass(json);
            return resDto;
        }
    };

    /**
     * Same handling for removing a comment like.
     */
    private AsyncTaskCallback<ApiResponseSnsPostLikeDto> mDeleteCommentLikesCallback = new AsyncTaskCallback<ApiResponseSnsPostLikeDto>() {

        @Override
        public void onPostExecute(ApiResponseSnsPostLikeDto res, CoreException e) {
            mPostLikesDeleteTask = null;
            if (e == null && res != null) {
                String tagId;
                tagId = res.identifier;
                deleteRunningLikeTask(tagId);
            } else {
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.like_error_delete);
                if (e != null && e.getErrorCode() == 700) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                }
                if (e != null) {
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }
        }

        @Override
        public ApiResponseSnsPostLikeDto getResponseDtoClass(String json)
                throws CoreException {
            ApiResponseSnsPostLikeDto resDto = super.getResponseDtoClass(json);
            return resDto;
        }
    };

    private AsyncTaskCallback<ApiResponseSnsCommentsDto> mCommentCallback = new AsyncTaskCallback<ApiResponseSnsCommentsDto>() {

        @Override
        public void onPostExecute(ApiResponseSnsCommentsDto res, CoreException e) {
            if (e == null && res != null) {
                // The first response becomes dto; later pages are appended; mPage takes the
                // server's page each time.
                if (dto == null) {
                    dto = res;
                    mPage = res.page;
                } else {
                    dto.comments.addAll(res.comments);
                    mPage = res.page;
                }

                // The adapter gets only the new page. All data counts as loaded when totalNum is
                // 10 or less: 8 marks everything loaded and 25 does not.
                mAdapter.setValue(res.comments);
                mAdapter.setAllDataLoadedState(res.totalNum <= 10);
                mCommentTask = null;
                mAdapter.notifyDataSetChanged();
            } else {
                // For any error code the message comes from TimelineApiErrorManager; codes it
                // handles show no dialog.
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.error_get);
                if (e != null) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }
        }
    };

    /**
     * Result of posting a comment; progress is dismissed first on every outcome.
     */
    private AsyncTaskCallback<ApiResponseDto> mPostCommentCallback = new AsyncTaskCallback<ApiResponseDto>() {

        @Override
        public ApiResponseDto getResponseDtoClass(String json) throws CoreException {
            ApiResponseDto resDto = super.getResponseDtoClass(json);
            return resDto;
        }

        @Override
        public void onPostExecute(ApiResponseDto res, CoreException e) {
            dismissProgress();
            if (e == null && res != null) {
                mUserInfoManager.addPostNum(UserInfoManager.POST_NUM_COMMENT);
                // Clearing the text runs the watcher with empty input, so no search starts and the
                // send button goes back to disabled.
                sendTextView.setText("");

                Bundle b = new Bundle();
                b.putString("message",
                        getStringSafety(R.string.complete_post_comment));
                b.putInt("mode", 1);
                b.putInt("dialog_id", 0);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);

            } else {
                // On failure the request body is dropped; only error 700 replaces the default
                // message.
                postCommentDto = null;
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.comment_error_post);
                if (e != null && e.getErrorCode() == 700) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                }
                if (e != null) {
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        mPostCommentTask = null;
                        return;
                    }
                }
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }

            // Cleared on every outcome, including the handled-error return above, so sending is
            // possible again.
            mPostCommentTask = null;
        }
    };

    /**
     * Result of fetching the post by id; any access token in the response is saved while it is
     * parsed.
     */
    private AsyncTaskCallback<ApiResponseSnsTimelinesDto> mTimelinesCallback = new AsyncTaskCallback<ApiResponseSnsTimelinesDto>() {
        @Override
        public ApiResponseSnsTimelinesDto getResponseDtoClass(String json)
                throws CoreException {
            ApiResponseSnsTimelinesDto res = super.getResponseDtoClass(json);
            if (res != null && !calvizo.core.http.StringUtils.equalsNull(res.accessToken)) {
                mUserInfoManager.save(res.accessToken);
            }
            return res;
        }

        @Override
        public void onPostExecute(ApiResponseSnsTimelinesDto res, CoreException e) {
            dismissProgress();
            if (e == null && res != null) {
                // The first post becomes the screen's post. The adapter must exist before
                // startSnsCommentTask, which sets its load state.
                mSnsTimelinesPostsDto = res.posts.get(0);

                // 値の更新
                mAdapter = new SnsCommentAdapter(getActivityNotNull(), 0, false,
                        mSnsTimelinesPostsDto, getSignupId(), SnsCommentFragment.this,
                        SnsCommentFragment.this);
                mPage = START_PAGE;
                postButton.setEnabled(false);
                postButton.setTextColor(Color.GRAY);
                mListView.setAdapter(mAdapter);
                startSnsCommentTask();
                mAdapter.setFollowFirstState(SnsConstants.flagTrue
                        .equals(mSnsTimelinesPostsDto.user.follow));
            } else {
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.error_get);
                if (e != null) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                // The error dialog here carries dialog id 0.
                b.putInt("dialog_id", 0);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(),
                        SnsCommentFragment.this, b);
            }
        }
    };
    /**
     * Result of reporting the post: a success dialog with dialog id 0, or the report error dialog
     * unless the error code is handled.
     */
    private AsyncTaskCallback<ApiResponseDto> mPostReportCallback = new AsyncTaskCallback<ApiResponseDto>() {
        @Override
        public void onPostExecute(ApiResponseDto res, CoreException e) {
            dismissProgress();
            if (e == null && res != null) {
                // レポート完了
                Bundle b = new Bundle();
                b.putString("message",
                        getStringSafety(R.string.message_report_complete));
                b.putInt("mode", 1);
                b.putInt("dialog_id", 0);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            } else {
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.report_error_post);
                if (e != null) {
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }

                // Dialogを表示させる
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }
        }
    };
    /**
     * Result of deleting the photo. Success updates the follow list for the owner, removes the
     * post from the four caches and shows the deleted dialog with dialog id 1. No response and no
     * error falls through to the error dialog.
     */
    private AsyncTaskCallback<ApiResponseDto> mDeletePhotoCallback = new AsyncTaskCallback<ApiResponseDto>() {
        @Override
        public void onPostExecute(ApiResponseDto res, CoreException e) {
            dismissProgress();
            if (e == null) {
                if (res != null) {
                    Logger.info(TAG, "before followString:" + getAllFollowString(true));
                    removeFollowListFromPostId(mSnsTimelinesPostsDto.user.identifier, false, false);
                    Logger.info(TAG, "after followString:" + getAllFollowString(true));
                    // キャッシュデータから該当写真を削除
                    removeFromTimelineCacheData(mSnsTimelinesPostsDto);
                    removeFromTrendsNewCacheData(mSnsTimelinesPostsDto);
                    removeFromPopularCacheData(mSnsTimelinesPostsDto);
                    removeFromMyAccountCacheData(mSnsTimelinesPostsDto);// 自分のデータ消す用

                    // 写真削除完了
                    Bundle b = new Bundle();
                    b.putString("message",
                            getStringSafety(R.string.message_post_deleted));
                    b.putInt("mode", 1);
                    b.putInt("dialog_id", 1);
                    SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
                    return;
                }
            }
            String title = getStringSafety(R.string.app_name);
            String message = getStringSafety(R.string.delete_error_post);
            if (e != null) {
                Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                    return;
                }
            }
            // Dialogを表示させる
            Bundle b = new Bundle();
            b.putString("message", message);
            b.putString("title", title);
            b.putInt("mode", 1);
            SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
        }

        @Override
        public ApiResponseDto getResponseDtoClass(String json)
                throws CoreException {
            ApiResponseDto res = super.getResponseDtoClass(json);
            return res;
        }

    };
    /**
     * Result of deleting a comment. The field is cleared and progress dismissed first; with no
     * loaded comments nothing else happens.
     */
    private AsyncTaskCallback<ApiResponseDto> mDeleteCommentCallback = new AsyncTaskCallback<ApiResponseDto>() {
        @Override
        public void onPostExecute(ApiResponseDto res, CoreException e) {
            dismissProgress();
            mDeleteCommentTask = null;
            Bundle b = null;
            if (e == null && res != null) {
                if (dto == null) {
                    return;
                }
                // 該当コメントを消す
                for (ApiResponseSnsCommentsCommentDto d : dto.comments) {
                    // Removes the first comment whose id equals the tapped comment's id; break
                    // ends the loop right after the removal.
                    if (d.identifier.equals(mClickCommentData.identifier)) {
                        dto.comments.remove(d);
                        break;
                    }
                }

                // 値の更新
                mAdapter.notifyDataSetChanged();
                // デリート完了
                b = new Bundle();
                b.putString("message",
                        getStringSafety(R.string.message_comment_deleted));
                b.putInt("mode", 1);
                b.putInt("dialog_id", 0);

            } else {
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.errmsg_delete_comment);
                if (e != null) {
                    message = TimelineApiErrorManager.getErrorMsg(e.getErrorCode());
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }
                b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
            }

            // One dialog is shown for both outcomes; only the success bundle carries dialog id 0.
            SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
        }
    };
    /**
     * Result of reporting a comment; the field is cleared so another report can start.
     */
    private AsyncTaskCallback<ApiResponseDto> mReportCommentCallback = new AsyncTaskCallback<ApiResponseDto>() {
        @Override
        public void onPostExecute(ApiResponseDto res, CoreException e) {
            dismissProgress();
            mReportCommentTask = null;
            if (e == null && res != null) {
                // レポート完了
                Bundle b = new Bundle();
                b.putString("message",
                        getStringSafety(R.string.message_report_complete));
                b.putInt("mode", 1);
                b.putInt("dialog_id", 0);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            } else {
                String title = getStringSafety(R.string.app_name);
                String message = getStringSafety(R.string.report_error_post);
                if (e != null) {
                    Logger.warn(TAG, "ErrorCode:" + e.getErrorCode());
                    if (TimelineApiErrorManager.handleErrorCode(getActivityNotNull(), e.getErrorCode())) {
                        return;
                    }
                }

                // Dialogを表示させる
                Bundle b = new Bundle();
                b.putString("message", message);
                b.putString("title", title);
                b.putInt("mode", 1);
                SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), SnsCommentFragment.this, b);
            }
        }
    };

    // ReplyCallback
    private AsyncTaskCallback<ApiResponseSnsReplyUsersDto> mReplyListCallback = new AsyncTaskCallback<ApiResponseSnsReplyUsersDto>() {
        // Result of a reply user search. Candidates already mentioned are dropped; then, while the
        // list is shown, mentions broken by edits are removed from the list and the text.
        @Override
        public void onPostExecute(ApiResponseSnsReplyUsersDto res, CoreException e) {
            if (e == null && res != null) {
                if (res.users != null) {
                    List<ApiResponseSnsReplyUserDto> selectUsers = new ArrayList<ApiResponseSnsReplyUserDto>();
                    for (ApiResponseSnsReplyUserDto data : res.users) {
                        if (!isSelectedUser(data)) {
                            selectUsers.add(data);
                        }
                    }
                    mReplyUserAdapter.addAll(selectUsers);

                    // ここで送られてきた文字で検索をまたかけて、残っていないユーザがいればこれ除去
                    if (mReplyListView.getVisibility() == View.VISIBLE) {
                        deleteUsers = new ArrayList<ReplyUser>();
                        String currentText = sendTextView.getText().toString();
                        for (ReplyUser user : mReplyUserNameList) {
                            // Only a mention whose name no longer stands at its position is gone;
                            // the others stay in the text and in the list.
                            if (!currentText.startsWith(user.data.editTextDisplayName, user.startPosition)) {
                                deleteUsers.add(user);
                            }
                        }
                        mReplyUserNameList.removeAll(deleteUsers);
                        // When any were removed, searchReplyUserName and getStringTopIndex work in
                        // cleanup mode. The span at the first removed mention's start, as long as
                        // "@" plus its displayName, is cut from the text if it equals that string,
                        // and the cursor moves to that start.
                        if (deleteUsers.size() > 0) {
                            int selectedStringEndIndex = sendTextView.getSelectionStart();
                            String editText = sendTextView.getText().toString();

                            String requestText = searchReplyUserName(editText,
                                    selectedStringEndIndex, true);
                            int replayStartIndex = getStringTopIndex(editText,
                                    selectedStringEndIndex);

                            String head = editText.substring(0, replayStartIndex);
                            String body = editText.substring(replayStartIndex,
                                    replayStartIndex + requestText.length());
                            String main = body.replace(requestText, "");
                            String tail = editText.substring(replayStartIndex
                                    + requestText.length());
                            String result = head + main + tail;

                            // The flag makes the watcher hide and clear the candidates for this
                            // setText, so the emptiness check below then hides the list.
                            setTextFlag = true;
                            sendTextView.setText(result);
                            setTextFlag = true;
                            sendTextView.setEffect(mReplyUserNameList);
                            sendTextView.setSelection(replayStartIndex);
                        }
                        // Cleanup mode ends here whether or not anything was removed.
                        deleteUsers = null;
                    }

                    // The list is shown only when at least one candidate is left.
                    if (mReplyUserAdapter.isEmpty()) {
                        dismissListView();
                    } else {
                        showReplyListView();
                    }
                }
            }
        }
    };

    /**
     * 投稿詳細への遷移元を示す
     */
    public static class CallThisSrc {

        /**
         * These values come in as the FROM_SRC argument; getViewType, getFromView and
         * convertRootValue each map them to their own numbers.
         */
        public static final int FROM_OTHER          = 0; // 判断できない場合
        public static final int FROM_LOOK_COMMENT   = 1; // コメントの一部からの遷移
        public static final int FROM_DO_COMMENT     = 2; // コメントボタンからの遷移
        public static final int FROM_CLICK_PHOTO    = 3; // 写真からの遷移
        public static final int FROM_POPULAR        = 4; // 人気投稿からの遷移
        public static final int FROM_LATEST         = 5; // 最新投稿からの遷移
        public static final int FROM_MY_PROFILE     = 6; // マイプロフィールからの遷移
        public static final int FROM_OTHERS_PROFILE = 7; // 他人のプロフィールからの遷移
        public static final int FROM_NOTIFICATION   = 8; // お知らせから
        public static final int FROM_URL_SCHEME     = 9; // URLスキームからの遷移

        /**
         * 遷移元をログで使う root パラメータの値に変換する
         * 
         * @return root パラメータの値
         */
        public static int convertRootValue(int callSrc) {
            // The default of 6 covers FROM_OTHER and FROM_URL_SCHEME. For example, FROM_POPULAR
            // and FROM_LATEST both give 1, and FROM_NOTIFICATION gives 3.
            int versionRoot = 6;
            switch (callSrc) {
            case FROM_LOOK_COMMENT:
            case FROM_DO_COMMENT:
            case FROM_CLICK_PHOTO:
                versionRoot = 0;
                break;

            case FROM_LATEST:
            case FROM_POPULAR:
                versionRoot = 1;
                break;

            case FROM_MY_PROFILE:
                versionRoot = 4;
                break;
            case FROM_OTHERS_PROFILE:
                versionRoot = 5;
                
                break;
            case FROM_NOTIFICATION:
                versionRoot = 3;
                break;

            }
            return versionRoot;
        }
    }

}
