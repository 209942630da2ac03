/*
 * Builds list rows for phone entries, each showing a header, a phone number and a check-mark
 * button. getView inflates the row layout only when no recycled view is passed in, and caches its
 * three child views in a ViewHolder stored as the view's tag, so later calls on a reused view skip
 * the findViewById lookups. On every call it then fills the text and decides whether the check
 * mark is visible.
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
import com.altarex.presentations.activities.FragmentListItem;
import com.altarex.presentations.activities.PhoneListItem;
import com.altarex.presentations.utils.Constants;

import java.util.List;

public class PhoneFragmentListAdapter extends ArrayAdapter<PhoneListItem> {

    private String LOG_TAG = PhoneFragmentListAdapter.class.getSimpleName();
    /**
     * Holds the same list that is passed to the superclass, which is what getItem reads from.
     */
    private List<FragmentListItem> mData = null;
    /**
     * Gates inflation of the row layout; it starts true and nothing in this class changes it.
     */
    boolean useList = true;

    private Context mContext;

    public PhoneFragmentListAdapter(Context context, List items) {
        super(context, android.R.layout.simple_list_item_1, items);

        mContext = context;
        mData = items;

    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        PhoneListItem item = getItem(position);
        View v = null;

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            if (useList) {
                v = mInflater.inflate(R.layout.cell_phone_fragment_list, null);
            }
            // view lookup cache stored in tag
            holder = new ViewHolder();
            holder.headerText = (TextView) v
                    .findViewById(R.id.header_text_view);
            holder.numberText = (TextView) v.findViewById(R.id.phone_number_text_view);

            holder.checkbox = (ImageButton) v
                    .findViewById(R.id.fragment_check_mark);
            // A focusable button inside a list row takes the touch, so clearing focusability lets
            // taps on the row reach the list's item click handling.
            holder.checkbox.setFocusable(false);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Populate the data into the template view using the data object
        holder.headerText.setText(item.getHeader());
        String number = item.getPhoneNumber();
        holder.numberText.setText(number);
        // A row whose number is null never shows the mark. Otherwise the button's own selected
        // state also counts, so selection left on a recycled button carries into whichever item is
        // bound to it next.
        Boolean checked = !Constants.isNull(number) && (item.isSelected() || holder.checkbox.isSelected());
        holder.checkbox.setVisibility(checked ?  View.VISIBLE : View.GONE);

        // Return the completed view render on screen

        return v;
    }

    // View lookup cache
    private class ViewHolder {
        TextView headerText;
        TextView numberText;
        ImageButton checkbox;

    }

}
