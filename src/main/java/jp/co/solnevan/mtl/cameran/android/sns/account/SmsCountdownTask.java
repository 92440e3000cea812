/*
 * A timer task that, on every tick, posts a CountdownTick to the fragment's handler. The
 * fragment's fields therefore change on the handler's thread, not on the timer thread.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.TimerTask;

class SmsCountdownTask extends TimerTask {

    final SmsAuthSendCallback owner;

    SmsCountdownTask(SmsAuthSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.handler.post(new CountdownTick(this));
    }

}
