/*
 * A ListView that draws its adapter's sections as a column of labels along the right edge and
 * jumps to a section when one is tapped. setAdapter picks up a SectionIndexer adapter and caches
 * its sections, and draw paints them over the list, highlighting mCurrentSectionIndex. A touch
 * down on a label records that section's first position, the following up selects it, and all
 * other touches go to the ListView. Each scroll listener is wrapped so that scrolling also moves
 * the highlight.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import calvizo.core.R;

/**
 * 索引付きListView
 */
@TargetApi(4)
public class SearchIndexListView extends ListView {

	private static final int DEFAULT_TEXT_SIZE = 24;
	
	private static final int DEFAULT_INDEX_TEXT_COLOR = 0xff999999;
	
	private static final int DEFAULT_SELECTED_INDEX_TEXT_COLOR = 0xffffffff;

	/**
	 * Label size in whole pixels, used for layout and hit-testing; the paints use the unrounded
	 * size.
	 */
	private int mTextPixelSize = DEFAULT_TEXT_SIZE;

	private Paint mSelectedIndexTextPaint;

	private Paint mIndexTextPaint;

	/**
	 * Gap between the label column and the view's right edge.
	 */
	int mRightMargin = 10;

	private int mTopMargin = 10;

	private Object[] mSections;

	private int mWidth;

	/**
	 * List position picked on ACTION_DOWN over a label; -1 when no jump is pending.
	 */
	private int mSelectedPosition = -1;

	/**
	 * Extra hit tolerance left of the column and below each label's baseline.
	 */
	private int mTouchMargin = 5;

	public static final int ACTION_MASK = 0xFF;

	/**
	 * The highlighted section, updated both by taps and by scrolling.
	 */
	int mCurrentSectionIndex = 0;

	SectionIndexer mSectionIndexer;

	public SearchIndexListView(Context context) {
		super(context);
		init(context, null);
	}

	public SearchIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SearchIndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float textSize = DEFAULT_TEXT_SIZE;
		int indexTextColor = DEFAULT_INDEX_TEXT_COLOR;
		int selectedIndexTextColor = DEFAULT_SELECTED_INDEX_TEXT_COLOR;
		if (attrs != null) {
			TypedArray array = null;
			try {
				array = context.obtainStyledAttributes(attrs, R.styleable.SearchIndexListView);
				if (array.hasValue(0)) {
					// Read once as a float for the paints and once rounded to pixels for layout.
					textSize = array.getDimension(0, DEFAULT_TEXT_SIZE);
					mTextPixelSize = array.getDimensionPixelSize(0, DEFAULT_TEXT_SIZE);
				} else {
					final Resources r = context.getResources();
					// The fallback expects a dimension resource reference; -1 means absent, which
					// keeps the defaults.
					final int attrResId = attrs.getAttributeResourceValue(null, "indexTextFontSize", -1);
					if (attrResId != -1) {
						textSize = r.getDimension(attrResId);
					}
					mTextPixelSize = (attrResId == -1) ? DEFAULT_TEXT_SIZE : r.getDimensionPixelSize(attrResId);

				}
				if (array.hasValue(1)) {
					indexTextColor = array.getColor(1, DEFAULT_INDEX_TEXT_COLOR);
				} else {
					indexTextColor = attrs.getAttributeIntValue(null, "indexTextColor", DEFAULT_INDEX_TEXT_COLOR);
				}
				if (array.hasValue(2)) {
					selectedIndexTextColor = array.getColor(2, DEFAULT_SELECTED_INDEX_TEXT_COLOR);
				} else {
					selectedIndexTextColor = attrs.getAttributeIntValue(null, "selectedIndexTextColor", DEFAULT_SELECTED_INDEX_TEXT_COLOR);
				}

			} finally {
				if (array != null) {
					array.recycle();
				}
			}
		}

