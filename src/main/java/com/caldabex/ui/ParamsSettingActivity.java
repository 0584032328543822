/*
 * Lets the user view and edit body measurements, a daily step goal, sleep times and a sitting
 * reminder, send them to a fitness device and store them. onCreate binds to FitManagerService
 * through the inner FitService wrapper, routes taps on every field and button to onClick, loads
 * the stored values from Config in initValue, and builds the picker value arrays in initStrings.
 * Tapping a field opens a wheel dialog that writes the chosen string back into that EditText, and
 * the metric/imperial switch converts the numbers on screen through switchMeasure. Each confirm
 * button reads the fields and sends them only while a device is connected, then saves them to
 * Config; otherwise it shows a not-connected alert.
 */
package com.caldabex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.ui2.FlatButton;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.util.Tools;
import com.caldabex.view.ArrayWheelAdapter;
import com.caldabex.view.MyToggleButton;
import com.caldabex.view.OnWheelChangedListener;
import com.caldabex.view.OnWheelScrollListener;
import com.caldabex.view.SwitchButton;
import com.caldabex.view.WheelView;

public class ParamsSettingActivity extends Activity implements View.OnClickListener{
	/**
	 * Two-position switches: metMeasure reads 0 for metric and 1 for imperial, and metGender reads
	 * 0 for male and 1 for female, as the save code maps them.
	 */
	private SwitchButton metMeasure, metGender;
	/**
	 * Binding helper created in onCreate and unbound in onDestroy; its callbacks set or clear
	 * fit_service.
	 */
	private FitService service_wrapper;
	/**
	 * Set only by FitService callbacks, so it stays null until the service connects. Every send
	 * path checks it for null and checks that a device is connected.
	 */
	private FitManagerService fit_service = null;
	private EditText ageEdit, highEdit, weightEdit;
	private EditText targetStepsEdit, walkStrideEdit, runStrideEdit;
	private Button confirmWalkingBtn, confirmSleepBtn, confirmSittingBtn;
	private EditText sleepStartTimeEdit, sleepStopTimeEdit;
	private EditText sittingStartTimeEdit, sittingStopTimeEdit;
	private EditText sittingMinEdit;
	
	/**
	 * 0 for metric and 1 for imperial, copied from metMeasure before each send.
	 */
	private int unit;	// kg/m or pound/inch
	/**
	 * 0 for male and 1 for female, copied from metGender before each send.
	 */
	private int sex;
	private int age;
	/**
	 * Each measurement is kept in both unit systems. The fields in the unit shown on screen are
	 * read from the EditTexts, and the other unit is derived from them before sending or saving.
	 */
	private int highCM;
	private int highInch;
	private int weightKg;
	private int weightLB;
	/**
	 * Held as a long because it comes from Config, and divided by 100 before it is sent.
	 */
	private long goalSteps;
	private int walkStrideCM;	// cm
	private int walkStrideInch;	// inch
	private int runStrideCM;
	private int runStrideInch;
	
	/**
	 * Picker choices filled by initStrings. They stay null until the end of onCreate, so a dialog
	 * can only use them after that.
	 */
	private String[] ageStrs = null;
	private String[] highCMStrs = null;
	private String[] highInchStrs = null;
	private String[] weightKgStrs = null;
	private String[] weightLBStrs = null;
	private String[] strideCMStrs = null;
	private String[] strideInchStrs = null;
	private String[] targetStepsStrs = null;
	private String[] hourStrs = null;
	private String[] minStrs = null;
	private String[] sittingMinsStrs = null;
	
	/**
	 * Footer tab for this screen, drawn in its pressed style while the screen is open and reset to
	 * normal before moving to another tab.
	 */
	private FlatButton footer_param_btn;
	private TextView mtvHighTitleUnit, mtvWeightTitleUnit;
	private TextView mtvWalkStrideTitleUnit, mtvRunStrideTitleUnit;
	
	private MyToggleButton sleepSwitch;
	private MyToggleButton sittingSwitch;
	
	/**
	 * Persistent store that initValue reads from and the save methods write to.
	 */
	private Config mConfig;
	
