/*
 * Shows wallpapers as grid cells, each with a thumbnail sized from the screen width, a name, a new
 * mark, a download mark and a clickable selection frame. A wallpaper counts as released when its
 * position is below wallpaperReleaseNum, and its thumbnail is read from the app's wallpaper_image
 * directory only when it is released and its file exists there. Position 0 is shown with a fixed
 * bundled image instead. Each selection frame is tagged with its position as a string and wired to
 * the listener given to the constructor, which is how taps are mapped back to items.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.WallpaperDto;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.DisplayUtils;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * 壁紙選択画面のAdapterクラス<br>
 * <p>
 * Adapterクラスにデータを入れるのはViewHolderパターンで行います。
 * @see View.getTag()
 */
public class SettingWallpaperListAdapter extends ArrayAdapter<WallpaperDto> {

    /** レイアウト用のマージン（DP） */
    private static final int MARGIN_DP = 10;

    /** レイアウトの横幅 */
    private static final int IMAGE_WIDTH = 100;

    /** レイアウトの高さ */
    private static final int IMAGE_HEIGHT = 150;

    /** 壁紙リスト */
    private ArrayList<WallpaperDto> wallpaperList;

    /** インフレータ */
    private LayoutInflater inflater;

    /** イメージビューの横幅 */
    private int imageViewWidth;

    /** イメージビューの高さ */
    private int imageViewHeight;

    /** onClickリスナ */
    private View.OnClickListener listener;

    /** リリースしている壁紙の枚数 */
    private int wallpaperReleaseNum = 0;

    /** 壁紙画像のディレクトリ */
    private File subDir;

    /** ViewHolder */
    private WallpaperViewHolder holder;

    /**
     * コンストラクタ
     * @param context 親
     * @param layoutId レイアウトID
     * @param textViewResourceId リソースID
     * @param wallpaperList 壁紙リスト
     * @param listener 選択エリアのクリック時リスナ
     * @param wallpaperReleaseNum リリース可能な枚数
     */
    public SettingWallpaperListAdapter(Context context, int layoutId, int textViewResourceId,
            ArrayList<WallpaperDto> wallpaperList, View.OnClickListener listener,
            int wallpaperReleaseNum) {
        super(context, layoutId, textViewResourceId, wallpaperList);
        // The same list is given to ArrayAdapter and kept here; getView reads items from this
        // reference rather than through getItem.
        this.wallpaperList = wallpaperList;
        this.listener = listener;
        this.wallpaperReleaseNum = wallpaperReleaseNum;

        // ImageViewの横幅
        int imageViewMargin = DisplayUtils.dpToPx(context, MARGIN_DP) * 4;
        // Four 10dp margins are taken from the screen width and the rest split into three equal
        // columns: on a 1080px screen at 3x density, 10dp is 30px, so (1080 - 120) / 3 = 320px per
        // image.
        imageViewWidth = (DisplayUtils.getScreenWidth(context) - imageViewMargin) / 3;

        // Height keeps a 100:150 width-to-height ratio, giving 320 * 150 / 100 = 480px in that
        // example; integer division rounds down.
        imageViewHeight = imageViewWidth * IMAGE_HEIGHT / IMAGE_WIDTH;

        // インフレータ
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 壁紙画像ディレクトリの取得
        subDir = StorageUtil.appDirInit(context, "wallpaper_image");
    }

