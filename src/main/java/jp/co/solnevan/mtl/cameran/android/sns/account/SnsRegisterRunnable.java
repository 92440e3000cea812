/*
 * Delayed step posted by SnsRegisterListener that closes the fragment's screen.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class SnsRegisterRunnable implements Runnable {
    final SnsRegisterListener owner;

    SnsRegisterRunnable(SnsRegisterListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.closeScreen();
    }
}
