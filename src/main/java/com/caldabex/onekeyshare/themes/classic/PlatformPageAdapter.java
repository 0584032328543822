package com.caldabex.onekeyshare.themes.classic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The platform grid's cells: an icon over a label each. A tapped cell is passed to the page.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> data;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> data) {
		this.page = page;
		this.data = data;
	}

	/** Cells per row of the grid. */
	protected abstract int getColumns();

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		final Platform platform = (Platform) data.get(position);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(context);
		icon.setImageResource(PlatformPage.iconOf(platform));
		cell.addView(icon);

		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setText(PlatformPage.labelOf(platform));
		cell.addView(label);

		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				page.onPlatformClick(platform);
			}
		});
		return cell;
	}
}
