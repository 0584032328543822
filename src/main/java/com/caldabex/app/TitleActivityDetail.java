package com.caldabex.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.R;

public abstract class TitleActivityDetail extends Activity implements View.OnClickListener {
    protected void setTitle(View.OnClickListener listener) {

		TextView backTile=(TextView)findViewById(R.id.monthLeftTitle);
		ImageView monthPreImg=(ImageView)findViewById(R.id.monthPreImg);
		ImageView monthNextImg=(ImageView)findViewById(R.id.monthNextImg);
		ImageView monthTongBuImg=(ImageView)findViewById(R.id.monthTongBuImg);
		
		backTile.setOnClickListener(listener);
		monthPreImg.setOnClickListener(listener);
		monthNextImg.setOnClickListener(listener);
		monthTongBuImg.setOnClickListener(listener);

    }

    // Disable Font zoom in system UI settings.
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        /*
        BIGGER:1.15.
        NORMAL:1.
        SMALLER:0.85.
         */
        // Forces scale 1 whatever the system font-size setting is, so a system scale of 1.15 still
        // draws text at its layout size.
        config.fontScale = 1;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
