package com.caldabex.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical wheel picker. The current item sits in the highlighted centre row with its neighbours
 * above and below. Dragging moves the items row by row, a fling keeps them moving, and on release
 * the wheel settles on the nearest item. Each change of the current item is reported to the
 * changing listeners; a drag or fling is reported to the scrolling listeners from its start until
 * the wheel has settled.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float TEXT_SIZE_SP = 22;
	private static final int SETTLE_DURATION = 200;

	private static final int CURRENT_TEXT_COLOR = 0xFF222222;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	private static final int CENTER_FILL_COLOR = 0x22339BFF;
	private static final int CENTER_LINE_COLOR = 0xFF339BFF;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic;

	private Paint itemsPaint;
	private Paint currentPaint;
	private Paint centerFillPaint;
	private Paint centerLinePaint;
	private int itemHeight;

	/** Pixels the items are moved down from their resting place, always less than a row. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isTouching;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());

		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);

		currentPaint = new Paint(itemsPaint);
		currentPaint.setColor(CURRENT_TEXT_COLOR);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);

		centerFillPaint = new Paint();
		centerFillPaint.setColor(CENTER_FILL_COLOR);
		centerLinePaint = new Paint();
		centerLinePaint.setColor(CENTER_LINE_COLOR);
		centerLinePaint.setStrokeWidth(Math.max(1, textSize / 16));

		itemHeight = (int) (textSize * 2);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Sets how many rows the wheel is measured to show.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets whether the items wrap around from the last back to the first.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Sets the items; the wheel starts again at the adapter's first item, without notifying.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves the wheel to index, wrapped when cyclic and clamped to the items otherwise, and
	 * notifies the changing listeners when the current item changes.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			index = wrap(index, count);
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isScrollingPerformed = false;
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Moves the items by delta pixels (positive is down, towards earlier items), turning whole
	 * rows into current item changes. A non-cyclic wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		int pos = currentItem - scrollingOffset / itemHeight;
		if (isCyclic) {
			scrollingOffset %= itemHeight;
			pos = wrap(pos, count);
		} else {
			pos = Math.max(0, Math.min(pos, count - 1));
			scrollingOffset -= (currentItem - pos) * itemHeight;
			if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
				scroller.forceFinished(true);
			}
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/**
	 * Starts the short scroll that brings the nearest item to the centre row.
	 */
	private void settle() {
		int target = 0;
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, SETTLE_DURATION);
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
			invalidate();
		} else if (isScrollingPerformed && !isTouching) {
			if (scrollingOffset != 0) {
				settle();
			} else {
				finishScrolling();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			invalidate();
			break;
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = itemHeight * 2;
		if (adapter != null && adapter.getMaximumLength() > 0) {
			width = Math.max(width, (int) Math.ceil(adapter.getMaximumLength() * currentPaint.measureText("0")) + itemHeight);
		}
		width += getPaddingLeft() + getPaddingRight();
		int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerX = (left + right) / 2f;
		int centerY = (top + bottom) / 2;

		float rowTop = centerY - itemHeight / 2f;
		float rowBottom = rowTop + itemHeight;
		canvas.drawRect(left, rowTop, right, rowBottom, centerFillPaint);
		canvas.drawLine(left, rowTop, right, rowTop, centerLinePaint);
		canvas.drawLine(left, rowBottom, right, rowBottom, centerLinePaint);

		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		int rows = (bottom - top) / itemHeight / 2 + 1;

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int k = -rows; k <= rows; k++) {
			int index = currentItem + k;
			if (isCyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + k * itemHeight + scrollingOffset;
			Paint paint;
			if (Math.abs(y - centerY) < itemHeight / 2f) {
				paint = currentPaint;
			} else {
				paint = itemsPaint;
				float fade = 1 - Math.min(1f, Math.abs(y - centerY) / (itemHeight * (rows + 0.5f)));
				paint.setAlpha((int) (255 * (0.25f + 0.75f * fade)));
			}
			canvas.drawText(text, centerX, y + baselineShift, paint);
		}
		canvas.restore();
	}
}
