/*
 * Draws a day-of-month histogram: a Y scale with optional tick labels, an X axis of 32 slots
 * labelled 0 to 31, and one bar per entry of aniProgress, each drawn by stretching a bitmap into a
 * rectangle. Callers set ySteps, is_yScale_digit, yStart, yHeight, maxYValue, progress,
 * aniProgress, realValue and mode before the first draw, because onDraw null-checks only
 * aniProgress. start runs HistogramAnimation, which writes scaled progress values into aniProgress
 * on each frame and invalidates. onTouchEvent and touchHappened set per-bar flags in text, and
 * onDraw then shows that bar's value with a guide line.
 */
package com.caldabex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.caldabex.R;
import com.caldabex.util.Tools;

import java.math.BigDecimal;

/**
 * @描述 直方图的view
 * 
 */
public class HistogramView extends View {
	private HistogramAnimation ani;
	private int yStart;
	private int yHeight;
	/**
	 * Set by start; only the value 2 makes the animation grow the bars, and any other value shows
	 * the final heights from the first frame.
	 */
	private int flag;
	/**
	 * Both are computed in onDraw, and the touch hit tests reuse the values from the most recent
	 * draw.
	 */
	private int step, leftHeight;
	private int maxYValue;
	/**
	 * Labels for the Y ticks; index 0 is drawn at the top and later indexes step downward.
	 */
	private String[] ySteps;
	/**
	 * One entry per Y step: 1 draws the tick and its label, 0 draws the tick only, and any other
	 * value draws nothing.
	 */
	private int[] is_yScale_digit;
	/**
	 * Must be a long[] in mode 1, a double[] in mode 2, and an int[] of minutes in mode 3, indexed
	 * like aniProgress.
	 */
	private Object realValue;// 真实值
	private String[] xMonths = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
			"17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
			"28", "29", "30", "31" };
	private String dayUnitText;
	/**
	 * Holds 1 at slots 0, 5, 10, 15, 20, 25 and 30; those slots get a long tick with a label, and
	 * the rest get a short unlabelled tick.
	 */
	private int[] is_scale_1 = new int[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0,
			0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 };
	
	//用来判断触摸时显示数值
	private int[] text = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private int scale_length_1, scale_length_2, guide_width, scale_width_1,
			scale_width_2;// 刻度线的长度和宽度
	private int mode;
	/**
	 * Measured in dp and converted with dp2px at each use; the constructors set it to 30.
	 */
	private int xStart;// 往右移动的距离
	private Paint xLinePaint, guidePaint, paint, detailTextPaint;
	private Bitmap bitmap;
	private Paint titlePaint;// 绘制文字的画笔
	private Paint hLinePaint;
	private Paint scaleLinePaint;
	private String yTitle = "", xTitle = "";
	private boolean need_gray_line = false;
	/**
	 * The bar heights actually drawn. The animation overwrites its elements in place, so the
	 * caller's array is changed, and progress must be at least as long.
	 */
	private int[] aniProgress;

	/**
	 * Also used as an offset: bar i is placed at step*(i+1), so bar 0 lines up with the tick
	 * labelled 1.
	 */
	private final int TRUE = 1;

	public HistogramView(Context context) {
		super(context);
		xStart = 30;
		yTitle = "";
		xTitle = "";
		init();
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		xStart = 30;
		yTitle = "";
		xTitle = "";
		init();

	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		xStart = 30;
		yTitle = "";
		xTitle = "";
		init();

	}

	/**
	 * Target bar heights, on the same scale as maxYValue; touchHappened also uses them for its
	 * vertical hit test.
	 */
	public void setProgress(int[] progress) {
		this.progress = progress;
		System.out.println("@@@@@@@@ setProgress in HistogramView @@@@@@@");
	}

	/**
	 * @描述 以下为setter和getter方法
	 */
	// 直方图的目标高度值，动画结束后aniProgress等于它

	private int[] progress;

	public void setySteps(String[] pSteps) {
		this.ySteps = pSteps;
	}

	public void setIsYScaleDigit(int[] isYDigit) {
		this.is_yScale_digit = isYDigit;
	}

	public void setyStart(int y) {
		this.yStart = y;
	}

	public void setxStart(int x) {
		this.xStart = x;
	}

	public int getYStart() {
		
		return yStart;
	}

	public void setyHeight(int height) {
		yHeight = height;
	}

	/**
	 * The argument is not read; the method returns the stored height.
	 */
	public int getYHeight(int height) {
		return yHeight;
	}

	public void setAniProgress(int[] progress) {
		this.aniProgress = progress;
	}

	/**
	 * The value that maps to a full-height bar, that is, to leftHeight pixels.
	 */
	public void setMaxYValue(int value) {
		this.maxYValue = value;
	}

	public void setYTitle(String s) {
		yTitle = s;
	}

	public void setXTitle(String s) {
		xTitle = s;
	}

	public void setNeedGrayLine(boolean need) {
		need_gray_line = need;
	}

	public void setRealValue(Object real) {
		System.out.println("^^^^^^ setRealValue ^^^^^:" + real);
		realValue = real;
	}

	public void setMode(int m) {
		this.mode = m;
	}

	/**
	 * Stroke widths are converted from dp once, using the display density at construction. The
	 * column bitmap is decoded once and reused for every bar.
	 */
	private void init() {
		System.out.println("@@@@@@@@ histogramView is newed ,init() @@@@@@@@@");
		scale_width_1 = dp2px(3);
		scale_width_2 = dp2px(2);
		guide_width = dp2px(1);
		scale_length_1 = dp2px(6);
		scale_length_2 = dp2px(5);
		System.out.println("^^^^^^ scal_width_1 is ^^^^:" + scale_width_1
				+ " ^^^^ scale_width_2 ^^^^:" + scale_width_2);
		ani = new HistogramAnimation();
		ani.setDuration(2000L);
		xLinePaint = new Paint();
		scaleLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		guidePaint = new Paint();
		paint = new Paint();
		detailTextPaint = new Paint();
		xLinePaint.setStrokeWidth(scale_width_1);
		hLinePaint.setStrokeWidth(scale_width_2);
		hLinePaint.setColor(Color.parseColor("#F8981D"));
		guidePaint.setStrokeWidth(guide_width);
		guidePaint.setColor(Color.GREEN);
		guidePaint.setTextAlign(Paint.Align.CENTER);
		scaleLinePaint.setColor(0xfff7bd77);
		scaleLinePaint.setStrokeWidth(scale_width_2);
		titlePaint.setColor(Color.parseColor("#F8981D"));
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.column);

	}

	/**
	 * ani lasts 2000 ms; flag 2 makes the bars grow from zero, as applied in HistogramAnimation.
	 */
	public void start(int flag) {
		this.flag = flag;
		startAnimation(ani);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (need_gray_line) {
			xLinePaint.setColor(0xffb5b6b6);
		} else {
			xLinePaint.setColor(Color.parseColor("#F8981D"));
		}
		int width = getWidth();
		dayUnitText = this.getContext().getResources().getString(R.string.day_unit);
		// /////////////////////////////
		// //// Y轴 ///////
		// ////////////////////////////
		int yAxisBottom = yStart + yHeight + dp2px(3);
		System.out.println("^^^^^^^ drawLine ^^^^^^start of Y is ^^^^:" + yAxisBottom);
		leftHeight = yHeight - dp2px(5);
		// Integer pixel gap between Y ticks; for example, leftHeight 400 with 5 steps gives 100
		// px.
		int hPerHeight = leftHeight / (ySteps.length - 1);// 每个步长的跨度
		// x 轴
		canvas.drawLine(dp2px(xStart) + scale_width_1 / 2, yStart + leftHeight
				+ dp2px(10) - scale_width_1, width - dp2px(30)
				+ scale_width_1, yStart + leftHeight + dp2px(10)
				- scale_width_1, xLinePaint);
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		titlePaint.setTextSize(sp2px(13));
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);
		// The title is drawn left-aligned, 10 dp above yStart. Alignment is then set back to RIGHT
		// so the tick labels end at their ticks.
		if (!yTitle.equalsIgnoreCase("")) {
			titlePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(yTitle, dp2px(5), yStart - dp2px(10), titlePaint);
			titlePaint.setTextAlign(Paint.Align.RIGHT);
		}
		for (int i = 0; i < ySteps.length; i++) {

			if (is_yScale_digit[i] == 1 || is_yScale_digit[i] == 0) {
				// Each tick runs leftward by scale_length_1 from xStart+5 dp; its label is
				// right-aligned to the tick's left end, with the baseline 6 dp lower.
				canvas.drawLine(dp2px(xStart + 5), dp2px(10) + yStart + i
						* hPerHeight - dp2px(3), dp2px(xStart + 5)
						- scale_length_1, dp2px(10) + yStart + i * hPerHeight
						- dp2px(3), hLinePaint);
				if (is_yScale_digit[i] == 1) {// 1代表显示刻度数字
					canvas.drawText(ySteps[i], dp2px(xStart + 5)
							- scale_length_1, dp2px(10) + dp2px(6) + yStart
							+ i * hPerHeight - dp2px(3), titlePaint);
				}
			}
		}

		// //////////////////////////
		// ///////// X轴 ////////
		// //////////////////////////
		int xAxisLength = width - dp2px(xStart + 5);// 画x轴的时候，xAxisLength就是x轴线的长度
		// xStart是往右移动的距离，因此xAxisLength=width-dp2px(XXXX+5)
		int columCount = xMonths.length / 2 + 1;
		step = xAxisLength / (columCount * 2);
		// 画X轴刻度线
		for (int i = 0; i < xMonths.length; i++) {
			if (is_scale_1[i] == TRUE) {// X轴上需要显示数字的刻度
				// titlePaint is still right-aligned here, so each label ends 5 dp right of its
				// tick, which sits at xStart+3 dp+step*i.
				canvas.drawText(xMonths[i], dp2px(xStart) + dp2px(8) + step
						* i, yStart + yHeight + dp2px(20), titlePaint);// 20="yHeight+dp2px(20)"表示Y轴的负方向+20，放下面就是正的而已
				canvas.drawLine(dp2px(xStart) + dp2px(3) + step * i, yStart
						+ yHeight + dp2px(1), dp2px(xStart) + dp2px(3) + step
						* i, yStart + yHeight + dp2px(1) - scale_length_1,
						xLinePaint);
			} else {
				canvas.drawLine(dp2px(xStart) + dp2px(3) + step * i, yStart
						+ yHeight + dp2px(1),
						dp2px(xStart) + dp2px(3) + step * i, yStart + yHeight
								+ dp2px(1) - scale_length_2, scaleLinePaint);
			}
		}
		// 34 steps past xStart+5 dp is about the right edge of the view, so the right-aligned unit
		// text ends there.
		canvas.drawText(dayUnitText, dp2px(xStart + 5) + step * 2 * 17,
				yStart + yHeight + dp2px(20), titlePaint);
		// 画动画过后的直方图
		if (aniProgress != null && aniProgress.length > 0) {			
			// 直方图
			for (int i = 0; i < aniProgress.length; i++) {
				int value = aniProgress[i];
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(sp2px(15));
				paint.setColor(Color.parseColor("#6DCAEC"));
				paint.setTextAlign(Paint.Align.CENTER);
				detailTextPaint.setAntiAlias(true);
				detailTextPaint.setStyle(Paint.Style.FILL);
				detailTextPaint.setTextSize(sp2px(15));
				detailTextPaint.setColor(Color.parseColor("#00CA00"));
				detailTextPaint.setTextAlign(Paint.Align.CENTER);
				Rect rect = new Rect();
				rect.left = dp2px(xStart) + step * (i + TRUE);
				rect.right = dp2px(xStart) + dp2px(6) + step * (i + TRUE);
				// 这里求rect的坐标，受到leftHeight影响
				int rh = (int) (leftHeight - (float)((long)leftHeight * value) / maxYValue);
				rect.top = yStart + rh + dp2px(10) - scale_width_1 -dp2px(3);
				rect.bottom = yStart + leftHeight + dp2px(10) - scale_width_1 -dp2px(3);
				canvas.drawBitmap(bitmap, null, rect, paint);
				if (mode == 1) {// 代表long模式
					// Only positive values are labelled. The bar at the index returned by Tools is
					// labelled above its top; a bar flagged in text also gets its value near
					// yStart, joined to the bar top by a guide line.
					if (((long[]) realValue)[i] > 0) {
						if (i == Tools.getLongLargestIndex((long[]) realValue)) {
							canvas.drawText(""
									+ ((long[]) realValue)[i],
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE),
									yStart + rh, paint);
						}
						if (text[i] == 1) {
							canvas.drawText(""
									+ ((long[]) realValue)[i],
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE),
									yStart
											+ dp2px(5),
									detailTextPaint);
							canvas.drawLine(dp2px(xStart)
									+ dp2px(3) + step
									* (i + TRUE), yStart + rh
									+ dp2px(10) - scale_width_1
									- dp2px(3), dp2px(xStart)
									+ dp2px(3)
									+ step * (i + TRUE), yStart
									+ dp2px(5),
									guidePaint);
						}
					}
				} else if (mode == 2) {// 代表double模式
					double d = ((double[]) realValue)[i];
					BigDecimal decimal = new BigDecimal(d) ;
					BigDecimal zero = new BigDecimal(0.0);
					// BigDecimal.compareTo returns exactly -1, 0 or 1, so only values above zero
					// get labels.
					int compareResult = decimal.compareTo(zero);
					if (compareResult == 1) {// 说明decimal大于zero
						if (i == Tools.getDoubleLargestIndex((double[]) realValue)) {// 最大的值
							canvas.drawText(""
									+ ((double[]) realValue)[i],
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE),
									yStart + rh, paint);
						}
						if (text[i] == 1) {
							canvas.drawText(""
									+ ((double[]) realValue)[i],
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE),
									yStart
											+ dp2px(5),
									detailTextPaint);
							canvas.drawLine(dp2px(xStart)
									+ dp2px(3) + step
									* (i + TRUE), yStart + rh
									+ dp2px(10) - scale_width_1
									- dp2px(3),
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE),
									yStart
											+ dp2px(5),
									guidePaint);
						}
					}
				} else if (mode == 3) {// 代表Time模式
					//真值扔进了realValue中mode为3的时候，数据格式为int,对应的是分钟
					if (((int[]) realValue)[i] > 0) {
						if (i == Tools.getIntLargestIndex((int[]) realValue)) {// 最大的值
							// Minutes are shown as hours and minutes; for example, 135 becomes
							// 2h15m.
							canvas.drawText(
									((int[]) realValue)[i] / 60
											+ "h"
											+ ((int[]) realValue)[i]
													% 60
											+ "m",
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE), yStart
											+ rh, paint);
						}
						if (text[i] == 1) {
							canvas.drawText(
									((int[]) realValue)[i] / 60
											+ "h"
											+ ((int[]) realValue)[i]
													% 60
											+ "m",
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE),
									yStart
											+ dp2px(5),
									detailTextPaint);
							canvas.drawLine(dp2px(xStart)
									+ dp2px(3) + step
									* (i + TRUE), yStart + rh
									+ dp2px(10) - scale_width_1
									- dp2px(3),
									dp2px(xStart)
											+ dp2px(3)
											+ step
											* (i + TRUE),
									yStart
											+ dp2px(5),
									guidePaint);
						}
					}
				}
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A bar is hit when x falls inside its 6 dp wide column and y falls within yStart to
		// yStart+leftHeight, whatever the bar's height. DOWN and MOVE leave only that bar flagged;
		// UP and CANCEL clear all flags. The method always returns true, so this view consumes the
		// whole gesture.
		int x = (int) event.getX();
		int y = (int) event.getY();
		int i;
		for (i = 0; i < aniProgress.length; i++) {
			if (x > dp2px(xStart) + step * (i + TRUE)
					&& x < dp2px(xStart) + dp2px(6) + step * (i + TRUE)) {// 表明步长中的这个区间里。

				System.out.println("^^^^^ yStart is ^^^^:" + yStart
						+ ", ^^^^^yHeight is^^^^:" + yHeight+" ^^^^ mode is ^^^^^:"+mode);
				if (y > yStart
						&& y < yStart+leftHeight) {
					System.out.println("^^^^^^ something happend to month ^^^"
							+ i);
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE) {
						System.out.println("^^^^ ACTION_DOWN ^^^month:" + i);
						for (int j = 0; j < aniProgress.length; j++) {
							text[j] = 0;
						}
						text[i] = 1;
						invalidate();
					} 
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			for (i = 0; i < aniProgress.length; i++) {
				text[i] = 0;
				invalidate();
			}
		}
		
		
		invalidate();
		return true;
	}

	
	
	/**
	 * Hit-tests with a vertical frame supplied by the caller, against the final heights in
	 * progress rather than the animated ones. Only DOWN sets a flag and other flags are not
	 * cleared, so several bars can stay flagged until UP or CANCEL. The method always returns
	 * false.
	 */
	public boolean touchHappened(MotionEvent event, int yyStart, int yyHeight) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int yyLeftHeight = yyHeight - dp2px(5);
		System.out.println("^^^^^ touchHappened ^^^^^ action is ^^^^:"+event.getAction());
		for (int i = 0; i < aniProgress.length; i++) {
			if (x > dp2px(xStart) + step * (i + TRUE)
					&& x < dp2px(xStart) + dp2px(6) + step * (i + TRUE)) {// 表明步长中的这个区间里。

				System.out.println("^^^^^ yyStart is ^^^^:" + yyStart
						+ ", ^^^^^yyHeight is^^^^:" + yyHeight+" ^^^^ mode is ^^^^^:"+mode);

				// This mirrors the bar-top formula in onDraw, using the caller's frame; for
				// example, yyLeftHeight 400, progress 30 and max 120 give yyStart+300+10 dp.
				int rectTop =(int) (yyLeftHeight - yyLeftHeight * ((float)progress[i] / (float)maxYValue)) + yyStart + dp2px(10);
				int rectBottom = yyStart + yyLeftHeight + dp2px(10);
				System.out.println("^^^^^^ rectTop is ^^^:"+rectTop+"^^^^ rectBottom is ^^^^:"+rectBottom+" , ^^^^ y is ^^^^:"+y);
				if (y > rectTop && y < rectBottom) {
					System.out.println("^^^^^^ something happend to month ^^^"
							+ i);
					if (event.getAction() == MotionEvent.ACTION_DOWN 
							) {
						System.out.println("^^^^ ACTION_DOWN ^^^month:" + i);
						text[i] = 1;
						invalidate();
					}
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < aniProgress.length; i++) {
				text[i] = 0;
				invalidate();
			}
		}
		return false;
	}

	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 3 dp at density
		// 2.75 gives 8.75, which becomes 8.
		return (int) (dp * density + 0.5f);
	}

	private int sp2px(int dp) {
		// scaledDensity includes the user's font-size setting, so text sizes follow it while dp
		// sizes do not.
		float density = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (dp * density + 0.5f);
	}

	private class HistogramAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// interpolatedTime runs from 0 to 1 over the 2000 ms; with flag 2, a target of 120 is
			// drawn as 60 at 0.5. Otherwise, including the final frame, the exact targets are
			// copied so the bars end at full height.
			if (interpolatedTime < 1f && flag == 2) {
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = (int) (progress[i] * interpolatedTime);
				}
			} else {
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = progress[i];
				}
			}

			invalidate();
		}
	}
}
