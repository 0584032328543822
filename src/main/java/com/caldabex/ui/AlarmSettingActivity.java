/*
 * Lets the user pick an alarm hour and minute, toggle seven weekday flags and a repeat switch,
 * then sends the alarm to a connected device and saves it locally. onCreate wires the views, binds
 * to FitManagerService through the inner wrapper and loads any saved alarm from Config. The
 * service reference arrives later in serviceConnected and is cleared on disconnect, so confirm
 * acts only once a connection exists. pickHour, pickMinute, repeats and needRepeat are the shared
 * state that the click handler edits and confirm sends.
 */
package com.caldabex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.bluetooth.Util;

import java.util.Calendar;

/**
 * set clock activity  
 * 
 */
@SuppressLint("InflateParams")
public class AlarmSettingActivity extends TitleActivity implements View.OnClickListener {
	private Config mConfig;
	/**
	 * Seven 0/1 flags, one per weekday view from week_0 to week_6; toggling relies on every entry
	 * being 0 or 1.
	 */
	private int[] repeats;
	private int pickHour, pickMinute;
	private boolean needRepeat;
	private ImageView repeatImg;
	private TextView hourTxt, minuteTxt;
	private TextView[] repeatTxts;
	/**
	 * Null until the bound service connects and again after it disconnects; confirm checks it
	 * before any device call.
	 */
	private FitManagerService fit_service = null;
	private FitService service_wrapper;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.alarm_setting);
		setTitle(R.string.clock_title, this);
			
		// set listener
		findViewById(R.id.hour_up).setOnClickListener(this);
		findViewById(R.id.hour_down).setOnClickListener(this);
		findViewById(R.id.minute_up).setOnClickListener(this);
		findViewById(R.id.minute_down).setOnClickListener(this);
		findViewById(R.id.repeat_view).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		// init views
		repeatImg = (ImageView) findViewById(R.id.repeat);
		repeatTxts = new TextView[7];
		repeatTxts[0] = (TextView) findViewById(R.id.week_0);
		repeatTxts[1] = (TextView) findViewById(R.id.week_1);
		repeatTxts[2] = (TextView) findViewById(R.id.week_2);
		repeatTxts[3] = (TextView) findViewById(R.id.week_3);
		repeatTxts[4] = (TextView) findViewById(R.id.week_4);
		repeatTxts[5] = (TextView) findViewById(R.id.week_5);
		repeatTxts[6] = (TextView) findViewById(R.id.week_6);
		
		for(int i=0;i<repeatTxts.length; i++){
			repeatTxts[i].setOnClickListener(this);
		}
		
		// time view
		hourTxt = (TextView) findViewById(R.id.hour);
		minuteTxt = (TextView) findViewById(R.id.minute);
		
		service_wrapper = new FitService(); 
		service_wrapper.bindManagerService(this);
		mConfig = new Config(this);
		repeats = new int[7];
		
		initAlarm();
	}
	
	/*
	 * init need or not need repeat    
	 */
	private void initAlarm(){
		// not set to Device, just init
		if(mConfig.getAlarmTime() == null){
			// With no saved alarm, the picker starts at the current time with no days chosen and
			// repeat off.
			needRepeat = false;
			for(int i=0; i<7; i++)
				repeats[i] = 0;
			Calendar start = Calendar.getInstance();
			pickHour = start.get(Calendar.HOUR_OF_DAY);
			pickMinute = start.get(Calendar.MINUTE);
		}else{
			// A saved repeat array carries the repeat switch at index 0 and the seven day flags at
			// indexes 1–7, hence the i+1 offset when copying into repeats.
			int[] times = mConfig.getAlarmTime();
			pickHour = times[0];
			pickMinute = times[1];
			times = mConfig.getAlarmRepeat();
			needRepeat = times[0] == 1;
			for(int i=0; i<7; i++)
				repeats[i] = times[i+1];
		}
		hourTxt.setText(getTimeStr(pickHour));
		minuteTxt.setText(getTimeStr(pickMinute));
		setRepeats();
		setRepeatImg();
	}
	
	private void setRepeats(){
		
		for(int i=0; i<repeats.length; i++){
			if(repeats[i] == 1)
				repeatTxts[i].setTextColor(Color.parseColor("#00CCFF"));
			else
				repeatTxts[i].setTextColor(Color.parseColor("#000000"));
		}
	}
	
	private void setRepeatImg(){
		if(needRepeat){
			repeatImg.setImageResource(R.drawable.ui2_check_on);
		}else{
			repeatImg.setImageResource(R.drawable.ui2_check_off);
		}
	}
	
	/**
	 * Pads single digits for display, so 7 becomes "07" while 12 stays "12".
	 */
	private String getTimeStr(int value){
		String result = String.valueOf(value);
		if(value < 10){
			result = "0" + result;
		}
		return result;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding here pairs with the bind in onCreate.
		service_wrapper.unbindManagerService();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.act_back:
			case R.id.cancel:
				finish();
				break;

		    case R.id.hour_up:
		    	// Hours wrap around: 23 plus one gives 0, and 0 minus one, handled below, gives
		    	// 23; minutes wrap the same way between 59 and 0.
		    	pickHour++;
		    	if(pickHour == 24)
		    		pickHour = 0;
		    	hourTxt.setText(getTimeStr(pickHour));
		        break;

		    case R.id.minute_up:
		    	pickMinute++;
		    	if(pickMinute == 60)
		    		pickMinute = 0;
		    	minuteTxt.setText(getTimeStr(pickMinute));
		        break;

		    case R.id.hour_down:
		    	pickHour--;
		    	if(pickHour == -1)
		    		pickHour = 23;
		    	hourTxt.setText(getTimeStr(pickHour));
		        break;

		    case R.id.minute_down:
		    	pickMinute--;
		    	if(pickMinute == -1)
		    		pickMinute = 59;
		    	minuteTxt.setText(getTimeStr(pickMinute));
		        break;

		    case R.id.week_0:
		    	// Subtracting the flag from 1 flips it from 0 to 1 or from 1 to 0, and the day's
		    	// text color is updated to match.
		    	repeats[0] = 1-repeats[0];
		    	setTxtColor(0, repeats[0]);
		        break;
		    case R.id.week_1:
		    	repeats[1] = 1-repeats[1];
		    	setTxtColor(1, repeats[1]);
		        break;
		    case R.id.week_2:
		    	repeats[2] = 1-repeats[2];
		    	setTxtColor(2, repeats[2]);
		        break;
		    case R.id.week_3:
		    	repeats[3] = 1-repeats[3];
		    	setTxtColor(3, repeats[3]);
		        break;
		    case R.id.week_4:
		    	repeats[4] = 1-repeats[4];
		    	setTxtColor(4, repeats[4]);
		        break;
		    case R.id.week_5:
		    	repeats[5] = 1-repeats[5];
		    	setTxtColor(5, repeats[5]);
		        break;
		    case R.id.week_6:
		    	repeats[6] = 1-repeats[6];
		    	setTxtColor(6, repeats[6]);
		        break;
		        
		    case R.id.repeat_view:
		    	needRepeat = !needRepeat;
		    	setRepeatImg();
		        break;
		
		    case R.id.confirm:{
		    	// Nothing happens if the service has not connected yet; a disconnected device, or
		    	// a repeats array that Util.pickedSomeday rejects, shows a dialog instead.
		    	if(fit_service != null){
		    		if(fit_service.isDeviceConnected()){
		    	    	if(Util.pickedSomeday(repeats)){
		    	    		
		    	           Calendar start = Calendar.getInstance();  
		    	           // Today's date is kept and only the time fields are replaced, with
		    	           // seconds zeroed.
		    	           start.set(Calendar.HOUR_OF_DAY,pickHour);  
		    	           start.set(Calendar.MINUTE, pickMinute);  
		    	           start.set(Calendar.SECOND, 0);
							
		    	           // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
		    	           // subtracting 1 gives 0–6; a Wednesday passes 3.
		    	           boolean res = fit_service.setAlarm(repeats, start, needRepeat, start.get(Calendar.DAY_OF_WEEK)-1, true);
		    	           // The alarm is saved to Config and the screen closed only when the
		    	           // device call reports success; otherwise the user stays on this screen
		    	           // with the picked values.
		    	           if(res){
			    	           mConfig.saveAlarmRepeat(repeats, needRepeat);
			    	           mConfig.saveAlarmTime(pickHour, pickMinute);
			    	           finish();
		    	           }		    	           
		    	    	}else{
		    	            new AlertDialog.Builder(AlarmSettingActivity.this).setMessage(getString(R.string.pick_week)).setPositiveButton(getString(android.R.string.ok),null).create().show(); 		    	    		
		    	    	}
		    		}else{
		                new AlertDialog.Builder(AlarmSettingActivity.this).setMessage(getString(R.string.device_disconnect)).setPositiveButton(getString(android.R.string.ok),null).create().show(); 		    	    		
		    		}
		    	}
		    	break;		    
	    }
		}
	}
	
	private void setTxtColor(int day, int picked){
		if(picked == 1)
			repeatTxts[day].setTextColor(Color.parseColor("#00CCFF"));
		else
			repeatTxts[day].setTextColor(Color.parseColor("#000000"));
	}
	
	private class FitService extends FitServiceBindWrapper {
		@Override
		public void serviceConnected(FitManagerService service) {
			fit_service = service;
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}
	}
}
