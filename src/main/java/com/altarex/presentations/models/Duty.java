/*
 * Holds one duty built from plain strings plus two JSON pieces. The constructor unpacks the
 * assignedTo object into DutyAssignment entries and the players array into DutyPlayer entries.
 * Setters can replace any field afterwards, getAssignedToCoaches joins the assignees' names, and
 * getUrgencyColor maps the urgency letter to a color resource. Equality and hashing use only the
 * duty id, so two Duty objects with the same id count as one in sets and map keys.
 */
package com.altarex.presentations.models;

import android.util.Log;

import com.altarex.presentations.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Duty implements Serializable {


    /**
     * Keys into the assignedTo JSON: the assignee list is read from assignedTo.AssignedTo.cstb.
     */
    final String ASSIGNED_TO = "AssignedTo";
    final String CSTB = "cstb";
    private String              mCoachOrStaffID;
    private ArrayList<DutyAssignment> mDutyAssignment;
    private String              mDutyEndDate;
    private String              mDutyId;
    private String              mDutyStartDate;
    private String              mDutyType;
    private String              mMessage;
    private String              mMessageID;
    private String              mMultiDay;
    private String              mPlayerID;
    private ArrayList<DutyPlayer>     mPlayers;
    private String              mRepeat;
    private String              mSubject;
    private String              mUntil;
    private String              mUrgency;
    private String              mDutyStatus;

    /**
     * Leaves every field null, both lists included. Callers must set the duty id before equals or
     * hashCode, the urgency before getUrgencyColor and the assignment list before
     * getAssignedToCoaches, since each of these dereferences its field.
     */
    public Duty() {}
    /**
     * The JSON arguments are read here and not kept. Both lists are created before any parsing
     * starts, so after this constructor they are never null, even when parsing throws.
     */
    public Duty(String coachOrStaffID,
                JSONObject assignedTo,
                String dutyEndDate,
                String dutyId,
                String dutyStartDate,
                String dutyType,
                String message,
                String messageID,
                String multiDay,
                String playerID,
                JSONArray players,
                String repeat,
                String subject,
                String until,
                String urgency,
                String dutyStatus) {

        // duty details
        this.mCoachOrStaffID    = coachOrStaffID;
        this.mDutyEndDate       = dutyEndDate;
        this.mDutyId            = dutyId;
        this.mDutyStartDate     = dutyStartDate;
        this.mDutyType          = dutyType;
        this.mMessage           = message;
        this.mMessageID         = messageID;
        this.mMultiDay          = multiDay;
        this.mPlayerID          = playerID;
        this.mPlayers           = new ArrayList<>();
        this.mRepeat            = repeat;
        this.mSubject           = subject;
        this.mUntil             = until;
        this.mUrgency           = urgency;
        this.mDutyStatus        = dutyStatus;
        this.mDutyAssignment    = new ArrayList<>();

        // A missing key, or an entry without Name or dutyStatus, throws JSONException, which is
        // only logged; entries added before the failure stay in the list. A null assignedTo is not
        // caught here and throws NullPointerException.
        try {
            JSONArray cstb = assignedTo.getJSONObject(ASSIGNED_TO).getJSONArray(CSTB);
            for (int i = 0; i < cstb.length(); i++) {
                JSONObject jsonObject = cstb.getJSONObject(i);
                String name         = jsonObject.getString("Name");
                String dutyStatus1  = jsonObject.getString("dutyStatus");
                DutyAssignment dutyAssignment = new DutyAssignment(name, dutyStatus1);
                mDutyAssignment.add(dutyAssignment);
            }
        } catch (JSONException e) {
            Log.e("Error with JSON", "exception: " + e);
        }


        // Players are parsed in their own try block, so a failure in the assignee list above does
        // not stop them from being read. As above, a bad entry ends the loop but keeps earlier
        // players, and a null players array throws NullPointerException.
        try {
            for (int i = 0; i < players.length(); i++) {

                JSONObject jsonObject     = players.getJSONObject(i);

                String playerId     = jsonObject.getString("PlayerID");
                String playerName   = jsonObject.getString("PlayerName");
                String playerType   = jsonObject.getString("PlayerType");

                DutyPlayer dutyPlayer = new DutyPlayer(playerId, playerName, playerType);

                mPlayers.add(dutyPlayer);
            }

        } catch (JSONException e) {
            Log.e("Error with JSON", "exception: " + e);
        }

    }

    public String getCoachOrStaffID() {
        return mCoachOrStaffID;
    }

    public ArrayList<DutyAssignment> getDutyAssignment() {
        return mDutyAssignment;
    }

    public String getDutyEndDate() {
        return mDutyEndDate;
    }

    public String getDutyId() {
        return mDutyId;
    }

    public String getDutyStartDate() {
        return mDutyStartDate;
    }

    public String getDutyType() {
        return mDutyType;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMessageID() {
        return mMessageID;
    }

    public String getMultiDay() {
        return mMultiDay;
    }

    public String getPlayerID() {
        return mPlayerID;
    }

    public ArrayList<DutyPlayer> getPlayers() {
        return mPlayers;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getUntil() {
        return mUntil;
    }

    public String getUrgency() {
        return mUrgency;
    }

    public String getDutyStatus() {
        return mDutyStatus;
    }

    public String getAssignedToCoaches() {
        // add cstb names together with commas
        ArrayList<DutyAssignment> assignmentArray = getDutyAssignment();
        String assignToString = "";
        for (int j = 0; j < assignmentArray.size(); j++) {
            DutyAssignment dutyAssignment = assignmentArray.get(j);
            // A separator is appended only when another entry follows, so names A, B and C give
            // "A, B, C" and an empty list gives "".
            assignToString = assignToString + dutyAssignment.getName() + (j + 1 < assignmentArray.size() ? ", " : "");
        }
        return assignToString;
    }

    public void setUrgency(String mUrgency) {
        this.mUrgency = mUrgency;
    }

    public void setCoachOrStaffID(String mCoachOrStaffID) {
        this.mCoachOrStaffID = mCoachOrStaffID;
    }


    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show through
     * getDutyAssignment and getAssignedToCoaches.
     */
    public void setDutyAssignment(ArrayList<DutyAssignment> mDutyAssignment) {
        this.mDutyAssignment = mDutyAssignment;
    }

    public void setDutyEndDate(String mDutyEndDate) {
        this.mDutyEndDate = mDutyEndDate;
    }

    public void setDutyId(String mDutyId) {
        this.mDutyId = mDutyId;
    }

    public void setDutyStartDate(String mDutyStartDate) {
        this.mDutyStartDate = mDutyStartDate;
    }

    public void setDutyType(String mDutyType) {
        this.mDutyType = mDutyType;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setMessageID(String mMessageID) {
        this.mMessageID = mMessageID;
    }

    public void setMultiDay(String mMultiDay) {
        this.mMultiDay = mMultiDay;
    }

    public void setPlayerID(String mPlayerID) {
        this.mPlayerID = mPlayerID;
    }

    /**
     * Like setDutyAssignment, this keeps the caller's list rather than a copy.
     */
    public void setPlayers(ArrayList<DutyPlayer> mPlayers) {
        this.mPlayers = mPlayers;
    }

    public void setRepeat(String mRepeat) {
        this.mRepeat = mRepeat;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public void setUntil(String mUntil) {
        this.mUntil = mUntil;
    }

    public void setDutyStatus(String mDutyStatus) {
        this.mDutyStatus = mDutyStatus;
    }

    /**
     * Returns a color resource id, not a color value: V gives red, S white, L black and N
     * duty_blue, and any other letter returns 0. A null urgency throws NullPointerException,
     * because a switch on a String dereferences it.
     */
    public int getUrgencyColor() {
        int urgencyColor = 0;
        switch (getUrgency()) {
            case "V":
                urgencyColor = R.color.red;
                break;

            case "S":
                urgencyColor = R.color.white;
                break;

            case "L":
                urgencyColor = R.color.black;
                break;

            case "N":
                urgencyColor = R.color.duty_blue;
                break;

            default :
                break;
        }
        return urgencyColor;
    }

    /**
     * Two duties are equal when their ids match, whatever their other fields hold. A null mDutyId
     * on this object throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Duty))
            return false;
        else {
            Duty duty = (Duty) o;
            return mDutyId.equals(duty.mDutyId);
        }
    }

    /**
     * Hashes the same id that equals compares, so the two stay consistent. A duty whose id is
     * changed through setDutyId while it sits in a HashSet or as a HashMap key can no longer be
     * found there.
     */
    @Override
    public int hashCode() {
        return mDutyId.hashCode();
    }
}
