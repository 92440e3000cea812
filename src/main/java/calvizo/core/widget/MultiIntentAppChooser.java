/*
 * Gathers the activities that can handle any of a list of intents, keeps one entry per package,
 * and then either acts on the choice at once or shows a sorted picker dialog. The public
 * createChooser and createChooserForResult overloads all pass into the private five-argument
 * createChooser. That method fills a Bundle and hands it, with an optional listener, to
 * AppListDialogFragment. The fragment reads the same Bundle keys back in onCreateDialog and
 * onItemClick, so the keys written and the keys read must match. When no listener is in effect,
 * the chosen intent is pinned to the picked component and started from the hosting
 * FragmentActivity, asking for a result only when the request code is zero or more.
 */
package calvizo.core.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calvizo.core.R;

/**
 * インテントに指定を一覧アプリ選択ダイアログです。
 * @see {@link #createChooser(Context, List, OnAppSelectedListener)}
 */
public class MultiIntentAppChooser {
    /** バンドルのキー名 */
    public static final String INTENTS_KEY = "intents";
    /** バンドルのキー名 */
    public static final String APP_INFO_KEY = "appinfo";
    /** バンドルのキー名 */
    public static final String APP_INTENT_INFO_KEY = "appintentinfo";
    /** バンドルのキー名 */
    public static final String REQUEST_CODE_KEY = "requestcode";
    /** バンドルのキー名 */
    public static final String TITLE_ID_KEY = "titleid";

    /**
     * Fragment tag used when the picker is shown through the support FragmentManager.
     */
    public static final String TAG = "intentchooserutil";

    // リクエストコードやタイトルを指定しないことを表す値
    private static final int NOT_USED = -1;

    /**
     * 選択時のコールバックです。
     */
    public interface OnAppSelectedListener {
        /**
         * アプリを選択したときに呼ばれます。
         * 
         * @param appInfo {@link android.content.pm.ResolveInfo}
         * @param appIntent 選択されたアプリに対応するIntent
         */
        void onAppSelected(ResolveInfo appInfo, Intent appIntent);
    }

