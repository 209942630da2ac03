/*
 * Holds twelve string fields describing one high school, read through getters whose names keep
 * each field's m prefix; there are no setters.
 */
package com.altarex.presentations.models;

public class HighSchool {

    /**
     * Fields default to empty strings, which the no-argument constructor keeps, so its instances
     * return "" from every getter rather than null. The fields have package access, so classes in
     * this package can assign them directly.
     */
    String mZip                 = "";
    String mState               = "";
    String mName                = "";
    String mHighSchoolID        = "";
    String mDisplayName         = "";
    String mCountry             = "";
    String mCoach               = "";
    String mCity                = "";
    String mCEEB                = "";
    String mAddress1            = "";
    String mAddress2            = "";
    String mAddress3            = "";

    public HighSchool() {
        super();
    }

    /**
     * Parameters share the field names, so this. is needed on each assignment; without it the
     * parameter would be assigned to itself and the field would keep its default. Arguments are
     * positional Strings stored as given, nulls included.
     */
    public HighSchool (String mZip, String mState, String mName, String mHighSchoolID,
                       String mDisplayName, String mCountry, String mCoach, String mCity,
                       String mCEEB, String mAddress1, String mAddress2, String mAddress3) {

        this.mZip = mZip;
        this.mState = mState;
        this.mName = mName;
        this.mHighSchoolID = mHighSchoolID;
        this.mDisplayName = mDisplayName;
        this.mCountry = mCountry;
        this.mCoach = mCoach;
        this.mCity = mCity;
        this.mCEEB = mCEEB;
        this.mAddress1 = mAddress1;
        this.mAddress2 = mAddress2;
        this.mAddress3 = mAddress3;
    }

    public String getmZip() {
        return mZip;
    }

    public String getmState() {
        return mState;
    }

    public String getmName() {
        return mName;
    }

    public String getmHighSchoolID() {
        return mHighSchoolID;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    public String getmCountry() {
        return mCountry;
    }

    public String getmCoach() {
        return mCoach;
    }

    public String getmCity() {
        return mCity;
    }

    public String getmCEEB() {
        return mCEEB;
    }

    public String getmAddress1() {
        return mAddress1;
    }

    public String getmAddress2() {
        return mAddress2;
    }

    public String getmAddress3() {
        return mAddress3;
    }

}
