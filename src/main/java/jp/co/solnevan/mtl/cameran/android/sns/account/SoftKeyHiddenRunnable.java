/*
 * Runnable that shows the owner's tab bar when run, and it works with any CommonFragment.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class SoftKeyHiddenRunnable implements Runnable{
    final CommonFragment owner;
    SoftKeyHiddenRunnable(CommonFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showTabBar();
    }
}
