/*
 * Line chart view drawn entirely from public arrays and setter-supplied pixel geometry: an x axis
 * with xScalNum labelled ticks, a y axis with yScalNum labelled ticks, arrowheads on both, and a
 * polyline joining neighbouring data values. Nothing is derived from the view's own size, so the
 * origin, spacing, lengths and tick counts, which all start at 0, must be set before it draws.
 * setInfo only swaps the label and data arrays and does not request a redraw.
 */
package com.caldabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class SleepChartView extends View{

	/**
	 * Origin of both axes in view pixels; canvas y grows downward, so higher values are drawn at
	 * smaller y.
	 */
	private int xPoint;//X原点坐标
	private int yPoint;//Y原点坐标
	private int xScale;//X的刻度长度
	private int yScale;//Y的刻度长度
	private int xLength;//X轴的长度
	private int yLength;//Y轴的长度
	private int xScalNum;//X轴刻度的个数
	private int yScalNum;//Y轴刻度的个数
	
	/**
	 * Read by tick index: xLabel and data need at least xScalNum entries and yLabel at least
	 * yScalNum, and yLabel[1] is the value that one y tick stands for.
	 */
	public String[] xLabel = {"11.4","11.5","11.6","11.7","11.8","11.9","11.10"};
	public String[] yLabel = {"0","50","100","150","200","250"};
	public String[] data = {"15","23","10","36","45","40","32"};
	public String chartTitle = "";
	
	public SleepChartView(Context context){
		super(context);
	}
	
	public SleepChartView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public SleepChartView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/*
	 * 设置SleepChartView的刻度文字和数据
	 * String[] xLabel表示横坐标的刻度文字
	 * String[] yLabel表示纵坐标的刻度文字
	 * String[] data表示要折线化的数据
	 * String strTitle未被使用
	 */
	public void setInfo(String[] xLabel, String[] yLabel, String[] allData,
			String strTitle){
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.data = allData;
	}
	
	@Override
    protected void onDraw(Canvas canvas)
    {      
        super.onDraw(canvas);
        
        System.out.println("***** onDraw *****in WalkingChartView *******");
        
        Paint paint = new Paint();  
        paint.setStyle(Style.STROKE);//不显示填充颜色  
        paint.setColor(Color.WHITE);  
        paint.setTextSize(30);  
        paint.setStrokeWidth(5);  
        paint.setAntiAlias(true);//抗锯齿  
        canvas.drawLine(xPoint, yPoint, xPoint+xLength, yPoint, paint);//x轴的直线  
        //画x轴的刻度  
        for(int i=0;i<xScalNum;i++){  
        	
        	System.out.println("^^^^^^ drawing X ^^^^^^^^");
        	
            canvas.drawLine(xPoint+xScale*i, yPoint, xPoint+xScale*i, yPoint-10, paint);  
            canvas.drawText(xLabel[i],xPoint+xScale*i-20, yPoint+40, paint);  
            //折线化--图表  
            if(i>0 && yCoord(data[i-1]) != -999 && yCoord(data[i]) != -999){  
                // A segment joins point i-1 to point i only when both parse as ints, so one
                // non-numeric entry leaves a gap on both sides of it.
                canvas.drawLine(xPoint+(i-1)*xScale, yCoord(data[i-1]),   
                                xPoint+i*xScale, yCoord(data[i]), paint);  
            }  
        }  
        //画x轴的箭头  
        canvas.drawLine(xPoint+xLength, yPoint, xPoint+xLength-12, yPoint-6, paint);  
        canvas.drawLine(xPoint+xLength, yPoint, xPoint+xLength-12, yPoint+6, paint);  
        //y轴直线  
        canvas.drawLine(xPoint, yPoint-yLength, xPoint, yPoint, paint);  
        //画y轴的刻度  
        for(int i=0;i<yScalNum;i++){  
        	
        	System.out.println("^^^^^^ drawing Y ^^^^^^^");
        	
            canvas.drawLine(xPoint, yPoint-yScale*i, xPoint+10, yPoint-yScale*i, paint);  
            // Labels sit 60 px left of the axis and 5 px below their tick, so the text lines up
            // roughly with the tick mark.
            canvas.drawText(yLabel[i], xPoint-60, yPoint-yScale*i+5, paint);  
        }  
        //画y轴的箭头  
        canvas.drawLine(xPoint, yPoint-yLength, xPoint-6, yPoint-yLength+12, paint);  
        canvas.drawLine(xPoint, yPoint-yLength, xPoint+6, yPoint-yLength+12, paint);  
    }
	
	 /** 
     * 将纵坐标数据data转换为y像素
     * @param y 
     * @return 
     */  
    private int yCoord(String y){  
        try{  
            int value = Integer.parseInt(y);  
            // Scales the value by one tick's worth: with yLabel[1] "50" and yScale 40, value 36
            // gives yPoint - 40*36/50 = yPoint - 28 after integer division. Any failure, including
            // a zero divisor or a bad string, returns the -999 sentinel.
            int yPix = yPoint - yScale*value/Integer.parseInt(yLabel[1]);  
            return yPix;  
        }catch(Exception e){}  
        return -999;  
    }  
	
	public void setxPoint(int xPoint) {
		this.xPoint = xPoint;
	}


	public void setyPoint(int yPoint) {
		this.yPoint = yPoint;
	}


	public void setxScale(int xScale) {
		this.xScale = xScale;
	}


	public void setyScale(int yScale) {
		this.yScale = yScale;
	}


	public void setxLength(int xLength) {
		this.xLength = xLength;
	}


	public void setxScalNum(int xScalNum) {
		this.xScalNum = xScalNum;
	}


	public void setyScalNum(int yScalNum) {
		this.yScalNum = yScalNum;
	}


	public void setyLength(int yLength) {
		this.yLength = yLength;
	}
}
