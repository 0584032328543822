/*
 * Compound view that keeps an int between a min and a max and shows it in a text field between
 * increment and decrement buttons from an inflated layout. A tap steps the value once. A long
 * press posts a Runnable on the view's message queue that steps at once and then re-posts itself
 * every 250 ms. dispatchTouchEvent removes that Runnable when the finger lifts or the gesture is
 * cancelled. Each step wraps at the ends, refreshes the text and calls the optional listener; both
 * bounds start at 0 until setMaxMinValue is called.
 */
package com.caldabex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldabex.R;

/**
 * click to increase or decrease the value
 * you can set max and min values
 * 
 * 1.add MyNumberPicker to the xml layout file
 * 2.get the MyNumberPicker object
 * 3.set Max and Min value
 * 4.set the current value
 * 5.set the numberValue change listener
 *
 */
public class MyNumberPicker extends LinearLayout implements View.OnClickListener ,View.OnLongClickListener{
	
	/**
	 * The two tappable areas found by id in the inflated layout; both use this view as their click
	 * and long-click listener.
	 */
	private RelativeLayout incBtn;
	private RelativeLayout decBtn;
	
	private TextView numberValueTxt;
	
	private Context context;
	
	private int maxValue;
	private int minValue;
	
	/**
	 * Changed by setNumberValue without a range check, and by changeValueByOne with wrap-around.
	 */
	private int numberValue;
	
	private OnNumberChangeListener listener;
	
	@SuppressWarnings("unused")
	private static final long DEFAULT_LONG_PRESS_UPDATE_INTERVAL = 250;
	private ChangeCurrentByOneFromLongPressCommand mChangeCurrentByOneFromLongPressCommand;
	/**
	 * Pause between repeated steps while a button is held; the first step of a long press is
	 * posted with no delay.
	 */
	private long mLongPressUpdateInterval = DEFAULT_LONG_PRESS_UPDATE_INTERVAL;

