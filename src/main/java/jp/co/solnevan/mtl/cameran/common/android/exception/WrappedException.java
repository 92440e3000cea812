/*
 * Checked exception wrapping a Throwable, which is passed to the superclass as cause and also kept
 * privately.
 */
package jp.co.solnevan.mtl.cameran.common.android.exception;

public class WrappedException extends Exception {

	/**
	 * コンストラクタ
	 */
	public WrappedException() {
	}

	/**
	 * コンストラクタ
	 */
	public WrappedException(Throwable t) {
		super(t);
		cause = t;
	}

	/**
	 * ラップして投げ元Exception
	 */
	private Throwable cause = null;

}
