/*
 * Shows one day of step, calorie, distance and time figures, split into walking and running.
 * Today's figures start from values saved in Config. They are replaced by packets that the bound
 * FitManagerService passes to onceDataReceived, where a run packet sets the totals and posts a
 * handler message that redraws and saves them. curCalDate holds the day on screen: past days come
 * from the service's database lookup, and moving back to today reloads the saved values.
 * fit_service stays null until the bind wrapper connects. Sharing first asks for storage
 * permission, then saves a screenshot for the share targets.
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
import android.util.DisplayMetrics;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class WalkingActivity extends TitleActivity2 implements
		FitManagerService.ServiceCallBack {

	/**
	 * Title bar texts. updateTodayVisibleOrNot puts the day title in the center and makes the
	 * right text read History or Today.
	 */
	private TextView leftTitleText;
	private TextView centerTitleText;
	private TextView rightTitleText;
	/**
	 * The sync and share icons are shown only on today's view. The two arrows step the shown day
	 * one back or one forward.
	 */
	private ImageView tongBuImg;
	private ImageView shareImg;
	private ImageView dayPreImg;
	private ImageView dayNextImg;
	
	/**
	 * Rotation played on the sync icon. The tongbu_30s variant is used while Config reports a new
	 * day.
	 */
	private Animation operatingAnim;
	private Animation operatingAnim_30s;

	/**
	 * Owns the bind to FitManagerService. fit_service is the bound instance, set in
	 * serviceConnected and cleared in serviceDisconnected.
	 */
	private FitService service_wrapper;
	private FitManagerService fit_service = null;

	/**
	 * Today's totals. steps is walk plus run steps once a run packet arrives, and finishedPerc is
	 * a whole percent of targetSteps, e.g. 4500 of 10000 gives 45.
	 */
	private long steps;
	private double kcal;
	private long targetSteps;
	private int finishedPerc;
	private TextView stepsValueText;
	private TextView caloriesValueText;
	private TextView targetValueText;
	private TextView finishedPercValueText;
	private TextView sportDistanceLabelText;

	/**
	 * Today's walk and run breakdown, written to Config by saveValues and read back by
	 * getInitValues. Both km and miles are kept, and the measure setting picks which one is shown.
	 */
	private long walkSteps;
	private double walkDisKm;
	private double walkDisMiles;
	private double walkKcal;
	private int walkHours;
	private int walkMins;
	private long runSteps;
	private double runDisKm;
	private double runDisMiles;
	private double runKcal;
	private int runHours;
	private int runMins;
	
	private TextView walkStepsValText;
	private TextView walkDistanceValText;
	private TextView walkCaloriesValText;
	private TextView walkTimeValText;
	private TextView runStepsValText;
	private TextView runDistanceValText;
	private TextView runCaloriesValText;
	private TextView runTimeValText;

	private MyArcsProgressBar mMyArcsProgressBar;
	private FlatButton footer_walking_btn;
	
	private Config mConfig;
	/**
	 * Path of the last screenshot written by getandSaveCurrentImage, handed to the share targets.
	 */
	private String sportFilePath;
	/**
	 * Day on screen. Tools.isTodayDate compares it with today to choose between the live values
	 * and database lookups.
	 */
	private Calendar curCalDate;
	/**
	 * What-code of the message onceDataReceived posts after a run packet.
	 */
	private final static int MSG_SPORT_TODAY_DATA_REFRESHED = 0;
	/**
	 * This no-argument Handler is created while the activity is constructed, so it uses the main
	 * thread's looper and the redraw and Config writes below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SPORT_TODAY_DATA_REFRESHED:
				todayDataRefreshed();

				// if it is a new day today,
				// we need to request to refresh history sport data and update history sport data ui
				// after the last data has been refreshed.
				if (mConfig.getSportIsNewDay()) {
					fit_service.requestToRefreshHistorySportData();
					// Clearing the flag keeps the history refresh to one request per new day. It
					// also sends the sync icon back to the short animation.
					mConfig.setSportIsNewDay(false);
				}
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walking);

		setTitle(R.string.data_in_detail, R.string.sport_today,
				R.string.today, this);

		// Makes the status and navigation bars translucent on KitKat and later. The tint manager
		// then paints a drawable behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(
				R.drawable.static_nonl));

		leftTitleText = (TextView) findViewById(R.id.leftTitle);
		centerTitleText = (TextView) findViewById(R.id.centerTitle);
		rightTitleText = (TextView) findViewById(R.id.rightTitle);

		// Each clickable view has this activity as its listener, so every tap is routed through
		// onClick.
		tongBuImg = (ImageView) findViewById(R.id.todayTongBuImg);
		tongBuImg.setOnClickListener(this);
		shareImg = (ImageView) findViewById(R.id.todayShareTopImg);
		shareImg.setOnClickListener(this);
		dayPreImg = (ImageView) findViewById(R.id.day_pre_button);
		dayPreImg.setOnClickListener(this);
		dayNextImg = (ImageView) findViewById(R.id.day_next_button);
		dayNextImg.setOnClickListener(this);
		// Binding is asynchronous, and fit_service stays null until FitService.serviceConnected
		// runs.
		service_wrapper = new FitService();
		service_wrapper.bindManagerService(this);
		System.out.println("**** walking activity created *****");
		sportDistanceLabelText = (TextView) findViewById(R.id.sport_distance_label);

		stepsValueText = (TextView) findViewById(R.id.circle_steps_value);
		caloriesValueText = (TextView) findViewById(R.id.circle_calories_value);
		targetValueText = (TextView) findViewById(R.id.target_steps_value);
		finishedPercValueText = (TextView) findViewById(R.id.finished_percent_value);
		walkStepsValText = (TextView) findViewById(R.id.sport_walk_steps_value);
		walkDistanceValText = (TextView) findViewById(R.id.sport_walk_distance_value);
		walkCaloriesValText = (TextView) findViewById(R.id.sport_walk_calories_value);
		walkTimeValText = (TextView) findViewById(R.id.sport_walk_time_value);
		runStepsValText = (TextView) findViewById(R.id.sport_run_steps_value);
		runDistanceValText = (TextView) findViewById(R.id.sport_run_distance_value);
		runCaloriesValText = (TextView) findViewById(R.id.sport_run_calories_value);
		runTimeValText = (TextView) findViewById(R.id.sport_run_time_value);

		mMyArcsProgressBar = (MyArcsProgressBar) findViewById(R.id.stepsProgressBar);

		findViewById(R.id.main_menu).setOnClickListener(this);
		findViewById(R.id.sleep).setOnClickListener(this);
		findViewById(R.id.my_param).setOnClickListener(this);

		// Highlights the footer's sport button for this screen. The branches in onClick that leave
		// for another screen reset it.
		footer_walking_btn = (FlatButton) findViewById(R.id.walking);
		footer_walking_btn.setBackground(getResources().getDrawable(
				R.drawable.footer_bg_pressed));
		footer_walking_btn.setImage(R.drawable.footer_sport_icon_pressed);
		mConfig = new Config(this);
		
		// The same case-insensitive "metric" check appears in updateTexts and
		// updateHistoryDayView. Any other value is treated as miles.
		if (mConfig.getMeasureValue().equalsIgnoreCase("metric")) {
			sportDistanceLabelText.setText(R.string.sport_distance_label_KM);
		} else {
			sportDistanceLabelText
					.setText(R.string.sport_distance_label_Mile);
		}
		// curCalDate must be set before initValues, because updateTexts ends in
		// updateTodayVisibleOrNot, which reads it.
		curCalDate = Calendar.getInstance();
		initValues();
		
		// Both animations share one linear interpolator, so the icon spins at a constant speed.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tongbu);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		operatingAnim_30s = AnimationUtils.loadAnimation(this, R.anim.tongbu_30s);
		operatingAnim_30s.setInterpolator(lin);
		
		String fontPath = "fonts/calibrib.ttf";
		// Custom fonts from assets are applied to the circle and data layouts on every Android
		// release except 4.4.2, which keeps the default typefaces.
		if (!android.os.Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2")) {
			FontUtils.getInstance().replaceFontFromAsset(
					findViewById(R.id.walking_circle_layout_root), fontPath);
			FontUtils.getInstance().replaceFontFromAsset(
					findViewById(R.id.walking_data_root), fontPath);
			View root0, root1;
			root0 = findViewById(R.id.walking_circle_layout_root);
			root1 = findViewById(R.id.walking_data_root);
			String font_path = "fonts/calibri.ttf";
			Tools.initRootAsCalibri(root0, font_path);
			Tools.initRootAsCalibri(root1, font_path);
		}
		
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
		System.out.println("^^^^^^^totalMemory is :" + totalMemory / 1024 / 8 + "KB");
		System.out.println("^^^^^^^freeMemory is :" + freeMemory / 1024 / 8 + "KB");
		System.out.println("^^^^^^^maxMemory is :" + maxMemory / 1024 / 8 + "KB");		
	}

	/**
	 * Loads the saved today values and shows them. Runs on create and whenever the view returns to
	 * today.
	 */
	private void initValues() {
		getInitValues();
		updateTexts();
	}
	
	private void getInitValues() {
		// These values were saved after the last completed sync, so the screen has figures before
		// any packet arrives.
		steps = mConfig.getSportSteps();
		kcal = Tools.getDoubleFromFloat(mConfig.getSportKcal());
		targetSteps = mConfig.getParamGoalSteps();
		// Integer division truncates: 7350 steps of a 10000 goal gives 73.
		finishedPerc = (int) (steps * 100 / targetSteps);

		walkSteps = mConfig.getWalkSteps();
		walkDisKm = Tools.getDoubleFromFloat(mConfig.getWalkDisKm());
		walkDisMiles = Tools.getDoubleFromFloat(mConfig.getWalkDisMile());
		walkKcal = Tools.getDoubleFromFloat(mConfig.getWalkKcal());
		walkHours = mConfig.getWalkTimeHour();
		walkMins = mConfig.getWalkTimeMin();
		runSteps = mConfig.getRunSteps();
		runDisKm = Tools.getDoubleFromFloat(mConfig.getRunDisKm());
		runDisMiles = Tools.getDoubleFromFloat(mConfig.getRunDisMile());
		runKcal = Tools.getDoubleFromFloat(mConfig.getRunKcal());
		runHours = mConfig.getRunTimeHour();
		runMins = mConfig.getRunTimeMin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback is removed before unbinding, so the service stops calling into this
		// finished activity, once the service has connected.
		if (fit_service != null) {
			fit_service.UnRegisterServiceCallBack(this);
		}
		// The wrapper is unbound whether or not the connection ever completed.
		service_wrapper.unbindManagerService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title opens SportsDetailActivity.
		case R.id.leftTitle:
			Intent intent = new Intent(WalkingActivity.this,
					SportsDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.rightTitle:
			// On today's view the right title reads History and opens a date picker. On a past day
			// it reads Today and jumps back to today.
			if (Tools.isTodayDate(curCalDate)) {
				final LayoutInflater inflater = LayoutInflater.from(this);
				View mDialogView = inflater.inflate(R.layout.layout_date_picker, null);
				final MyNumberPicker yearPicker = (MyNumberPicker) mDialogView.findViewById(R.id.yearPicker);
				final MyNumberPicker monthPicker = (MyNumberPicker) mDialogView.findViewById(R.id.monthPicker);
				final MyNumberPicker dayPicker = (MyNumberPicker) mDialogView.findViewById(R.id.dayPicker);
				Button okBtn = (Button) mDialogView.findViewById(R.id.okBtn);
				Button cancelBtn = (Button) mDialogView.findViewById(R.id.cancelBtn);

				// setMaxMinValue takes the maximum first. curCalDate is today here, so years run
				// from 2010 to this year, and month and day start capped at today's so no future
				// date is offered.
				yearPicker.setMaxMinValue(curCalDate.get(Calendar.YEAR), 2010);
				monthPicker.setMaxMinValue(curCalDate.get(Calendar.MONTH) + 1, 1);
				dayPicker.setMaxMinValue(curCalDate.get(Calendar.DAY_OF_MONTH), 1);

				yearPicker.setNumberValue(curCalDate.get(Calendar.YEAR));
				monthPicker.setNumberValue(curCalDate.get(Calendar.MONTH) + 1);
				dayPicker.setNumberValue(curCalDate.get(Calendar.DAY_OF_MONTH));

				yearPicker.setOnNumberChangedListener(new MyNumberPicker.OnNumberChangeListener() {
					@Override
					public void onNumberChange(int number) {
						// Back in the current year, the months stop at today's month, and a month at
						// or past it is clamped to today's month and day, keeping the selection out
						// of the future.
						if (number == curCalDate.get(Calendar.YEAR)) {
							yearPicker.setNumberValue(curCalDate.get(Calendar.YEAR) );
							monthPicker.setMaxMinValue(curCalDate.get(Calendar.MONTH) + 1, 1);
							if (monthPicker.getNumberValue() >= curCalDate.get(Calendar.MONTH) + 1) {
								monthPicker.setNumberValue(curCalDate.get(Calendar.MONTH) + 1);
								dayPicker.setMaxMinValue(curCalDate.get(Calendar.DAY_OF_MONTH), 1);
								dayPicker.setNumberValue(curCalDate.get(Calendar.DAY_OF_MONTH));
							}
						} else {
							// In an earlier year all 12 months are allowed, and the day limit
							// follows the length of the selected month.
							monthPicker.setMaxMinValue(12, 1);
							switch (monthPicker.getNumberValue()) {
							case 1:
							case 3:
							case 5:
							case 7:
							case 8:
							case 10:
							case 12:
								dayPicker.setMaxMinValue(31, 1);
								break;
							case 2:
								// Any year divisible by four counts as a leap year: 2016 allows 29
								// days, 2015 only 28.
								if (yearPicker.getNumberValue() % 4 == 0) {
									dayPicker.setMaxMinValue(29, 1);
								} else {
									dayPicker.setMaxMinValue(28, 1);
								}
								break;
							case 4:
							case 6:
							case 9:
							case 11:
								dayPicker.setMaxMinValue(30, 1);
								break;
							}
						}
						// A smaller limit can leave the selected day above it, so the day is
						// pulled down, e.g. 31 becomes 30 when the month changes to April.
						if (dayPicker.getNumberValue() > dayPicker.getMaxValue()) {
							dayPicker.setNumberValue(dayPicker.getMaxValue());
						}
					}
				});

				monthPicker.setOnNumberChangedListener(new MyNumberPicker.OnNumberChangeListener() {
					@Override
					public void onNumberChange(int number) {
						// In the current year and month the day is capped at today. Other months
						// use their full length with the same leap test.
						if (yearPicker.getNumberValue() == curCalDate.get(Calendar.YEAR)
								&& monthPicker.getNumberValue() == curCalDate.get(Calendar.MONTH) + 1) {
							dayPicker.setMaxMinValue(curCalDate.get(Calendar.DAY_OF_MONTH), 1);
						} else {
							switch (monthPicker.getNumberValue()) {
							case 1:
							case 3:
							case 5:
							case 7:
							case 8:
							case 10:
							case 12:
								dayPicker.setMaxMinValue(31, 1);
								break;
							case 2:
								if (yearPicker.getNumberValue() % 4 == 0) {
									dayPicker.setMaxMinValue(29, 1);
								} else {
									dayPicker.setMaxMinValue(28, 1);
								}
								break;
							case 4:
							case 6:
							case 9:
							case 11:
								dayPicker.setMaxMinValue(30, 1);
								break;
							}
						}

						if (dayPicker.getNumberValue() > dayPicker.getMaxValue()) {
							dayPicker.setNumberValue(dayPicker.getMaxValue());
						}
					}
				});


				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setView(mDialogView);
				final AlertDialog dateDialog = builder.create();

				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Calendar months are zero-based, so the picker's 1 to 12 is shifted down
						// here and shifted up again for the query.
						curCalDate.set(Calendar.YEAR, yearPicker.getNumberValue());
						curCalDate.set(Calendar.MONTH, monthPicker.getNumberValue() - 1);
						curCalDate.set(Calendar.DAY_OF_MONTH, dayPicker.getNumberValue());
						// Choosing today only closes the dialog, because the dialog opens only
						// while today is already shown.
						if (Tools.isTodayDate(curCalDate)) {
							dateDialog.dismiss();
						} else {
							// The service takes year, month and day as decimal strings, with the
							// month counted from one.
							FitManagerService.OneDaySportInfo mHistoryDateInfo = fit_service.getDaySportDataFromDataBase(
									Integer.toString(curCalDate.get(Calendar.YEAR)),
									Integer.toString(curCalDate.get(Calendar.MONTH) + 1),
									Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
							updateHistoryDayView(mHistoryDateInfo);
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
				// Resets to the current moment and reloads the saved values. updateTexts then
				// restores the today title and buttons.
				curCalDate = Calendar.getInstance();
				initValues();
			}

			break;
		/*******************
		 * share image related
		 *******************/
		case R.id.todayShareTopImg:
			// The permission result goes to the methods annotated with the same request code.
			// Sharing continues only in fileReadPermissionSucceed.
			PermissionGen.with(WalkingActivity.this)
				.addRequestCode(Util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
				.permissions(
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.request();
			break;
		case R.id.todayTongBuImg:
			// fit_service stays null until serviceConnected runs and again after
			// serviceDisconnected; the device then counts as not connected.
			if (fit_service != null && fit_service.isDeviceConnected()) {
				// This only asks the device for data. The figures arrive later through
				// onceDataReceived, and the animation runs meanwhile as feedback.
				fit_service.refreshToGetTodaySportData();
				if (!mConfig.getSportIsNewDay()) {
					// normal situations.
					tongBuImg.startAnimation(operatingAnim);
				} else {
					// new day now 
					tongBuImg.startAnimation(operatingAnim_30s);
				}
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                ab.setMessage(R.string.device_not_connectted);
                ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
                ab.show();
			}
			break;
		case R.id.day_pre_button:
			System.out.println("^^^^^^ day_pre_button clicked ^^^^^^");
			// There is no lower bound, so stepping back can reach days with no stored record.
			// updateHistoryDayView then shows zeros. Past days are read through the service, so
			// the arrow does nothing until it has connected.
			if (fit_service == null) {
				break;
			}
			// Calendar.add rolls across months and years, so one step back from the first of a
			// month lands on the last day of the previous month.
			curCalDate.add(Calendar.DAY_OF_MONTH, -1);
			System.out.println("^^^^^^  curCalDate is ^^^^^" + curCalDate.toString());
			// The month is shifted up by one because Calendar months are zero-based.
			FitManagerService.OneDaySportInfo mOneDaySportInfoPre = fit_service.getDaySportDataFromDataBase(
					Integer.toString(curCalDate.get(Calendar.YEAR)),
					Integer.toString(curCalDate.get(Calendar.MONTH) + 1),
					Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
			updateHistoryDayView(mOneDaySportInfoPre);
			break;
		case R.id.day_next_button:
			System.out.println("^^^^^^ day_next_button clicked ^^^^^^");
			// The next arrow is visible only on past days, so stepping forward reaches today at
			// most. On today the saved values are reloaded instead of querying the database.
			curCalDate.add(Calendar.DAY_OF_MONTH, 1);
			System.out.println("^^^^^^  curCalDate is ^^^^^" + curCalDate.toString());
			System.out.println("^^^^^^  curCalDate is ^^^^^" + curCalDate.toString());
			if (Tools.isTodayDate(curCalDate)) {
				initValues();
			} else {
				FitManagerService.OneDaySportInfo mOneDaySportInfoNext = fit_service.getDaySportDataFromDataBase(
						Integer.toString(curCalDate.get(Calendar.YEAR)),
						Integer.toString(curCalDate.get(Calendar.MONTH) + 1),
						Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
				updateHistoryDayView(mOneDaySportInfoNext);
			}
			break;
		/*******************
		 * foot bar related 
		 *******************/

		case R.id.main_menu:
			// Finishes this activity, returning to whatever screen lies below it.
			finish();
			break;
		case R.id.sleep:
			System.out.println("***** walking button clicked ****");
			// Resets the footer highlight, then finishes before starting the sleep screen, so this
			// activity is not left on the back stack.
			footer_walking_btn.setBackground(getResources().getDrawable(
					R.drawable.footer_bg_normal));
			footer_walking_btn
					.setImage(R.drawable.footer_sport_icon_normal);
			finish();
			startActivity(new Intent(WalkingActivity.this,
					SleepActivity.class));
			break;
		case R.id.my_param:
			// Same pattern as the sleep branch, leading to ParamsSettingActivity.
			footer_walking_btn.setBackground(getResources().getDrawable(
					R.drawable.footer_bg_normal));
			footer_walking_btn
					.setImage(R.drawable.footer_sport_icon_normal);
			finish();
			startActivity(new Intent(WalkingActivity.this,
					ParamsSettingActivity.class));
			break;
		default:
			break;
		}

	}

	@PermissionSuccess(requestCode = Util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
	public void fileReadPermissionSucceed() {
		System.out.println("^^^^^^^^^ fileReadPermissionSucceed ^^^^^^^^");
		// Builds the share panel with SSO disabled during authorization. The callback runs when a
		// platform is chosen and fills its parameters by platform name: one platform gets a
		// freshly saved screenshot path, one gets a title, link and text from resources, and one
		// is handed to sendFile. Any other platform keeps the panel's defaults.
		OnekeyShare onekeyShare = new OnekeyShare();
		onekeyShare.disableSSOWhenAuthorize();
		onekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				System.out.println(" ^^^^^^^^^^^^ onShare ^^^^^^^^^^platform is ^^^^^:" + platform.getName());
				if ("QQ".equalsIgnoreCase(platform.getName())) {
					getandSaveCurrentImage();
					paramsToShare.setImagePath(sportFilePath);
				} else if ("QZone".equalsIgnoreCase(platform.getName())) {
					paramsToShare.setTitle(getResources().getString(R.string.share_title_sport));
					paramsToShare.setTitleUrl("http://www.share-site.example");
					paramsToShare.setText(getResources().getString(R.string.share_text_sport));
				} else if ("Flickr".equalsIgnoreCase(platform.getName())) {
					sendFile();
				}
			}
		});
		// The content view is passed as the view to share.
		onekeyShare.setViewToShare(getWindow().findViewById(android.R.id.content));
		onekeyShare.show(WalkingActivity.this);
	}

	@PermissionFail(requestCode = Util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
	private void fileReadPermissionFailed() {
		System.out.println("^^^^^^^^ fileReadPermissionFailed ^^^^^^^^");
	}

	/**
	 * Saves a new screenshot and offers it through the system chooser as an ACTION_SEND stream
	 * with a wildcard MIME type.
	 */
	private void sendFile() {
		System.out.println("%%%%%%%%%% sendFile %%%%%%%%%%");
		getandSaveCurrentImage();
		File file = new File(sportFilePath);
		if (file != null) {
			System.out.println("^^^^^^ file is not null ^^^^");
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			share.setType("*/*");
			startActivity(Intent.createChooser(share, "Share"));
		}
	}
	
	/**
	 * Shows one stored day. The record's fields are strings put straight into the views, and
	 * sport_goal counts thousands of steps.
	 */
	private void updateHistoryDayView(FitManagerService.OneDaySportInfo mOneDaySportInfo) {
		// Without a record every value reads zero, the target reads 10000 and the arc is empty.
		if (mOneDaySportInfo == null) {
			stepsValueText.setText("0");
			caloriesValueText.setText("0.0");
			targetValueText.setText("10000");
			finishedPercValueText.setText("0");
			walkStepsValText.setText("0");
			walkDistanceValText.setText("0.0");
			walkCaloriesValText.setText("0.0");
			walkTimeValText.setText("0h0min");
			runStepsValText.setText("0");
			runDistanceValText.setText("0.0");
			runCaloriesValText.setText("0.0");
			runTimeValText.setText("0h0min");
			mMyArcsProgressBar.setProgress(0);
		} else {
		    stepsValueText.setText(mOneDaySportInfo.steps);
		    caloriesValueText.setText(mOneDaySportInfo.kcal);
		    // Appending "000" turns the goal in thousands into steps, e.g. "8" shows as 8000.
		    targetValueText.setText(mOneDaySportInfo.sport_goal + "000");
		    // steps / (goal × 10) equals steps × 100 / (goal × 1000): 6000 steps with goal "8"
		    // gives 6000 / 80 = 75 percent.
		    int his_perc = (int) (Long.parseLong(mOneDaySportInfo.steps)/(Integer.parseInt(mOneDaySportInfo.sport_goal)*10));
		    finishedPercValueText.setText(Integer.toString(his_perc));
		    walkStepsValText.setText(mOneDaySportInfo.walk_steps);
		    walkCaloriesValText.setText(mOneDaySportInfo.walk_kcal);
		    walkTimeValText.setText(mOneDaySportInfo.walk_h+"h"+ mOneDaySportInfo.walk_m +"min");
		    runStepsValText.setText(mOneDaySportInfo.run_steps);
		    runCaloriesValText.setText(mOneDaySportInfo.run_kcal);
		    runTimeValText.setText(mOneDaySportInfo.run_h+"h"+ mOneDaySportInfo.run_m +"min");
		    // Arc degrees are steps × 360 / (goal × 1000), reduced to × 9 / × 25: 6000 × 9 / 200 =
		    // 270. At or past the goal the arc is capped at a full 360.
		    int his_progress = (int) (Long.parseLong(mOneDaySportInfo.steps) *9/(Integer.parseInt(mOneDaySportInfo.sport_goal)*25));
		    if (his_progress < 360) {
		    	mMyArcsProgressBar.setProgress(his_progress);
		    } else {
		    	mMyArcsProgressBar.setProgress(360);
	    	}
	    	if (mConfig.getMeasureValue().equalsIgnoreCase("metric")) {
	    		walkDistanceValText.setText(mOneDaySportInfo.walk_dis_km);
	    		runDistanceValText.setText(mOneDaySportInfo.run_dis_km);
	    	} else {
	    		walkDistanceValText.setText(mOneDaySportInfo.walk_dis_mile);
	    		runDistanceValText.setText(mOneDaySportInfo.run_dis_mile);
	    	}
		}
		// Title and buttons switch to past-day mode unless the day shown is today.
		updateTodayVisibleOrNot();
	}
	/*******************
	 * service callback related 
	 *******************/
	@Override
	public void onDeviceStatusChanged(boolean status) {

	}

	/**
	 * Device scan results are not used on this screen.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {

	}

	@Override
	public void onceDataReceived(byte[] data) {
		// The first byte tells the packets apart. Both kinds share one layout: bytes 1 to 3 hold
		// steps, 4 to 5 km, 6 to 7 miles and 8 to 10 kcal, read by the Tools helpers, with hours
		// at byte 11 and minutes at byte 12.
		System.out.println("^^^^^^ onceDataReceived in WalkingActivity ^^^^^^data is ^^^:" + Arrays.toString(data));
		if (data[0] == AnywayEventWatch.EVT_TODAY_WALK_DATA_RECEIVED) {
			walkSteps = Tools.get3CharToLongFromBytes(data, 1, 3);
			walkDisKm = Tools.get2CharToDoubleWith1PointFromBytes(data, 4,5);
			walkDisMiles = Tools.get2CharToDoubleWith1PointFromBytes(data, 6,7);
			walkKcal = Tools.getKcal3CharToDoubleWith1PointFromBytes(data, 8,10);
			// Masking with 0xff reads the byte as unsigned, giving 0 to 255.
			walkHours = data[11] & 0xff;
			walkMins = data[12] & 0xff;
		} else if (data[0] == AnywayEventWatch.EVT_TODAY_RUN_DATA_RECEIVED) {
			runSteps = Tools.get3CharToLongFromBytes(data, 1, 3);
			runDisKm = Tools.get2CharToDoubleWith1PointFromBytes(data, 4,5);
			runDisMiles = Tools.get2CharToDoubleWith1PointFromBytes(data, 6,7);
			runKcal = Tools.getKcal3CharToDoubleWith1PointFromBytes(data, 8,10);
			runHours = data[11] & 0xff;
			runMins = data[12] & 0xff;
			
			// Totals and the redraw happen only on a run packet, combined with whatever walk
			// values are held. A walk packet alone updates the fields but not the screen.
			steps = walkSteps + runSteps;
 			// Floors the sum to one decimal: 12.34 + 5.08 = 17.42, times 10 is 174.2, floored to
 			// 174, giving 17.4.
 			kcal = Math.floor((walkKcal + runKcal) * 10) / 10;
			// Uses the targetSteps loaded from Config by getInitValues.
			finishedPerc = (int) (steps * 100 / targetSteps);
			// The view updates and Config writes are handed to mHandler rather than done here.
			mHandler.obtainMessage(MSG_SPORT_TODAY_DATA_REFRESHED).sendToTarget();

		}
	}

	@Override
	public void onDeviceInfoGot() {

	}

	private void todayDataRefreshed() {
		System.out.println("^^^^^ MSG_REFRESH_TODAY_SPORT_DATA ^^^^^");
		// On a past day the screen is left as it is, but the values are still saved, so returning
		// to today shows them.
		if (Tools.isTodayDate(curCalDate)) {
			updateTexts();
		}
		saveValues();
		System.out.println("^^^^^ LongToString steps is ^^:" + steps + "^^^^ stepsValueText text is ^^^:"
			+ stepsValueText.getText());
	}
	/**
	 * Persists the today fields that getInitValues reads back. targetSteps is not written here
	 * because it comes from the goal setting.
	 */
	private void saveValues() {
		mConfig.setSportSteps(steps);
		mConfig.setSportKcal(kcal);
		mConfig.setWalkSteps(walkSteps);
		mConfig.setWalkDistKm(walkDisKm);
		mConfig.setWalkKcal(walkKcal);
		mConfig.setWalkDistMile(walkDisMiles);
		mConfig.setWalkTimeHour(walkHours);
		mConfig.setWalkTimeMin(walkMins);
		mConfig.setRunSteps(runSteps);
		mConfig.setRunKcal(runKcal);
		mConfig.setRunDistKm(runDisKm);
		mConfig.setRunDistMile(runDisMiles);
		mConfig.setRunTimeHour(runHours);
		mConfig.setRunTimeMin(runMins);
	}

	/**
	 * Redraws every today value from the fields, with distances following the measure setting.
	 */
	private void updateTexts() {
		stepsValueText.setText(Long.toString(steps));
		caloriesValueText.setText(Double.toString(kcal));
		walkStepsValText.setText(Long.toString(walkSteps));
		runStepsValText.setText(Long.toString(runSteps));
		targetValueText.setText(Long.toString(targetSteps));
		finishedPercValueText.setText(Integer.toString(finishedPerc));
		walkCaloriesValText.setText(Double.toString(walkKcal));
		runCaloriesValText.setText(Double.toString(runKcal));
		walkTimeValText.setText(Integer.toString(walkHours)+"h"+ Integer.toString(walkMins)+"min");
		runTimeValText.setText(Integer.toString(runHours)+"h"+ Integer.toString(runMins)+"min");
		if (mConfig.getMeasureValue().equalsIgnoreCase("metric")) {
			walkDistanceValText.setText(Double.toString(walkDisKm));
			runDistanceValText.setText(Double.toString(runDisKm));
		} else {
			walkDistanceValText.setText(Double.toString(walkDisMiles));
			runDistanceValText.setText(Double.toString(runDisMiles));
		}
		// 2500 steps of 10000 gives 90 degrees, a quarter arc. At or past the goal the arc is
		// capped at 360.
		int today_sport_progress = (int) (steps * 360 / targetSteps);
		if (today_sport_progress < 360) {
			mMyArcsProgressBar.setProgress(today_sport_progress);
		} else {
			mMyArcsProgressBar.setProgress(360);
		}
		updateTodayVisibleOrNot();
	}
	
	/**
	 * Today: next arrow hidden, sync and share shown, right title History. Past day: the formatted
	 * date as center title, right title Today, next arrow shown, sync and share hidden.
	 */
	private void updateTodayVisibleOrNot() {
		if (Tools.isTodayDate(curCalDate)) {
			centerTitleText.setText(R.string.sport_today);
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

	/**
	 * Reads the default display's width in pixels from its metrics.
	 */
	private int getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		System.out.println("^^^^^^^^ getScreenWidth is ^^^^^^:" + localDisplayMetrics.widthPixels);
		return localDisplayMetrics.widthPixels;
	}

	/**
	 * Same as getScreenWidth, but returns the height.
	 */
	private int getScreenHeight() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		System.out.println("^^^^^^^^ getScreenHeight is ^^^^^^:" + localDisplayMetrics.heightPixels);
		return localDisplayMetrics.heightPixels;
	}
	
	/**
	 * Captures the content view through its drawing cache and writes it as a quality-100 JPEG to
	 * the Pictures folder on external storage. The file is named by a 14-digit timestamp running
	 * from year to second, and its path is recorded in sportFilePath. Any failure while saving is
	 * caught and logged, and the bitmap is returned either way.
	 */
	public Bitmap getandSaveCurrentImage()  {  
        //1.构建Bitmap  
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888 );
		View decorview = getWindow().findViewById(android.R.id.content);
		// The drawing cache must be enabled for getDrawingCache to return the rendered view.
		decorview.setDrawingCacheEnabled(true); 
		Bitmap screenshot = decorview.getDrawingCache();
		  
		        
        String filepath ;
        try {
        	ByteArrayOutputStream stream = new ByteArrayOutputStream();
			screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
			byte[] jpegData = stream.toByteArray();
			filepath = Environment.getExternalStorageDirectory() + "/"+   
			        Environment.DIRECTORY_PICTURES    
			        + "/"   
			        + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())  
			        + ".jpg";  
			// sportFilePath is updated before the write, so it names the file even if the write
			// then fails.
			sportFilePath = filepath;
			File file = new File(filepath);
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

	/**
	 * The bind callbacks set and clear fit_service. Registering the callback here is paired with
	 * the unregister in onDestroy.
	 */
	private class FitService extends FitServiceBindWrapper {

		@Override
		public void serviceConnected(FitManagerService service) {
			System.out.println("^^^^^^ WalkingActivity connected service ^^^^^^");
			fit_service = service;
			System.out.println("^^^^^^^ fit_service in WalkingActivity is ^^^^^:" + String.valueOf(fit_service));
			fit_service.registerServiceCallBack(WalkingActivity.this);
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}
	}
	
	
}
