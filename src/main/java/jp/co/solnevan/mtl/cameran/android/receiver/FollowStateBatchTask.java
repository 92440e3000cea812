/*
 * Runnable that marks every id in a batch as followed, calling updateFollowState once per id with
 * the same follower count, run on its own thread by onReceive.
 */
package jp.co.solnevan.mtl.cameran.android.receiver;

class FollowStateBatchTask implements Runnable {

    final SnsFollowStateChangeBroadcastReceiver receiver;

    final String[] ids;

    final int followCount;

    FollowStateBatchTask(SnsFollowStateChangeBroadcastReceiver receiver, String[] ids, int followCount) {
        this.receiver = receiver;
        this.ids = ids;
        this.followCount = followCount;
    }

    @Override
    public void run() {
        for (String id : ids)
            receiver.updateFollowState(id, true, followCount);
    }
}
