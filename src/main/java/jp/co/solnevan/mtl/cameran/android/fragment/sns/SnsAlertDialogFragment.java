/*
 * Builds and shows a custom alert dialog whose title, message, button labels, button mode, images
 * and banner all come from an arguments Bundle, made by the factory methods or filled by callers
 * with BundleKey keys. show and showWithListner add at most one instance per FragmentManager under
 * one tag. onCreateDialog then reads the Bundle, picks a layout by ButtonMode, fills in default
 * labels and wires the buttons. Clicks and cancels are reported with the dialog ID to mListener,
 * taken from the target fragment, an explicit listener or the hosting activity.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameran.android.util.CameranDisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.CommonUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.DisplayUtils;

public class SnsAlertDialogFragment extends android.support.v4.app.DialogFragment {

	/**
	 * Used both to add the dialog and to find it again, so all instances of this class share one
	 * slot per FragmentManager.
	 */
	static final String TAG = SnsAlertDialogFragment.class.getSimpleName();

	/**
	 * Set by showWithListner, by onAttach from the activity when still null, and replaced in
	 * onCreateDialog by the target fragment when one exists; it is a plain field, not kept in the
	 * arguments.
	 */
	SnsAlertDialogFragment$OnDialogClickListener mListener;

	// //////////////////////////////////////////////////////////////////////
	// ////// Factory
	// //////////////////////////////////////////////////////////////////////
	/**
	 * Create Bundle for an image dialog with one button
	 *
	 * @param title String
	 * @param message String
	 * @return Bundle
	 */
	public static Bundle createImageDialogSingleButtonBundle(int dialogID, String title, String message, String photoPath, String labelPosi, int photoWidth, int photoHeight) {
		// Mode OK gives a single positive button; width and height of 0 leave the image to
		// loadImage's default sizing.
		final Bundle bundle = new Bundle();
		bundle.putInt(SnsAlertDialogFragment$BundleKey.MODE, SnsAlertDialogFragment$ButtonMode.OK);
		bundle.putInt(SnsAlertDialogFragment$BundleKey.DIALOG_ID, dialogID);
		bundle.putString(SnsAlertDialogFragment$BundleKey.TITLE, title);
		bundle.putString(SnsAlertDialogFragment$BundleKey.MESSAGE, message);
		bundle.putString(SnsAlertDialogFragment$BundleKey.LABEL_POSI, labelPosi);
		bundle.putString(SnsAlertDialogFragment$BundleKey.PHOTO_PATH, photoPath);
		bundle.putInt(SnsAlertDialogFragment$BundleKey.PHOTO_WIDTH, photoWidth);
		bundle.putInt(SnsAlertDialogFragment$BundleKey.PHOTO_HEIGHT, photoHeight);
		return bundle;
	}

	/**
	 * Create Bundle for an image dialog with two buttons
	 *
	 * @param title String
	 * @param message String
	 * @return Bundle
	 */
	public static Bundle createImageDialogTwoButtonBundle(int dialogID, String title, String message, String photoPath, String labelPosi, String labelNega, int photoWidth, int photoHeight) {
		// OK_CANCEL gives positive and negative buttons; a null label here is replaced with a
		// default string in onCreateDialog.
		final Bundle bundle = new Bundle();
		bundle.putInt(SnsAlertDialogFragment$BundleKey.MODE, SnsAlertDialogFragment$ButtonMode.OK_CANCEL);
		bundle.putInt(SnsAlertDialogFragment$BundleKey.DIALOG_ID, dialogID);
		bundle.putString(SnsAlertDialogFragment$BundleKey.TITLE, title);
		bundle.putString(SnsAlertDialogFragment$BundleKey.MESSAGE, message);
		bundle.putString(SnsAlertDialogFragment$BundleKey.LABEL_POSI, labelPosi);
		bundle.putString(SnsAlertDialogFragment$BundleKey.LABEL_NEGA, labelNega);
		bundle.putString(SnsAlertDialogFragment$BundleKey.PHOTO_PATH, photoPath);
		bundle.putInt(SnsAlertDialogFragment$BundleKey.PHOTO_WIDTH, photoWidth);
		bundle.putInt(SnsAlertDialogFragment$BundleKey.PHOTO_HEIGHT, photoHeight);
		return bundle;
	}

	// //////////////////////////////////////////////////////////////////////
	// ////// Shortcut
	// //////////////////////////////////////////////////////////////////////
	/** Dialog本体を取得する */
	private static final SnsAlertDialogFragment getDialog(FragmentManager fragmentManager) {
		// Anything registered under TAG that is not this class counts as no dialog.
		final Fragment fragment = fragmentManager.findFragmentByTag(TAG);
		if (fragment instanceof SnsAlertDialogFragment) {
			return (SnsAlertDialogFragment) fragment;
		}
		return null;
	}

	// //////////////////////////////////////////////////////////////////////
	// ////// method
	// //////////////////////////////////////////////////////////////////////
	/**
	 * Dialogを表示する
	 *
	 * @param fragmentManager
	 * @param listener
	 * @param bundle
	 */
	final public static void show(FragmentManager fragmentManager, SnsAlertDialogFragment$OnDialogClickListener listener, Bundle bundle) {
		// A non-null listener must be a Fragment because it is passed on only through
		// setTargetFragment; null is allowed and leaves callbacks to an activity found in
		// onAttach.
		if (bundle == null) {
			throw new RuntimeException("bundle is null");
		} else if (listener != null && !(listener instanceof Fragment)) {
			throw new RuntimeException("targetFragment is not Fragment");
		} else {
			final SnsAlertDialogFragment dialog = getDialog(fragmentManager);
			// If a dialog is already shown under TAG the call is dropped without notice, so the
			// first dialog's Bundle wins.
			if (dialog == null) {
				final SnsAlertDialogFragment dialogFragment = new SnsAlertDialogFragment();
				dialogFragment.setArguments(bundle);
				dialogFragment.setTargetFragment((Fragment) listener, 0);
				// DIALOG_CANCELABLE is set by none of the factory methods, so their dialogs are
				// cancelable.
				dialogFragment.setCancelable(bundle.getBoolean(SnsAlertDialogFragment$BundleKey.DIALOG_CANCELABLE, true));
				// Pending transactions run at once so getDialog can find the new fragment right
				// away and a quick second call is ignored.
				DialogUtil.show(dialogFragment, fragmentManager, TAG);
				try {
					// Exceptions from fragmentManager.executePendingTransactions() are only logged.
					fragmentManager.executePendingTransactions();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * Dialogを表示する
	 *
	 * @param fragmentManager
	 * @param bundle
	 */
	final public static void show(FragmentManager fragmentManager, Bundle bundle) {
		// Without a listener, callbacks reach only an activity that implements the interface,
		// through onAttach.
		show(fragmentManager, null, bundle);
	}

	/**
	 * Dialogを表示する
	 *
	 * @param fragmentManager
	 * @param bundle
	 */
	final public static void showWithListner(FragmentManager fragmentManager, SnsAlertDialogFragment$OnDialogClickListener listener, Bundle bundle) {
		// Unlike show, the listener need not be a Fragment: the target fragment is cleared and the
		// listener is held only in the mListener field.
		if (bundle == null) {
			throw new RuntimeException("bundle is null");
		} else {
			final SnsAlertDialogFragment dialog = getDialog(fragmentManager);
			if (dialog == null) {
				final SnsAlertDialogFragment dialogFragment = new SnsAlertDialogFragment();
				dialogFragment.setArguments(bundle);
				dialogFragment.setTargetFragment(null, 0);
				dialogFragment.setCancelable(bundle.getBoolean(
						SnsAlertDialogFragment$BundleKey.DIALOG_CANCELABLE, true));
				dialogFragment.mListener = listener;
				DialogUtil.show(dialogFragment, fragmentManager, TAG);
				try {
					fragmentManager.executePendingTransactions();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * OKダイアログを表示する
	 *
	 * @param fragmentManager
	 * @param message メッセージ
	 */
	final public static void showOK(FragmentManager fragmentManager, String message) {
		// No MODE is put, so it reads as 0 (NONE) and the dialog gets the OK layout with the
		// default OK label; DIALOG_ID reads as 0.
		final Bundle bundle = new Bundle();
		bundle.putString(SnsAlertDialogFragment$BundleKey.MESSAGE, message);
		show(fragmentManager, null, bundle);
	}

	/**
	 * OKダイアログを表示する
	 *
	 * @param fragmentManager
	 * @param title タイトル
	 * @param message メッセージ
	 */
	final public static void showOK(FragmentManager fragmentManager, String title, String message) {
		final Bundle bundle = new Bundle();
		bundle.putString(SnsAlertDialogFragment$BundleKey.TITLE, title);
		bundle.putString(SnsAlertDialogFragment$BundleKey.MESSAGE, message);
		show(fragmentManager, null, bundle);
	}

	/**
	 * Force hide
	 *
	 * @param fragmentManager
	 */
	final public static void hide(FragmentManager fragmentManager) {
		final SnsAlertDialogFragment dialog = getDialog(fragmentManager);
		if (dialog != null) {
			// Allowing state loss lets this run even after the host has saved its state.
			dialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * <pre>
	 *  Activityが呼び出されたときに呼び出される
	 * Activityのインスタンスの取得
	 * </pre>
	 *
	 * @param activity
	 *
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is only a fallback: a listener already set by showWithListner is kept, and
		// a target fragment still overrides both in onCreateDialog.
		if(activity instanceof SnsAlertDialogFragment$OnDialogClickListener){
			if(null == mListener){
				mListener = (SnsAlertDialogFragment$OnDialogClickListener) activity;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// ////// handler
	// //////////////////////////////////////////////////////////////////////
	/**
	 * バック
	 *
	 * @param dialog
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// A missing DIALOG_ID reads as 0; the listener is told before the superclass handles the
		// cancel.
		final int dialogID = getArguments().getInt(SnsAlertDialogFragment$BundleKey.DIALOG_ID);
		Logger.debug(TAG, "onCancel()　dialogID = "+ dialogID);
		if(mListener!=null){mListener.onDialogCancel(dialogID);}
		super.onCancel(dialog);
	}

	// //////////////////////////////////////////////////////////////////////
	// ////// Override method
	// //////////////////////////////////////////////////////////////////////
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Bundle args		= getArguments();
		final int dialogID = args.getInt(SnsAlertDialogFragment$BundleKey.DIALOG_ID);
		final String title = args.getString(SnsAlertDialogFragment$BundleKey.TITLE);
		String message		= args.getString(SnsAlertDialogFragment$BundleKey.MESSAGE);

		// Newlines become <br> because the text is later rendered with Html.fromHtml, which would
		// fold them into spaces; e.g. "a\nb" becomes "a<br>b" and shows on two lines.
		if (!TextUtils.isEmpty(message)) {
			message = message.replaceAll("\n", "<br>");
		}

		String labelPosi	= args.getString(SnsAlertDialogFragment$BundleKey.LABEL_POSI);
		String labelNega	= args.getString(SnsAlertDialogFragment$BundleKey.LABEL_NEGA);
		final int mode		= args.getInt(SnsAlertDialogFragment$BundleKey.MODE);  // インターフェースの指定
		// -1 marks no resource image or icon, matching the checks in hasPhoto, loadImage and the
		// icon step.
		final int photo		= args.getInt(SnsAlertDialogFragment$BundleKey.PHOTO, -1);
		String photoPath	= args.getString(SnsAlertDialogFragment$BundleKey.PHOTO_PATH);
		int photoWidth		= args.getInt(SnsAlertDialogFragment$BundleKey.PHOTO_WIDTH);
		int photoHeight		= args.getInt(SnsAlertDialogFragment$BundleKey.PHOTO_HEIGHT);
		final int iconImage	= args.getInt(SnsAlertDialogFragment$BundleKey.ICON_IMAGE, -1);
		String labelCancel	= args.getString(SnsAlertDialogFragment$BundleKey.LABEL_CANCEL);
		boolean banner		= args.getBoolean(SnsAlertDialogFragment$BundleKey.BANNER);

		// When the activity is embedded in a parent activity, the dialog is built on the parent
		// instead.
		final Dialog dialog= ( getActivity().getParent()==null ) ? new Dialog(getActivity()):new Dialog( getActivity().getParent() );
		try {
			// requestFeature has to run before the setContentView calls below, as Android
			// requires; the transparent window background leaves only the layout's own drawing
			// visible.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Each mode picks a layout and fills in a default label only where the Bundle gave
			// null; an empty string is kept as is.
			switch(mode){
			case SnsAlertDialogFragment$ButtonMode.NONE://ボタンなし
			// NONE shares the OK handling, so it still shows one positive button.
			case SnsAlertDialogFragment$ButtonMode.OK:
				// A resource ID or non-empty path selects the image layout and fills the image
				// now; otherwise the layout without a photo is used.
				if (hasPhoto(photo, photoPath)) {
					dialog.setContentView(R.layout.dialog_ok_image);
					loadImage(dialog, photo, photoPath, photoHeight, photoWidth);
				} else {
					dialog.setContentView(R.layout.dialog_ok_fullimage);
				}
				if (labelPosi == null) {
					labelPosi = getActivity().getString(android.R.string.ok);
				}
				// Cleared so no negative button is wired in this mode, even if the Bundle carries
				// a label.
				labelNega=null;
				break;
			case SnsAlertDialogFragment$ButtonMode.OK_CANCEL:
				if (hasPhoto(photo, photoPath)) {
					dialog.setContentView(R.layout.dialog_ok_cancel_image);
					loadImage(dialog, photo, photoPath, photoHeight, photoWidth);
				} else {
					dialog.setContentView(R.layout.dialog_sns_ok_cancel);
				}
				if (labelPosi == null) {
					labelPosi = getActivity().getString(R.string.sns_common_btn_confirm_ok);
				}
				if (labelNega == null) {
					labelNega = getActivity().getString(R.string.common_btn_confirm_cancel_sns);
				}
				break;
			case SnsAlertDialogFragment$ButtonMode.YES_NO:
				// YES_NO reuses the OK_CANCEL layout without an image and never loads a photo.
				dialog.setContentView(R.layout.dialog_sns_ok_cancel);
				if (labelPosi == null) {
					labelPosi = getActivity().getString(R.string.sns_download_btn_confirm_yes);
				}
				if (labelNega == null) {
					labelNega = getActivity().getString(R.string.sns_confirm_alert_btn_no);
				}
				break;
			case SnsAlertDialogFragment$ButtonMode.WHICH:
				// WHICH and YES_NO_CANCEL use their own layouts and the platform yes/no strings;
				// only YES_NO_CANCEL gets a default cancel label, so in the other modes the cancel
				// button is wired only if the Bundle supplies a label.
				dialog.setContentView(R.layout.dialog_4);
				if (labelPosi == null) {
					labelPosi = getActivity().getString(android.R.string.yes);
				}
				if (labelNega == null) {
					labelNega = getActivity().getString(android.R.string.no);
				}
				break;
			case SnsAlertDialogFragment$ButtonMode.YES_NO_CANCEL:
				dialog.setContentView(R.layout.dialog_5);
				if (labelPosi == null) {
					labelPosi = getActivity().getString(android.R.string.yes);
				}
				if (labelNega == null) {
					labelNega = getActivity().getString(android.R.string.no);
				}
				if (labelCancel == null) {
					labelCancel = getActivity().getString(android.R.string.cancel);
				}
				break;
			}

			// Icon image
			if (iconImage >= 0) {
				// The icon view is optional in the layouts; when it is absent the icon is skipped.
				ImageView iconIv= (ImageView)dialog.findViewById(R.id.dialogIconIv);
				if (iconIv != null) {
					iconIv.setImageResource(iconImage);
					iconIv.setVisibility(View.VISIBLE);
				}
			}

			// タイトル
			if (title == null) {
				// A null title hides the title view, while an empty string still shows it.
				dialog.findViewById(R.id.titleTv).setVisibility(View.GONE);
			} else {
				final TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
				// 高さがない場合は"改行"のみ表示させる
				if("\n".equals(title)){
					titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				titleTv.setText(title);
			}
			// メッセージ
			if (message == null) {
				dialog.findViewById(R.id.messageTv).setVisibility(View.GONE);
			} else {
				final TextView messageTv = (TextView) dialog.findViewById(R.id.messageTv);
				messageTv.setMovementMethod(LinkMovementMethod.getInstance());
				messageTv.setText(Html.fromHtml(message));
			}


			if (getTargetFragment() != null) {
				// A target fragment, set by show, takes priority over a listener from
				// showWithListner or onAttach.
				mListener = (SnsAlertDialogFragment$OnDialogClickListener) getTargetFragment();
			}

			// Positive
			final Button btnPosi = (Button) dialog.findViewById(R.id.btnPosi);
			btnPosi.setText(labelPosi);
			btnPosi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 押されたIDの取得
					if(null!=mListener){
						mListener.onDialogPositiveClick(dialogID);
					}

					// Each button notifies the listener first and then dismisses the dialog
					// itself.
					dialog.dismiss();
				}
			});

			// Negative
			if (labelNega != null) {
				final Button btnNega = (Button) dialog.findViewById(R.id.btnNega);
				btnNega.setText(labelNega);
				btnNega.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 押されたIDの取得
						if(null!=mListener){
							mListener.onDialogNegativeClick(dialogID);
						}
						dialog.dismiss();
					}
				});
			}

			// Cancel
			if (labelCancel != null) {
				final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				btnCancel.setText(labelCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 押されたIDの取得
						if(null!=mListener){
							mListener.onDialogCancel(dialogID);
						}
						dialog.dismiss();
					}
				});
			}
			// A cancel of the dialog, such as the back key while cancelable, reports
			// onDialogCancel with the dialog ID.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mListener!=null){mListener.onDialogCancel(dialogID);}
				}
			});

			// バナー
			if(banner&&readyQuestionnaireBanner()){
				final ImageView banner1 = (ImageView) dialog.findViewById(R.id.banner1);
				banner1.setImageBitmap(BitmapFactory.decodeStream(SplashActivity.a.stream()));
				banner1.setVisibility(View.VISIBLE);
				banner1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.showQuestionnaireDialog(getActivity());
					}
				});
			}

		} catch (InflateException e) {
			// On an inflation failure the exception is logged and the partly built dialog is still
			// returned.
			Logger.logException(e);
		}
		return dialog;
	}

	// //////////////////////////////////////////////////////////////////////
	// ////// Private method
	// //////////////////////////////////////////////////////////////////////

	/**
	 * アンケートがあるか
	 *
	 * @return
	 */
	private boolean readyQuestionnaireBanner(){
		// Every condition must hold: the available language is Japanese and each SplashActivity
		// field is non-null and passes its check; && stops at the first failure, so a null field
		// is never dereferenced.
		return "ja".equals( DeviceUtil.getAvailableLanguage( getActivity() ) )// 日本語のみ
				&& SplashActivity.a!=null && !"/".equals(SplashActivity.a.fileValue())// ファイル保存されている
				&& SplashActivity.b_3!=null && SplashActivity.b_3.value()// 表示フラグ
				&& SplashActivity.c_3!=null && !TextUtils.isEmpty(SplashActivity.c_3.stringValue()) ;// url
	}

	/**
	 * 背景画像があるか.
	 *
	 * @param photo
	 * @param photoPath
	 * @return
	 */
	private boolean hasPhoto(final int photo, final String photoPath) {
		// -1 is the no-resource marker and a null or empty path counts as no photo; e.g. photo -1
		// with path "" gives false.
		return (photo != -1 || !TextUtils.isEmpty(photoPath));
	}

	/**
	 * Load image.
	 *
	 * @param dialog
	 * @param photo
	 * @param photoPath
	 */
	private void loadImage(final Dialog dialog, final int photo, final String photoPath,int  photoHeight,int  photoWidth) {
		if ( hasPhoto( photo, photoPath ) ) {
			final ImageView imageView = (ImageView) dialog.findViewById(R.id.imageIv);
			// The resource ID wins when both a resource and a path are given.
			if (photo != -1) {
				// resource
				imageView.setImageResource(photo);
				imageView.setVisibility(View.VISIBLE);
			} else if ( photoPath != null ) {
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
				// Both sizes 0 mean unspecified: full width and content height, except on a
				// 1080x1920 display, where the height is fixed at 80 dp.
				if(photoWidth==0 && photoHeight==0 ){//未指定
					params.width = (int) LayoutParams.FILL_PARENT;
					params.height = (int) LayoutParams.WRAP_CONTENT;
					// 画面サイズによって高さ変更
					if(CameranDisplayUtil.isDisplaySize1080x1920(getActivity())){
						params.height = (int) DisplayUtils.dpToPx(getActivity(), 80);
					}
				}else{
					// Otherwise the width is fixed at 260 dp and the height keeps the given ratio
					// with integer division; e.g. if dpToPx returns 780 for a 600x400 photo,
					// height = 780 * 400 / 600 = 520 px.
					params.width = DisplayUtils.dpToPx(getActivity(), 260);
					params.height = params.width * photoHeight/photoWidth ;
				}
				imageView.setLayoutParams(params);
				Logger.debug( TAG, "loadimage path=%s", photoPath );

				// The load is synchronous, so onCreateDialog waits for the image before the dialog
				// is returned.
				final Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
						.loadImageSync(photoPath);
				// A failed load hides the image view instead of leaving an empty box.
				if( bitmap != null ){
					imageView.setImageBitmap( bitmap );
					imageView.setVisibility( View.VISIBLE );
				}else{
					imageView.setVisibility( View.GONE );
				}
				// After loading, a local file at photoPath is deleted, so it serves this one
				// display; a path with no existing file is left alone.
				final File file = new File( photoPath );
				if ( file != null && file.exists() ) {
					file.delete();
				}
			}
		}
	}
}
