/*
 * Repeating Runnable that drives a ZoomImageView's inertia: each run steps the view once, then
 * reposts itself unless the view's handler was cleared.
 */
package calvizo.core.view;

class InertiaTask implements Runnable {
    final ZoomImageView owner;

    InertiaTask(ZoomImageView imageView) {
        owner = imageView;
    }

    @Override
    public void run() {
        if (owner.handler != null) {
            owner.stepInertia();
            if (owner.handler != null) {
                owner.handler.postDelayed(this, owner.interval);
            }
        }
    }
}
