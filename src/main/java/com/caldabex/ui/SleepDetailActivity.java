/*
 * Shows one month of sleep records as a 31-bar histogram, with the month's average sleep time and
 * average quality percentage beside it. onCreate binds to the fitness manager service through the
 * inner wrapper, and drawing waits until it connects: the connect callback stores the service,
 * registers this activity for callbacks and draws curCalDate. The month arrows move curCalDate and
 * redraw from the service's database. The sync button asks a connected device to refresh its
 * history and posts a redraw twelve seconds later. updateMonthView reloads daySleepInfos, which
 * the histogram and average methods then read, so those two must run after it.
 */
package com.caldabex.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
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
import com.caldabex.bluetooth.FitManagerService.OneDaySleepInfo;
import com.caldabex.bluetooth.FitManagerService.ServiceCallBack;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.util.Tools;
import com.caldabex.view.HistogramView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *
 * 睡眠详细界面
 *
 *
 */
public class SleepDetailActivity extends TitleActivityDetail implements ServiceCallBack {

	/**
	 * The message code for the delayed redraw posted after a sync request; onDestroy removes any
	 * copy still queued.
	 */
	private static final int MSG_TONGBU_HISTORY_OVER = 0;

	private ArrayList<OneDaySleepInfo> daySleepInfos = new ArrayList<OneDaySleepInfo>();
	private FitManagerService fit_service = null;
	/**
	 * Seventeen Y-axis labels, counting down from 16 to 0. isSleepTimeDigit below has one entry
	 * for each of them.
	 */
	private String[] ySteps = {"16", "15", "14", "13", "12", "11", "10", 
			"9", "8", "7", "6", "5", "4", "3", "2", "1", "0"};
	/**
	 * Holds 17 flags, one per ySteps label. What 0, 1 and 2 mean is decided by HistogramView.
	 */
	private int[] isSleepTimeDigit = new int[]{1, 0, 0, 0,
			1, 0, 0, 0,
			1, 0, 0, 0,
			1, 0, 0, 0,
			2};
	/**
	 * Holds 31 zeros, one per possible day of a month, passed to setAniProgress.
	 */
	private int[] aniProgress = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * The ceiling is 16 * 60 = 960 minutes. updateHistogramView clips bar heights to it but keeps
	 * the unclipped minutes separately.
	 */
	private int maxYValue = 16 * 60;
	private int sleepYStart = 0;
	/**
	 * This Handler is built while the activity is constructed, so it is tied to that thread's
	 * Looper. updateMonthView therefore runs on the same thread as the click handlers.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TONGBU_HISTORY_OVER:
				updateMonthView(curCalDate);
				break;
			}
		}
	};
	/**
	 * fit_service stays null until this wrapper reports a connection, and it returns to null on a
	 * disconnect.
	 */
	private FitService service_wrapper;

	/** 当前选中的月份 **/
	private Calendar curCalDate;
	private Calendar nowCalDate;



	private HistogramView	mHistogramView;
	private TextView monthCenterTitleText;
	private TextView avgMonthSleepTimeText;
	private TextView avgMonthSleepQualityPercText;

	private ImageView monthPreImg;
	private ImageView monthNextImg;
	private ImageView monthTongBuImg;
	private Animation operatingAnim;

