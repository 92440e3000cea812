/*
 * Before each edit, sets the mail field's text size to 11 when the edit starts at position 0 and
 * inserts nothing, and to 16 otherwise.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.Editable;
import android.text.TextWatcher;

class MailAddressTextWatcher implements TextWatcher {
  final SnsMailAddressLoginFragment outerFragment;
  
  MailAddressTextWatcher(SnsMailAddressLoginFragment fragment) {
    outerFragment = fragment;
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // 一文字目がからの場合にテキストサイズを直す
    boolean isHint = (start == 0) && (after == 0);
    outerFragment.mailAddressEdit.setTextSize((isHint) ? 11 : 16);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    
  }

  @Override
  public void afterTextChanged(Editable s) {
    
  }
}