	public MyNumberPicker(Context context) {
		super(context);
		init(context);
	}

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	@SuppressLint("NewApi")
	public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context);
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	/**
	 * set the maximum value and minimum value
	 * @param maxValue
	 * @param minValue
	 */
	public void setMaxMinValue(int maxValue, int minValue) {
		// Stored as given, with no check that min <= max and no change to the current value, so a
		// value outside the new range stays as it is until the next step.
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	/**
	 * set the current number value
	 * @param numberValueInt int
	 */
	public void setNumberValue(int numberValueInt) {
		// Unlike a button step, this does not call the listener.
		this.numberValue = numberValueInt;
		this.numberValueTxt.setText(Integer.toString(numberValueInt));
	}

	/**
	 * set the change Listener for the Number Picker action
	 * 
	 * @param listener OnNumberChangeListener
	 */
	public void setOnNumberChangedListener(OnNumberChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * get the current number value
	 * @return
	 */
	public int getNumberValue(){
		return numberValue;
	}

	private void init(Context context) {
		// Inflating with this view as root attaches the layout's children directly to it, so the
		// findViewById calls below can resolve them.
		LayoutInflater.from(context).inflate(
				R.layout.layout_my_number_picker, this);
		
		incBtn = (RelativeLayout) findViewById(R.id.incBtn);
		incBtn.setOnClickListener(this);
		incBtn.setOnLongClickListener(this);
		
		decBtn = (RelativeLayout) findViewById(R.id.decBtn);
		decBtn.setOnClickListener(this);
		decBtn.setOnLongClickListener(this);
		
		numberValueTxt = (TextView) findViewById(R.id.number_value);
	}

	@Override
	public void onClick(View v) {

		System.out.println("^^^^^ onClick v is :"+v);
		
		switch (v.getId()) {
		case R.id.incBtn:
			changeValueByOne(true);
			break;

		case R.id.decBtn:
			changeValueByOne(false);
			break;
		}

	}

	/**
	 * Steps one unit and wraps at the ends: with min 1 and max 12, incrementing from 12 gives 1
	 * and decrementing from 1 gives 12. Both branches then refresh the text and notify the
	 * listener, so taps and long-press repeats report in the same way.
	 */
	private void changeValueByOne(boolean increment) {
		if (increment) {
			if (numberValue < maxValue) {
				numberValue++;
			} else {
				numberValue = minValue;
			}
			this.numberValueTxt.setText(Integer.toString(numberValue));
			if (listener != null) {
				listener.onNumberChange(numberValue);
			}
		} else {
			if (numberValue > minValue) {
				numberValue--;
			} else {
				numberValue = maxValue;
			}
			this.numberValueTxt.setText(Integer.toString(numberValue));
			if (listener != null) {
				listener.onNumberChange(numberValue);
			}
		}
	}
	

	@Override
	public boolean onLongClick(View v) {

		System.out.println("^^^^^^ onLongClick ^^^^^^^^");
		
		// Starts the repeat at once. Returning true consumes the long click, so the button's click
		// does not also fire when it is released.
		switch (v.getId()) {
		case R.id.incBtn:
			postChangeCurrentByOneFromLongPress(true, 0);
			break;

		case R.id.decBtn:
			postChangeCurrentByOneFromLongPress(false, 0);
			break;
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		System.out.println("^^^^^^^^^^^onTouchEvent ^^^^^^^^^");
		
		final int action=event.getActionMasked();
		
		System.out.println("^^^^^^^ action is ^^^^^^^:"+action);
		
		// Only ACTION_UP stops the repeat here; returning true consumes every touch that reaches
		// the layout itself.
		switch (action) {
		case MotionEvent.ACTION_UP:
			removeChangeCurrentByOneFromLongPress();
			break;
		default:
			break;
		}
		
		return true;
	}
	
	 @Override
     public boolean dispatchTouchEvent(MotionEvent event) {
		 	// stop the long-press repeat as soon as the finger is lifted or the gesture is cancelled
		 	System.out.println("^^^^^^^^ dispatchTouchEvent ^^^^^^^");
		 
		 	final int action=event.getActionMasked();
		 
	     	System.out.println("^^^^^^^^^ action is ^^^^^^^:"+action);
		 
	     	// This runs before any child sees the event, so lifting or cancelling over a button
	     	// still stops the repeat; the event is then passed on unchanged through super.
	     	switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeChangeCurrentByOneFromLongPress();
				break;
			default:
				break;
			}
		 
			return super.dispatchTouchEvent(event);
     }
	
	private void postChangeCurrentByOneFromLongPress(boolean increment,
            long delayMillis) {
        // A single Runnable is reused. Removing its pending post first keeps only one repeat chain
        // alive when a new long press begins.
        if (mChangeCurrentByOneFromLongPressCommand == null) {
            mChangeCurrentByOneFromLongPressCommand = new ChangeCurrentByOneFromLongPressCommand();
        } else {
            removeCallbacks(mChangeCurrentByOneFromLongPressCommand);
        }
        mChangeCurrentByOneFromLongPressCommand.setStep(increment);
        postDelayed(mChangeCurrentByOneFromLongPressCommand, delayMillis);
	}
	
	private void removeChangeCurrentByOneFromLongPress() {
        if (mChangeCurrentByOneFromLongPressCommand != null) {
            removeCallbacks(mChangeCurrentByOneFromLongPressCommand);
        }
	}
	
	class ChangeCurrentByOneFromLongPressCommand implements Runnable {
        private boolean mIncrement;

        private void setStep(boolean increment) {
            mIncrement = increment;
        }

        @Override
        public void run() {
        	// Each run steps once and re-posts itself, so the chain goes on until removeCallbacks
        	// is called from the touch handlers.
        	changeValueByOne(mIncrement);
            postDelayed(this, mLongPressUpdateInterval);
        }
    }
	
	/**
	 * Interface definition for a callback to be invoked when the value is chosed.
	 *
	 */
	public interface OnNumberChangeListener{
		void onNumberChange(int newValue);
	}

}
