/*
 * Holds one recipient row of a text-message listing as thirteen strings and lets it travel between
 * Android components as a Parcelable. Three constructors set all fields, a contact subset, or a
 * receiver-and-profile subset, and leave the rest null. The Parcel constructor and writeToParcel
 * mirror each other field by field, and CREATOR connects them for the framework. In collections,
 * equality uses receiver ID plus receiver type, and hashCode uses the ID alone.
 */
package com.altarex.presentations.models;

import android.os.Parcel;
import android.os.Parcelable;

// This class helps model a recipient of a text message listing
public class TextMessageListingRecipient implements Parcelable {

    /**
     * Every field is a String, including mRead, mErrorOccurred, mRow and mLastSMSCreateDate.
     * Nothing here parses or checks them, so getters return exactly what was passed in or read
     * from the Parcel.
     */
    private String mCellPhoneNumber;
    private String mComplianceWarning;
    private String mEmailAddress;
    private String mErrorOccurred;
    private String mLastSMSComment;
    private String mLastSMSCreateDate;
    private String mLastSMSType;
    private String mName;
    private String mProfileImage;
    private String mRead;
    /**
     * mReceiverID and mReceiverType together decide equality, but only mReceiverID feeds hashCode.
     */
    private String mReceiverID;
    private String mReceiverType;
    private String mRow;

    // TextMessageListingRecipient constructor with all fields
    public TextMessageListingRecipient(String cellPhoneNumber, String complianceWarning, String emailAddress,
                                       String errorOccurred, String lastSMSComment, String lastSMSCreateDate,
                                       String lastSMSType, String name, String profileImage, String read, String receiverID,
                                       String receiverType, String row) {

        this.mCellPhoneNumber = cellPhoneNumber;
        this.mComplianceWarning = complianceWarning;
        this.mEmailAddress = emailAddress;
        this.mErrorOccurred = errorOccurred;
        this.mLastSMSComment = lastSMSComment;
        this.mLastSMSCreateDate = lastSMSCreateDate;
        this.mLastSMSType = lastSMSType;
        this.mName = name;
        this.mProfileImage = profileImage;
        this.mRead = read;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
        this.mRow = row;
    }

    // TextMessageListingRecipient constructor without the last message details
    public TextMessageListingRecipient(String cellPhoneNumber, String name, String profileImage,
                                       String receiverID, String receiverType, String row) {

        // Compliance warning, email, error, last-SMS and read fields stay null here. They still
        // parcel, because Parcel can write and read null strings.
        this.mCellPhoneNumber = cellPhoneNumber;
        this.mName = name;
        this.mProfileImage = profileImage;
        this.mReceiverID = receiverID;
        this.mReceiverType = receiverType;
        this.mRow = row;
    }

    //  Creates an object of TextMessageListingRecipient from a Parcel
    public TextMessageListingRecipient(Parcel in) {

        // Reads must follow the exact sequence of writeToParcel. Parcel strings carry no field
        // names, so swapping two reads would silently put, for example, the email into
        // mComplianceWarning.
        mCellPhoneNumber = in.readString();
        mComplianceWarning = in.readString();
        mEmailAddress = in.readString();
        mErrorOccurred = in.readString();
        mLastSMSComment = in.readString();
        mLastSMSCreateDate = in.readString();
        mLastSMSType = in.readString();
        mName = in.readString();
        mProfileImage = in.readString();
        mRead = in.readString();
        mReceiverID = in.readString();
        mReceiverType = in.readString();
        mRow = in.readString();
    }

    //  TextMessageListingRecipient constructor with only the receiver and profile details
    public TextMessageListingRecipient(String receiverType, String receiverID, String name, String profileImage) {

        // Arguments come as type then ID, the reverse of the six-argument constructor, so a
        // swapped call still compiles. All other fields stay null.
        mReceiverType = receiverType;
        mReceiverID = receiverID;
        mName = name;
        mProfileImage = profileImage;
    }

    //  Describe the kinds of special objects contained in this Parcelable's marshaled representation.
    @Override
    public int describeContents() {

        // Returns zero because only strings are written and no file descriptors.
        return 0;
    }

