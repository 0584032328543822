/*
 * Help screen that fills two title and eight content TextViews from string resources parsed as
 * HTML. The activity itself is passed to Html.fromHtml as the ImageGetter, so each img tag in
 * those strings is resolved through getDrawable to one of eight bundled drawables. The back
 * control finishes the screen.
 */
package com.caldabex.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.util.SystemBarTintManager;

public class InstructionActivity extends TitleActivity implements Html.ImageGetter, View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        setTitle(R.string.faq, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.static_nonl));

        // Each block follows the same steps: find the view, read the string resource, parse it as
        // HTML and set the resulting styled text. Adding a section means repeating these steps
        // with new ids.
        TextView helpTitle1 = (TextView) findViewById(R.id.help_title_1);
        String helpTitleStr1 = getResources().getString(R.string.help_title_1);
        // Passing this as the ImageGetter makes fromHtml call getDrawable once per img tag. The
        // null TagHandler leaves tags that Html does not know unhandled.
        CharSequence titleChar1 = Html.fromHtml(helpTitleStr1, InstructionActivity.this, null);
        helpTitle1.setText(titleChar1);


        TextView helpTitle2 = (TextView) findViewById(R.id.help_title_2);
        String helpTitleStr2 = getResources().getString(R.string.help_title_2);
        CharSequence titleChar2 = Html.fromHtml(helpTitleStr2, InstructionActivity.this, null);
        helpTitle2.setText(titleChar2);

        TextView helpContent1 = (TextView) findViewById(R.id.help_content_1);
        String helpContentStr1 = getResources().getString(R.string.help_content_1);
        CharSequence contentChar1 = Html.fromHtml(helpContentStr1, InstructionActivity.this, null);
        helpContent1.setText(contentChar1);

        TextView helpContent2 = (TextView) findViewById(R.id.help_content_2);
        String helpContentStr2 = getResources().getString(R.string.help_content_2);
        CharSequence contentChar2 = Html.fromHtml(helpContentStr2, InstructionActivity.this, null);
        helpContent2.setText(contentChar2);

        TextView helpContent3 = (TextView) findViewById(R.id.help_content_3);
        String helpContentStr3 = getResources().getString(R.string.help_content_3);
        CharSequence contentChar3 = Html.fromHtml(helpContentStr3, InstructionActivity.this, null);
        helpContent3.setText(contentChar3);

        TextView helpContent4 = (TextView) findViewById(R.id.help_content_4);
        String helpContentStr4 = getResources().getString(R.string.help_content_4);
        CharSequence contentChar4 = Html.fromHtml(helpContentStr4, InstructionActivity.this, null);
        helpContent4.setText(contentChar4);


        TextView helpContent5 = (TextView) findViewById(R.id.help_content_5);
        String helpContentStr5 = getResources().getString(R.string.help_content_5);
        CharSequence contentChar5 = Html.fromHtml(helpContentStr5, InstructionActivity.this, null);
        helpContent5.setText(contentChar5);

        TextView helpContent6 = (TextView) findViewById(R.id.help_content_6);
        String helpContentStr6 = getResources().getString(R.string.help_content_6);
        CharSequence contentChar6 = Html.fromHtml(helpContentStr6, InstructionActivity.this, null);
        helpContent6.setText(contentChar6);

        TextView helpContent7 = (TextView) findViewById(R.id.help_content_7);
        String helpContentStr7 = getResources().getString(R.string.help_content_7);
        CharSequence contentChar7 = Html.fromHtml(helpContentStr7, InstructionActivity.this, null);
        helpContent7.setText(contentChar7);

        TextView helpContent8 = (TextView) findViewById(R.id.help_content_8);
        String helpContentStr8 = getResources().getString(R.string.help_content_8);
        CharSequence contentChar8 = Html.fromHtml(helpContentStr8, InstructionActivity.this, null);
        helpContent8.setText(contentChar8);
    }

    @Override
    public Drawable getDrawable(String source) {
        // Every requested source is logged, which shows which src values the strings actually use.
        Log.v("jdoe", "load img: " + source);
        Drawable drawable = null;
        // Sources are matched exactly, trailing slash included. "icon3/" yields R.drawable.icon3,
        // while "icon3" or "icon9/" match nothing and leave drawable null.
        if (source.equals("icon1/")) {
            drawable = getResources().getDrawable(R.drawable.icon1);
        } else if (source.equals("icon2/")) {
            drawable = getResources().getDrawable(R.drawable.icon2);
        } else if (source.equals("icon3/")) {
            drawable = getResources().getDrawable(R.drawable.icon3);
        } else if (source.equals("icon4/")) {
            drawable = getResources().getDrawable(R.drawable.icon4);
        } else if (source.equals("icon5/")) {
            drawable = getResources().getDrawable(R.drawable.icon5);
        } else if (source.equals("icon6/")) {
            drawable = getResources().getDrawable(R.drawable.icon6);
        } else if (source.equals("icon7/")) {
            drawable = getResources().getDrawable(R.drawable.icon7);
        } else if (source.equals("icon8/")) {
            drawable = getResources().getDrawable(R.drawable.icon8);
        }
        // Html sizes the image span from the drawable's bounds, so without setBounds a loaded
        // image would take no space; here it gets its intrinsic size. A null return lets Html use
        // its own placeholder image.
        if(drawable != null){
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // Only act_back is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.act_back:
                finish();
                break;
        }
    }
}
