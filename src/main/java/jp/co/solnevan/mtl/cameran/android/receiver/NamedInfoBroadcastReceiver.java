package jp.co.solnevan.mtl.cameran.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.config.RegexPatterns;

/**
 * Receives a set of information: name, icon and disc.
 */
public abstract class NamedInfoBroadcastReceiver extends BroadcastReceiver {

    /**
     * @param name The name.
     * @param avatar The icon file, may be null.
     * @param disc The disc text.
     * @return Creates an Intent include a set of information; {@code createIntentFilter} 
     *         allows you to receive the intent.
     */
    public static Intent createInfoIntent(String name, File avatar, String disc) {
        // The action must match the one in createIntentFilter, or registered receivers will not
        // get the intent.
        Intent intent = new Intent(RegexPatterns.profileChangeAction);
        intent.putExtra(ExtraKey.NAME.name(), name);
        // A null avatar is sent as a null path, so the receiver gets a null icon.
        intent.putExtra(ExtraKey.ICON.name(), avatar == null ? null : avatar.getAbsolutePath());
        intent.putExtra(ExtraKey.DISC.name(), disc);
        return intent;
    }

    /**
     * @return Creates an IntentFilter; use the IntentFilter to the argument of 
     *         Context#registerReceiver, then you can receive a set of information.
     */
    public static IntentFilter createIntentFilter() {
        return new IntentFilter(RegexPatterns.profileChangeAction);
    }


    /**
     * Extras are read with the same ExtraKey names used when building the intent. Any missing
     * extra arrives as null.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        onInfoReceived(
                intent.getStringExtra(ExtraKey.NAME.name()),
                intent.getStringExtra(ExtraKey.ICON.name()),
                intent.getStringExtra(ExtraKey.DISC.name()));
    }

    /**
     * @param name The name.
     * @param icon The icon path.
     * @param disc The disc text.
     */
    protected abstract void onInfoReceived(String name, String icon, String disc);
}
