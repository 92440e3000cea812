/*
 * Shows one post with its comment list and a comment input box, and handles every tap, like,
 * report, delete, mention and share on that screen. onInitView reads the arguments into post,
 * postIdentifier, the keyboard and scroll flags and tweetCallSource, and builds the adapter only
 * when a post DTO was passed. createContentView then wires the views and either loads the comments
 * or first fetches the single post by id. onViewReady dispatches taps by view id. API work runs in
 * tasks held in fields, and a null check on those fields keeps a second request of the same kind
 * from starting. Confirmation dialogs report back through onPositiveClick and onNegativeClick,
 * keyed by the dialog_id given when each dialog was shown.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.PhotoDetailViewActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSingleTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInputSuggestDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPopularPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.filters.SnsCallback;
import jp.co.solnevan.mtl.cameran.android.filters.SnsLoginManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestAdapter;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsCommentAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsCommentDeleteTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsCommentReportTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPhotoDeleteTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostLikesAddTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostLikesDeleteTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostReportTask;
import jp.co.solnevan.mtl.cameran.android.util.CacheUtils;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.MentionUtils;
import jp.co.solnevan.mtl.cameran.android.util.RealmHelper;
import jp.co.solnevan.mtl.cameran.android.util.UnicodeTextUtils;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.util.log.StayedTimeTarget;
import jp.co.solnevan.mtl.cameran.android.view.PartialEffectEditText;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

import org.json.JSONException;

import calvizo.lib.json.parser.JsonParser;
import calvizo.core.exception.CoreException;
import calvizo.core.http.CollectionUtils;
import calvizo.core.http.StringUtils;

public class SnsCommentFragment extends SnsShareBaseFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener, DialogCallback, CommentOptionListener,
    PhotoOptionListener, SnsCallback {

  /**
   * Keys of the arguments Bundle; onInitView reads the post DTO, post id, keyboard flag, scroll
   * flag and call source through these names.
   */
  public static String ARG_POST_DTO = "post_dto";
  public static String ARG_POST_ID = "post_id";
  public static String ARG_DISPLAY_KEYBOARD_FLAG = "display_keyboard_flag";
  public static String ARG_DO_SCROLL = "do_scroll";
  public static String ARG_FROM_SRC = "from_src";
  public static String ARG_DELETE_POST_ID = "delete_post_id";
  static final String TAG = SnsCommentFragment.class.getSimpleName();
  private final int MAX_COMMENT_LENGTH = 100;
  PartialEffectEditText mCommentEditText;
  Button mSendButton;
  ListView mListView;
  SnsCommentAdapter mCommentAdapter;
  /**
   * Comment-list request; onItemClick reloads only while this is null, and releaseResources
   * cancels it if it is still running.
   */
  ApiBaseTask<ApiRequestSnsCommentDto, ApiResponseSnsCommentsDto> mCommentsTask;
  ApiResponseSnsCommentsDto mCommentsDto;
  /**
   * Page value sent with each comment request, kept as a string; it starts at "0" and
   * resetComments puts it back to "0".
   */
  String mCommentsPage;
  /**
   * While non-null, postComment builds no new request and the send button does nothing, so a
   * double tap cannot post the same text twice.
   */
  ApiBaseTask<ApiRequestSnsPostCommentDto, ApiResponseDto> mPostCommentTask;
  ApiRequestSnsPostCommentDto mPostCommentRequest;
  /**
   * Post row whose like label was tapped; incrementLikeCount and decrementLikeCount change its
   * count and flag before the server answers.
   */
  ApiResponseSnsTimelinesPostsDto mLikedPost;
  /**
   * Like and unlike tasks, shared by post likes and comment likes; a post like toggle starts only
   * while both are null.
   */
  SnsPostLikesAddTask mLikeTask;
  SnsPostLikesDeleteTask mUnlikeTask;
  SnsPostReportTask mPostReportTask;
  SnsPhotoDeleteTask mPhotoDeleteTask;
  /**
   * Comment whose row was tapped last; the get helpers, insertMentionText, reportComment and
   * deleteComment read it, and the helpers throw CoreException when it is missing.
   */
  ApiResponseSnsCommentsCommentDto mClickedComment;
  SnsCommentDeleteTask mCommentDeleteTask;
  SnsCommentReportTask mCommentReportTask;
  /**
   * Id used by loadSinglePost when no post DTO came with the arguments.
   */
  private String postIdentifier;
  /**
   * Read once: onResume focuses the input and shows the keyboard, then clears it so later resumes
   * hide the keyboard instead.
   */
  private boolean displayKeyboard;
  /**
   * Start of the stay interval that onPause logs, from this value to the current time.
   */
  private long resumeTimeMillis;
  /**
   * Set by insertMentionText when the post's user has userType 2; the send handler then logs 5680
   * instead of trackEvent(150090).
   */
  private boolean repliedOnOfficialPost;
  private View.OnFocusChangeListener focusListener = new CommentFocusListener(this);
  boolean doScroll;
  /**
   * Opened in createContentView and closed in onDestroyView, so it lives for one view at a time
   * and is handed to the input box's init.
   */
  Realm realm;
  /**
   * Created in onInitView and registered in createContentView, so onInitView must run first for a
   * real listener to be attached.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  private TextView suggestHeaderView;
  /**
   * One callback object per request kind, each bound to this fragment and passed to the matching
   * task when it is created.
   */
  private Callback<ApiResponseSnsTimelinesDto> timelineCallback = new TimelineResponseCallback(this);
  private Callback<ApiResponseSnsPostLikeDto> postLikeCallback = new PostLikeCallback(this);
  private Callback<ApiResponseSnsPostLikeDto> commentLikeCallback = new CommentLikeCallback(this);
  private Callback<ApiResponseSnsPostLikeDto> postUnlikeCallback = new PostUnlikeCallback(this);
  private Callback<ApiResponseSnsPostLikeDto> commentUnlikeCallback = new CommentUnlikeCallback(this);
  private Callback<ApiResponseDto> postReportCallback = new ReportCallback(this);
  private Callback<ApiResponseSnsCommentsDto> commentsCallback = new CommentsLoadCallback(this);
  private Callback<ApiResponseDto> postCommentCallback = new CommentPostCallback(this);
  private Callback<ApiResponseDto> photoDeleteCallback = new DeletePhotoCallback(this);
  private Callback<ApiResponseDto> commentDeleteCallback = new DeleteCommentCallback(this);
  private Callback<ApiResponseDto> commentReportCallback = new ReportCommentCallback(this);
  /**
   * Comment ids whose like was toggled here; hasLikedComment blocks a second toggle on the same id
   * until removeLikedComment drops it.
   */
  Map<String, ApiResponseSnsCommentsCommentDto> likedCommentsMap = new HashMap<String, ApiResponseSnsCommentsCommentDto>();
  /**
   * Mentions added by replies; they are copied back into the input box each time the view is
   * rebuilt and cleared in onInitView.
   */
  List<InputSuggestItem> suggestList = new ArrayList<InputSuggestItem>();
  /**
   * Set by the URL, mention and hashtag handlers and read by checkClickAllowed.
   */
  private boolean suppressClick = false;

  public SnsCommentFragment() {
    super();
  }

  /**
   * Sends a delete for the selected comment of the current post. It only runs when no delete task
   * is held and a post is present. Progress is shown before getClickedCommentId, which throws when
   * no comment is selected.
   */
  private void deleteComment() throws CoreException {
    if (mCommentDeleteTask == null && post != null) {
      showProgress();
      mCommentDeleteTask = new SnsCommentDeleteTask(requireActivity(), commentDeleteCallback);
      mCommentDeleteTask.deleteComment(
          getAccountId(),
          post.identifier,
          getClickedCommentId());
    }
  }

  /**
   * Same pattern as deleteComment, but it reports the selected comment instead; at most one report
   * task is started while the field is set.
   */
  private void reportComment() throws CoreException {
    if (mCommentReportTask == null && post != null) {
      showProgress();
      mCommentReportTask = new SnsCommentReportTask(requireActivity(), commentReportCallback);
      mCommentReportTask.reportComment(
          getAccountId(),
          post.identifier,
          getClickedCommentId());
    }
  }

  /**
   * Turns tweetCallSource into the "from" value that the user-list screens receive. For example,
   * sources 1, 2 or 3 give 2, 4 gives 3, 6 gives 7, and any value not listed, such as 0 or 8,
   * gives 0.
   */
  private int getFromCode() {
    int from;

    switch (tweetCallSource) {
      case 1:
      case 2:
      case 3:
        from = 2;
        break;
      case 4:
        from = 3;
        break;
      case 5:
        from = 4;
        break;
      case 6:
        from = 7;
        break;
      case 7:
        from = 8;
        break;
      default:
        from = 0;
        break;
    }

    return from;
  }

  /**
   * Records the comment in likedCommentsMap under its id; a later put for the same id replaces the
   * entry.
   */
  void putLikedComment(String commendId, ApiResponseSnsCommentsCommentDto comment) {
    likedCommentsMap.put(commendId, comment);
  }

  /**
   * Removes the post from the cached timeline in cache slot 0. It parses the JSON, finds the first
   * entry with the same identifier, skips null entries, and writes the list back only when it
   * found a match. A missing cache or a null posts list leaves the cache untouched. The post
   * argument must have a non-null identifier.
   */
  void removePostFromTimeline(ApiResponseSnsTimelinesPostsDto post) throws CoreException {
    String jsonStr = CacheUtils.readCache(requireActivity(), 0);
    JsonParser parser = new JsonParser();
    ApiResponseSnsTimelinesDto dto = parser.fromJson(jsonStr, ApiResponseSnsTimelinesDto.class);

    if (dto == null || dto.posts == null) {
      return;
    }

    ApiResponseSnsTimelinesPostsDto removePost = null;
    for (ApiResponseSnsTimelinesPostsDto item : dto.posts) {
      if (null == item) {
        continue;
      }
      if (post.identifier.equals(item.identifier)) {
        removePost = item;
        break;
      }
    }

    if (removePost != null) {
      dto.posts.remove(removePost);

      jsonStr = new JsonParser().toJson(dto);
      CacheUtils.writeCache(requireActivity(), jsonStr, 0);
    }
  }

  /**
   * Empties the loaded comments in the DTO and the adapter, rewinds the page to "0", and requests
   * the list again from the start.
   */
  private void resetComments() throws CoreException {

    if (mCommentsDto != null) {
      mCommentsDto.comments.clear();
    }
    mCommentsDto = null;
    if (mCommentAdapter != null) {
      mCommentAdapter.clear();
    }
    mCommentsPage = "0";
    loadComments();
  }

  /**
   * Builds the request from the account token, the current page and the post id. The adapter is
   * switched to display mode 1 and invalidated before the task starts. A token is required only
   * when the activity user is registered. Nothing happens when post is null.
   */
  final void loadComments() throws CoreException {
    if (post != null) {
      ApiRequestSnsCommentDto requestDto = new ApiRequestSnsCommentDto();
      requestDto.token = getAccountId();
      requestDto.page = mCommentsPage;
      requestDto.id = post.identifier;
      mCommentAdapter.setDisplayMode(1);
      mCommentAdapter.notifyDataSetInvalidated();
      mCommentsTask = new FetchCommentsTask(this, requireActivity(), commentsCallback);
      mCommentsTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
      mCommentsTask.start(requestDto);
    }
  }

  /**
   * Optimistic update: mLikedPost must be set first, and its count and flag change before the add
   * request is sent, so the list shows the new count at once.
   */
  final void incrementLikeCount() {
    mLikedPost.likeCount++;
    mLikedPost.myLike = SnsConstants.flagTrue;
    mCommentAdapter.notifyDataSetChanged();
  }

  /**
   * Mirror of incrementLikeCount for an unlike; a count of 0 becomes -1 here without any check.
   */
  final void decrementLikeCount() {
    mLikedPost.likeCount--;
    mLikedPost.myLike = SnsConstants.flagFalse;
    mCommentAdapter.notifyDataSetChanged();
  }

  /**
   * Used when the fragment got only a post id: it shows progress, fetches that one post with
   * timelineCallback, and registers the task with addAsyncTask.
   */
  private void loadSinglePost() throws CoreException {
    showProgress();
    ApiRequestSnsSingleTimelinesDto dto = new ApiRequestSnsSingleTimelinesDto();
    dto.token = getAccountId();
    dto.identifier = postIdentifier;
    ApiBaseTask<ApiRequestSnsSingleTimelinesDto, ApiResponseSnsTimelinesDto> task = new FetchSingleTimelineTask(this,
        requireActivity(), timelineCallback);
    task.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
    task.start(dto);
    addAsyncTask(task);
  }

  // A tap that a link or mention inside the comment already handled is swallowed once.
  private boolean checkClickAllowed() {
    try {
      // Pauses 50 ms on the calling thread before the flag is read.
      Thread.sleep(50);
    } catch (InterruptedException e) {
    }

    // Reading the flag also clears it, so only the next tap is dropped.
    if (suppressClick) {
      suppressClick = false;
      return false;
    }

    return true;
  }

  /**
   * The dialog_id 2 set here comes back in onPositiveClick case 2, which reports the post.
   */
  final void showInappropriateDialog() throws CoreException {

    Bundle args = new Bundle();
    args.putString("title", getStringSafe(R.string.label_sns_photo_option_inappropriate));
    args.putString("message", getStringSafe(R.string.msg_sns_photo_option_inappropriate_send_alert_body));
    args.putInt("dialog_id", 2);
    args.putInt("mode", 2);
    args.putString("label_posi", getStringSafe(R.string.label_sns_submit));
    CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);
  }

  private void setReviewFlagIfFromNotification() throws CoreException {
    // Sets the next-time flag only when tweetCallSource is 8; other sources leave it as it is.
    if (8 == tweetCallSource) {
      ReviewDialog.setNextTimeFlag(requireActivity(), true);
    }
  }

  private void clearReviewFlag() throws CoreException {
    ReviewDialog.setNextTimeFlag(requireActivity(), false);
  }

  /**
   * Shows the ReviewDialog only for a logged-in user; a CoreException is logged, not thrown.
   */
  final void refreshSnsStatus() {

    try {
      if (UserInfoManager.getInstance(requireActivity().getApplicationContext()).isLoggedIn()) {
        ReviewDialog.showDialog(requireFragmentManager(), requireActivity());
      }
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  /**
   * Appends the selected comment author's name to the input and records it as a mention starting
   * at mentionStart. For example, empty text gives "Name " with start 0, and text "hi" (length 2)
   * gives "hi Name " with start 3. The name has variation selectors removed and surrogate pairs
   * padded with a dot, both in the text and in editTextDisplayName, so the stored offset and
   * length match what was inserted. mClickedComment and its user must be set.
   */
  final void insertMentionText() {

    String editText = mCommentEditText.getText().toString();

    StringBuilder newTextBuilder = new StringBuilder();
    newTextBuilder.append(editText);

    int mentionStart = 0;
    // With empty text, no leading space is added, so the mention starts at offset 0.
    if (editText.length() == 0) {
      mentionStart = 0;
      newTextBuilder.append(UnicodeTextUtils.padSurrogatePairsWithDot(UnicodeTextUtils.removeVariationSelectors(mClickedComment.user.displayName)));
      newTextBuilder.append(" ");
    } else {
      mentionStart = editText.length() + 1;
      newTextBuilder.append(" ");
      newTextBuilder.append(UnicodeTextUtils.padSurrogatePairsWithDot(UnicodeTextUtils.removeVariationSelectors(mClickedComment.user.displayName)));
      newTextBuilder.append(" ");
    }
    editText = newTextBuilder.toString();

    ApiResponseInputSuggestDto dto = new ApiResponseInputSuggestDto();
    LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
    params.put(LogParam.reply_user_id, mClickedComment.user.identifier);
    // Logs 5670 and sets repliedOnOfficialPost when the post's user has userType 2. Otherwise
    // sources 6 and 7 log 5691 and source 5 logs 5690, both with reply_user_id; every other source
    // logs nothing.
    if (post != null && post.user != null && post.user.userType == 2) {
      EventTracker.trackEventWithOptions(getActivity(), 5670, null);
      repliedOnOfficialPost = true;
    } else if (tweetCallSource != 6 && tweetCallSource != 7) {
      if (tweetCallSource == 5) {
        EventTracker.trackEventWithOptions(getActivity(), 5690, params);
      }
    } else {
      EventTracker.trackEventWithOptions(getActivity(), 5691, params);
    }
    params.clear();
    dto.identifier = mClickedComment.user.identifier;
    dto.cameranId = mClickedComment.user.cameranId;
    dto.displayName = mClickedComment.user.displayName;
    dto.displayName = UnicodeTextUtils.removeVariationSelectors(dto.displayName);
    dto.editTextDisplayName = UnicodeTextUtils.padSurrogatePairsWithDot(dto.displayName);
    dto.iconFile = mClickedComment.user.iconFile;

    // The same mention goes into suggestList, which survives a view rebuild, and into the input
    // box's own list, which drives highlighting and posting.
    suggestList.add(new InputSuggestItem(mentionStart, dto));
    mCommentEditText.setText(editText);
    mCommentEditText.getInputSuggestList().add(new InputSuggestItem(mentionStart, dto));
    mCommentEditText.refreshEffect();
    // The cursor moves to the end so typing goes after the trailing space.
    mCommentEditText.setSelection(editText.length());
  }

  /**
   * Throws CoreException instead of returning null, so report, delete and logging paths stop when
   * no comment is selected.
   */
  private String getClickedCommentId() throws CoreException {
    if (mClickedComment == null || mClickedComment.identifier == null) {
      throw new CoreException("ClickCommentData is null");
    }
    return mClickedComment.identifier;
  }

  /**
   * Same guard as getClickedCommentId, extended to the comment's user and the user's identifier.
   */
  private String getClickedCommentUserId() throws CoreException {
    if (mClickedComment == null || mClickedComment.user == null || mClickedComment.user.identifier == null) {
      throw new CoreException("mClickCommentData is null");
    }
    return mClickedComment.user.identifier;
  }

  /**
   * Same removal as removePostFromTimeline, on the user feed in cache slot 5; here only a null DTO
   * is checked.
   */
  void removePostFromUserTimeline(ApiResponseSnsTimelinesPostsDto post) throws CoreException {
    String jsonStr = CacheUtils.readCache(requireActivity(), 5);
    JsonParser parser = new JsonParser();
    ApiResponseSnsUserTimelinesDto dto = parser.fromJson(jsonStr, ApiResponseSnsUserTimelinesDto.class);

    if (dto == null) {
      return;
    }

    ApiResponseSnsTimelinesPostsDto removePost = null;
    for (ApiResponseSnsTimelinesPostsDto item : dto.userFeed) {
      if (post.identifier.equals(item.identifier)) {
        removePost = item;
        break;
      }
    }

    if (removePost != null) {
      dto.userFeed.remove(removePost);

      jsonStr = new JsonParser().toJson(dto);
      CacheUtils.writeCache(requireActivity(), jsonStr, 5);
    }
  }

  /**
   * Same removal for the popular-posts list in cache slot 1.
   */
  void removePostFromPopular(ApiResponseSnsTimelinesPostsDto post) throws CoreException {
    String jsonStr = CacheUtils.readCache(requireActivity(), 1);
    JsonParser parser = new JsonParser();
    ApiResponseSnsPopularPostsDto dto = parser.fromJson(jsonStr, ApiResponseSnsPopularPostsDto.class);

    if (dto == null) {
      return;
    }

    ApiResponseSnsTimelinesPostsDto removePost = null;
    for (ApiResponseSnsTimelinesPostsDto item : dto.popularPosts) {
      if (post.identifier.equals(item.identifier)) {
        removePost = item;
        break;
      }
    }

    if (removePost != null) {
      dto.popularPosts.remove(removePost);

      jsonStr = new JsonParser().toJson(dto);
      CacheUtils.writeCache(requireActivity(), jsonStr, 1);
    }
  }

  /**
   * Deletes the post through the photo delete task; it does nothing while an earlier delete task
   * is held, so repeated confirmations send one request.
   */
  private void deletePhoto(String token, String postId) throws CoreException {
    if (mPhotoDeleteTask == null) {
      showProgress();
      mPhotoDeleteTask = new SnsPhotoDeleteTask(requireActivity(), photoDeleteCallback);
      mPhotoDeleteTask.renewAppToken(token, postId);
    }
  }

  /**
   * Same removal for the new-posts list in cache slot 3.
   */
  void removePostFromTrends(ApiResponseSnsTimelinesPostsDto post) throws CoreException {
    String jsonStr = CacheUtils.readCache(requireActivity(), 3);
    JsonParser parser = new JsonParser();
    ApiResponseSnsTrendsNewDto dto = parser.fromJson(jsonStr, ApiResponseSnsTrendsNewDto.class);

    if (dto == null) {
      return;
    }

    ApiResponseSnsTimelinesPostsDto removePost = null;
    for (ApiResponseSnsTimelinesPostsDto item : dto.newPosts) {
      if (post.identifier.equals(item.identifier)) {
        removePost = item;
        break;
      }
    }

    if (removePost != null) {
      dto.newPosts.remove(removePost);

      jsonStr = new JsonParser().toJson(dto);
      CacheUtils.writeCache(requireActivity(), jsonStr, 3);
    }
  }

  /**
   * Replaces mLikeTask with no in-flight check; the tap handler makes that check before it calls
   * this.
   */
  final void addPostLike(String postId, String userId) throws CoreException {
    mLikeTask = new SnsPostLikesAddTask(requireActivity(), postLikeCallback);
    mLikeTask.likePost(getAccountId(), postId, userId);
  }

  /**
   * Uses the same mLikeTask field as post likes, but reports to commentLikeCallback.
   */
  final void addCommentLike(String commentId, String userId) throws CoreException {
    mLikeTask = new SnsPostLikesAddTask(requireActivity(), commentLikeCallback);
    mLikeTask.likeComment(getAccountId(), commentId, userId);
  }

  /**
   * Logs the event with one parameter, root, taken from IndexMapper.mapKind(tweetCallSource).
   */
  void trackEvent(int code) {
    int mapKind = IndexMapper.mapKind(tweetCallSource);
    LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
    params.put(LogParam.root, String.valueOf(mapKind));
    EventTracker.trackEventWithOptions(getActivity(), code, params);
  }

  private boolean hasLikedComment(String commendId) {
    return (likedCommentsMap.get(commendId) != null) ? true : false;
  }


  void removeLikedComment(String commendId) {
    likedCommentsMap.remove(commendId);
  }

  /**
   * Throws CoreException when post is null. With the input box present, the comment text is
   * rebuilt by MentionUtils from the input's mention list, and mention ids are collected in a map
   * keyed by user identifier. A user mentioned twice is therefore sent once. Nothing is sent while
   * mPostCommentTask is held.
   */
  final void postComment(String comment) throws JSONException, CoreException {
    if (post == null) {
      throw new CoreException("PostDto is null");
    }
    if (mPostCommentTask == null) {
      mPostCommentRequest = new ApiRequestSnsPostCommentDto();
      mPostCommentRequest.token = getAccountId();
      mPostCommentRequest.postIdentifier = post.identifier;
      if (mCommentEditText != null) {
        mPostCommentRequest.comment = MentionUtils.buildComment(comment, mCommentEditText.getInputSuggestList());
        Map<String, InputSuggestItem> mentionIdsSet = new HashMap<String, InputSuggestItem>();
        for (InputSuggestItem item : mCommentEditText.getInputSuggestList()) {
          mentionIdsSet.put(item.item.identifier, item);
        }
        mPostCommentRequest.mentionUserIds = MentionUtils.buildMentionUserIds(mentionIdsSet);
        mentionIdsSet.clear();
      } else {
        mPostCommentRequest.comment = comment;
      }
      Logger.info(TAG, "commentLength:" + mPostCommentRequest.comment.codePointCount(0, mPostCommentRequest.comment.length()));
      Logger.info(TAG, "mentionLength:" + mPostCommentRequest.mentionUserIds.codePointCount(0, mPostCommentRequest.mentionUserIds.length()));
      Logger.info(TAG, "mentionSize:" + suggestList.size());

      // The limit counts code points, not chars: an emoji made of a surrogate pair counts as 1, so
      // 3000 emoji pass even though the string length is 6000. Above 3000 in either field, a
      // mode-1 dialog with the length message is shown and no request is made.
      if (mPostCommentRequest.comment.codePointCount(0, mPostCommentRequest.comment.length()) > 3000
          || mPostCommentRequest.mentionUserIds.codePointCount(0, mPostCommentRequest.mentionUserIds.length()) > 3000) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        String message = getStringSafe(R.string.msg_share_char_limit);
        bundle.putString("message", message);
        CameranDialogFragment.showWithTarget(requireFragmentManager(), this, bundle);
        return;
      }

      // The task is stored before start, so the send button and later postComment calls see it as
      // busy at once.
      mPostCommentTask = new PostCommentTask(this, requireActivity(), postCommentCallback);
      showProgress();
      mPostCommentTask.start(mPostCommentRequest);
    }
  }

  final void removePostLike(String postId) throws CoreException {
    // The unlike request for a post goes through the delete task's renewAppToken, with
    // postUnlikeCallback.
    mUnlikeTask = new SnsPostLikesDeleteTask(requireActivity(), postUnlikeCallback);
    mUnlikeTask.renewAppToken(getAccountId(), postId);
  }

  final void removeCommentLike(String commentId) throws CoreException {
    mUnlikeTask = new SnsPostLikesDeleteTask(requireActivity(), commentUnlikeCallback);
    mUnlikeTask.unlikeComment(getAccountId(), commentId);
  }

  /**
   * Starts a post report with no in-flight check; onPositiveClick case 2 is the caller.
   */
  private void reportPost(String postId) throws CoreException {
    mPostReportTask = new SnsPostReportTask(requireActivity(), postReportCallback);
    mPostReportTask.renewAppToken(getAccountId(), postId);
  }



  /**
   * Releases the account that onInitView cached for the post's user. It also cancels the
   * comment-list task, allowing an interrupt, if it is still running, then drops the reference.
   */
  @Override
  protected void releaseResources() {

    Logger.debug(TAG, "onDestroy");

    if (post != null) {
      CameranApp.releaseAccount(post.user);
    }

    if (mCommentsTask != null) {
      if (mCommentsTask.getStatus() == AsyncTask.Status.RUNNING && !mCommentsTask.isCancelled()) {
        mCommentsTask.cancel(true);
      }
      mCommentsTask = null;
    }

  }


  /**
   * Maps tweetCallSource to the call source for the share base class: 0 gives 9, 4 gives 3, 5
   * gives 4, 6 gives 7, 7 gives 8, and all other values give 2. Source 0 differs from getFromCode,
   * which gives 0.
   */
  @Override
  protected int getFacebookCallSource() {

    int callSource;
    switch (tweetCallSource) {
      case 0:
        callSource = 9;
        break;
      case 4:
        callSource = 3;
        break;
      case 5:
        callSource = 4;
        break;
      case 6:
        callSource = 7;
        break;
      case 7:
        callSource = 8;
        break;
      default:
        callSource = 2;
        break;
    }

    return callSource;
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      throws CoreException {

    Logger.debug(SnsCommentFragment.TAG, "onCreateView");

    // The Realm is opened before the input box's init, which takes it as an argument.
    realm = RealmHelper.openRealm(getAppContext());

    View view = inflater.inflate(R.layout.sns_comment_fragment_layout, container, false);
    mListView = (ListView) view.findViewById(R.id.listView);
    mListView.setOnItemClickListener(this);

    mListView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    View settingBtn = view.findViewById(R.id.sns_comment_header_btn);
    settingBtn.setOnClickListener(this);

    mSendButton = (Button) view.findViewById(R.id.sns_comment_send_btn);
    mSendButton.setOnClickListener(this);
    // The send button starts disabled and grey; this method never enables it.
    mSendButton.setEnabled(false);
    mSendButton.setTextColor(Color.GRAY);

    mCommentEditText = (PartialEffectEditText) view.findViewById(R.id.sns_comment_edit_edittext);
    // The input grows with its text up to five lines tall and then scrolls.
    mCommentEditText.setMaxHeight(mCommentEditText.getLineHeight() * 5);
    Bundle extras = mCommentEditText.getInputExtras(true);
    if (extras != null) {
      extras.putBoolean("allowEmoji", true);
    }

    String postId = post != null ? post.identifier : null;
    ListView replyListView = (ListView) view.findViewById(R.id.replylistView);
    suggestHeaderView = (TextView) view.findViewById(R.id.suggest_header_textview);
    // Mentions inserted before the view was destroyed are put back into the new input box before
    // init, so they stay highlighted.
    if (!CollectionUtils.isNullOrEmpty(suggestList)) {
      mCommentEditText.getInputSuggestList().addAll(suggestList);
    }
    mCommentEditText.init(getActivity(), 0, replyListView, suggestHeaderView, 1, 1, 1, postId, realm,
        new InputCallback(this));
    mCommentEditText.setOnFocusChangeListener(focusListener);

    // With the keyboard flag, the list jumps to the position equal to the item count, the end of
    // the list; otherwise it starts at the top.
    if (displayKeyboard) {
      if (mCommentAdapter != null) {
        int toPosition = mCommentAdapter.getCount();
        mListView.setSelectionFromTop(toPosition, 0);
      }
    } else {
      mListView.setSelectionFromTop(0, 0);
    }

    // An adapter exists only when a post DTO was passed, so comments load directly if none are
    // loaded yet. Without one, the post itself is fetched first.
    if (mCommentAdapter != null) {
      mListView.setAdapter(mCommentAdapter);
      if (mCommentsDto == null) {
        loadComments();
      }
    } else {
      loadSinglePost();
    }
    replyListView.setAdapter(new InputSuggestAdapter(requireActivity(), 0, false, null));
    replyListView.setVisibility(View.GONE);
    return view;
  }

  @Override
  public void onCancel() {
  }

  /**
   * Runs before createContentView and sets up everything it relies on: post, flags, the adapter
   * and layoutListener. suggestList is cleared so mentions from an earlier instance state do not
   * carry over.
   */
  @Override
  protected void onInitView(Bundle savedInstanceState) throws CoreException {

    Logger.debug(TAG, "onCreate");

    if (suggestList != null) {
      suggestList.clear();
    }

    // The application context is kept because onPause uses it for logging.
    context = requireActivity().getApplicationContext();
    post = (ApiResponseSnsTimelinesPostsDto) getArguments().getParcelable(ARG_POST_DTO);
    postIdentifier = getArguments().getString(ARG_POST_ID);
    displayKeyboard = getArguments().getBoolean(ARG_DISPLAY_KEYBOARD_FLAG);
    doScroll = getArguments().getBoolean(ARG_DO_SCROLL);
    // tweetCallSource defaults to 0 when the argument is missing; every event, mapping and delay
    // choice below depends on it.
    tweetCallSource = getArguments().getInt(ARG_FROM_SRC, 0);

    if (null != post) {
      mCommentAdapter = new SnsCommentAdapter(requireActivity(), 0, false, post, this, this);
    }

    mCommentsPage = "0";

    userInfoManager = UserInfoManager.getInstance(requireActivity());
    accountService = new SnsLoginManager(requireActivity());
    accountService.setListener(this);

    if (post != null) {
      // Paired with releaseAccount in releaseResources.
      CameranApp.cacheAccount(post.user);
    }

    layoutListener = new LayoutWidthListener(this);

    if (requireActivity() instanceof BaseSnsActivity) {
      ((BaseSnsActivity) requireActivity()).setCurrentFragment(this);
    }
    // Forwards creation to the Facebook helper; onResume, onPause, onSaveInstanceState,
    // onActivityResult and onDestroy forward the rest of the lifecycle to it.
    getFacebookHelper().onCreate(savedInstanceState);
  }

  @Override
  protected void onViewReady(View view) throws CoreException {
    Logger.debug(TAG, "onClick");

    // Every tap first hides the keyboard. Cases that end with break fall through to the tag check
    // after the switch, while cases that return skip it.
    hideKeyboard();
    Bundle args = new Bundle();
    switch (view.getId()) {
      case R.id.sns_comment_header_btn:
        trackEvent(150110);
        closeDialogFragment();
        break;
      case R.id.sns_comment_send_btn:
        // Sending needs a network and non-empty text. An unregistered user is sent to the sign-up
        // page with a listener that holds this view, and nothing more happens here.
        if (checkNetwork(context)) {
          String comment = mCommentEditText.getText().toString();
          if (!StringUtils.isEmpty(comment)) {
            if (!UserInfoManager.isActivityUserRegistered(this)) {
              openSnsPage("104", "17", new SendCommentListener(this, view));
              return;
            }
            if (mPostCommentTask == null) {
              if (post != null && post.user != null) {
                // userType 1 logs 150090. userType 2 logs 5680 after a reply was inserted,
                // otherwise 150090. Other user types log nothing.
                if (post.user.userType == 1) {
                  trackEvent(150090);
                } else if (post.user.userType == 2) {
                  if (repliedOnOfficialPost) {
                    EventTracker.trackEventWithOptions(getActivity(), 5680, null);
                  } else {
                    trackEvent(150090);
                  }
                }
              }
              InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(
                  Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
              // The flag is set before posting, so it is set even if postComment then stops at the
              // length check.
              setReviewFlagIfFromNotification();
              try {
                postComment(comment);
              } catch (JSONException e) {
                Logger.logException(e);
              }
              break;
            }
            // Reached when a post task is already held: the tap is ignored without the tag check.
            return;
          }
        }
        break;
      case R.id.sns_comment_base_layout:
      case R.id.sns_comment_row_time_textview:
      case R.id.sns_comment_row_comment_textview:
        // Row taps right after a link, mention or hashtag tap are dropped, and a tap on a TextView
        // with an active selection is ignored too.
        if (!checkClickAllowed()) {
          return;
        }
        if (view instanceof TextView) {
          TextView t = (TextView) view;
          if (t.getSelectionStart() != -1 || t.getSelectionEnd() != -1) {
            return;
          }
        }
        try {
          // The comment is taken from the view's comment_data tag. Log code 4730 is used for the
          // user's own comment, 4760 when the user owns the post, and 4790 otherwise. Dialog kind
          // 1 offers own-comment options and kind 2 the rest. Any exception, such as a missing
          // tag, is logged.
          mClickedComment = (ApiResponseSnsCommentsCommentDto) view.getTag(R.id.comment_data);
          boolean isMyId = getClickedCommentUserId().equals(getUserId());

          int nexLogCode = 4790;
          LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
          if (isMyId) {
            nexLogCode = 4730;
          } else if (post.user.identifier.equals(getUserId())) {
            nexLogCode = 4760;
          }
          params.put(LogParam.com_id, getClickedCommentId());
          params.put(LogParam.photo_id, post.identifier);
          EventTracker.trackEventWithOptions(getActivity(), nexLogCode, params);
          args = new Bundle();
          args.putInt("dialog_id", 1);
          args.putInt("dialog_kind", isMyId ? 1 : 2);
          CommentOptionDialogFragment.show(requireFragmentManager(), this, args);
        } catch (Exception e) {
          Logger.logException(e);
        }
        return;
      case R.id.sns_comment_row_icon_imageview:
      case R.id.sns_comment_row_name_textview:
      case R.id.sns_timelines_posts_row_header_icon_imageview:
      case R.id.sns_timelines_posts_row_header_displayname_textview: {
        LinkedHashMap<LogParam, String> nexLogParam = new LinkedHashMap<LogParam, String>();
        // The tag is the account DTO. The type parameter is "1" for the current user and "2" for
        // anyone else. Header views log 150010 and comment rows log through trackEvent(150150);
        // both open that user's timeline.
        ApiResponseSnsAccountsAccountDto accountDto = (ApiResponseSnsAccountsAccountDto) view.getTag();
        if (null != accountDto) {
          nexLogParam.put(LogParam.type, accountDto.identifier.equals(getUserId()) ? "1" : "2");
          if (view.getId() == R.id.sns_timelines_posts_row_header_icon_imageview
              || view.getId() == R.id.sns_timelines_posts_row_header_displayname_textview) {
            EventTracker.trackEventWithOptions(getActivity(), 150010, nexLogParam);
          } else {
            trackEvent(150150);
          }
          args.putInt("dto_type", 1);
          args.putString("id", accountDto.identifier);
          Fragment nextFragment = new TimelineFragment();
          nextFragment.setArguments(args);
          super.pushFragment(nextFragment);

          setReviewFlagIfFromNotification();
        }
        break;
      }

      case R.id.sns_comment_like_btn:
      case R.id.sns_comment_like_txt:
        if (checkNetwork(context)) {
          // The toggle reads myLike before the request. For example, myLike false with count 3
          // becomes true with count 4 and sends addCommentLike; the reverse sends
          // removeCommentLike. The id then goes into likedCommentsMap, so taps on the same comment
          // are ignored until it is removed.
          ApiResponseSnsCommentsCommentDto comment = (ApiResponseSnsCommentsCommentDto) view.getTag();
          if (!UserInfoManager.isActivityUserRegistered(this)) {
            openSnsPage("101", "7", new CommentLikeToggleListener(this, comment));
            return;
          }
          if (!hasLikedComment(comment.identifier)) {
            trackEvent(150180);

            if (SnsConstants.flagFalse.equals(comment.myLike)) {
              comment.myLike = SnsConstants.flagTrue;
              comment.likeCount++;
              addCommentLike(comment.identifier, post.user.identifier);
            } else {
              comment.myLike = SnsConstants.flagFalse;
              comment.likeCount--;
              removeCommentLike(comment.identifier);
            }
            putLikedComment(comment.identifier, comment);
            mCommentAdapter.notifyDataSetChanged();

            setReviewFlagIfFromNotification();
          }
          // With a network the handler returns, even when the toggle was blocked; without one it
          // breaks to the tag check.
          return;
        }
        break;
      case R.id.sns_comment_like_count_imageview:
      case R.id.sns_comment_likecount_txt: {
        trackEvent(150190);

        // The tag here is the comment id string, and list_mode 4 opens the list of users who liked
        // that comment.
        String commentId = (String) view.getTag();
        Fragment nextFragment = new SnsUserListFragment();
        args.putString("id", commentId);
        args.putInt("list_mode", 4);
        args.putInt("from", getFromCode());
        nextFragment.setArguments(args);
        super.pushFragment(nextFragment);

        setReviewFlagIfFromNotification();
        return;
      }
      case R.id.sns_timelines_posts_row_photo_imageview: {
        trackEvent(150020);

        String detailUrl = (String) view.getTag(R.id.detail_url);
        final Intent i = new Intent(requireActivity(), PhotoDetailViewActivity.class);
        i.putExtra("image_url", detailUrl);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP is set on the detail intent. This path clears the next-time flag, where most
        // other paths set it.
        startActivitySafe(i);

        clearReviewFlag();
        return;
      }
      case R.id.sns_timelines_posts_row_like_count_textview: {
        trackEvent(150080);

        // list_mode 2 lists the users who liked the post; the id comes from the post DTO held in
        // the tag.
        args.putInt("list_mode", 2);
        args.putInt("from", getFromCode());
        args.putString("id", ((ApiResponseSnsTimelinesPostsDto) view.getTag()).identifier);
        Fragment nextFragment = new SnsUserListFragment();
        nextFragment.setArguments(args);
        super.pushFragment(nextFragment);

        setReviewFlagIfFromNotification();
        break;
      }
      case R.id.sns_timelines_posts_row_like_textview:
        if (checkNetwork(context)) {
          mLikedPost = (ApiResponseSnsTimelinesPostsDto) view.getTag();
          if (!UserInfoManager.isActivityUserRegistered(this)) {
            openSnsPage("101", "7", new LikeToggleListener(this));
            return;
          }
          // A new post like or unlike starts only when no like or unlike task is held; otherwise
          // the tap is ignored.
          if (mLikeTask == null && mUnlikeTask == null) {
            trackEvent(150030);
            if (mLikedPost.myLike.equals(SnsConstants.flagFalse)) {
              incrementLikeCount();
              addPostLike(mLikedPost.identifier, mLikedPost.user.identifier);
            } else {
              decrementLikeCount();
              removePostLike(mLikedPost.identifier);
            }
            setReviewFlagIfFromNotification();
          }
        }
        break;
      case R.id.sns_timelines_posts_row_comments_textview:
        trackEvent(150040);

        // Unregistered users get the sign-up page with a listener that focuses the input later.
        if (!UserInfoManager.isActivityUserRegistered(this)) {
          openSnsPage("104", "17", new FocusInputListener(this));
          break;
        }
        // Scrolls to the end of the comments and opens the keyboard on the input.
        mListView.setSelection(mCommentAdapter.getCount());
        mCommentEditText.requestFocus();
        showSoftKeyboard(mCommentEditText);
        break;
      case R.id.sns_timelines_posts_row_other_imageview:
        trackEvent(150050);
        args.putInt("dialog_id", 0);
        // The dialog_id that reaches the dialog is 1 when the current user owns the post and 0
        // otherwise.
        args.putInt("dialog_id", post.user.identifier.equals(getUserId()) ? 1 : 0);
        PhotoOptionDialogFragment.show(requireFragmentManager(), this, args);
        return;
      default:
        break;
    }

    Object tag = view.getTag();
    // A view tagged with the string "refresh" reloads the comments from the first page.
    if (tag instanceof String) {
      if ("refresh".equals(tag)) {
        resetComments();
      }
    }
  }

  @Override
  public void onUrlClicked(View v, String targetUrl) {
    // Marks the coming row tap as handled. The view's tag must be an Integer, or the cast throws;
    // type 0 logs 150070.
    suppressClick = true;
    int typeTag = (Integer) v.getTag();
    Logger.debug(TAG, "onClickUrl type=%d url=%s", typeTag, targetUrl);
    if (typeTag == 0) {
      trackEvent(150070);
    }

    super.onUrlClicked(v, targetUrl);
  }

  @Override
  public void onSuccess(String jsonStr) {
    Logger.debug(SnsCommentFragment.TAG, "onAuthSuccess");
    // Only the Facebook result is handled. When requestPermission returns false, a registered
    // user's Facebook id is compared with the stored one: a match starts the unique check, and a
    // mismatch logs out and shows an error. Unregistered users go straight to the share.
    if (jsonStr.equals(SnsConstants.facebookName)) {
      try {
        FacebookManager fbManager = new FacebookManager(requireActivity());
        boolean permissionFlg = fbManager.requestPermission("publish_actions", this);
        if (!permissionFlg) {
          if (UserInfoManager.isActivityUserRegistered(this)) {
            if (checkIdsId(fbManager.getTokenStore().getId(), userInfoManager.getIdsFacebookId())) {
              showProgress();
              startUniqueCheck();
            } else {
              dismissProgress();
              fbManager.logout();
              LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_facebook);
            }
          } else {
            dismissProgress();
            startFacebookShare();
          }
        }
      } catch (CoreException e) {
        Logger.logException(e);
      }
    }
  }

  @Override
  public void onTopClick(int tag) {
    // Case 0 reports the post: a registered user gets the report dialog, anyone else the sign-up
    // page. Case 1 asks for delete confirmation with dialog_id 3, which onPositiveClick case 3
    // handles.
    switch (tag) {
      case 0:

        try {
          if (UserInfoManager.isActivityUserRegistered(this)) {

            trackEvent(150130);

            showInappropriateDialog();
          } else {
            openSnsPage("8", "16", new ReloadListener(this));
          }
        } catch (CoreException e) {
          Logger.logException(e);
        }
        break;
      case 1:

        try {
          Bundle args = new Bundle();
          args.putString("message", getStringSafe(R.string.msg_sns_photo_delete_reconfirm));
          args.putInt("dialog_id", 3);
          args.putInt("mode", 2);
          args.putString("label_posi", getStringSafe(R.string.label_alert_delete));
          CameranDialogFragment.showWithTarget(requireFragmentManager(), SnsCommentFragment.this, args);
        } catch (CoreException e) {
          Logger.logException(e);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onLoginSuccess() {
  }

  @Override
  public void onTweetClick(int selectNo) {
    // Choices 0 and 1 both share to Twitter with shareType 1. Registered users go through the
    // account id check, and others through a token check whose result arrives in
    // AuthResultCallback.
    switch (selectNo) {
      case 0:
      case 1:
        try {
          shareType = 1;
          if (post == null) {
            LayoutUtil.setContentLayoutByName(requireActivity(), "no data");
            break;
          }
          LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
          params.put(LogParam.sns_id, "1");
          EventTracker.trackEventWithOptions(getActivity(), 150120, params);
          showProgress();
          if (UserInfoManager.isActivityUserRegistered(this)) {
            startCheckAccountIdTask(SnsConstants.twitterName);
          } else {
            TwitterManager twitterManager = new TwitterManager(requireActivity());
            twitterManager.checkToken(new AuthResultCallback(this));
          }
        } catch (CoreException e) {
          Logger.logException(e);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onMentionClicked(View v, String targetUserId) {
    // Marks the coming row tap as handled. The view's tag must be an Integer: type 0 logs 150060,
    // type 2 logs 150200, and other types log nothing.
    suppressClick = true;
    int typeTag = (Integer) v.getTag();
    Logger.debug(TAG, "onClickMentionUser type=%d id=%s", typeTag, targetUserId);
    if (typeTag == 0) {
      trackEvent(150060);
    } else if (2 == typeTag) {
      trackEvent(150200);
    }
    super.onMentionClicked(v, targetUserId);
    try {
      setReviewFlagIfFromNotification();
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onFacebookOAuthFailure(String failureStr) {
    Logger.error(TAG, failureStr);

    try {
      LayoutUtil.setContentLayout(requireActivity(), R.string.msg_fb_login_error);
    } catch (CoreException e) {
    }
  }

  @Override
  public void onPositiveClick(int id) {
    // Each case matches the dialog_id set when its dialog was shown: 2 reports the post, 3 deletes
    // it, 4 reports the selected comment and 5 deletes it. Case 9999 logs in to Facebook with
    // SSO_WITH_FALLBACK.
    switch (id) {
      case 2:
        try {
          reportPost(post.identifier);
        } catch (CoreException e) {
          Logger.logException(e);
        }
        break;
      case 3:
        try {
          deletePhoto(getAccountId(), post.identifier);
        } catch (CoreException e) {
          Logger.logException(e);
        }
        break;
      case 4:
        try {
          trackEvent(150170);
          LinkedHashMap<LogParam, String> nexLogParam = new LinkedHashMap<LogParam, String>();
          nexLogParam.put(LogParam.com_id, getClickedCommentId());
          nexLogParam.put(LogParam.photo_id, post.identifier);
          boolean isMyId = post.identifier.equals(getUserId());

          int nexLogCode = 4810;
          if (isMyId) {
            nexLogCode = 4780;
          }

          EventTracker.trackEventWithOptions(getActivity(), nexLogCode, nexLogParam);

          reportComment();
        } catch (CoreException e) {
          Logger.logException(e);
        }

        break;

      case 5:
        try {
          LinkedHashMap<LogParam, String> nexLogParam = new LinkedHashMap<LogParam, String>();
          nexLogParam.put(LogParam.com_id, getClickedCommentId());
          nexLogParam.put(LogParam.photo_id, post.identifier);
          EventTracker.trackEventWithOptions(getActivity(), 4740, nexLogParam);

          deleteComment();
        } catch (CoreException e) {
          Logger.logException(e);
        }
        break;

      case 9999:
        facebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        try {
          // A registered user only needs the account id check; anyone else logs in first with
          // public_profile, and checkAccountId records which service is pending.
          if (UserInfoManager.isActivityUserRegistered(this)) {
            showProgress();
            startCheckAccountIdTask(SnsConstants.facebookName);
          } else {
            FacebookManager fbManager = new FacebookManager(requireActivity());
            checkAccountId = SnsConstants.facebookName;
            fbManager.setLoginBehavior(facebookLoginBehavior);
            fbManager.setRequestedPermission("public_profile");
            fbManager.login(-1, this);
          }
        } catch (CoreException e2) {
          Logger.logException(e2);
        }
        break;
      default:
        break;
    }
  }

  public void onTagClicked(View v, String tag) {
    // Marks the coming row tap as handled before the base class opens the hashtag.
    suppressClick = true;
    super.onHashtagClicked(v, tag);
  }

  public void onError(String failureStr) {

  }

  public void onFacebookOAuthSuccess() {

  }

  @Override
  public void onNegativeClick(int id) {
    // Case 4 logs 4770 when the user owns the post and 4800 otherwise. Case 5 logs 4750. Case 9999
    // runs the same login path as the positive button, but with SUPPRESS_SSO.
    switch (id) {
      case 4:
        try {
          boolean isMyId = post.user.identifier.equals(getUserId());

          int nexLogCode = 4800;
          if (isMyId) {
            nexLogCode = 4770;
          }

          EventTracker.trackEventWithOptions(getActivity(), nexLogCode, null);
        } catch (Exception e) {
          Logger.logException(e);
        }
        break;
      case 5:
        EventTracker.trackEventWithOptions(getActivity(), 4750, null);
        break;
      case 9999:

        facebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
        try {
          if (UserInfoManager.isActivityUserRegistered(this)) {
            showProgress();
            startCheckAccountIdTask(SnsConstants.facebookName);
          } else {
            FacebookManager fbManager = new FacebookManager(requireActivity());
            checkAccountId = SnsConstants.facebookName;
            fbManager.setLoginBehavior(facebookLoginBehavior);
            fbManager.setRequestedPermission("public_profile");
            fbManager.login(-1, this);
          }
        } catch (CoreException e2) {
          Logger.logException(e2);
        }

        break;

      default:
        break;
    }
  }

  @Override
  public void onFacebookSharePhotoFailure(String failureStr) {

  }

  /**
   * Reloads the comments from the first page; errors are logged, not thrown.
   */
  @Override
  void reload() {
    try {
      resetComments();
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onCancelClick2(int id) {
    trackEvent(150140);
  }

  @Override
  public void onFacebookLoginApiFailure(String failureStr) {

  }

  public void onLoginFailure(String failureStr) {

  }

  @Override
  public void onFacebookShareOAuthError(String string) {

  }

  @Override
  public void onFacebookShareError(String failureStr) {

  }

  @Override
  public void onTwitterOAuthFailure(String failureStr) {
    try {
      LayoutUtil.setContentLayout(requireActivity(), R.string.msg_tw_login_error);
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  /**
   * Logs the share-choice events even without a network. The token check and permission request
   * run only when a network is available.
   */
  @Override
  public void onFacebookClick(int id) {
    try {
      LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
      params.put(LogParam.view_type, String.valueOf(getFacebookCallSource()));
      EventTracker.trackEventWithOptions(getActivity(), 1500, params);

      LinkedHashMap<LogParam, String> params2 = new LinkedHashMap<LogParam, String>();
      params2.put(LogParam.sns_id, "0");
      EventTracker.trackEventWithOptions(getActivity(), 150120, params2);

      if (checkNetwork(getActivity())) {
        showProgress();
        FacebookManager facebookManager = new FacebookManager(requireActivity());
        PermissionCallback fp = new PermissionCallback(this, facebookManager);
        facebookManager.checkTokenValid(fp);
      }
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onTwitterLoginApiFailure(String failureStr) {

  }

  /**
   * Logs the same two kinds of event as onFacebookClick with sns_id "5", then starts the mail
   * share; a CoreException is dropped.
   */
  @Override
  public void onMailClick(int id) {
    try {
      LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
      params.put(LogParam.view_type, String.valueOf(getFacebookCallSource()));
      EventTracker.trackEventWithOptions(getActivity(), 1810, params);

      LinkedHashMap<LogParam, String> params2 = new LinkedHashMap<LogParam, String>();
      params2.put(LogParam.sns_id, "5");
      EventTracker.trackEventWithOptions(getActivity(), 150120, params2);
      startEmailShare();
    } catch (CoreException e) {
    }
  }

  @Override
  public void onTwitterSharePhotoFailure(String failureStr) {

  }

  @Override
  public void onCancelClick(int id) {
    onCancelClick2(id);

  }

  @Override
  public void onTwitterShareOAuthError(String string) {

  }

  /**
   * Only asks for confirmation; dialog_id 5 leads to onPositiveClick case 5, which deletes the
   * comment.
   */
  @Override
  public void onDeleteComment(int id) {
    try {
      Bundle args = new Bundle();
      args.putString("message", getStringSafe(R.string.msg_delete_comment_alert));
      args.putInt("dialog_id", 5);
      args.putInt("mode", 2);
      args.putString("label_posi", getStringSafe(R.string.label_alert_delete));
      CameranDialogFragment.showWithTarget(requireFragmentManager(), SnsCommentFragment.this, args);
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onTwitterShareError(String failureStr) {

  }

  @Override
  public void onReplyComment(int id) {
    // A registered user gets the mention added at once; anyone else goes to the sign-up page with
    // a listener that carries out the reply afterwards.
    if (UserInfoManager.isActivityUserRegistered(this)) {
      trackEvent(150160);

      insertMentionText();
    } else {
      try {
        openSnsPage("104", "17", new ReplyCommentListener(this));
      } catch (CoreException e) {
        Logger.logException(e);
      }
    }
  }

  @Override
  public void onReportComment(int id) {
    try {
      // Registered users get a confirmation with dialog_id 4, and anyone else the sign-up page;
      // the report itself is sent in onPositiveClick case 4.
      if (UserInfoManager.isActivityUserRegistered(this)) {
        trackEvent(150170);
        Bundle args = new Bundle();
        args.putString("message", getStringSafe(R.string.msg_report_comment_alert));
        args.putInt("dialog_id", 4);
        args.putInt("mode", 2);
        args.putString("label_posi", getStringSafe(R.string.label_sns_photo_option_inappropriate_send_ok));
        CameranDialogFragment.showWithTarget(requireFragmentManager(), SnsCommentFragment.this, args);
      } else {
        openSnsPage("8", "16", new ReportCommentListener(this));
      }
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d data=%s", requestCode, resultCode, intent);
    super.onActivityResult(requestCode, resultCode, intent);

    try {
      // The Facebook helper sees every result after the base class; its errors are dropped.
      getFacebookHelper().onActivityResult(requestCode, resultCode, intent);
    } catch (CoreException e) {
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The tab bar is hidden before the base class handles the new configuration.
    hideTabBar();
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onDestroy() {
    try {
      getFacebookHelper().onDestroy();
    } catch (CoreException e) {
    }

    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Closes the Realm opened in createContentView, so each view creation and destruction opens
    // and closes one.
    RealmHelper.closeRealm(realm);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      // Only taps on the main comment list count: they log 150100 and request comments when no
      // list task is held.
      switch (parent.getId()) {
        case R.id.listView:
          trackEvent(150100);
          if (mCommentsTask == null) {
            loadComments();
          }
          break;
        default:
          break;
      }
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onPause() {
    Logger.debug(TAG, "onPause");
    try {
      getFacebookHelper().onPause();
      UserInfoManager userInfo = UserInfoManager.getInstance(context);
      LinkedHashMap<LogParam, String> params = UserLogHelper.getUserParams(context);
      // With a post, the stay from resumeTimeMillis to now is logged against the post's user, and
      // target_id, target_segment and stayed_time are added. Event 150000 is then sent with root
      // in both cases. post.user must be non-null here.
      if (null != post) {
        long currentTimeMillis = System.currentTimeMillis();
        String postUserId = post.user.identifier;
        ActivityLogger.logStayedTime(context, postUserId, StayedTimeTarget.photo_detail, resumeTimeMillis,
            currentTimeMillis);
        params.put(LogParam.target_id, postUserId);
        params.put(LogParam.target_segment, ActivityLogger.getTargetSegment(context,
            postUserId, post.user.userType));
        params.put(LogParam.stayed_time, userInfo.getStayedTimeText(postUserId, StayedTimeTarget.photo_detail));
      }
      int kind = IndexMapper.mapKind(tweetCallSource);
      params.put(LogParam.root, String.valueOf(kind));
      EventTracker.trackEventWithOptions(context, 150000, params);
    } catch (CoreException e) {
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    Logger.debug(TAG, "onResume");

    super.onResume();
    resumeTimeMillis = System.currentTimeMillis();

    // Source 9 delays hiding the tab bar by 100 ms; every other source hides it at once.
    long delay = tweetCallSource == 9 ? 100L : 0L;
    delayHideTabBar(delay);

    if (displayKeyboard) {
      mCommentEditText.requestFocus();
      showSoftKeyboard(mCommentEditText);
      displayKeyboard = false;
    } else {
      hideKeyboard();
    }

    try {
      refreshSnsStatus();

      setReviewFlagIfFromNotification();

      getFacebookHelper().onResume();
      EventTracker.trackEvent(getActivity(), 150000);
    } catch (CoreException e) {
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Logger.debug("onSaveInstanceState");

    super.onSaveInstanceState(outState);

    try {
      getFacebookHelper().onSaveInstanceState(outState);
    } catch (CoreException e) {
    }
  }

  @Override
  public void onCancelComment(int id) {
    try {
      // Only id 1 logs: 4750 for the user's own comment, 4770 when the user owns the post, and
      // 4800 otherwise.
      if (id == 1) {
        int nexlog = getClickedCommentUserId().equals(getUserId()) ? 4750
            : post.user.identifier.equals(getUserId()) ? 4770 : 4800;
        EventTracker.trackEventWithOptions(getActivity(), nexlog, null);
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  public void onFacebookOAuthCancel() {

  }

  public void onFacebookShareSuccess() {

  }

  @Override
  public void onTwitterOAuthSuccess() {
    Logger.debug(TAG, "onTwitterAuthSuccess");
    try {
      // Registered users must have the same Twitter id as the one stored for them: a match starts
      // the unique check, and a mismatch logs out and shows an error. Unregistered users share at
      // once.
      if (UserInfoManager.isActivityUserRegistered(this)) {
        TwitterManager twitterManager = new TwitterManager(requireActivity());
        if (checkIdsId(twitterManager.getTokenStore().getUserId(), userInfoManager.getIdsTwitterId())) {
          startUniqueCheck();
        } else {
          dismissProgress();
          twitterManager.logout();
          LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_twitter);
        }
      } else {
        startTwitterShare();
      }
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onTwitterOAuthCancel() {
    try {
      // A cancelled Twitter login shows the same error message as a failed one.
      LayoutUtil.setContentLayout(requireActivity(), R.string.msg_tw_login_error);
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onTwitterShareSuccess() {
  }
}
