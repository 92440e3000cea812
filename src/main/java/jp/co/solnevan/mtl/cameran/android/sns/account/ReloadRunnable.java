/*
 * When run, calls onAfterError on the owner referenced by the given DismissClickListener.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class ReloadRunnable implements Runnable {
  final DismissClickListener listener;
  ReloadRunnable(DismissClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.owner.onAfterError();
  }
}
