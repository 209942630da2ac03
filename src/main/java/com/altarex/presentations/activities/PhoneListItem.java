/*
 * Holds one row of a phone number list: a header label, the number, and whether the row is
 * selected. The fields are plain and mutable, and PhoneNumberListFragment flips selected as row
 * checkmarks change.
 */
package com.altarex.presentations.activities;

public class PhoneListItem {
    private String header,
            phoneNumber;
    private boolean selected;

    public PhoneListItem(String header, String phoneNumber, boolean selected) {
        this.header = header;
        this.phoneNumber = phoneNumber;
        this.selected = selected;
    }

    public String getHeader() {
        return header;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setHeader(String header) {
        this.header = header;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
