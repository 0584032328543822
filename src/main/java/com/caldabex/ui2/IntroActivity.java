/*
 * Three-page first-run intro: a ViewPager shows one IntroFragment per image, and a row of dot
 * indicators tracks the selected page. Only the last page shows the start button, which requests
 * contacts, call log and SMS permissions with code 3 for this activity. On success the activity
 * starts FitManagerService, calls Config.setFirstRun, opens MainActivity and finishes; on failure
 * it only logs and the user stays on the pager.
 */
package com.caldabex.ui2;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldabex.R;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.permissiongen.PermissionFail;
import com.caldabex.permissiongen.PermissionGen;
import com.caldabex.permissiongen.PermissionSuccess;

public class IntroActivity extends FragmentActivity implements 
        OnPageChangeListener  {
    /**
     * Page count for the adapter, the dot row and the start-button test; it must not exceed the
     * length of imgIds, which each page indexes.
     */
    private static final int PAGE_NUM = 3;

    private ViewPager mPager;
    private PagerAdapter mAdapter;

    private LinearLayout mIndicator;
    
    private static int[] imgIds = {
        R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        setContentView(R.layout.activity_intro);
        
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new IntroAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);

        initIndicator();
        // Marks page 0 as current, since the pager opens on it; later pages are marked through
        // onPageSelected.
        setIndicator(0);
    }

    private void initIndicator() {
        mIndicator = (LinearLayout) findViewById(R.id.indicator);

        // Each dot gets id i, which is how setIndicator finds it again; its size and margins are
        // raw pixels, not dp.
        for (int i = 0; i < PAGE_NUM; i++) {
            ImageView iv = new ImageView(this);
            iv.setId(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
            layoutParams.setMargins(40, 0, 40, 0);
            iv.setLayoutParams(layoutParams);
            iv.setImageResource(R.drawable.ui2_ind_off);
            mIndicator.addView(iv);
        }
    }

    /**
     * Needs initIndicator to have run first, which sets mIndicator and the dot ids; for pos 1, dot
     * 1 shows on and dots 0 and 2 off.
     */
    private void setIndicator(int pos) {
        for (int i = 0; i < PAGE_NUM; i++) {
            ImageView iv = (ImageView) mIndicator.findViewById(i);
            int id = (i == pos) ? R.drawable.ui2_ind_on: R.drawable.ui2_ind_off;
            iv.setImageResource(id);
        }
    }

    /**
     * Static with a no-argument constructor so the framework can recreate it; its page number
     * comes only from the arguments that setPos stores.
     */
    public static class IntroFragment extends Fragment implements OnClickListener {
        private int pos;

        // Kept in the arguments, which the framework hands back to a fragment it recreates.
        public void setPos(int pos) {
            Bundle args = new Bundle();
            args.putInt("pos", pos);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int layout = R.layout.fragment_intro;
            pos = getArguments().getInt("pos");
            
            ViewGroup root = (ViewGroup) inflater.inflate(layout, container, false);

            Button btn = (Button) root.findViewById(R.id.start);
            // Only the last page shows the button: with three pages pos 2 is VISIBLE while pos 0
            // and 1 are GONE.
            btn.setVisibility((this.pos == (PAGE_NUM - 1)) ? View.VISIBLE : View.GONE);
            btn.setOnClickListener(this);

            ImageView iv = (ImageView) root.findViewById(R.id.image);
            iv.setImageResource(imgIds[pos]);

            return root;
        }

        @Override 
        public void onClick(View v) {
            // The request is made for the host activity with code 3, matching the requestCode 3
            // handlers declared in IntroActivity.
            PermissionGen.with(getActivity())
                    .addRequestCode(3)
                    .permissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.READ_SMS
                    )
                    .request();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page whose fragment the FragmentManager
     * doesn't already hold.
     */
    private class IntroAdapter extends FragmentPagerAdapter {
        public IntroAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            IntroFragment fragment = new IntroFragment();
            fragment.setPos(pos);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_NUM;
        }
    }

    /**
     * Starts the service and updates Config before opening MainActivity, then finishes so Back
     * doesn't return to the intro.
     */
    @PermissionSuccess(requestCode = 3)
    public void contactsPermissionSucceed(){
        startService(new Intent(this, FitManagerService.class));
        Config cfg = new Config(this);
        cfg.setFirstRun();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Only logs; the pager stays open and the start button can make the request again.
     */
    @PermissionFail(requestCode = 3)
    private void contactsPermissionFailed(){
        System.out.println("^^^^^^^^^^ contactsPermissionFailed in IntroActivity ^^^^^^");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        setIndicator(pos);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
