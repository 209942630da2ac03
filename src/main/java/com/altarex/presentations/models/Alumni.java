/*
 * Holds ten string fields of one alumni contact, filled by its only constructor and read through
 * getters whose names keep the field's m prefix.
 */
package com.altarex.presentations.models;

public class Alumni {

    /**
     * These empty-string defaults never survive, because the only constructor assigns every field,
     * so a null argument stays null. The fields have package access, so other classes in this
     * package can change them without going through a setter.
     */
    String mCellNumber          = "";
    String mGradutionYear       = "";
    String mName                = "";
    String mOrg                 = "";
    String mEmail               = "";
    String mPosition            = "";
    String mProfileImage        = "";
    String mRank                = "";
    String mReceiverID          = "";
    String mReceiverType        = "";

    /**
     * Arguments are positional Strings: grad fills mGradutionYear, and recID and recType fill the
     * two receiver fields.
     */
    public Alumni (String cellNum, String grad, String name, String org, String email, String position,
                   String profileImage, String rank, String recID, String recType) {

        this.mCellNumber = cellNum;
        this.mGradutionYear = grad;
        this.mName = name;
        this.mOrg = org;
        this.mEmail = email;
        this.mPosition = position;
        this.mProfileImage = profileImage;
        this.mRank = rank;
        this.mReceiverID = recID;
        this.mReceiverType = recType;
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
