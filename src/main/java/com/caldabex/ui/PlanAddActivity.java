/*
 * Edits one plan: a title, a content text and a time held in mCal. Started without a "plan" extra
 * it creates a new plan due 30 minutes from now; with one it loads that JSON and keeps the "idx"
 * extra so saving replaces the plan at that index. Tapping the date or time text, or the
 * keyboard's Next action on the title, opens a combined date and time picker that writes into
 * mCal. OK saves through Plan only when both texts are non-empty and the time is not in the past.
 */
package com.caldabex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Plan;
import com.caldabex.util.SystemBarTintManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanAddActivity extends TitleActivity implements View.OnClickListener {
	private Calendar mCal = Calendar.getInstance();
	private Plan mPlan;
	EditText titleEdt;

	EditText contentEdt;

	/**
	 * -1 means a new plan; savePlan adds one when this is below 0 and otherwise updates the plan
	 * at this index.
	 */
	private int mIndex = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_add);
		setTitle(R.string.plan, this);
		// Default due time for a new plan; for an existing plan it is replaced by the stored time
		// below.
		mCal.add(Calendar.MINUTE, 30);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		titleEdt = ((EditText) findViewById(R.id.event_title));
		titleEdt.requestFocus();
		titleEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// Only the Next action is handled; returning false for others lets the default
				// behaviour run.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					showDateAndTime();
					ret = true;
				}
				return ret;
			}
		});
		contentEdt = ((EditText)findViewById(R.id.content));
		// Both fields capitalize sentences; the content field is then made multi-line and wraps
		// instead of scrolling sideways.
		titleEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		contentEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		contentEdt.setSingleLine(false);
		contentEdt.setHorizontallyScrolling(false);
		
		Intent intent = getIntent();
		String json = intent.getStringExtra("plan");
		TextView tv_date = ((TextView)findViewById(R.id.date));
		tv_date.setOnClickListener(this);
		TextView tv_time = ((TextView)findViewById(R.id.time));
		tv_time.setOnClickListener(this);
		if (json != null) {
			// If idx is missing it stays -1 and the loaded plan would be saved as a new one.
			mIndex = intent.getIntExtra("idx", -1);
			// On a JSONException from a missing or mistyped key, fields read before it keep their
			// new values and the rest keep their defaults.
			try {
				JSONObject plan = new JSONObject(json);
				long time = plan.getLong("time");
				mCal.setTimeInMillis(time);
				EditText tv = (EditText)findViewById(R.id.event_title);
				tv.setText(plan.getString("title"));
                tv = (EditText)findViewById(R.id.content);
                tv.setText(plan.getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		mPlan = new Plan(this);
		// Calendar months start at 0, so one is added for display; e.g. 9 May at 08:30 shows 5 as
		// the month.
		tv_date.setText(getString(R.string.date_format, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH)+1, mCal.get(Calendar.DATE)));
		tv_time.setText(getString(R.string.time_format, mCal.get(Calendar.HOUR_OF_DAY), mCal.get(Calendar.MINUTE)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_back:
		case R.id.cancel:
			finish();
			break;
		case R.id.date:
			showDateAndTime();
			break;
		case R.id.time:
			showDateAndTime();
			break;
		case R.id.ok:
            String title = titleEdt.getText().toString().trim();
            String content = contentEdt.getText().toString().trim();
            // Either text empty after trimming shows an alert and saves nothing; the screen stays
            // open.
            if (title.equals("") || content.equals("")) {
                AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                ab.setMessage(R.string.plan_add_alert_msg);
                ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                ab.show();
            } else {
                long time = mCal.getTimeInMillis();
                // The check uses mCal before savePlan zeroes seconds and milliseconds, so a time
                // within the current minute can pass here and be stored slightly earlier than now.
                if (time < System.currentTimeMillis()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    ab.setMessage(R.string.plan_time_alert_msg);
                    ab.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    ab.show();
                } else {
                    System.out.println("^^^^^ android lower than 6.0, save Plan ^^^");
                    savePlan();
                    finish();
                }

            }
			break;
		}
	}
	private void showDateAndTime() {

		View view = LayoutInflater.from(this).inflate(R.layout.dateandtimepicker_layout, null);
		final TimePicker mTimePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		final DatePicker mDatePicker = (DatePicker) view.findViewById(R.id.datePicker1);

		mTimePicker.setIs24HourView(true);
		// Blocking descendant focus keeps the pickers' text fields from taking focus and raising
		// the keyboard, so values are changed with the spinners.
		mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// Pickers open on the time already in mCal, so reopening continues from the last choice.
		mDatePicker.updateDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DATE));
		mTimePicker.setCurrentHour(mCal.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mCal.get(Calendar.MINUTE));

		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		mAlertDialog.setView(view);
		mAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = mDatePicker.getYear();
				// DatePicker months are 0-based like Calendar.MONTH, so the value is stored
				// unchanged and only the display adds one.
				int month = mDatePicker.getMonth();
				int day = mDatePicker.getDayOfMonth();
				int hour = mTimePicker.getCurrentHour();
				int min = mTimePicker.getCurrentMinute();

				mCal.set(Calendar.YEAR, year);
				mCal.set(Calendar.MONTH, month);
				mCal.set(Calendar.DATE, day);
				mCal.set(Calendar.HOUR_OF_DAY, hour);
				mCal.set(Calendar.MINUTE, min);

				TextView tv = (TextView)findViewById(R.id.date);
				tv.setText(getString(R.string.date_format, year, month+1, day));
				TextView tv2 = (TextView)findViewById(R.id.time);
				tv2.setText(getString(R.string.time_format, hour, min));

				dialog.dismiss();
				// After a time is chosen, focus moves to the content field and the soft keyboard
				// is kept visible for typing it.
				contentEdt.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		mAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves mCal and the shown date and time unchanged.
				dialog.dismiss();
			}
		});

		mAlertDialog.setTitle(getResources().getString(
				R.string.select_time));
		mAlertDialog.show();
	}

	private void savePlan() {
		String title = titleEdt.getText().toString().trim();
		String content = contentEdt.getText().toString().trim();
        // Stored times fall on whole minutes; e.g. 14:07:42.315 is saved as 14:07:00.000.
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);
        System.out.println(" *****time of mCal to save is *****:"+ mCal);
		if (mIndex < 0)
			mPlan.savePlan(title, mCal, content);
		else
			mPlan.updatePlan(mIndex, title, mCal, content);
		finish();
	}
}
