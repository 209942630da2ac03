/*
 * Holds the views of one interaction row, each found once when the cell is created, so
 * InteractionListAdapter can rebind them as the list scrolls. Besides the text and icon views it
 * keeps two count badges, one for e-mail opens and one for SMS replies. The adapter hides both on
 * each bind and shows one only when a count applies. interactionTextView holds the type name shown
 * in place of the icon when no icon fits.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarex.presentations.R;

public class InteractionListingCell extends RecyclerView.ViewHolder {

    protected TextView violationTextView;
    protected TextView titleTextView;
    protected TextView detailTextView;
    protected ImageView interactionIcon;
    protected ImageView attachmentIcon;
    protected TextView emailCountTextView;
    protected TextView smsCountTextView;
    protected TextView interactionTextView;

    public InteractionListingCell(View itemView) {
        super(itemView);

        this.violationTextView = (TextView) itemView.findViewById(R.id.violationTextView);
        this.titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        this.detailTextView = (TextView) itemView.findViewById(R.id.detailTextView);
        this.interactionIcon = (ImageView) itemView.findViewById(R.id.interaction_icon);
        this.attachmentIcon = (ImageView) itemView.findViewById(R.id.attachment_icon);
        this.emailCountTextView = (TextView) itemView.findViewById(R.id.email_count_text_view);
        this.smsCountTextView = (TextView) itemView.findViewById(R.id.sms_count_text_view);
        this.interactionTextView = (TextView) itemView.findViewById(R.id.interaction_text);
    }
}
