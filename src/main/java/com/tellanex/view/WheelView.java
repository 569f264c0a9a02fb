/*
 * Draws a vertical scroll wheel: the adapter's items in rows twice the text size high, with the
 * current item in the middle row between two lines. currentItem and scrollingOffset together give
 * the position. Every drag, fling frame and alignment goes through doScroll, which turns each
 * whole row of offset into an item change through setCurrentItem. Flings and alignments run on the
 * Scroller, advanced by scrollStep every FRAME_DELAY ms, and justify ends each scroll on the
 * nearest row.
 */
package com.tellanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.tellanex.adapter.WheelAdapter;
import com.tellanex.listener.OnWheelChangedListener;
import com.tellanex.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：画出适配器的几项，中间一项是选中项。手指拖动或快速滑动来滚动，停下后对齐到最近的一项。
 * 选中项变化时通知 OnWheelChangedListener，滚动开始和结束时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
	/**
	 * Rows in the measured height; SCROLL_DURATION is the alignment's length and FRAME_DELAY the
	 * gap between frames, both in ms.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	/**
	 * Pixels the items are drawn away from their resting place; positive moves them down, toward
	 * the earlier items.
	 */
	private int scrollingOffset = 0;
	/**
	 * True from the first drag or fling until the alignment ends, so started and finished each
	 * reach the listeners once per scroll.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Scroller position at the previous frame, so each frame moves only by the difference; reset
	 * to 0 whenever a fling or alignment starts at 0.
	 */
	private int lastScrollY;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press on, a finger held still would become a long press and its later moves
		// would bring no onScroll.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF222222);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		labelPaint.setColor(0xFF222222);
		linePaint.setColor(0xFF3399CC);
		setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
	}

	public void setTextSize(int size) {
		itemPaint.setTextSize(size);
		valuePaint.setTextSize(size);
		labelPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps an index outside the items around; any other wheel stops at its first
	 * or last item.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// With count 12 on a cyclic wheel, -1 wraps to 11 and 25 to 1; a plain wheel clamps them
		// to 0 and 11. A count of 0 leaves currentItem as it is.
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run only on a real change and after currentItem is updated, so
			// getCurrentItem inside them gives the new item.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		// Text size 30 gives 60-pixel rows, so the wanted height is 300 pixels.
		return (int) (valuePaint.getTextSize() * 2);
	}

	private float textWidth() {
		return adapter == null ? 0 : valuePaint.measureText("0") * adapter.getMaximumLength();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float labelWidth = label == null ? 0 : labelPaint.measureText(label);
		// Digit width times the adapter's maximum length, plus the label and half a row of margin;
		// resolveSize then fits this to the parent's limits.
		int width = (int) Math.ceil(textWidth() + labelWidth) + itemHeight() / 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		float center = getHeight() / 2f;
		float labelWidth = label == null ? 0 : labelPaint.measureText(label);
		float x = (getWidth() - labelWidth) / 2f;
		// Moves a text baseline so that the text sits in the middle of its row.
		float baseline = -(valuePaint.ascent() + valuePaint.descent()) / 2f;
		canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
		canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
		// half is 3, so one row beyond each visible edge is drawn and an incoming row is already
		// in place while the offset moves.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.drawText(adapter.getItem(index), x, center + i * h + scrollingOffset + baseline,
					i == 0 ? valuePaint : itemPaint);
		}
		if (label != null) {
			canvas.drawText(label, x + textWidth() / 2f + h / 8f, center + baseline, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running fling or alignment and its frames, so the finger takes
			// over from the current position.
			removeCallbacks(scrollStep);
			scroller.forceFinished(true);
		}
		gestureDetector.onTouchEvent(event);
		// A drag released without a fling leaves the scroller finished and aligns here; after a
		// fling, scrollStep aligns when the fling ends.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the new one, so its negation is positive for a
			// downward drag, the sign scrollingOffset uses.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// Starts at 0 with no bounds; doScroll stops it at a plain wheel's ends.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			animateScroll();
			return true;
		}
	};

	/**
	 * One frame of a fling or of the final alignment; once the scroller is done the wheel aligns.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// justify may start an alignment that posts this runnable again; the chain ends only
			// once the offset is 0.
			if (scroller.isFinished()) {
				justify();
			} else {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private void animateScroll() {
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	/**
	 * Moves the items by delta pixels; every whole row passed changes the current item. A wheel
	 * that is not cyclic stops at its ends.
	 */
	private void doScroll(int delta) {
		int h = itemHeight();
		int count = itemsCount();
		scrollingOffset += delta;
		// With h 60 and currentItem 5: offset 130 gives steps 2, pos 3 and 10 left over. Offset
		// -70 gives steps -1, since division truncates toward 0, so pos is 6 with -10 left over.
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		if (!isCyclic) {
			// At a plain wheel's end the steps are cut to reach just that end: currentItem 1 with
			// offset 130 stops at pos 0 after one step, with offset 70.
			if (pos <= 0) {
				steps = currentItem;
				pos = 0;
			} else if (pos >= count - 1) {
				steps = currentItem - count + 1;
				pos = count - 1;
			}
		}
		scrollingOffset -= steps * h;
		// Offset past that end is dropped and the fling stopped, so the wheel never moves beyond
		// its first or last item; the 70 above becomes 0.
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		setCurrentItem(pos);
		invalidate();
	}

	/**
	 * Scrolls the nearest item to the middle, then reports the end of the scrolling.
	 */
	private void justify() {
		int h = itemHeight();
		int offset = scrollingOffset;
		if (offset == 0) {
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return;
		}
		int target = -offset;
		// With h 60: offset 20 goes back by -20. Offset 40 is over 30, so it goes on by 20 to 60,
		// which doScroll turns into the previous item. Offset -40 goes by -20 to -60, the next
		// item.
		if (Math.abs(offset) > h / 2) {
			target = offset > 0 ? h - offset : -h - offset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, SCROLL_DURATION);
		animateScroll();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}
}
