/*
 * Posted by RiddEmailRegistFragment.hideKeyboardDelayed; when it runs, it hides the soft keyboard
 * using the window token of the fragment's agreement text view.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

  final RiddEmailRegistFragment owner;
  final FragmentActivity activity;

  ShowKeyboardRunnable(RiddEmailRegistFragment fragment, FragmentActivity activity) {
    this.owner = fragment;
    this.activity = activity;
  }

  @Override
  public void run() {
    InputMethodManager imm = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // The token exists only once the view is attached, which is why this code runs from a post and
    // not directly.
    imm.hideSoftInputFromWindow(owner.agreementTextView.getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }

}
