/*
 * Keeps a coach or staff member's cell and contact numbers, ID, email and name. The fields are
 * private strings set only by the constructor and read through getters.
 */
package com.altarex.presentations.models;

public class StaffMember {

    private String mCellNumber;
    private String mCoachOrStaffID;
    private String mContactNumber;
    private String mEmailAddress;
    private String mName;

    public StaffMember(String cellNumber, String coachOrStaffID, String contactNumber, String emailAddress, String name) {
        mCellNumber = cellNumber;
        mCoachOrStaffID = coachOrStaffID;
        mContactNumber = contactNumber;
        mEmailAddress = emailAddress;
        mName = name;
    }

    public String getCellNumber() {
        return mCellNumber;
    }

    public String getCoachOrStaffID() {
        return mCoachOrStaffID;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order, each in single quotes. A null field prints
        // as the text null, for example mEmailAddress='null', because string concatenation turns
        // null into that word.
        return "StaffMember{" +
                "mCellNumber='" + mCellNumber + '\'' +
                ", mCoachOrStaffID='" + mCoachOrStaffID + '\'' +
                ", mContactNumber='" + mContactNumber + '\'' +
                ", mEmailAddress='" + mEmailAddress + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }
}
