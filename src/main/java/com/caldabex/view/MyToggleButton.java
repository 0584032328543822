/*
 * Two-state view that draws one of two bitmaps, on or off, and sizes itself to that bitmap. A
 * click flips the state and setChecked sets it; either one reloads the matching bitmap and calls
 * invalidate so that onDraw repaints.
 */
package com.caldabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldabex.R;

public class MyToggleButton extends View {

	private Bitmap backgroundBitmap;
	private boolean currentState = false;

	public MyToggleButton(Context context) {
		super(context);
		initView();
	}

	public MyToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		getTheBackgroundPic(currentState);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				currentState = !currentState;
				getTheBackgroundPic(currentState);
				flushView();
			}

		});

	}

	/**
	 * Decodes a fresh Bitmap from resources on every state change rather than keeping both.
	 */
	private void getTheBackgroundPic(boolean state) {

		if(state)
    		backgroundBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ui2_check_on_enabled);
    	else
    		backgroundBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ui2_check_off_enabled);
	}

	private void flushView() {

		invalidate();
	}
	
	public void setChecked(boolean checked){
		this.currentState = checked;
		getTheBackgroundPic(currentState);
		flushView();
	}
	
	public boolean isChecked(){
		return this.currentState;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint p = new Paint();
		p.setAntiAlias(true);
		canvas.drawBitmap(backgroundBitmap, 0F, 0F, p);

	}

	/**
	 * Ignores the parent's measure specs and reports the bitmap's pixel size, which is why
	 * initView loads a bitmap before the first measure.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

//		提供毫无疑问地精确大小
		setMeasuredDimension(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());

	}

}
