/*
 * Represents one SMS record with its row number, IDs, message and reply text, dates, coach name,
 * read state, rules text, error and media URL list. The media URLs arrive as a JSONArray but are
 * kept as JSON text, and getMediaURLs parses that text back into a new array on each call.
 * Messages sort by row number in descending order, while equality and hashing depend only on the
 * SMS ID.
 */
package com.altarex.presentations.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class TextMessage implements Comparable<TextMessage>, Serializable {

    private String mRow;
    private String mSmsID;
    private String mIncomingSmsID;
    private String mComment;
    private String mReplyMessage;
    private String mCreateDate;
    private String mReplyDate;
    private String mCoachName;
    private String mRead;
    // Held as JSON text, since a JSONArray does not serialize
    private String mMediaURLs;
    private String mRulesMessage;
    private String mError;

    //equals and hashCode only use the SMS ID
    public TextMessage(String smsID) {
        // Only the SMS ID is set, so every other getter returns null on such an instance,
        // including getMediaURLs, which then skips parsing.
        mSmsID = smsID;
    }

    public TextMessage(String row, String smsID, String incomingSmsID, String comment,
                       String replyMessage, String createDate, String replyDate, String coachName,
                       String read, JSONArray mediaURLs, String rulesMessage, String error) {
        mRow = row;
        mSmsID = smsID;
        mIncomingSmsID = incomingSmsID;
        mComment = comment;
        mReplyMessage = replyMessage;
        mCreateDate = createDate;
        mReplyDate = replyDate;
        mCoachName = coachName;
        mRead = read;
        // A null array stays null rather than becoming the text "null", so getMediaURLs can tell a
        // missing array apart from an empty one stored as "[]".
        mMediaURLs = mediaURLs == null ? null : mediaURLs.toString();
        mRulesMessage = rulesMessage;
        mError = error;
    }

    public String getRow() {
        return mRow;
    }

    public String getSmsID() {
        return mSmsID;
    }

    public String getIncomingSmsID() {
        return mIncomingSmsID;
    }

    public String getComment() {
        return mComment;
    }

    public String getReplyMessage() {
        return mReplyMessage;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public String getReplyDate() {
        return mReplyDate;
    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getRead() {
        return mRead;
    }

    public JSONArray getMediaURLs() {
        try {
            // Each call builds a new JSONArray, so changes to the returned array never reach this
            // object. Text that fails to parse yields null, the same as having no media.
            return mMediaURLs == null ? null : new JSONArray(mMediaURLs);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getRulesMessage() {
        return mRulesMessage;
    }

    public String getError() {
        return mError;
    }

    @Override
    public int compareTo(TextMessage message) {
        // Both row strings must parse as ints. Subtracting this row from the other row puts higher
        // rows first: with this row 5 and the other 3 the result is -2, so this message sorts
        // before it. Rows far enough apart to overflow int subtraction would flip the sign.
        int compareRow = Integer.parseInt(message.getRow());
        return compareRow - Integer.parseInt(mRow);
    }

    @Override
    public String toString() {
        return "TextMessage{" +
                "mRow ='" + mRow + '\'' +
                ", mSmsID='" + mSmsID + '\'' +
                ", mIncomingSmsID='" + mIncomingSmsID + '\'' +
                ", mComment='" + mComment + '\'' +
                ", mReplyMessage='" + mReplyMessage + '\'' +
                ", mCreateDate='" + mCreateDate + '\'' +
                ", mReplyDate='" + mReplyDate + '\'' +
                ", mCoachName='" + mCoachName + '\'' +
                ", mRead='" + mRead + '\'' +
                ", mMediaURLs='" + mMediaURLs + '\'' +
                ", mRulesMessage='" + mRulesMessage + '\'' +
                ", mError='" + mError + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TextMessage) {
            TextMessage tm = (TextMessage) o;
            // Only the SMS ID decides equality, matching hashCode; this instance's ID must be
            // non-null.
            return this.mSmsID.equals(tm.mSmsID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.mSmsID.hashCode();
    }
}
