/*
 * Holds a user's phone numbers, coach name and ID, email, token, university ID and type as eight
 * strings. They are fixed at construction and exposed only through getters.
 */
package com.altarex.presentations.models;

// This class stores the information of a logged-in user
public class User {

    private String mCellNumber;
    private String mCoachName;
    private String mCoachOrStaffId;
    private String mContactNumber;
    private String mEmailAddress;
    /**
     * The token is kept exactly as passed in; nothing here validates or refreshes it.
     */
    private String mToken;
    private String mUniversityId;
    private String mType;

    // User constructor
    public User(String cellNumber, String coachName, String coachOrStaffId, String contactNumber,
                String emailAddress, String token, String universityId, String type) {

        // Parameter order is cell, coach name, coach-or-staff ID, contact number, email, token,
        // university ID, type. All are Strings, so swapping two still compiles.
        this.mCellNumber = cellNumber;
        this.mCoachName = coachName;
        this.mCoachOrStaffId = coachOrStaffId;
        this.mContactNumber = contactNumber;
        this.mEmailAddress = emailAddress;
        this.mToken = token;
        this.mUniversityId = universityId;
        this.mType = type;
    }

    // Accessors
    public String getCellNumber() {

        return mCellNumber;
    }

    public String getCoachName() {

        return mCoachName;
    }

    public String getCoachOrStaffId() {

        return mCoachOrStaffId;
    }

    public String getContactNumber() {

        return mContactNumber;
    }

    public String getEmailAddress() {

        return mEmailAddress;
    }

    public String getToken() {

        return mToken;
    }

    public String getUniversityId() {

        return mUniversityId;
    }

    public String getType() {

        return mType;
    }

    // Returns a string representation of the object.
    @Override
    public String toString() {

        // Lists seven fields, every one except mEmailAddress, each in single quotes. A null value
        // shows as the text null.
        return "User{" +
                "mCellNumber='" + mCellNumber + '\'' +
                ", mCoachName='" + mCoachName + '\'' +
                ", mCoachOrStaffId='" + mCoachOrStaffId + '\'' +
                ", mContactNumber='" + mContactNumber + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mUniversityId='" + mUniversityId + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
