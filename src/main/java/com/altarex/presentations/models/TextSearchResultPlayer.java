package com.altarex.presentations.models;

import android.os.Parcel;
import android.os.Parcelable;

// This class helps model a player that appears in the results of a player search
public class TextSearchResultPlayer implements Parcelable {

    /**
     * Fields are set once by a constructor and have no setters.
     */
    private String mCellPhoneNumber;
    private String mName;
    private String mProfileImage;
    private String mReceiverID;
    private String mReceiverType;
    private String mRow;

    // TextSearchResultPlayer constructor
    public TextSearchResultPlayer(String cellPhoneNumber, String name, String profileImage,
                                  String receiverID, String receiverType, String row) {

        this.mCellPhoneNumber = cellPhoneNumber;
        this.mName = name;
        this.mProfileImage = profileImage;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
        this.mRow = row;
    }

    //  Creates an object of TextSearchResultPlayer from a Parcel
    public TextSearchResultPlayer(Parcel in) {

        // Must read in exactly the order writeToParcel writes; values are matched by position, not
        // by name.
        mCellPhoneNumber = in.readString();
        mName = in.readString();
        mProfileImage = in.readString();
        mReceiverID = in.readString();
        mReceiverType = in.readString();
        mRow = in.readString();
    }

    //  Describe the kinds of special objects contained in this Parcelable's marshaled representation.
    @Override
    public int describeContents() {

        return 0;
    }

    //  Writes all fields to the Parcel in the order the Parcel constructor reads them
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Any new field must be added here and in the Parcel constructor at the same position.
        dest.writeString(mCellPhoneNumber);
        dest.writeString(mName);
        dest.writeString(mProfileImage);
        dest.writeString(mReceiverID);
        dest.writeString(mReceiverType);
        dest.writeString(mRow);
    }

    // Recreates TextSearchResultPlayer objects from a Parcel
    public static final Parcelable.Creator<TextSearchResultPlayer> CREATOR = new Parcelable.Creator<TextSearchResultPlayer>() {

        // Android unparcels through the static field named CREATOR, so that name must not change.
        public TextSearchResultPlayer createFromParcel(Parcel in) {

            return new TextSearchResultPlayer(in);
        }

        public TextSearchResultPlayer[] newArray(int size) {

            return new TextSearchResultPlayer[size];
        }
    };

    // Accessors
    public String getCellPhoneNumber() {

        return mCellPhoneNumber;
    }

    public String getName() {

        return mName;
    }

    public String getProfileImage() {

        return mProfileImage;
    }

    public String getReceiverID() {

        return mReceiverID;
    }

    public String getReceiverType() {

        return mReceiverType;
    }

    public String getRow() {

        return mRow;
    }

    // Returns a string representation of the object.
    @Override
    public String toString() {

        return "TextSearchResultPlayer{" +
                "mCellPhoneNumber='" + mCellPhoneNumber + "'" +
                ", mName='" + mName + "'" +
                ", mProfileImage='" + mProfileImage + "'" +
                ", mReceiverID='" + mReceiverID + "'" +
                ", mReceiverType='" + mReceiverType + "'" +
                ", mRow='" + mRow + "'" +
                '}';
    }

    //  Two players are equal when their receiver ID and receiver type match.
    @Override
    public boolean equals(Object object) {

        boolean result = false;

        if (object instanceof TextSearchResultPlayer) {

            TextSearchResultPlayer textSearchResultPlayer = (TextSearchResultPlayer) object;

            // Only receiver ID and type decide equality; name, phone, image and row are ignored.
            if (this.mReceiverID.equals(textSearchResultPlayer.mReceiverID)
                    && this.mReceiverType.equals(textSearchResultPlayer.mReceiverType)) {

                result = true;
            }
        }

        return result;
    }

    //  Returns a hash code based on mReceiverID
    @Override
    public int hashCode() {

        // Hashing the ID alone is consistent with equals, because equal players always share an
        // ID.
        return this.mReceiverID.hashCode();
    }
}
