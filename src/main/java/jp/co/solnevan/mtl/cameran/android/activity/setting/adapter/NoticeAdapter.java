/*
 * Binds notice items into expandable rows, each with a new mark, title, short date, open/close
 * icon and an embedded WebView holding the notice's HTML content. At most one row is expanded at a
 * time: setSelectedPos toggles mSelectedPos and refreshes the list, and getViewExec shows the
 * WebView only for that index. Read state lives in a map supplied through setNoticeStateMap;
 * setAlreadyRead flips a new item to old, records it in that map and saves the serialized map
 * through UserInfoManager. After setUpdateReadFlg(true), each row bound by getViewExec is marked
 * read this way.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.CommonActivity;
import jp.co.solnevan.mtl.cameran.android.adapter.CommonArrayAdapter;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManagerCameran;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 「お知らせ」画面の個々のListで使用するAdapterです。
 */
public class NoticeAdapter extends CommonArrayAdapter<NoticeItemDto> {

    /**ログ用タグ*/
    public static final String TAG  = NoticeAdapter.class.getSimpleName();

    /** 何も選択されていない場合のインデックス値 */
    public static final int NONE_POS = -1;

    /** インフレータ */
    private LayoutInflater mInflate = null;

    /** クリック時のリスナ */
    private View.OnClickListener mListener = null;

    /** 選択されているアイテム */
    private int mSelectedPos = NONE_POS;

    /** 日付文字列のフォーマット */
    private SimpleDateFormat mDateFormatJson = null;
    /**
     * The two formatters turn server timestamps of the form yyyy-MM-dd HH:mm:ss.SSS into
     * yyyy/MM/dd HH:mm; they belong to this adapter and are used only from getViewExec.
     */
    private SimpleDateFormat mDateFormatText = null;

    /** 各お知らせアイテムの都度既読とするための状態マップ */
    private HashMap<String, NoticeItemStateDto> mNoticeItemStateDtoMap = null;

    /** Listでの再描画時にお知らせを既読にするかどうか */
    private boolean mUpdateReadFlg;

    /** レイアウトID */
    private int mLayoutId;

    /**
     * Link listener handed in by the caller; this class only stores it, while the WebViewClient
     * built in getViewExec receives the adapter itself.
     */
    OnClickUrlLink mContentsListener = null;

    /**
     * The owning activity, used as the context for UserInfoManager when read state is saved.
     */
    private CommonActivity activity;

    /**
     * アイテムクリック時にレイアウト上にあるWebViewのリンククリック用リスナ。
     */
    public interface OnClickUrlLink {
        /**
         * リンククリック時
         * @param url
         */
        void onClickLink(String url);
    }

    /**
     * コンストラクタ
     * @param context　コンテキスト
     * @param layoutId　レイアウトID
     * @param items　データ
     * @param listener リスト内のアイテムがクリックされた場合のリスナ
     * @param lisContent WebViewのリンクがクリックされた場合リスナ
     */
    public NoticeAdapter(CommonActivity context, int layoutId, ArrayList<NoticeItemDto> items, final View.OnClickListener listener, final OnClickUrlLink lisContent) {
        super(context, layoutId, items);
        // A layoutId of 0 falls back to notice_item; any other layout must still contain every
        // view id looked up in getViewExec.
        if( layoutId == 0 ) {
            mLayoutId = R.layout.notice_item;
        } else {
            mLayoutId = layoutId;
        }
        mInflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
        mDateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        mDateFormatText = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        mContentsListener = lisContent;
        this.activity = context;
        mUpdateReadFlg = false;
    }

    /**
     * @param context 親
     * @param items　データ
     * @param listener　クリック時リスナー
     */
    public NoticeAdapter(CommonActivity context, ArrayList<NoticeItemDto> items, final View.OnClickListener listener, final OnClickUrlLink lisContent) {
        // Same setup as the other constructor, with notice_item fixed as the layout.
        super(context, R.layout.notice_item, items);
        mInflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId  = R.layout.notice_item;
        mListener = listener;
        mDateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        mDateFormatText = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        mContentsListener = lisContent;
        this.activity = context;
        mUpdateReadFlg = false;
    }

    /**
     * 選択された項目のリスト内のインデックスを取得します。
     * @return 選択されているリストアイテムのインデックス値(選択されていない場合はNONE_POS)
     */
    public int getSelectedPos() {
        return mSelectedPos;
    }

