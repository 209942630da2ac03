/*
 * Holds a player's id, name and type as read from a duty's players array; all three are final, so
 * an instance never changes after construction.
 */
package com.altarex.presentations.models;

import java.io.Serializable;

public class DutyPlayer implements Serializable {

    final String mPlayerID;
    final String mPlayerName;
    final String mPlayerType;

    public DutyPlayer (String playerID, String playerName, String playerType) {

        mPlayerID = playerID;
        mPlayerName = playerName;
        mPlayerType = playerType;
    }

    public String getPlayerID() {

        return mPlayerID;

    }

    public String getPlayerName() {

        return mPlayerName;

    }

    public String getPlayerType() {

        return mPlayerType;

    }


}
