package com.sysazo.inventory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the text items of a WheelAdapter. The middle row is the current item.
 * Dragging or flinging scrolls it, and it settles on the nearest item. Every change of the
 * current item is reported to the changing listeners.
 */
public class WheelView extends View {

	/** Rows shown at once; the current item is the middle one. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/** How far the items are drawn below their resting place, in pixels. */
	private int scrollingOffset = 0;
	private int itemHeight;
	private Paint paint;
	private Scroller scroller;
	private int lastScrollY;
	private boolean justifying;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
				context.getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Sets the items. The current item is kept, or moved to the last item if the new adapter
	 * has fewer.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at once, stopping any scroll. The index is limited to the adapter's items.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		justifying = false;
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	private void changeItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Moves the items by delta pixels (down is positive), changing the current item each time a
	 * whole row has passed the middle. The wheel does not scroll past its first or last item.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int last = adapter.getItemsCount() - 1;
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos > last) {
			count = currentItem - last;
			pos = last;
		}
		scrollingOffset -= count * itemHeight;
		changeItem(pos);
		if ((pos == 0 && scrollingOffset > 0) || (pos == last && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** Scrolls to rest on the item nearest the middle. */
	private void justify() {
		int offset = scrollingOffset;
		if (offset == 0) {
			return;
		}
		if (Math.abs(offset) > itemHeight / 2) {
			offset += offset > 0 ? -itemHeight : itemHeight;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, -offset, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				invalidate();
			} else if (justifying) {
				justifying = false;
			} else {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				justifying = false;
				lastTouchY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dy = (int) (event.getY() - lastTouchY);
				if (dy != 0) {
					lastTouchY += dy;
					doScroll(dy);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					justifying = false;
					scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
					invalidate();
				} else {
					justify();
				}
				break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			width = (int) (paint.measureText("0") * adapter.getMaximumLength() * 1.5f);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float centerY = getHeight() / 2f;
		paint.setColor(0xff0dab7b);
		canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < adapter.getItemsCount(); i++) {
			float y = centerY + (i - currentItem) * itemHeight + scrollingOffset;
			paint.setColor(i == currentItem ? 0xff333333 : 0xffaaaaaa);
			canvas.drawText(adapter.getItem(i), width / 2f, y + baseline, paint);
		}
	}
}
