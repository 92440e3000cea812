/*
 * Runnable that sets its pager's scroll state to 0 and then calls completeScroll, in that order.
 */
package jp.co.solnevan.mtl.cameran.android.view;

class ScrollStateResetTask implements Runnable {
    final TransformableViewPager pager;
    
    ScrollStateResetTask(TransformableViewPager pager) {
        this.pager = pager;
    }
    
    @Override
    public void run() {
        pager.setScrollState(0);
        pager.completeScroll();
    }
}
