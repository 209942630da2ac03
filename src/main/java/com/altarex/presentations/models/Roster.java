/*
 * Stores one roster entry as ten strings: cell number, year, name, organization, email, position,
 * image, rank, and receiver ID and type. The values are copied from the constructor and can only
 * be read, through getters that carry the m prefix. With no equals or hashCode, two entries
 * holding the same values are still distinct objects.
 */
package com.altarex.presentations.models;

public class Roster {
    /**
     * These initial empty strings never survive construction, since the only constructor assigns
     * every field from its arguments, nulls included.
     */
    String mCellNumber = "";
    String mGradutionYear = "";
    String mName = "";
    String mOrg = "";
    String mEmail = "";
    String mPosition = "";
    String mProfileImage = "";
    String mRank = "";
    String mReceiverID = "";
    String mReceiverType = "";

    public Roster(String cell, String gradYear, String name, String org, String email, String position,
                 String profile, String rank, String id, String type) {
        mCellNumber = cell;
        mGradutionYear = gradYear;
        mName = name;
        mOrg = org;
        mEmail = email;
        mPosition = position;
        mProfileImage = profile;
        mRank = rank;
        mReceiverID = id;
        mReceiverType = type;
    }

    public String getmCellNumber() {
        return mCellNumber;
    }

    public String getmGradutionYear() {
        return mGradutionYear;
    }

    public String getmName() {
        return mName;
    }

    public String getmOrg() {
        return mOrg;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmPosition() {
        return mPosition;
    }

    public String getmProfileImage() {
        return mProfileImage;
    }

    public String getmRank() {
        return mRank;
    }

    public String getmReceiverID() {
        return mReceiverID;
    }

    public String getmReceiverType() {
        return mReceiverType;
    }
}
