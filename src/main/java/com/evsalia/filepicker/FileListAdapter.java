/*
 * Adapts a list of file items to rows that show each item's icon, name and kind label, reusing
 * recycled row views when the list passes them back.
 */
package com.evsalia.filepicker;

import android.content.Context;

import app.ids.ViewIds;
import app.res.ids.LayoutIds;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileItem> {

	private static final int rowLayout = LayoutIds.evsalia_filepicker_row;
	private Context context;
	private List<FileItem> items;

	public FileListAdapter(final Context context, final List<FileItem> items) {
		super(context, rowLayout, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public FileItem getItem(int position) {
		// Reads the same list that was handed to the superclass, so both see identical positions.
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// Inflates a new row only when there is no recycled view; a passed-in view already has
		// this layout.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(rowLayout, null);
		}

		final FileItem item = items.get(position);
		if (item != null) {
			final ImageView imageView = convertView.findViewById(ViewIds.evsalia_filepicker_imageView1);
			final TextView topText = convertView.findViewById(ViewIds.evsalia_filepicker_textView1);
			final TextView bottomText = convertView.findViewById(ViewIds.evsalia_filepicker_textView2);
			// Each view is set only if the row layout contains it, so a layout missing one still
			// renders the others.
			if (imageView != null)
				imageView.setImageResource(item.getIconResId());
			if (topText != null)
				topText.setText(item.getName());
			if (bottomText != null) {
				bottomText.setText(item.getTypeLabel());
			}
		}

		return convertView;
	}
}
