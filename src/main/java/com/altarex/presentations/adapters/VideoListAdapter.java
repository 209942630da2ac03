/*
 * Shows videos as RecyclerView cards, each with a date-and-title header, a source logo and a
 * thumbnail area that opens the video's link in VideoPlayerActivity when tapped.
 * onCreateViewHolder captures the display metrics and a margin, and onBindViewHolder then reads
 * those metrics. Binding therefore depends on a holder having been created first, which
 * RecyclerView guarantees before the first bind. The thumbnail's size is recomputed on every bind
 * from the current orientation.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.VideoPlayerActivity;
import com.altarex.presentations.models.Video;
import com.altarex.presentations.utils.Constants;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListingCell> {

    private final String LOG_TAG = VideoListAdapter.class.getSimpleName();
    private List<Video> mVideos;
    private Context mContext;
    /**
     * Refreshed in each onCreateViewHolder and read during binding to size the thumbnail.
     */
    DisplayMetrics displayMetrics;
    /**
     * 16 scaled by screen density, set in onCreateViewHolder.
     */
    int margin;

    public VideoListAdapter(List<Video> videos, Context context) {
        mVideos = videos;
        mContext = context;
    }

    @Override
    public VideoListingCell onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_video, viewGroup, false);
        displayMetrics = mContext.getResources().getDisplayMetrics();
        margin = pixelsToDensityPixels(16);
        return new VideoListingCell(view);
    }

    @Override
    public void onBindViewHolder( VideoListingCell videoListingCell, int i) {
        final Video video = mVideos.get(i);
        String header = video.getDate();
        // If parsing fails, the header keeps the raw date string.
        try {
            Date date = Constants.monthDateYearSecondsFormatter.parse(header);
            header = Constants.monthDateYearMeridian.format(date);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        boolean portrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Takes the width in portrait and the height in landscape, so the thumbnail keeps the
        // portrait screen width in both orientations.
        float w = (portrait ? displayMetrics.widthPixels : displayMetrics.heightPixels);
        float dpWidth = w / displayMetrics.density;
        // The width goes from pixels to dp and back to pixels. At density 3, 1080 px becomes 360,
        // then (int)(360*3+0.5) = 1080 px. The height of 200 becomes 600 px at that density.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pixelsToDensityPixels((int)dpWidth), pixelsToDensityPixels(200));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.header_relative_view);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoListingCell.videoThumbnailView.setLayoutParams(layoutParams);

        // The header becomes two lines: the formatted date, then the title.
        header = header + " \n" + video.getTitle();
        videoListingCell.titleTextView.setText(header);
        // Sources without a logo pass null, which clears any logo left from an earlier item in a
        // recycled cell.
        videoListingCell.videoSourceImageView.setImageDrawable(getSourceImage(video.getVideoSource()));

        videoListingCell.videoThumbnailView.setVisibility(View.VISIBLE);

        // The listener is replaced on every bind and captures this item's video, so a recycled
        // cell opens the video it currently shows.
        videoListingCell.videoThumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerActivity.showRemoteVideo(mContext, video.getLink());
            }
        });
    }

    /**
     * Returns the logo for a video source.
     *
     * @param videoSource Video source
     * @return The logo for that source, or null if there is none
     */
    private Drawable getSourceImage(String videoSource) {
        Drawable drawable;
        // A switch on a String throws a NullPointerException when videoSource is null.
        switch (videoSource) {
            case "CoachPacket":
                drawable = mContext.getResources().getDrawable(R.drawable.coach_packet_logo);
                break;
            case "RecruitSpot":
                drawable = mContext.getResources().getDrawable(R.drawable.recruit_spot_logo);
                break;
            default:
                //No logo for other sources
                drawable = null;
                break;
        }
        return drawable;
    }

    @Override
    public int getItemCount() {
        return (mVideos != null ? mVideos.size() : 0);
    }

    public int pixelsToDensityPixels(int pixels) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input. For
        // example, 16 at density 1.33 gives 21.28 + 0.5, which becomes 21.
        return (int) (pixels * scale + 0.5f);
    }
}
