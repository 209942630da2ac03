/*
 * Holds seventeen string fields describing one interaction, with the coach's name and id, its
 * type, dates, counts and its open, reply, bounce and unsubscribe values. Every value, counts and
 * flags included, is kept as text exactly as passed, with no parsing or checks, and is read back
 * through getters. There are no setters, so the object does not change after construction.
 */
package com.altarex.presentations.models;

public class Interaction {

    /**
     * Counts such as mAttachmentCount and mTotalReplies are strings, so callers must parse them
     * before any arithmetic. A null or non-numeric value is passed through untouched.
     */
    private String mAttachmentCount;
    private String mBounced;
    private String mBulk;
    private String mCoachName;
    private String mCoachID;
    private String mComment;
    private String mCommentType;
    private String mCreateDate;
    private String mID;
    private String mMessageType;
    private String mOpened;
    private String mReply;
    private String mRow;
    private String mRules;
    private String mStatus;
    private String mUnsubscribed;
    private String mTotalReplies;

    /**
     * With seventeen positional String parameters, a caller that swaps two arguments still
     * compiles and silently fills the wrong fields, so the order must match this signature.
     */
    public Interaction(String attachmentCount, String bounced, String bulk,
                        String coachName, String coachID, String comment,
                        String commentType, String createDate, String ID,
                        String messageType, String opened, String reply,
                        String row, String rules, String status,
                        String unsubscribed, String totalReplies) {

        this.mAttachmentCount = attachmentCount;
        this.mBounced = bounced;
        this.mBulk = bulk;
        this.mCoachName = coachName;
        this.mCoachID = coachID;
        this.mComment = comment;
        this.mCommentType = commentType;
        this.mCreateDate = createDate;
        this.mID = ID;
        this.mMessageType = messageType;
        this.mOpened = opened;
        this.mReply = reply;
        this.mRow = row;
        this.mRules = rules;
        this.mStatus = status;
        this.mUnsubscribed = unsubscribed;
        this.mTotalReplies = totalReplies;

    }

    public String getAttachmentCount() {
        return mAttachmentCount;
    }

    public String getBounced() {
        return mBounced;
    }

    public String getBulk() {
        return mBulk;
    }

    public String getCoachName() {
        return mCoachName;
    }

    public String getCoachID() {
        return mCoachID;
    }

    public String getComment() {
        return mComment;
    }

    public String getCommentType() {
        return mCommentType;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public String getID() {
        return mID;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public String getOpened() {
        return mOpened;
    }

    public String getReply() {
        return mReply;
    }

    public String getRow() {
        return mRow;
    }

    public String getRules() {
        return mRules;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUnsubscribed() {
        return mUnsubscribed;
    }

    public String getTotalReplies() {
        return mTotalReplies;
    }
}
