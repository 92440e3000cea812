/*
 * Final screen after a subscription. It shows the product image found from the email info's
 * product identifier, sized by ProductImageLoadListener, and offers a close button and a next
 * button. Close only finishes the activity. Next calls onFacebookOAuthSuccess, which stores the
 * subscription identifiers and finishes with RESULT_OK. When the user status reports a non-zero
 * questionnaire status, view setup turns on the processing flag.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.view.StateColorChangeImageView;
import calvizo.core.exception.CoreException;

public class RiddSubscriptionFinishFragment extends RiddRegistBaseFragment {

  /**
   * 商品画像URLを取得する
   * 
   * @return 商品画像URL
   */
  private String getProductImageUrl() {
    // Null when there is no email info or when ActivityLogger has no product for its identifier;
    // the caller treats null and empty alike.
    String url = null;
    RIDDEmailDto emailDto = getEmailDto();
    if (emailDto != null) {
      ApiResponseRIDDProductItemDto productItem = ActivityLogger.getProduct(
          getActivity(), emailDto.productIdentifier);
      if (productItem != null) {
        url = productItem.image;
      }
    }
    return url;
  }

  @SuppressLint("InflateParams")
  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.sns_ridd_subscription_finish_layout, null, false);
    StateColorChangeImageView closeImageView = (StateColorChangeImageView) view
        .findViewById(R.id.sns_ridd_subscription_finish_back_button);
    closeImageView.setOnClickListener(this);
    ImageView productImageView = (ImageView) view
        .findViewById(R.id.sns_ridd_subscription_finish_product_imageview);

    String url = getProductImageUrl();
    // With no URL the image view is hidden, and the loader and the progress bar are not used.
    if (TextUtils.isEmpty(url)) {
      productImageView.setVisibility(View.GONE);
    } else {
      productImageView.setVisibility(View.VISIBLE);
      ProgressBar progressBar = (ProgressBar) view
          .findViewById(R.id.sns_ridd_subscription_finish_progressbar);
      // The listener holds this same image view so it can resize it once the bitmap arrives.
      ImageLoader.getInstance().displayImage(url, productImageView,
          new ProductImageLoadListener(this, progressBar, productImageView));
    }

    Button nextBtn = (Button) view.findViewById(R.id.sns_ridd_subscription_finish_next_button);
    nextBtn.setOnClickListener(this);

    return view;
  }

  @Override
  protected void onInitView(Bundle savedInstanceState) {
    ApiResponseRIDDUserStatusDto userStatus = getUserStatus();
    if (userStatus != null) {
      // setProcessing(true) enables the host's back key; a null status, as outside the
      // registration activity, changes nothing.
      if (userStatus.questionnaireStatus != 0) {
        setProcessing(true);
      }
    }
  }

  @Override
  protected void onViewReady(View view) throws CoreException {
    // A CoreException from requireActivity propagates out of onViewReady to its caller.
    FragmentActivity activity = requireActivity();
    switch (view.getId()) {
      case R.id.sns_ridd_subscription_finish_back_button: {
        // Finishing here skips onFacebookOAuthSuccess, so no identifiers are stored and no result
        // is set.
        activity.finish();
        break;
      }
      case R.id.sns_ridd_subscription_finish_next_button: {
        onFacebookOAuthSuccess();
        break;
      }
      default:
        break;
    }
  }

}
