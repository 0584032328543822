/*
 * Base activity for screens with a three-part title bar whose left and right labels report clicks
 * to one listener; like the other title bases, it pins the font scale to 1.
 */
package com.caldabex.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.caldabex.R;

public abstract class TitleActivity2 extends Activity implements View.OnClickListener {
    /**
     * The layout must already hold leftTitle, centerTitle and rightTitle; the center label gets no
     * listener, so clicks on it are not reported.
     */
    protected void setTitle(int leftTitleId, int centerId, int rightTitleId,View.OnClickListener listener) {

        TextView leftTitle = (TextView) findViewById(R.id.leftTitle);
        TextView centerTitle = (TextView) findViewById(R.id.centerTitle);
        TextView rightTitle= (TextView) findViewById(R.id.rightTitle);
        leftTitle.setText(leftTitleId);
        centerTitle.setText(centerId);
        rightTitle.setText(rightTitleId);

        leftTitle.setOnClickListener(listener);
        rightTitle.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Handles no view; subclasses override it.
        switch (v.getId()) {
            default:
                break;
        }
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
        config.fontScale = 1;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
