/*
 * Receives the account-link API result for a share fragment and sends it to the Twitter or
 * Facebook handler, chosen by the fragment's checkAccountId; any other id is ignored. A
 * CoreException from a handler is logged, the progress display is dismissed and a retry toast is
 * shown.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class SnsAccountsLinkCallback implements Callback<ApiResponseSnsAccountsLinkDto>
{
	final SnsShareBaseFragment owner;
	
	SnsAccountsLinkCallback(SnsShareBaseFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onResult(ApiResponseSnsAccountsLinkDto result) {
		try {
            if (SnsConstants.twitterName.equals(owner.checkAccountId)) {
                owner.handleTwitterLinkResult(result);
            } else if (SnsConstants.facebookName.equals(owner.checkAccountId))  {
                owner.handleFacebookLinkResult(result);
            }
        } catch (CoreException e) {
            Logger.logException(e);
            owner.dismissProgress();
            owner.showRetryToast();
        }
        // Cleared after both the handled and the caught-exception case, so the owner can start
        // another link request.
        owner.accountLinkTask = null;
	}
}
