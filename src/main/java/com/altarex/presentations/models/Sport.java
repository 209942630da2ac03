/*
 * Pairs a sport's ID with its name, both fixed at construction. toString renders new Sport("3",
 * "Soccer") as Sport{mSportID='3', mSportName='Soccer'}.
 */
package com.altarex.presentations.models;

public class Sport {

    private String mSportID;
    private String mSportName;

    public Sport(String id, String name) {
        mSportID = id;
        mSportName = name;
    }

    public String getSportID() {
        return mSportID;
    }

    public String getSportName() {
        return mSportName;
    }

    @Override
    public String toString() {
        return "Sport{" +
                "mSportID='" + mSportID + '\'' +
                ", mSportName='" + mSportName + '\'' +
                '}';
    }
}
