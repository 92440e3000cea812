/*
 * Holds one resolved mention: its start offset in the displayed text, the user identifier and the
 * shown name.
 */
package jp.co.solnevan.mtl.cameran.android.util;

/**
 * メンションユーザー情報
 *
 */
public class MentionUserCtrl {
	public int startPosition;
	public String identifier;
	public String displayName;

	public MentionUserCtrl(int startPosition, String identifier, String displayName) {
		this.startPosition = startPosition;
		this.identifier = identifier;
		this.displayName = displayName;
	}
}
