/*
 * Runnable wrapping a single updateFollowState call, so the receiver can apply one id's follow
 * state and count off the broadcast thread; state may be true or false.
 */
package jp.co.solnevan.mtl.cameran.android.receiver;

class FollowStateChangeTask implements Runnable {

    final SnsFollowStateChangeBroadcastReceiver receiver;

    final String id;

    final boolean state;

    final int followCount;

    FollowStateChangeTask(SnsFollowStateChangeBroadcastReceiver receiver, String id, boolean state, int followCount) {
        this.receiver = receiver;
        this.id = id;
        this.state = state;
        this.followCount = followCount;
    }

    @Override
    public void run() {
        receiver.updateFollowState(id, state, followCount);
    }
}
