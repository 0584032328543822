/*
 * Help menu screen: onCreate inflates the help layout, sets its title and makes the activity
 * itself the click listener of its three entries, and onClick maps each tapped view id to the
 * screen it starts.
 */
package com.caldabex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;

/**
 * The help menu: the FAQ, the feedback mail and the about screen.
 */
public class HelpActivity extends TitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        setTitle(R.string.fn_help, this);

        findViewById(R.id.help_user).setOnClickListener(this);
        findViewById(R.id.help_feedback).setOnClickListener(this);
        findViewById(R.id.help_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.help_user:
            startActivity(new Intent(this, InstructionActivity.class));
            break;
        case R.id.help_feedback:
            startActivity(new Intent(this, ReportActivity.class));
            break;
        case R.id.help_about:
            startActivity(new Intent(this, UserActivity.class));
            break;
        // The back id ends this activity instead of starting another one; ids not listed here are
        // ignored.
        case R.id.act_back:
            finish();
            break;
        }
    }
}
