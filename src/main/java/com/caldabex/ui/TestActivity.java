/*
 * Sends two fixed test commands to a connected device and keeps a scrolling log of the bytes sent
 * and received. FitService binds FitManagerService and, on connection, registers this activity as
 * its TestServiceCallBack. onDataSend and onDataReceived turn each packet into a timestamped hex
 * line and post it to mHandler, which appends it to testTextView. The test buttons check the
 * connection before sending, and the clean button empties the log.
 */
package com.caldabex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.util.Tools;

public class TestActivity extends Activity implements View.OnClickListener, FitManagerService.TestServiceCallBack
{
	
	private Button testButton1;
	private Button testButton2;
	private Button testCleanButton;
	private TextView testTextView;
	
	private FitService service_wrapper;
	private FitManagerService fit_service = null;
	
	/**
	 * Message codes for mHandler; both lead to the same append and differ only in what is printed.
	 */
	private static final int MSG_DATA_SEND = 1;
	private static final int MSG_DATA_RECEIVED = 2;
	
	
	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) 
		{			
		case R.id.testButton1:
			// fit_service is set only in serviceConnected. Without it or a connected device a
			// dialog is shown and nothing is sent.
			if(fit_service != null && fit_service.isDeviceConnected())
			{					
				fit_service.sendTestCmd_1();
			}
			else
			{
				AlertDialog.Builder ab = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				ab.setMessage(R.string.device_not_connectted);
				ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ab.show();
			}
			break;
		
		case R.id.testButton2:
			// Same guard as the first button, sending the second test command instead.
			if(fit_service != null && fit_service.isDeviceConnected())
			{					
				fit_service.sendTestCmd_2();
			}
			else
			{
				AlertDialog.Builder ab = new AlertDialog.Builder(TestActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				ab.setMessage(R.string.device_not_connectted);
				ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ab.show();
			}
			break;
			
		case R.id.testCleanButton:
			// Clears the log only; nothing is sent and the callback stays registered.
			testTextView.setText("");
			break;
		}

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.textColor_orange);
		
		// The buttons already work before the service connects; until then they show the
		// not-connected dialog.
		service_wrapper = new FitService();
		service_wrapper.bindManagerService(this);
		
		testTextView = (TextView) findViewById(R.id.testTextView);
		// Lets the log scroll once appended lines outgrow the view.
		testTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		testButton1 = (Button) findViewById(R.id.testButton1);
		testButton2 = (Button) findViewById(R.id.testButton2);
		testCleanButton = (Button) findViewById(R.id.testCleanButton);
		
		testButton1.setOnClickListener(this);
		testButton2.setOnClickListener(this);
		testCleanButton.setOnClickListener(this);
		
	}

	@Override
	public void onDataReceived(byte[] data) 
	{
		System.out.println("^^^^^ onDataReceived in TestActivity ^^^^^^" + Tools.bytesToHexString(data));

		// Each entry is the timestamp, the receive_str label, a line break, the hex dump and a
		// final line break. Posting it through mHandler makes the append run on mHandler's thread
		// rather than the caller's.
		String strTime = Tools.getNowTimeHHMMSSsss();
		String strReceive = getResources().getString(R.string.receive_str);
		String dataReceived = Tools.bytesToHexString(data);
		String received = strTime + strReceive + "\n" + dataReceived + "\n";
		
		mHandler.obtainMessage(MSG_DATA_RECEIVED, received).sendToTarget();		
	}

	@Override
	public void onDataSend(byte[] data) {
		
		System.out.println("^^^^^ onDataReceived in TestActivity ^^^^^^" + Tools.bytesToHexString(data));
		
		
		String strTime = Tools.getNowTimeHHMMSSsss();
		String strSend = getResources().getString(R.string.send_str);		
		String dataSend = Tools.bytesToHexString(data);
		// Same layout as a received entry, with the send_str label.
		String send = strTime + strSend + "\n" + dataSend + "\n";
		
		mHandler.obtainMessage(MSG_DATA_SEND, send).sendToTarget();		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering runs only once the service has connected; unbinding runs always.
		if(fit_service!=null)
		{
			fit_service.UnRegisterTestServiceCallBack(TestActivity.this);
		}
		service_wrapper.unbindManagerService();
	}

	/**
	 * Registration waits for the connection, so no traffic is logged before serviceConnected runs.
	 */
	private class FitService extends FitServiceBindWrapper
	{

		@Override
		public void serviceConnected(FitManagerService service) 
		{
			fit_service = service;
			fit_service.registerTestServiceCallBack(TestActivity.this);
		}

		@Override
		public void serviceDisconnected() 
		{
			fit_service = null;
		}
		
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity; msg.obj carries the
	 * formatted entry string.
	 */
	private Handler mHandler = new Handler()
    {

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case MSG_DATA_SEND:	
				System.out.println("^^^^^^ MSG_DATA_SEND ^^^^^^^");
				testTextView.append((String)msg.obj);
				break;
				
			case MSG_DATA_RECEIVED:
				System.out.println("^^^^^^^MSG_DATA_RECEIVED ^^^^^^^");
				testTextView.append((String)msg.obj);
				break;

			default:
				break;
			}
		}
    	
    };

		
}
