/*
 * Posted 50 ms after the guide popup is dismissed. It re-enables touch and the controls, then
 * updates the timer buttons from the item's timer setting.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

/**
 * 消えた後、少し待ってから実行される Runnable。
 */
class DismissDelayRunnable implements Runnable {
    final PopupDismissListener outer;
    
    DismissDelayRunnable(PopupDismissListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.touchValid = true;
        outer.activity.setControlsEnabled(true);
        // アイコン変更
        outer.activity.updateTimerButtons(outer.item.getCameraSettingTimer());
    }
}
