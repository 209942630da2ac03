/*
 * Records one tracked action on an email with the date it was viewed; both are kept as strings and
 * cannot change, since there are no setters.
 */
package com.altarex.presentations.models;

public class EmailTrackingEntry {

    private String mActionPerformed;
    private String mViewDate;

    public EmailTrackingEntry(String actionPerformed, String viewDate) {
        this.mActionPerformed = actionPerformed;
        this.mViewDate = viewDate;
    }

    public String getActionPerformed() {
        return mActionPerformed;
    }

    public String getViewDate() {
        return mViewDate;
    }

}
