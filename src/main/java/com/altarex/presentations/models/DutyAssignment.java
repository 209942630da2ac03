/*
 * Pairs an assignee's name with that assignee's duty status; both fields are final, set once by
 * the constructor and only read afterwards.
 */
package com.altarex.presentations.models;

import java.io.Serializable;

public class DutyAssignment implements Serializable {

    final String mName;
    final String mDutyStatus;

    public DutyAssignment (String name, String dutyStatus) {

        mName = name;
        mDutyStatus = dutyStatus;

    }

    public String getName() {

        return mName;

    }

    public String getDutyStatus() {

        return mDutyStatus;

    }


}
