/*
 * Shows one month of daily step and calorie totals as two bar charts, and lets the user move
 * between months or ask the device to refresh its history. The FitService wrapper binds
 * FitManagerService. When it connects, it registers this activity as a callback and draws the
 * month held in curCalDate. Drawing loads that month's records from the service's database.
 * updateHistogramView then scales each day onto a 0..1100 chart range and hands the result to the
 * two histogram views. The arrows and the sync image change curCalDate or request a refresh, then
 * post UPDATE_MONTH_HISTORY_VIEW to mHandler, which redraws through updateMonthSportView.
 */
package com.caldabex.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivityDetail;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.util.Tools;
import com.caldabex.view.HistogramView;
import com.caldabex.view.KcalHistogramView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class SportsDetailActivity extends TitleActivityDetail implements
		View.OnClickListener, FitManagerService.ServiceCallBack {

	/**
	 * The only message code mHandler handles; each post redraws the month in curCalDate as it is
	 * when the message runs.
	 */
	private static final int UPDATE_MONTH_HISTORY_VIEW = 0;
	
	private ImageView monthPreImg;
	private ImageView monthNextImg;
	private ImageView monthTongBuImg;
	
	private TextView centerTitleText;
	
	/**
	 * Loaded from R.anim.tongbu_history_30 with a linear interpolator and played on monthTongBuImg
	 * when a refresh is requested.
	 */
	private Animation operatingAnim;
	
	/**
	 * fit_service holds the bound service from serviceConnected until serviceDisconnected, and is
	 * null before and after.
	 */
	private FitService service_wrapper;
	private FitManagerService fit_service = null;
	
	/**
	 * curCalDate is the month on screen and is moved by the arrows; nowCalDate is captured once in
	 * onCreate and caps forward navigation at that month.
	 */
	private Calendar curCalDate;
	private Calendar nowCalDate;
	
	/**
	 * Replaced by each database read in updateMonthSportView and scanned by updateHistogramView.
	 */
	private ArrayList<FitManagerService.OneDaySportInfo> daySportInfos = new ArrayList<FitManagerService.OneDaySportInfo>();
	
	public String chartTitle = "";
	
	private Config mConfig;
	
	private HistogramView stepsHistogramView;
	private KcalHistogramView kcalHistogramView;
	/**
	 * Axis labels, top to bottom. The 12 labels give 11 intervals of 100 units on the 0..1100
	 * scale, so 10000 sits at 500, 30000 at 900 and 100000 at 1100, matching the piecewise mapping
	 * in updateHistogramView.
	 */
	private String[] ySteps = {"100000","65000","30000","25000","20000","15000","10000","8000","6000","4000","2000","0"}; 
	/**
	 * Matches ySteps index for index, with 12 entries each; HistogramView interprets the values.
	 */
	private int[] isYStepsDigit = {1,0,1,0,1,0,1,1,1,1,1,2};
	/**
	 * Calorie labels on the same 100-unit intervals: 500 sits at 500, 1000 at 700 and 5000 at
	 * 1100, as in the kcal mapping.
	 */
	private String[] kcalYSteps = {"5000","4000","3000","2000","1000","750","500","400","300","200","100","0"}; 
	private int[] isKcalDigit = {1,0,1,0,1,0,1,1,1,1,1,2};
	private int stepsYStart = 0;
	private int stepsXStart = 50;
	private int kcalXStart = 50;
	private int kcalYStart;
	/**
	 * 31 slots, one per possible day of a month, handed to the views in onCreate.
	 */
	private int[] aniProgressStep = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	private int[] aniProgressKcal = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Top of the scaled range for the steps chart; the steps breakpoints 500 and 900 come from
	 * 1100*5/11 and 1100*9/11.
	 */
	private int maxYValue = 1100;
	private int real_maxYValue = 100;
	private int kcalMaxYValue = 1100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_sports_detail);
		
		System.out.println("****** onCreate in SportsDetailActivity ******");
		
		setTitle(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(
				R.drawable.static_nonl));
		
		// Nothing is drawn in onCreate; the first draw is left to serviceConnected, which uses the
		// views looked up below.
		service_wrapper = new FitService();
		service_wrapper.bindManagerService(this);
		
		mConfig = new Config(this);
		
		curCalDate = Calendar.getInstance();
		nowCalDate = Calendar.getInstance();
		
		System.out.println("**** curCalDate is ******:" + curCalDate);
		
		monthPreImg = (ImageView) findViewById(R.id.monthPreImg);
		monthNextImg = (ImageView) findViewById(R.id.monthNextImg);
		monthTongBuImg = (ImageView) findViewById(R.id.monthTongBuImg);
		
		centerTitleText = (TextView) findViewById(R.id.monthCenterTitle);
		
		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.tongbu_history_30);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		stepsHistogramView = (HistogramView) findViewById(R.id.stepsHistogramView);
		stepsHistogramView.setMode(1);
		stepsHistogramView.setySteps(ySteps);
		// Chart geometry comes from the screen height with integer division. For a 1920-pixel
		// height, the steps chart starts at 120 with height 960-274=686. The kcal chart starts at
		// 960+213=1173 with height 960-384=576.
		stepsYStart = getScreenHeight() / 16;
		stepsHistogramView.setyStart(stepsYStart);
		stepsHistogramView.setxStart(stepsXStart);
		stepsHistogramView.setYTitle(getResources().getString(R.string.steps_k));
		
		System.out.println("^^^^^^^ screenHeight \ufffd\u07f6\ufffd\u03aa^^^^^^^:" + getScreenHeight());
		System.out.println("^^^^^^^ screenWidth \ufffd\ufffd\ufffd\u03aa^^^^^^^^:" + getScreenWidth());
		
		int stepsYHeight = getScreenHeight()/2 - getScreenHeight()/7;
		stepsHistogramView.setyHeight(stepsYHeight);
		stepsHistogramView.setIsYScaleDigit(isYStepsDigit);
		stepsHistogramView.setAniProgress(aniProgressStep);
		stepsHistogramView.setMaxYValue(maxYValue);
		
		kcalHistogramView = (KcalHistogramView) findViewById(R.id.kcalHistogramView);
		kcalHistogramView.setMode(2);
		kcalHistogramView.setySteps(kcalYSteps);
		kcalHistogramView.setIsYScaleDigit(isKcalDigit);
		kcalYStart = getScreenHeight()/2 + getScreenHeight()/9;
		kcalHistogramView.setyStart(kcalYStart);
		kcalHistogramView.setxStart(kcalXStart);
		kcalHistogramView.setYTitle(getResources().getString(R.string.calories_burned_kcal));
		
		int kcalYHeight = getScreenHeight()/2 - getScreenHeight()/5;
		kcalHistogramView.setyHeight(kcalYHeight);
		kcalHistogramView.setAniProgress(aniProgressKcal);
		kcalHistogramView.setMaxYValue(kcalMaxYValue);
		kcalHistogramView.setNeedGrayLine(true);
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (fit_service != null)
		{
			fit_service.UnRegisterServiceCallBack(this);
		}
		// Unbinding runs even if the service never connected, but unregistering needs a live
		// fit_service. A redraw still waiting after a sync is dropped.
		service_wrapper.unbindManagerService();
		mHandler.removeMessages(UPDATE_MONTH_HISTORY_VIEW);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("^^^^^ onResume ^^^^^");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.monthLeftTitle:			
			finish();	
			break;
		case R.id.monthPreImg:
			// Going back stops at the hard-coded earliest year and month. Otherwise curCalDate
			// steps back one month, with Calendar rolling the year as needed, and a redraw is
			// posted.
			if ( !((curCalDate.get(Calendar.YEAR) == 2010) && (curCalDate.get(Calendar.MONTH) == Calendar.JANUARY)) )
			{
				curCalDate.add(Calendar.MONTH, -1);
				mHandler.obtainMessage(UPDATE_MONTH_HISTORY_VIEW).sendToTarget();
				System.out.println("^^^^^^ walking_date_pre_img clicked ^^^^^^^ curCalDate is ^^^^:"+curCalDate);
			}		 
			break;
		case R.id.monthNextImg:
			System.out.println("^^^^^ walking_month_next_img ^^^^^^^clicked ^^^^^^^");
			System.out.println("^^^^ nowCalDate is ^^^^^:" + nowCalDate);
			// Moving forward is allowed only while curCalDate is before nowCalDate's year and
			// month; updateMonthSportView also hides this arrow on the current month.
			if ( !((curCalDate.get(Calendar.YEAR) == nowCalDate.get(Calendar.YEAR)) && (curCalDate.get(Calendar.MONTH) == nowCalDate.get(Calendar.MONTH)))) 
			{
				System.out.println("***walking_date_next_img clicked** not today ***** add one day****");
				
				curCalDate.add(Calendar.MONTH, 1);
				mHandler.obtainMessage(UPDATE_MONTH_HISTORY_VIEW).sendToTarget();
				
			} 
			System.out.println("^^^^^^ walking_date_next_img clicked ^^^^^^^ the same day no change !^^^^");				
			
			break;
		case R.id.monthTongBuImg:
			// fit_service is set only in serviceConnected; until then the device counts as not
			// connected.
			if(fit_service != null && fit_service.isDeviceConnected())
			{
				fit_service.requestToRefreshHistorySportData();
				
				monthTongBuImg.startAnimation(operatingAnim);
				
				// The redraw follows the refresh request after a fixed 12000 ms, and no callback
				// in this class triggers it sooner; onDestroy drops it if it is still pending.
				mHandler.sendEmptyMessageDelayed(UPDATE_MONTH_HISTORY_VIEW, 12000);
			}
			else
			{
				// With no connected device, the dialog's OK button only dismisses it and no
				// refresh is requested.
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
		}
	}
	
	private void updateMonthSportView(Calendar cal)
	{
		// Until the service connects there is nothing to read; serviceConnected then draws
		// curCalDate.
		if (fit_service == null)
			return;
		
		// The current month shows the this_month string and hides the next arrow, since there is
		// no later month to move to; other months show the year and month formatted by Tools.
		if ( Tools.isThisMonth(cal) )
		{
			centerTitleText.setText(R.string.this_month);
			monthNextImg.setVisibility(View.INVISIBLE);
		} 
		else 
		{
			centerTitleText.setText(Tools.parseCalendarToYearMonth(cal));
			monthNextImg.setVisibility(View.VISIBLE);
		}
		
		daySportInfos.clear();
		// Calendar.MONTH is zero-based, so March (2) is requested as "3"; year and month are both
		// passed as decimal strings.
		daySportInfos = fit_service.getMonthSportDataFromDataBase(Integer.toString(cal.get(Calendar.YEAR)), Integer.toString(cal.get(Calendar.MONTH)+1));
				
		System.out.println("&&&&&&&& daySportInfos got in SportDetailActivity &&&&& size is :" + daySportInfos.size());
		
		System.out.println("^^^^^^^ daySportInfos size is ^^^^:" + daySportInfos.size());
		
		updateHistogramView();
		
		
	}
	
	/**
	 * Built with the looper of the thread that constructs the activity, so redraws posted from
	 * clicks or the delayed refresh run there, one at a time.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MONTH_HISTORY_VIEW:
				updateMonthSportView(curCalDate);
				break;
			}
		}

	};
	
	/**
	 * Required by ServiceCallBack; this screen takes no action on these device events.
	 */
	@Override
	public void onDeviceStatusChanged(boolean connect) {
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
	}

	@Override
	public void onceDataReceived(byte[] data) {
	}

	@Override
	public void onDeviceInfoGot() {
	}

	
	/**
	 * Moves fit_service between null and the live service; registration happens here, so onDestroy
	 * unregisters only after this has run.
	 */
	private class FitService extends FitServiceBindWrapper {

		@Override
		public void serviceConnected(FitManagerService service) {
			System.out
					.println("^^^^^^ SportsDetailAcitivity connected service ^^^^^^");
			fit_service = service;
			
			System.out
					.println("^^^^^^^ fit_service in SportsDetailActivity is ^^^^^:" + String.valueOf(fit_service));
			
			fit_service.registerServiceCallBack(SportsDetailActivity.this);
			
			// Draws whatever month curCalDate holds now, which can differ from the current month
			// if an arrow was pressed before the connection.
			updateMonthSportView(curCalDate);
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}

	}
	
	/**
	 * Fills 31-slot arrays from daySportInfos. For each day index i, every record is checked, and
	 * a record whose day parses to i+1 fills slot i. Days without a record stay 0, and day strings
	 * outside 1..31 never match. A later record for the same day overwrites an earlier one. Steps
	 * and kcal are each mapped piecewise onto 0..1100, and the raw values go to the views
	 * alongside the scaled ones.
	 */
	private void updateHistogramView()
	{
		System.out.println("^^^^^^^^ updateHistogramView ^^^^^^");
		
		int[] progressSteps = new int[31];
		int[] progressKcal = new int[31];
		long[] realStepsValue = new long[31];
		double[] realKcalValue = new double[31];
		for (int i =0; i < 31; i++)
		{
			progressSteps[i] = 0;
			progressKcal[i] = 0;
			realStepsValue[i] = 0;
			realKcalValue[i] = 0.0;
		}
		for (int i = 0; i < progressSteps.length; i++ )
		{
			if ( daySportInfos.size() > 0)
			{
				for (FitManagerService.OneDaySportInfo mOneDaySportInfo: daySportInfos) 
				{
					// A non-numeric day, steps or kcal string throws NumberFormatException out of
					// this method.
					if ( (Integer.parseInt(mOneDaySportInfo.day)-1) == i )
					{
					   realStepsValue[i] = Long.parseLong(mOneDaySportInfo.steps);
						
						System.out.println(mOneDaySportInfo.month + "\ufffd\ufffd" + mOneDaySportInfo.day + "\ufffd\ufffd:" + realStepsValue[i] + "\ufffd\ufffd\ufffd\ufffd");

						// piecewise scale: 0-10000, 10000-30000 and 30000-100000 steps
						if (realStepsValue[i] < 10000) 
						{
							System.out.println("^^^^^^^^ \u0421\ufffd\ufffd10000 \ufffd\ufffd^^^^^^^");
							// Long arithmetic truncates: 6000 steps gives 6000*500/10000 = 300.
							progressSteps[i] = (int) (realStepsValue[i] * 5*100/10000);
						} 
						else if (realStepsValue[i] < 30000) 
						{
							System.out.println("^^^^^^^^ \u0421\ufffd\ufffd30000 \ufffd\ufffd^^^^^^^");
							// For 20000 steps, 1100*5/11 = 500 plus 10000*400/20000 = 200, giving
							// 700.
							progressSteps[i] = maxYValue
									* 5
									/ 11
									+ (int) ((realStepsValue[i] - 10000)
											* 4
											* 100 / 20000);
						} 
						else if (realStepsValue[i] < 100000) 
						{
							System.out.println("^^^^^^^^ \u0421\ufffd\ufffd100000 \ufffd\ufffd^^^^^^^");
							// For 65000 steps, 1100*9/11 = 900 plus 35000*200/70000 = 100, giving
							// 1000.
							progressSteps[i] = maxYValue
									* 9
									/ 11
									+ (int) ((realStepsValue[i] - 30000)
											* 2
											* 100 / 70000);
						} 
						else 
						{
							System.out.println("^^^^^^^^ \ufffd\ufffd\ufffd\u06b5\ufffd\ufffd\ufffd100000 \ufffd\ufffd^^^^^^^");
							progressSteps[i] = maxYValue;
						}
						
						System.out.println("###### progressSteps is ######:" + progressSteps[i]);
						
						realKcalValue[i] = Double.parseDouble(mOneDaySportInfo.kcal);
						
						// The BigDecimal copy only chooses the band; the scaling uses the double,
						// and the int cast truncates it.
						BigDecimal realKcalValueDecimal = new BigDecimal(Double.parseDouble(mOneDaySportInfo.kcal));
						BigDecimal decimalKcal500 = new BigDecimal(500);
						BigDecimal decimalKcal1000 = new BigDecimal(1000);
						BigDecimal decimalKcal5000 = new BigDecimal(5000);
						
						System.out.println(mOneDaySportInfo.month + "\ufffd\ufffd" + mOneDaySportInfo.day + "\ufffd\ufffd:" + realKcalValue[i] + "\u01e7\ufffd\ufffd\ufffd\ufffd");

						if (realKcalValueDecimal.compareTo(decimalKcal500) == -1) {
							System.out.println("^^^^^^ \u0421\ufffd\ufffd500\u01e7\ufffd\ufffd ^^^^^");
							// Below 500 kcal the chart unit equals the kcal value, so 250 kcal
							// gives 250.
							progressKcal[i] = (int) (realKcalValue[i]*5*100/500);
						} 
						else if (realKcalValueDecimal.compareTo(decimalKcal1000) == -1) {
							System.out.println("^^^^^^ \u0421\ufffd\ufffd1000\u01e7\ufffd\ufffd ^^^^^");
							// For 750 kcal, 250*2*100/500 = 100, plus 500, giving 600.
							progressKcal[i] = (int) (((realKcalValue[i] - 500) * 2) * 100 / 500)
									+ 500;
						} else if (realKcalValueDecimal.compareTo(decimalKcal5000) == -1) {
							System.out.println("^^^^^^ \u0421\ufffd\ufffd5000\u01e7\ufffd\ufffd ^^^^^");
							// For 3000 kcal, 2000*4*100/4000 = 200, plus 700, giving 900.
							progressKcal[i] = (int) (((realKcalValue[i] - 1000) * 4)
									* 100 / 4000) + 700;
						} else {
							System.out.println("^^^^^^ \ufffd\ufffd\ufffd\u06bb\ufffd\ufffd\ufffd\ufffd5000\u01e7\ufffd\ufffd ^^^^^");
							progressKcal[i] = kcalMaxYValue;
						}
						
						System.out.println("&&&&&& progress &&:" + i + " &&&& got the value from month: " + mOneDaySportInfo.month + "  &&& value is &&:" + progressSteps[i]);
						
					}
					
				}
			}

		}
		

		// Both the progress and real arrays are set on each view before start is called on either.
		stepsHistogramView.setProgress(progressSteps);
		stepsHistogramView.setRealValue(realStepsValue);
		kcalHistogramView.setProgress(progressKcal);
		kcalHistogramView.setRealValue(realKcalValue);
		
		stepsHistogramView.start(2);
		kcalHistogramView.start(2);
		
	}
	
	
	private int getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}

	private int getScreenHeight() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.heightPixels;
	}
	
	
}
