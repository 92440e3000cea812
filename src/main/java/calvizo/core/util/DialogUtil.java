/*
 * Builds alert dialogs from string resource ids, using the platform OK and Cancel labels; the
 * dialog is created but not shown, so the caller decides when to call show().
 */
package calvizo.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds simple dialogs.
 */
public class DialogUtil {

    protected DialogUtil() {
    }

    /**
     * A confirmation dialog with OK and Cancel buttons; the caller shows it.
     */
    public static AlertDialog createConfirmDialog(Activity activity, int titleResId, int messageResId,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // A null listener makes that button only dismiss the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create();
    }
}
