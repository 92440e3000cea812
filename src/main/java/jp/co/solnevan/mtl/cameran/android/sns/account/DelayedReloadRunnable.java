/*
 * The delayed step of DelayedReloadCallback: it closes the progress dialog first, then opens the
 * captured post's detail with the captured call source.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class DelayedReloadRunnable implements Runnable {
    final DelayedReloadCallback parent;

    @Override
    public void run() {
        // 遅延処理終了時にダイアログを閉じる
        parent.outerRef.dismissProgress();

        parent.outerRef.openPostDetail(parent.post, true, true, parent.callSource);
    }

    DelayedReloadRunnable(DelayedReloadCallback parent) {
        this.parent = parent;
    }
}
