/*
 * Caches the action, date and time text views of one e-mail tracking row so that
 * EmailTrackingListingAdapter can fill them on each bind without looking them up again.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altarex.presentations.R;

public class EmailTrackingListingCell extends RecyclerView.ViewHolder {

    protected TextView actionTextView;
    protected TextView dateTextView;
    protected TextView timeTextView;

    public EmailTrackingListingCell(View itemView) {
        super(itemView);

        this.actionTextView = (TextView) itemView.findViewById(R.id.action_text_view);
        this.dateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
        this.timeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
    }
}
