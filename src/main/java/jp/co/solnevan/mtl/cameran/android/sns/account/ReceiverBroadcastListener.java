package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.receiver.NamedInfoBroadcastReceiver;

/**
 * Reloads the fragment when the profile (name, icon, description) has changed.
 */
class ReceiverBroadcastListener extends NamedInfoBroadcastReceiver {

    final ReceiverBaseFragment owner;

    ReceiverBroadcastListener(ReceiverBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    protected void onInfoReceived(String name, String icon, String disc) {
        // The name, icon and description are ignored. Any change reloads the whole fragment.
        owner.reload();
    }
}