    //  Writes all fields to the Parcel in the order the Parcel constructor reads them
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Thirteen strings go out here and thirteen come back in the Parcel constructor. Adding a
        // field means adding it at the same position in both.
        dest.writeString(mCellPhoneNumber);
        dest.writeString(mComplianceWarning);
        dest.writeString(mEmailAddress);
        dest.writeString(mErrorOccurred);
        dest.writeString(mLastSMSComment);
        dest.writeString(mLastSMSCreateDate);
        dest.writeString(mLastSMSType);
        dest.writeString(mName);
        dest.writeString(mProfileImage);
        dest.writeString(mRead);
        dest.writeString(mReceiverID);
        dest.writeString(mReceiverType);
        dest.writeString(mRow);
    }

    // Recreates TextMessageListingRecipient objects from a Parcel
    public static final Parcelable.Creator<TextMessageListingRecipient> CREATOR = new Parcelable.Creator<TextMessageListingRecipient>() {

        // The framework calls this when unmarshalling. It delegates to the Parcel constructor so
        // the read order lives in one place.
        public TextMessageListingRecipient createFromParcel(Parcel in) {

            return new TextMessageListingRecipient(in);
        }

        public TextMessageListingRecipient[] newArray(int size) {

            // Returns an array of the requested length with every slot null, for the framework to
            // fill.
            return new TextMessageListingRecipient[size];
        }
    };

    // Accessors
    public String getCellPhoneNumber() {

        return mCellPhoneNumber;
    }

    public String getComplianceWarning() {

        return mComplianceWarning;
    }

    public String getEmailAddress() {

        return mEmailAddress;
    }

    public String getErrorOccurred() {

        return mErrorOccurred;
    }

    public String getLastSMSComment() {

        return mLastSMSComment;
    }

    public String getLastSMSCreateDate() {

        return mLastSMSCreateDate;
    }

    public String getLastSMSType() {

        return mLastSMSType;
    }

    public String getName() {

        return mName;
    }

    public String getProfileImage() {

        return mProfileImage;
    }

    public String getRead() {

        return mRead;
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

        // Prints every field by its member name. Null values appear as the text null.
        return "TextMessageListingRecipient{" +
                "mCellPhoneNumber='" + mCellPhoneNumber + "'" +
                ", mComplianceWarning='" + mComplianceWarning + "'" +
                ", mEmailAddress='" + mEmailAddress + "'" +
                ", mErrorOccurred='" + mErrorOccurred + "'" +
                ", mLastSMSComment='" + mLastSMSComment + "'" +
                ", mLastSMSCreateDate='" + mLastSMSCreateDate + "'" +
                ", mLastSMSType='" + mLastSMSType + "'" +
                ", mName='" + mName + "'" +
                ", mProfileImage='" + mProfileImage + "'" +
                ", mRead='" + mRead + "'" +
                ", mReceiverID='" + mReceiverID + "'" +
                ", mReceiverType='" + mReceiverType + "'" +
                ", mRow='" + mRow + "'" +
                '}';
    }

    //  Two recipients are equal when their receiver ID and receiver type match.
    @Override
    public boolean equals(Object object) {

        boolean result = false;

        // instanceof is false for null, so equals(null) returns false without reading any field.
        if (object instanceof TextMessageListingRecipient) {

            TextMessageListingRecipient textMessageListingRecipient = (TextMessageListingRecipient) object;

            // Calls equals on this object's own ID and type, so those two must be set before the
            // object is compared or used as a key. The other object's values may be null.
            if (this.mReceiverID.equals(textMessageListingRecipient.mReceiverID)
                    && this.mReceiverType.equals(textMessageListingRecipient.mReceiverType)) {

                result = true;
            }
        }

        return result;
    }

    //  Returns a hash code based on mReceiverID
    @Override
    public int hashCode() {

        // Hashing the ID alone keeps the equals/hashCode contract: recipients equal by ID and type
        // share the ID and so the hash. Recipients with the same ID but different types simply
        // collide.
        return this.mReceiverID.hashCode();
    }
}
