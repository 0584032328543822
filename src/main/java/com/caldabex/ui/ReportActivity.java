/*
 * Screen for reporting a problem by email: it shows a recipient address, a subject field and a
 * body field. Pressing send builds an ACTION_SEND intent from those three values and opens a
 * chooser of apps that can handle it. On KitKat and later the status and navigation bars are made
 * translucent and the status bar is tinted with a drawable through SystemBarTintManager. One
 * onClick handles both the send button and the act_back id, and the latter finishes the screen.
 */
package com.caldabex.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.util.SystemBarTintManager;

public class ReportActivity extends TitleActivity
{
    private TextView toEmailAddrTxt;
    private EditText subjectEdt;
    private EditText contentEdt;
    private Button sendBtn;

    /**
     * Request code for the email chooser; onActivityResult only passes results to the superclass.
     */
    private static int SEND_EMAIL_REQUEST = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setTitle(R.string.report_problem,this);
        // The translucent status and navigation flags were added in API 19, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));
        
        toEmailAddrTxt = (TextView)findViewById(R.id.toEmailAddrTxt);
        subjectEdt = (EditText)findViewById(R.id.subject);
        contentEdt = (EditText)findViewById(R.id.report_content);
        
        sendBtn = (Button)findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
        
        // setFlags replaces all of the paint's flags with the underline flag alone, so the address
        // is drawn underlined.
        toEmailAddrTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
        case R.id.sendBtn:
            // The recipient is read from the on-screen text view, so whatever the layout shows is
            // where the report goes.
            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            email.setType("plain/text");
            String toStr = toEmailAddrTxt.getText().toString();
            // EXTRA_EMAIL expects a String array, even for a single address.
            String[] tos = {toStr};
            email.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectEdt.getText().toString());
            email.putExtra(android.content.Intent.EXTRA_TEXT, contentEdt.getText().toString());
            startActivityForResult(Intent.createChooser(email, getResources().getString(R.string.chose_email)),SEND_EMAIL_REQUEST);
            break;
        case R.id.act_back:
            finish();
            break;
        }
    
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
   
    }
}
