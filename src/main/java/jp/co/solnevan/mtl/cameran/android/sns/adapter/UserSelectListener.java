/*
 * Abstract callback that receives a user id; SuggestionRowClickListener calls it with the tapped
 * item's identifier.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

public abstract class UserSelectListener {
    public abstract void onUserSelected(String userId);
}
