/*
 * Counts down `time` seconds by polling the clock every 100 ms. It posts a CountdownTickRunnable
 * with the matching digit drawable to the activity's shutter handler each time a new second
 * starts, and a CountdownEndRunnable once the time has run out. The loop sleeps, so it is meant
 * for a thread other than the one that handler posts to.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * カウントダウンする Runnable。
 */
class CountdownRunnable implements Runnable {
    final CameraActivity activity;
    final int time;
    
    CountdownRunnable(CameraActivity activity, int time) {
        this.activity = activity;
        this.time = time;
    }
    
    @Override
    public void run() {
        long start = System.currentTimeMillis();

        int timerSet = time;
        // Caps the loop at (time*1000+3000)/100 passes; for time 3 that is 60.
        final int maximum = (int) ((time * 1000 + 3000L) / 100L);
        for (int i = 0; i < maximum; i ++) {
            long remaining = time * 1000 - (System.currentTimeMillis() - start);
            if (remaining <= 0) {
                activity.shutterHandler.post(new CountdownEndRunnable(this));
                break;
            } else if (remaining <= (timerSet * 1000)) {
                final int imageResId = CameraActivity.countdownDrawables[timerSet];
                timerSet --;
                activity.shutterHandler.post(new CountdownTickRunnable(this, imageResId));
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    /* do nothing */
                }
            }
        }
    }
}
