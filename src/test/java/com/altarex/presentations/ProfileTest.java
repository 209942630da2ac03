/*
 * Robolectric tests of the player profile screen, run on a screen 400dp wide and 2000dp tall.
 * `openProfile` logs in and starts `ProfileActivity` with `ID` and `TYPE` extras. It returns only
 * once the profile tab shows "First Name". `openTab` switches tabs by their nav buttons, and `row`
 * scrolls the tab's list to find a row by the start of a line. `started` and `tapValue` check
 * which screen an action launched, using the next intent the profile started. The tests cover
 * header and tab contents per player type, the value links, each tab's row taps, group membership,
 * offline and expired-session handling, and the plus menu.
 */
package com.altarex.presentations;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.altarex.presentations.activities.AddEditDutyActivity;
import com.altarex.presentations.activities.AddEditNoteActivity;
import com.altarex.presentations.activities.ConversationActivity;
import com.altarex.presentations.activities.DutyDetailActivity;
import com.altarex.presentations.activities.EmailActivity;
import com.altarex.presentations.activities.EmailDetailActivity;
import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.activities.NoteDetailActivity;
import com.altarex.presentations.activities.PhoneCallActivity;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.activities.VideoPlayerActivity;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.TextMessageListingRecipient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player profile: header, tabs and plus menu, driven against the backend replacement. */
@Config(qualifiers = "w400dp-h2000dp")
public class ProfileTest extends AppTestBase {

    /** Opens a player the way the player list does (extras ID and TYPE) once the profile tab shows. */
    static ProfileActivity openProfile(String id, String type) throws Exception {
        // The login runs on each call, so a test that opens two profiles logs in twice.
        logInAsCoach();
        Intent intent = new Intent(context(), ProfileActivity.class).putExtra("ID", id).putExtra("TYPE", type);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // "First Name" appears only after the player's data has arrived, so returning earlier
        // would race the load.
        waitUntil(() -> shown(profile).contains("First Name"));
        return profile;
    }

    static String shown(ProfileActivity profile) {
        // The text comes from the fragment container only, which holds whichever tab is showing;
        // the header and nav buttons are left out.
        return visibleText(profile.findViewById(R.id.fragment_container));
    }

    static void openTab(final ProfileActivity profile, int button, final String expected) {
        profile.findViewById(button).performClick();
        // The expected text confirms the new tab's data has loaded before its list is passed to
        // `assertRowsFillTheList`.
        waitUntil(() -> shown(profile).contains(expected));
        assertRowsFillTheList(profile, R.id.recycler);
    }