	private Config mConfig;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_detail);

		setTitle(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window= getWindow();
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

		// Both calendars start at the current moment. Only curCalDate moves with the arrows;
		// nowCalDate is only printed.
		curCalDate = Calendar.getInstance();
		nowCalDate = Calendar.getInstance();
		service_wrapper = new FitService();
		// Binding completes later. Until serviceConnected runs, updateMonthView returns at once.
		service_wrapper.bindManagerService(SleepDetailActivity.this);

		mConfig = new Config(this);

		monthCenterTitleText = (TextView) findViewById(R.id.monthCenterTitle);
		mHistogramView = (HistogramView) findViewById(R.id.sleepHistogramView);
		mHistogramView.setMode(3);
		mHistogramView.setySteps(ySteps);
		mHistogramView.setIsYScaleDigit(isSleepTimeDigit);
		// The chart geometry comes from the screen height. On a 1920-pixel display, yStart is
		// 1920/16 = 120 and yHeight is 960 - 213 = 747.
		sleepYStart = getScreenHeight()/16;
		mHistogramView.setyStart(sleepYStart);
		int yHeight = getScreenHeight()/2 - getScreenHeight()/9;
		mHistogramView.setyHeight(yHeight);
		mHistogramView.setAniProgress(aniProgress);
		mHistogramView.setMaxYValue(maxYValue);

		mHistogramView.setYTitle(getResources().getString(R.string.sleep_time_long));

		avgMonthSleepTimeText = (TextView) findViewById(R.id.sleep_month_avg_time_value);
		avgMonthSleepQualityPercText = (TextView) findViewById(R.id.sleep_month_avg_quality_perc_value);

		monthPreImg = (ImageView) findViewById(R.id.monthPreImg);
		monthNextImg = (ImageView) findViewById(R.id.monthNextImg);
		monthTongBuImg = (ImageView) findViewById(R.id.monthTongBuImg);

		// add animation for tongbu button
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tongbu_history_15);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback was registered only once the service connected, so it is unregistered only
		// when a service reference is held.
		if (fit_service != null) {
			fit_service.UnRegisterServiceCallBack(this);
		}
		service_wrapper.unbindManagerService();
		// A redraw still waiting after a sync is dropped.
		mHandler.removeMessages(MSG_TONGBU_HISTORY_OVER);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.monthLeftTitle:
			finish();
			break;
		case R.id.monthPreImg:
			// Calendar.MONTH 0 is January, so January 2010 is the earliest month reachable. At
			// that month the back arrow does nothing.
			if (!(curCalDate.get(Calendar.YEAR) == 2010 && curCalDate.get(Calendar.MONTH) == 0)) {
				curCalDate.add(Calendar.MONTH, -1);
				updateMonthView(curCalDate);
				System.out.println("^^^^^^ monthPreImg clicked ^^^^^^^ " + "curCalDate is ^^^^:" + curCalDate);
			}
			break;
		case R.id.monthNextImg:
			System.out.println("^^^^ nowCalDate is ^^^^^:" + nowCalDate);
			// Moving forward is allowed only while an earlier month is shown. updateMonthView also
			// hides this arrow for the current month.
			if (!Tools.isThisMonth(curCalDate)) {
				System.out.println("***sleep_month_next_img clicked** not this month ***** add one month****");
				curCalDate.add(Calendar.MONTH, 1);
				updateMonthView(curCalDate);
			}
			System.out.println("^^^^^^ monthNextImg clicked ^^^^^^^ " + "the same day no change !^^^^");
			break;
		case R.id.monthTongBuImg:
			// Syncing needs both a bound service and a connected device. Otherwise a dialog
			// appears whose OK listener is empty, so the button only closes it.
			if (fit_service != null && fit_service.isDeviceConnected()) {
				fit_service.requestToRefreshHistorySleepData();
				//开始同步的动画
				monthTongBuImg.startAnimation(operatingAnim);
				// The redraw fires after a fixed 12 seconds, not when the sync reports completion.
				// Each tap queues one more message.
				mHandler.sendEmptyMessageDelayed(MSG_TONGBU_HISTORY_OVER, 12000);
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(SleepDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				ab.setMessage(R.string.device_not_connectted);
				ab.setPositiveButton(getResources().getString (R.string.ok), new DialogInterface.OnClickListener () {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ab.show();
			}
			break;
		default:
			break;
		}
	}

	private void updateMonthView(Calendar cal) {
		System.out.println("&&&&&& updateCurMonthText &&&&&&");
		// Until the service connects there is nothing to read; serviceConnected then draws
		// curCalDate.
		if (fit_service == null) {
			return;
		}
		String yearStr = Integer.toString(cal.get(Calendar.YEAR));
		// Calendar months are 0-based, so January produces the query string "1".
		String monthStr = Integer.toString(cal.get(Calendar.MONTH) + 1);
		if (Tools.isThisMonth(cal)) {
			monthCenterTitleText.setText(R.string.this_month);
			monthNextImg.setVisibility(View.INVISIBLE);
		} else {
			// The title is built from curCalDate rather than cal. Every caller passes curCalDate,
			// so the two agree.
			monthCenterTitleText.setText(Tools.parseCalendarToYearMonth(curCalDate));
			monthNextImg.setVisibility(View.VISIBLE);
		}

		//get history sleepInfos from database
		daySleepInfos.clear();
		// The field is replaced by the list the service returns. updateHistogramView and
		// getAvgMonthSleepValues read it right after.
		daySleepInfos = fit_service.getMonthSleepDataFromDataBase(yearStr, monthStr);
		System.out.println("&&&&&&&& daySleepInfos got in SleepDetailActivity &&&&& size is :" + daySleepInfos.size());
		for (OneDaySleepInfo oneDaySleepInfo : daySleepInfos) {
			System.out.println("&&&&&&& year :" + oneDaySleepInfo.sleep_year 
					+ " month: " + oneDaySleepInfo.sleep_month 
					+ " day: " + oneDaySleepInfo.sleep_day 
					+ "&&&& quality perc &&:" + oneDaySleepInfo.sleep_perc 
					+ "&&&& sleep_time &&&&:");

		}

		updateHistogramView();
		getAvgMonthSleepValues();
	}

	/**
	 * Averages are taken over the records present, not over the days in the month. With no
	 * records, both fields show zero.
	 */
	private void getAvgMonthSleepValues() {
		System.out.println("^^^^^^ getAvgMonthSleepValues ^^^^^^");
		//avg sleep time and quality
		if (daySleepInfos.size() == 0) {
			avgMonthSleepTimeText.setText("0h 0min");
			avgMonthSleepQualityPercText.setText("0");
		} else {
			int sum_sleep_hour = 0;
			int sum_sleep_min = 0;
			int sum_sleep_quality_perc = 0;
			for (OneDaySleepInfo mOneDaySleepInfo : daySleepInfos) {
				// Hours and minutes are summed separately, so the minute total can pass 59. The
				// line below folds it into the hour total.
				sum_sleep_hour += (Tools.getIntFromString(mOneDaySleepInfo.deep_sleep_hour) 
						+ Tools.getIntFromString(mOneDaySleepInfo.light_sleep_hour));
				sum_sleep_min += (Tools.getIntFromString(mOneDaySleepInfo.deep_sleep_min) 
						+ Tools.getIntFromString(mOneDaySleepInfo.light_sleep_min));
				sum_sleep_quality_perc += Tools.getIntFromString(mOneDaySleepInfo.sleep_perc);
			}
			// Example with two records, 7h30 and 8h45: the total is 15*60+75 = 975 minutes, and
			// 975/2 = 487, shown as "8h 7min". Integer division truncates each average.
			int avg_sleep_hour = ((sum_sleep_hour * 60 + sum_sleep_min)/daySleepInfos.size())/60;
			int avg_sleep_min = ((sum_sleep_hour * 60 + sum_sleep_min)/daySleepInfos.size()%60);
			int avg_sleep_perc = sum_sleep_quality_perc/daySleepInfos.size();

			avgMonthSleepTimeText.setText(avg_sleep_hour+"h"+" "+avg_sleep_min+"min");
			avgMonthSleepQualityPercText.setText(Integer.toString(avg_sleep_perc));
		}
	}

	/**
	 * Slot i of both arrays is day i+1. For each day the first matching record wins, because of
	 * the break below. Records whose day falls outside 1 to 31 are never matched.
	 */
	private void updateHistogramView() {
		System.out.println("^^^^^^^^ updateHistogramView ^^^^^^");
		int[] progress = new int[31];
		int[] realSleepValue = new int[31];
		//initiate the progress
		for (int i = 0; i < 31; i++) {
			progress[i] = 0;
			realSleepValue[i] = 0;
		}
		//set the progress, using the first record of each day
		for (int i = 0; i < progress.length; i++) {
			if (daySleepInfos.size() > 0) {
				for (OneDaySleepInfo mOneDaySleepInfo : daySleepInfos) {
					// Integer.parseInt, unlike Tools.getIntFromString, throws
					// NumberFormatException when sleep_day is not a plain number.
					if (Integer.parseInt(mOneDaySleepInfo.sleep_day) == (i + 1)) {
						int sleep_hour = Tools.getIntFromString(mOneDaySleepInfo.deep_sleep_hour) + Tools.getIntFromString(mOneDaySleepInfo.light_sleep_hour);
						int sleep_min = Tools.getIntFromString(mOneDaySleepInfo.deep_sleep_min) + Tools.getIntFromString(mOneDaySleepInfo.light_sleep_min);
						progress[i] = sleep_hour * 60 + sleep_min;
						realSleepValue[i] = sleep_hour * 60 + sleep_min;
						// A day of 17h10 gives 1030 minutes: progress is clipped to 960, while
						// realSleepValue keeps 1030.
						if (progress[i] > maxYValue) progress[i] = maxYValue;
						break;
					}
				}
			}
		}
		System.out.println("&&&&&& get the progress for new Histogram &&&," + "progress is &&&:" + progress.toString());
		mHistogramView.setProgress(progress);
		mHistogramView.setRealValue(realSleepValue);
		mHistogramView.start(2);
	}

	private int getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}

	/**
	 * Reads the default display's pixel height afresh on every call. onCreate calls it three
	 * times.
	 */
	private int getScreenHeight() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.heightPixels;
	}

	private class FitService extends FitServiceBindWrapper {
		@Override
		public void serviceConnected(FitManagerService service) {
			System.out.println("^^^^^^ SleepDetailAcitivity connected service ^^^^^^");
			fit_service = service;
			System.out.println("^^^^^^^ fit_service in SleepDetailActivity is ^^^^^:"+String.valueOf(fit_service));
			fit_service.registerServiceCallBack(SleepDetailActivity.this);
			// Earlier calls to updateMonthView returned early, so the first real draw happens
			// here.
			updateMonthView(curCalDate);
		}
		@Override
		public void serviceDisconnected() {
			// From here on, updateMonthView does nothing and the sync button shows the
			// not-connected dialog, until the service connects again.
			fit_service = null;
		}
	}

	/**
	 * All four ServiceCallBack methods have empty bodies, so device events do not change this
	 * screen. Redraws come only from the arrows, the connect callback and the delayed message.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {

	}

	@Override
	public void onDeviceStatusChanged(boolean status) {

	}

	@Override
	public void onceDataReceived(byte[] data) {

	}

	@Override
	public void onDeviceInfoGot() {

	}
}
