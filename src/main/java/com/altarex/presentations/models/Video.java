/*
 * Holds the five descriptive strings of one video, set in the constructor and returned unchanged
 * by getters; there are no setters.
 */
package com.altarex.presentations.models;

// This class models the information associated with a video
public class Video {

    private String mDate;
    private String mLink;
    private String mLocation;
    private String mVideoSource;
    private String mTitle;

    // Video constructor
    public Video(String date, String link, String location, String videoSource, String title) {

        // Date and link are kept as raw strings rather than date or URI types, so whatever format
        // the caller supplies comes back unchanged.
        this.mDate = date;
        this.mLink = link;
        this.mLocation = location;
        this.mVideoSource = videoSource;
        this.mTitle = title;

    }

    // Accessors
    public String getDate() {

        return mDate;
    }

    public String getLink() {

        return mLink;
    }

    public String getLocation() {

        return mLocation;
    }

    public String getVideoSource() {

        return mVideoSource;
    }

    public String getTitle() {

        return mTitle;
    }
}
