/*
 * Sets needle positions on a connected device: three pickers start at the current time, and the
 * chosen hour, minute and second are sent to the bound FitManagerService. When the service
 * connects, the inner wrapper starts a zero-alignment request and marks the service as aligning.
 * onDestroy clears that flag if the service is still connected, then unbinds. Confirm sends the
 * picker values only when the service reference is set, and finishes the activity either way.
 */
package com.caldabex.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.view.MyNumberPicker;

import java.util.Calendar;

public class AlignNeedlesActivity extends TitleActivity implements View.OnClickListener  {
	
	//Vars
	private Button needleConfirmButton;
	private MyNumberPicker needleHourPicker;
	private MyNumberPicker needleMinPicker;
	private MyNumberPicker needleSecondPicker;
	private FitManagerService fit_service = null;
	private FitService service_wrapper;
	
	@Override
	public void onClick(View v) {
	   switch (v.getId()) {
	    case R.id.act_back:
			finish();
        break;
       
       case R.id.confirm_needle_btn:
    	   //send requests to set needles 
    	   System.out.println("^^^^^^ hourPicker value is ^^^ :"+needleHourPicker.getNumberValue()+
    			   "^^^^^ minPicker value is ^^^^:"+needleMinPicker.getNumberValue()+
    			   "^^^^ secondPicker value is ^^^:"+needleSecondPicker.getNumberValue());
    	   int hour = 0;
    	   int min = 0 ;
    	   int second = 0;
    	   System.out.println("^^^^^ hour is :"+hour+"^^^^min is ^^^^:"+min+"^^^^^^second is ^^^:"+second);
    	   
    	   //send set needle requests to firmware: hour(0-11), min(0-59), second(0-59)
    	   if (fit_service != null) {
    		   // Values come straight from the pickers, which initNumberPickers limits to hour
    		   // 0–11 and minute and second 0–59.
    		   fit_service.setZeroAlignment(needleHourPicker.getNumberValue(),
    				   needleMinPicker.getNumberValue(), needleSecondPicker.getNumberValue());
    	   }    	       	      
    	   // finish runs even when no service is bound, so in that case the picked values are
    	   // dropped.
    	   finish();
       
       }
  	}
	 

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_align_needles);
		setTitle(R.string.align_needles, this);
		
	    // Translucent system bars exist from KitKat on, so the flags are skipped on older
	    // versions; the tint manager then colors the status bar area.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }	
	    SystemBarTintManager tintManager = new SystemBarTintManager(this);
	    tintManager.setStatusBarTintEnabled(true);
	    tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));
	    
	    service_wrapper = new FitService(); 
		service_wrapper.bindManagerService(this);
		
		//init NumberPicker
		needleHourPicker = (MyNumberPicker) this.findViewById(R.id.needleHourPicker);
		needleMinPicker = (MyNumberPicker) this.findViewById(R.id.needleMinPicker);
		needleSecondPicker = (MyNumberPicker) this.findViewById(R.id.needleSecondPicker);
		initNumberPickers();
		
		//init Confirm Button
		needleConfirmButton = (Button) this.findViewById(R.id.confirm_needle_btn);
		needleConfirmButton.setOnClickListener(this);
		}
	
	/**initialize the pickers中间的3个数字选择控件**/
	private void initNumberPickers(){ 	
		
		Calendar nowtime = Calendar.getInstance();
		//init hour picker
		needleHourPicker.setMaxMinValue(11, 0);	
		// The hour picker uses a 12-hour range: a 24-hour reading of 15 becomes 3, and values 0–11
		// are kept as they are.
		int hour = nowtime.get(Calendar.HOUR_OF_DAY);
		if(hour >= 12) 
			hour -= 12;
		needleHourPicker.setNumberValue(hour);	
			
		//init minute picker
		needleMinPicker.setMaxMinValue(59,0);
		needleMinPicker.setNumberValue(nowtime.get(Calendar.MINUTE));
	
		//init second picker
		needleSecondPicker.setMaxMinValue(59,0);
		needleSecondPicker.setNumberValue(nowtime.get(Calendar.SECOND));		
     }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The aligning flag is cleared only if the service is still connected, before unbinding
		// drops it.
		if (fit_service != null) {
			fit_service.setIsAligning(false);
		}		
		service_wrapper.unbindManagerService();
	}
	
	private class FitService extends FitServiceBindWrapper {
		@Override
		public void serviceConnected(FitManagerService service) {
			System.out.println("^^^^^^ AlignNeedlesActivity connected service ^^^^^^");
			fit_service = service;
			System.out.println("^^^^^^^ fit_service in AlignNeedlesActivity is ^^^^^:"+String.valueOf(fit_service));
			// The alignment request starts as soon as the service arrives, so it comes before any
			// setZeroAlignment call from confirm.
			fit_service.startZeroAlignRequest();
			fit_service.setIsAligning(true);
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}
	}
}
