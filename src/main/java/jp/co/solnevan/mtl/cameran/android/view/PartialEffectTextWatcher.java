/*
 * Keeps the mentions chosen in a PartialEffectEditText in step with edits and starts mention or
 * hashtag suggestions while the user types. beforeTextChanged saves the old text and cursor in the
 * edit text. onTextChanged then shifts stored mention positions by the length change, drops
 * mentions whose text no longer matches, and asks for suggestions. afterTextChanged reapplies
 * effect spans when no UnderlineSpan is left. The edit text's suppressWatcher flag lets a
 * programmatic change skip one round, and pendingCursor keeps onTextChanged idle while a span
 * reapply is pending.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class PartialEffectTextWatcher implements TextWatcher {
	
	final PartialEffectEditText editText;

	PartialEffectTextWatcher(PartialEffectEditText editText) {
		this.editText = editText;
		// -1 means no span reapply is pending.
		this.pendingCursor = -1;
	}

	/**
     * 選択中の一覧を巡回し、削除されているまたは見つかっていない要素をリストから削除します。
     * @param target 対象の文字列
     * @return 削除された一覧
     */
    private List<InputSuggestItem> collectStaleMentions(String target) {
        List<InputSuggestItem> indexList = new ArrayList<InputSuggestItem>();
        for (InputSuggestItem item : editText.inputSuggestList) {
            try {
                // Each mention is checked by slicing its display name's length at its stored
                // position. With 'Bob' at 4, the text 'Hi, Bob!' gives 'Bob' and the mention
                // stays, while 'Hi, Bo!' gives 'Bo!' and the mention is removed.
                String found = target.substring(item.position, item.position
                        + item.item.editTextDisplayName.length());
                if (!item.item.editTextDisplayName.equals(found)) {
                    indexList.add(item);
                }
            } catch (IndexOutOfBoundsException e) {
                // A slice running past the end means the mention was cut off, so it is stale too.
                indexList.add(item);
            }
        }
        // Stale items leave the shared list but are returned so the caller can strip their spans.
        editText.inputSuggestList.removeAll(indexList);
        return indexList;
    }

    /**
     * インデックスシフト処理を行います。
     * @param cursor　  現在のカーソル
     * @param sourceLen 変更による文字数の差分
     */
    private void shiftMentions(int cursor, int sourceLen) {
        // Mentions at or after the edit point cursor - sourceLen move by sourceLen. Typing 2 chars
        // at 5 leaves the cursor at 7, so a mention at 5 moves to 7; deleting 2 chars to reach 5
        // moves mentions at 7 or later back by 2. A negative edit point shifts nothing.
        if (cursor - sourceLen >= 0) {
            for (InputSuggestItem item : editText.inputSuggestList) {
                if (item.position >= cursor - sourceLen) {
                    item.position += sourceLen;
                }
            }
        }
    }

    private int pendingCursor;

    /**
     * 入力内容の変更に合わせて選択済みメンションを調整します。
     * @param cursor 現在のカーソル
     * @param target 対象の文字列
     */
    private void applyMentionEdit(int cursor, String target) {
        if (!TextUtils.isEmpty(target)) {
        	editText.selectedSuggests = collectStaleMentions(target);

            // This case is a single mention whose tail was deleted up to the cursor. A 5-char name
            // at 3 that loses 2 chars gives 3 + 5 - 2 = 6, which must equal the cursor.
            if (editText.selectedSuggests.size() == 1 && editText.pendingText.length() - target.length() > 0) {
                int diffWordCount = editText.pendingText.length() - target.length();

                InputSuggestItem item = editText.selectedSuggests.get(0);
                int diffCount = item.position + item.item.editTextDisplayName.length() - diffWordCount;
                if (diffCount == cursor) {

                    // 表示名が2文字以上で、削除文字数が表示名の長さ未満の場合に限ります。
                    if (item.item.editTextDisplayName.length() > 1
                            && diffWordCount < item.item.editTextDisplayName.length()) {
                        // The text becomes the part before the mention, '@', the name's remaining
                        // prefix and the rest. So 'Alice' cut by 2 turns into '@Ali' and is
                        // searched again as 'Ali'.
                        String pre = target.substring(0, item.position);
                        String center = item.item.editTextDisplayName.substring(0,
                                item.item.editTextDisplayName.length() - diffWordCount);
                        String post = target.substring(item.position
                                + item.item.editTextDisplayName.length() - diffWordCount);

                        // 追加する "@" の分だけ位置をシフトさせておきます。
                        shiftMentions(cursor, 1);
                        
                        // While this flag is set, the next onTextChanged skips its handling and
                        // clears the flag. It is set again below so that the round after that is
                        // skipped too.
                        editText.suppressWatcher = true;

                        editText.setText(pre + "@" + center + post);
                        editText.suppressWatcher = true;
                        editText.setEffect(editText.inputSuggestList);
                        editText.setSelection(cursor + 1);

                        try {
                            // On success the name is cut to the prefix and selectedSuggests is
                            // kept. A CoreException instead clears the search and hides the list.
                            editText.requestSuggestUsers(center, editText.displayMode);
                            item.item.displayName = center;
                            return;
                        } catch (CoreException e) {
                            Logger.logException(e);
                            editText.lastSearchWord = "";
                            editText.hideSuggestList();
                        }
                        editText.selectedSuggests.clear();
                        editText.selectedSuggests = null;
                        return;
                    }
                }
            }
            
            // Otherwise the stale mentions lose their effect spans.
            editText.removeEffectSpans(editText.selectedSuggests);

            editText.selectedSuggests.clear();
            editText.selectedSuggests = null;
        }
    }

    /**
     * サジェスト要求の実行を行います。
     */
    private boolean tryInsertSuggestion(String target, int cursor, boolean doScroll) {
    	// Mention suggestions run only for a logged-in user (the reply-user list needs the account
    	// token); otherwise the caller falls back to hashtags.
    	if (editText.sessionStore.isLoggedIn()) {
            // サジェストキーワード候補を抽出して
            String keyword = editText.extractSuggestKeyword(target, cursor, doScroll);
            // A CoreException is only logged and true is still returned, so hashtags are not
            // tried. An empty keyword returns false instead.
            if (!TextUtils.isEmpty(keyword)) {
                try {
                    editText.requestSuggestUsers(keyword, editText.displayMode);
                } catch (CoreException e) {
                    Logger.logException(e);
                }
                return true;
            }
        }
    	return false;
    }

    /**
     * 行の内容が空か否か判定します。
     */
    private boolean isBlank(String target) {
        // Only half-width spaces, full-width spaces and newlines are ignored; a tab makes the text
        // non-blank.
        return TextUtils.isEmpty(target) ? true 
                : TextUtils.isEmpty(target.replaceAll(" ", "").replaceAll("　", "").replaceAll("\n", ""));
    }

    /**
     * ハッシュタグのサジェスト要求を実行します。
     */
    private boolean tryReplaceWithSuggestion(String target, int cursor, boolean doScroll) {
    	String keyword = editText.extractHashtagKeyword(target, cursor, doScroll);
        if (!TextUtils.isEmpty(keyword)) {
            editText.showHashtagSuggest(keyword);
            return true;
        }
        return false;
    }

	@Override
	public void afterTextChanged(Editable s) {
		// Spans are reapplied only when the text did not shrink.
		if (s.toString().length() >= editText.pendingText.length()) {
            if (pendingCursor != -1) {
                editText.setSelection(pendingCursor);
                pendingCursor = -1;
            } else if (!editText.imeSupported) {
                // UnderlineSpan が無い場合のみエフェクトを再設定します。
                Object[] spans = s.getSpans(0, s.length(), Object.class);
                boolean hasSpan = false;
                if (spans != null) {
                    for (Object span : spans) {
                        if (span instanceof UnderlineSpan) {
                            hasSpan = true;
                            break;
                        }
                    }
                }
                if (!hasSpan) {
                    // The cursor is saved before setEffect and restored on a later
                    // afterTextChanged; until then onTextChanged returns early.
                    pendingCursor = editText.getSelectionStart();
                    
                    editText.setEffect(editText.inputSuggestList);
                }
            }
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// These are the baseline that onTextChanged compares against to get the length change.
		editText.lastSelection = editText.getSelectionStart();
        editText.pendingText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// afterTextChanged でのエフェクト再設定中は処理しない
        if (pendingCursor != -1) {
            return;
        }

        String target = s.toString();
        if (isBlank(target)) {
        	editText.hideSuggestList();
            editText.lastSearchWord = "";
            
            if (editText.inputSuggestList != null) {
                editText.inputSuggestList.clear();
            }
            
            if (editText.effectListener != null) {
                editText.effectListener.onSuggestionVisibilityChanged(true);
            }

        } else {
            if (editText.effectListener != null) {
                editText.effectListener.onSuggestionVisibilityChanged(false);
            }
            int cursor = editText.getSelectionStart();
            // カーソル位置・内容に変化がない場合は処理を行わないようにします。
            if (editText.lastSelection != -1 && !editText.suppressWatcher) {
                if (editText.lastSelection != cursor || !editText.pendingText.equals(target)) {
                    // Signed length change: positive when typing, negative when deleting.
                    int sourceLen = target.length() - editText.pendingText.length();
                    // Shifting first means mentions after the edit are compared at their new
                    // positions instead of being flagged as stale.
                    shiftMentions(cursor, sourceLen);
                    applyMentionEdit(cursor, target);
                    // getSelectionStart gives -1 when there is no selection; then no suggestion is
                    // requested.
                    if (cursor != -1 && target.length() >= start) {
                        switch (editText.sourceType) {
                            case 0:
                                // ...ふつうのサジェスト...
                                if (!tryInsertSuggestion(target, cursor, false)) {
                                    if (!tryReplaceWithSuggestion(target, cursor, true)) {
                                    	editText.hideSuggestList();
                                    }
                                }
                                break;
                            default:
                                // ...ハッシュタグのみ...
                                if (!tryReplaceWithSuggestion(target, cursor, true)) {
                                	editText.hideSuggestList();
                                }
                                break;
                        }
                    }
                }
            } else {
                editText.suppressWatcher = false;
            }
        }
		
	}

}
