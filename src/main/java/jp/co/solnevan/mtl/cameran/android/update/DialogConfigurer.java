/*
 * Callback hook that lets a caller adjust an AlertDialog after it has been built.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.app.AlertDialog;

public interface DialogConfigurer {

	public void configure(AlertDialog dialog);
}
