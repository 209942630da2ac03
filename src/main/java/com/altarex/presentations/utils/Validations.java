package com.altarex.presentations.utils;

import android.util.Patterns;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The format checks of the player forms, one per validation code of a field: E email, A
 * alphanumeric, D date, N number (phone numbers also get validPhoneNumber), S text, L web
 * address, R rich text. The forms check only answers that are not empty.
 */
public class Validations {

    public static boolean validEmailAddress(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Letters and digits only.
     */
    public static boolean validAlphanumeric(String text) {
        return text.matches("[A-Za-z0-9]+");
    }

    /**
     * A real date written as MM/dd/yyyy, for example 02/29/2016 but not 02/30/2016 or 2/3/2016.
     */
    public static boolean validDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        return date.matches("\\d{2}/\\d{2}/\\d{4}") && format.parse(date, new ParsePosition(0)) != null;
    }

    /**
     * A whole or decimal number without a sign, for example 12 or 3.75.
     */
    public static boolean validNumber(String number) {
        return number.matches("\\d+(\\.\\d+)?");
    }

    /**
     * Ten digits with nothing between them, so that the number also passes validNumber.
     */
    public static boolean validPhoneNumber(String phoneNumber) {
        return phoneNumber.matches("\\d{10}");
    }

    /**
     * Any text that is not only whitespace.
     */
    public static boolean validString(String text) {
        return text.trim().length() > 0;
    }

    /**
     * A web address, with or without its scheme, for example www.example.com.
     */
    public static boolean validUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Rich text may hold any characters, so it has the same rule as plain text.
     */
    public static boolean validRichText(String text) {
        return validString(text);
    }
}
