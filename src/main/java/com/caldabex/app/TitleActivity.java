/*
 * Base activity for screens with a back control and a title: subclasses call setTitle after their
 * layout is set, and supply onClick themselves.
 */
package com.caldabex.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.caldabex.R;

public abstract class TitleActivity extends Activity implements View.OnClickListener {
    protected void setTitle(int titleId, View.OnClickListener back_listener) {
        View back = findViewById(R.id.act_back);
        back.setOnClickListener(back_listener);

        TextView title = (TextView) findViewById(R.id.act_title);
        title.setText(titleId);
    }

    // Disable Font zoom in system UI settings.
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 1;
        // Runs on each getResources call, so text keeps scale 1 even after the system font size
        // changes.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
