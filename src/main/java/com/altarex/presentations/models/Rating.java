/*
 * Holds one named rating value tied to a coach, along with its order value. All four are kept as
 * strings exactly as given to the constructor and are only read back.
 */
package com.altarex.presentations.models;

public class Rating {

    private String mOrder;
    private String mRatingName;
    private String mRatingValue;
    private String mCoachID;


    public Rating(String order, String name, String value, String coachID) {
        mOrder = order;
        mRatingName = name;
        mRatingValue = value;
        mCoachID = coachID;
    }

    public String getOrder() { return mOrder; }

    public String getRatingName() { return mRatingName; }

    public String getRatingValue() { return mRatingValue; }

    public String getCoachID() { return mCoachID; }
}