		// The paints use the attribute values when given, otherwise the defaults.
		mSelectedIndexTextPaint = new Paint();
		mSelectedIndexTextPaint.setAntiAlias(true);
		mSelectedIndexTextPaint.setTextSize(textSize);
		mSelectedIndexTextPaint.setColor(selectedIndexTextColor);

		mIndexTextPaint = new Paint();
		mIndexTextPaint.setAntiAlias(true);
		mIndexTextPaint.setTextSize(textSize);
		mIndexTextPaint.setColor(indexTextColor);

		// 索引の更新用リスナーで包む
		setOnScrollListener(null);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// An adapter that is not a SectionIndexer leaves the previous indexer and sections in
		// place.
		if (adapter instanceof SectionIndexer) {
			mSectionIndexer = (SectionIndexer) adapter;
			mSections = mSectionIndexer.getSections();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = getMeasuredWidth();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mSections == null) {
			return;
		}
		// Baselines start one step down. With size 24 and top margin 10 they fall at 34, 68, 102
		// and so on, at x = width - 34.
		final int x = mWidth - mTextPixelSize - mRightMargin;
		final int dy = mTextPixelSize + mTopMargin;
		int y = 0;

		for (int i = 0, size = mSections.length; i < size; i++) {
			y += dy;
			final Object obj = mSections[i];

			// 現在のインデックスだったら色を変える
			canvas.drawText(obj.toString(), x, y, (mCurrentSectionIndex == i) ? mSelectedIndexTextPaint
				: mIndexTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				final float touchX = event.getX();
				final int indexX = mWidth - mTextPixelSize - mRightMargin;
				// Touch x must lie within [indexX - mTouchMargin, indexX + mTextPixelSize].
				if (mSections != null && !(indexX - mTouchMargin > touchX) && !(touchX > indexX + mTextPixelSize)) {
					final float touchY = event.getY();
					final int dy = mTextPixelSize + mTopMargin;
					int indexY = dy;

					for (int i = 0, size = mSections.length; i < size; i++) {
						// Label i spans from its baseline minus the text size to its baseline plus
						// mTouchMargin; with size 24, margin 10 and touch margin 5, the first
						// label covers y 10 to 39.
						if (indexY - mTextPixelSize <= touchY && touchY <= indexY + mTouchMargin) {
							mSelectedPosition = mSectionIndexer.getPositionForSection(i);

							// Returning true skips super.onTouchEvent for this down.
							return true;
						}
						indexY += dy;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// インデックス範囲選択時
				if (mSelectedPosition >= 0) {
					if (mSectionIndexer != null) {
						mCurrentSectionIndex = mSectionIndexer.getSectionForPosition(mSelectedPosition);
					}

					setSelection(mSelectedPosition);
					mSelectedPosition = -1;
					return true;
				}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Any listener, null included, is wrapped so section tracking runs alongside it.
		super.setOnScrollListener(new IndexableOnScrollListener(l));
	}

	static class IndexableOnScrollListener implements OnScrollListener {
		OnScrollListener mListener;

		IndexableOnScrollListener(OnScrollListener l) {
			this.mListener = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mListener != null) {
				mListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mListener != null) {
				mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// The highlight follows the first visible item only while items remain below the
			// visible ones.
			if (firstVisibleItem + visibleItemCount < totalItemCount) {
				updateCurrentSectionIndex(view, firstVisibleItem);
			}
		}

		private void updateCurrentSectionIndex(AbsListView view, int firstVisibleItem) {
			// Only this class installs the wrapper, so the view it receives is a
			// SearchIndexListView.
			final SearchIndexListView ex = (SearchIndexListView) view;

			if (ex.mSectionIndexer != null) {
				ex.mCurrentSectionIndex = ex.mSectionIndexer.getSectionForPosition(firstVisibleItem);
			}
		}
	}

	/**
	 * Only stores the value; the new spacing shows up at the next draw and touch.
	 */
	public void setTopMargin(int topMargin) {
		mTopMargin = topMargin;
	}

	public void setTouchMargin(int touchMargin) {
		mTouchMargin = touchMargin;
	}
}
