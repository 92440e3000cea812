package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * Runs the fragment's after-error step once the error dialog is gone, as the error toast does.
 */
class DismissRefreshRunnable implements Runnable {

    final DismissClickListener listener;

    DismissRefreshRunnable(DismissClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The fragment is read through the listener's owner field when this runs, not when it is
        // constructed.
        listener.owner.onAfterError();
    }
}
