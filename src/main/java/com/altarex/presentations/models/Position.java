package com.altarex.presentations.models;

import java.io.Serializable;

/**
 * One choice of a pick-list field: the name shown and the ID sent. Serializable because
 * PlayerTrait keeps a list of them.
 */
public class Position implements Serializable {

    private String mName;
    private String mID;

    public Position(String name, String id) {
        this.mName = name;
        this.mID = id;
    }

    /**
     * Must stay public: PlayerTrait.getPositionNames calls it by reflection.
     */
    public String getName() {
        return mName;
    }

    public String getID() {
        return mID;
    }
}
