/*
 * Shows one day's sleep summary: total sleep, start and stop times, a quality percentage drawn as
 * an arc, deep and light durations and a sleep grade. Today's figures are first read from Config.
 * They are replaced when the bound FitManagerService delivers a today-sleep packet to
 * onceDataReceived, which stores them and posts a message so the handler redraws the views. Past
 * days are read from the service's database through the arrow buttons or a date-picker dialog.
 * curCalDate is the shared cursor that decides whether the title bar, arrows and sync and share
 * icons show the today layout or the history layout. The share icon first asks for storage
 * permission, and the success callback opens a share sheet that may save a screenshot as a JPEG.
 */
package com.caldabex.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.caldabex.R;
import com.caldabex.app.TitleActivity2;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.bluetooth.Util;
import com.caldabex.onekeyshare.OnekeyShare;
import com.caldabex.onekeyshare.ShareContentCustomizeCallback;
import com.caldabex.permissiongen.PermissionFail;
import com.caldabex.permissiongen.PermissionGen;
import com.caldabex.permissiongen.PermissionSuccess;
import com.caldabex.ui2.FlatButton;
import com.caldabex.util.FontUtils;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.util.Tools;
import com.caldabex.view.MyArcsProgressBar;
import com.caldabex.view.MyNumberPicker;
import com.lannevel.pripheral.AnywayEventWatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for its own views and, once the service connects, as its callback,
 * so onClick and onceDataReceived are where user actions and device data come in.
 */
@SuppressLint("SimpleDateFormat")
public class SleepActivity extends TitleActivity2 implements FitManagerService.ServiceCallBack{
	
	/**
	 * Stays null until serviceConnected runs and becomes null again after serviceDisconnected, so
	 * anything that uses it must run after the connection is made.
	 */
	private FitManagerService fit_service = null;
	/**
	 * Owns the binding: it is created and bound in onCreate and unbound in onDestroy.
	 */
	private FitService service_wrapper = null;
	/**
	 * Persistent store for the last received figures for today and for the new-day flag that the
	 * handler and the sync button read.
	 */
	private Config mConfig = null;
	
	/**
	 * Date being displayed. Whether Tools.isTodayDate accepts it selects live mode or history mode
	 * everywhere in this class, and going back to today replaces it with a fresh Calendar.
	 */
	private Calendar curCalDate;
	private TextView leftTitleText, centerTitleText, rightTitleText;
	private TextView sleepHoursText, sleepMinsText;
	private TextView sleepQualityPercText;
	private TextView sleepStartTimeText, sleepStopTimeText;
	private TextView deepSleepValueLongText, lightSleepValueLongText;
	private TextView sleepLevelValueText;
	private ImageView dayPreImg;
	private ImageView dayNextImg;
	private ImageView tongBuImg, shareImg;
	private FlatButton footer_sleep_btn;
	
	/**
	 * The only message code. onceDataReceived removes any pending copy before posting, so at most
	 * one refresh waits in the queue.
	 */
	private static final int MSG_SLEEP_DATA_REFRESHED = 0;
	/**
	 * Two spin animations for the sync icon. The 15s one is chosen while Config's new-day flag is
	 * set.
	 */
	private Animation operatingAnim,operatingAnim_15s;
	
	private MyArcsProgressBar mMyArcsProgressBar;
	/**
	 * Set by each call to getandSaveCurrentImage and read by the share paths right after that call
	 * returns.
	 */
	private String sleepFilePath;
	
	private int sleep_quality_perc; //睡眠百分比
	/**
	 * These fields hold today's figures only, filled from Config or from a received packet. The
	 * history view writes straight to the TextViews and never touches them, so returning to today
	 * can redraw them without reloading.
	 */
	private int sleep_start_hour;
	private int sleep_start_min;
	private int sleep_stop_hour;
	private int sleep_stop_min;
	private int deep_sleep_hour; 
	private int deep_sleep_min;
	private int light_sleep_hour;
	private int light_sleep_min;
	
	/**
	 * Total sleep derived from deep plus light, with whole hours carried out of the summed
	 * minutes.
	 */
	private int sleep_hours;
	private int sleep_mins;
	
