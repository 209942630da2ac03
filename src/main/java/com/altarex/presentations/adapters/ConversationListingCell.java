/*
 * Holds the views of one conversation row, which contains both an incoming and an outgoing half,
 * each with an avatar, message text, date, selection mark and avatar container. The adapter shows
 * one half and fills it. toggleVisibility switches the chosen half between a selected look (blue
 * avatar background with a mark) and the normal avatar.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;

/**
 * holds all the information for a ConversationListingCell
 *
 * @see RecyclerView
 */
public class ConversationListingCell extends RecyclerView.ViewHolder {

    /**
     * Fields are protected so the adapter in the same package reads them directly, while
     * toggleVisibility goes through the getters.
     */
    protected ImageView avatarIncoming;
    protected ImageView avatarOutgoing;
    protected TextView messageIncomingTextView;
    protected TextView messageOutgoingTextView;
    protected TextView dateIncomingTextView;
    protected TextView dateOutgoingTextView;
    protected RelativeLayout incomingView;
    protected RelativeLayout outgoingView;
    protected ImageView selectedMessageIncoming;
    protected ImageView selectedMessageOutgoing;
    protected RelativeLayout outgoingAvatarRelativeLayout;
    protected RelativeLayout incomingAvatarRelativeLayout;

    public ConversationListingCell(View itemView) {
        super(itemView);
        avatarIncoming = (ImageView) itemView.findViewById(R.id.avatarIncoming);
        avatarOutgoing = (ImageView) itemView.findViewById(R.id.avatarOutgoing);
        messageIncomingTextView = (TextView) itemView.findViewById(R.id.messageIncomingTextView);
        messageOutgoingTextView = (TextView) itemView.findViewById(R.id.messageOutgoingTextView);
        dateIncomingTextView = (TextView) itemView.findViewById(R.id.dateIncomingTextView);
        dateOutgoingTextView = (TextView) itemView.findViewById(R.id.dateOutgoingTextView);
        // Both halves are looked up for every row, since a recycled row may be bound to either
        // kind of message.
        incomingView = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutIncoming);
        outgoingView = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutOutgoing);
        selectedMessageIncoming = (ImageView) itemView.findViewById(R.id.selectedMessageIncoming);
        selectedMessageOutgoing = (ImageView) itemView.findViewById(R.id.selectedMessageOutgoing);
        outgoingAvatarRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.outgoingAvatarRelativeLayout);
        incomingAvatarRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.incomingAvatarRelativeLayout);
    }

    public ImageView getAvatarIncoming() {
        return avatarIncoming;
    }

    public ImageView getAvatarOutgoing() {
        return avatarOutgoing;
    }

    public TextView getMessageIncomingTextView() {
        return messageIncomingTextView;
    }

    public TextView getMessageOutgoingTextView() {
        return messageOutgoingTextView;
    }

    public TextView getDateIncomingTextView() {
        return dateIncomingTextView;
    }

    public TextView getDateOutgoingTextView() {
        return dateOutgoingTextView;
    }

    public RelativeLayout getIncomingView() {
        return incomingView;
    }

    public RelativeLayout getOutgoingView() {
        return outgoingView;
    }

    public ImageView getSelectedMessageIncoming() {
        return selectedMessageIncoming;
    }

    public ImageView getSelectedMessageOutgoing() {
        return selectedMessageOutgoing;
    }

    public RelativeLayout getOutgoingAvatarRelativeLayout() {
        return outgoingAvatarRelativeLayout;
    }

    public RelativeLayout getIncomingAvatarRelativeLayout() {
        return incomingAvatarRelativeLayout;
    }

    /**
     * Passing View.INVISIBLE marks the row selected: blue avatar background, avatar hidden,
     * selection mark shown. Any other value, VISIBLE or GONE alike, restores the unselected look.
     */
    public void toggleVisibility(boolean isIncomingMessage, int visibility, Context context) {
        // mutate() gives this background its own state, so the color change does not spread to
        // other rows built from the same drawable resource. The cast needs the container's
        // background to be a GradientDrawable.
        GradientDrawable bgShape = (isIncomingMessage) ? (GradientDrawable) getIncomingAvatarRelativeLayout().getBackground().mutate() : (GradientDrawable) getOutgoingAvatarRelativeLayout().getBackground().mutate();
        ImageView avatarPicture = (isIncomingMessage) ? getAvatarIncoming() : getAvatarOutgoing();
        ImageView selectionMark = (isIncomingMessage) ? getSelectedMessageIncoming() : getSelectedMessageOutgoing();

        if (visibility == View.INVISIBLE) {
            bgShape.setColor(context.getResources().getColor(R.color.blue));
            avatarPicture.setVisibility(View.INVISIBLE);
            selectionMark.setVisibility(View.VISIBLE);
        } else {
            // A transparent background undoes the blue set for selection on the same mutated
            // drawable.
            bgShape.setColor(Color.TRANSPARENT);
            avatarPicture.setVisibility(View.VISIBLE);
            selectionMark.setVisibility(View.INVISIBLE);
        }
    }
}
