/*
 * Holds the title, source logo and thumbnail views of one video card, looked up once when the card
 * is inflated so VideoListAdapter can fill and resize them on every bind without searching the
 * view tree again.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;

public class VideoListingCell extends RecyclerView.ViewHolder {
    protected TextView titleTextView;
    protected ImageView videoSourceImageView;
    protected RelativeLayout videoThumbnailView;

    public VideoListingCell(View view) {
        super(view);
        this.titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        this.videoSourceImageView = (ImageView) view.findViewById(R.id.video_source_image_view);
        this.videoThumbnailView = (RelativeLayout) view.findViewById(R.id.video_thumbnail_view);
    }
}