	private String sleep_level;

    
    /**
     * Created while the activity is constructed, so its messages run on the main thread, where the
     * views can be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case MSG_SLEEP_DATA_REFRESHED: 
        		// A packet that arrives while a past day is shown still updates the stored fields,
        		// but the screen keeps the history view until the user returns to today.
        		if(Tools.isTodayDate(curCalDate)) {
        			updateTexts();
        		}
        		// On the first refresh after a new day, the service is asked once to refresh
        		// history data, and the flag is cleared so later refreshes skip this.
        		if(mConfig.getSleepIsNewDay()) {
            		fit_service.requestToRefreshHistorySleepData();
            		mConfig.setSleepIsNewDay(false);
            	}
        		break;
        	default:
        		break;
        	}
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		setContentView(R.layout.activity_sleep);
		
		setTitle(R.string.data_in_detail, R.string.sleep_title, R.string.today, this);
		
		// From KitKat on, the status and navigation bars become translucent, and the tint manager
		// below paints a drawable behind the status bar.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		//创建状态栏的管理实例  
		SystemBarTintManager tintManager = new SystemBarTintManager(this);  
		//激活状态栏设置  
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(this.getResources().getDrawable(R.drawable.static_nonl));
		
		// Binding completes later, so fit_service is still null for the rest of onCreate. This is
		// why initValues reads from Config instead of the service.
		service_wrapper = new FitService();
		service_wrapper.bindManagerService(this);
		
		leftTitleText = (TextView)findViewById(R.id.leftTitle);
		centerTitleText = (TextView)findViewById(R.id.centerTitle);
		rightTitleText = (TextView)findViewById(R.id.rightTitle);

		sleepHoursText = (TextView)findViewById(R.id.circle_sleep_value_h);
		sleepMinsText = (TextView)findViewById(R.id.circle_sleep_value_min);
		sleepStartTimeText = (TextView)findViewById(R.id.circle_sleep_start_time);
		sleepStopTimeText = (TextView)findViewById(R.id.circle_sleep_stop_time);
		sleepQualityPercText = (TextView)findViewById(R.id.sleep_quality_value);
		deepSleepValueLongText = (TextView)findViewById(R.id.today_deep_sleep_long_value);
		lightSleepValueLongText = (TextView)findViewById(R.id.today_light_sleep_long_value);
		sleepLevelValueText = (TextView)findViewById(R.id.today_sleep_level_value);
		
		tongBuImg = (ImageView)findViewById(R.id.todaySleepTongBuImg);
		tongBuImg.setOnClickListener(this);
		
		shareImg = (ImageView)findViewById(R.id.todaySleepShareImg);
		shareImg.setOnClickListener(this);
		
		dayPreImg = (ImageView)findViewById(R.id.sleep_day_pre_button);
		dayPreImg.setOnClickListener(this);
		dayNextImg = (ImageView)findViewById(R.id.sleep_day_next_button);
		dayNextImg.setOnClickListener(this);
		
		findViewById(R.id.main_menu).setOnClickListener(this);
		findViewById(R.id.walking).setOnClickListener(this);
		findViewById(R.id.my_param).setOnClickListener(this);
		
		// Marks the sleep tab as the selected footer item. The walking and settings branches reset
		// it to normal before leaving.
		footer_sleep_btn = (FlatButton)findViewById(R.id.sleep);
		footer_sleep_btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_pressed));
		footer_sleep_btn.setImage(R.drawable.footer_sleep_icon_pressed);
		
		mConfig = new Config(SleepActivity.this);
		
		// Starting at the current time puts the screen in today mode.
		curCalDate = Calendar.getInstance();
		
		// A linear interpolator keeps the sync icon spinning at a constant speed.
		operatingAnim = AnimationUtils.loadAnimation(SleepActivity.this, R.anim.tongbu);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		operatingAnim_15s = AnimationUtils.loadAnimation(SleepActivity.this, R.anim.tongbu_15s);
		operatingAnim_15s.setInterpolator(lin); 
		
		mMyArcsProgressBar = (MyArcsProgressBar) findViewById(R.id.sleepProgressBar);
		
		// Must run after the views are looked up and curCalDate is set, because updateTexts writes
		// to those views and checks whether the date is today.
		initValues();
		
		String fontPath = "fonts/calibrib.ttf";
		// Fonts are swapped from assets on every release except one whose version string equals
		// 4.4.2. The bold face is applied to both roots first, then Tools.initRootAsCalibri is
		// called with the regular face.
		if(!Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2")) {
			FontUtils.getInstance().replaceFontFromAsset(findViewById(R.id.sleep_circle_layout_root), fontPath);
			FontUtils.getInstance().replaceFontFromAsset(findViewById(R.id.sleep_data_root), fontPath);
			
			View root0 = findViewById(R.id.sleep_circle_layout_root);
			View root1 = findViewById(R.id.sleep_data_root);
			Tools.initRootAsCalibri(root0, "fonts/calibri.ttf");
			Tools.initRootAsCalibri(root1, "fonts/calibri.ttf");
		}
		
	}
	
	/**
	 * Reloads today's figures from Config, then redraws. It runs at startup and whenever the user
	 * returns to today.
	 */
	private void initValues() {
		getInitValues();
		updateTexts();
	}
	