	/**
	 * Order matters here: mConfig and every view must exist before initValue fills the fields from
	 * stored settings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_param_setting);
		// On KitKat and later the status and navigation bars are made translucent, and the tint
		// manager then paints the status bar area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));
		// Binding starts before the views are set up, but fit_service is only used later from
		// button clicks, by which time it may or may not have connected.
		service_wrapper = new FitService();
		
		service_wrapper.bindManagerService(this);
		
		mtvHighTitleUnit = (TextView) findViewById(R.id.setting_high_unit);
		mtvWeightTitleUnit = (TextView) findViewById(R.id.setting_weight_unit);
		mtvWalkStrideTitleUnit = (TextView)findViewById(R.id.setting_walk_strengthlength_unit);
		mtvRunStrideTitleUnit = (TextView)findViewById(R.id.setting_run_strengthlength_unit);
		
		ageEdit = (EditText) findViewById(R.id.setting_age_et);
		highEdit = (EditText) findViewById(R.id.setting_high_et);
		weightEdit = (EditText) findViewById(R.id.setting_weight_et);
		targetStepsEdit = (EditText) findViewById(R.id.setting_targetstep_et);
		walkStrideEdit = (EditText) findViewById(R.id.setting_walk_strengthlength_et);
		runStrideEdit = (EditText) findViewById(R.id.setting_run_strengthlength_et);
		ageEdit.setOnClickListener(this);
		highEdit.setOnClickListener(this);
		weightEdit.setOnClickListener(this);
		targetStepsEdit.setOnClickListener(this);
		walkStrideEdit.setOnClickListener(this);
		runStrideEdit.setOnClickListener(this);
		
		sleepStartTimeEdit = (EditText) findViewById(R.id.sleep_start_time_et);
		sleepStopTimeEdit = (EditText) findViewById(R.id.sleep_stop_time_et);
		sleepStartTimeEdit.setOnClickListener(this);
		sleepStopTimeEdit.setOnClickListener(this);
		
		sittingStartTimeEdit = (EditText) findViewById(R.id.sitting_start_time_et);
		sittingStopTimeEdit = (EditText) findViewById(R.id.sitting_stop_time_et);
		sittingStartTimeEdit.setOnClickListener(this);
		sittingStopTimeEdit.setOnClickListener(this);
		sittingMinEdit = (EditText)findViewById(R.id.sitting_time_et);
		sittingMinEdit.setOnClickListener(this);
		
		
		metMeasure = (SwitchButton) findViewById(R.id.setting_unit);		
		metGender = (SwitchButton) findViewById(R.id.setting_gender);
		// The gender switch only logs its value. The selected value is read from metGender when
		// sending or saving.
		metGender.setOnSwitchChangeListener(new SwitchButton.OnSwitchChangeListener() {
			public void onSwitchChange(int value) {
				System.out.println("^^^^^^ OnSwitchChange ^^^^,paramInt is ^^^^:"+value);
				
			}
		});
		
		confirmWalkingBtn = (Button) findViewById(R.id.confirm_walking_btn);
		confirmSleepBtn = (Button) findViewById(R.id.confirm_sleep_btn);
		confirmSittingBtn = (Button) findViewById(R.id.confirm_sitting_btn);
		confirmWalkingBtn.setOnClickListener(this);
		confirmSleepBtn.setOnClickListener(this);
		confirmSittingBtn.setOnClickListener(this);
		
		findViewById(R.id.main_menu).setOnClickListener(this);

		findViewById(R.id.walking).setOnClickListener(this);
		findViewById(R.id.sleep).setOnClickListener(this);

		footer_param_btn = (FlatButton) findViewById(R.id.my_param);
		
		footer_param_btn.setBackground(
				getResources().getDrawable(R.drawable.footer_bg_pressed));
		footer_param_btn.setImage(R.drawable.footer_my_param_icon_pressed);

		sleepSwitch = (MyToggleButton) findViewById(R.id.sleep_on_off);
		sittingSwitch = (MyToggleButton) findViewById(R.id.sitting_on_off);
		
		mConfig = new Config(this);
		initValue();

		// Changing the unit switch converts the height, weight and stride fields to the new unit
		// right away.
		metMeasure.setOnSwitchChangeListener(new SwitchButton.OnSwitchChangeListener() {
			public void onSwitchChange(int value) {
				System.out.println("^^^^^ onSwitchChange ^^^^^ paramInt is ^^^^:"+value);
				switchMeasure(value);
			}
		});	
		
		initStrings();

	}
	
	/**
	 * Builds the fixed picker ranges: age 7 to 99, height 90 to 221 cm or 35 to 87 inches, weight
	 * 20 to 200 kg or 44 to 440 lb, stride 15 to 180 cm or 6 to 71 inches. Each array length is
	 * the count of values, for example 93 ages from 7 (7 + 92 = 99).
	 */
	private void initStrings()
	{
		ageStrs = new String[93];
		for(int i = 0; i < ageStrs.length; i++)
			ageStrs[i] = Integer.toString(i+7);
		
		highCMStrs = new String[132];
		for(int i = 0; i < highCMStrs.length; i++)
			highCMStrs[i] = Integer.toString(i+90);

		highInchStrs = new String[53];
		for(int i = 0; i < highInchStrs.length; i++)
			highInchStrs[i] = Integer.toString(i+35);
		
		weightKgStrs = new String[181];
		for(int i = 0; i < weightKgStrs.length; i++)
			weightKgStrs[i] = Integer.toString(i+20);
		
		weightLBStrs = new String[397];
		for(int i = 0; i < weightLBStrs.length; i++)
			weightLBStrs[i] = Integer.toString(i+44);
		
		strideCMStrs = new String[166];
		for(int i = 0; i < strideCMStrs.length; i++)
			strideCMStrs[i] = Integer.toString(i+15);
		
		strideInchStrs = new String[66];
		for(int i = 0; i < strideInchStrs.length; i++)
			strideInchStrs[i] = Integer.toString(i+6);
		
		// Step goals run in steps of 1000 for indices 0 to 8 (1000 to 9000), then in steps of
		// 10000 for indices 9 to 18, since (i - 8) * 10000 gives 10000 to 100000.
		targetStepsStrs = new String[19];
		for(int i = 0; i < 9; i++)
			targetStepsStrs[i] = Integer.toString((i+1)*1000);
		for(int i = 9; i < 19; i++)
			targetStepsStrs[i] = Integer.toString((i-8)*10000);
		
		hourStrs = new String[]{"00","01","02","03","04","05","06","07","08","09",
				"10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
		// Minutes 0 to 9 are written with a leading zero, so every entry has two digits and
		// matches the "HH:MM" text built by the time dialog.
		minStrs = new String[60];
		minStrs[0] = "00";
		minStrs[1] = "01";
		minStrs[2] = "02";
		minStrs[3] = "03";
		minStrs[4] = "04";
		minStrs[5] = "05";
		minStrs[6] = "06";
		minStrs[7] = "07";
		minStrs[8] = "08";
		minStrs[9] = "09";
		for (int i = 10; i < 60; i++)
		{
			minStrs[i] = Integer.toString(i);
		}
		// Sitting reminder choices run in 15-minute steps: (i + 1) * 15 gives 15 to 240 for
		// indices 0 to 15.
		sittingMinsStrs = new String[16];
		for(int i = 0; i < sittingMinsStrs.length; i++)
			sittingMinsStrs[i] = Integer.toString((i+1)*15);
	}
	
	/**
	 * Shows a single wheel over strs and, when its button is tapped, writes strs[currentItem] into
	 * vEdit as text. The context parameter is not used; the inflater and builder use this
	 * activity. vEdit must be an EditText, because it is cast both when matching and when writing.
	 */
	private void showSelectDialog(Context context, final View vEdit, String title, final String[] strs) {
		final View wheelLayout = LayoutInflater.from(this).inflate(R.layout.layout_wheel,null);
		((TextView)wheelLayout.findViewById(R.id.wheelTitle)).setText(title);
		final WheelView wheelView = (WheelView) wheelLayout.findViewById(R.id.wheelView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setView(wheelLayout);
		final AlertDialog wheelViewDialog = builder.create();
		wheelLayout.findViewById(R.id.wheelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)//click btn which is from R.id.wheelButton and OnClickListener
			{
				// The wheel's adapter is built from the same strs array, so the current item
				// indexes strs directly.
				int currentItem = wheelView.getCurrentItem();//get current item
				System.out.println("^^^^^ currentItem is ^^^^:"+currentItem);
				((EditText) vEdit).setText(strs[currentItem]);
				wheelViewDialog.dismiss();
			}
		});
		System.out.println("^^^^^^\ufffd\ufffdshowSelectDialog\ufffd\ufffd^^^^^^");
        wheelView.setVisibleItems(5); // 设置显示行数
        wheelView.setCyclic(false);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(strs));
        
