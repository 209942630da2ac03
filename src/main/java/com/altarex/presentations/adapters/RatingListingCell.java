/*
 * Holds the four views of a rating row, looked up by ID once when the holder is created, so that
 * RatingListAdapter can fill them on each bind without searching again. The fields are protected,
 * which lets the adapter in the same package reach them directly.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;

 public class RatingListingCell extends RecyclerView.ViewHolder {

    protected TextView titleTextView;
    protected TextView valueTextView;
    protected ImageView sliderImageView;
    protected RelativeLayout ratingContainerLayout;

    public RatingListingCell(View v) {
        super(v);



        ratingContainerLayout = (RelativeLayout) v.findViewById(R.id.rating_container_layout);

        titleTextView = (TextView) v.findViewById(R.id.titleTextView);

        valueTextView = (TextView) v.findViewById(R.id.valueTextView);

        sliderImageView = (ImageView) v.findViewById(R.id.sliderImageView);

    }

}
