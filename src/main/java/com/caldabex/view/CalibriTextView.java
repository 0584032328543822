/*
 * A TextView that, while being constructed, reads a font asset path from the CalibriTextView
 * styled attributes and applies it through FontUtils; each constructor calls the superclass first
 * and then init.
 */
package com.caldabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.util.FontUtils;

public class CalibriTextView extends TextView {

    private String mFontPath = "fonts/calibrib.ttf";

    private Context mcontext;

    public CalibriTextView(Context context) {
        super(context);
        mcontext = context;
        init(context, null, 0);
    }

    public CalibriTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        init(context, attrs, 0);
    }

    public CalibriTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext = context;
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    	final TypedArray attributesArray = context.obtainStyledAttributes(attrs,
				R.styleable.CalibriTextView, defStyle, 0);

        // Index 0 is the first attribute of the CalibriTextView styleable. getString returns null
        // when the layout leaves it unset, which overwrites the field default, so no font is
        // applied.
        mFontPath = attributesArray.getString(0);
        attributesArray.recycle();

        if (!TextUtils.isEmpty(mFontPath) ){
        	// The release string is compared ignoring case; on a device reporting 4.4.2 the fixed
        	// asset fonts/impact.ttf is applied instead of the configured path.
        	if(!android.os.Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2"))
				FontUtils.getInstance().replaceFontFromAsset(this,mFontPath);
			else
				FontUtils.getInstance().replaceFontFromAsset(this,"fonts/impact.ttf");
           
        }
    }

   

}
