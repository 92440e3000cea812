/*
 * Click handler for the questionnaire banner that CameranDialogFragment shows. When the network is
 * up, it opens the link URL from SplashActivity with an ACTION_VIEW intent. Otherwise it shows the
 * not-connected message.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

class BannerClickListener implements View.OnClickListener{
    final CameranDialogFragment dialogFragment;
    BannerClickListener(CameranDialogFragment dialogFragment){
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity aFragmentActivity = dialogFragment.getActivity();
        // The fragment may already be detached when the click arrives, so there is no Activity to
        // check the network with or to show a message in.
        if (aFragmentActivity == null) {
            return;
        }

        if (ApplicationUtil.isNetworkAvailable(aFragmentActivity)) {
            //アンケート画面へmove
            Intent aIntent = new Intent();
            aIntent.setAction(Intent.ACTION_VIEW);
            aIntent.setData(Uri.parse(SplashActivity.questionnaireLinkUrl.stringValue()));
            // The intent is started from the dialog fragment, so it opens on top of the activity
            // that hosts the dialog.
            dialogFragment.startActivity(aIntent);

        } else {
            LayoutUtil.setContentLayout(aFragmentActivity, R.string.msg_network_unconected);
        }
    }
}
