/*
 * Runs local account cleanup on a background thread. Then, back on the main thread, it closes the
 * progress indicator, empties the fragment's deletion slot and pushes the refresh-complete screen.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.os.AsyncTask;

class DeleteAccountTask extends AsyncTask<Activity, Void, Void> {
    final RefreshResponseCallback callback;

    DeleteAccountTask(RefreshResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Activity... params) {
        // params[0] is the Activity given to execute. The completion steps in onPostExecute run
        // whatever deleteAccountInfo returns.
        callback.fragment.deleteAccountInfo(params[0]);

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        onDeleteFinished(result);
    }

    protected void onDeleteFinished(Void v) {
        callback.fragment.dismissProgress();
        // Emptying this slot matters because RefreshResponseCallback returns early while it is
        // non-null.
        callback.fragment.deleteAccountTask = null;
        callback.fragment.pushFragment(new AccountRefreshCompleteFragment());
    }
}
