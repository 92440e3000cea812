/*
 * Invalidates the button and reposts itself every interval while the button's handler is non-null;
 * clearing the handler stops the loop.
 */
package calvizo.core.view;

/**
 * 按钮滑动计时器
 */
class SlideButtonTicker implements Runnable {
    final SlideButton button;

    SlideButtonTicker(SlideButton button) {
        this.button = button;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.button.handler != null) {
            this.button.invalidate();
            this.button.handler.postDelayed(this, this.button.interval);
        }
    }
}