	private void getInitValues() {
		sleep_start_hour = mConfig.getSleepStartHour();
		sleep_start_min = mConfig.getSleepStartMin();
		
		sleep_stop_hour = mConfig.getSleepStopHour();
		sleep_stop_min = mConfig.getSleepStopMin();
		
		sleep_quality_perc = mConfig.getSleepQualityPerc();
		
		deep_sleep_hour = mConfig.getDeepSleepHour();
		deep_sleep_min = mConfig.getDeepSleepMin();
		
		light_sleep_hour = mConfig.getLightSleepHour();
		light_sleep_min = mConfig.getLightSleepMin();
		
		// Example: deep 1h50 and light 3h40 give 90 minutes, so hours are 1+3+90/60 = 5 and
		// minutes are 90%60 = 30.
		sleep_hours = deep_sleep_hour+light_sleep_hour+(deep_sleep_min+light_sleep_min)/60;
		sleep_mins =  (deep_sleep_min+light_sleep_min)%60;
		
		sleep_level = getSleepLevelString(sleep_quality_perc, deep_sleep_hour, deep_sleep_min, sleep_hours, sleep_mins);
	}
	
	/**
	 * Grades a night in two stages. It first computes deep sleep as a whole-number percent of
	 * total sleep, then picks a band by quality percent and, inside the upper bands, narrows it by
	 * that deep share. Example: quality 85 with 40 deep minutes out of 360 total gives deep_per
	 * 4000/360 = 11, which is above 10, so the grade is B.
	 */
	private String getSleepLevelString(int sleep_perc, int d_sleep_hours, int d_sleep_mins, int whole_sleep_hours, int whole_sleep_mins) {
		String sleepLevelStr;
		
		System.out.println("^^^^^ getSleepLevelString ^^^^^^^");
		// 依据睡眠百分比和深睡眠占全部睡眠的比例评定睡眠等级
		
		int deep_per;
		// Zero total sleep would divide by zero, so the deep share is taken as 0.
		if(whole_sleep_hours==0 && whole_sleep_mins==0) {
			deep_per=0;
		} else {
			deep_per= (d_sleep_hours*60+d_sleep_mins)*100/(whole_sleep_hours*60+whole_sleep_mins);
		}
		
		System.out.println("^^^^^^ deep sleep is :"+d_sleep_hours+" h"+d_sleep_mins+" min^^^ "
		+ "whole sleep is ^^:" +whole_sleep_hours+" h"+whole_sleep_mins+" min "+"deep perc is :"+ deep_per);
		
		// Quality 90 and up needs more than 10% deep for A, more than 5% for C, and otherwise gets
		// D. For example, quality 92 with deep_per 8 gives C.
		if(sleep_perc>=90) {
			if(deep_per>10) {
				sleepLevelStr= getResources().getString(R.string.sleep_level_A);;
			} else if(deep_per>5) {
				sleepLevelStr =getResources().getString(R.string.sleep_level_C);;
			} else {
				sleepLevelStr =getResources().getString(R.string.sleep_level_D);
			}
		} else if(sleep_perc>=80 && sleep_perc<90) {
			if(deep_per>10) {
				sleepLevelStr= getResources().getString(R.string.sleep_level_B);;
			} else if(deep_per>5) {
				sleepLevelStr= getResources().getString(R.string.sleep_level_C);;
			} else {
				sleepLevelStr= getResources().getString(R.string.sleep_level_D);;
			}
		} else if(sleep_perc>=70 && sleep_perc<80) {
			if(deep_per>5) {
				sleepLevelStr= getResources().getString(R.string.sleep_level_C);
			} else {
				sleepLevelStr= getResources().getString(R.string.sleep_level_D);
			}
		} else if(sleep_perc>=60 && sleep_perc<70) {
			sleepLevelStr= getResources().getString(R.string.sleep_level_D);
		} else if(sleep_perc>0 && sleep_perc<60) {
			sleepLevelStr= getResources().getString(R.string.sleep_level_E);
		} else {
			sleepLevelStr= getResources().getString(R.string.sleep_level_0);
		}
		
		System.out.println("^^^^^^ returned sleepLevelStr is ^^^^^:"+sleepLevelStr);
		
		return sleepLevelStr;
	}
	
