/*
 * Runs one countdown step on the fragment's handler. It lowers resendCountdown on the
 * SmsAuthFragment reached through owner.owner.owner. At zero or below it sets locked and cancels
 * the timer task.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class CountdownTick implements Runnable {

    final SmsCountdownTask owner;

    CountdownTick(SmsCountdownTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.owner.resendCountdown--;
        if (owner.owner.owner.resendCountdown <= 0) {
            owner.owner.owner.locked = true;
            owner.cancel();
        }
    }
}
