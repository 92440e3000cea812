package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * Scrolls to the end of the list, then focuses the input and opens the keyboard.
 */
class FocusInputRunnable2 implements Runnable {
    FocusInputRunnable2(final FocusInputListener listener) {
        parent = listener;
    }

    @Override
    public void run() {
        parent.owner.listView.setSelection(parent.owner.commentAdapter.getCount());
        parent.owner.commentEditText.requestFocus();
        parent.owner.showSoftKeyboard(parent.owner.commentEditText);
    }

    final FocusInputListener parent;
}