	/**
	 * Copies the today fields into the views, padding times to two digits, and scales the quality
	 * percent to arc degrees. For example, 75 gives 360*75/100 = 270. It finishes by switching the
	 * title bar and icons to today mode.
	 */
	private void updateTexts() {
		sleepHoursText.setText(Integer.toString(sleep_hours));
		sleepMinsText.setText(Integer.toString(sleep_mins));
		sleepStartTimeText.setText(Tools.getString00FromInt(sleep_start_hour)+":"+Tools.getString00FromInt(sleep_start_min));
		sleepStopTimeText.setText(Tools.getString00FromInt(sleep_stop_hour)+":"+Tools.getString00FromInt(sleep_stop_min));
		sleepQualityPercText.setText(Integer.toString(sleep_quality_perc));
		deepSleepValueLongText.setText(deep_sleep_hour+"h "+deep_sleep_min+"min");
		lightSleepValueLongText.setText(light_sleep_hour+"h "+light_sleep_min+"min");
		sleepLevelValueText.setText(sleep_level);
		mMyArcsProgressBar.setProgress(360*sleep_quality_perc/100);
		
		updateTodayVisibleOrNot();
	}
	
	/**
	 * In today mode the next arrow is hidden so the user cannot step past today, and sync and
	 * share are shown. In history mode the center title shows the date, the right title becomes a
	 * way back to today, and sync and share are hidden.
	 */
	private void updateTodayVisibleOrNot() {
		if(Tools.isTodayDate(curCalDate)) {
			centerTitleText.setText(R.string.sleep_title);
			
			rightTitleText.setText(R.string.history);
			
			dayNextImg.setVisibility(View.INVISIBLE);
			
			tongBuImg.setVisibility(View.VISIBLE);
			shareImg.setVisibility(View.VISIBLE);
		} else {
			String dateStr = Tools.parseCalendarToString00(curCalDate);
			centerTitleText.setText(dateStr);
			
			rightTitleText.setText(R.string.today);
			
			dayNextImg.setVisibility(View.VISIBLE);
			
			tongBuImg.setVisibility(View.INVISIBLE);
			shareImg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The left title opens the detail screen for any date.
		case R.id.leftTitle:
			startActivity(new Intent(SleepActivity.this, SleepDetailActivity.class));
			break;
		case R.id.rightTitle:
			// The right title opens the date picker only in today mode. In history mode the else
			// branch at the end jumps back to today.
			if(Tools.isTodayDate(curCalDate)) {
			View dateView = LayoutInflater.from(this).inflate(R.layout.layout_date_picker, null);
			final MyNumberPicker yearPicker=(MyNumberPicker)dateView.findViewById(R.id.yearPicker);
			final MyNumberPicker monthPicker=(MyNumberPicker)dateView.findViewById(R.id.monthPicker);
			final MyNumberPicker dayPicker=(MyNumberPicker)dateView.findViewById(R.id.dayPicker);
			
			Button okBtn = (Button)dateView.findViewById(R.id.okBtn);
			Button cancelBtn = (Button)dateView.findViewById(R.id.cancelBtn);
			
			// Limits are given as max, then min. The dialog opens on today, so years run from 2010
			// to now, and months and days stop at the current month and day.
			yearPicker.setMaxMinValue(curCalDate.get(Calendar.YEAR), 2010);
			monthPicker.setMaxMinValue(curCalDate.get(Calendar.MONTH)+1, 1);
			dayPicker.setMaxMinValue(curCalDate.get(Calendar.DAY_OF_MONTH), 1);
			
			yearPicker.setNumberValue(curCalDate.get(Calendar.YEAR));
			monthPicker.setNumberValue(curCalDate.get(Calendar.MONTH)+1);
			dayPicker.setNumberValue(curCalDate.get(Calendar.DAY_OF_MONTH));
			
			yearPicker.setOnNumberChangedListener(new MyNumberPicker.OnNumberChangeListener(){

				@Override
				public void onNumberChange(int number) {
					// Returning to the current year limits the months to the current one and pulls
					// month and day back to today when the month is at or past it. Any other year
					// reopens all 12 months.
					if(number==curCalDate.get(Calendar.YEAR)) {
						yearPicker.setNumberValue(curCalDate.get(Calendar.YEAR));
						monthPicker.setMaxMinValue(curCalDate.get(Calendar.MONTH)+1, 1);
						if(monthPicker.getNumberValue()>=(curCalDate.get(Calendar.MONTH)+1)) {
							monthPicker.setNumberValue(curCalDate.get(Calendar.MONTH)+1);
							dayPicker.setMaxMinValue(curCalDate.get(Calendar.DAY_OF_MONTH), 1);
							dayPicker.setNumberValue(curCalDate.get(Calendar.DAY_OF_MONTH));
						}
						
						
					}
					else {
						// For a past year, days per month are 31, 30, or 28 or 29 in February
						// depending on whether the year divides by 4.
						monthPicker.setMaxMinValue(12, 1);
						
						int month = monthPicker.getNumberValue();
						switch(month) {
						case 1: case 3: case 5: case 7: case 8: case 10: case 12: dayPicker.setMaxMinValue(31, 1);
							break;
						case 2: if(yearPicker.getNumberValue()%4==0) {
									dayPicker.setMaxMinValue(29, 1);
								} else {
									dayPicker.setMaxMinValue(28, 1);
								}
							break;
						case 4: case 6: case 9: case 11:
								dayPicker.setMaxMinValue(30, 1);
							break;
						default:
							break;
						}
					}
					
					// Clamps the day to the new limit. For example, day 31 becomes 30 after
					// switching to a 30-day month.
					if(dayPicker.getNumberValue()>dayPicker.getMaxValue()) {
						dayPicker.setNumberValue(dayPicker.getMaxValue());
					}
				}
			});
			
			monthPicker.setOnNumberChangedListener(new MyNumberPicker.OnNumberChangeListener(){

				@Override
				public void onNumberChange(int number) {
					// In the current year and month, days stop at today. Any other month uses its
					// normal length, as the year listener does.
					if(yearPicker.getNumberValue()==curCalDate.get(Calendar.YEAR) && 
							monthPicker.getNumberValue()==curCalDate.get(Calendar.MONTH)+1) {
						dayPicker.setMaxMinValue(curCalDate.get(Calendar.DAY_OF_MONTH), 1);
					} else {
						int month = monthPicker.getNumberValue();
						switch(month) {
						case 1: case 3: case 5: case 7: case 8: case 10: case 12: dayPicker.setMaxMinValue(31, 1);
							break;
						case 2: if(yearPicker.getNumberValue()%4==0) {
							dayPicker.setMaxMinValue(29, 1);
								} else {
									dayPicker.setMaxMinValue(28, 1);
								}
							break;
						case 4: case 6: case 9: case 11:
									dayPicker.setMaxMinValue(30, 1);
							break;
						default:
							break;
						}
					}
					
					if(dayPicker.getNumberValue()>dayPicker.getMaxValue()) {
						dayPicker.setNumberValue(dayPicker.getMaxValue());
					}
				}
				
			});
			
			// The dialog is created before the button handlers so they can dismiss it through the
			// final reference.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setView(dateView);
			final AlertDialog dateDialog = builder.create();
		
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picked date is written into curCalDate only on OK. Cancel leaves the
					// displayed date unchanged.
					curCalDate.set(Calendar.YEAR, yearPicker.getNumberValue());
					curCalDate.set(Calendar.MONTH, monthPicker.getNumberValue()-1);
					curCalDate.set(Calendar.DAY_OF_MONTH, dayPicker.getNumberValue());
					
					// The picker opens only from today mode, so choosing today again just closes
					// the dialog over the view that is already shown.
					if(Tools.isTodayDate(curCalDate)) {
						dateDialog.dismiss();
					} else {
						// The lookup takes year, 1-based month and day as strings. A null result
						// is drawn as an empty day by updateHistoryDaySleepView.
						FitManagerService.OneDaySleepInfo mHistoryDateSleepInfo = fit_service.getDaySleepDataFromDataBase(
								Integer.toString(curCalDate.get(Calendar.YEAR)), 
								Integer.toString(curCalDate.get(Calendar.MONTH)+1), 
								Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
						updateHistoryDaySleepView(mHistoryDateSleepInfo);
						dateDialog.dismiss();
					}
				}
			});
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dateDialog.dismiss();
				}
			});
			dateDialog.show();
		} else {
			// A fresh Calendar resets the cursor to now, and initValues redraws today's stored
			// figures.
			curCalDate = Calendar.getInstance();
			initValues();
		} 
		break;
	case R.id.main_menu:
		finish();
		break;
	case R.id.walking:
		System.out.println("***** walking button clicked ****");
		// The footer highlight is reset before this screen closes and the walking screen opens.
		footer_sleep_btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_normal));
		footer_sleep_btn.setImage(R.drawable.footer_sleep_icon_normal);
		
		finish();
		startActivity(new Intent(SleepActivity.this, WalkingActivity.class));
		break;
	case R.id.my_param:
		footer_sleep_btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_normal));
		footer_sleep_btn.setImage(R.drawable.footer_sleep_icon_normal);
		
		finish();
		startActivity(new Intent(SleepActivity.this, ParamsSettingActivity.class));
		break;
	
	case R.id.todaySleepShareImg:
		//先申请文件读写权限
		PermissionGen.with(this)
        .addRequestCode(Util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
        .permissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .request();
		break;
	
	case R.id.todaySleepTongBuImg:
		// Syncing needs a connected device. The reply comes later through onceDataReceived, and
		// the spin animation only shows that a request was sent.
		if(fit_service != null && fit_service.isDeviceConnected()) {
			fit_service.refreshToGetTodaySleepData();
			
			if(!mConfig.getSleepIsNewDay()) {
				tongBuImg.startAnimation(operatingAnim);
			} else {
				tongBuImg.startAnimation(operatingAnim_15s);
			}
		} else {
			// With no device connected, a notice is shown whose OK button only closes it.
			AlertDialog.Builder ab = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            ab.setMessage(R.string.device_not_connectted);
            ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            ab.show();
		}
		
		break;
	case R.id.sleep_day_pre_button:
		// Stepping back never reaches today, so the record always comes from the database, which
		// is read through the service; the arrow does nothing until it has connected.
		if (fit_service == null) {
			break;
		}
		// Calendar.add rolls over month and year boundaries, so stepping back from the 1st lands
		// on the last day of the previous month.
		curCalDate.add(Calendar.DAY_OF_MONTH, -1);
		System.out.println("^^^^^^  curCalDate is ^^^^^"+curCalDate.toString());
		
		FitManagerService.OneDaySleepInfo mOneDaySleepInfo = fit_service.getDaySleepDataFromDataBase(
				Integer.toString(curCalDate.get(Calendar.YEAR)), 
				Integer.toString(curCalDate.get(Calendar.MONTH)+1), 
				Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
		updateHistoryDaySleepView(mOneDaySleepInfo);
		break;
	case R.id.sleep_day_next_button:
		// This arrow is visible only in history mode. Reaching today switches back to the stored
		// live figures instead of a database record.
		curCalDate.add(Calendar.DAY_OF_MONTH, 1);
		System.out.println("^^^^^^  curCalDate is ^^^^^"+curCalDate.toString());
		
		System.out.println("^^^^^^  curCalDate is ^^^^^"+curCalDate.toString());
		if(Tools.isTodayDate(curCalDate)) {
			initValues();
		} else {
			FitManagerService.OneDaySleepInfo mOneDaySleepInfoNext = fit_service.getDaySleepDataFromDataBase(
					Integer.toString(curCalDate.get(Calendar.YEAR)), 
					Integer.toString(curCalDate.get(Calendar.MONTH)+1), 
					Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
			updateHistoryDaySleepView(mOneDaySleepInfoNext);
		}
		break;
	default:
		break;
	}
}

	/**
	 * Builds the share sheet after storage access is granted. Its callback adjusts content per
	 * platform: QQ gets a freshly saved screenshot path, QZone gets a title, link and text from
	 * resources, and Flickr hands off to sendFile. Other platforms get the content view set below.
	 */
	@PermissionSuccess(requestCode = Util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
	public void fileReadPermissionSucceed() {
		System.out.println("^^^^^^^^^ fileReadPermissionSucceed ^^^^^^^^");
		OnekeyShare onekeyShare = new OnekeyShare();
		onekeyShare.disableSSOWhenAuthorize();
	
		// 设置分享内容回调，点击不同平台时会回调onShare
		onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 设置分享内容
				System.out.println(" ^^^^^^^^^^^^ onShare ^^^^^^^^^platform is ^^^^^:"+platform.getName());
				if("QQ".equalsIgnoreCase(platform.getName())) {
					getandSaveCurrentImage();
					paramsToShare.setImagePath(sleepFilePath);
				} else if("QZone".equalsIgnoreCase(platform.getName())) {
					paramsToShare.setTitle(getResources().getString(R.string.share_title_sleep));
					paramsToShare.setTitleUrl("http://www.vendor.example");
					paramsToShare.setText(getResources().getString(R.string.share_text_sleep));
				} else if("Flickr".equalsIgnoreCase(platform.getName())) {
					sendFile();
				}
			}
		});
		
	   // The window's content view is given as the view to share when the callback sets nothing
	   // for the chosen platform.
	   onekeyShare.setViewToShare(getWindow().findViewById(android.R.id.content));
	   onekeyShare.show(this);
	}
	 
	@PermissionFail(requestCode = Util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
	private void fileReadPermissionFailed() {
		System.out.println("^^^^^^^^ fileReadPermissionFailed ^^^^^^^^");
	}
	
	/**
	 * Saves a screenshot first so sleepFilePath points at the new JPEG, then offers it through the
	 * system chooser as an ACTION_SEND stream with a wildcard type.
	 */
	private void sendFile() {
		System.out.println("%%%%%%%%%% sendFile %%%%%%%%%%");
		
		getandSaveCurrentImage();
		File file = new File(sleepFilePath);
		if(file!=null) {
			 System.out.println("^^^^^^ file is not null ^^^^" );
			 Intent share = new Intent(Intent.ACTION_SEND);
			 share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			 share.setType("*/*");
			 
			 startActivity(Intent.createChooser(share, "Share"));
		 }
	 }
	
	/**
	 * Draws a past day without touching the today fields. A null record shows zeros, 23:00 to
	 * 08:00, a dash grade and an empty arc. Otherwise it parses the record's string fields,
	 * derives total hours and minutes as getInitValues does, and grades them with
	 * getSleepLevelString.
	 */
	private void updateHistoryDaySleepView(FitManagerService.OneDaySleepInfo oneDaySleepInfo) {
		if(oneDaySleepInfo==null) {
			sleepHoursText.setText("0");
			sleepMinsText.setText("0");
			sleepStartTimeText.setText("23:00");
			sleepStopTimeText.setText("08:00");
			sleepQualityPercText.setText("0");
			deepSleepValueLongText.setText("0h 0min");
			lightSleepValueLongText.setText("0h 0min");
			sleepLevelValueText.setText("--");
			mMyArcsProgressBar.setProgress(0);
		} else {
			int sleep_hs = Tools.getIntFromString(oneDaySleepInfo.deep_sleep_hour)+Tools.getIntFromString(oneDaySleepInfo.light_sleep_hour)+
					(Tools.getIntFromString(oneDaySleepInfo.deep_sleep_min)+Tools.getIntFromString(oneDaySleepInfo.light_sleep_min))/60;
			sleepHoursText.setText(Integer.toString(sleep_hs));
			int sleep_ms = (Tools.getIntFromString(oneDaySleepInfo.deep_sleep_min)+Tools.getIntFromString(oneDaySleepInfo.light_sleep_min))%60;
			sleepMinsText.setText(Integer.toString(sleep_ms));
			
			sleepStartTimeText.setText(Tools.getString00FromString(oneDaySleepInfo.sleep_start_hour)+":"+Tools.getString00FromString(oneDaySleepInfo.sleep_start_min));
			sleepStopTimeText.setText(Tools.getString00FromString(oneDaySleepInfo.sleep_stop_hour)+":"+Tools.getString00FromString(oneDaySleepInfo.sleep_stop_min));
			
			sleepQualityPercText.setText(oneDaySleepInfo.sleep_perc);
			
			deepSleepValueLongText.setText(oneDaySleepInfo.deep_sleep_hour+"h"+" "+oneDaySleepInfo.deep_sleep_min+"min");
			lightSleepValueLongText.setText(oneDaySleepInfo.light_sleep_hour+"h"+" "+oneDaySleepInfo.light_sleep_min+"min");
			
			sleepLevelValueText.setText(
					getSleepLevelString(
					Tools.getIntFromString(oneDaySleepInfo.sleep_perc), 
					Tools.getIntFromString(oneDaySleepInfo.deep_sleep_hour), 
					Tools.getIntFromString(oneDaySleepInfo.deep_sleep_min), 
					sleep_hs, sleep_ms)
					);
			
			// The arc uses the same percent-to-degrees scaling as updateTexts. For example, "50"
			// gives 180.
			mMyArcsProgressBar.setProgress((int)(360*Long.parseLong(oneDaySleepInfo.sleep_perc)/100));
		}
		
		updateTodayVisibleOrNot();
	}
	
	private void getCurrentSleepDataForView() {
		fit_service.refreshToGetTodaySleepData();
	}

	/**
	 * The connect callback stores the service and registers this activity, so device packets start
	 * reaching onceDataReceived. The disconnect callback clears the field so null checks elsewhere
	 * see the loss.
	 */
	private class FitService extends FitServiceBindWrapper {
		@Override
		public void serviceConnected(FitManagerService service) {
			fit_service = service;
			System.out.println("^^^^^^^ SleepActivity connect service ,service is ^^^^:"+String.valueOf(fit_service));
			
			fit_service.registerServiceCallBack(SleepActivity.this);
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("^^^^^^^ onDestroy of SleepActivity ^^^^^^");
		// The callback is unregistered before unbinding so the service stops calling into this
		// activity, once the service has connected.
		if (fit_service != null) {
			fit_service.UnRegisterServiceCallBack(this);
		}
		service_wrapper.unbindManagerService();
	}
    
    @Override 
    public void onDeviceStatusChanged(boolean status) {
    	
    }
    
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
    	
    }
    
    @Override
	public void onDeviceInfoGot() {
    	
    }
    
    @Override
    public void onceDataReceived(byte[] data) {
    	System.out.println("^^^^^^ onceDataReceived in SleepActivity^^^^^^data is ^^^^:"+data);
    	if(data[0]==AnywayEventWatch.EVT_TODAY_SLEEP_DATA_RECEIVED) {
    		// Drops any refresh that has not run yet, so only this packet's values get drawn.
    		mHandler.removeMessages(MSG_SLEEP_DATA_REFRESHED);
    		
    		//today's sleep data
    		sleep_quality_perc = data[1]&0xff;
    		
    		sleep_start_hour = data[2]&0xff;
    		sleep_start_min = data[3]&0xff;
    		
    		sleep_stop_hour = data[4]&0xff;
    		sleep_stop_min = data[5]&0xff;
    		
    		deep_sleep_hour = data[6]&0xff;
    		deep_sleep_min = data[7]&0xff;
    		
    		light_sleep_hour = data[8]&0xff;
    		light_sleep_min = data[9]&0xff;
    		
    		// The values are saved to Config so getInitValues shows them on the next launch or the
    		// next return to today.
    		mConfig.setSleepQualityPerc(sleep_quality_perc);
    		
    		mConfig.setSleepStartHour(sleep_start_hour);
    		mConfig.setSleepStartMin(sleep_start_min);
    		
    		mConfig.setSleepStopHour(sleep_stop_hour);
    		mConfig.setSleepStopMin(sleep_stop_min);
    		
    		mConfig.setDeepSleepHour(deep_sleep_hour);
    		mConfig.setDeepSleepMin(deep_sleep_min);
    		
    		mConfig.setLightSleepHour(light_sleep_hour);
    		mConfig.setLightSleepMin(light_sleep_min);
    		
    		sleep_hours = deep_sleep_hour+light_sleep_hour+(deep_sleep_min+light_sleep_min)/60;
        	sleep_mins =  (deep_sleep_min+light_sleep_min)%60;
        	
        	sleep_level = getSleepLevelString(sleep_quality_perc, deep_sleep_hour, deep_sleep_min, sleep_hours, sleep_mins);
        	
    		// The views are updated only from the handler, not from this callback.
    		mHandler.obtainMessage(MSG_SLEEP_DATA_REFRESHED).sendToTarget();
    	}
    }
  //截取当前界面，保存为jpg文件
    public Bitmap getandSaveCurrentImage() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        
        // 1.构建Bitmap
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        
        // 2.获取屏幕
        View decorview = this.getWindow().findViewById(android.R.id.content);
        // The drawing cache must be enabled before getDrawingCache can return a bitmap of the
        // view.
        decorview.setDrawingCacheEnabled(true);
        Bitmap screenshot = decorview.getDrawingCache();
         
        try{
        	ByteArrayOutputStream stream = new ByteArrayOutputStream();
        	screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
        	byte[] jpegData = stream.toByteArray();

        	// 3.保存Bitmap        
        	String filepath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/"+ (new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())) + ".jpg";
        	sleepFilePath = filepath;
        	File file = new File(filepath);
        	// The stream is flushed and closed so the whole JPEG is on disk before a share path
        	// reads sleepFilePath.
        	FileOutputStream fileOut = new FileOutputStream(file); 
        	fileOut.write(jpegData); 
        	fileOut.flush(); 
        	fileOut.close();

        	System.out.println("&&&&&&& \u037c\u01ac\ufffd\ufffd\u0221\ufffd\u0279\ufffd &&&&&&&&");
        } catch (Exception e) {
        	System.out.println("######\ufffd\ufffd\u0221\u037c\u01ac\u02a7\ufffd\ufffd #######");
        }
        
        return screenshot;
    }
}
