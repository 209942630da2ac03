/*
 * Holds the four views of one text-message row, looked up once when the row is inflated so
 * TextMessageListingAdapter can fill them on every bind without calling findViewById again. The
 * fields are protected so the adapter in the same package reads them directly.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarex.presentations.R;

public class TextMessageListingCell extends RecyclerView.ViewHolder {
    protected ImageView avatar;
    protected TextView nameTextView;
    protected TextView messageTextView;
    protected TextView detailTextView;

    public TextMessageListingCell(View view) {
        super(view);
        this.avatar = (ImageView) view.findViewById(R.id.avatar);
        this.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        this.messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        this.detailTextView = (TextView) view.findViewById(R.id.detailTextView);
    }
}
