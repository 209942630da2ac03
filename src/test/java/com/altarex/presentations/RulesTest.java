/*
 * Robolectric tests of rules that span several screens: a rejected session token wiping the saved
 * log-in, the form validators, dated section headers laid over a rating list, and comment-type
 * letters mapping to labels and back. Each test stands alone. The session test first logs in and
 * then logs out through the navigation menu, which yields a token the backend no longer accepts;
 * it then replays that token alongside one the backend never issued.
 */
package com.altarex.presentations;

import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.activities.NavigationActivity;
import com.altarex.presentations.adapters.DutySectionAdapter;
import com.altarex.presentations.adapters.RatingListAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.models.Rating;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.Validations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    @Test
    public void sessionExpiredOrInvalidUserClearsTheSavedDataAndReturnsToLogin() throws Exception {
        logInAsCoach();
        // Kept before logging out so it can be replayed below as a token that was once valid but
        // whose session has ended.
        String loggedOutToken = savedPreference("token");
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.logout);
        // The wait lets the logout finish and start its next screen before the loop overwrites the
        // saved preferences.
        waitUntil(() -> shadowOf(home).getNextStartedActivity() != null);

        // Each pair is a token to store and the toast expected for it: the logged-out token stands
        // for an expired session, and the made-up one for an unknown user.
        String[][] replies = {{loggedOutToken, "Session Expired"}, {"no-such-token", "Invalid User"}};
        for (String[] reply : replies) {
            // commit writes synchronously, so the activity built on the next line reads these
            // values. coachID is set too, so the checks below prove both values get wiped.
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("token", reply[0]).putString("coachID", "101").commit();
            Robolectric.buildActivity(NavigationActivity.class).setup();
            waitUntil(() -> reply[1].equals(ShadowToast.getTextOfLatestToast()));
            // The return to MainActivity is read from the application's shadow rather than from an
            // activity's.
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            // On each pass the token and the coach ID must both come back as empty strings.
            assertEquals("", savedPreference("token"));
            assertEquals("", savedPreference("coachID"));
        }
    }

    @Test
    public void validationsAcceptWhatThePlayerFormsHoldAndRejectTheRest() {
        assertTrue(Validations.validEmailAddress("jordan.miller@mail.example"));
        // An address with no domain, or one containing a space, fails.
        assertFalse(Validations.validEmailAddress("jordan.miller@") || Validations.validEmailAddress("jordan miller@mail.example"));
        // Digits alone and a mixed letter-and-digit postal code both pass, while the hyphen in a
        // nine-digit ZIP fails.
        assertTrue(Validations.validAlphanumeric("78746") && Validations.validAlphanumeric("K1A0B1"));
        assertFalse(Validations.validAlphanumeric("78746-1234"));
        // 02/29/2028 passes because 2028 is a leap year. February 30, single-digit month and day,
        // and year-first order all fail, so only two-digit MM/dd/yyyy dates pass among these
        // cases.
        assertTrue(Validations.validDate("02/29/2028") && Validations.validDate("10/04/2026"));
        assertFalse(Validations.validDate("02/30/2028") || Validations.validDate("2/3/2028") || Validations.validDate("2028-02-03"));
        // A phone number must pass both the phone and the number check of the forms
        assertTrue(Validations.validPhoneNumber("5125550142") && Validations.validNumber("5125550142"));
        // Dashes fail, and so does a nine-digit number, while the ten-digit form above passes.
        assertFalse(Validations.validPhoneNumber("512-555-0142") || Validations.validPhoneNumber("512555014"));
        assertTrue(Validations.validNumber("205") && Validations.validNumber("3.8"));
        // A height written with feet and inch marks, a decimal point with no digits after it, and
        // an empty string all fail. A whole number and a decimal pass.
        assertFalse(Validations.validNumber("6'2\"") || Validations.validNumber("3.") || Validations.validNumber(""));
        assertTrue(Validations.validString("Scout") && Validations.validRichText("<p>Hi</p>"));
        // Text that is only whitespace fails both the plain and the rich text checks.
        assertFalse(Validations.validString("   ") || Validations.validRichText(" \n "));
        // A URL passes with or without a scheme, but a phrase containing spaces does not.
        assertTrue(Validations.validUrl("https://video.example.edu/jordan-miller-highlights") && Validations.validUrl("www.example.com"));
        assertFalse(Validations.validUrl("jordan miller highlights"));
    }

    @Test
    public void dutySectionsShowTheirDayOverTheirRowsAndRowsKeepTheirOwnPositions() {
        RatingListAdapter rows = new RatingListAdapter(Arrays.asList(new Rating("1", "Arm", "3", "101"), new Rating("2", "Speed", "4", "101"),
                new Rating("3", "Vision", "2", "101"), new Rating("4", "Size", "5", "101"), new Rating("5", "Motor", "1", "101")), 1, context());
        SectionAdapter sections = new DutySectionAdapter(context(), R.layout.section, R.id.section_text, rows);
        // Section(0) sits before row 0 and Section(3) before row 3. With 5 rows, the sectioned
        // list runs: header, rows 0 to 2, header, rows 3 and 4.
        sections.setSections(new SectionAdapter.Section[]{new SectionAdapter.Section(0, "12/18/2026"), new SectionAdapter.Section(3, "12/19/2026")});
        // 7 = 5 rating rows + 2 headers.
        assertEquals(7, sections.getItemCount());
        // The second header lands at 4, not 3, because the first header pushes everything after it
        // down by one.
        assertTrue(sections.isSectionHeaderPosition(0) && sections.isSectionHeaderPosition(4));
        // A header position maps to no underlying row.
        assertEquals(RecyclerView.NO_POSITION, sections.sectionedPositionToPosition(4));
        // Sectioned position 3 is row 2 (one header before it), and position 5 is row 3 (two
        // headers before it).
        assertEquals(2, sections.sectionedPositionToPosition(3));
        assertEquals(3, sections.sectionedPositionToPosition(5));

        RecyclerView list = new RecyclerView(context());
        list.setLayoutManager(new LinearLayoutManager(context()));
        list.setAdapter(sections);
        // The list is measured and laid out at a fixed 1080×1920 size so that all seven items bind
        // and their text can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Each header shows its date as weekday plus short month and day. Each rating row shows
        // its score line above its name, in list order.
        assertEquals("Friday, Dec 18\n3\nArm\n4\nSpeed\n2\nVision\nSaturday, Dec 19\n5\nSize\n1\nMotor\n", visibleText(list));
    }

    @Test
    public void commentTypesMapToTheirLabelsAndBack() {
        // Each of these 13 letters must survive the trip to a label and back, so no two of them
        // may share a label.
        for (String type : "Y I C T E O M N U F V Q D".split(" ")) {
            assertEquals(type, Constants.getCommentAbbreviation(Constants.getFullCommentType(type)));
        }
        // L is checked only in the letter-to-label direction.
        assertEquals("Outgoing Email", Constants.getFullCommentType("L"));
        // An unknown letter yields an empty label rather than an exception.
        assertEquals("", Constants.getFullCommentType("Z"));
    }
}