        // Preselects the entry whose text equals the field's current text. If the field holds a
        // value outside the range, such as a stored height of 230 cm, nothing matches and the
        // wheel keeps its default item.
        for(int i = 0; i < strs.length; i++ )
        {
        	if((((EditText) vEdit).getText()).toString().equalsIgnoreCase(strs[i]))
        	{
        		System.out.println("^^^^^^^^^ vEdit text is equal strs["+i+"]");
        		wheelView.setCurrentItem(i);
        	}
        }

        // 添加change事件
        wheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        wheelView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
            }
        });

        wheelViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Width and height are changed after show(). Both are 4/7 of the screen in integer math: a
        // 1080x1920 screen gives 617x1097.
        wheelViewDialog.show();

		WindowManager.LayoutParams params = wheelViewDialog.getWindow().getAttributes();
		params.width = getScreenWidth()*4/7;
		params.height = getScreenHeight()*4/7;
		System.out.println("^^^^^ getScreenWidth and getScreenHeight is ^^^^^:"+getScreenWidth() +"  ,  "+ getScreenHeight());
		System.out.println("^^^^^ the selected dialog width and height is ^^^^^:"+params.width +"  ,  "+ params.height);
		wheelViewDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * Shows hour and minute wheels and writes "HH:MM" back into vEdit, for example hour index 7
	 * and minute index 5 give "07:05". The context parameter is not used.
	 */
	private void showSelectedTimeDialog(Context context, final View vEdit, String title)
	{
		System.out.println("^^^^^^^^ showSelectedTimeDialog ^^^^^^^^^title is :"+title);
		final View wheelTimeLayout = LayoutInflater.from(this).inflate(R.layout.layout_wheel_time,null);
		((TextView)wheelTimeLayout.findViewById(R.id.wheelTimeTitle)).setText(title);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setView(wheelTimeLayout);
		final AlertDialog wheelViewTimeDialog = builder.create();
		
		final WheelView hourWheelView = (WheelView) wheelTimeLayout.findViewById(R.id.hourWheelView);
		final WheelView minWheelView = (WheelView) wheelTimeLayout.findViewById(R.id.minWheelView);

		wheelTimeLayout.findViewById(R.id.wheelTimeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)//click btn which is from R.id.wheelTimeButton and OnClickListener
			{
				int currentHourItem = hourWheelView.getCurrentItem();//get current item
				int currentMinItem = minWheelView.getCurrentItem();//get current item
				System.out.println("^^^^^ currentItem is ^^^^:"+currentHourItem);
				((EditText) vEdit).setText(hourStrs[currentHourItem]+":"+minStrs[currentMinItem]);
				wheelViewTimeDialog.dismiss();
			}
		});
		
        hourWheelView.setVisibleItems(5); // 设置显示行数
        hourWheelView.setCyclic(false);
        hourWheelView.setAdapter(new ArrayWheelAdapter<String>(hourStrs));
        
        // The field text must contain a colon, otherwise strsFromEdit[1] does not exist. Matching
        // is on the exact text, so each part needs two digits to select a wheel item; "7:05"
        // leaves the hour wheel on its default item.
        String[] strsFromEdit = ((EditText) vEdit).getText().toString().split(":");
        String hourStrFromEdit = strsFromEdit[0];
        String minStrFromEdit = strsFromEdit[1];
        for(int i = 0 ; i < hourStrs.length; i++)
        {
        	if(hourStrs[i].equalsIgnoreCase(hourStrFromEdit))
        	{
        		hourWheelView.setCurrentItem(i);//set current item
        	}
        }
        hourWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        hourWheelView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
            }
        });
        
        minWheelView.setVisibleItems(5); // 设置显示行数
        minWheelView.setCyclic(false);
        minWheelView.setAdapter(new ArrayWheelAdapter<String>(minStrs));
        for(int i = 0 ; i < minStrs.length; i++)
        {
        	if(minStrs[i].equalsIgnoreCase(minStrFromEdit))
        	{
        		minWheelView.setCurrentItem(i);//set current item
        	}
        }
        minWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        minWheelView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
            }
        });
        
        wheelViewTimeDialog.show();

		WindowManager.LayoutParams params = wheelViewTimeDialog.getWindow().getAttributes();
		params.width = getScreenWidth()*4/7;
		params.height = getScreenHeight()*4/7;
		System.out.println("^^^^^^ timeDialog width and height is ^^^^^:"+params.width+" , "+params.height);
		wheelViewTimeDialog.getWindow().setAttributes(params);
		
	}

	/**
	 * Loads stored settings into the fields and fields of this activity. The numbers shown come
	 * from the cm and kg values when the stored measure is "metric" and from the inch and lb
	 * values when it is "imperial". For any other stored text the unit labels, the switch and
	 * those four fields are left as the layout set them.
	 */
	private void initValue(){
		String measure = mConfig.getMeasureValue();
		System.out.println("^^^^^ measure from config is ^^^^^:"+measure);
		unit = (mConfig.getMeasureValue() == "metric")?0:1;
		sex = (mConfig.getGenderValue() == "male")?0:1;
		age = mConfig.getParamAge();
		goalSteps = mConfig.getParamGoalSteps();
		
		// Age and goal text set here is later matched against ageStrs and targetStepsStrs by
		// showSelectDialog to preselect the wheel.
		ageEdit.setText(Integer.toString(age));
		targetStepsEdit.setText(Long.toString(goalSteps));
		highCM = mConfig.getParamHighCm();
		highInch = mConfig.getParamHighInch();
		System.out.println("^^^^^^ initValue ,get highCM is :"+highCM+" ^^^highInch ^^^:"+highInch);
		walkStrideCM = mConfig.getParamWalkStrideCm();
		walkStrideInch = mConfig.getParamWalkStrideInch();
		System.out.println("^^^^^^ initValue ,get walkStrideCM is :"+walkStrideCM+" ^^^walkStrideInch:"+walkStrideInch);
		runStrideCM = mConfig.getParamRunStrideCm();
		runStrideInch = mConfig.getParamRunStrideInch();
		weightKg = mConfig.getParamWeightKg();
		weightLB = mConfig.getParamWeightLb();
		//follows is Measure
		if(measure.equalsIgnoreCase("metric")){
			mtvHighTitleUnit.setText(R.string.high_unit_cm);
			mtvWeightTitleUnit.setText(R.string.weight_unit_kg);
			mtvWalkStrideTitleUnit.setText(R.string.walk_stridelength_unit_cm);
			mtvRunStrideTitleUnit.setText(R.string.run_stridelength_unit_cm);
			metMeasure.setValue(0);
			highEdit.setText(Integer.toString(highCM));
			walkStrideEdit.setText(Integer.toString(walkStrideCM));
			runStrideEdit.setText(Integer.toString(runStrideCM));
			weightEdit.setText(Integer.toString(weightKg));
		}
		else if(measure.equalsIgnoreCase("imperial")){
			mtvHighTitleUnit.setText(R.string.high_unit_inch);
			mtvWeightTitleUnit.setText(R.string.weight_unit_pound);
			mtvWalkStrideTitleUnit.setText(R.string.walk_stridelength_unit_inch);
			mtvRunStrideTitleUnit.setText(R.string.run_stridelength_unit_inch);
			metMeasure.setValue(1);
			highEdit.setText(Integer.toString(highInch));
			walkStrideEdit.setText(Integer.toString(walkStrideInch));
			runStrideEdit.setText(Integer.toString(runStrideInch));
			weightEdit.setText(Integer.toString(weightLB));
		}
		
		//follows is Gender
		String gender = mConfig.getGenderValue();
		if(gender.equalsIgnoreCase("male")){
			metGender.setValue(0);
		}
		else if(gender.equalsIgnoreCase("female")){
			metGender.setValue(1);
		}
		
		// Config stores the on/off switches as 1 for on; any other value shows the switch as off.
		sleepSwitch.setChecked(mConfig.getParamSleepOn() == 1);
		sleepStartTimeEdit.setText(mConfig.getParamSleepStartTime());
		sleepStopTimeEdit.setText(mConfig.getParamSleepStopTime());
		sittingSwitch.setChecked(mConfig.getParamSittingOn() == 1);
		sittingStartTimeEdit.setText(mConfig.getParamSittingStartTime());
		sittingStopTimeEdit.setText(mConfig.getParamSittingStopTime());
		sittingMinEdit.setText(Integer.toString(mConfig.getParamSittingMin()));
		System.out.println("^^^^^ init value is executed all ^^^^^^");
		
	}
	
	/**
	 * Converts the height, weight and stride fields from the old unit to newUnit and clamps each
	 * result to the matching picker range from initStrings, so the wheel can still find the shown
	 * value. Values other than 0 or 1 change nothing.
	 */
	private void switchMeasure(int newUnit){
		System.out.println("^^^^^^^ switchMeasure ^^^^^:"+newUnit);
		//0->metric; 1->imperial
		if(newUnit == 0){
			mtvHighTitleUnit.setText(R.string.high_unit_cm);
			mtvWeightTitleUnit.setText(R.string.weight_unit_kg);
			mtvWalkStrideTitleUnit.setText(R.string.walk_stridelength_unit_cm);
			mtvRunStrideTitleUnit.setText(R.string.run_stridelength_unit_cm);
			
			// The field still holds inches when switching to metric. 67 in * 2.54 = 170.18 gives
			// 170 cm, then the value is held to 90 to 221.
			highInch = Tools.getIntValueFromEdit(highEdit);
			highCM = Tools.getIntRoundHalfUp(highInch*2.54);
			if(highCM < 90)
				highCM = 90;
			else if(highCM > 221)
				highCM = 221;
			highEdit.setText(String.valueOf(highCM));
			
			System.out.println("^^^^^^ in switchMeasure ^^^^paramInt is , walkStrideInch is :"+
			walkStrideInch+"^^^^ walkStrideCM is :"+walkStrideCM+"^^^^");
			
			weightLB = Tools.getIntValueFromEdit(weightEdit);
			// Pounds to kg: 150 lb * 0.45359723 = 68.04, which gives 68 kg. It is then held to 20
			// to 200, the range of weightKgStrs.
			weightKg = Tools.getIntRoundHalfUp(weightLB * 0.45359723);
			if(weightKg > 200)
				weightKg = 200;
			else if(weightKg < 20)
				weightKg = 20;
			weightEdit.setText(String.valueOf(weightKg));
			System.out.println("^^^^^^ in switchMeasure ^^^^paramInt is , weightLB is :" +
					weightLB+"^^^^ weightKg is :"+weightKg+"^^^^");
			
			walkStrideInch = Tools.getIntValueFromEdit(walkStrideEdit);
			// Strides use the same factor and are held to 15 to 180 cm; for example 28 in * 2.54 =
			// 71.12 gives 71 cm.
			walkStrideCM = Tools.getIntRoundHalfUp(walkStrideInch * 2.54);
			if(walkStrideCM < 15)
				walkStrideCM = 15;
			else if(walkStrideCM > 180)
				walkStrideCM = 180;
			walkStrideEdit.setText(String.valueOf(walkStrideCM));
			System.out.println("^^^^^^ in switchMeasure ^^^^paramInt is , walkStrideInch is :" +
			walkStrideInch+"^^^^ walkStrideCM is :"+walkStrideCM+"^^^^");
			
			runStrideInch = Tools.getIntValueFromEdit(runStrideEdit);
			runStrideCM = Tools.getIntRoundHalfUp(runStrideInch * 2.54);
			if(runStrideCM < 15)
				runStrideCM = 15;
			else if(runStrideCM > 180)
				runStrideCM = 180;
			runStrideEdit.setText(String.valueOf(runStrideCM));
			System.out.println("^^^^^^ in switchMeasure ^^^^paramInt is , runStrideInch is :" +
					runStrideInch+"^^^^ runStrideCM is :"+runStrideCM+"^^^^");
			
			System.out.println("&&&&&&& when paramInt is &&&&&:"+newUnit +"\ufffd\ufffd&&&&& metMeasure value is &&&&&&:"+metMeasure.getValue());
			
		}
		//if newUnit is 1, change to imperial
		else if (newUnit == 1) {
			mtvHighTitleUnit.setText(R.string.high_unit_inch);
			mtvWeightTitleUnit.setText(R.string.weight_unit_pound);
			mtvWalkStrideTitleUnit.setText(R.string.walk_stridelength_unit_inch);
			mtvRunStrideTitleUnit.setText(R.string.run_stridelength_unit_inch);
			
			// The field still holds centimetres when switching to imperial. 170 cm * 0.3937 ≈
			// 66.93 rounds to 67 in, then the value is held to 35 to 87.
			highCM = Tools.getIntValueFromEdit(highEdit);
			highInch = Tools.getIntRoundHalfUp(highCM * 0.393700787401);
			if(highInch < 35)
				highInch = 35;
			else if(highInch > 87)
				highInch = 87;
			highEdit.setText(String.valueOf(highInch));
			
			weightKg = Tools.getIntValueFromEdit(weightEdit);
			// 70 kg * 2.2046 = 154.32 gives 154 lb, then the value is held to 44 to 440, the range
			// of weightLBStrs.
			weightLB = Tools.getIntRoundHalfUp(weightKg * 2.2046);
			if(weightLB > 440)
				weightLB = 440;
			else if(weightLB < 44)
				weightLB = 44;
			weightEdit.setText(String.valueOf(weightLB));
			System.out.println("^^^^^^ in switchMeasure ^^^^paramInt is , weightLB is :" +
					weightLB+"^^^^ weightKg is :"+weightKg+"^^^^");
			walkStrideCM = Tools.getIntValueFromEdit(walkStrideEdit);
			
			// Strides are held to 6 to 71 inches; for example 71 cm * 0.3937 ≈ 27.95 rounds to 28
			// in.
			walkStrideInch = Tools.getIntRoundHalfUp(walkStrideCM * 0.393700787401);
			if(walkStrideInch < 6)
				walkStrideInch = 6;
			else if(walkStrideInch > 71)
				walkStrideInch = 71;
			walkStrideEdit.setText(String.valueOf(walkStrideInch));
			System.out.println("^^^^^^ in switchMeasure ^^^^paramInt is , walkStrideInch is :" +
					walkStrideInch+"^^^^ walkStrideCM is :"+walkStrideCM+"^^^^");
			
			runStrideCM = Tools.getIntValueFromEdit(runStrideEdit);
			runStrideInch = Tools.getIntRoundHalfUp(runStrideCM * 0.393700787401);
			if(runStrideInch < 6)
				runStrideInch = 6;
			else if(runStrideInch > 71)
				runStrideInch = 71;
			runStrideEdit.setText(String.valueOf(runStrideInch));
			System.out.println("^^^^^^ in switchMeasure ^^^^paramInt is , runStrideInch is :" +
					runStrideInch+"^^^^ runStrideCM is :"+runStrideCM+"^^^^");
			System.out.println("&&&&&&& when paramInt is &&&&&:"+newUnit +"\ufffd\ufffd&&&&& metMeasure value is &&&&&&:"+metMeasure.getValue());

		}
		
	}
	
	/**
	 * Releases the service binding made in onCreate; after this fit_service is not updated by this
	 * activity.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		service_wrapper.unbindManagerService();
	}
	
	/**
	 * Refreshes the fields of this activity from the screen. It reads the four measurements in the
	 * unit metMeasure shows and derives the other unit from them. Unlike switchMeasure, these
	 * derived values are not clamped, so 87 in gives 221 cm through 87 * 2.54 = 220.98.
	 */
	private void getUpdatedVariableFromEdit()
	{
		age = Tools.getIntValueFromEdit(ageEdit);
		goalSteps = Tools.getIntValueFromEdit(targetStepsEdit);
		
		unit = metMeasure.getValue();
		sex = metGender.getValue();
		// The edit boxes always hold values in the unit the switch shows, so the switch decides
		// which of each pair is read and which is computed.
		if(metMeasure.getValue() == 1){
			walkStrideInch = Tools.getIntValueFromEdit(walkStrideEdit);
			runStrideInch = Tools.getIntValueFromEdit(runStrideEdit);
			weightLB = Tools.getIntValueFromEdit(weightEdit);
			highInch = Tools.getIntValueFromEdit(highEdit);
			walkStrideCM = Tools.getIntRoundHalfUp(walkStrideInch * 2.54);
			runStrideCM = Tools.getIntRoundHalfUp(runStrideInch * 2.54);
			weightKg = Tools.getIntRoundHalfUp( weightLB * 0.45359723);
			highCM = Tools.getIntRoundHalfUp(highInch * 2.54);
			System.out.println("^^^^^^ saved ,when it is imperial ,highCM is ^^^^:"+highCM+
					"^^^^highInch is ^^^^:"+highInch);
		}
		else{
			walkStrideCM = Tools.getIntValueFromEdit(walkStrideEdit);
			runStrideCM = Tools.getIntValueFromEdit(runStrideEdit);
			weightKg = Tools.getIntValueFromEdit(weightEdit);
			highCM = Tools.getIntValueFromEdit(highEdit);
			walkStrideInch = Tools.getIntRoundHalfUp(walkStrideCM * 0.393700787401);
			runStrideInch = Tools.getIntRoundHalfUp(runStrideCM * 0.393700787401);
			weightLB = Tools.getIntRoundHalfUp(weightKg * 2.2046);
			highInch = Tools.getIntRoundHalfUp(highCM * 0.393700787401);
			System.out.println("^^^^^^ saved ,when it is metric ,highCM is ^^^^:"+highCM+
					"^^^^highInch is ^^^^:"+highInch);
		}
	}
	
	/**
	 * Reads the fields first through getUpdatedVariableFromEdit, so both unit forms of every
	 * measurement are current before any of them is written to Config. Measure and gender are
	 * stored as the text that initValue reads back ("imperial"/"metric", "female"/"male").
	 */
	private void saveSportEditData(){
		getUpdatedVariableFromEdit();
		
		mConfig.setMeasureValue(metMeasure.getValue() == 1?"imperial":"metric");
		mConfig.setGenderValue(metGender.getValue() == 1?"female":"male");
		mConfig.setParamAge(Tools.getIntValueFromEdit(ageEdit));
		mConfig.setParamHighCm(highCM);
		mConfig.setParamHighInch(highInch);
		goalSteps =  Tools.getIntValueFromEdit(targetStepsEdit);
		mConfig.setMeasureValue(metMeasure.getValue() == 1?"imperial":"metric");
		mConfig.setGenderValue(metGender.getValue() == 1?"female":"male");
		mConfig.setParamAge(age);
		mConfig.setParamWalkStrideCm(walkStrideCM);
		mConfig.setParamWalkStrideInch(walkStrideInch);
		mConfig.setParamRunStrideCm(runStrideCM );
		mConfig.setParamRunStrideInch(runStrideInch );
		mConfig.setParamWeightKg(weightKg);
		mConfig.setParamWeightLb(weightLB);
		mConfig.setParamGoalSteps(goalSteps);
		
		
	}
	
	/**
	 * Stores the sleep times twice: as the "HH:MM" text shown in the fields, and as separate hour
	 * and minute numbers parsed from that same text.
	 */
	private void saveSleepEditData(){
		mConfig.setParamSleepOn(sleepSwitch.isChecked()?1:0);
		mConfig.setParamSleepStartTime(
				sleepStartTimeEdit.getText().toString());
		mConfig.setParamSleepStopTime(
				sleepStopTimeEdit.getText().toString());
		
		// parseIntHourMinFromEdit returns the hour at index 0 and the minute at index 1, as read
		// here and in onClick.
		int[] startSleepHourMin = Tools.parseIntHourMinFromEdit(sleepStartTimeEdit);
		System.out.println("^^^^^^ startSleepHourMin is ^^^:"+startSleepHourMin[0]+" , "+startSleepHourMin[1]);
		mConfig.setSleepStartHour(startSleepHourMin[0]);
		mConfig.setSleepStartMin(startSleepHourMin[1]);
		
		int[] stopSleepHourMin = Tools.parseIntHourMinFromEdit(sleepStopTimeEdit);
		System.out.println("^^^^^^ stopSleepHourMin is ^^^:"+stopSleepHourMin[0]+" , "+stopSleepHourMin[1]);
		mConfig.setSleepStopHour(stopSleepHourMin[0]);
		mConfig.setSleepStopMin(stopSleepHourMin[1]);
		

	}
	
	/**
	 * Stores the sitting reminder switch, times and interval. The times are kept only as text,
	 * with no separate hour and minute values.
	 */
	private void saveSittingEditData(){
		mConfig.setParamSittingOn(sittingSwitch.isChecked()?1:0);
		mConfig.setParamSittingStartTime(
				sittingStartTimeEdit.getText().toString());
		mConfig.setParamSittingStopTime(
				sittingStopTimeEdit.getText().toString());
		mConfig.setParamSittingMin(Tools.getIntValueFromEdit(sittingMinEdit));
		System.out.println("^^^^^^ onDestroy executed ^^^^^^ walkStrideCM is ^^^:"+walkStrideCM
				+"^^^^ walkStrideInch is ^^^:"+walkStrideInch+" getWalkStrideCm from Config is ^^^:"
				+mConfig.getParamWalkStrideCm());
		
	}

	
	/**
	 * Connection callbacks for the fit service. They publish the manager into fit_service on
	 * connect and clear it on disconnect, so the send code in onClick sees null whenever no
	 * service is bound.
	 */
	private class FitService extends FitServiceBindWrapper {
		
		@Override
		public void serviceConnected(FitManagerService manager) {
			System.out.println("^^^^^^ ParamsSettingActivity connected service ^^^^^^");
			fit_service = manager;
			System.out.println("^^^^^^^ fit_service in ParamsSettingActivity is ^^^^^:"
					+String.valueOf( fit_service));
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}

	}
	
	/**
	 * Dispatches by view id. Field taps open a picker with the range for the current unit; confirm
	 * buttons send to the device and then save; footer tabs close this screen and open another.
	 */
	@Override	
	public void onClick(View view) {
				
		switch (view.getId()) {
			case R.id.setting_age_et:
				showSelectDialog(this, view,getResources().getString(R.string.age),ageStrs);
				break;
			case R.id.setting_high_et:
				// Height, weight and stride pickers choose their range from the unit switch at the
				// moment of the tap, matching the unit the field currently shows.
				if(metMeasure.getValue() == 0){
					showSelectDialog(this, view,getResources().getString(R.string.high_cm),highCMStrs);
				}
				else{
					showSelectDialog(this, view,getResources().getString(R.string.high_inch),highInchStrs);
				}
				break;
			case R.id.setting_weight_et:
				if(metMeasure.getValue() == 0){
					showSelectDialog(this, view,getResources().getString(R.string.weight_kg),weightKgStrs);
				}
				else{
					showSelectDialog(this, view,getResources().getString(R.string.weight_pound),weightLBStrs);
				}
				break;
			case R.id.setting_targetstep_et:
				showSelectDialog(this, view,getResources().getString(R.string.targetstep_short),targetStepsStrs);
				break;
			case R.id.setting_walk_strengthlength_et:
				if(metMeasure.getValue() == 0){
					showSelectDialog(this, view,getResources().getString(R.string.walk_stridelength_cm_short),strideCMStrs);
				}
				else{
					showSelectDialog(this, view,getResources().getString(R.string.walk_stridelength_inch_short),strideInchStrs);
				}
				break;
			case R.id.setting_run_strengthlength_et:
				if(metMeasure.getValue() == 0){
					showSelectDialog(this, view,getResources().getString(R.string.run_stridelength_cm_short),strideCMStrs);
				}
				else{
					showSelectDialog(this, view,getResources().getString(R.string.run_stridelength_inch_short),strideInchStrs);
				}
				break;
			case R.id.confirm_walking_btn:
				System.out.println("^^^^^^ confirm_walking_btn clicked ^^^^^^^");
				
				
				unit = metMeasure.getValue();
				sex = metGender.getValue();
				// Fills every measurement in both units from the fields before sending, so the
				// device gets the cm, inch, kg and lb values together.
				getUpdatedVariableFromEdit();
				System.out.println("^^^^^^ walkingPram is avaliable ^^^^^^");
				//when device is connected
				if (fit_service != null && fit_service.isDeviceConnected()){
					System.out.println("^^^^^^^ send data sex is ^^^^:" + sex);
                    //goal steps are sent in hundreds
                    int hundGoalSteps = (int)( goalSteps/ 100 );
					fit_service.sendWalkingParam(unit, sex, age, highCM, highInch, walkStrideCM, walkStrideInch,
							runStrideCM, runStrideInch, weightKg, weightLB, hundGoalSteps);
					// Saving happens only after a send, so settings changed while no device is
					// connected stay unsaved and initValue will show the old values next time.
					saveSportEditData();
				}
				//when device is not connected
				else{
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
			case R.id.sleep_start_time_et:
				showSelectedTimeDialog(this, view, getResources().getString(R.string.sleep_start_time_short));
				break;
			case R.id.sleep_stop_time_et:
				showSelectedTimeDialog(this, view, getResources().getString(R.string.sleep_stop_time_short));
				break;
			case R.id.confirm_sleep_btn:
				System.out.println("^^^^^ confirm_sleep_btn is avaliable ^^^^^^");
				int sleep_on;
				if(sleepSwitch.isChecked())
					sleep_on = 1;
				else
					sleep_on = 0;
				// Each parse call reads the field again; the hour and minute come from indices 0
				// and 1 of separate calls on the same text.
				int start_hour = Tools.parseIntHourMinFromEdit(sleepStartTimeEdit)[0];
				int start_min = Tools.parseIntHourMinFromEdit(sleepStartTimeEdit)[1];
				int stop_hour = Tools.parseIntHourMinFromEdit(sleepStopTimeEdit)[0];
				int stop_min = Tools.parseIntHourMinFromEdit(sleepStopTimeEdit)[1];
				
				System.out.println("^^^^^^^^SleepParam is Valiable");
				//When device is connected
				if (fit_service != null && fit_service.isDeviceConnected())
				{
					fit_service.sendSleepParam(sleep_on, start_hour, start_min, stop_hour, stop_min);
					saveSleepEditData();
					// After new sleep settings are sent and stored, the config is told to clear
					// today's sleep config.
					mConfig.clearTodaySleepConfig();
				}
				//When device is not connected 
				else
				{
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
			case R.id.sitting_start_time_et:
				showSelectedTimeDialog(this, view, getResources().getString(R.string.sitting_start_time));
				break;
			case R.id.sitting_stop_time_et:
				showSelectedTimeDialog(this, view, getResources().getString(R.string.sitting_stop_time));
				break;
			case R.id.sitting_time_et:
				showSelectDialog(this, view, getResources().getString(R.string.sitting_time), sittingMinsStrs);
				break;
			case R.id.confirm_sitting_btn:
				int sitting_on;
				if(sittingSwitch.isChecked())
					sitting_on = 1;
				else
					sitting_on = 0;
				int sitting_start_hour = Tools.parseIntHourMinFromEdit(sittingStartTimeEdit)[0];
				int sitting_start_min = Tools.parseIntHourMinFromEdit(sittingStartTimeEdit)[1];
				int sitting_stop_hour = Tools.parseIntHourMinFromEdit(sittingStopTimeEdit)[0];
				int sitting_stop_min = Tools.parseIntHourMinFromEdit(sittingStopTimeEdit)[1];
				int sitting_min = Tools.getIntValueFromEdit(sittingMinEdit);
				// Same order as the other confirm buttons: send, then save, and only while a
				// device is connected.
				if( fit_service != null && fit_service.isDeviceConnected() )
				{
					fit_service.sendSittingParam(sitting_on, sitting_start_hour, sitting_start_min,
							sitting_stop_hour, sitting_stop_min, sitting_min);
					saveSittingEditData();
				}
			
				else
				{
					AlertDialog.Builder ab = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
					ab.setMessage(R.string.device_not_connectted);
					ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							
						}
					});
					
					
					ab.show();
				
				}
				
				
				// The sitting confirm case has no break of its own; it continues into this
				// default, which ends the switch.
				default:
					
					break;
				
			case	R.id.main_menu:
				this.finish();
				break;
			// The footer is reset to its normal look before this activity finishes, then the
			// walking screen starts.
			case R.id.walking:
				System.out.println("***** walking button clicked ****");
				footer_param_btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_normal));
				footer_param_btn.setImage(R.drawable. footer_my_param_icon_normal);
				finish();
				startActivity(new Intent(this, WalkingActivity.class));
				break;
			case R.id.sleep:
				footer_param_btn.setBackground(getResources().getDrawable(R.drawable.footer_bg_normal));
				footer_param_btn.setImage(R.drawable. footer_my_param_icon_normal);
				finish();
				startActivity(new Intent(this, SleepActivity.class));
				break;

		}

	}
	
	/**
	 * Returns the width in pixels of the default display, which the pickers use to size their
	 * dialogs.
	 */
	private int getScreenWidth(){
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}
	
	/**
	 * Returns the height in pixels of the default display, used with the width to size the picker
	 * dialogs.
	 */
	private int getScreenHeight(){
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.heightPixels;
	}
	
	/**
	 * On each call the resources are updated with a new empty Configuration and the current
	 * display metrics before they are returned. Every string and drawable lookup in this activity
	 * goes through this method.
	 */
	@Override
	public Resources getResources() 
	{
	
		Resources res = super.getResources();   
		Configuration config=new Configuration();     
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
}
