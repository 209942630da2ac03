package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash reporter, which no registry serves: it takes the user's
 * details that the app sets and reports nothing anywhere.
 */
public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
