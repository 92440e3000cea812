/*
 * Unchecked wrapper for a cause, as StringUtil uses for encoding failures.
 */
package jp.co.solnevan.rikunabinext;

/**
 * システムエラー(非チェック例外).
 */
public class RNNRuntimeException extends RuntimeException {

	public RNNRuntimeException(Throwable cause) {
		super(cause);
	}
}
