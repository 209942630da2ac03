/*
 * Robolectric tests of writing, sending, checking and deleting a coach's e-mails to players. A
 * test starts EmailActivity from an intent (built by the profile, the players list or emailTo),
 * calls settle to let its requests and replies finish, fills the subject and a body with merge
 * fields, and sends from the menu. It then reopens a player's profile, finds the e-mail among its
 * interactions with interactions and row, and opens the detail with openRow to read the tracking
 * rows and the HTML that html returns. settle must follow every step that sends requests before
 * its results are read.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.presentations.activities.EmailActivity;
import com.altarex.presentations.activities.EmailDetailActivity;
import com.altarex.presentations.activities.PlayersActivity;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.adapters.EmailTrackingListingAdapter;
import com.altarex.presentations.fragment.InteractionFragment;
import com.altarex.presentations.models.EmailTrackingEntry;
import com.altarex.presentations.models.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmailTest extends AppTestBase {

    @Test
    public void coachEmailsOnePlayerFromTheProfileWithMergeFieldsAndADocument() throws Exception {
        logInAsCoach();
        ProfileActivity profile = profileOf("1001");
        profile.findViewById(R.id.new_email).performClick();
        // The profile's new-email button starts the intent that next returns; settle then lets the
        // recipients load.
        EmailActivity email = start(EmailActivity.class, next(profile));
        settle();
        assertTrue(screen(email).startsWith("To:\nJordan Miller\n"));

        ((EditText) email.findViewById(R.id.subject)).setText("January visit");
        EditText body = email.findViewById(R.id.email_text);
        body.setText("Hi , see you soon. ");
        // The caret at 3 sits after "Hi ", so the first-name field goes there: "Hi [[FIRSTNAME]],
        // see you soon. ". Moving the caret to the end then places the sender-name field last.
        body.setSelection(3);
        email.findViewById(R.id.merge_fields).performClick();
        email.findViewById(R.id.first_name).performClick();
        body.setSelection(body.length());
        email.findViewById(R.id.merge_fields).performClick();
        email.findViewById(R.id.sender_name).performClick();
        assertEquals("Hi [[FIRSTNAME]], see you soon. [[SENDERNAME]]", body.getText().toString());

        // Tick both documents, untick the first: one stays attached.
        viewWithText(email, "Attach").performClick();
        settle();
        ListView documents = email.findViewById(android.R.id.list);
        assertEquals("Documents\nCancel\nDone\nCamp Brochure 2027\n10/15/2026\nOfficial Visit Itinerary\n11/18/2026\n",
                visibleText((View) documents.getParent()));
        // Clicking positions 0, 1, 0 ticks the first, ticks the second and unticks the first, so
        // only the second document stays checked.
        for (int position : new int[]{0, 1, 0})
            documents.performItemClick(documents.getChildAt(position), position, position);
        assertEquals(View.INVISIBLE, documents.getChildAt(0).findViewById(R.id.fragment_check_mark).getVisibility());
        assertEquals(View.VISIBLE, documents.getChildAt(1).findViewById(R.id.fragment_check_mark).getVisibility());
        viewWithText(email, "Done").performClick();
        settle();
        assertEquals("1 file attached", ((TextView) email.findViewById(R.id.attachment_count)).getText().toString());

        shadowOf(email).clickMenuItem(R.id.send_email);
        // Sending completes asynchronously and the activity finishes afterwards; the toast is read
        // only after that.
        waitUntil(email::isFinishing);
        assertEquals("That message is outta here!", ShadowToast.getTextOfLatestToast());

        // The player's interactions list the e-mail with its attachment; it opens filled for him.
        ProfileActivity later = profileOf("1001");
        View row = row(interactions(later), "January visit");
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachment_icon).getVisibility());
        EmailDetailActivity detail = openRow(later, row);
        assertTrue(screen(detail).contains("January visit\n"));
        assertTrue(screen(detail).contains(", Sent by Dana Whitfield\nNo records\n"));
        // The merge fields are filled per recipient: [[FIRSTNAME]] becomes Jordan and
        // [[SENDERNAME]] becomes Dana Whitfield.
        assertTrue(html(detail).endsWith("Hi Jordan, see you soon. Dana Whitfield"));
    }

    @Test
    public void coachEmailsSeveralRecruitsFromTheListAndDropsTheOnesWithWarnings() throws Exception {
        logInAsCoach();
        PlayersActivity players = start(PlayersActivity.class, new Intent(context(), PlayersActivity.class).putExtra("TYPE", "R"));
        // All three recruits must be loaded before select-all, or fewer would be addressed.
        waitUntil(() -> ((RecyclerView) players.findViewById(R.id.players_recycler_view)).getAdapter().getItemCount() == 3);
        screen(players);
        players.findViewById(R.id.plus_button).performClick();
        players.findViewById(R.id.select_all_button).performClick();
        players.findViewById(R.id.select_email).performClick();
        EmailActivity email = start(EmailActivity.class, next(players));
        settle();

        // One of the three selected recruits carries a warning, and the banner offers to remove
        // him.
        assertTrue(screen(email).startsWith("1 recruit - cannot send Email to sophomores or freshmen\n"
                + "Remove this recruit\nTo:\nTyler Brooks and 2 others\n"));
        viewWithText(email, "Remove this recruit").performClick();
        // With the warned recruit removed, two recipients remain.
        assertTrue(screen(email).startsWith("To:\nMarcus Lee and 1 other\n"));

        ((EditText) email.findViewById(R.id.subject)).setText("Junior Day");
        EditText body = email.findViewById(R.id.email_text);
        email.findViewById(R.id.merge_fields).performClick();
        email.findViewById(R.id.full_name).performClick();
        body.append(", class of ");
        email.findViewById(R.id.merge_fields).performClick();
        email.findViewById(R.id.graduation_year).performClick();
        shadowOf(email).clickMenuItem(R.id.send_email);
        waitUntil(email::isFinishing);

        ProfileActivity lee = profileOf("1003");
        // The sent body resolves the full name and graduation year for each recipient separately:
        // 2028 for Lee and 2027 for Miller.
        assertTrue(html(openRow(lee, row(interactions(lee), "Junior Day"))).endsWith("Marcus Lee, class of 2028"));
        ProfileActivity miller = profileOf("1001");
        assertTrue(html(openRow(miller, row(interactions(miller), "Junior Day"))).endsWith("Jordan Miller, class of 2027"));
        ProfileActivity brooks = profileOf("1002");
        // The removed recruit received nothing, so his interactions have no such row.
        assertNull(row(interactions(brooks), "Junior Day"));
    }

    @Test
    public void anEmptySubjectOrBodyIsAskedAboutBeforeSending() throws Exception {
        logInAsCoach();
        EmailActivity email = start(EmailActivity.class, emailTo("1001", "Jordan Miller"));
        settle();

        shadowOf(email).clickMenuItem(R.id.send_email);
        // The negative button only closes the question; the activity keeps running.
        assertEquals("Email does not have a subject", answer(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(email.isFinishing());

        shadowOf(email).clickMenuItem(R.id.send_email);
        // The positive button fills in "No Subject", and then the empty body is asked about in
        // turn.
        assertEquals("Email does not have a subject", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("No Subject", ((EditText) email.findViewById(R.id.subject)).getText().toString());
        assertEquals("Email does not have any content", answer(DialogInterface.BUTTON_POSITIVE));
        waitUntil(email::isFinishing);
        // Sent, and not asked again.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof AlertDialog && dialog.isShowing());
    }

    @Test
    public void removingEveryRecruitWithAWarningClosesTheEmail() throws Exception {
        logInAsCoach();
        // Sets player 1003's field with ID 18 to 2029, so both recruits passed below carry the
        // warning and the banner uses the plural "Remove these recruits".
        post("UpdatePlayer", "{\"playerID\":\"1003\",\"dynamicFields\":[{\"FieldID\":\"18\",\"Answer\":\"2029\"}]}");
        Player brooks = new Player("1002", "R"), lee = new Player("1003", "R");
        brooks.setName("Brooks, Tyler");
        lee.setName("Lee, Marcus");
        EmailActivity email = start(EmailActivity.class, new Intent(context(), EmailActivity.class)
                .putParcelableArrayListExtra("Players", new ArrayList<>(Arrays.asList(brooks, lee))));
        settle();
        viewWithText(email, "Remove these recruits").performClick();
        // Removing every recruit leaves no recipients, so the activity finishes immediately.
        assertTrue(email.isFinishing());
    }

    @Test
    public void oneRecruitWhoMayNotBeEmailedIsWarnedWithTheRule() throws Exception {
        logInAsCoach();
        EmailActivity email = start(EmailActivity.class, emailTo("1002", "Tyler Brooks"));
        settle();
        // For a single recruit, the warning names the recruit, his class and the rule, ahead of
        // the To line.
        assertTrue(screen(email).startsWith("Tyler Brooks (class of 2029): No recruiting emails to sophomores or freshmen\n"
                + "To:\nTyler Brooks\n"));
    }

    @Test
    public void aSentEmailShowsItsTrackingAndDeletingItRemovesItFromTheInteractions() throws Exception {
        logInAsCoach();
        ProfileActivity profile = profileOf("1001");
        EmailDetailActivity detail = openRow(profile, row(interactions(profile), "Official visit invitation, Jordan"));
        assertEquals("Official visit invitation, Jordan\n11/25/2026, Sent by Dana Whitfield\n"
                + "Opened\n06:22:10 pm\n11/25/2026\nLink Clicked\n06:23:40 pm\n11/25/2026\n"
                + "Attachment Downloaded\n06:24:05 pm\n11/25/2026\nOpened\n07:45:00 am\n11/26/2026\n"
                + "Delete Email\nEmail Detail\nClose\n", screen(detail));
        assertRowsFillTheList(detail, R.id.email_detail_recycler_view);
        assertTrue(html(detail).endsWith("<p>Hi Jordan,</p><p>We would love to host you for an official visit in January. "
                + "The itinerary is attached.</p><p>Dana Whitfield</p>"));

        // The delete reply arrives asynchronously and the detail finishes afterwards; a fresh
        // profile then shows the interactions without the e-mail.
        viewWithText(detail, "Delete Email").performClick();
        waitUntil(detail::isFinishing);
        ProfileActivity later = profileOf("1001");
        assertNull(row(interactions(later), "Official visit invitation, Jordan"));
    }

    @Test
    public void trackingRowsNameEveryActionAndKeepADateThatDoesNotParse() {
        // "U " carries a trailing space and still maps to Unsubscribed. 13:05:09 is shown as
        // 01:05:09 pm on a 12-hour clock. "yesterday" does not parse, so it appears unchanged in
        // both the time and date places, and code X adds no action name to the text.
        EmailTrackingListingAdapter adapter = new EmailTrackingListingAdapter(context(), Arrays.asList(
                new EmailTrackingEntry("F", "12/01/2026 13:05:09"), new EmailTrackingEntry("U ", "12/02/2026 08:00:00"),
                new EmailTrackingEntry("X", "yesterday")));
        RecyclerView list = new RecyclerView(context());
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(context()));
        list.setAdapter(adapter);
        FrameLayout frame = new FrameLayout(context());
        frame.addView(list);
        // Measuring and laying out a 1080×1920 frame by hand makes the RecyclerView create its
        // rows without an activity.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1080, 1920);
        assertEquals("Forwarded\n01:05:09 pm\n12/01/2026\nUnsubscribed\n08:00:00 am\n12/02/2026\nyesterday\nyesterday\n",
                visibleText(frame));
    }

    // ---------------------------------------------------------------- helpers

    /** The intent ProfileActivity.newEmail builds for its player. */
    static Intent emailTo(String id, String name) {
        Player player = new Player(id, "R");
        player.setName(name);
        return new Intent(context(), EmailActivity.class)
                .putParcelableArrayListExtra("Players", new ArrayList<>(Collections.singletonList(player)));
    }


    /** Waits for the requests sent so far (AsyncTask runs them one at a time) and their replies. */
    static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another, so this task runs only after every task
        // queued before it. Idling the main looper then runs the callbacks those tasks posted.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View viewWithText(Activity activity, String text) {
        screen(activity);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, and
        // the first match in view order is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    /** Answers the shown question with the button and returns what it asked. */
    static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read before the click, because the click dismisses the dialog.
        String question = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        // Idling runs what the click triggers, such as the next question or the send, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return question;
    }

    static RecyclerView interactions(ProfileActivity profile) {
        profile.findViewById(R.id.interactionsButtonTextNav).performClick();
        // The tap swaps fragments asynchronously, so the recycler is looked up only once
        // InteractionFragment is in the container.
        waitUntil(() -> profile.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof InteractionFragment);
        screen(profile);
        return profile.findViewById(R.id.recycler);
    }

    /** The interaction row whose title is the text, or null. */
    static View row(RecyclerView rows, String title) {
        // Only rows currently laid out are searched, and null is returned when none matches, which
        // the deletion tests rely on.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString().equals(title))
                return rows.getChildAt(i);
        return null;
    }

    /** Taps the row as a finger does and opens the e-mail detail that the tap starts. */
    static EmailDetailActivity openRow(ProfileActivity profile, View row) {
        // A tap like a finger's is used rather than performClick; the started intent is consumed,
        // and settle lets the detail load its tracking.
        tap(row);
        EmailDetailActivity detail = start(EmailDetailActivity.class, next(profile));
        settle();
        return detail;
    }

    static String html(EmailDetailActivity detail) {
        // Returns the data of the WebView's last loadDataWithBaseURL call, which is the e-mail
        // body the detail shows.
        return shadowOf((WebView) detail.findViewById(R.id.message_web_view)).getLastLoadDataWithBaseURL().data;
    }
}
