/*
 * Takes the result of the inquiry data fetch for an InquiryCategoryFragment. It always dismisses
 * the fragment's progress. Only when the result and its inquiryFormats are both non-null does it
 * store the result on the fragment and rebuild the category list, so a failed or empty fetch
 * leaves any earlier data and list unchanged.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInquiryJsonDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * お問合せデータ取得タスクの結果を画面に反映するcallback
 */
class InquiryFormatsCallback implements Callback<ApiResponseInquiryJsonDto>{

    final InquiryCategoryFragment fragment;
    
    InquiryFormatsCallback(InquiryCategoryFragment fragment){
        this.fragment = fragment;
    }
    
    @Override
    public void onResult(ApiResponseInquiryJsonDto result) {
        fragment.dismissProgress();
        if(null!=result&& null!=result.inquiryFormats){
            fragment.inquiryData = result;
            try {
                // The data is stored before the call because showCategories reads
                // inquiryData.
                fragment.showCategories();
            } catch (CoreException e) {
                // A failure while building the list is only logged; inquiryData keeps the new
                // result even so.
                Logger.error(e);

            }
        }
        Logger.debug(InquiryCategoryFragment.TAG, "ApiRequestInquiryJsonTask onFinishTask:");
    }

}