    /* (非 Javadoc)
     * @see jp.co.solnevan.mtl.cameran.android.adapter.CommonArrayAdapter#getViewExec(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getViewExec(int position, View convertView, ViewGroup parent) {
        Logger.debug("getViewExec position="+position);
        View      view       = convertView;
        NoticeViewHolder viewHolder = null;
        if (view == null) {
            // Only freshly inflated rows get the click listener and a NoticeWebViewClient;
            // recycled rows keep the ones set here.
            view        = mInflate.inflate(mLayoutId, null);

            viewHolder  = new NoticeViewHolder();
            viewHolder.clickArea =  view.findViewById(R.id.notice_click_area);
            viewHolder.clickArea.setOnClickListener(mListener);
            viewHolder.newIcon = (ImageView) view.findViewById(R.id.notice_new_icon);
            viewHolder.titleText = (TextView) view.findViewById(R.id.notice_title_text);
            viewHolder.dateText = (TextView) view.findViewById(R.id.notice_date_text);
            viewHolder.stateIcon = (ImageView) view.findViewById(R.id.notice_state_icon);
            viewHolder.contentWebView = (WebView) view.findViewById(R.id.notice_webview);
            // WebViewClientでリンク処理
            viewHolder.contentWebView.setWebViewClient(new NoticeWebViewClient(this));

            view.setTag(viewHolder);
        } else {
            viewHolder = (NoticeViewHolder)view.getTag();
        }

        //最初にこの項目をクリックされた項目のインデックスをセットする。
        viewHolder.clickArea.setTag(position);
        NoticeItemDto item = getItem(position);
        //新規かどうか
        viewHolder.newIcon.setVisibility(item.newNotice == NoticeItemDto.NEW_NOTICE ? View.VISIBLE : View.INVISIBLE);
        //タイトルを設定
        viewHolder.titleText.setText(item.title);
        //日付等を設定
        String dateStr = null;
        // If the timestamp can't be parsed, dateStr stays null and is passed to the TextView as it
        // is.
        try {
            Date date = mDateFormatJson.parse(item.timestamp);
            dateStr = mDateFormatText.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //西暦の下二桁だけに変更
        if(dateStr != null && dateStr.length() > 2) {
            // Dropping the first two characters turns yyyy/MM/dd HH:mm into yy/MM/dd HH:mm,
            // leaving only the last two digits of the year.
            dateStr = dateStr.substring(2);
        }
        viewHolder.dateText.setText(dateStr);
        //↑↓アイコンのセット
        if( mLayoutId == R.layout.notice_item ) {
            // The default layout uses the panel down/up drawables and any other layout uses the
            // list close/open icons; in both cases the selected row gets the down or close icon.
            viewHolder.stateIcon.setImageResource(position == mSelectedPos ? R.drawable.bt_notice_panel_down_02 : R.drawable.bt_notice_panel_up_02);
        } else {
            viewHolder.stateIcon.setImageResource(position == mSelectedPos ? R.drawable.list_ic_close_02 : R.drawable.list_ic_open_02);
        }

        // The WebView is emptied on every bind so a recycled row never shows the previous item's
        // HTML; content is loaded only for the selected row, and a null content leaves it empty
        // but still visible.
        viewHolder.contentWebView.loadDataWithBaseURL(null,"","text/html","UTF-8",null);
        if (position == mSelectedPos) {
            if(item.content != null) {
                viewHolder.contentWebView.loadDataWithBaseURL(null,item.content,"text/html","UTF-8",null);
            }
            viewHolder.contentWebView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentWebView.setVisibility(View.GONE);
        }


        //Listでの再描画時にお知らせを既読にする場合は、indexで既読にする。
        if(mUpdateReadFlg) {
            // Runs on every bind while the flag is set, so a row coming into view is marked read;
            // setAlreadyRead changes nothing for items that are already old.
            setAlreadyRead(position);
        }

        return view;
    }

    /**
     * 指定位置のお知らせを既読にし、既読状態を保存する。
     *
     * @param position　アイテムのインデックス
     */
    public void setAlreadyRead(int position) {
        // Without a state map nothing happens, not even the in-memory newNotice change, so
        // setNoticeStateMap has to be called before read state can change.
        if(mNoticeItemStateDtoMap != null) {
            //お知らせを既読にする
            NoticeItemDto dto = getItem(position);
            //既読ステータスを更新する。（もともと新規の場合のみ）
            if(dto.newNotice == NoticeItemDto.NEW_NOTICE) {
                //通知が既読に変わったことを保持しておく
                dto.newNotice = NoticeItemDto.OLD_NOTICE;

                // NoticeItemStateDto生成
                NoticeItemStateDto stateDto = new NoticeItemStateDto();
                stateDto.keyStr = dto.keyStr;
                stateDto.sortKey = dto.sortKey;
                stateDto.newNotice = dto.newNotice;

                // 該当のSortKey、Keyの状態を変化
                mNoticeItemStateDtoMap.put(stateDto.keyStr+stateDto.sortKey, stateDto);

                // リストに変換
                String jsonList = ApiManagerCameran.reverseNoticeItemStateDtoList(mNoticeItemStateDtoMap);
                // A null result skips saving and the unread recount, although the dto and the map
                // have already been updated.
                if(jsonList != null) {
                    UserInfoManager instance = UserInfoManager.getInstance(activity);
                    // お知らせステータスを保存
                    instance.setNoticeStateList(jsonList);
                    // お知らせの未読数を取り直す
                    instance.computeNoticeReadCountAndSave();
                }
            }
        }
    }

    /**
     * お知らせの既読、未読状態を保持するマップを設定します。
     * @param noticeItemStateDtoMap
     */
    public void setNoticeStateMap(HashMap<String, NoticeItemStateDto> noticeItemStateDtoMap) {
        // The caller's map object is stored by reference, so entries put by setAlreadyRead are
        // visible to the caller too.
        mNoticeItemStateDtoMap = noticeItemStateDtoMap;
    }

    /**
     * 選択されたアイテムのインデックスをセットします。
     *
     * @param position　選択されたアイテムのインデックス
     */
    public void setSelectedPos(int position) {
        Logger.debug("setSelectedPos position="+position);
        // Selecting the expanded row again collapses it: with row 2 open, setSelectedPos(2) sets
        // NONE_POS, while setSelectedPos(4) opens row 4 and closes row 2.
        if (mSelectedPos == position) {
            mSelectedPos = NONE_POS;
        } else {
            mSelectedPos = position;
        }
        // Rebinds the visible rows so the icons and WebView visibility follow the new selection.
        notifyDataSetChanged();
    }

    /**
     * Listで各アイテムが描画された際に既読にするかどうか。
     * @param update
     */
    public void setUpdateReadFlg(boolean update) {
        // Only affects rows bound after the call.
        mUpdateReadFlg = update;
    }

}
