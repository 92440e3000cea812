/*
 * Shows menu cells stacked vertically as one rounded table. Each constructor fills viewList,
 * either by inflating cells from MenuCellItems or by taking ready-made views, and then calls
 * layoutCells. That method gives each cell a top, center, bottom or single background by position,
 * overlaps neighbouring borders, stores the row type as the view id and wires the touch and click
 * listeners. CellTouchListener and CellClickListener read this class's package-private fields to
 * draw the pressed state and forward clicks. The setters do not rerun layoutCells, so they never
 * re-lay or re-wire cells that were already added.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.R;
import calvizo.core.http.StringUtils;

public class MenuTableView extends LinearLayout{

    /**
     * Row type ids that layoutCells stores as each cell's view id and that CellTouchListener
     * compares against; every constructor sets them to 0, 1, 2 and 3.
     */
    public final int typeTop ;
    public final int typeCenter ;
    public final int typeBottom ;
    public final int typeSingle ;

    private ArrayList<View> viewList;
    private LayoutInflater inflater;

    /**
     * layoutCells gives every cell after the first a top margin of minus twice this value so
     * neighbouring borders overlap; the default 1 gives -2 pixels.
     */
    private int strokeWidth = 1;

    /**
     * Normal backgrounds per row type; layoutCells applies them and CellTouchListener restores
     * them when a press ends.
     */
    int backgroundResourceTop = R.drawable.shape_round_table_view_row_top;
    int backgroundResourceCenter = R.drawable.shape_round_table_view_row_center;
    int backgroundResourceBottom = R.drawable.shape_round_table_view_row_bottom;
    int backgroundResourceSingle = R.drawable.shape_round_table_view_row_single;

    /**
     * Pressed backgrounds per row type, which CellTouchListener applies on ACTION_DOWN.
     */
    int pressedResourceTop = R.drawable.shape_round_table_view_row_top_pressed;
    int pressedResourceCenter = R.drawable.shape_round_table_view_row_center_pressed;
    int pressedResourceBottom = R.drawable.shape_round_table_view_row_bottom_pressed;
    int pressedResourceSingle = R.drawable.shape_round_table_view_row_single_pressed;


    /** セルのlayoutId */
    private int cellLayoutId = R.layout.menu_table_view_cell;

    /**
     * CellClickListener reads this at click time; if it is null when layoutCells runs, no cell
     * gets a click listener.
     */
    OnOptionSelectedListener cellClickListener;

    /**
     * CellTouchListener writes this on each press and reads it on release; one value serves all
     * cells.
     */
    ColorStateList titleColors;

    /**
     * Points at the title of the last inflated cell that had a non-empty title.
     */
    public TextView titleView;

    View.OnTouchListener touchListener = new CellTouchListener(this);

    /**
     * Cell i is built from items.get(i), so click positions match item indexes.
     */
    public MenuTableView(Context context, ArrayList<MenuCellItem> items, OnOptionSelectedListener clickListener, int margin) {
        super(context);

        typeTop = 0;
        typeCenter = 1;
        typeBottom = 2;
        typeSingle = 3;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cellClickListener = clickListener;

        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(params);
        // パースした情報でViewを生成(ここらへんでAdapter?)
        viewList = new ArrayList<View>(items.size());
        for(MenuCellItem item : items) {
            viewList.add(createCellView(item));
        }

        layoutCells();
    }

    /**
     * Keeps the caller's list itself as viewList and skips createCellView, so these views get no
     * title, tag or arrow setup here. layoutCells still overwrites their ids and, when a listener
     * is given, disables any view that has no tag.
     */
    public MenuTableView(Context context, ArrayList<View> views, OnOptionSelectedListener clickListener, int margin, long id) {
        super(context);

        typeTop = 0;
        typeCenter = 1;
        typeBottom = 2;
        typeSingle = 3;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewList = views;
        cellClickListener = clickListener;

        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(params);

        layoutCells();
    }

    /**
     * Builds a one-cell table, which layoutCells draws with the single-row background.
     */
    public MenuTableView(Context context, MenuCellItem item, OnOptionSelectedListener clickListener, int margin) {
        super(context);

        typeTop = 0;
        typeCenter = 1;
        typeBottom = 2;
        typeSingle = 3;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        viewList = new ArrayList<View>(1);
        viewList.add(createCellView(item));

        cellClickListener = clickListener;

        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(params);

        layoutCells();
    }

    /**
     * MenuCellItemからViewを生成する
     */
    private View createCellView(MenuCellItem item) {
        // LayoutParamsなし
        View cellView = inflater.inflate(cellLayoutId, null);

        // タイトル
        if(StringUtils.isNotEmpty(item.title)) {
            titleView = ((TextView) cellView.findViewById(R.id.title));
            titleView.setText(item.title);
        }

        // BadgeText
        if(StringUtils.isNotEmpty(item.badgeText)) {
            ((TextView)cellView.findViewById(R.id.badge_textview)).setText(item.badgeText);
            ((TextView)cellView.findViewById(R.id.badge_textview)).setVisibility(View.VISIBLE);
        }

        // DisclosureIndicator
        if(item.selectable) {
            ((ImageView)cellView.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
        }

        // 選択不可
        if(!item.selectable) {
            // A non-selectable item gets no arrow and a disabled cell.
            cellView.setEnabled(false);
        }

        // リスナ類を追加
        cellView.setTag(item.tag);
        // The tag set just above decides in layoutCells whether the cell gets a click listener or
        // is disabled.
        cellView.setOnTouchListener(
                touchListener
        );

        return cellView;
    }

    /**
     * レイアウトを行う
     */
    private void layoutCells() {
        if(viewList != null) {
            Drawable background;
            // 枠は重なる線
            LinearLayout.LayoutParams overlappedParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // One params object is shared by all cells after the first; a null viewList leaves the
            // table empty.
            overlappedParams.setMargins(0, -(strokeWidth*2), 0, 0);

            for(int i=0; i<viewList.size(); i++) {
                View view = viewList.get(i);

                // 背景Drawable
                if(viewList.size() == 1) {
                    background = getResources().getDrawable(backgroundResourceSingle);
                    view.setId(typeSingle);
                } else if(i == 0) {
                    background = getResources().getDrawable(backgroundResourceTop);
                    view.setId(typeTop);
                } else if(i == viewList.size()-1) {
                    background = getResources().getDrawable(backgroundResourceBottom);
                    view.setLayoutParams(overlappedParams);
                    view.setId(typeBottom);
                } else {
                    background = getResources().getDrawable(backgroundResourceCenter);
                    view.setLayoutParams(overlappedParams);
                    view.setId(typeCenter);
                }
                view.setBackgroundDrawable(background);
                view.setOnTouchListener(touchListener);
                // With a listener, tagged cells get a CellClickListener holding their index and
                // untagged ones are disabled; without one, no cell is changed.
                if(cellClickListener != null) {
                    if(view.getTag() != null) {
                        view.setOnClickListener(new CellClickListener(this, i));
                    } else {
                        view.setEnabled(false);
                    }
                }

                this.addView(view);
            }
        }
    }

    public int getBackgroundResourceBottom() {
        return backgroundResourceBottom;
    }

    public int getBackgroundResourceCenter() {
        return backgroundResourceCenter;
    }

    public int getBackgroundResourceSingle() {
        return backgroundResourceSingle;
    }

    public int getBackgroundResourceTop() {
        return backgroundResourceTop;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Returns the live list, not a copy; changing it does not add or remove child views.
     */
    public ArrayList<View> getViewList() {
        return viewList;
    }

    public void setBackgroundResourceBottom(int backgroundResourceBottom) {
        this.backgroundResourceBottom = backgroundResourceBottom;
    }

    public void setBackgroundResourceCenter(int backgroundResourceCenter) {
        this.backgroundResourceCenter = backgroundResourceCenter;
    }

    public void setBackgroundResourceSingle(int backgroundResourceSingle) {
        this.backgroundResourceSingle = backgroundResourceSingle;
    }

    public void setBackgroundResourceTop(int backgroundResourceTop) {
        this.backgroundResourceTop = backgroundResourceTop;
    }

    /**
     * Cells already wired use the new listener on their next touch or click, but cells laid out
     * while the listener was null have no click handler.
     */
    public void setCellClickListener(OnOptionSelectedListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    /**
     * Only layoutCells reads this, and each constructor has already run it, so a new value does
     * not move cells that were already added.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Replaces the list without touching the child views, since layoutCells is not rerun.
     */
    public void setViewList(ArrayList<View> viewList) {
        this.viewList = viewList;
    }
}
