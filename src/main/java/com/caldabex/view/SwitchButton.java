/*
 * Two-segment switch built from an inflated layout whose left and right halves show texts taken
 * from the SwitchButton styleable attributes. flag holds the selection, 0 for left and 1 for
 * right. A tap on the unselected side, or a call to setValue, colours the selected side's text
 * orange and the other's black, then reports the new value to the listener.
 */
package com.caldabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldabex.R;

public class SwitchButton extends LinearLayout implements View.OnClickListener {

	/**
	 * left and right are the clickable halves; t_left and t_right are their labels, and the label
	 * colours show which side is selected.
	 */
	private LinearLayout left,right;
	private TextView t_left,t_right; 
	
	private Context context;
	
	/**
	 * flag below starts at 0, meaning left, but init applies no colours, so the look before the
	 * first tap or setValue comes from the layout alone.
	 */
	private OnSwitchChangeListener listener;
	
	//SwitchButton的一组属性。
	private int flag;//用以标记SwitchButton的变换情况
	
	public SwitchButton(Context context){
		super(context);
		this.context=context;
		init(context,null);
		
		System.out.println("^^^^^^ SwitchButton(context) newed ^^^^^");
	}
	
	public SwitchButton(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context=context;
		init(context,attrs);
		
		System.out.println("^^^^^^ SwitchButton(context,attrs) newed ^^^^^^");
	}
	
	private void init(Context context,AttributeSet attrs){
		System.out.println("^^^^^ init ^^^^ context is ^^^:"+context+"^^^^attrs is ^^^^:"+attrs);
		LayoutInflater.from(context).inflate(
				R.layout.layout_switch, this);
				
		left = (LinearLayout) findViewById(R.id.switch_left);
		right = (LinearLayout) findViewById(R.id.switch_right);
		t_left = (TextView) findViewById(R.id.switch_left_text);
		t_right = (TextView) findViewById(R.id.switch_right_text);
		
		//将两个己方的LinearLayout设置OnClickListener监听。
		left.setOnClickListener(this);
		right.setOnClickListener(this);	
		
		//获取自定义属性字符串并设置到相应的 TextView Text上
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SwitchButton);
		System.out.println("^^^^ typedArray is ^^^^^:"+typedArray.toString());
		
		// 索引0为左侧文字，1为右侧文字
		String leftText = typedArray.getString(0);
		// Indexes 0 and 1 follow the order of attributes in the styleable, so reordering its
		// entries would swap or lose these texts.
		String rightText = typedArray.getString(1);
		
		System.out.println("^^^^^^ leftText_str is ^^^^:"+leftText);
		System.out.println("^^^^^^ rightText_str is ^^^:"+rightText);
		// An attribute that is not set gives null, which setText shows as empty text.
		t_left.setText(leftText);
		t_right.setText(rightText);
		
		//回收
		typedArray.recycle();
	}

	@Override
	public void onClick(View v) {
		
		System.out.println("^^^^SwitchButton Clicked ^^^^clicked id is ^^^^:"+v.getId());
		
		// A tap on the side already selected does nothing, so the listener hears only real changes
		// of side.
		switch (v.getId()) {
		case R.id.switch_left:
			if(flag==1){
				
				System.out.println("^^^^^ when flag is 1 clicked ^^^^^");
				
				flag=0;
				t_left.setTextColor(getResources().getColor(R.color.textColor_orange));  
	            t_right.setTextColor(getResources().getColor(R.color.color_black));  
	            //通知Listener
	            if (listener != null) {
					listener.onSwitchChange(0);
				}	
			}
			break;

		case R.id.switch_right:
			if(flag==0){
				flag=1;
				t_right.setTextColor(getResources().getColor(R.color.textColor_orange));  
	            t_left.setTextColor(getResources().getColor(R.color.color_black));  
	            //通知Listener
	            if (listener != null) {
					listener.onSwitchChange(1);
				}	
			}
			break;
		}	
	}
	
	/**
	 * Interface definition for a callback to be invoked when the value changed.
	 *
	 */
	public interface OnSwitchChangeListener{
		void onSwitchChange(int value);
	}
	
	 /**
     * 设置监听
     * @param switchListener 监听事件
     */
	public void setOnSwitchChangeListener(OnSwitchChangeListener switchListener){
		this.listener = switchListener;
	}
	
	 /**
     * @param value 设置左右效果，0--左边，1--右边
     */
	public void setValue(int value){
		
		System.out.println("^^^^^^^ paramInt in SwitchButton is ^^^^^:"+value);
		
		// Unlike a tap, this recolours and notifies even when the value is already selected, so
		// calling setValue(0) twice calls the listener twice; any value other than 0 or 1 leaves
		// the state unchanged.
		if(value==0){
			flag = 0;
			t_left.setTextColor(getResources().getColor(R.color.textColor_orange));  
            t_right.setTextColor(getResources().getColor(R.color.color_black));  
            //通知Listener
            if (listener != null) {
				listener.onSwitchChange(value);
			}	
		}else if(value==1){
			flag = 1;
			t_right.setTextColor(getResources().getColor(R.color.textColor_orange));  
            t_left.setTextColor(getResources().getColor(R.color.color_black));  
            //通知Listener
            if (listener != null) {
				listener.onSwitchChange(value);
			}	
		}else{
			System.out.println("^^^^^ the SwitchButton got the wrong paramInt value ^^^^^");
		}
	}
	
	/**
	 * Returns 0 or 1, and 0 before any change.
	 */
	public int getValue(){
		return flag;
	}
}
