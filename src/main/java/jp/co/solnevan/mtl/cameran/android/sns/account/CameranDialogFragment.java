/*
 * Shared dialog fragment that builds a custom Dialog entirely from Bundle arguments. Callers build
 * the arguments with createMessageArgs, createChoiceArgs or their own keys, then open the dialog
 * with show, showMessage, showWithTarget or showWithListener. Each opener returns early while a
 * fragment under the same tag exists, so one FragmentManager shows at most one such dialog at a
 * time. onCreateDialog uses "mode" to pick a layout and default button labels, then fills the
 * photo, icon, title, message and banner. It wires the buttons to listener classes that report the
 * dialog id to the DialogCallback in listener.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.SplashActivity;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.android.util.DisplayUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.DisplayUtils;

public class CameranDialogFragment extends DialogFragment {
	/**
	 * Serves both as the fragment tag that findDialog looks up and as the log tag that the
	 * listener classes use.
	 */
	static final String TAG = CameranDialogFragment.class
			.getSimpleName();

    /**
     * Receives button and cancel events, and is package-private so that the listener classes can
     * read it. It is set by showWithListener, filled by onAttach from an activity that implements
     * DialogCallback, and overwritten in onCreateDialog by the target fragment when there is one.
     */
    DialogCallback listener;

	/**
	 * Builds arguments for mode 1, which has one button. A null labelPosi later falls back to the
	 * platform OK string. No negative label is stored because mode 1 clears it anyway.
	 */
	public static Bundle createMessageArgs(int dialogId, String title, String message, String photoUrl, String labelPosi, int imageWidth, int imageHeight) {
		Bundle args = new Bundle();
		args.putInt("mode", 1);
		args.putInt("dialog_id", dialogId);
		args.putString("title", title);
		args.putString("message", message);
		args.putString("label_posi", labelPosi);
        args.putString("photo_url", photoUrl);
		args.putInt("photo_width", imageWidth);
		args.putInt("photo_height", imageHeight);
		return args;
	}

	/**
	 * Builds arguments for mode 2, which has two buttons. Null labels fall back to label_ok and
	 * label_cancel. No "photo" resource id is stored, so any image comes from photoUrl alone.
	 */
	public static Bundle createChoiceArgs(int dialogId, String title, String message, String photoUrl, String labelPosi, String labelNega, int imageWidth, int imageHeight) {
		Bundle args = new Bundle();
		args.putInt("mode", 2);
		args.putInt("dialog_id", dialogId);
		args.putString("title", title);
		args.putString("message", message);
		args.putString("label_posi", labelPosi);
		args.putString("label_nega", labelNega);
        args.putString("photo_url", photoUrl);
		args.putInt("photo_width", imageWidth);
		args.putInt("photo_height", imageHeight);
		return args;
	}

	/**
	 * Returns the fragment registered under TAG only if it is this class. A fragment of another
	 * type under that tag counts as no dialog.
	 */
	private static final CameranDialogFragment findDialog(FragmentManager manager) {
		Fragment dialog = manager.findFragmentByTag(TAG);
		if (dialog instanceof CameranDialogFragment) {
			CameranDialogFragment base = (CameranDialogFragment) dialog;
			return base;
		}
		return null;
	}

    /**
     * Shows a resource image when photoId is not -1; otherwise sizes and loads the image from
     * photoUrl. When photoDelete is true the URL is loaded through ImageLoader with the view. When false
     * it is read as a bitmap and the file at that path is then deleted.
     */
    private void bindPhoto(Dialog aDialog, int photoId, String photoUrl, int photoHeight, int photoWidth, boolean photoDelete) {
	    if (hasContent(photoId, photoUrl)) {
		    ImageView imageView = (ImageView) aDialog.findViewById(R.id.dialog_photo);
		    // -1 is the default that onCreateDialog uses when no "photo" key exists. When both a
		    // resource id and a URL are given, the resource wins.
		    if (photoId != -1) {
			    imageView.setImageResource(photoId);
			    imageView.setVisibility(View.VISIBLE);
		    } else if (photoUrl != null) {
			    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
					    .getLayoutParams();
			    // A width or height of 0 means the size is unknown, so the image fills the width
			    // and wraps its height. On 1080p screens the height is fixed at 80dp instead.
			    if (photoHeight == 0 || photoWidth == 0) {
					params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	                if (DisplayUtil.isScreen1080p(getActivity())) {
	                    params.height = DisplayUtils.dpToPx(getActivity(), 80);
	                }
				} else {
					params.width = DisplayUtils.dpToPx(getActivity(), 260);
					// Keeps the aspect ratio at a 260dp width. For example, a 400x300 photo gets a
					// height of 260dp*300/400 = 195dp. Both sizes are nonzero here, so the
					// division is safe.
					params.height = params.width * photoHeight / photoWidth;
				}
			    imageView.setLayoutParams(params);

	            Logger.debug(TAG, "loadimage async=%s path=%s", photoDelete, photoUrl);
	            if(photoDelete) {
                    ImageLoader.getInstance().displayImage(photoUrl, imageView);
                } else {
	                // loadImageSync decodes on the calling thread, which here is the dialog
	                // creation. A null bitmap hides the view instead of leaving it empty.
	                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(photoUrl);
	                if (bitmap != null) {
		                imageView.setImageBitmap(bitmap);
	                    imageView.setVisibility(View.VISIBLE);
	                } else {
	                    imageView.setVisibility(View.GONE);
	                }
                    //削除
	                File f = new File(photoUrl);
	                if (f.exists()) {
		                f.delete();
	                }
                }
            }
		}
	}

	public static final void show(FragmentManager manager, Bundle args) {
		// Opens the dialog with no target, so events reach only an activity that implements
		// DialogCallback.
		CameranDialogFragment.showWithTarget(manager, null, args);
	}

	/**
	 * Only "message" is set, so mode reads as 0 and gives one OK button with no title. dialog_id
	 * reads as 0.
	 */
	public static final void showMessage(FragmentManager manager, String body) {
		Bundle args = new Bundle();
		args.putString("message", body);
		CameranDialogFragment.showWithTarget(manager, null, args);
	}

	public static final void showWithTarget(FragmentManager manager, DialogCallback callback,
			Bundle args) {
		// onCreateDialog reads every setting from the arguments, so they are required.
		if (args == null) {
			throw new RuntimeException("bundle is null");
		}

		// The callback is stored as the target fragment and cast back to DialogCallback in
		// onCreateDialog, so it must be a Fragment. A null callback is allowed.
		if (callback != null && !(callback instanceof Fragment)) {
			throw new RuntimeException("targetFragment is not Fragment");
		}

		CameranDialogFragment current = CameranDialogFragment.findDialog(manager);
		// A dialog that is already showing or pending wins. The new request is dropped without
		// notifying its callback.
		if (current != null) {
			return;
		}

		CameranDialogFragment dialog = new CameranDialogFragment();
		dialog.setArguments(args);
		dialog.setTargetFragment((Fragment) callback, 0);

		// "dialog_cancelable" defaults to true, so the dialog can be cancelled unless the caller
		// stores false.
		boolean cancelable = args.getBoolean("dialog_cancelable", true);
		dialog.setCancelable(cancelable);

		DialogHelper.showFragment(dialog, manager, TAG);
		try {
			// Runs the show transaction now, so that a call made right after this one finds the
			// dialog in findDialog. A failure here is only logged.
			manager.executePendingTransactions();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private boolean hasContent(int aPhotoId, String aPhotoUrl) {
		// True when a resource id is set or the URL is neither null nor empty. For example,
		// photoId -1 with an empty URL gives false.
		return aPhotoId != -1 || !TextUtils.isEmpty(aPhotoUrl);
	}

	/**
	 * Works like showWithTarget, but the callback goes straight into the listener field, so it
	 * need not be a Fragment. The callback is held only on this instance and not in the arguments.
	 */
	public static final void showWithListener(FragmentManager manager, DialogCallback callback,
			Bundle args) {
		if (args == null) {
			throw new RuntimeException("bundle is null");
		}

		CameranDialogFragment current = CameranDialogFragment.findDialog(manager);
		if (current != null) {
			return;
		}

		CameranDialogFragment dialog = new CameranDialogFragment();
		dialog.setArguments(args);
		dialog.setTargetFragment(null, 0);

		boolean cancelable = args.getBoolean("dialog_cancelable", true);
		dialog.setCancelable(cancelable);

		// Set before the fragment attaches, so onAttach keeps this callback instead of taking the
		// activity.
		dialog.listener = callback;
		DialogHelper.showFragment(dialog, manager, TAG);
		try {
			manager.executePendingTransactions();
		}catch(Exception e){
			Logger.logException(e);
		}
	}
	

	/**
	 * アンケートバナー表示判定
	 * @return		true:バナーを付加する false:バナーを付加しない
	 */
	private boolean isBannerVisible() {
		Activity aContext = getActivity();
		// The banner is offered only when the device language code is "ja".
		if(!"ja".equals(DeviceUtil.getLanguageCode(aContext))) {
			return false;
		}

		// All three SplashActivity values must be present. A banner whose fileValue is "/" counts
		// as absent, as do a false visibility flag and an empty link URL.
		if(SplashActivity.questionnaireBannerUrl == null || "/".equals(SplashActivity.questionnaireBannerUrl.fileValue())
				|| SplashActivity.questionnaireVisible == null || !SplashActivity.questionnaireVisible.value()
				|| SplashActivity.questionnaireLinkUrl == null || TextUtils.isEmpty(SplashActivity.questionnaireLinkUrl.stringValue())) {
			return false;
		}

		return true;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fills the listener only when none is set, so a callback from showWithListener takes
        // precedence over the activity.
        if (activity instanceof DialogCallback && this.listener == null) {
            this.listener = (DialogCallback) activity;
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Bundle args = getArguments();
        // getArguments is expected to be non-null, which every show method ensures.
        int dialogID = args.getInt("dialog_id");
        Logger.debug(TAG, "onCancel()　dialogID = " + dialogID);

        if (this.listener != null) {
            this.listener.onCancelClick2(dialogID);
        }

        super.onCancel(dialog);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int dialogID = args.getInt("dialog_id");
		String title = args.getString("title");
		String message = args.getString("message");

        if(!TextUtils.isEmpty(message)) {
            // The message is later rendered as HTML, so plain newlines become <br>. For example,
            // "a\nb" displays on two lines.
            message = message.replaceAll("\n", "<br>");
        }

		int mode = args.getInt("mode");
		String labelPosi = args.getString("label_posi");
		String labelNega = args.getString("label_nega");
		String labelCancel = args.getString("label_cancel");
		// The defaults of -1 mean no photo resource and no icon. Photo width and height default to
		// 0, which bindPhoto treats as an unknown size.
		int photoId = args.getInt("photo", -1);
		String photoUrl = args.getString("photo_url");
		int photoWidth = args.getInt("photo_width");
		int photoHeight = args.getInt("photo_height");
		int iconImage = args.getInt("icon_image", -1);
		boolean banner = args.getBoolean("banner");

		Dialog dialog = null;
		// When the activity runs inside a parent activity, the dialog is built on the parent as
		// its context.
		if (getActivity().getParent() != null) {
			dialog = new Dialog(getActivity().getParent());
		} else {
			dialog = new Dialog(getActivity());
		}
        
		try {
			// requestFeature must run before setContentView, which the switch below calls;
			// otherwise Android throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			switch (mode) {
			// one button
			case 0:
			// Modes 0 and 1 share the single-button path. A mode with no case sets no layout and
			// no default labels.
			case 1:
				if (hasContent(photoId, photoUrl)) {
					dialog.setContentView(R.layout.cameran_dialog_single_button_and_image_layout);
					bindPhoto(dialog, photoId, photoUrl, photoHeight, photoWidth, false);
				} else {
					dialog.setContentView(R.layout.cameran_dialog_single_button_layout);
				}

				if (labelPosi == null) {
					labelPosi = getActivity().getString(android.R.string.ok);
                }
				// Single-button layouts have no negative button, so clearing the label skips the
				// negative wiring below.
				labelNega = null;
				break;

			// two buttons (6: photo loaded asynchronously)
			case 2:
			case 6:
				if (hasContent(photoId, photoUrl)) {
					dialog.setContentView(R.layout.cameran_dialog_two_button_and_image_layout);
					// Mode 6 passes true, so the URL loads asynchronously through ImageLoader.
					// Mode 2 loads synchronously and then deletes the file.
					bindPhoto(dialog, photoId, photoUrl, photoHeight, photoWidth, mode == 6);
				} else {
					dialog.setContentView(R.layout.cameran_dialog_two_button_layout);
				}
				if (labelPosi == null) {
					labelPosi =  getActivity().getString(R.string.label_ok);
				}
				if (labelNega == null) {
					labelNega =  getActivity().getString(R.string.label_cancel);
				}
				break;
			// yes / no
			case 3:
				// Modes 3 to 5 ignore all photo arguments.
				dialog.setContentView(R.layout.cameran_dialog_two_button_layout);
				if (labelPosi == null) {
					labelPosi =  getActivity().getString(R.string.label_yes);
				}
				if (labelNega == null) {
					labelNega =  getActivity().getString(R.string.label_no);
				}
				break;
			// neutral two buttons
			case 4:
				dialog.setContentView(R.layout.cameran_dialog_neutral_two_button_layout);
				if (labelPosi == null) {
					labelPosi =  getActivity().getString(android.R.string.yes);
				}
				if (labelNega == null) {
					labelNega =  getActivity().getString(android.R.string.no);
				}
				break;
			// three buttons
			case 5:
				dialog.setContentView(R.layout.cameran_dialog_three_button_layout);
				if (labelPosi == null) {
					labelPosi =  getActivity().getString(android.R.string.yes);
				}
				if (labelNega == null) {
					labelNega =  getActivity().getString(android.R.string.no);
				}
				if (labelCancel == null) {
					labelCancel =  getActivity().getString(android.R.string.cancel);
				}
				break;
			}

			// Any value of 0 or more is taken as an icon resource id. Layouts without dialog_icon
			// are skipped by the null check.
			if (iconImage >= 0) {
				ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_icon);
				if (imageView != null) {
					imageView.setImageResource(iconImage);
                    imageView.setVisibility(View.VISIBLE);
                }
			}

			if (title == null) {
				dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
			} else {

				TextView tv_title_info = (TextView) dialog.findViewById(R.id.dialog_title);
				// A title made only of "\n" is centred horizontally.
				if("\n".equals(title)) {
					tv_title_info.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				tv_title_info.setText(title);
			}

			if (message == null) {
				dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
			} else {

				TextView tv_discription = (TextView) dialog.findViewById(R.id.dialog_message);
				// LinkMovementMethod makes anchors in the HTML message clickable.
				tv_discription.setMovementMethod(LinkMovementMethod.getInstance());
                tv_discription.setText(Html.fromHtml(message));
			}

			// A target fragment set by showWithTarget replaces any listener that onAttach took
			// from the activity.
			if (getTargetFragment() != null) {
				this.listener = (DialogCallback)getTargetFragment();
			}

			// Each handled mode has already defaulted labelPosi, so the positive button always
			// gets a label.
			Button positiveBtn = (Button) dialog.findViewById(R.id.dialog_positive_btn);
			positiveBtn.setText(labelPosi);
			
			positiveBtn.setOnClickListener(new PositiveClickListener(this, dialogID, dialog));
			
			if (labelNega != null) {
				Button negativeBtn = (Button) dialog.findViewById(R.id.dialog_negative_btn);
				negativeBtn.setText(labelNega);
				
				negativeBtn.setOnClickListener(new NegativeClickListener(this, dialogID, dialog));
			}

			// Only mode 5 defaults labelCancel. Other modes wire a cancel button only when the
			// caller supplied "label_cancel".
			if(labelCancel != null) {
				Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
				cancelBtn.setText(labelCancel);
				
				cancelBtn.setOnClickListener(new CameranDialogCancelClickListener(this, dialogID, dialog));
			}

			// Cancelling with the back key or an outside touch reports onCancelClick2 with this
			// dialog's id.
			dialog.setOnCancelListener(new DialogCancelListener(this, dialogID));
			// The banner needs both the "banner" argument and isBannerVisible. Its image is
			// decoded from the stream on this thread.
			if(banner && isBannerVisible()) {
				ImageView banner_imageView = (ImageView)dialog.findViewById(R.id.share_questionnaire_banner_imageview);
				banner_imageView.setImageBitmap(BitmapFactory.decodeStream(SplashActivity.questionnaireBannerUrl.stream()));
				banner_imageView.setVisibility(View.VISIBLE);
				banner_imageView.setOnClickListener(new BannerClickListener(this));
			}

		} catch (InflateException e) {
			Logger.logException(e);
		}

		return dialog;
	}
	
}
