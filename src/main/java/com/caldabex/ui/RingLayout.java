/*
 * FrameLayout that places its non-GONE children evenly on a circle centred in the layout, starting
 * at the top and going clockwise. onLayout works out the centre and radius, then locateChildView
 * centres each child on its point of the circle.
 */
package com.caldabex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class RingLayout extends FrameLayout{
	protected float mCenterX;
	protected float mCenterY;
	protected float mRadius;

	
	public RingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RingLayout(Context context) {
		super(context);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Half the first child's height rounded up, e.g. 41 gives 21; the radius is inset by it so
		// children stay inside. The first child is used even if GONE, and the layout needs at
		// least one child.
		int rad = (getChildAt(0).getMeasuredHeight()+1)/2;
		mCenterX = (r-l)/2.0f;
		mCenterY = (b-t)/2f;
		// The radius comes from the width alone, e.g. width 400 with rad 20 gives 180.
		mRadius = (r-l)/2.0f-rad;
		Log.v("RingLayout", String.format("(%d %d %d %d),(%f,%f,%f)",l,t,r,b,mCenterX,mCenterY,mRadius));
		int count = getChildCount();
		int actCnt= 0;
		int idx = 0;
		for(int i=0;i<count;i++){
			if(getChildAt(i).getVisibility()==View.GONE){
				continue;
			}
			actCnt++;
		}
		if(actCnt>0){
			// Angle between neighbours, e.g. 4 visible children give π/2 each.
			float subRad = (float)(Math.PI*2/actCnt);
			for(int i=0;i<count;i++){
				View child = getChildAt(i);
				if(child.getVisibility()==View.GONE){
					continue;
				}
				locateChildView(child, subRad*idx);
				idx++;
			}
		}
		
		
	}
	
	private void locateChildView(View child,float radian){
		float x = (float)Math.sin(radian)*mRadius;
		// x uses sin and y uses cos and is subtracted below, so angle 0 is straight up and π/2
		// lands at the centre plus the radius to the right.
		float y = (float)Math.cos(radian)*mRadius;
		
		int cw = child.getMeasuredWidth()/2;
		int ch = child.getMeasuredHeight()/2;
		
		int l= Math.round(mCenterX+x);
		int t= Math.round(mCenterY-y);
		
		
		// cw and ch are truncated halves, so an odd-sized child ends up one pixel smaller.
		child.layout(l-cw, t-ch, l+cw, t+ch);
	}

	
}
