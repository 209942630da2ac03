/*
 * Keeps one recruit's contact, ranking and receiver identity strings. They are set once through
 * the constructor and read back through getters whose names keep the fields' m prefix. With no
 * setters, equals or hashCode, instances compare by reference.
 */
package com.altarex.presentations.models;

public class Recruit {
    /**
     * The empty-string defaults are always overwritten by the only constructor, so passing a null
     * argument still leaves that field null.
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

    public Recruit(String cell, String gradYear, String name, String org, String email, String position,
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

    public String getmReceiverType() {
        return mReceiverType;
    }

    public String getmReceiverID() {
        return mReceiverID;
    }

    public String getmRank() {
        return mRank;
    }

    public String getmProfileImage() {
        return mProfileImage;
    }

    public String getmPosition() {
        return mPosition;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmOrg() {
        return mOrg;
    }

    public String getmName() {
        return mName;
    }

    public String getmGradutionYear() {
        return mGradutionYear;
    }

    public String getmCellNumber() {
        return mCellNumber;
    }
}
