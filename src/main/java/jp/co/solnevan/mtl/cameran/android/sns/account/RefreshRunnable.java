/*
 * Runnable that re-runs SnsSignupFragment's soft-key layout setup and does nothing else.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class RefreshRunnable implements Runnable{
    final SnsSignupFragment owner;
    RefreshRunnable(SnsSignupFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setupSoftKeyLayout();
    }
}
