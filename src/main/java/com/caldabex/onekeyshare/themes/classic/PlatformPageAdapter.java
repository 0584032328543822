/*
 * Turns the page's Platform list into grid cells and passes taps back to the page. getView reuses
 * convertView when offered, else inflates gridview_item, and takes icon and label from
 * PlatformPage by the platform's name; subclasses only choose the column count.
 */
package com.caldabex.onekeyshare.themes.classic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.R;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The platform grid's cells (gridview_item): an icon over a label each. A tapped cell is passed
 * to the page.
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
		// The cast holds because PlatformPage.onCreate puts only Platform objects into data.
		final Platform platform = (Platform) data.get(position);
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_item, parent, false);
		}
		((ImageView) cell.findViewById(R.id.image)).setImageResource(PlatformPage.iconOf(platform));
		((TextView) cell.findViewById(R.id.textView)).setText(PlatformPage.labelOf(platform));

		// Set again on every bind so a recycled cell reports the platform now at its position, not
		// the one it showed before.
		cell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				page.onPlatformClick(platform);
			}
		});
		return cell;
	}
}
