/*
 * Holds the two string tags that mark the filter and support cells, so that onCellClick in
 * SettingsFragment can tell which row was tapped.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

public class SettingsFragment$Tag {

	public static final String FILTER = "filter";
	public static final String SUPPORT = "support";

	final SettingsFragment settingsFragment;

	public SettingsFragment$Tag(SettingsFragment settingsFragment) {
		super();
		this.settingsFragment = settingsFragment;
	}

}
