/*
 * Drives follow and unfollow buttons. toggleFollow validates the request and records it in
 * pendingRequests, keyed by the target identifier. It then disables the button and starts an
 * ApiRequestSnsPostFollowTask, whose FollowCallback reports back later. The callback reads these
 * same package-private fields, clears the pending entry, re-enables the button and refreshes the
 * adapter, so setAdapter must be called before any response arrives. Subclasses decide how a
 * button shows a follow state through applyFollowState, and may react to confirmed changes through
 * onFollowChanged.
 */
package jp.co.solnevan.mtl.cameran.android.follow;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.sns.adapter.FooterLoadAdapter;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsSuggestionAdapter;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;

import calvizo.core.http.StringUtils;

public abstract class FollowButtonHandler
{
    Activity                             activity;
    CommonFragment                       dataSource;
    /**
     * Holds one entry per target identifier while its request is in flight. toggleFollow uses it
     * to reject a second tap on the same user before the first one finishes.
     */
    Map<String, ApiResponseSnsSuggestionPostsDto> pendingRequests;
    FooterLoadAdapter                    adapter;

    public FollowButtonHandler(Activity activity, CommonFragment dataSource)
    {
        this.pendingRequests = new HashMap<String, ApiResponseSnsSuggestionPostsDto>();
        this.activity = activity;
        this.dataSource = dataSource;
    }

    public void setAdapter(SnsSuggestionAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Every rejected call goes through resetFollowButton, which re-enables the button and applies
     * the opposite of follow. For example, follow=true on a disabled button ends with
     * applyFollowState(button, dto, false). On the invalid-data path, dto may reach
     * applyFollowState as null.
     */
    public void toggleFollow(final View followButton, ApiResponseSnsSuggestionPostsDto dto, final boolean follow)
    {
        // 不正なデータもしくは、他のフォロー処理中はルール外
        if (dto == null || StringUtils.isEmpty(dto.identifier) || !followButton.isEnabled()) {
            resetFollowButton(followButton, dto, follow);
            return;
        }
        // 二重に同じリクエストが重なったときの処理
        else if (pendingRequests.containsKey(dto.identifier)) {
            resetFollowButton(followButton, dto, follow);
            return;
        }

        pendingRequests.put(dto.identifier, dto);
        // フォロー処理中はボタンをDisabled
        followButton.setEnabled(false);

        ApiRequestSnsPostFollowTask task = new ApiRequestSnsPostFollowTask(activity,
                                                                           new FollowCallback(this, follow, followButton));
        task.follow(dataSource.getAccountIdOrNull(), follow, dto.identifier);
    }

    final void resetFollowButton(View followButton, ApiResponseSnsSuggestionPostsDto dto, boolean follow)
    {
        applyFollowState(followButton, dto, !follow);
        followButton.setEnabled(true);
    }

    protected abstract void applyFollowState(View followButton, ApiResponseSnsSuggestionPostsDto dto, boolean follow);
    protected void onFollowChanged(String iid, boolean follow) {}
}
