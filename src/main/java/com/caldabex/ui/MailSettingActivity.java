/*
 * Settings screen for mail apps. A master toggle is stored as Config's mail-enable flag and shows
 * or hides the dependent view. A two-entry list lets each mail app be marked on or off in an int
 * array saved through Config.setMailFilterType. After each tap, the bound FitManagerService, if it
 * is connected, is asked to updateMailFilter. The service is bound in onCreate and unbound in
 * onDestroy, and no check for installed apps is made.
 */
package com.caldabex.ui;

import android.content.Context;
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
import java.util.List;

public class MailSettingActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private Config mConfig;
    private ToggleButton mSwitch;
    private View dependView;
    /**
     * One flag per entry of R.array.mails, 1 for selected and 0 for not, indexed by list position.
     */
    private int[] filter;
    private ArrayList<AppInfo> listData = new ArrayList<>();
    /**
     * Null until serviceConnected and again after serviceDisconnected. Taps made in that time are
     * saved to Config but not pushed to the service.
     */
    private FitManagerService fit_service = null;
    private FitService service_wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setting);
        setTitle(R.string.mail, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

        service_wrapper = new FitService();
        service_wrapper.bindManagerService(this);

        mConfig = new Config(this);
        mSwitch = (ToggleButton) findViewById(R.id.mail_switch);
        dependView = findViewById(R.id.depend_view);
        // Flips the stored flag instead of reading the toggle, then derives the dependent view's
        // visibility from the stored value.
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfig.setMailEnable(!mConfig.getMailEnable());
                setSwitch(mConfig.getMailEnable());
            }
        });
        // Both the toggle and the dependent view start from the saved flag, so they agree when the
        // screen opens.
        mSwitch.setChecked(mConfig.getMailEnable());
        setSwitch(mConfig.getMailEnable());

        // The order must match R.array.mails. The loop reads icon_ids[i] for every mail index, so
        // that array may hold at most two entries.
        int[] icon_ids = {R.drawable.email, R.drawable.gmail};
        ListView list = (ListView) findViewById(R.id.mail_list);
        String[] mails = getResources().getStringArray(R.array.mails);

        filter = mConfig.getMailFilter();
        // With nothing saved, a zero-filled array starts every mail app unselected.
        if (filter == null) {
            filter = new int[mails.length];
        }
        for (int i = 0; i < mails.length; i++) {
            listData.add(new AppInfo(icon_ids[i], mails[i]));
        }
        // Rows reuse the chat_item layout, so its ids app_img, app_name and check_status apply
        // here too.
        AppAdapter adapter = new AppAdapter(this, R.layout.chat_item, listData);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    /**
     * INVISIBLE keeps the view's layout space, so nothing below it moves when the switch changes.
     */
    private void setSwitch(boolean enable) {
        if (enable) {
            dependView.setVisibility(View.VISIBLE);
        } else {
            dependView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        service_wrapper.unbindManagerService();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tapped row's image changes here; getView redraws other rows from filter when
        // they are rebound.
        ImageView img = (ImageView) view.findViewById(R.id.check_status);
        // A plain toggle. For example, filter {1,0} with a tap on position 0 becomes {0,0}, which
        // is then saved as a whole.
        if (filter[position] == 1) {
            img.setImageResource(R.drawable.ui2_check_off);
            filter[position] = 0;
        } else {
            img.setImageResource(R.drawable.ui2_check_on);
            filter[position] = 1;
        }
        mConfig.setMailFilterType(filter);
        if (fit_service != null) {
            fit_service.updateMailFilter();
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
            // A recycled row is reused as is. Its name, icon and check image are all reset below,
            // so nothing from its previous position shows.
            if (convertView == null) {
                convertView = inflater.inflate(resourceId, parent, false);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.app_img);
            TextView name = (TextView) convertView.findViewById(R.id.app_name);
            ImageView statusImg = (ImageView) convertView.findViewById(R.id.check_status);
            name.setText(listData.get(position).appName);
            img.setImageResource(listData.get(position).resId);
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
        switch (v.getId()) {
            case R.id.act_back:
                finish();
                break;
        }
    }
}
