/*
 * Delayed failure step for a uniqueness check. It reports auth failure for Facebook in mode 1 or
 * Twitter in mode 2, reading findMode when it runs rather than when it was posted. Other modes do
 * nothing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class UniqueCheckRetryRunnable implements Runnable {
    final UniqueCheckListener owner;

    UniqueCheckRetryRunnable(UniqueCheckListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (owner.owner.findMode) {
            case 1: // Facebook
                owner.owner.onFacebookAuthFailed();
                break;
            case 2: // Twitter
                owner.owner.onTwitterAuthFailed();
                break;
        }
    }
}
