/*
 * Holds the phone settings screen: a switch whose value is stored through Config and which shows
 * or hides the dependent options, and three mutually exclusive filter rows whose index (0, 1 or 2)
 * is stored as the phone filter type. Picking row 2 also opens a dialog listing the rows of
 * ContactLog.Contact, where each tick starts from the row's call_type column and confirm passes
 * the ticked _id values to ContactLog.updateCallType. While the activity lives it is bound to
 * FitManagerService through the FitService wrapper, and each filter-type change asks the connected
 * service to update its phone filter.
 */
package com.caldabex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.data.ContactLog;
import com.caldabex.util.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PhoneSettingActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ImageView[] imgs;
	private ToggleButton mSwitch;
	private View dependView;
	private Config mConfig;
	private ImageView allImg;

	private ImageView contactsImg;

	private ImageView filterImg;
	private ContactsAdapter adapter;
	
	/**
	 * Tick state of each contact row in the open dialog, keyed by the _id column as a string;
	 * filled by showList, flipped by onItemClick, read by bindView and saveInfo, and emptied when
	 * the dialog is dismissed.
	 */
	private HashMap<String, Boolean> chooses = new HashMap<String, Boolean>();
	 private FitService service_wrapper;
	private static final String CONTACT_SORT = "sort_key ASC";
	private static final String [] Contact_PROJECTION = {"_id", "call_type", "name", "number"};
	private FitManagerService fit_service = null;
	private AlertDialog  contactsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_setting);
		setTitle(R.string.phone_setting_title, this);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

		findViewById(R.id.all_number).setOnClickListener(this);
		findViewById(R.id.contacts_number).setOnClickListener(this);
		findViewById(R.id.filter_number).setOnClickListener(this);
		
		service_wrapper =new FitService();
		// Bound here and unbound in onDestroy, so the binding spans the activity's whole life.
		service_wrapper.bindManagerService(this);
		
		mConfig = new Config(this);
		mSwitch = (ToggleButton) findViewById(R.id.phone_switch);
		dependView = findViewById(R.id.depend_view);
		mSwitch.setOnClickListener(this);
		// The button and the dependent panel both start from the stored value.
		mSwitch.setChecked(mConfig.getPhoneEnable());
		setSwitch(mConfig.getPhoneEnable());
		
		
		allImg=(ImageView) findViewById(R.id.all_check);
		
		contactsImg=(ImageView) findViewById(R.id.contacts_check);
		
		filterImg=(ImageView) findViewById(R.id.filter_check);
		
		// Order must match the stored filter type: index 0 all numbers, 1 contacts, 2 filter list,
		// as used by initImgs and onClick.
		imgs=new ImageView[]{allImg,contactsImg,filterImg};
		
		initImgs(mConfig.getPhoneFilterType());
	}
	
	private void setSwitch(boolean on){
		if(on){
			dependView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the panel's space in the layout when the switch is
			// off.
			dependView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		service_wrapper.unbindManagerService();
	}

	private void showList() {
		System.out.println("^^^^^ showList ^^^^^ in PhoneSettingActivity ^^^^");
		// Drops state left from an earlier fill before rebuilding the map from the cursor.
		chooses.clear();
//		计算选择状态
		final Cursor contact=getContentResolver().query(ContactLog.Contact.CONTENT_URI,Contact_PROJECTION,null, null, CONTACT_SORT);
		if(contact==null){
			System.out.println("^^^^^ contact is null ^^^^");
		}else{
			while(contact.moveToNext()){
				// A call_type of 1 marks a contact as already ticked; any other value starts it
				// unticked.
				boolean selected=contact.getInt(1)==1;
				chooses.put(contact.getString(0), selected);
			}
			// The loop above leaves the cursor past its last row; CursorAdapter moves it to each
			// row's position itself before bindView.
			adapter=new ContactsAdapter(this, contact);
			View contactsView=LayoutInflater.from(this).inflate(R.layout.contact, null);
			View noContactsView=contactsView.findViewById(R.id.no_contacts);
			ListView list=(ListView) contactsView.findViewById(R.id.contacts_list);


			// With no contacts the placeholder shows instead of the list and no item listener is
			// set, but the dialog still opens and confirm then saves an empty id list.
			if(contact.getCount()==0){
				list.setVisibility(View.GONE);
				noContactsView.setVisibility(View.VISIBLE);
			}else{
				list.setOnItemClickListener(this);
				list.setAdapter(adapter);
			}


            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(contactsView);
            contactsDialog=builder.create();
            // Closing the dialog in any way drops the ticked state and closes the cursor, so
            // nothing carries over to the next showList.
            contactsDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					chooses.clear();
					contact.close();
				}
            	
            });
            contactsView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 contactsDialog.dismiss();
				}
			});
            contactsView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must run before dismiss: the dismiss listener clears chooses, so the reverse
					// order would pass no ids.
					saveInfo();
					contactsDialog.dismiss();
				}
			});

            contactsDialog.show();
		}
	}
	
	private void saveInfo(){
		
		// Unticked keys are gathered first and removed in a second loop because removing from the
		// map while iterating its key set would throw ConcurrentModificationException.
		ArrayList<String> unticked=new ArrayList<String>();
		Set<String> keys=chooses.keySet();
		
		for(String key:keys){
			if(chooses.get(key)==false){
				unticked.add(key);
			}
		} 

		for(String key:unticked){
			chooses.remove(key);
		}
		
		// Only ticked ids remain; for example {3=true, 7=false, 9=true} gives ids holding 3 and 9,
		// in HashMap order, which is unspecified.
		keys=chooses.keySet();
		String[] ids=new String[keys.size()];
		int i=0;
		
		for(String key:keys){
			ids[i]=key;
			i++;
			}
		
		ContactLog.updateCallType(this, ids);
	}
	
	private void initImgs(int type){
		// Only the image at index type is ticked; e.g. type 1 ticks contactsImg and clears the
		// other two, and a type outside 0..2 leaves all three off.
		for(int i=0;i<imgs.length;i++){
			if(i==type){
				imgs[i].setImageResource(R.drawable.ui2_check_on);
			}else{
				imgs[i].setImageResource(R.drawable.ui2_check_off);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_back:
				finish();
				break;
			case R.id.phone_switch:
				// Flips the stored value rather than reading the button's checked state, then
				// shows or hides the panel from what was stored.
				mConfig.setPhoneEnable(!mConfig.getPhoneEnable());
				setSwitch(mConfig.getPhoneEnable());
				break;
			case R.id.all_number:
				initImgs(0);
				mConfig.setPhoneFilterType(0);
				updateServiceFilter();
				break;
				
			case R.id.contacts_number:
				initImgs(1);
				mConfig.setPhoneFilterType(1);
				updateServiceFilter();
				
				break;
				
			case R.id.filter_number:
				initImgs(2);
				mConfig.setPhoneFilterType(2);
				updateServiceFilter();
                // Filter type 2 is stored and sent to the service before the dialog opens; the
                // ticks chosen in it are saved only by its confirm button.
                showList();
				break;
		}
	}
	private void updateServiceFilter(){
		// When the service is not connected the update is skipped, and serviceConnected does not
		// resend it.
		if(fit_service!=null){
			fit_service.updatePhoneFilter();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ImageView img=(ImageView) v.findViewById(R.id.check_status);
		Cursor cursor=adapter.getCursor();
		// List positions match cursor rows because the list's adapter wraps this cursor, so moving
		// to position reads the clicked contact's _id from column 0.
		cursor.moveToPosition(position);

		boolean on=chooses.get(cursor.getString(0));
		
		if(on){
			img.setImageResource(R.drawable.ui2_check_off);
		}else{
			img.setImageResource(R.drawable.ui2_check_on);
		}

		// The map is updated as well as the image so bindView draws the same tick when this row is
		// rebound or its view is reused.
		chooses.put(cursor.getString(0), !on);
	
	}


	    /**
	     * Shows one contacts_item row per cursor row: name from column 2, number from column 3,
	     * tick from chooses by _id.
	     */
	    class ContactsAdapter extends CursorAdapter{


			public ContactsAdapter(Context context, Cursor c) {
				super(context, c);
			}

			@Override
			public void changeCursor(Cursor cursor) {
				super.changeCursor(cursor);
			}

			@Override
			public Cursor getCursor(){
				return super.getCursor();
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View view=getLayoutInflater().inflate(R.layout.contacts_item, null);
				return view;
			}

			@Override
			public void bindView(View view, Context context, Cursor contact) {
				TextView nameTxt=(TextView) view.findViewById(R.id.name);
				TextView numberTxt=(TextView) view.findViewById(R.id.number);
				ImageView statusImg=(ImageView) view.findViewById(R.id.check_status);
				nameTxt.setText(contact.getString(2));
				numberTxt.setText(contact.getString(3));	
				if(chooses.get(contact.getString(0))){
					statusImg.setImageResource(R.drawable.ui2_check_on);
				}else{
					statusImg.setImageResource(R.drawable.ui2_check_off);
				}
			
			}


		
	    }
	    
	    /**
	     * Keeps fit_service in step with the binding so other methods can tell whether the service
	     * is connected.
	     */
	    private class FitService extends FitServiceBindWrapper{
			@Override
			public void serviceConnected(FitManagerService service) {
				fit_service=service;
			}
	
			@Override
			public void serviceDisconnected() {
				fit_service=null;
			}
	    }
	    
}
