/*
 * Settings screen for choosing which incoming SMS are passed on: all, contacts only, or a chosen
 * list, stored as 0, 1 and 2 in Config and shown by check images. Each choice saves the type and
 * asks the bound FitManagerService to update its SMS filter if it is connected. The third option
 * also opens a dialog listing contacts from the ContactLog provider. In it, chooses maps each
 * contact _id to its ticked state, item clicks flip it, and confirm passes the ticked ids to
 * ContactLog.updateSMSType. The service is bound in onCreate and unbound in onDestroy; the
 * FitService callbacks store or clear the reference.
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
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.bluetooth.FitServiceBindWrapper;
import com.caldabex.data.ContactLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SMSSettingActivity extends TitleActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private FitService service_wrapper;
	/**
	 * Null until the service connects and again after it disconnects; updateServiceFilter checks
	 * it.
	 */
	private FitManagerService fit_service = null;
	private ImageView allImg, contactsImg, filterImg;
	private ImageView[] imgs;
	private Config mConfig;
	/**
	 * Cursor reads rely on this order: 0 is _id, 1 sms_type, 2 name, 3 number.
	 */
	private static final String[] Contact_PROJECTION = new String[] {
			"_id", "sms_type", "name", "number" };

	private AlertDialog contactsDialog;
	private ContactsAdapter adapter;
	/**
	 * Keyed by contact _id string; emptied on every showList and every dialog dismiss.
	 */
	private HashMap<String, Boolean> chooses = new HashMap<String, Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_setting);
		
		setTitle(R.string.sms_setting_title,this);
		
		findViewById(R.id.all_sms).setOnClickListener(this);
		findViewById(R.id.contacts_sms).setOnClickListener(this);
		findViewById(R.id.filter_sms).setOnClickListener(this);

		service_wrapper = new FitService();
		service_wrapper.bindManagerService(this);
		mConfig = new Config(this);

		allImg = (ImageView) findViewById(R.id.all_check);
		contactsImg = (ImageView) findViewById(R.id.contacts_check);
		filterImg = (ImageView) findViewById(R.id.filter_check);

		imgs = new ImageView[] { allImg, contactsImg, filterImg };

		// Ticks the option matching the stored type; a value outside 0 to 2 leaves all three
		// unticked.
		initImgs(mConfig.getSMSFilterType());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		service_wrapper.unbindManagerService();
	}

	private void showList() {
		chooses.clear();
		final Cursor contact = getContentResolver().query(
				ContactLog.Contact.CONTENT_URI, Contact_PROJECTION, null, null,
				CONTACT_SORT);
		if (contact != null) {
			while (contact.moveToNext()) {
				// A contact starts ticked when its sms_type is 1. This loop leaves the cursor past
				// its end, and the adapter moves it for each row it binds.
				boolean selected = contact.getInt(1) == 1;
				chooses.put(contact.getString(0), selected);
			}

			adapter = new ContactsAdapter(this, contact);
			View view = LayoutInflater.from(this).inflate(R.layout.contact,
					null);
			View noContacts = view.findViewById(R.id.no_contacts);
			ListView list = (ListView) view.findViewById(R.id.contacts_list);
			// With no contacts the placeholder is shown, and the list gets neither adapter nor
			// click listener.
			if (contact.getCount() == 0) {
				list.setVisibility(View.GONE);
				noContacts.setVisibility(View.VISIBLE);
			} else {
				list.setOnItemClickListener(this);
				list.setAdapter(adapter);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			contactsDialog = builder.create();
			// Clearing on every dismiss, including cancel and back, discards unsaved toggles and
			// closes the cursor. The next showList reloads from the provider.
			contactsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					chooses.clear();
					contact.close();
				}
			});
			view.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							contactsDialog.dismiss();
						}
					});

			view.findViewById(R.id.confirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							saveInfo();
							contactsDialog.dismiss();
						}
					});
			contactsDialog.show();
		}
	}

	/**
	 * Sends only the ticked ids. Unticked keys are removed in a second loop because removing while
	 * iterating keySet would throw ConcurrentModificationException. E.g. {3=true, 7=false, 9=true}
	 * gives ids 3 and 9, in HashMap order.
	 */
	private void saveInfo() {
		ArrayList<String> unticked = new ArrayList<String>();
		Set<String> keys = chooses.keySet();
		for (String key : keys) {
			if (!chooses.get(key)) {
				unticked.add(key);
			}
		}

		for (String key : unticked) {
			chooses.remove(key);
		}

		keys = chooses.keySet();
		String[] ids = new String[keys.size()];
		int i = 0;
		for (String key : keys) {
			ids[i] = key;
			i++;
		}
		ContactLog.updateSMSType(this, ids);
	}

	private void initImgs(int type) {
		for (int i = 0; i < imgs.length; i++) {
			// Image index i matches the stored type, in the order all, contacts, filter.
			if (i == type) {
				imgs[i].setImageResource(R.drawable.ui2_check_on);
			} else {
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

		case R.id.all_sms:
			initImgs(0);
			mConfig.setSMSFilterType(0);
			updateServiceFilter();
			break;

		case R.id.contacts_sms:
			initImgs(1);
			mConfig.setSMSFilterType(1);
			updateServiceFilter();
			break;

		case R.id.filter_sms:
			initImgs(2);
			mConfig.setSMSFilterType(2);
			updateServiceFilter();
			// The type is saved and the service notified before the contact list opens, so closing
			// the dialog without confirming still leaves type 2 stored.
			showList();
			break;
		}
	}

	private void updateServiceFilter() {
		// When the service is not connected only Config is updated.
		if (fit_service != null) {
			fit_service.updateSMSFilter();
		}
	}

	private static final String CONTACT_SORT = "sort_key ASC";

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView img = (ImageView) view.findViewById(R.id.check_status);
		Cursor cursor = adapter.getCursor();
		// the cursor sits on the last bound row, move it to the clicked one
		cursor.moveToPosition(position);
		// Every _id in the cursor was put into chooses by showList, so this lookup finds a value
		// to unbox.
		boolean checked = chooses.get(cursor.getString(0));
		if (checked) {
			img.setImageResource(R.drawable.ui2_check_off);
		} else {
			img.setImageResource(R.drawable.ui2_check_on);
		}
		// The row image is set directly here; bindView also reads chooses, so recycled rows show
		// the same state.
		chooses.put(cursor.getString(0), !checked);
	}

	class ContactsAdapter extends CursorAdapter {

		public ContactsAdapter(Context context, Cursor c) {
			super(context, c);
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = getLayoutInflater().inflate(
					R.layout.contacts_item, null);
			return convertView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
				TextView nameTxt = (TextView) view.findViewById(R.id.name);
				TextView numberTxt = (TextView) view.findViewById(R.id.number);
				ImageView statusImg = (ImageView) view
						.findViewById(R.id.check_status);
				nameTxt.setText(cursor.getString(2));
				numberTxt.setText(cursor.getString(3));
				if (chooses.get(cursor.getString(0))) {
					statusImg.setImageResource(R.drawable.ui2_check_on);
				} else {
					statusImg.setImageResource(R.drawable.ui2_check_off);
				}
		}
		
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}
		
		@Override
		public Cursor getCursor() {
			return super.getCursor();
		}

	}

	/**
	 * Callbacks from FitServiceBindWrapper keep fit_service in step with the binding.
	 */
	private class FitService extends FitServiceBindWrapper {
		@Override
		public void serviceConnected(FitManagerService myservice) {
			fit_service = myservice;
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}
	}

}
