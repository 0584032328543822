/*
 * Settings screen for chat apps. A master toggle is stored as Config's IM-enable flag and shows or
 * hides the dependent views. A list of chat apps lets each one be marked on or off in an int array
 * that is saved through Config.setAppFilterType. After every change in the list, the bound
 * FitManagerService, if it is connected, is asked to updateAppFilter. onCreate binds the service
 * and collects the installed package names; apps that are not installed are then forced off both
 * when rows are drawn and when tapped, and onDestroy unbinds the service.
 */
package com.caldabex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldabex.R;
import com.caldabex.app.AppInfo;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.util.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatSettingActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private Config mConfig;
    private ToggleButton mSwitch;
    private View smsView;
    private View dependView;
    /**
     * One flag per entry of the apps array, 1 for selected and 0 for not. List position i indexes
     * apps, appPackages, icon_ids and filter alike, so all four must list the apps in the same
     * order.
     */
    private int[] filter;
    private ArrayList<AppInfo> listData = new ArrayList<>();
    /**
     * Set and cleared by the FitService callbacks, so it is null until the connection arrives and
     * again after it drops. Every use checks for null, and in that case the change is only saved
     * to Config.
     */
    private FitManagerService fit_service = null;
    private FitService service_wrapper;
    String[] apps;
    String[] appPackages;
    /**
     * Filled once in onCreate, so an app installed while this screen is open still counts as not
     * installed until the activity is recreated.
     */
    List<String> packageNames=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);
        setTitle(R.string.chat_setting_title, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

        // fit_service stays null until serviceConnected is called back, so taps made before that
        // are only saved.
        service_wrapper = new FitService();
        service_wrapper.bindManagerService(this);

        mConfig = new Config(this);
        mSwitch = (ToggleButton) findViewById(R.id.im_switch);
        smsView=findViewById(R.id.sms_view);
        smsView.setOnClickListener(this);
        dependView = findViewById(R.id.depend_view);
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfig.setImEnable(!mConfig.getImEnable());
                setSwitch(mConfig.getImEnable());
            }
        });
        mSwitch.setChecked(mConfig.getImEnable());
        setSwitch(mConfig.getImEnable());

        // The order must match R.array.apps. The loop below reads icon_ids[i] for every apps
        // index, so apps may not hold more than these nine entries.
        int[] icon_ids = {R.drawable.ssdk_oks_classic_wechat,
                R.drawable.skype,
                R.drawable.ssdk_oks_classic_facebook,
                R.drawable.ssdk_oks_classic_twitter,
        R.drawable.ssdk_oks_classic_whatsapp,
        R.drawable.ssdk_oks_classic_line,
        R.drawable.instagram,
        R.drawable.ssdk_oks_classic_facebookmessenger,
        R.drawable.snapchat
        };
        ListView list = (ListView) findViewById(R.id.app_list);
        apps=getResources().getStringArray(R.array.apps);
        appPackages=getResources().getStringArray(R.array.apps_package);
        System.out.println("-----------apps name-------:"+ Arrays.asList(apps));
        filter = mConfig.getAppFilter();
        // With nothing saved yet, a zero-filled array of apps.length starts every app unselected.
        if (filter == null) {
            filter = new int[apps.length];
        }
        for (int i = 0; i < apps.length; i++) {
            listData.add(new AppInfo(icon_ids[i], apps[i]));
        }
        AppAdapter adapter = new AppAdapter(this, R.layout.chat_item, listData);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Flags of 0 ask only for basic package data; just the package names are kept, for
        // isInstalledApp.
        List<PackageInfo> packageInfos=getPackageManager().getInstalledPackages(0);
        if (packageInfos!=null){
            for (int i=0;i<packageInfos.size();i++){
                String packName=packageInfos.get(i).packageName;
                packageNames.add(packName);

            }
        }
    }

    private boolean isInstalledApp(String packageNameClicked){
        return  packageNames.contains(packageNameClicked);
    }
    /**
     * INVISIBLE hides the views but keeps their layout space, so the screen does not shift when
     * the switch changes.
     */
    private void setSwitch(boolean enable) {
        if (enable) {
            dependView.setVisibility(View.VISIBLE);
            smsView.setVisibility(View.VISIBLE);
        } else {
            dependView.setVisibility(View.INVISIBLE);
            smsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        service_wrapper.unbindManagerService();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tapped row's check image is changed here. The adapter is not notified; getView
        // redraws from filter when rows are rebound.
        ImageView img = (ImageView) view.findViewById(R.id.check_status);
        // An app that is not installed is never left on. The dialog is shown, the row is cleared,
        // and filter[position] is set to 0 and saved even if it was already 0.
        if (!isInstalledApp(appPackages[position])){
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatSettingActivity.this,AlertDialog.THEME_HOLO_LIGHT /* 设置主题 */);

            builder.setMessage(apps[position]+" is not installed!");
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            img.setImageResource(R.drawable.ui2_check_off);
            filter[position] = 0;
            mConfig.setAppFilterType(filter);
            if (fit_service != null) {
                fit_service.updateAppFilter();
            }
        } else {
            // A plain toggle: 1 becomes 0, and 0 or any other value becomes 1. For example, filter
            // {0,1,0} with a tap on position 0 becomes {1,1,0}.
            if (filter[position] == 1) {
                img.setImageResource(R.drawable.ui2_check_off);
                filter[position] = 0;
            } else {
                img.setImageResource(R.drawable.ui2_check_on);
                filter[position] = 1;
            }
            // The whole array is written back on every tap, not just the changed entry.
            mConfig.setAppFilterType(filter);
            if (fit_service != null) {
                fit_service.updateAppFilter();
            }
        }
    }


    private class AppAdapter extends ArrayAdapter<AppInfo> {

        private int resourceId;
        private LayoutInflater inflater;

        public AppAdapter(Context context, int textViewResourceId, List<AppInfo> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(resourceId, parent, false);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.app_img);
            TextView name = (TextView) convertView.findViewById(R.id.app_name);
            ImageView statusImg = (ImageView) convertView.findViewById(R.id.check_status);
            name.setText(listData.get(position).appName);
            img.setImageResource(listData.get(position).resId);
            // Clears the flag of an uninstalled app in memory only. The change reaches Config with
            // the next tap that calls setAppFilterType.
            if (!isInstalledApp(appPackages[position])){
                filter[position]=0;

            }
            if (filter[position] == 1) {
                statusImg.setImageResource(R.drawable.ui2_check_on);
            } else {
                statusImg.setImageResource(R.drawable.ui2_check_off);
            }
            return convertView;
        }
    }

    /**
     * Keeps fit_service in step with the bind wrapper's connect and disconnect callbacks.
     */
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

    @Override
    public void onClick(View v) {
        // sms_view leads to SMSSettingActivity and is visible only while the master switch is on.
        switch (v.getId()) {
            case R.id.act_back:
                finish();
                break;
            case R.id.sms_view:
                startActivity(new Intent(this, SMSSettingActivity.class));
                break;
        }
    }
}
