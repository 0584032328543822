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
 * Column chart for one month: the x axis is fixed to days 0 to 31, and each column is one entry of
 * aniProgress. Before the first draw, set ySteps, is_yScale_digit, yStart, yHeight, maxYValue,
 * progress, aniProgress, realValue and mode.
 */
public class KcalHistogramView extends View {
	private Paint xLinePaint;
	private Paint scaleLinePaint;
	private Paint hLinePaint;
	private Paint titlePaint;
	private Paint guidePaint;
	private Paint paint;
	private Paint detailTextPaint;
	// x coordinate
	private String[] xMonths;
	// 1 draws a label and a long scale mark on the x axis at this index, 0 only a short mark.
	private int[] is_scale_1;
	private int step;
	/**
	 * These are the heights actually drawn. The animation overwrites the array passed to
	 * setAniProgress in place. It must be no longer than progress or text, since both are read
	 * with the same index.
	 */
	private int[] aniProgress;
	private int leftHeight;
	private int[] progress;
	private Object realValue;
	private int maxYValue;
	private int yStart;
	private int xStart = 30;
	private int yHeight;
	// y reference coordinate
	private String[] ySteps;
	// 1 draws a scale mark with its label on the y axis at this index, 0 only the mark
	private int[] is_yScale_digit;
	/**
	 * A per-column flag. TRUE draws that column's value near the top of the chart, with a guide
	 * line down to the column.
	 */
	private int[] text;
	private int mode;
	private String dayUnitText;

	private int flag;
	private Bitmap bitmap;
	// paint line
	private int scale_width_1;
	private int scale_width_2;
	private int guide_width;
	private int scale_length_1;
	private int scale_length_2;
	private final int TRUE = 1;
	private String yTitle = "";
	private String xTitle = "";
	private boolean need_gray_line = false;
	public KcalHistogramView(Context context) {
		super(context);
		init();
	}

