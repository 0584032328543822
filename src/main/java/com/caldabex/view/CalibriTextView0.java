/*
 * A TextView that applies an asset font through FontUtils, once from the CalibriTextView styled
 * attributes at construction and again whenever setFontPath is called. Both paths use the same
 * empty-path check and the same substitution for release 4.4.2.
 */
package com.caldabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.util.FontUtils;

public class CalibriTextView0 extends TextView {

    private String mFontPath = "fonts/calibri.ttf";

    private Context mcontext;

    public CalibriTextView0(Context context) {
        super(context);
        mcontext = context;
        init(context, null, 0);
    }

    public CalibriTextView0(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        init(context, attrs, 0);
    }

    public CalibriTextView0(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext = context;
        init(context, attrs, defStyle);
    }

    /**
     * An empty or null path is stored but leaves the current typeface as it is, because
     * replacement only runs for a non-empty path.
     */
    public void setFontPath(String fontPath) {
        this.mFontPath = fontPath;
        
        if (!TextUtils.isEmpty(mFontPath) ){
            	if(!android.os.Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2"))
    				FontUtils.getInstance().replaceFontFromAsset(this,mFontPath);
    			else
    				FontUtils.getInstance().replaceFontFromAsset(this,"fonts/impact.ttf");
               
            }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    	final TypedArray attributesArray = context.obtainStyledAttributes(attrs,
				R.styleable.CalibriTextView, defStyle, 0);

        // This reads the CalibriTextView styleable rather than one of its own. A missing attribute
        // yields null here and replaces the field default, so no font is applied until setFontPath
        // supplies one.
        mFontPath = attributesArray.getString(0);
        attributesArray.recycle();

        if (!TextUtils.isEmpty(mFontPath) ){
        	// On a device whose release string equals 4.4.2 (ignoring case), fonts/impact.ttf
        	// replaces whatever path was configured.
        	if(!android.os.Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2"))
				FontUtils.getInstance().replaceFontFromAsset(this,mFontPath);
			else
				FontUtils.getInstance().replaceFontFromAsset(this,"fonts/impact.ttf");
           
        }
    }

   

}
