/*
 * Holds the eight string fields describing one uploaded document, set once through the constructor
 * and read through getters.
 */
package com.altarex.presentations.models;

public class Document {

    // to store the info of a document

    private String mID;
    private String mDescription;
    private String mName;
    private String mType;
    private String mURL;
    private String mRow;
    private String mUploadedBy;
    private String mUploadedDate;


    /**
     * All parameters are Strings stored by position, so argument order must match this signature.
     * The row and the upload date stay plain text here, with no parsing or checks, and nulls are
     * kept as given.
     */
    public Document(String ID, String description, String name, String type, String URL, String row, String uploadby, String uploadedDate) {

        this.mID = ID;
        this.mDescription = description;
        this.mName = name;
        this.mType = type;
        this.mURL = URL;
        this.mRow = row;
        this.mUploadedBy = uploadby;
        this.mUploadedDate = uploadedDate;

    }

    public String getID() {
        return mID;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getURL() {
        return mURL;
    }

    public String getRow() {
        return mRow;
    }

    public String getUploadedBy() {
        return mUploadedBy;
    }

    public String getUploadedDate() {
        return mUploadedDate;
    }


}
