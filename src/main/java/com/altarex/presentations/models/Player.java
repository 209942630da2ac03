/*
 * Holds one person's contact and ranking details as strings plus a checked flag, and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor write and
 * read the ten strings and then the flag byte in one fixed order, and that order must match for a
 * round trip to work. Identity rests on the receiver ID and type alone, so two instances with
 * different names but the same pair are equal and hash alike.
 */
package com.altarex.presentations.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {

    private String mCellPhoneNumber;
    private String mGraduationYear;
    private String mName;
    private String mOrganization;
    private String mEmail;
    private String mPosition;
    private String mProfileImage;
    private String mRank;
    private String mReceiverID;
    private String mReceiverType;
    /**
     * Selection state. Neither value constructor sets it, so it starts false, but it is carried
     * through parcelling as a single byte.
     */
    private boolean mChecked;

    public Player(String cellPhoneNumber, String gradYear, String name, String org,
                  String email, String position, String profileImage, String rank,
                  String receiverID, String receiverType) {
        mCellPhoneNumber = cellPhoneNumber;
        mGraduationYear = gradYear;
        mName = name;
        mOrganization = org;
        mEmail = email;
        mPosition = position;
        mProfileImage = profileImage;
        mRank = rank;
        mReceiverID = receiverID;
        mReceiverType = receiverType;
    }

    // equals method for Player only compares receiverID and receiverType
    public Player(String receiverID, String receiverType) {
        mReceiverID = receiverID;
        mReceiverType = receiverType;
    }

    public String getCellPhoneNumber() { return mCellPhoneNumber; }

    public String getGraduationYear() { return mGraduationYear; }

    public String getName() { return mName; }

    public String getOrganization() { return mOrganization; }

    public String getEmail() { return mEmail; }

    public String getPosition() { return mPosition; }

    public String getProfileImage() { return mProfileImage; }

    public String getRank() { return mRank; }

    public String getReceiverID() { return mReceiverID; }

    public String getReceiverType() { return mReceiverType; }

    public boolean isChecked() { return mChecked; }

    public void setCellPhoneNumber(String s) { mCellPhoneNumber = s; }

    public void setGraduationYear(String s) { mGraduationYear = s; }

    public void setName(String s) { mName = s; }

    public void setOrganization(String s) { mOrganization = s; }

    public void setEmail(String s) { mEmail = s; }

    public void setPosition(String s) { mPosition = s; }

    public void setProfileImage(String s) { mProfileImage = s; }

    public void setRank(String s) { mRank = s; }

    public void setReceiverID(String s) { mReceiverID = s; }

    public void setReceiverType(String s) { mReceiverType = s; }

    public void setChecked(boolean b) { mChecked = b; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mCellPhoneNumber);
        parcel.writeString(mGraduationYear);
        parcel.writeString(mName);
        parcel.writeString(mOrganization);
        parcel.writeString(mEmail);
        parcel.writeString(mPosition);
        parcel.writeString(mProfileImage);
        parcel.writeString(mRank);
        parcel.writeString(mReceiverID);
        parcel.writeString(mReceiverType);
        // The flag is stored as a byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        parcel.writeByte((byte) (mChecked ? 1 : 0));
    }

    /**
     * The Parcelable contract requires this field; Android calls it to rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    public Player(Parcel in) {
        mCellPhoneNumber = in.readString();
        mGraduationYear = in.readString();
        mName = in.readString();
        mOrganization = in.readString();
        mEmail = in.readString();
        mPosition = in.readString();
        mProfileImage = in.readString();
        mRank = in.readString();
        mReceiverID = in.readString();
        mReceiverType = in.readString();
        mChecked = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Player) {
            Player p = (Player) o;
            // This calls equals on this instance's receiver ID and type, so those two must be
            // non-null. If the other object's values are null, the result is simply false.
            return this.mReceiverID.equals(p.mReceiverID) && this.mReceiverType.equals(p.mReceiverType);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashing only the receiver ID stays consistent with equals: equal players share an ID and
        // so share a hash, while players with the same ID but different types just collide.
        return this.mReceiverID.hashCode();
    }
}
