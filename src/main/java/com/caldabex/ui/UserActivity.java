/*
 * Shows the app's version name and five link labels that open web pages when tapped. Each label's
 * text comes from a string resource and is spanned end to end with a fixed URL, an orange color
 * and an underline. LinkMovementMethod then turns a tap on the span into opening its URL. The back
 * control finishes the activity.
 */
package com.caldabex.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.app.TitleActivity;
import com.caldabex.util.SystemBarTintManager;
import com.caldabex.view.CalibriTextView;

public class UserActivity extends TitleActivity implements
		View.OnClickListener {

	private View faqsBlock, manualBlock, agreementBlock, privacyBlock,
			websiteBlock;
	private CalibriTextView versionValueTxt;
	private TextView faqsLink, manualLink, agreeLink, privacyLink, websiteLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		setTitle(R.string.about_title, this);

		versionValueTxt = (CalibriTextView) findViewById(R.id.versionValue);

		// If the package lookup fails, the version field keeps whatever text the layout gives it.
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionValueTxt.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		faqsBlock = findViewById(R.id.faqs_block);
		manualBlock = findViewById(R.id.manual_block);
		agreementBlock = findViewById(R.id.agreement_block);
		privacyBlock = findViewById(R.id.privacy_block);
		websiteBlock = findViewById(R.id.website_block);

		faqsBlock.setOnClickListener(this);
		manualBlock.setOnClickListener(this);
		agreementBlock.setOnClickListener(this);
		privacyBlock.setOnClickListener(this);
		websiteBlock.setOnClickListener(this);

		faqsLink = (TextView) findViewById(R.id.faqsLink);
		manualLink = (TextView) findViewById(R.id.manualLink);
		agreeLink = (TextView) findViewById(R.id.agreeLink);
		privacyLink = (TextView) findViewById(R.id.privacyLink);
		websiteLink = (TextView) findViewById(R.id.websiteLink);

		// assign the link
		int linkColor = getResources().getColor(R.color.textColor_orange);
		// The visible labels come from resources while the target URLs below are fixed in code, so
		// translations change the wording but not the destinations.
		String faqsLinkStr = getResources().getString(R.string.faqs_link);
		String manualLinkStr = getResources().getString(R.string.manual_link);
		String agreeLinkStr = getResources().getString(R.string.agreement_link);
		String privacyLinkStr = getResources().getString(R.string.privacy_link);
		String websiteLinkStr = getResources().getString(R.string.website_link);

		SpannableString faqSpan = new SpannableString(faqsLinkStr);
		SpannableString manualSpan = new SpannableString(manualLinkStr);
		SpannableString agreeSpan = new SpannableString(agreeLinkStr);
		SpannableString privacyLinkSpan = new SpannableString(privacyLinkStr);
		SpannableString websiteLinkSpan = new SpannableString(websiteLinkStr);

		// Each span covers the whole label, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE means
		// text inserted later at either edge is not covered.
		faqSpan.setSpan(new URLSpan(
				"http://www.watchmaker.example/band/faqs"), 0, faqSpan.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		manualSpan
				.setSpan(new URLSpan(
						"http://www.watchmaker.example/band/user-manual"), 0,
						manualSpan.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreeSpan.setSpan(
				new URLSpan("http://www.watchmaker.example/band/user-agreement"),
				0, agreeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacyLinkSpan.setSpan(new URLSpan(
				"http://www.watchmaker.example/band/privacy-policy"), 0,
				privacyLinkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		websiteLinkSpan.setSpan(new URLSpan(
				"http://www.watchmaker.example/band"), 0,
				websiteLinkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// set the color
		faqSpan.setSpan(new ForegroundColorSpan(linkColor), 0,
				faqsLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The explicit color span paints each label in textColor_orange over the same full range.
		manualSpan.setSpan(new ForegroundColorSpan(linkColor), 0,
				manualLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreeSpan.setSpan(new ForegroundColorSpan(linkColor), 0,
				agreeLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacyLinkSpan.setSpan(new ForegroundColorSpan(linkColor), 0,
				privacyLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		websiteLinkSpan.setSpan(new ForegroundColorSpan(linkColor), 0,
				websiteLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// set the underline
		// UnderlineSpan -> underline
		faqSpan.setSpan(new UnderlineSpan(), 0, faqsLinkStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The underline also covers the full range of each label.
		manualSpan.setSpan(new UnderlineSpan(), 0, manualLinkStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreeSpan.setSpan(new UnderlineSpan(), 0, agreeLinkStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacyLinkSpan.setSpan(new UnderlineSpan(), 0,
				privacyLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		websiteLinkSpan.setSpan(new UnderlineSpan(), 0,
				websiteLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// setText keeps the spans because a SpannableString is a Spanned.
		faqsLink.setText(faqSpan);
		manualLink.setText(manualSpan);
		agreeLink.setText(agreeSpan);
		privacyLink.setText(privacyLinkSpan);
		websiteLink.setText(websiteLinkSpan);

		// add the movement method so the links can be clicked

		faqsLink.setMovementMethod(LinkMovementMethod.getInstance());
		// Without LinkMovementMethod the URLSpans would still draw, but taps would not open them.
		manualLink.setMovementMethod(LinkMovementMethod.getInstance());
		agreeLink.setMovementMethod(LinkMovementMethod.getInstance());
		privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
		websiteLink.setMovementMethod(LinkMovementMethod.getInstance());

		// On KitKat and later, the system bars are made translucent and the tint manager paints
		// static_nonl behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明导航栏
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(
				R.drawable.static_nonl)); // 设置状态栏颜色
	}

	@Override
	public void onClick(View v) {
		// Only act_back is handled; any other id falls to the default branch and does nothing.
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			break;
		default:
			break;
		}
	}

}