    /**
     * 指定位置の壁紙がリリースされているかどうか。
     * @param position 指定位置
     * @return リリースされている場合はtrue
     */
    private boolean isReleased(int position) {
        // Positions 0 through wallpaperReleaseNum - 1 are released: with 3 released, positions 0,
        // 1 and 2 return true and 3 returns false; with 0 released, none do.
        return position <= wallpaperReleaseNum - 1;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // 初回作成時の処理
        if (rowView == null) {

            // 行に当てはめるレイアウトを作成
            try {
                rowView = inflater.inflate(R.layout.wallpaper_list_item, null);
            } catch (InflateException e) {
                Logger.logException(e);
                return convertView;
            }

            // The holder is kept in a field as well as in the view tag; each call overwrites the
            // field with the holder of the row being bound.
            holder = new WallpaperViewHolder();

            // 壁紙イメージ
            holder.image = (ImageView) rowView.findViewById(R.id.settingWallpaperImageView);
            ViewGroup.LayoutParams paramImage = holder.image.getLayoutParams();
            // The size is applied only at inflation, so recycled cells keep it.
            paramImage.width = imageViewWidth;
            paramImage.height = imageViewHeight;
            holder.image.setLayoutParams(paramImage);

            // ダウンロードアイコン
            holder.downloadedIcon = (ImageView) rowView
                    .findViewById(R.id.settingWallpaperDownLoadedIcon);

            // テキスト
            holder.nameText = (TextView) rowView.findViewById(R.id.settingWallpaperTextView);

            // N 画像
            holder.newIcon = (ImageView) rowView.findViewById(R.id.settingWallpaperNewIcon);
            ViewGroup.LayoutParams paramNewIcon = holder.newIcon.getLayoutParams();
            // The new mark is a square half the image width, 160px in the example above.
            paramNewIcon.width = imageViewWidth / 2;
            paramNewIcon.height = paramNewIcon.width;
            holder.newIcon.setLayoutParams(paramNewIcon);

            // 選択エリア
            holder.selectArea = (ImageView) rowView
                    .findViewById(R.id.settingWallpaperSelectFrameImage);

            // 保持したviewHolderを設定
            rowView.setTag(holder);

        } else {
            // 保持したviewHolderを取得
            holder = (WallpaperViewHolder) rowView.getTag();
        }

        // 対象の壁紙Dto
        WallpaperDto wallpaperDto = wallpaperList.get(position);

        // 新規時アイコンの表示・非表示
        if (wallpaperDto.newFlg == WallpaperDto.NEW_WALLPAPER) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.INVISIBLE);
        }

        // 壁紙名
        holder.nameText.setText(wallpaperDto.name);

        // 壁紙サムネイルURL
        String imageUrl;
        try {
            // When the small image URL can't be obtained, the cell is cleared but still tagged and
            // wired to the listener, so it stays selectable.
            imageUrl = wallpaperDto.getImageUrlSmall(true);
        } catch (calvizo.core.exception.CoreException e1) {
            Logger.logException(e1);
            holder.image.setImageBitmap(null);
            holder.downloadedIcon.setVisibility(View.INVISIBLE);
            holder.selectArea.setTag(String.valueOf(position));
            holder.selectArea.setOnClickListener(listener);
            return rowView;
        }

        // 壁紙画像を取得
        String wallpaperName = imageUrl.substring(imageUrl.lastIndexOf(File.separator) + 1);
        String filename = subDir.getPath() + File.separator + wallpaperName;
        File image = new File(filename);
        if (position == 0) {
            holder.image.setImageResource(2130838017);
        } else {
            // Unreleased or not-yet-stored wallpapers get no bitmap and a black background.
            if (isReleased(position) && image.exists()) {
                try {
                    holder.image.setImageBitmap(IoUtil.loadBitmapPath(filename));
                } catch (calvizo.core.exception.CoreException e) {
                    Logger.logException(e);
                } catch (WrappedException e) {
                    Logger.logException(e);
                    return convertView;
                }
            } else {
                holder.image.setImageBitmap(null);
                holder.image.setBackgroundColor(Color.BLACK);
            }
        }

        // 壁紙ダウンロード済みアイコンの表示・非表示
        if (position == 0) {
            // 0番目の時は常に透明
            holder.downloadedIcon.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
        } else if (image.exists() && isReleased(position)) {
            holder.downloadedIcon.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            // In this branch the download mark is shown unless the new mark is visible, and every
            // other branch hides it, so the two marks never appear together.
            if (holder.newIcon.getVisibility() == View.VISIBLE) {
                holder.downloadedIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadedIcon.setVisibility(View.VISIBLE);
            }
            holder.image.setVisibility(View.VISIBLE);
        }

        // 選択エリアのタグとリスナ
        holder.selectArea.setTag(String.valueOf(position));
        holder.selectArea.setOnClickListener(listener);

        return rowView;
    }
}
