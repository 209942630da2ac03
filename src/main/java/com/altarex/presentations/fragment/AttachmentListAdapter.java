/*
 * Renders attachment items as list rows with a title, a formatted date and a checkmark for
 * selected items. It uses the ViewHolder pattern: a new row is inflated, its views are looked up
 * once and stored as the row's tag, and that tag is reused whenever ListView passes back a
 * recycled convertView. Items are read through ArrayAdapter's getItem from the same list that is
 * also kept in mData.
 */
package com.altarex.presentations.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.AttachmentFragmentListItem;
import com.altarex.presentations.utils.Constants;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class AttachmentListAdapter extends ArrayAdapter<AttachmentFragmentListItem> {
    private List<AttachmentFragmentListItem> mData = null;
    boolean useList = true;
    private Context mContext;
    private String LOG_TAG = AttachmentListAdapter.class.getSimpleName();

    public AttachmentListAdapter(Context context, List items) {
        // The built-in layout passed to super is never inflated, because getView inflates its own
        // row layout.
        super(context, android.R.layout.simple_list_item_1, items);
        mContext = context;
        mData = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AttachmentFragmentListItem item = getItem(position);
        ViewHolder viewHolder;

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            if (useList)
                convertView = mInflater.inflate(R.layout.cell_attachment_fragment_list, null);

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            viewHolder.checkbox = (ImageButton) convertView.findViewById(R.id.fragment_check_mark);
            // Unfocusable so the ImageButton does not take focus away from the row, which would
            // stop ListView item clicks from reaching it.
            viewHolder.checkbox.setFocusable(false);


            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTextView.setText(item.getAttachmentTitle());

        String date = item.getAttachmentDate();
        // An unparsable date is shown as stored.
        try {
            Date dateCreated = Constants.monthDateYearSecondsFormatter.parse(date);
            date = Constants.monthDateYearFormatter.format(dateCreated);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        viewHolder.dateTextView.setText(date);

        // Set the visibility of the checkmark based on whether this item is selected
        viewHolder.checkbox.setVisibility(item.isSelected() || viewHolder.checkbox.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Caches one row's views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        ImageButton checkbox;
    }
}
