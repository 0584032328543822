/*
 * Binds to FitManagerService through a FitServiceBindWrapper subclass and, once the binding
 * reports a service, starts a device scan limited to 30 seconds while a frame animation plays.
 * Found devices and connection status arrive through the service callbacks and are posted to
 * mHandler, which applies them on the activity's thread. There, devices are merged by address into
 * a list shown in a dialog. Picking a device stops the scan and asks the service to connect.
 * Success opens MainActivity, while a failed connection or an empty timed-out scan offers exit or
 * retry; fit_service is null until binding and after a disconnect, so stopScan and onDestroy check
 * it.
 */
package com.caldabex.ui2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.util.SceneAnimation;
import com.caldabex.util.SystemBarTintManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends TitleActivity implements FitManagerService.ServiceCallBack {

    /**
     * Set when the binding reports a service and cleared on disconnect.
     */
    private FitManagerService fit_service = null;

    private static final int MSG_DEVICE_FOUND = 0;
    private static final int MSG_STATUS_CHANGED = 1;
    private static final int MSG_STOP_SCAN = 2;
    private static final int CAN_NOT_SCAN_BLE = 3;
    private ListView list;
    /**
     * Created lazily by initDialog when the first device is found, so it stays null while nothing
     * has been seen.
     */
    private AlertDialog listDialog = null;
    /**
     * Devices seen in this scan, one entry per address; only the handler changes it, and
     * listAdapter reads the same list.
     */
    private ArrayList<BleDevice> listData = new ArrayList<BleDevice>();
    private BLEAdapter listAdapter;
    private ImageView animView;

    private SceneAnimation anim;
    /**
     * Created together with the activity, so its messages run on the activity's thread and may
     * touch views and listData.
     */
    private MyHandler mHandler = new MyHandler(this);

    public ImageView getAnimView() {
        return animView;
    }

    public void setAnimView(ImageView animView) {
        this.animView = animView;
    }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);

        
        setTitle(R.string.scan_title, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

        // Scanning is not started here; serviceConnected starts it once the service is available.
        service_wrapper = new FitService();
        service_wrapper.bindManagerService(this);
        
        System.out.println("^^^^^ there is no animView ^^^");

        animView = (ImageView) findViewById(R.id.scan_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
        // Drops every pending device, status and timeout message so none runs after the screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // fit_service is null when the screen closes before the bind completes.
        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }
        service_wrapper.unbindManagerService();
    }

    /**
     * Builds and shows the device dialog. It runs once, from the first device-found message, and
     * it also creates listAdapter.
     */
    private void initDialog() {
        View deviceView = LayoutInflater.from(this).inflate(R.layout.device_list, null);
        deviceView.findViewById(R.id.stop_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.dismiss();
            }
        });
        list = (ListView) deviceView.findViewById(R.id.device_list);
        listAdapter = new BLEAdapter(this, R.layout.scan_item, listData);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // The tapped position indexes listData directly because the adapter is backed by
                // that list.
                stopScan();
                BleDevice device = listData.get(position);
                fit_service.connectDevice(device.dev.getAddress());
                listDialog.dismiss();
            }
        });

        list.setAdapter(listAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.deive_list_dialog);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the back key, so back cannot dismiss the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        listDialog = builder.create();
        // The custom view is set after show because AlertDialog installs its own layout when first
        // shown.
        listDialog.show();
        listDialog.setContentView(deviceView);

        // Every dismissal, from the stop button or after a pick, stops scanning, empties the list
        // and finishes the activity.
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                stopScan();
                listData.clear();
                finish();
            }
        });
        WindowManager.LayoutParams params = listDialog.getWindow().getAttributes();
        // Three quarters of the display width in pixels; for example, 1080 gives 810.
        params.width = getScreenWidth() * 3 / 4;
        System.out.println("^^^^^ getScreenWidth and getScreenHeight is ^^^^^:"+getScreenWidth()+"  ,  "+getScreenHeight());
        listDialog.getWindow().setAttributes(params);
    }

    /**
     * Needs fit_service set; it is called from serviceConnected and from the retry button.
     */
    private void startScan() {
        if (!fit_service.judgeBluetoothAdapterEnabled()) {
            // With the adapter disabled, no scan or timeout starts, and OK only closes the screen.
            AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            ab.setMessage(R.string.no_bluetooth);
            ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }

            });
            ab.show();
        } else {
        	// The service's startScan runs on a new thread, and a refusal is reported back through
        	// mHandler.
        	new Thread(){
        		@Override
        		public void run() {
        			boolean canScan = fit_service.startScan();
                	if (!canScan) {
                		mHandler.sendEmptyMessage(CAN_NOT_SCAN_BLE);
                	}
				}
        	}.start();
            // Seven frames at 200 ms each repeat every 1.4 seconds.
            int[] frames = new int[] { R.drawable.scan_01, R.drawable.scan_02, R.drawable.scan_03, R.drawable.scan_04,
                    R.drawable.scan_05, R.drawable.scan_06, R.drawable.scan_07 };
            anim = new SceneAnimation(animView, frames, 200);
            // After 30000 ms the handler ends the scan; stopScan removes this message if scanning
            // ends sooner.
            mHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, 30000);
            long totalMemory = Runtime.getRuntime().totalMemory();
            long freeMemory = Runtime.getRuntime().freeMemory();
            long maxMemory = Runtime.getRuntime().maxMemory();
            System.out.println("^^^^^^^totalMemory is :"+totalMemory/1024/8+"KB");
            System.out.println("^^^^^^^freeMemory is :"+freeMemory/1024/8+"KB");
            System.out.println("^^^^^^^maxMemory is :"+maxMemory/1024/8+"KB");
        }
    }

    private void stopScan() {
        if (fit_service != null) {
            fit_service.stopScan();
        }
        if(anim != null){
        	anim.stop();
        }
        // Removing the timeout keeps an earlier 30 second timer from firing during a retry.
        mHandler.removeMessages(MSG_STOP_SCAN);
    }

    @Override
    public void onceDataReceived(byte[] data) {
    }
    
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        // Only wraps and posts the result, so listData and the dialog are touched on the handler's
        // thread.
        mHandler.obtainMessage(MSG_DEVICE_FOUND, new BleDevice(device, rssi)).sendToTarget();
    }

    @Override
    public void onDeviceStatusChanged(boolean status) {
        // The flag travels in arg1 as 1 for connected and 0 otherwise.
        mHandler.obtainMessage(MSG_STATUS_CHANGED, status ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public void onDeviceInfoGot() {

    }

    private FitService service_wrapper;

    private class FitService extends FitServiceBindWrapper {

        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
            // The callback is registered before scanning begins, so found devices are delivered
            // from the start.
            fit_service.registerServiceCallBack(ScanActivity.this);
            startScan();
            Log.v("yuhang", "start scanning");
        }

        @Override
        public void serviceDisconnected() {
            fit_service = null;
        }
    }

    private void enterNextStage() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing removes the scan screen from the back stack.
        finish();
    }

    /**
     * Exit closes the screen; try again calls startScan, which brings a new animation and a new 30
     * second timeout.
     */
    private void operationFailed(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resId).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        }).setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                startScan();
            }
        }).show();
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep it alive; messages arriving
     * after it is collected are ignored.
     */
    public static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
        	ScanActivity activity = (ScanActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_DEVICE_FOUND:
                    	BleDevice device = (BleDevice) msg.obj;
                        // Matches by address, e.g. a device reported at -70 and then at -60 stays
                        // one row showing -60.
                        boolean found = false;
                        for (BleDevice dev : activity.listData) {
                            if (dev.dev.getAddress().equals(device.dev.getAddress())) {
                                dev.rssi = device.rssi;
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            activity.listData.add(device);
                        // The list holds exactly one entry only on the first device or on updates
                        // to it. The dialog is built the first time and shown again afterwards.
                        if (activity.listData.size() == 1) {
                            if (activity.listDialog == null) {
                                activity.initDialog();
                            }
                            activity.listDialog.show();
                        }
                        // listAdapter exists here because initDialog ran when the first entry
                        // arrived.
                        activity.listAdapter.notifyDataSetChanged();
                        break;

                    case MSG_STATUS_CHANGED:
                        boolean connected = msg.arg1 == 1;
                        if (connected) {
                        	activity.enterNextStage();
                        } else {
                        	// Retry scans again rather than reconnecting to the chosen device.
                        	activity.operationFailed(R.string.connect_fail);
                        }
                        break;

                    case MSG_STOP_SCAN:
                    	activity.stopScan();
                        // The no-device dialog appears only for an empty list; otherwise the
                        // device dialog stays open.
                        if (activity.listData.size() == 0) {
                        	activity.operationFailed(R.string.no_device);
                        }
                        Log.v("yuhang", "no device found");
                        break;
                    case CAN_NOT_SCAN_BLE:
                    	// Only logged; the timeout still runs.
                    	System.out.println("^^^CAN_NOT_SCAN_BLE, after 10S the hardware still cannot scan");
                    	break;
                }
            }
        }
    }

    private class BLEAdapter extends ArrayAdapter<BleDevice> {

        private int resourceId;
        private LayoutInflater inflater;

        public BLEAdapter(Context context, int textViewResourceId, List<BleDevice> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(resourceId, parent, false);
            }

            TextView name = (TextView) convertView.findViewById(R.id.tracker_name);
            // Reads the outer listData, the same list passed to the superclass, so the counts
            // agree.
            BleDevice device = listData.get(position);
            name.setText(device.dev.getName());
            TextView rssi = (TextView) convertView.findViewById(R.id.rssi);
            rssi.setText(String.valueOf(device.rssi));
            return convertView;
        }
    }

    /**
     * rssi is mutable so repeat reports update a row in place.
     */
    private class BleDevice {
        public BluetoothDevice dev;
        public int rssi;

        public BleDevice(BluetoothDevice device, int rssi) {
            dev = device;
            this.rssi = rssi;
        }
    }

    @Override
    public void onClick(View v) {
        // Only act_back is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.act_back:
                finish();
                break;
        }
    }

    private int getScreenWidth(){
    	DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.widthPixels;
    }
    
    private int getScreenHeight(){
    	DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.heightPixels;
    }
    
}
