/*
 * Fills a ListView with FragmentListItem rows, each showing a title, an optional colored box, a
 * check mark when selected and an optional chevron. getView reuses rows through a ViewHolder
 * stored as the view's tag, so the view lookups run only when a row is first inflated.
 * setUrgencyColor paints the box with a shape drawable in the item's color. getViewByPosition
 * returns the row view for any position, whether it is on screen or not.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.FragmentListItem;

import java.util.List;

public class FragmentListAdapter extends ArrayAdapter<FragmentListItem> {

	private String LOG_TAG = FragmentListAdapter.class.getSimpleName();
	private Context mContext;
	private List<FragmentListItem> mData = null;
	/**
	 * The list cell layout is inflated for a new row only while this is true.
	 */
	boolean useList = true;
	/**
	 * Set once in the constructor; it shows or hides the chevron on every row.
	 */
	boolean hasChevrons;

	public FragmentListAdapter(Context context, List items, boolean hasChevrons) {
		// The stock layout id is handed to ArrayAdapter, but getView below builds every row from
		// cell_fragment_list instead.
		super(context, android.R.layout.simple_list_item_1, items);
		mContext = context;
		mData = items;
		this.hasChevrons = hasChevrons;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FragmentListItem item = getItem(position);
		ViewHolder holder = null;

		View viewToUse = null;

		// The list cell is only inflated when the list layout is in use.
		LayoutInflater mInflater = (LayoutInflater)
				mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			if (useList) {
				viewToUse = mInflater.inflate(R.layout.cell_fragment_list, null);
			}
            holder = new ViewHolder();
            holder.titleText = (TextView) viewToUse.findViewById(R.id.titleTextView);
            holder.colorBox = viewToUse.findViewById(R.id.color_box);
            holder.checkbox = (ImageButton) viewToUse.findViewById(R.id.fragment_check_mark);
            // Kept non-focusable so that a tap on the row reaches the list's item click handling
            // instead of the button.
            holder.checkbox.setFocusable(false);
            viewToUse.setTag(holder);
		} else {
            viewToUse = convertView;
			holder = (ViewHolder)viewToUse.getTag();
		}

        holder.titleText.setText(item.getItemTitle());

        if (item.getItemColor() != null) {
            holder.colorBox.setVisibility(View.VISIBLE);
            setUrgencyColor(holder.colorBox, item.getItemColor());
        } else {
            holder.colorBox.setVisibility(View.GONE);
        }

        // Shown when the item is selected or when the button itself is in the selected state;
        // otherwise it is hidden, which also clears it on a reused row.
        holder.checkbox.setVisibility((item.isSelected() || holder.checkbox.isSelected()) ? View.VISIBLE : View.GONE);

        holder.chevron = (ImageView)viewToUse.findViewById(R.id.fragment_chevron);
        holder.chevron.setVisibility(hasChevrons ? View.VISIBLE : View.GONE);

		return viewToUse;
	}

	private void setUrgencyColor(View box, int selectedColor) {
		// The box's background is replaced with the shape drawable on each call before its stroke
		// and fill are set; the resource must be a GradientDrawable for the cast below to hold.
		box.setBackground(mContext.getResources().getDrawable(R.drawable.urgency_box));

		GradientDrawable drawable = (GradientDrawable) box.getBackground();
		boolean isUsingWhiteLabel = selectedColor == mContext.getResources().getColor(R.color.white);

		// A white box gets a light gray 2 px border so it stays visible; any other color gets a
		// border matching its fill.
		drawable.setStroke(2, isUsingWhiteLabel?
				mContext.getResources().getColor(R.color.light_gray) : selectedColor);
		drawable.setColor(selectedColor);
	}

	private class ViewHolder {
		TextView titleText;
		View colorBox;
		ImageButton checkbox;
		ImageView chevron;
	}

	/**
	 * Rows on screen are taken from the list's children by their offset from the first visible
	 * position. For example, a first visible position of 10 with 5 children gives a last position
	 * of 14, and position 12 maps to child 2. Rows off screen are built fresh through the
	 * adapter's getView with no view to reuse.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition)
			return listView.getAdapter().getView(pos, null, listView);
		else
		{
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

}
