/*
 * Lists the plans returned by Plan.loadPlan, reloading them in onResume so additions and edits
 * made in PlanAddActivity show on return. Tapping a row opens PlanAddActivity with that plan's
 * JSON and its index; each row's delete view removes the plan at its position and saves the
 * remaining list through Plan.savePlan. Adding a plan on Android 6.0 and later first requires the
 * overlay permission, sending the user to the system setting and opening the editor only if it was
 * granted.
 */
package com.caldabex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Plan;
import com.caldabex.util.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int REQUEST_ALERT_CODE = 1;
    private Plan mPlan;
	private PlanAdapter mAdapter;
	/**
	 * Backs the adapter in the same order, so a list position is also an index here and into the
	 * saved plans.
	 */
	private ArrayList<JSONObject> mEventList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan);
		setTitle(R.string.plan, this);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

		findViewById(R.id.add_plan).setOnClickListener(this);

		mPlan = new Plan(this);
		mAdapter = new PlanAdapter(this);
		ListView lv = (ListView)findViewById(R.id.list_plan);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadPlan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			break;
		case R.id.add_plan:
		    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the overlay permission the editor is not opened now; onActivityResult
                // opens it once the user returns from settings with the permission granted.
                if (!Settings.canDrawOverlays(this)) {
                    System.out.println("^^^^^^^ can not drow overlays,ACTION_MANAGE_OVERLAY_PERMISSION will started ^^^^^^");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent, REQUEST_ALERT_CODE);
                } else {
                    startActivity(new Intent(PlanActivity.this, PlanAddActivity.class));
                }
            } else {
                startActivity(new Intent(PlanActivity.this, PlanAddActivity.class));
            }
			break;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALERT_CODE) {
		    System.out.println("^^^^^ onActivityResult , setting result is ^^^:"+ Settings.canDrawOverlays(this));
            // If the user came back without granting it, nothing opens.
            if (Settings.canDrawOverlays(this)) {
                startActivity(new Intent(PlanActivity.this, PlanAddActivity.class));
            }
        }
	}

	private void loadPlan() {
		mEventList = mPlan.loadPlan();
		// Clear then addAll rebuilds the rows from scratch, so rows never duplicate across
		// repeated onResume calls.
		mAdapter.clear();
		mAdapter.addAll(mEventList);
	}

	private void removePlan(int pos) {
		mEventList.remove(pos);
		mAdapter.clear();
		mAdapter.addAll(mEventList);
		// The whole shortened list is written back, so each later plan's position shifts down by
		// one.
		mPlan.savePlan(mEventList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Intent intent = new Intent(this, PlanAddActivity.class);
		intent.putExtra("plan", mEventList.get(pos).toString());
		// The editor uses idx to update this plan in place instead of adding a new one.
		intent.putExtra("idx", pos);
		startActivity(intent);	
	}

	private class PlanAdapter extends ArrayAdapter<JSONObject> implements View.OnClickListener {
		public PlanAdapter(Context context) {
			super(context, R.layout.plan_item, R.id.title);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ArrayAdapter fills R.id.title with the JSONObject's toString; the lines below
			// overwrite it, and it stays only if a key is missing and the JSONException is caught.
			View v = super.getView(position, convertView, parent);
			try {
				JSONObject plan = mAdapter.getItem(position);
				long time = plan.getLong("time");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				String title = plan.getString("title");
				String content = plan.getString("content");
				TextView tv;
                tv = (TextView)v.findViewById(R.id.time);
                // Calendar months start at 0, hence +1; e.g. a time on 5 March at 14:07 is passed
                // as year, 3, 5, 14, 7.
                String time_str = getString(R.string.date_time_format,
                		cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                tv.setText(time_str);
                tv = (TextView)v.findViewById(R.id.title);
                tv.setText(title);
                tv = (TextView)v.findViewById(R.id.content);
                tv.setText(content);
                View iv = v.findViewById(R.id.delete);
                iv.setOnClickListener(this);
                // The tag carries the row position to onClick; it is reset on every getView
                // because row views are reused for other positions.
                iv.setTag(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return v;
		}
		@Override
		public void onClick(View v) {
			Integer pos = (Integer)v.getTag();
			removePlan(pos);	
		}
	}
}
