package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * Incentive of a sign-up step of the mail login screen: whether it arrives or not, the next step
 * follows.
 */
class IncentiveCallback implements FilterInfoListener {
    final SnsMailAddressLoginFragment owner;

    IncentiveCallback(SnsMailAddressLoginFragment owner) {
        this.owner = owner;
    }

    /**
     * Success and failure both call advanceStep, so a failed incentive never blocks the sign-up.
     * The step is logged before advanceStep runs.
     */
    @Override
    public void onFilterInfo(ApiResponseFilterDLDto dto) {
        Logger.logDebug(owner.logTag, "onIncentiveGetSuccess step=%d", owner.retryStep);
        owner.advanceStep();
    }

    @Override
    public void onFilterError() {
        Logger.logDebug(owner.logTag, "onIncentiveGetFailed step=%d", owner.retryStep);
        owner.advanceStep();
    }
}