	public KcalHistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public KcalHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		System.out.println("@@@@@@@@ histogramView is newed ,init() @@@@@@@@@");
		xMonths = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
		is_scale_1 = new int[] {1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1,0};
		text = new int[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		scale_width_1 = dp2px(3);
		scale_width_2 = dp2px(2);
		guide_width = dp2px(1);
		scale_length_1 = dp2px(6);
		scale_length_2 = dp2px(5);
		System.out.println("^^^^^^ scal_width_1 is ^^^^:"+scale_width_1+" ^^^^ scale_width_2 ^^^^:"+scale_width_2);
		ani = new HistogramAnimation();
		ani.setDuration(2000);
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
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.column);
	}
	
	// flag 2 grows the columns gradually, any other value shows them at once
	public void start(int flag) {
		this.flag = flag;
		// progress and aniProgress must already be set, because the animation reads and writes
		// both on every frame.
		startAnimation(ani);
	}

	private HistogramAnimation ani;

	private class HistogramAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			//the scaled value is cast to int, so some accuracy is lost.
			if (interpolatedTime < 1.0f && flag == 2) {
				for (int i = 0; i < aniProgress.length; i++) {
					// Example: with flag 2, progress 75 and interpolatedTime 0.5, the column is 37
					// on that frame. The final frame copies the exact values.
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(need_gray_line){
			xLinePaint.setColor(0xffb5b6b6);
		}else{
			xLinePaint.setColor(Color.parseColor("#F8981D"));
		}
		// ySteps needs at least two entries, because hPerHeight divides leftHeight by
		// ySteps.length - 1. For example, 200 px over 5 entries puts the y ticks 50 px apart.
		int width = getWidth();
		dayUnitText = getContext().getResources().getString(R.string.day_unit);
		// the bottom begin y coordinate, only logged
		int yAxisBottom = yStart + yHeight + dp2px(3);
		System.out.println("^^^^^^^ drawLine ^^^^^^start of Y is ^^^^:"
				+ yAxisBottom);
		//离开下方距离为10，减去ySteps每一个单元高度的5，主要是为了字体向上偏移5，美观。
		//每一个Piece的长度应该减去5
		leftHeight = yHeight - dp2px(5);
		// length between two values
		int hPerHeight = leftHeight / (ySteps.length - 1);
		/***
		 * Draw x Axis
		 */
		//10 is the length from bottom of view , it is determined by style and layout
		canvas.drawLine(dp2px(xStart) + scale_width_1 / 2, yStart + leftHeight+ dp2px(10) - scale_width_1 , width- dp2px(30) +scale_width_1, yStart + leftHeight + dp2px(10) - scale_width_1, xLinePaint);
		// The y labels are right-aligned so each one ends at its tick. The y title below switches
		// to left alignment and restores right alignment afterwards, which the labels rely on.
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		titlePaint.setTextSize(sp2px(13));
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);
		//if the y title string is empty, then do not draw the string
		if (!yTitle.equalsIgnoreCase("")) {
			titlePaint.setTextAlign(Paint.Align.LEFT);
			//5 is not necessary, but just for get better effect
			canvas.drawText(yTitle, dp2px(5), yStart - dp2px(10), titlePaint);
			titlePaint.setTextAlign(Paint.Align.RIGHT);
		}
		/**
		 * Draw y Axis
		 */
		for (int i = 0; i < ySteps.length; i++) {
			//1 draws a scale mark with its label, 0 only the mark
			
			if (is_yScale_digit[i] ==1 || is_yScale_digit[i] ==0) {
				// Row i is measured downward from yStart, so ySteps[0] is the top tick and the
				// last entry is the one nearest the x axis.
				canvas.drawLine(dp2px(xStart+5), dp2px(10) + yStart + i * hPerHeight - dp2px(3) - scale_width_1 - dp2px(1), dp2px(xStart+5) - scale_length_1 ,
				dp2px(10)+yStart + i * hPerHeight - dp2px(3) - scale_width_1 - dp2px(1) , hLinePaint);
				//(if it is not blank space)to scale the y Text
				if(is_yScale_digit[i] ==1){
					//To make the string text slightly nearer to the horizontal line, I make the characters lower more 6dp;
					//"10" is the distance between xAxis and bottom of the view, it is relate with the style and layout
					canvas.drawText(ySteps[i],dp2px(xStart +5) - scale_length_1, dp2px(10)+ dp2px(6) + yStart + i * hPerHeight - dp2px(3) - scale_width_1 - dp2px(1), titlePaint);
				}
			}
		}
		//length of the x axis
		int xAxisLength = width - dp2px(xStart+5) ;
		//divide for the x Axis
		int columCount = xMonths.length / 2 + 1;
		// With 32 day labels, columCount is 17 and the axis is split into 34 steps. For example,
		// an axis 680 px long gives a step of 20 px. The day unit text below sits at step * 34,
		// the far end of the axis.
		step = xAxisLength / (columCount * 2);
		//draw the small line that under the xMonths string
		for (int i = 0; i < xMonths.length; i++) {
			//draw small line that under datetime string
			if (is_scale_1[i] == 1) {
				// Day label i is drawn at step * i, while column i is drawn at step * (i + 1).
				// Column 0 therefore stands on the tick for day 1.
				canvas.drawText(xMonths[i], dp2px(xStart) + dp2px(8) + step * (i), (yStart + yHeight + dp2px(20)), titlePaint);
				canvas.drawLine(dp2px(xStart) + dp2px(3) + step * (i), yStart
						+ yHeight + dp2px(1), dp2px(xStart) + dp2px(3)
						+ step * (i), yStart + yHeight + dp2px(1) - scale_length_1, xLinePaint);
			} else {
				canvas.drawLine(dp2px(xStart) + dp2px(3) + step * (i), yStart
						+ yHeight + dp2px(1), dp2px(xStart) + dp2px(3)
						+ step * (i), yStart + yHeight + dp2px(1) - scale_length_2, scaleLinePaint);
			}
		}
		//draw the day unit string on the far bottom right of the x Line
		canvas.drawText(dayUnitText, dp2px(xStart+5) + step * (2)*17, (yStart + yHeight + dp2px(20)),
				titlePaint);

		if (aniProgress != null && aniProgress.length > 0) {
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
				// draw the bitmap replace drawRect
				Rect rect = new Rect();
				// 1 is the empty space, the default part will do not draw any column, just a empty space，
				//dp2px(3) is half of width of column
				rect.left = dp2px(xStart) + step * (i + 1);
				// Columns are 6 dp wide, so the value text and the guide line are centred at 3 dp
				// from the left edge.
				rect.right = dp2px(xStart) + dp2px(6) + step * (i + 1);
				// empty height above the column
				int rh = (int) (leftHeight - leftHeight * ((float) value / maxYValue));
				rect.top = yStart+ rh + dp2px(10) - scale_width_1 - dp2px(3);
				rect.bottom = yStart + leftHeight + dp2px(10) - scale_width_1 - dp2px(3);
				// draw the column chart
				canvas.drawBitmap(bitmap, null, rect, paint);
				//long int value to display
				if (mode == 1) {
					// The cast must match mode. A realValue of another array type throws
					// ClassCastException here.
					if (((long[]) realValue)[i] > 0) {
						// Only the largest value gets a permanent label, with its baseline at the
						// column top. On ties, Tools decides which index is chosen.
						if (i == Tools.getLongLargestIndex((long[]) realValue)) {
							canvas.drawText(((long[]) realValue)[i] + "",
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart + rh, paint);
						}
						//this is for showing the text when the  touch happended.
						if(text[i]==TRUE){
							// The touch label is drawn at a fixed height near yStart, and the
							// guide line joins it to the column top.
							canvas.drawText(((long[]) realValue)[i] + "",
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart + dp2px(5), detailTextPaint);
							canvas.drawLine(dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart+ rh + dp2px(10) - scale_width_1 - dp2px(3),
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart+ dp2px(5), guidePaint);
						}
					}
				//double value to display
				} else if (mode == 2) {
					//big-decimal to compare the size
					BigDecimal bd = new BigDecimal(((double[]) realValue)[i]);
					// A compareTo result of 1 means the value is above zero. new
					// BigDecimal(double) throws NumberFormatException for NaN or infinite values.
					if (bd.compareTo(new BigDecimal(0.0)) == 1) {
						if (i == Tools.getDoubleLargestIndex((double[]) realValue))
							//if the text value is large than 0 then to draw string to show
							canvas.drawText(((double[]) realValue)[i] + "",
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart + rh, paint);
						//this is for showing the text when the  touch happended.
						if(text[i]==TRUE){
							canvas.drawText(((double[]) realValue)[i] + "",
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart + dp2px(5), detailTextPaint);
							canvas.drawLine(dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart+ rh + dp2px(10) - scale_width_1 - dp2px(3),
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart + dp2px(5), guidePaint);
						}
					}
				
				//int value to display
				} else if (mode == 3 ) {
					if (((int[]) realValue)[i] > 0) {
						// Values are minutes. For example, 135 is shown as 2h15m.
						if (i == Tools.getIntLargestIndex((int[]) realValue))
							canvas.drawText((((int[]) realValue)[i] / 60) + "h" + (((int[]) realValue)[i] % 60) + "m", dp2px(xStart)
									+ dp2px(3) + step * (i + 1), yStart + rh,
									paint);
						//this is for showing the text when the  touch happended.
						if(text[i]==TRUE){
							canvas.drawText((((int[]) realValue)[i] / 60) + "h" + (((int[]) realValue)[i] % 60) + "m",
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart + dp2px(5), detailTextPaint);
							canvas.drawLine(dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart+ rh + dp2px(10) - scale_width_1 - dp2px(3),
									dp2px(xStart) + dp2px(3) + step * (i + 1),
									yStart + dp2px(5), guidePaint);
						}
					}
				} 
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int) event.getY();
		System.out.println("^^^^^^  onTouchEvent ^^^^^^^^action is :"+event.getAction());
		// The hit area is a column's 6 dp x band over the whole chart height, not just the drawn
		// column. aniProgress must be set before the first touch.
		for(int i=0; i< aniProgress.length;i++){
			///first which is a empty, so use i+1 let it shift to the right for one step;
			if(x > dp2px(xStart) + step*(i+1) && x < dp2px(xStart) + dp2px(6) + step*(i+1)){
				//the whole chart height is used, not only the column height
				System.out.println("^^^^^ yStart is ^^^^:"+yStart+", ^^^^^yHeight is^^^^:"+yHeight+" ^^^^ mode is ^^^^^:"+mode);
				if(y > yStart && y < yStart+leftHeight){
					System.out.println("^^^^^^ something happend to month ^^^"+i);
					if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
						System.out.println("^^^^ ACTION_DOWN ^^^month:"+i);
						// Clearing every flag first means only one detail label shows at a time.
						for(int j=0;j<aniProgress.length;j++){
							text[j] = 0;
						}
						text[i] = 1;
						invalidate();
						// Returning true on ACTION_DOWN makes the following MOVE and UP events of
						// the gesture come back to this view.
						return true;
					}
				}
			}
			
		}
		if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
			for(int i=0;i<aniProgress.length;i++){
				text[i] = 0;
				invalidate();
			}
		}
		// When ACTION_DOWN lands outside every column, the false return means the rest of that
		// gesture is not delivered here.
		return false;
	}
	/**
	 * This lets a caller pass its own yyStart and yyHeight. The hit area runs from the column's
	 * final top, taken from progress rather than the animated height, down to its bottom. Other
	 * flags are not cleared, so several labels can show until UP or CANCEL.
	 */
	public boolean touchHappened(MotionEvent event, int yyStart, int yyHeight){
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int) event.getY();
		int yyLeftHeight = yyHeight - dp2px(5);
		System.out.println("^^^^^ touchHappened ^^^^^ action is ^^^^:"+event.getAction());
		for(int i=0; i< aniProgress.length;i++){
			///first which is a empty, so use i+1 let it shift to the right for one step;
			if(x > dp2px(xStart) + step*(i+1) && x < dp2px(xStart) + dp2px(6) + step*(i+1)){
				System.out.println("^^^^^ yyStart is ^^^^:"+yyStart+", ^^^^^yyHeight is^^^^:"+yyHeight+" ^^^^ mode is ^^^^^:"+mode);
				// Example: yyLeftHeight 200, progress 50 and maxYValue 100 give a top 100 px plus
				// 10 dp below yyStart.
				int rectTop = (int) (yyLeftHeight - yyLeftHeight * ((float) progress[i] / maxYValue)) + yyStart+ dp2px(10);
				int rectBottom = yyStart + yyLeftHeight + dp2px(10);
				System.out.println("^^^^^^ rectTop is ^^^:"+rectTop+"^^^^ rectBottom is ^^^^:"+rectBottom+" , ^^^^ y is ^^^^:"+y);
				//only the y element is in certain appropriate range, we can show the text
				if(y > rectTop && y < rectBottom){
					System.out.println("^^^^^^ something happend to month ^^^"+i);
					if(action == MotionEvent.ACTION_DOWN ){
						System.out.println("^^^^ ACTION_DOWN ^^^month:"+i);
						text[i] = 1;
						invalidate();
					}
				}
				
			}
			
		}
		if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
			for(int i=0;i<aniProgress.length;i++){
				text[i] = 0;
				invalidate();
			}
		}
		return false;
	}
	private int dp2px(int value) {
		final float density = getContext().getResources().getDisplayMetrics().density;
		// The added 0.5 rounds to nearest. For example, 3 dp at density 1.5 is 4.5 + 0.5, which
		// gives 5 px.
		return (int) (value * density + 0.5f);
	}

	private int sp2px(int value) {
		final float density = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (value * density + 0.5f);
	}

	/**
	 * Target column heights, in the same units as maxYValue.
	 */
	public void setProgress(int[] pro) {
		progress = pro;
		System.out.println("@@@@@@@@ setProgress in HistogramView @@@@@@@");
	}

	public void setySteps(String[] steps) {
		ySteps = steps;
	}
	
	public void setIsYScaleDigit(int[] isYDigit) {
		is_yScale_digit = isYDigit;
	}

	public void setyStart(int ystart) {
		this.yStart = ystart;
	}
	
	public int getYStart() {
		return yStart;
	}
	
	public void setxStart(int xstart) {
		this.xStart = xstart;
	}
	
	public void setyHeight(int yheight){
		this.yHeight = yheight;
	}
	
	public int getYHeight(int yheight) {
		return yHeight;
	}

	public void setAniProgress(int[] aniProgress) {
		this.aniProgress = aniProgress;
	}

	public void setMaxYValue(int max) {
		this.maxYValue = max;
	}
	
	public void setYTitle(String yTitleStr){
		yTitle = yTitleStr;
	}
	
	public void setXTitle(String xTitleStr){
		xTitle = xTitleStr;
	}
	
	public void setNeedGrayLine(boolean need){
		need_gray_line = need;
	}
	
	public void setRealValue(Object realValueIn){
		System.out.println("^^^^^^ setRealValue ^^^^^:"+realValueIn);
		realValue = realValueIn;
	}
	
	// mode is the type of the real values
	// 1 is long[] ,
	// 2 is double[]
	// 3 is int[] of minutes, shown as hours and minutes
	public void setMode(int mode) {
		this.mode = mode;
	}
}
