/*
 * Holds two string constants used as shared keys.
 */
package com.altarex.presentations.utils;

public class AltaRexPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
