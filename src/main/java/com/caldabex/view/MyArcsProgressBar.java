package com.caldabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress bar. A background ring and a progress arc of progress degrees start at startAngle,
 * and a ball marks the arc's end.
 */
public class MyArcsProgressBar  extends View {
	//bar default color
	private int barColor = 0xffdd9225;
	//default background color
	private int bgColor = 0xff1b1d2a;
	// the ball color
	private int ballColor = 0xffbc753f;
	private int smallBgColor = 0xff171925;
	//初始进度为0
	private int progress=0;
	// the start Angle of the  white ball circle
	private int angleOfMoveCircle=-90;
	//从哪个角度开始画，默认从-90度开始画
	private int startAngle=-90;
	//画多少度
	private int endAngle=360;
	private Paint mPaintBar=null;
	private Paint mPaintSmallBg=null;
	private Paint mPaintBg=null;
	private Paint mPaintCircle=null;
	//画出的背景的形状
	private RectF rectBg=null;
	//整个圆的宽度
	private int diameter;
	//背景边缘线的宽度
	private int bgStrokeWidth;
	//background line bar
	private boolean showSmallBg = false;
	//the white circle 
	private boolean showMoveCircle = true;
	//distance between the circle and view
	private int marks;
	
	public MyArcsProgressBar(Context context) {
		super(context);
	}
	public MyArcsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public MyArcsProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}

	private void init(Canvas canvas){
		// A size left unset (0) comes from the view width on each draw; one given through its setter
		// is kept. For example, width 240 gives stroke 10, marks 15, and a rectangle from 15 to 220.
		// The centre is then 117 and the radius 102.
		int bgStrokeWidth = this.bgStrokeWidth > 0 ? this.bgStrokeWidth : getWidth()/24;
		int marks = this.marks > 0 ? this.marks : getWidth()/16;
		int diameter = this.diameter > 0 ? this.diameter : getWidth() * 11 / 12;
		rectBg = new RectF(marks, marks, diameter, diameter);
		//中心点坐标
		int centerX = (diameter+ marks)/2;
		int centerY = (diameter+ marks)/2;
		//半径
		int arcRadius =(diameter- marks)/2;
		mPaintBg = new Paint();
		mPaintBg.setAntiAlias(true);
		mPaintBg.setStyle(Paint.Style.STROKE);
		mPaintBg.setStrokeWidth(bgStrokeWidth);
		mPaintBg.setColor(bgColor);
		/**
		 * round caps at the ends of the background arc
		 */
		mPaintCircle= new Paint();
		mPaintCircle .setAntiAlias(true);
		mPaintCircle.setColor(bgColor);
		// Canvas angles start at 3 o'clock and run clockwise. The caps go at startAngle and at its
		// mirror, 180 - startAngle. With -90, both fall at the top.
		canvas.drawCircle((float)(centerX+arcRadius*Math.cos(startAngle*3.14/180)),(float)(centerY+arcRadius*Math.sin(startAngle*3.14/180)),bgStrokeWidth/2, mPaintCircle);
		canvas.drawCircle((float)(centerX+arcRadius*Math.cos((180-startAngle)*3.14/180)),(float)(centerY+arcRadius*Math.sin((180-startAngle)*3.14/180)),bgStrokeWidth/2, mPaintCircle);

		// background bar
		mPaintBg = new Paint();
		mPaintBg.setAntiAlias(true);
		mPaintBg.setStyle(Paint.Style.STROKE);
		mPaintBg.setStrokeWidth(bgStrokeWidth);
		mPaintBg.setColor(bgColor);
		canvas.drawArc(rectBg, startAngle, endAngle, false, mPaintBg);

		// bar
		mPaintBar = new Paint();
		mPaintBar.setAntiAlias(true);
		mPaintBar.setStyle(Paint.Style.STROKE);
		mPaintBar.setStrokeWidth(bgStrokeWidth);
		mPaintBar.setColor(barColor);
		// The sweep is progress degrees clockwise from startAngle, so 90 fills a quarter ring from
		// the top to 3 o'clock.
		canvas.drawArc(rectBg, startAngle, progress, false, mPaintBar);

		if (showMoveCircle) {
			mPaintCircle.setColor(ballColor);
			canvas.drawCircle((float) (centerX + arcRadius * Math.cos(angleOfMoveCircle * 3.14 / 180)), (float) (centerY + arcRadius * Math.sin(angleOfMoveCircle * 3.14 / 180)), bgStrokeWidth / 2+4, mPaintCircle);
		}
		invalidate();
	}

	/***
	 * set the progress bar
	 */
	public void setProgress(int _progress){
		System.out.println("^^^^^^^ the progress is ^^^^^^:"+_progress);
		this.progress = _progress;
		// The ball follows the arc end. Progress 90 puts it at 0 degrees, on the right. Values
		// above endAngle are clamped to 360, so the ball returns to the top.
		angleOfMoveCircle = startAngle+_progress;
		System.out.println(progress);
		if(progress> endAngle) {
			progress = endAngle;
			angleOfMoveCircle = startAngle +endAngle;
		}
		invalidate();
	}

	/**
	 * set the width of background stroke
	 */
	public void setBgStrokeWidth(int bgStrokeWidth){
		this.bgStrokeWidth = bgStrokeWidth;
	}

	/**
	 * 设置背景颜色
	 */
	public void setBgColor(int bgColor){
		this.bgColor = bgColor;
	}

	/***
	 * set whole circle diameter
	 */
	public void setDiameter(int diameter){
		this.diameter = diameter;
	}

	public void setMarks(int marksValue){
		this.marks = marksValue;
	}


}
