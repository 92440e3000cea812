/*
 * Edit text that colours confirmed mentions and hashtags, and drives a separate suggestion
 * ListView for them. init registers the text watcher, stores the list view, header, realm and
 * listener, and must run before typing, since every other path reads those fields.
 * requestSuggestUsers sends a user search whose results go to userListCallback, and
 * showHashtagSuggest fills the adapter from hashtag history; both then show the list through
 * showSuggestList. Tapping a row replaces the keyword before the cursor with the chosen name,
 * shifts the stored offsets, and re-colours the text. inputSuggestList holds the start offset of
 * each confirmed mention, and extraction, span removal and colouring all read it.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.RegexPatterns;
import jp.co.solnevan.mtl.cameran.android.config.UrlPatterns;
import jp.co.solnevan.mtl.cameran.android.db.realm.HashtagHistory;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReplyUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInputSuggestDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUsersDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestAdapter;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsReplyUserListTask;
import jp.co.solnevan.mtl.cameran.android.util.HashtagUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DebugMode;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.CollectionUtils;
import calvizo.core.http.DisplayUtils;

public class PartialEffectEditText extends EditTextEx implements AdapterView.OnItemClickListener {

    /**
     * Acts only on the list whose id is replylistView. It tries a mention keyword at the cursor
     * first and falls back to a hashtag keyword.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {

	int listViewId = listView.getId();
	switch (listViewId) {
	case R.id.replylistView:
	    // The row is read before the adapter is cleared below, because clearing empties it.
	    ApiResponseInputSuggestDto selectedUser = (ApiResponseInputSuggestDto) suggestAdapter.getItem(position);

	    suggestListView.setVisibility(View.GONE);
	    if (headerText != null) {
		headerText.setVisibility(View.GONE);
	    }
	    suggestAdapter.clear();

	    int selStart = this.getSelectionStart();
	    String editedStr = this.getText().toString();

	    // A selection start of -1 means there is no cursor to replace at.
	    if (selStart == -1 || TextUtils.isEmpty(editedStr)) {
		return;
	    }

	    // With forList true the keyword keeps the match's first character, so its length covers
	    // the whole span of text being replaced.
	    String keyword = extractSuggestKeyword(editedStr, selStart, true);
	    if (!TextUtils.isEmpty(keyword)) {
		// -- replace keyword to selected user displayName
		// form substring formEditText
		int start = findSuggestStart(editedStr, selStart);
		// findSuggestStart has already read selectedSuggests above, so it can be dropped here
		// before the text is rebuilt.
		if (null != selectedSuggests) {
		    selectedSuggests.clear();
		    selectedSuggests = null;
		}
		String firstTextPart = editedStr.substring(0, start);
		// The slice is exactly as long as the keyword, so replace swaps the whole slice whenever
		// it equals the keyword.
		String suggestWordPart = editedStr.substring(start, start + keyword.length());
		String otherTextPart = editedStr.substring(start + keyword.length());

		// replace this keyword to user displayName
		String replaceNamePattern = selectedUser.editTextDisplayName + " ";
		String newEditedString = firstTextPart + suggestWordPart.replace(keyword, replaceNamePattern) + otherTextPart;

		// -- adjust postion of suggested shown in this editText
		int diff = replaceNamePattern.length() - keyword.length();
		for (InputSuggestItem suggest : this.inputSuggestList) {
		    if (suggest.position >= start) {
			suggest.position += diff;
		    }
		}
		// -- save selected name
		this.inputSuggestList.add(new InputSuggestItem(start, selectedUser));
		if (null != effectListener) {
		    effectListener.onSuggestionSelected(new InputSuggestItem(start, selectedUser));
		}

		// setText notifies the TextWatcher synchronously, so the flag has to be set before the
		// call to be seen during that notification.
		this.suppressWatcher = true;
		this.setText(newEditedString);
		this.suppressWatcher = true;
		// setText dropped all spans, so every mention and hashtag is coloured again from the
		// updated offsets.
		setEffect(this.inputSuggestList);

		// Puts the cursor just after the inserted name and its trailing space.
		this.setSelection(start + replaceNamePattern.length());
		if (null != this.selectedSuggests) {
		    this.selectedSuggests.clear();
		    this.selectedSuggests = null;
		}
	    } else {

		// ハッシュタグのキーワードを取出す
		keyword = extractHashtagKeyword(editedStr, selStart, true);
		if (!TextUtils.isEmpty(keyword)) {
		    int keywordStart = keyword.length();

		    // form substring formEditText
		    int start = findHashtagStart(editedStr, selStart);

		    String newEditedString = editedStr;
		    // The text before the cursor is only "#", so that "#" becomes the chosen tag followed
		    // by a space, and the text after the cursor is kept.
		    if (start == 0 && keywordStart == 1) {
			// 「#」のみだった場合
			// 選択された文字列で置き換える
			newEditedString = selectedUser.editTextDisplayName + " " + editedStr.substring(selStart);
		    } else {
			String firstTextPart = editedStr.substring(0, start);
			String suggestWordPart = editedStr.substring(start, start + keyword.length());
			String otherTextPart = editedStr.substring(start + keyword.length());

			// replace this keyword to selected string
			String replaceNamePattern = selectedUser.editTextDisplayName + " ";
			newEditedString = firstTextPart + suggestWordPart.replace(keyword, replaceNamePattern) + otherTextPart;

		    }

		    // diff comes from the whole-string lengths, so it is right for both the lone-hash
		    // branch and the slice-replace branch.
		    int diff = newEditedString.length() - editedStr.length();
		    for (InputSuggestItem suggest : this.inputSuggestList) {
			if (suggest.position >= start) {
			    suggest.position += diff;
			}
		    }

		    this.suppressWatcher = true;
		    this.setText(newEditedString);
		    // Cursor lands after the tag and the one added space.
		    this.setSelection(start + selectedUser.editTextDisplayName.length() + 1);
		}
	    }
	    break;
	}
    }

    /**
     * set coloring string
     * 
     * @param inputSuggestList
     */
    public void setEffect(List<InputSuggestItem> inputSuggestList) {
	// Rebuilds the text as a SpannableString. Each mention gets a span over [position, position +
	// displayName length); for example, position 5 with "taro" colours 5..9. Hashtags are coloured
	// after that, and the result is set back with the cursor kept.
	String str = this.getText().toString();

	SpannableString ssrStr = new SpannableString(str);
	int color = getResources().getColor(R.color.sns_pink);
	// Empty text gets no spans and the view is left untouched.
	if (TextUtils.isEmpty(str)) {
	    return;
	}
	if (!CollectionUtils.isNullOrEmpty(inputSuggestList)) {
	    // 失敗した要素を元のリストから削除できるようにコピーを走査する
	    for (InputSuggestItem strArray : new ArrayList<InputSuggestItem>(inputSuggestList)) {
		try {
		    // The span carries the mention's position as its index; removeEffectSpans matches on
		    // that index.
		    CustomForegroundColorSpan span = new CustomForegroundColorSpan(color, strArray.position);
		    ssrStr.setSpan(span, strArray.position, strArray.position + strArray.item.editTextDisplayName.length(),
			    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
		    Logger.logException(e);
		    // setSpan throws when a range falls outside the text. The item is then removed from
		    // the caller's own list, so the next pass skips it.
		    inputSuggestList.remove(strArray);
		}
	    }
	}
	
	HashtagUtils.colorHashtags(ssrStr, str, color);

	// setText moves the cursor, so its position is saved first.
	int selectPos = this.getSelectionStart();
	this.setText(ssrStr);
	this.setSelection(selectPos);
    }

    /**
     * Last keyword sent to the server. An identical keyword is not requested again.
     */
    String lastSearchWord = "";

    /**
     * Receives the results of each request made by requestSuggestUsers.
     */
    private Callback<ApiResponseSnsReplyUsersDto> userListCallback = new MentionSuggestCallback(this);

    private TextWatcher textWatcher = new PartialEffectTextWatcher(this);

    Activity activity;
    ListView suggestListView;

    InputSuggestAdapter suggestAdapter;

    EffectSuggestListener effectListener;

    /**
     * Start offsets of confirmed mentions. onItemClick shifts them as text changes length, and the
     * extractors use them to avoid suggesting a mention again.
     */
    List<InputSuggestItem> inputSuggestList = new ArrayList<InputSuggestItem>();

    int lastSelection = -1;

    String pendingText = "";

    /**
     * Set to true just before a programmatic setText in onItemClick.
     */
    boolean suppressWatcher = false;

    private TextView headerText;

    private int headerMode;
    private int listStyle;
    int sourceType;
    /**
     * Stays at 1 until init supplies a value.
     */
    private int suggestLimit = 1;
    String displayMode;
    UserInfoManager sessionStore;
    /**
     * When not null, the start and keyword come from its first item instead of from a regex
     * search.
     */
    List<InputSuggestItem> selectedSuggests;
    private Realm realm;

    public PartialEffectEditText(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public PartialEffectEditText(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public PartialEffectEditText(Context context) {
	super(context);
    }

    /**
     * キーワード入力開始インデックスを検出する
     * 
     * @param compare
     * @param selStart
     *            カーソル位置
     * @return -1：入力なし 0以上：入力開始位置
     */
    private int findSuggestStart(String compare, int selStart) {
	// Searches only the text before the cursor and takes the first name match that ends exactly at
	// the cursor. If there is none, it tries the email pattern the same way. selStart must not
	// exceed the text length, or substring throws.
	int start = -1;

	if (null == selectedSuggests) {
	    // 入力中の場合

	    // カーソル位置までの文字列からサジェストキーワードを検索
	    Pattern p = UrlPatterns.namePattern;
	    Matcher m = p.matcher(compare.substring(0, selStart));
	    boolean find = true;
	    while (find) {
		if (m.find()) {
		    if (selStart == m.end(0)) {
			start = m.start(0);

			find = false;
			break;
		    }
		} else {
		    find = false;
		}
	    }

	    if (-1 == start) {

		// 見つからない場合はemailPatternで検索
		Pattern p_mail = UrlPatterns.emailPattern;
		Matcher m_mail = p_mail.matcher(compare.substring(0, selStart));

		find = true;
		while (find) {
		    if (m_mail.find()) {
			if (selStart == m_mail.end(0)) {

			    // Starts one character into the email match, the same offset extractSuggestKeyword
			    // uses for its forList result.
			    start = m_mail.start(0) + 1;

			    find = false;
			    break;
			}
		    } else {
			find = false;
		    }
		}

	    }
	} else {

	    // 確定後の場合

	    InputSuggestItem item = selectedSuggests.get(0);

	    // Once a suggestion is confirmed, its stored position is the start, whatever the cursor
	    // text holds.
	    start = item.position;
	}
	return start;
    }

    /**
     * カーソル位置までの文字列からキーワードを抽出する
     * 
     * Suggestになっていない場合はnullを返す
     */
    final String extractSuggestKeyword(String compare, int selStart, boolean forList) {
	// Empty text has no keyword, so null is returned.
	if (TextUtils.isEmpty(compare)) {
	    return null;
	}

	int start = -1;
	int end = -1;

	if (null == selectedSuggests) {
	    // 入力中の場合

	    Pattern p = UrlPatterns.namePattern;

	    Matcher m = p.matcher(compare.subSequence(0, selStart));
	    boolean find = true;
	    while (find) {
		if (m.find()) {
		    if (selStart == m.end(0)) {
			// 選択済みのサジェストであるかをチェック
			for (InputSuggestItem suggest : this.inputSuggestList) {
			    if (m.start(0) == suggest.position) {
				return null;
			    }
			}
			start = m.start(0);
			end = m.end(0);
			find = false;
			break;
		    }
		} else {
		    find = false;
		}
	    }

	    if (-1 == start) {

		// 見つからない場合はemailPatternで検索
		Pattern p_mail = UrlPatterns.emailPattern;
		Matcher m_mail = p_mail.matcher(compare.subSequence(0, selStart));

		find = true;
		while (find) {
		    if (m_mail.find()) {
			if (selStart == m_mail.end(0)) {

			    // 選択済みのサジェストであるかをチェック
			    for (InputSuggestItem suggest : this.inputSuggestList) {
				if (m_mail.start(0) == suggest.position) {
				    return null;
				}
			    }

			    // For an email-style match, forList true drops one leading character and forList
			    // false drops two.
			    return compare.substring(forList ? m_mail.start(0) + 1 : m_mail.start(0) + 2, m_mail.end(0));
			}
		    } else {
			find = false;
		    }
		}

	    }

	} else {
	    // 確定後の場合
	    InputSuggestItem item = selectedSuggests.get(0);
	    // After confirmation the keyword is the stored displayName, with "@" added for list use.
	    String keyword = item.item.displayName;
	    if (forList) {
		keyword = "@" + keyword;
	    }
	    return keyword;
	}

	if (-1 == start) {
	    return null;
	}

	// テキスト上のSUGGESTを検出
	return compare.substring(forList ? start : start + 1, end);
    }

    void showSuggestList(String title) {
	// Sets the adapter's row layout and the list's background before showing it. Any displayMode
	// other than "0" shows the list where the layout places it; "0" positions it as a balloon near
	// the cursor.
	suggestAdapter.setLayoutMode(listStyle, headerMode);
	suggestListView.setBackgroundColor(getResources().getColor(
		this.listStyle == 0 ? R.color.default_background_color : R.color.suggest_row_background));
	if (!"0".equals(displayMode)) {
	    suggestListView.setVisibility(View.VISIBLE);
	    suggestListView.setSelection(0);
	    if (headerMode == 1) {
		if (headerText != null && !TextUtils.isEmpty(title)) {
		    headerText.setText(title);
		    headerText.setVisibility(View.VISIBLE);
		}
	    }
	} else {// show balloon in suggest mode
	    int lineHeight = getLineHeight();
	    int MAX_VISIBLE_LINE = this.getHeight() / lineHeight;
	    int lineOffset = this.getLayout().getLineForOffset(this.getSelectionStart());

	    lineOffset = Math.min(lineOffset, MAX_VISIBLE_LINE);

	    int[] xy = new int[2];
	    this.getLocationInWindow(xy);

	    // When the view's top is more than 200dp down the window, the anchor is raised by 80dp.
	    int offSet = xy[1] > DisplayUtils.dpToPx(getContext(), 200) ? DisplayUtils.dpToPx(getContext(), 80) : 0;

	    int cursorHeight = xy[1] + lineOffset * this.getLineHeight() - offSet;

	    if (DebugMode.isEnabled()) {
		Logger.log("PartialEffectEditText",
			"showReplyListView xy(%d,%d) height=%d lineHeight=%d MAX_VISIBLE_LINE=%d lineOffset=%d cursorHeight=%d",
			xy[0], xy[1], this.getHeight(), this.getLineHeight(), MAX_VISIBLE_LINE, this.getLayout().getLineForOffset(this.getSelectionStart()), cursorHeight);
	    }

	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) suggestListView.getLayoutParams();

	    params.height = DisplayUtils.dpToPx(getContext(), 120);

	    boolean isReverse = false;

	    // isReverse is used to show TextView above this listview
	    if (cursorHeight > (params.height + lineHeight)) {
		params.topMargin = cursorHeight - params.height;
		isReverse = true;
	    } else {
		params.topMargin = cursorHeight + lineHeight;
		isReverse = false;
	    }

	    int mergin = DisplayUtils.dpToPx(this.getContext(), 9);
	    params.rightMargin = mergin;
	    params.leftMargin = mergin;

	    if (headerMode == 1 && headerText != null) {
		if (!TextUtils.isEmpty(title)) {
		    RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();

		    headerParams.rightMargin = mergin;
		    headerParams.leftMargin = mergin;
		    int headerTextHeight = DisplayUtils.dpToPx(getContext(), 20);

		    // Above the cursor, the header sits just over the list. Below it, the header takes the
		    // list's top and the list moves down 20dp.
		    if (isReverse) {
			headerParams.topMargin = params.topMargin - headerTextHeight;
		    } else {
			headerParams.topMargin = params.topMargin;
			params.topMargin += headerTextHeight;
		    }

		    headerText.setLayoutParams(headerParams);
		    headerText.setText(title);
		    headerText.setVisibility(View.VISIBLE);
		}
	    }

	    suggestListView.setLayoutParams(params);

	    suggestListView.setSelection(0);
	    suggestListView.setVisibility(View.VISIBLE);
	    suggestAdapter.notifyDataSetInvalidated();
	}
    }

    void requestSuggestUsers(String keyword, String photoIdentifier) throws CoreException {

	// Nothing is sent unless both the keyword and the photo identifier are non-empty.
	if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(photoIdentifier)) {

	    // キーワードは15文字まで
	    if (keyword.length() > 15) {
		// Truncation happens before the duplicate check, so two long keywords sharing their first
		// 15 characters count as the same search.
		keyword = keyword.substring(0, 15);
	    }

	    // 前回との文字列の重複があれば、リクエスト処理なし
	    if (keyword.equals(lastSearchWord)) {
		return;
	    }

	    // Stored before the task runs, so a repeat typed while a request is pending is also
	    // skipped.
	    lastSearchWord = keyword;

	    // キーワードを指定し取得リクエストを投げる
	    SnsReplyUserListTask userListTask = new SnsReplyUserListTask(this.getContext(), userListCallback);
	    ApiRequestSnsReplyUserListDto param = new ApiRequestSnsReplyUserListDto();

	    // sessionStore is set only by init.
	    param.token = this.sessionStore.getToken();
	    param.photoIdentifier = photoIdentifier;

	    param.searchWord = keyword;
	    userListTask.execute(new ApiRequestSnsReplyUserListDto[] { param });
	}
    }

    public List<InputSuggestItem> getInputSuggestList() {
	// Returns the live list, not a copy, so callers' changes affect later colouring and offset
	// shifts.
	return inputSuggestList;
    }

    /**
     * 指定されたサジェストのエフェクトを削除する
     * 
     * @param list
     */
    void removeEffectSpans(List<InputSuggestItem> list) {
	if (CollectionUtils.isNullOrEmpty(list)) {
	    // リストが無い場合、エフェクトも無いので何もしない
	    return;
	}

	// Spans are matched by the index they were created with. An item whose position moved after
	// setEffect no longer matches its old span.
	Editable editable = getText();
	CustomForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), CustomForegroundColorSpan.class);
	for (CustomForegroundColorSpan span : spans) {
	    int index = span.getIndex();

	    for (InputSuggestItem item : list) {
		if (index == item.position) {
		    editable.removeSpan(span);
		    // One matching item is enough, so the inner loop stops and the next span is checked.
		    break;
		}
	    }
	}
    }

    /**
     * ハッシュタグ入力開始インデックスを検出する
     * 
     * @param compare
     * @param selStart
     *            カーソル位置
     * @return -1：入力なし 0以上：入力開始位置
     */
    private int findHashtagStart(String compare, int selStart) {
	int start = -1;
	
	// Only text before the cursor is examined; selStart must be within the text.
	String str = compare.substring(0, selStart);
	
	// If all the text before the cursor is itself a hashtag, the tag starts at 0.
	if (HashtagUtils.isHashtag(str)) {
	    return 0;
	}

	// カーソル位置までの文字列からサジェストキーワードを検索
	Pattern p = RegexPatterns.hashtagPattern;
	Matcher m = p.matcher(str);
	boolean find = true;
	while (find) {
	    if (m.find()) {
		// Only a match ending exactly at the cursor counts; earlier hashtags in the text are
		// ignored.
		if (selStart == m.end(0)) {
		    start = m.start(0);

		    find = false;
		    break;
		}
	    } else {
		find = false;
	    }
	}
	return start;
    }

    /**
     * カーソル位置までの文字列からハッシュタグを抽出する
     * 
     * ハッシュタグになっていない場合はnullを返す
     */
    final String extractHashtagKeyword(String compare, int selStart, boolean forList) {
	if (TextUtils.isEmpty(compare)) {
	    return null;
	}

	String str = compare.substring(0, selStart);
	// Here the whole text before the cursor is returned whatever forList is, which is the
	// lone-hash case onItemClick detects with a length of 1.
	if (HashtagUtils.isHashtag(str)) {
	    return str;
	}
	
	int start = -1;
	int end = -1;

	Pattern p = RegexPatterns.hashtagPattern;

	Matcher m = p.matcher(compare.substring(0, selStart));
	boolean find = true;
	while (find) {
	    if (m.find()) {
		if (selStart == m.end(0)) {
		    start = m.start(0);
		    end = m.end(0);
		    find = false;
		    break;
		}
	    } else {
		find = false;
	    }
	}

	if (-1 == start) {
	    return null;
	}

	// テキスト上のHashtagを検出
	return compare.substring(forList ? start : start + 1, end);
    }

    /**
     * ハッシュタグのサジェストを表示する
     * 
     * @param str
     */
    final void showHashtagSuggest(String str) {
	// Without a keyword or a realm there is nothing to look up, so the list is hidden.
	if (TextUtils.isEmpty(str) || realm == null) {
	    // hashtagが無い場合、サジェストを表示しない
	    hideSuggestList();
	} else {
	    List<HashtagHistory> histories = null;
	    if (HashtagUtils.isHashtag(str)) {
		// 全てのハッシュタグ履歴を取得
		histories = HashtagUtils.findAllHistories(realm);
	    } else {
		// '#'を除いてなお文字列が存在する場合は、それに該当するものを抽出する
		histories = HashtagUtils.findHistoriesByPrefix(realm, str);
	    }
	    if (CollectionUtils.isNullOrEmpty(histories)) {
		// ハッシュタグ履歴が無い場合、サジェストを表示しない
		hideSuggestList();
		return;
	    }
	    
	    // Only the first history entry is compared. If it equals the typed text without its hash
	    // symbol, there is nothing left to suggest.
	    HashtagHistory h = histories.get(0);
	    if (HashtagUtils.stripHashSymbol(str).equals(h.getHashtag())) {
		// 完全に一致するものがすでにある場合は、サジェストを表示しない
		hideSuggestList();
		return;
	    }

	    // hideSuggestList sets the adapter to null, so a new one is created and attached whenever
	    // the list is shown again.
	    if (suggestAdapter == null) {
		suggestAdapter = new InputSuggestAdapter(activity, 0, false, null);
		suggestListView.setAdapter(suggestAdapter);
	    } else {
		suggestAdapter.clear();
	    }

	    if (CollectionUtils.isNullOrEmpty(histories)) {
		hideSuggestList();
	    } else {
		for (HashtagHistory history : histories) {
		    // Rows are hashtag suggestions prefixed with "#", and that text is what onItemClick
		    // inserts.
		    ApiResponseInputSuggestDto suggest = ApiResponseInputSuggestDto.newInstanceForHashtag("#" + history.getHashtag());
		    suggestAdapter.add(suggest);
		}
		
		String title = activity.getString(R.string.msg_suggest_header_title_hashtag);
		showSuggestList(title);
	    }
	    // Reset so the next mention search is not skipped as a duplicate of an earlier one.
	    this.lastSearchWord = "";
	}
    }

    public void refreshEffect() {
	this.setEffect(inputSuggestList);
    }

    public void init(Activity activity, int sourceType, ListView listView, TextView headerText, int suggestLimit, int listStyle, int headerMode, String displayMode, Realm realm, EffectSuggestListener listener) {
	// Each call registers the watcher again, so calling init twice delivers every change twice.
	super.addTextChangedListener(textWatcher);
	this.activity = activity;
	this.sessionStore = UserInfoManager.getInstance(this.getContext());

	this.suggestListView = listView;
	// Row taps come back to onItemClick on this view.
	this.suggestListView.setOnItemClickListener(this);

	this.headerText = headerText;

	this.sourceType = sourceType;
	this.suggestLimit = suggestLimit;
	this.listStyle = listStyle;
	this.headerMode = headerMode;
	this.displayMode = displayMode;
	this.realm = realm;

	this.effectListener = listener;
    }

    /**
     * staticなListViewを隠す
     * 
     * @return 非表示にしたViewがあればtrue
     */
    public boolean hideSuggestList() {
	// Returns true if either the list or the header was visible and is now hidden.
	boolean b = false;
	if (suggestAdapter != null) {
	    suggestAdapter.clear();
	    // Setting the adapter to null makes the next show path build a fresh adapter.
	    suggestAdapter = null;
	}
	if (this.suggestListView != null) {
	    if (suggestListView.getVisibility() == View.VISIBLE) {
		b = true;
		suggestListView.setVisibility(View.GONE);
	    }
	}

	if (headerText != null && headerText.getVisibility() == View.VISIBLE) {
	    headerText.setVisibility(View.GONE);
	    b = true;
	}
	return b;
    }
}
