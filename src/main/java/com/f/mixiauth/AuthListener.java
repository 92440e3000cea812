/*
 * Callbacks through which the dialog and the token exchange report success, page load failure,
 * token failure or cancellation.
 */
package com.f.mixiauth;

import android.os.Bundle;

public interface AuthListener {
	void onComplete(Bundle values);
	void onWebError(WebAuthException exception);
	void onError(AuthException exception);
	void onCancel();
}