    /**
     * Intentを渡して複数選択肢ダイアログを表示します。
     * @param context コンテキスト
     * @param intents 実行しようとするIntentのリスト
     * @param listener アプリ選択がセットされた時のコールバック、指定せずにアプリを起動する場合はnull
     * @throws ClassCastException contextが{@link android.support.v4.app.FragmentActivity}でない場合
     * @see #createChooser(Context, List, OnAppSelectedListener, int, int)
     */
    public static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener) {
        // Passing NOT_USED for both the request code and the title gives a plain start and the
        // default title.
        createChooser(context, intents, listener, NOT_USED, NOT_USED);
    }

    /**
     * Intentを渡して複数選択肢ダイアログを表示します。
     * @param context コンテキスト
     * @param intents 実行しようとするIntentのリスト
     * @param listener アプリ選択がセットされた時のコールバック、指定せずにアプリを起動する場合はnull
     * @param titleid ダイアログのタイトル。-1はデフォルトのタイトル
     * @throws ClassCastException contextが{@link android.support.v4.app.FragmentActivity}でない場合
     * @see #createChooser(Context, List, OnAppSelectedListener, int, int)
     */
    public static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener, int titleid) {
        createChooser(context, intents, listener, NOT_USED, titleid);
    }

    /**
     * Intentを渡して複数選択肢ダイアログを表示します。
     * @param context コンテキスト
     * @param intents 実行しようとするIntentのリスト
     * @param listener アプリ選択がセットされた時のコールバック、指定せずに起動の場合はnull
     * @param requestCode リクエストコード、{@link android.app.Activity#startActivityForResult}と同様
     * @throws ClassCastException contextが{@link android.support.v4.app.FragmentActivity}でない場合
     * @see #createChooser(Context, List, OnAppSelectedListener, int, int)
     */
    public static void createChooserForResult(Context context, List<Intent> intents, OnAppSelectedListener listener, int requestCode) {
        createChooser(context, intents, listener, requestCode, NOT_USED);
    }

    /**
     * Intentを渡して複数選択肢ダイアログを表示します。
     * @param context コンテキスト
     * @param intents 実行しようとするIntentのリスト
     * @param listener アプリ選択がセットされた時のコールバック、指定せずに起動の場合はnull
     * @param requestCode リクエストコード
     * @param titleid ダイアログのタイトル。-1はデフォルトのタイトル
     * @throws ClassCastException contextが{@link android.support.v4.app.FragmentActivity}でない場合
     * @see #createChooser(Context, List, OnAppSelectedListener, int, int)
     */
    public static void createChooserForResult(Context context, List<Intent> intents, OnAppSelectedListener listener, int requestCode, int  titleid) {
        createChooser(context, intents, listener, requestCode, titleid);
    }

    /**
     * アプリ選択ダイアログを表示します。
     * <ul>
     * <li>アプリが1つの場合はそのまま起動します。
     * <li>{@link android.content.pm.ResolveInfo#match}は確認しません。
     * </ul>
     * @param context コンテキスト
     * @param intents {@link android.content.Intent}
     * @param listener アプリ選択がセットされた時のコールバック、指定せずにアプリを起動する場合はnull
     * @param requestCode リクエストコード
     * @throws ClassCastException contextが{@link android.support.v4.app.FragmentActivity}でない場合
     */
    private static void createChooser(Context context, List<Intent> intents, OnAppSelectedListener listener, int requestCode, int titleid) {
        // Both maps are keyed by package name and are always filled together, so they share the
        // same key set: the first ResolveInfo seen for a package, and the intent that produced it.
        PackageManager pm = context.getPackageManager();

        Map<String, ResolveInfo> appInfoMap = new HashMap<String, ResolveInfo>();
        Map<String, Intent> appIntentMap = new HashMap<String, Intent>();
        for (Intent i : intents) {
            List<ResolveInfo> appInfo = pm.queryIntentActivities(i, 0);
            if (!appInfo.isEmpty()) {
                for (ResolveInfo info : appInfo) {
                	// Deduplication is by package, and the first entry is kept. With intents [A,
                	// B] that both resolve to activities in package p, p maps to A's first
                	// matching activity. Any other activity of p is dropped, even one from the
                	// same query.
                	if (!appInfoMap.containsKey(info.activityInfo.packageName)) {
                		appInfoMap.put(info.activityInfo.packageName, info);
                        appIntentMap.put(info.activityInfo.packageName, i);
                    }
                }
            }
        }

        // アプリが1つだけの場合は選択不要なので直接起動する
        if (appInfoMap.size() == 1) {
            // With exactly one key in each map, taking the first key of each yields the matching
            // ResolveInfo and intent pair.
            ResolveInfo info = appInfoMap.get(appInfoMap.keySet().iterator().next());
            Intent intent = appIntentMap.get(appIntentMap.keySet().iterator().next());
            if (listener != null) {
            	listener.onAppSelected(info, intent);
            } else {
            	// Pins the caller's own Intent object to the resolved component, so the object in
            	// the passed list is modified.
            	intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

	            // Any negative request code, NOT_USED included, launches without expecting a
	            // result. The cast throws ClassCastException when the context is not a
	            // FragmentActivity.
	            if (requestCode < 0) {
	                ((FragmentActivity)context).startActivity(intent);
	            } else {
	                ((FragmentActivity)context).startActivityForResult(intent, requestCode);
	            }
            }
        } else {
            // This branch runs with zero packages or with two or more. With zero, only the title
            // is stored, and the dialog shows the no-applications message because APP_INFO_KEY is
            // absent.
            Bundle bundle = new Bundle();
            if (appInfoMap.size() > 0) {
                bundle.putParcelableArrayList(INTENTS_KEY, new ArrayList<Intent>(intents));
                ArrayList<ResolveInfo> list = new ArrayList<ResolveInfo>(appInfoMap.values());
                // Orders entries by the display label PackageManager gives each activity, rather
                // than by HashMap order.
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
                bundle.putParcelableArrayList(APP_INFO_KEY, list);
                // HashMap is Serializable, so the package-to-intent map can ride in the arguments.
                // onItemClick looks up the clicked package in it.
                bundle.putSerializable(APP_INTENT_INFO_KEY, (Serializable)appIntentMap);
                bundle.putInt(REQUEST_CODE_KEY, requestCode);
            }
            // The title is stored in every case, so the getInt in onCreateDialog never falls back
            // to its 0 default.
            bundle.putInt(TITLE_ID_KEY, titleid);

            // The listener passed in is handed to the dialog; without one, the fragment finds its
            // listener from the target fragment or the activity instead.
            showDialog(context, bundle, listener);
        }
    }

    /**
     * アプリ選択ダイアログを表示する。
     * @param context コンテキスト
     * @param bundle {@link android.support.v4.app.DialogFragment}に渡すバンドル
     * @throws ClassCastException contextが{@link android.support.v4.app.FragmentActivity}でない場合
     */
    private static void showDialog(Context context, Bundle bundle) {
        // Shows the picker with no caller listener, which leaves onCreateDialog to choose between
        // the target fragment and the activity.
        AppListDialogFragment fragment = new AppListDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(((FragmentActivity)context).getSupportFragmentManager(), TAG);
    }

    private static void showDialog(Context context, Bundle bundle, OnAppSelectedListener listener) {
        AppListDialogFragment fragment = new AppListDialogFragment();
        fragment.setArguments(bundle);
        // Set directly on the instance rather than through the arguments Bundle. onCreateDialog
        // gives it first priority.
        fragment.mCallerListener = listener;
        fragment.show(((FragmentActivity)context).getSupportFragmentManager(), TAG);
    }

    /**
     * 選択ダイアログの実装です。
     */
    public static class AppListDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    	/**
    	 * Listener in effect for this dialog, resolved in onCreateDialog. When it is null,
    	 * onItemClick starts the activity itself.
    	 */
    	private OnAppSelectedListener mOnAppSelectedListener;

    	private OnAppSelectedListener mCallerListener;

        /* (Non Java Doc)
         * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();

       	    // A listener passed by the caller comes first; then a target fragment that implements
       	    // the listener takes priority over the hosting activity.
       	    if (mCallerListener != null) {
       	    	mOnAppSelectedListener = mCallerListener;
       	    } else if (getTargetFragment() instanceof OnAppSelectedListener) {
       	    	mOnAppSelectedListener = (OnAppSelectedListener)getTargetFragment();
       	    } else if (activity instanceof OnAppSelectedListener) {
       	    	mOnAppSelectedListener = (OnAppSelectedListener)activity;
       	    }
            
            // appInfo stays null when there are no arguments or no APP_INFO_KEY, and that selects
            // the message-only dialog below.
            List<ResolveInfo> appInfo = null;
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (args != null) {
                appInfo = args.getParcelableArrayList(APP_INFO_KEY);
                int titleId = args.getInt(TITLE_ID_KEY);
                if (NOT_USED == titleId) {
                    builder.setTitle(R.string.which_application);
                } else {
                    // Any value other than -1 is taken as a string resource id.
                    builder.setTitle(titleId);
                }
            }

            if (appInfo == null) {
                builder.setMessage(R.string.no_applications);
            } else {
                // No click listener is given to the builder. Item clicks are wired to the ListView
                // after create(), so they reach onItemClick with the adapter and the position.
                builder.setAdapter(new DefaultAppListAdapter(activity, appInfo), null);
            }
            // Cancel goes through onClick, which dismisses the fragment.
            builder.setNegativeButton(android.R.string.cancel, this);

            AlertDialog d = builder.create();

            // Only done when an adapter was set, that is, when the list form of the dialog is
            // shown.
            if (appInfo != null) {
                ListView listView = d.getListView();
                listView.setOnItemClickListener(this);
            }

            return d;
        }

        /* (Non Java Doc)
         * 一覧の項目が選択されたときに呼び出されます。
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because the only adapter ever set is the DefaultAppListAdapter from
            // onCreateDialog.
            DefaultAppListAdapter adapter = (DefaultAppListAdapter)parent.getAdapter();
            ResolveInfo info = adapter.getItem(position);
            Bundle args = getArguments();
            @SuppressWarnings("unchecked")
            HashMap<String,Intent> appIntentInfo = (HashMap<String,Intent>)args.getSerializable(APP_INTENT_INFO_KEY);
            Intent intent = appIntentInfo.get(info.activityInfo.packageName);
            // NOT_USED (-1) from createChooser leads to startActivity below, while 0 or more leads
            // to startActivityForResult from the hosting activity.
            int requestCode = args.getInt(REQUEST_CODE_KEY);

            if (mOnAppSelectedListener != null) {
            	mOnAppSelectedListener.onAppSelected(info, intent);
            } else {
	            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	
	            if (requestCode < 0) {
	                getActivity().startActivity(intent);
	            } else {
	                getActivity().startActivityForResult(intent, requestCode);
	            }
            }
            // Dismisses after either path, so the picker closes after each selection.
            dismiss();
        }

        /* (Non Java Doc)
         * ダイアログのボタンが押されたときに呼び出されます。
         * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the negative button is registered, so any other value is ignored.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 選択ダイアログで使用するデフォルトのAdapterです。
     */
    protected static class DefaultAppListAdapter extends ArrayAdapter<ResolveInfo> {
        /**
         * Caches the two child views of a row so that recycled rows skip findViewById.
         */
        protected static class ViewHolder {
            TextView appNameView;
            ImageView iconView;
        }

        protected final LayoutInflater mLayoutInflater;
        /**
         * Icon edge length in pixels, read once from the platform app icon size.
         */
        private int mIconSize;

        public DefaultAppListAdapter(Context context, List<ResolveInfo> items) {
            // NOT_USED fills the layout resource argument. getView below inflates its own layout,
            // so ArrayAdapter's default row creation is not used.
            super(context, NOT_USED, items);
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        }

        /* (Non Java Doc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the layout params for the icon and the label are
                // set by hand below.
                convertView = mLayoutInflater.inflate(android.R.layout.activity_list_item, null);
                
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
                holder.appNameView = (TextView) convertView.findViewById(android.R.id.text1);

                // Padding is in raw pixels, 20 on each side, and is not scaled by screen density.
                convertView.setPadding(20, 20, 20, 20);
                holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(mIconSize, mIconSize));
                holder.appNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
                holder.appNameView.setGravity(Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                // Recycled rows carry the holder that was attached when they were created.
                holder = (ViewHolder)convertView.getTag();
            }

            ResolveInfo info = getItem(position);
            // Icon and label are loaded from PackageManager again on every bind, recycled rows
            // included.
            holder.iconView.setImageDrawable(info.loadIcon(getContext().getPackageManager()));
            holder.appNameView.setText(info.loadLabel(getContext().getPackageManager()));

            return convertView;
        }
    }
}
