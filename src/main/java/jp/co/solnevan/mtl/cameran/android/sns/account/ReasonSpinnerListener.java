/*
 * Copies the spinner's current choice into the refresh fragment: the position goes to reasonId and
 * the label text to reason. reasonId is later placed in the refresh request.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class ReasonSpinnerListener implements AdapterView.OnItemSelectedListener {
    final SnsAccountRefreshFragment fragment;

    ReasonSpinnerListener(SnsAccountRefreshFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(
        AdapterView<?> parent,
        View view,
        int position,
        long id) {
        //選択されたアイテムを取得
        Spinner spinner = (Spinner) parent;
        // The position is the reason code sent, so with the fragment's seven labels it ranges from
        // 0 to 6. Reordering the labels changes the code sent for each reason.
        fragment.reasonId = position;
        fragment.reason = (String) spinner.getSelectedItem();
        Logger.b(SnsAccountRefreshFragment.TAG, "spinner onItemSelected reasonId=%d reason=%s", fragment.reasonId, fragment.reason);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
