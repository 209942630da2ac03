/*
 * Holds one note with its coach name and id, the numbers called and called from, start and end
 * dates, message and violation, all as strings with a setter for each. Recipients differ: they go
 * in and come out as a JSONArray but are kept as JSON text, and getRecipients builds a new array
 * from that text on every call.
 */
package com.altarex.presentations.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Note implements Serializable {

    private String              mNoteID;
    private String              mType;
    private String              mCoachName;
    private String              mCoachOrStaffID;
    private String              mNumberCalled;
    private String              mNumberCalledFrom;
    private String              mStartDate;
    private String              mEndDate;
    private String              mMessage;
    /**
     * Text form of the recipient array, or null when none has been set.
     */
    private String              mRecipients;
    private String              mViolation;


    /**
     * Recipients are not a parameter, so a note built here returns null from getRecipients until
     * setRecipients runs. All other values are stored as given, nulls included.
     */
    public Note(String noteID, String type, String coachName, String coachOrStaffID,
                String numberCalled, String numberCalledFrom,
                String startDate, String endDate, String message, String violation) {

        // note details
        this.mNoteID                = noteID;
        this.mType                  = type;
        this.mCoachName             = coachName;
        this.mCoachOrStaffID        = coachOrStaffID;
        this.mNumberCalled          = numberCalled;
        this.mNumberCalledFrom      = numberCalledFrom;
        this.mStartDate             = startDate;
        this.mEndDate               = endDate;
        this.mMessage               = message;
        this.mViolation             = violation;

    }

    public String getNoteID() {
        return mNoteID;
    }

    public String getType() {
        return mType;
    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getCoachOrStaffID() {
        return mCoachOrStaffID;
    }

    public String getNumberCalled() {
        return mNumberCalled;
    }

    public String getNumberCalledFrom() {
        return mNumberCalledFrom;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Parses the stored text on each call, so every caller gets its own array and editing it does
     * not change the note. It returns null both when nothing was set and when the text does not
     * parse, so a caller cannot tell those two cases apart.
     */
    public JSONArray getRecipients() {
        try {
            return mRecipients == null ? null : new JSONArray(mRecipients);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getViolation() {
        return mViolation;
    }

    public void setNoteID(String mNoteID) {
        this.mNoteID = mNoteID;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setCoachName(String mCoachName) {
        this.mCoachName = mCoachName;
    }

    public void setCoachOrStaffID(String mCoachOrStaffID) {
        this.mCoachOrStaffID = mCoachOrStaffID;
    }

    public void setNumberCalled(String mNumberCalled) {
        this.mNumberCalled = mNumberCalled;
    }

    public void setNumberCalledFrom(String mNumberCalledFrom) {
        this.mNumberCalledFrom = mNumberCalledFrom;
    }

    public void setStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * Stores the array as its JSON text, which serializes with the note, so later edits to the
     * array do not show through getRecipients.
     */
    public void setRecipients(JSONArray mRecipients) {
        this.mRecipients = mRecipients == null ? null : mRecipients.toString();
    }

    public void setViolation(String mViolation) {
        this.mViolation = mViolation;
    }
}
