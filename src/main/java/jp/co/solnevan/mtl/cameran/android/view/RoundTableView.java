/*
 * Builds a vertical table of cells whose backgrounds depend on position: first, middle, last or a
 * lone cell. Each constructor fills viewList, either by inflating cells from CellContent through
 * createView or by taking the caller's views, and then calls inflateViews. inflateViews gives each
 * cell its background, a position code as its view id, an overlapping margin and click handling.
 * The shared touchListener and the click handler read that id or the cell's index to swap in the
 * pressed background, and the click handler reports the cell to the OnCellClickListener.
 * visibleBadge later finds a cell by its title text and updates its badge.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.R;

public class RoundTableView extends LinearLayout{

	
	ColorStateList mColorStateList;

	/**
	 * Half the overlap between neighbouring cells: inflateViews gives every cell after the first a
	 * top margin of minus twice this value, so the default of 1 gives -2 px. The value is read
	 * only when inflateViews runs, which happens only inside a constructor, so calling
	 * setStrokeWidth afterwards leaves existing cells unchanged.
	 */
	private int strokeWidth=1;

	/**
	 * Position codes that inflateViews stores as each cell's view id. The touch listener switches
	 * on them, and the click listener passes them on as cellItemId, so several cells in a table
	 * can share an id.
	 */
	public final int TOP=0;
	public final int CENTER=1;
	public final int BOTTOM=2;
	public final int SINGLE=3;

	


	
	/**
	 * Normal backgrounds for each position. inflateViews reads them once while building, but the
	 * touch listener reads them again on each release, so the setters below change only what later
	 * releases draw on existing cells.
	 */
	int backgroundResourceTop = 2130838360;
	int backgroundResourceCenter = 2130838355;
	int backgroundResourceBottom = 2130838353;
	int backgroundResourceSingle = 2130838357;
	
	/**
	 * Pressed counterparts of the normal backgrounds, applied on ACTION_DOWN and by the click
	 * handler.
	 */
	int backgroundResourceTopPressed = 2130838361;
	int backgroundResourceCenterPressed = 2130838356;
	int backgroundResourceBottomPressed = 2130838354;
	int backgroundResourceSinglePressed = 2130838359;
	
	
	/**
	 * Inflates one cell per CellContent, in list order; an empty list adds no cells. scroll is
	 * used as the table's margin on all four sides.
	 */
	public RoundTableView(Context context, ArrayList<CellContent> content, OnCellClickListener listener, int scroll) {
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		setOrientation(VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(scroll, scroll, scroll, scroll);
		setLayoutParams(params);
		
		viewList = new ArrayList<View>(content.size());
		for (CellContent p : content) {
			View v = createView(p);
			viewList.add(v);
		}		

		inflateViews();		
	}
	
	/**
	 * Uses the caller's list object itself as viewList, so later changes to that list show in
	 * getViewList and visibleBadge but add or remove no child views. A null list makes
	 * inflateViews add nothing. The long argument is not read.
	 */
	public RoundTableView(Context context, ArrayList<View> listContent, OnCellClickListener listener, int scroll, long nothing) {
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewList = listContent;
		this.listener = listener;
		setOrientation(VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(scroll, scroll, scroll, scroll);
		setLayoutParams(params);

		inflateViews();		
	}
	
	
	/**
	 * Wraps a single caller view in a one-item list, so it gets the SINGLE background and id.
	 */
	public RoundTableView(Context context, View listContent, OnCellClickListener listener, int scroll, long nothing) {
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewList = new ArrayList<View>(1);
		viewList.add(listContent);
		this.listener = listener;
		setOrientation(VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(scroll, scroll, scroll, scroll);
		setLayoutParams(params);
		
		inflateViews();
	}
	
	/**
	 * Single-cell form of the list constructor: the inflated cell gets the SINGLE background and
	 * id.
	 */
	public RoundTableView(Context context, CellContent content, OnCellClickListener listener, int scroll) {
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		viewList = new ArrayList<View>(1);
		View v = createView(content);
		viewList.add(v);

		this.listener = listener;
		setOrientation(VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(scroll, scroll, scroll, scroll);
		setLayoutParams(params);
		inflateViews();
		
	}
	

	/**
	 * Layout that createView inflates for each cell; createView looks up cell_title,
	 * badge_text_view and arrow_image_view in it.
	 */
	int defaultCellResource = 2130903092;

	/**
	 * Holds the title TextView of the most recently created cell that had a title set; titles of
	 * earlier cells are not kept here.
	 */
	public TextView title;

	private LayoutInflater inflater;
	private ArrayList<View> viewList;
	/**
	 * Shared by every cell. It swaps in the pressed background on ACTION_DOWN and restores the
	 * normal one on ACTION_UP or ACTION_CANCEL, choosing by the position code in the view id. Ids
	 * outside 0 to 3 leave the background alone.
	 */
	OnTouchListener touchListener = new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					switch(v.getId()) {
						case TOP :
							v.setBackgroundResource(backgroundResourceTopPressed);
							break;
						case CENTER :
							v.setBackgroundResource(backgroundResourceCenterPressed);
							break;
						case BOTTOM :
							v.setBackgroundResource(backgroundResourceBottomPressed);
							break;
						case SINGLE :
							v.setBackgroundResource(backgroundResourceSinglePressed);
							break;
					}
					
					break;

				case MotionEvent.ACTION_CANCEL :
				case MotionEvent.ACTION_UP :
					switch(v.getId()) {
						case TOP :
							v.setBackgroundResource(backgroundResourceTop);
							break;
						case CENTER :
							v.setBackgroundResource(backgroundResourceCenter);
							break;
						case BOTTOM :
							v.setBackgroundResource(backgroundResourceBottom);
							break;
						case SINGLE :
							v.setBackgroundResource(backgroundResourceSingle);
							break;
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs after the background swap.
			return false;
		}
	};


	
	/**
	 * Inflates the cell layout with no parent so that inflateViews can set its layout params and
	 * add it. Title and badge are filled only when StringUtils.isNotEmpty accepts them. A
	 * clickable cell shows the arrow; a non-clickable one is disabled. The tag is kept on the view
	 * because inflateViews sets up click reporting only for cells with a non-null tag.
	 */
	private View createView(CellContent content) {
		View v = (View)inflater.inflate(defaultCellResource,null);
		if (calvizo.core.http.StringUtils.isNotEmpty(content.title)) {
			title = (TextView)v.findViewById(R.id.cell_title);
			title.setText(content.title);
		}
		if (calvizo.core.http.StringUtils.isNotEmpty(content.badge)) {
			((TextView)v.findViewById(R.id.badge_text_view)).setText(content.badge);

			((TextView)v.findViewById(R.id.badge_text_view)).setVisibility(View.VISIBLE);
		}
		if (content.clickable) {
			((ImageView)v.findViewById(R.id.arrow_image_view)).setVisibility(View.VISIBLE);
		}
		if (!content.clickable) {
			v.setEnabled(false);
		}
		v.setTag(content.tag);
		v.setOnTouchListener(touchListener);
		return v;
	}
	

	/**
	 * Gives each view in viewList its position, background and listeners, then adds it as a child,
	 * in list order. With three views, index 0 gets TOP, index 1 gets CENTER and index 2 gets
	 * BOTTOM; a single view gets SINGLE. A null viewList adds nothing.
	 */
	private void inflateViews() {
		
		if (viewList == null) {
			/* nothing to do. */
		} else {
		
			// One params object is shared by every cell after the first; its negative top margin
			// pulls each of those cells up over the previous one by twice strokeWidth.
			LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params2.setMargins(0, -(strokeWidth*2), 0, 0);

			Drawable dr;
			for (int i = 0 ; i < viewList.size() ; i++) {
				View v = viewList.get(i);

				if (viewList.size() == 1) {
					dr = getResources().getDrawable(backgroundResourceSingle);
					v.setId(SINGLE);
				} else {
					if (i == 0) {
						dr = getResources().getDrawable(backgroundResourceTop);
						v.setId(TOP);
					} else  if (i == viewList.size() -1) {
						dr = getResources().getDrawable(backgroundResourceBottom);
						v.setLayoutParams(params2);
						v.setId(BOTTOM);
					} else {
						dr = getResources().getDrawable(backgroundResourceCenter);
						v.setLayoutParams(params2);
						v.setId(CENTER);
					}
				}
				v.setBackgroundDrawable(dr);
				v.setOnTouchListener(touchListener);
				//cellの選択
				if (listener != null) {
					// Only runs when a listener is set: tagged cells get a click handler and
					// untagged ones are disabled. Without a listener, cells keep the enabled state
					// createView gave them and get no click handler.
					if (v.getTag() != null) {
						v.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {	
								
								// The index is looked up in the parent's list at click time, so it
								// follows that list's current order; a view that is not in the
								// list gives -1.
								RoundTableView r = (RoundTableView)view.getParent();
								ArrayList<View> list = r.getViewList();
								int index = list.indexOf(view);
								// The pressed background set here stays until the touch listener's
								// next event on this cell replaces it.
								if (viewList.size() == 1) {
									view.setBackgroundResource(backgroundResourceSinglePressed);
								} else {
									if (index == 0) {
										view.setBackgroundResource(backgroundResourceTopPressed);
									} else  if (index == viewList.size() -1) {
										view.setBackgroundResource(backgroundResourceBottomPressed);
									} else {
										view.setBackgroundResource(backgroundResourceCenterPressed);
									}
								}
								
								// cellItemId is the position code taken from the view id, not a
								// per-item id.
								listener.onCellClick(r, view, index, view.getId());
							}
						});
					} else {
						v.setEnabled(false);
					}
				}
				addView(v);
			}
		}
	}
	
	/**
	 * Receives the table, the tapped cell, the cell's index in the table's list and its position
	 * code.
	 */
	public static interface OnCellClickListener {
		public void onCellClick(ViewGroup parent, View view, int index, long cellItemId);		
	}

	/**
	 * Input for createView. title and badge are applied only when StringUtils.isNotEmpty accepts
	 * them, clickable chooses between showing the arrow and disabling the cell, and tag must be
	 * non-null for the cell to report clicks.
	 */
	public static class CellContent {
		public String title;
		public String badge;
		public boolean clickable;
		public Object tag;

		public CellContent(String title, String badge, boolean clickable, Object tag) {
			this.title = title;
			this.badge = badge;
			this.clickable = clickable;
			this.tag = tag;
		}
	}


	OnCellClickListener listener;
	/**
	 * Finds the first cell whose cell_title text equals title and sets its badge: a positive num
	 * is shown as text, so 3 shows "3", and zero or below hides the badge. If no cell matches,
	 * nothing changes.
	 */
	public void visibleBadge(String title, int num) {

		for (int i = 0 ; i < viewList.size() ; i++) {
			
			View v = viewList.get(i);
			if (title.equals(((TextView)v.findViewById(R.id.cell_title)).getText())) {

				TextView badgeTextView = (TextView)viewList.get(i).findViewById(R.id.badge_text_view);
				if (num > 0) {
					badgeTextView.setText(String.valueOf(num));
					badgeTextView.setVisibility(View.VISIBLE);
				} else {
					badgeTextView.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	
	


	/*------------------------
	 * Getter & Setter
	 *-----------------------*/
	public int getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(int i) {	
		strokeWidth = i;
	}
	public int getBackgroundResourceTop() {
		return backgroundResourceTop;
	}
	public int getBackgroundResourceCenter() {
		return backgroundResourceCenter;
	}
	public int getBackgroundResourceBottom() {
		return backgroundResourceBottom;
	}
	
	public int getBackgroundResourceSingle() {
		return backgroundResourceSingle;
	}

	public void setBackgroundResourceTop(int backgroundResourceTop) {
		this.backgroundResourceTop = backgroundResourceTop;
	}
	public void setBackgroundResourceCenter(int backgroundResourceCenter) {
		this.backgroundResourceCenter = backgroundResourceCenter;
	}
	public void setBackgroundResourceBottom(int backgroundResourceBottom) {
		this.backgroundResourceBottom = backgroundResourceBottom;
	}
	public void setBackgroundResourceSingle(int backgroundResourceSingle) {
		this.backgroundResourceSingle = backgroundResourceSingle;
	}

	public ArrayList<View> getViewList() {
		return viewList;
	}
	
	/**
	 * Replaces the list used by getViewList, visibleBadge and the click handler's size checks
	 * without changing the child views.
	 */
	public void setViewList(ArrayList<View> list) {
		viewList = list;
	}


	/**
	 * Existing click handlers read this field at click time, so a new listener takes effect for
	 * them too. Cells built while no listener was set have no click handler and gain none here.
	 */
	public void setCellClickListener(OnCellClickListener l) {
		listener = l;
	}
}
