/*
 * Holds one list with its id, name and added value. The id and name are fixed after construction,
 * while the added value can be replaced through setAdded.
 */
package com.altarex.presentations.models;

public class Group {

    private String mAdded;
    private String mListID;
    private String mListName;

    public Group(String added, String listID, String listName) {
        this.mAdded = added;
        this.mListID = listID;
        this.mListName = listName;
    }

    public String getAdded() {
        return mAdded;
    }

    public void setAdded(String added) {
        this.mAdded = added;
    }

    public String getListID() {
        return mListID;
    }

    public String getListName() {
        return mListName;
    }

    /**
     * Prints all three fields with their names, for example Group{mAdded='1', mListID='7',
     * mListName='Seniors'}.
     */
    @Override
    public String toString() {
        return "Group{" +
                "mAdded='" + mAdded + '\'' +
                ", mListID='" + mListID + '\'' +
                ", mListName='" + mListName + '\'' +
                '}';
    }

}
