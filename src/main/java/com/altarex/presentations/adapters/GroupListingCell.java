/*
 * Caches the name text view and check mark button of one group row so GroupListAdapter can rebind
 * them on each bind without searching the layout.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altarex.presentations.R;

public class GroupListingCell extends RecyclerView.ViewHolder {

    protected TextView groupName;
    protected ImageButton checkmark;

    public GroupListingCell(View itemView) {
        super(itemView);

        groupName = (TextView) itemView.findViewById(R.id.titleTextView);
        checkmark = (ImageButton) itemView.findViewById(R.id.fragment_check_mark);
    }
}
