/*
 * Carries the six contact and routing strings of one text-message recipient, set once in the
 * constructor and read back through getters. Unlike TextMessageListingRecipient, it is not
 * Parcelable and does not override equals or hashCode, so comparisons use object identity.
 */
package com.altarex.presentations.models;

/*
    This class helps model a text message recipient
 */
public class TextMessageRecipient {

    private String mCellPhoneNumber;
    private String mName;
    private String mProfileImage;
    private String mReceiverID;
    private String mReceiverType;
    private String mRow;

    // TextMessageRecipient constructor
    public TextMessageRecipient(String cellPhoneNumber, String name, String profileImage, String receiverID,
                                String receiverType, String row) {

        // Values are stored as given, with no checks, and there are no setters, so the fields
        // cannot change after construction.
        this.mCellPhoneNumber = cellPhoneNumber;
        this.mName = name;
        this.mProfileImage = profileImage;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
        this.mRow = row;
    }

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

    /*
        Returns a string representation of the object
     */
    @Override
    public String toString() {

        // Builds one line naming the six fields in declaration order. Null values print as the
        // text null.
        return "TextMessageRecipient{" +
                "mCellPhoneNumber ='" + mCellPhoneNumber + "'" +
                ", mName='" + mName + "'" +
                ", mProfileImage='" + mProfileImage + "'" +
                ", mReceiverID='" + mReceiverID + "'" +
                ", mReceiverType='" + mReceiverType + "'" +
                ", mRow='" + mRow + "'" +
                '}';
    }
}
