/*
 * A base fragment that registers a notification broadcast receiver with the activity in onCreate.
 * In onDestroy it unregisters the receiver and then calls the subclass's releaseResources. The
 * receiverRegistered flag keeps onDestroy from unregistering a receiver whose registration failed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.receiver.NamedInfoBroadcastReceiver;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

import calvizo.core.exception.CoreException;

public abstract class ReceiverBaseFragment extends CommonFragment{

    private boolean           receiverRegistered = false;
    /**
     * Created with the fragment, so the same instance is registered and later unregistered.
     */
    private NamedInfoBroadcastReceiver notificationReceiver = new ReceiverBroadcastListener(this);

    /* orverride */
    protected abstract void releaseResources();
    @Override
    protected abstract void onInitView(Bundle savedInstanceState) throws WrappedException, CoreException;
    abstract void reload();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 通知を受け取るためのReceiver
            requireActivity().registerReceiver(notificationReceiver, NamedInfoBroadcastReceiver.createIntentFilter());
            receiverRegistered = true;

        } catch (CoreException e) {
            Logger.error(e);
            // A failed registration leaves the flag false and closes the screen with an error.
            showErrorAndClose();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Receiverの解除
            if(receiverRegistered) {
                requireActivity().unregisterReceiver(notificationReceiver);
                receiverRegistered = false;
            }

            // リソースの開放
            releaseResources();

        } catch (CoreException e) {
            Logger.error(e);
        }

        // Called last, after the receiver is removed and the subclass has released its resources.
        super.onDestroy();
    }
}
