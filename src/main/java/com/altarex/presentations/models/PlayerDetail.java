/*
 * Carries a player's full profile as thirteen strings: contact numbers, first and last name,
 * player ID, image, organization, grad year, position, mCPOverall, last interaction and videos. It
 * can be sent between Android components as a Parcelable. Values are set once, either by the value
 * constructor or from a Parcel, and are read through getters; there are no setters. The Parcel
 * constructor and writeToParcel walk the fields in one shared order, so a round trip restores each
 * field to its own slot.
 */
package com.altarex.presentations.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerDetail implements Parcelable {
    /**
     * The fields have package visibility, so other classes in this package can read or change them
     * directly without going through the getters.
     */
    String mCellPhoneNumber;
    String mContactNumber;
    String mEmailAddress;
    String mFirstName;
    String mLastName;
    String mPlayerID;
    String mProfileImage;
    String mOrganization;
    String mGradYear;
    String mPosition;
    String mCPOverall;
    String mLastInteraction;
    String mVideos;

    public PlayerDetail(String cellPhoneNumber, String contactNumber, String emailAddress, String firstName, String lastName,
                        String playerID, String profileImage, String organization, String gradYear, String position,
                        String CPOverall, String lastInteraction, String videos) {
        mCellPhoneNumber = cellPhoneNumber;
        mContactNumber = contactNumber;
        mEmailAddress = emailAddress;
        mFirstName = firstName;
        mLastName = lastName;
        mPlayerID = playerID;
        mProfileImage = profileImage;
        mOrganization = organization;
        mGradYear = gradYear;
        mPosition = position;
        mCPOverall = CPOverall;
        mLastInteraction = lastInteraction;
        mVideos = videos;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A mismatch would shift
     * values into the wrong fields rather than raise an error, because the reads are purely
     * sequential.
     */
    public PlayerDetail(Parcel parcel) {
        mCellPhoneNumber = parcel.readString();
        mContactNumber = parcel.readString();
        mEmailAddress = parcel.readString();
        mFirstName = parcel.readString();
        mLastName = parcel.readString();
        mPlayerID = parcel.readString();
        mProfileImage = parcel.readString();
        mOrganization = parcel.readString();
        mGradYear = parcel.readString();
        mPosition = parcel.readString();
        mCPOverall = parcel.readString();
        mLastInteraction = parcel.readString();
        mVideos = parcel.readString();
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mCellPhoneNumber);
        parcel.writeString(mContactNumber);
        parcel.writeString(mEmailAddress);
        parcel.writeString(mFirstName);
        parcel.writeString(mLastName);
        parcel.writeString(mPlayerID);
        parcel.writeString(mProfileImage);
        parcel.writeString(mOrganization);
        parcel.writeString(mGradYear);
        parcel.writeString(mPosition);
        parcel.writeString(mCPOverall);
        parcel.writeString(mLastInteraction);
        parcel.writeString(mVideos);
    }

    /**
     * Android finds this static field by name when unparcelling; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<PlayerDetail> CREATOR = new Parcelable.Creator<PlayerDetail>() {
        public PlayerDetail createFromParcel(Parcel in) { return new PlayerDetail(in); }

        public PlayerDetail[] newArray(int size) { return new PlayerDetail[size]; }
    };

    public String getCellPhoneNumber() { return mCellPhoneNumber; }

    public String getContactNumber() { return mContactNumber; }

    public String getEmailAddress() { return mEmailAddress; }

    public String getFirstName() { return mFirstName; }

    public String getLastName() {
        return mLastName;
    }

    public String getPlayerID() { return mPlayerID; }

    public String getProfileImage() {
        return mProfileImage;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getGradYear() {
        return mGradYear;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getCPOverall() {
        return mCPOverall;
    }

    public String getLastInteraction() {
        return mLastInteraction;
    }

    public String getVideos() { return mVideos; }
}
