/*
 * Holds one email message with its sender name, date, type, subject, violation and a list of
 * tracking entries, all set by the constructor and read through getters.
 */
package com.altarex.presentations.models;

import java.util.List;

public class Email {

    private String mCoachName;
    private String mMessage;
    private String mMessageDate;
    private String mMessageType;
    private String mSubject;
    /**
     * A raw List, so the element type is not checked and callers must cast each element. The
     * getter returns the same list the constructor received, so changes to it show on both sides.
     */
    private List mEmailTrackingEntries;
    private String mViolation;

    public Email(String coachName, String message, String messageDate,
                  String messageType, String subject, List emailTrackingEntries,
                  String violation) {

        this.mCoachName = coachName;
        this.mMessage = message;
        this.mMessageDate = messageDate;
        this.mMessageType = messageType;
        this.mSubject = subject;
        this.mEmailTrackingEntries = emailTrackingEntries;
        this.mViolation = violation;

    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMessageDate() {
        return mMessageDate;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public String getSubject() {
        return mSubject;
    }

    public List getEmailTrackingEntries() {
        return mEmailTrackingEntries;
    }

    public String getViolation() {
        return mViolation;
    }
}
