/*
 * Builds rows for a selection pop-up list, each with a title and a check-mark button. getView
 * inflates pop_up_select only when no recycled view is passed in, and caches the child views in a
 * ViewHolder stored as the view's tag. It then sets the title from the item's attachment title and
 * the mark's visibility from the selection state. An unselected mark is made INVISIBLE rather than
 * GONE, so it keeps its space in the row layout whether the row is checked or not.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.fragment.PopUpSelectFragmentListItem;

import java.util.List;

public class PopUpSelectAdapter extends ArrayAdapter<PopUpSelectFragmentListItem> {

    private String LOG_TAG = PopUpSelectAdapter.class.getSimpleName();
    /**
     * Holds the same list that is passed to the superclass, which is what getItem reads from.
     */
    private List<AttachmentFragmentListItem> mData = null;
    boolean useList = true;

    private Context mContext;

    public PopUpSelectAdapter(Context context, List items) {
        super(context, android.R.layout.simple_list_item_1, items);

        mContext = context;
        mData = items;

    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        PopUpSelectFragmentListItem item = getItem(position);
        View v = null;

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            if (useList) {
                v = mInflater.inflate(R.layout.pop_up_select, null);
            }
            // view lookup cache stored in tag
            holder = new ViewHolder();

            holder.titleTextView = (TextView) v
                    .findViewById(R.id.titleTextView);


            holder.checkbox = (ImageButton) v
                    .findViewById(R.id.fragment_check_mark_marked);

            // Clearing focusability lets taps on the row reach the list instead of being taken by
            // the button.
            holder.checkbox.setFocusable(false);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Populate the data into the template view using the data object

        holder.titleTextView.setText(item.getAttachmentTitle());


        // The mark is visible when either the item or the reused button is selected, so a selected
        // state left on a recycled button carries into the next item bound to it.
        int show = !item.isSelected() && !holder.checkbox.isSelected() ? View.INVISIBLE: View.VISIBLE;

        holder.checkbox.setVisibility(show);

        // Return the completed view render on screen

        return v;
    }

    // View lookup cache
    private class ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        ImageButton checkbox;


    }

}
