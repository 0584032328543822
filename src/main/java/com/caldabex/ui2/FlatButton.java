/*
 * Lays out an icon child and an optional text child as one centered column, stacked with a small
 * gap and set a little below vertical center. onLayout places them from their measured sizes, and
 * setButtonChecked, setImage and setAnimation reach the same children by id.
 */
package com.caldabex.ui2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldabex.R;

/*
 *  Widget to provide image + text button
 */
public class FlatButton extends FrameLayout {

	// ratio 0~1, position to display the button
	private static final float RATIO = 0.5625f;

	// distance between image & text
	private static final int DISTANCE = 4;
	
	public FlatButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FlatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlatButton(Context context) {
		super(context);
	}
	
	/**
	 * Converts dp to pixels with the screen density, rounding to nearest; for example 4 dp at
	 * density 2.75 gives 11.0 + 0.5, truncated to 11.
	 */
	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}

	/*
	 * set layout of button
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are repositioned only when this view's own bounds change.
		if (changed) {
			int x, y, w, h, h_content;
			
			w = r - l;
			h = b - t;
			int dist = dp2px(DISTANCE);

			// The icon child must exist; the text child is optional and is skipped everywhere when
			// absent.
			View icon = findViewById(R.id.icon);
			View txt = findViewById(R.id.text);

			h_content = icon.getMeasuredHeight();
			if (txt != null)
				h_content += txt.getMeasuredHeight() + dist;

			// Spare height is split 0.5625 above and the rest below; for example h=100, icon 40,
			// text 20, gap 4 gives h_content 64 and y = 36 × 0.5625 = 20, leaving 16 below.
			y = (int)((h-h_content) * RATIO);
			x = (w-icon.getMeasuredWidth())/2;

			icon.layout(x, y, x+icon.getMeasuredWidth(), y+icon.getMeasuredHeight());
			y += icon.getMeasuredHeight() + dist;
			
			if (txt != null) {
				x = (w-txt.getMeasuredWidth())/2;
				txt.layout(x, y, x+txt.getMeasuredWidth(), y+txt.getMeasuredHeight());
			}
		}
	}

	/*
	 *  set button state : available / unavailable
	 */
	public void setButtonChecked(boolean checked) {
		findViewById(R.id.icon).setEnabled(checked);
		View v = findViewById(R.id.text);
		if (v != null)
			v.setEnabled(checked);
	}

	/*
	 *  set icon of button
	 */
	public void setImage(int id) {
	    ImageView iv = (ImageView) findViewById(R.id.icon);
	    iv.setImageResource(id);
	}

	public void setAnimation(int id) {
		ImageView iv = (ImageView) findViewById(R.id.icon);
		iv.setImageResource(id);
		// The resource must be an animation-list drawable, otherwise this cast fails.
		AnimationDrawable ani = (AnimationDrawable) iv.getDrawable();
		ani.start();
	}

}