    /** The row of the tab's list with a line that starts with the given text, scrolled to. */
    static View row(ProfileActivity profile, String text) {
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.recycler);
        // The loop makes up to 10 passes, scrolling half the list height between them, so a row
        // cut off at the bottom edge is seen whole on a later pass.
        for (int page = 0; page < 10; page++, list.scrollBy(0, list.getHeight() / 2))
            for (int i = 0; i < list.getChildCount(); i++)
                if (("\n" + visibleText(list.getChildAt(i))).contains("\n" + text))
                    return list.getChildAt(i);
        // Only rows reached within the 10 passes count; anything further down fails the test.
        throw new AssertionError("No row with " + text);
    }

    /** The intent the profile started last, which must start the given screen. */
    static Intent started(ProfileActivity profile, Class<?> screen) {
        Intent intent = next(profile);
        // The check compares only the component's class name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the link in the value of the profile row with that heading. */
    static void tapValue(ProfileActivity profile, String heading) {
        // The value text must be `Spanned` with at least one `ClickableSpan`. The first span is
        // invoked directly with `onClick`, without a touch event.
        TextView value = (TextView) row(profile, heading).findViewById(R.id.valueTextView);
        ((Spanned) value.getText()).getSpans(0, value.length(), ClickableSpan.class)[0].onClick(value);
    }

    /** The first view under root that shows the text. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // `FIND_VIEWS_WITH_TEXT` matches any view whose text contains the string, ignoring case;
        // `get(0)` throws when nothing matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void openingAPlayerShowsHeaderAndProfileAndItsValuesStartTheirIntents() throws Exception {
        ProfileActivity profile = openProfile("1001", "R");

        assertEquals("Jordan Miller", profile.getTitle().toString());
        // Header lines for a recruit with data: class and position, overall rating, video count,
        // and last interaction date.
        assertEquals("2027 | QB\nCP Overall 4.3\n2 Videos\nLast Interaction - 12/14/2026\n",
                visibleText(profile.findViewById(R.id.profileHeader)));
        assertEquals("Email Address\njordan.miller@mail.example\n", visibleText(row(profile, "Email Address")));

        tapValue(profile, "Email Address");
        started(profile, EmailActivity.class);
        tapValue(profile, "Home Address");
        // The street and city are joined and percent-encoded into a geo query, with each space
        // becoming %20.
        assertEquals("geo:0,0?q=2208%20Rollingwood%20Dr%20Austin%20TX%2078746", next(profile).getDataString());
        tapValue(profile, "Cell Phone");
        started(profile, PhoneCallActivity.class);
        // High School is plain text and is not tapped.
        assertEquals("High School\nWestlake High School\n", visibleText(row(profile, "High School")));
        tapValue(profile, "Highlight Video");
        // A link such as the highlight video opens as an `ACTION_VIEW` intent for its URL.
        Intent web = next(profile);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://video.example.edu/jordan-miller-highlights", web.getDataString());
    }

    @Test
    public void headerAndTabsFollowThePlayersTypeAndData() throws Exception {
        ProfileActivity recruit = openProfile("1003", "R");
        // Player 1003 has no rating or videos, so those header lines and the Ratings and Videos
        // tabs are hidden. Texting is not clickable, while email is.
        assertEquals("2028 | LB\nLast Interaction - 12/02/2026\n", visibleText(recruit.findViewById(R.id.profileHeader)));
        assertEquals(View.GONE, recruit.findViewById(R.id.ratingsButtonTextNav).getVisibility());
        assertEquals(View.GONE, recruit.findViewById(R.id.videosButtonTextNav).getVisibility());
        assertFalse(recruit.findViewById(R.id.new_text_message).isClickable());
        assertTrue(recruit.findViewById(R.id.new_email).isClickable());

        ProfileActivity contact = openProfile("1006", "C");
        // For a contact (type "C") the header shows the school. The address and work-phone fields
        // link to a map query and a phone call.
        assertEquals("Westlake High School\nLast Interaction - 12/08/2026\n", visibleText(contact.findViewById(R.id.profileHeader)));
        tapValue(contact, "Address");
        assertEquals("geo:0,0?q=4100%20Westbank%20Dr%20Austin%20TX%2078746", next(contact).getDataString());
        tapValue(contact, "Work Phone");
        started(contact, PhoneCallActivity.class);
    }

    @Test
    public void anUnknownPlayerShowsTheServersMessage() throws Exception {
        logInAsCoach();
        Intent intent = new Intent(context(), ProfileActivity.class).putExtra("ID", "9999").putExtra("TYPE", "R");
        Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // The toast carries "Player not found" for the unknown ID 9999.
        waitUntil(() -> "Player not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aProfileLeftWhileItLoadsShowsItOnReturn() throws Exception {
        logInAsCoach();
        Intent intent = new Intent(context(), ProfileActivity.class).putExtra("ID", "1001").putExtra("TYPE", "R");
        ActivityController<ProfileActivity> controller;
        synchronized (backend) { // the replies come only after the user has left the screen
            controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
            // Pausing, stopping and saving state all happen while the lock is held, so the screen
            // is already stopped with its state saved before the load completes.
            controller.pause().stop().saveInstanceState(new Bundle());
        }
        ProfileActivity profile = controller.get();
        // The tab fragment attaches even while the activity is stopped.
        waitUntil(() -> profile.getFragmentManager().findFragmentById(R.id.fragment_container) != null);
        // Restarting and resuming must then bring up the loaded profile tab.
        controller.restart().resume();
        waitUntil(() -> shown(profile).contains("First Name"));
    }

    @Test
    public void tappingAnInteractionOpensItsDetailScreen() throws Exception {
        ProfileActivity profile = openProfile("1001", "R");
        // The interactions tab mixes notes, emails, text messages and duties in one list.
        openTab(profile, R.id.interactionsButtonTextNav, "Talked through official visit dates");

        // Each kind of row opens its own detail screen, keyed by its own extra: note 501, email
        // 601 and duty 801. A text opens the conversation scrolled to message 703, with Jordan as
        // the recipient.
        tap(row(profile, "Talked through official visit dates"));
        assertEquals("501", started(profile, NoteDetailActivity.class).getStringExtra("noteID"));
        tap(row(profile, "Official visit invitation, Jordan"));
        assertEquals("601", started(profile, EmailDetailActivity.class).getStringExtra("emailID"));
        tap(row(profile, "Here's the campus map"));
        Intent text = started(profile, ConversationActivity.class);
        assertEquals("703", text.getStringExtra("scrollTo"));
        assertEquals("1001", text.<TextMessageListingRecipient>getParcelableArrayListExtra("recipients").get(0).getReceiverID());
        tap(row(profile, "Call Jordan Miller about the official visit"));
        assertEquals("801", started(profile, DutyDetailActivity.class).getStringExtra("dutyID"));
    }

    /** Whether the group's row is ticked once the groups tab is opened again. */
    static boolean tickedOnReopening(ProfileActivity profile, String group) {
        // Leaving for the profile tab and coming back means the tick is read from a freshly opened
        // groups tab rather than from the row just tapped.
        openTab(profile, R.id.profileButtonTextNav, "First Name");
        openTab(profile, R.id.groupsButtonTextNav, group);
        return row(profile, group).findViewById(R.id.fragment_check_mark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingAGroupAddsOrRemovesThePlayer() throws Exception {
        ProfileActivity profile = openProfile("1001", "R");
        openTab(profile, R.id.groupsButtonTextNav, "Top QB Targets");
        // Jordan starts out in "Top QB Targets".
        assertEquals(View.VISIBLE, row(profile, "Top QB Targets").findViewById(R.id.fragment_check_mark).getVisibility());

        // The first tap removes him; "Junior Day Invites" stays ticked, and a second tap adds him
        // back.
        tap(row(profile, "Top QB Targets"));
        assertFalse(tickedOnReopening(profile, "Top QB Targets"));
        assertTrue(tickedOnReopening(profile, "Junior Day Invites"));
        tap(row(profile, "Top QB Targets"));
        assertTrue(tickedOnReopening(profile, "Top QB Targets"));
    }

    @Test
    public void ratingsTabShowsEachStaffMembersRatings() throws Exception {
        ProfileActivity profile = openProfile("1001", "R");
        openTab(profile, R.id.ratingsButtonTextNav, "Ratings");
        String ratings = shown(profile);
        // The coach's own ratings come first, headed "My Ratings", then each other staff member's
        // under their name. Every score line precedes its criterion.
        assertTrue(ratings, ratings.startsWith("My Ratings\n5\nArm Strength\n4\nAccuracy\n"));
        assertTrue(ratings, ratings.contains("Marcus Reyes's Ratings\n4\nArm Strength\n4\nAccuracy\n3\nFootwork\n"));
    }

    @Test
    public void tappingAVideoPlaysIt() throws Exception {
        ProfileActivity profile = openProfile("1001", "R");
        openTab(profile, R.id.videosButtonTextNav, "Week 9 highlights");
        // A video row shows its date and time line, then its title.
        assertEquals("09/12/2026 07:30 PM \nWeek 3 vs. Lake Travis\n", visibleText(row(profile, "Week 3")));

        row(profile, "Week 9 highlights").findViewById(R.id.video_thumbnail_view).performClick();
        // The activity is built from the started intent, because Robolectric only records started
        // activities and does not launch them.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next(profile)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("https://video.example.edu/jordan-miller-week9.mp4", video.getVideoURIString());
        // The shadow records the URI the player set and that playback was started.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void plusMenuStartsEachFormWithThisPlayer() throws Exception {
        ProfileActivity profile = openProfile("1001", "R");
        profile.findViewById(R.id.plus_button).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.plus_options).getVisibility());

        profile.findViewById(R.id.new_phone_call).performClick();
        // The phone-call form gets the player as a single parcelable under "Player".
        assertEquals("5125550143", started(profile, PhoneCallActivity.class).getExtras().<Player>getParcelable("Player").getCellPhoneNumber());
        profile.findViewById(R.id.new_text_message).performClick();
        Intent text = started(profile, ConversationActivity.class);
        assertEquals("Jordan Miller", text.<TextMessageListingRecipient>getParcelableArrayListExtra("recipients").get(0).getName());
        profile.findViewById(R.id.new_email).performClick();
        Intent email = started(profile, EmailActivity.class);
        // The text and email forms get lists, under "recipients" and "Players".
        assertEquals("jordan.miller@mail.example", email.<Player>getParcelableArrayListExtra("Players").get(0).getEmail());
        // The Note and Duty options are found by label inside the plus menu.
        find(profile.findViewById(R.id.plus_options), "Note").performClick();
        Intent note = started(profile, AddEditNoteActivity.class);
        assertEquals("1001", note.<Player>getParcelableArrayListExtra("Players").get(0).getReceiverID());
        find(profile.findViewById(R.id.plus_options), "Duty").performClick();
        // The duty form takes a single `Player` under the key "Players", whereas the note form
        // takes a list under that key.
        assertEquals("1001", started(profile, AddEditDutyActivity.class).getExtras().<Player>getParcelable("Players").getReceiverID());
    }

    @Test
    public void tappingAGroupOfflineShowsTheNoticeAndWithAnExpiredSessionReturnsToLogin() throws Exception {
        ProfileActivity profile = openProfile("1001", "R");
        openTab(profile, R.id.groupsButtonTextNav, "Top QB Targets");
        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network makes the app see the device as offline; the saved info is
        // restored below.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(row(profile, "Top QB Targets"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It looks like your device is not connected"));

        shadowOf(network).setActiveNetworkInfo(online);
        // An unrecognised "token" in the default shared preferences makes the next request fail
        // its session check.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("token", "no-such-token").commit();
        tap(row(profile, "Top QB Targets"));
        waitUntil(() -> {
            // The login screen is looked for among activities started through the application
            // rather than the profile.
            Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return login != null && login.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }

    @Test
    public void anAddressWithAnApartmentNumberIsSearchedWhole() throws Exception {
        logInAsCoach();
        // This updates field 9, the street part of the home address, to add an apartment number.
        post("UpdatePlayer", "{\"playerID\":\"1001\",\"dynamicFields\":[{\"FieldID\":\"9\",\"Answer\":\"2208 Rollingwood Dr #4\"}]}");
        ProfileActivity profile = openProfile("1001", "R");
        tapValue(profile, "Home Address");
        // '#' is encoded as %23 so it stays inside the query instead of beginning a URI fragment.
        assertEquals("geo:0,0?q=2208%20Rollingwood%20Dr%20%234%20Austin%20TX%2078746", next(profile).getDataString());
    }
}
