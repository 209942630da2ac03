/*
 * Robolectric tests for writing, showing, editing and deleting player notes, and for the call
 * screen and the dialer that feed call notes. The tests open a player's profile or call screen,
 * open a note screen from the intent it starts, and fill the note rows. Rows are found by their
 * view tags: "0" note type, "1" creator, "2" number called, "3" called from, "4" start and "5"
 * end. Picker rows open a list, and date rows open a calendar with hour, minute and meridiem
 * spinners. Saving finishes the note screen; the tests then reopen the player's interactions to
 * read back what the backend stored. Every step that depends on a reply or a dialog waits with
 * waitUntil, and the shared helpers make the tests fail with the screen's text when an expected
 * item is absent.
 */
package com.altarex.presentations;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altarex.presentations.activities.AddEditNoteActivity;
import com.altarex.presentations.activities.DialerActivity;
import com.altarex.presentations.activities.ListFragment;
import com.altarex.presentations.activities.NoteDetailActivity;
import com.altarex.presentations.activities.PhoneCallActivity;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.fragment.InteractionFragment;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.utils.Constants;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: notes and calls. Adding, editing, showing and deleting notes; the call screen; the dialer. */
public class NotesAndCallsTest extends AppTestBase {

    @Test
    public void coachAddsACallNoteForOnePlayerFromTheProfile() throws Exception {
        logInAsCoach();
        ProfileActivity profile = profileOf("1001");
        profile.findViewById(R.id.plus_button).performClick();
        viewWithText(profile, "Note").performClick();
        AddEditNoteActivity note = start(AddEditNoteActivity.class, next(profile));
        // The header shows the last note of the selected type, so switching to Outgoing Call
        // changes the date shown.
        shows(note, "Last General Note: 12/01/2026 09:30 AM");

        ((TextView) note.findViewById(R.id.note_edit_text)).setText("Asked about the spring camp.");
        pick(note, "0", "Outgoing Call");
        shows(note, "Last Outgoing Call: 11/20/2026 02:05 PM");
        pick(note, "1", "Marcus Reyes");
        pick(note, "2", "512.555.0142");
        pick(note, "3", "512.555.0101");
        Calendar day = Calendar.getInstance();
        // Day 1 of the current month is chosen, or day 2 when today is the 1st, so the picked day
        // is never today. On the 1st, for example, the calendar is moved to the 2nd.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        pickDate(note, "4", day.getTime(), "10", "15", "am");
        // Passing no date changes only the time, so the end keeps the start's day.
        pickDate(note, "5", null, "10", "45", "am");
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
        String shown = screen(note);
        assertTrue(shown, shown.contains("Outgoing Call\nCreated By\nMarcus Reyes\nNumber Called\n512.555.0142\nCalled From\n512.555.0101\n"
                + "Start Time\n" + date + " 10:15 AM\nEnd Time\n" + date + " 10:45 AM"));

        shadowOf(note).clickMenuItem(R.id.action_save);
        waitUntil(note::isFinishing);
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());
        // The note is read back from a freshly opened interactions tab, which shows the message
        // followed by the date and the creator.
        String interactions = screen(interactionsOf("1001"));
        assertTrue(interactions, interactions.contains("Asked about the spring camp.\n" + date + " | Marcus Reyes"));
    }

    @Test
    public void coachAddsACallNoteForSeveralPlayersAndRemovesTheOnesTheRulesBlock() throws Exception {
        logInAsCoach();
        Bundle extras = new Bundle();
        extras.putBoolean("new", true);
        // The players are given as "Last, First", and the header shows the first one as "First
        // Last" with a count of the rest.
        extras.putParcelableArrayList("Players", new ArrayList<>(Arrays.asList(listed("1001", "Miller, Jordan"),
                listed("1002", "Brooks, Tyler"), listed("1003", "Lee, Marcus"))));
        AddEditNoteActivity note = start(AddEditNoteActivity.class, new Intent(context(), AddEditNoteActivity.class).putExtras(extras));
        shows(note, "Jordan Miller and 2 more\nNote Type\nGeneral");

        pick(note, "0", "Outgoing Call");
        // Only Outgoing Call triggers the rule check. Switching back to General clears the
        // warning, and choosing Outgoing Call again brings it back.
        shows(note, "1 recruit - cannot Call Out to sophomores or freshmen\nRemove this recruit\nJordan Miller and 2 more\n");
        pick(note, "0", "General");
        waitUntil(() -> !screen(note).contains("recruit"));
        pick(note, "0", "Outgoing Call");
        shows(note, "1 recruit - cannot Call Out to sophomores or freshmen\nRemove this recruit\nJordan Miller and 2 more\n");
        // Removing the blocked recruit drops that player from the note, so the header goes from
        // "and 2 more" to "and 1 more".
        viewWithText(note, "Remove this recruit").performClick();
        shows(note, "Jordan Miller and 1 more\nNote Type\nOutgoing Call");
        assertFalse(screen(note).contains("recruit"));
        shadowOf(note).clickMenuItem(R.id.action_save);
        waitUntil(note::isFinishing);

        // Notes made today carry today's date and the logged-in coach's name. The removed player
        // 1002 must not get one.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()) + " | Dana Whitfield";
        assertTrue(screen(interactionsOf("1001")).contains(today));
        assertTrue(screen(interactionsOf("1003")).contains(today));
        assertFalse(screen(interactionsOf("1002")).contains(today));
    }

    @Test
    public void noteDetailShowsTheNoteAndDeleteRemovesItFromTheInteractions() throws Exception {
        logInAsCoach();
        ProfileActivity profile = interactionsOf("1002");
        tapRow(profile, "Returned Tyler's call about camp dates.");
        NoteDetailActivity detail = start(NoteDetailActivity.class, next(profile));
        // For a recruit under the rules, the detail page starts with the rule warning, then shows
        // the type, creator, timestamp, numbers, message and the delete button.
        shows(detail, "Tyler Brooks (class of 2029): No phone calls or text messages to recruits before their junior year\n"
                + "Outgoing Call\nCreated by Dana Whitfield\n12/05/26 at 05:40 pm\nNumber Called 512.555.0178\n"
                + "Called From 512.555.0100\nReturned Tyler's call about camp dates.\nDelete Note\n");

        viewWithText(detail, "Delete Note").performClick();
        waitUntil(detail::isFinishing);
        assertFalse(screen(interactionsOf("1002")).contains("Returned Tyler's call"));
    }

    @Test
    public void coachEditsANoteFromItsDetail() throws Exception {
        logInAsCoach();
        ProfileActivity profile = interactionsOf("1001");
        tapRow(profile, "Talked through official visit dates");
        // The controller is kept so the detail can be paused while editing and resumed afterwards.
        // The resume must reload the edited message.
        ActivityController<NoteDetailActivity> controller = Robolectric.buildActivity(NoteDetailActivity.class, next(profile)).setup();
        NoteDetailActivity detail = controller.get();
        shows(detail, "Talked through official visit dates");
        shadowOf(detail).clickMenuItem(R.id.edit_note);
        controller.pause();
        AddEditNoteActivity note = start(AddEditNoteActivity.class, next(detail));
        shows(note, "Talked through official visit dates");
        ((TextView) note.findViewById(R.id.note_edit_text)).setText("Jordan will take the January official visit.");
        shadowOf(note).clickMenuItem(R.id.action_save);
        waitUntil(note::isFinishing);

        controller.resume();
        shows(detail, "Jordan will take the January official visit.");
    }

    @Test
    public void deleteTappedBeforeTheNoteArrivesDeletesIt() throws Exception {
        logInAsCoach();
        ProfileActivity profile = interactionsOf("1002");
        tapRow(profile, "Returned Tyler's call about camp dates.");
        NoteDetailActivity detail;
        synchronized (backend) { // the backend answers nothing until the taps are made
            detail = start(NoteDetailActivity.class, next(profile));
            shadowOf(detail).clickMenuItem(R.id.edit_note);
            // While the lock is held the note has not arrived, so tapping edit starts nothing.
            // Delete, tapped at the same time, still removes the note once replies flow.
            assertNull(shadowOf(detail).getNextStartedActivity());
            viewWithText(detail, "Delete Note").performClick();
        }
        waitUntil(detail::isFinishing);
        assertFalse(screen(interactionsOf("1002")).contains("Returned Tyler's call"));
    }

    @Test
    public void noteScreenTurnedBeforeItsRepliesArriveOrWithItsCalendarOpenKeepsWorking() throws Exception {
        logInAsCoach();
        ProfileActivity profile = profileOf("1001");
        profile.findViewById(R.id.plus_button).performClick();
        viewWithText(profile, "Note").performClick();
        Intent newNote = next(profile);
        ActivityController<AddEditNoteActivity> controller;
        synchronized (backend) {
            controller = Robolectric.buildActivity(AddEditNoteActivity.class, newNote).setup();
            // The screen is recreated before any reply arrives, so the replies must reach the new
            // instance for the header to show.
            controller.recreate();
        }
        shows(controller.get(), "Last General Note: 12/01/2026 09:30 AM");

        // The calendar for row "4" is opened and an hour chosen before the second recreate. This
        // checks that the open calendar still works after the turn.
        controller.get().getWindow().getDecorView().findViewWithTag("4").performClick();
        waitUntil(() -> controller.get().findViewById(R.id.hour_spinner) != null);
        select(controller.get(), R.id.hour_spinner, "10");
        controller.recreate();
        AddEditNoteActivity note = controller.get();
        shows(note, "Last General Note: 12/01/2026 09:30 AM");
        select(note, R.id.hour_spinner, "11");
        select(note, R.id.minute_spinner, "20");
        select(note, R.id.meridiem_spinner, "am");
        note.findViewById(R.id.confirm_button).performClick();
        // The leading space separates the time from the date that comes before it in the start
        // field.
        shows(note, " 11:20 AM");
        pickDate(note, "4", null, "09", "05", "am");
        shows(note, " 09:05 AM");
    }

    @Test
    public void callScreenWarnsAndPlacesTheCallIntoACallNote() throws Exception {
        logInAsCoach();
        PhoneCallActivity call = callScreenOf("1002");
        String warning = "Tyler Brooks (class of 2029): No phone calls or text messages to recruits before their junior year\n";
        shows(call, warning + "Last Outgoing Call: 12/05/2026 05:40 PM\nContact Number\nNo contact number\nCell Number\n512.555.0178\n");
        // With "No contact number" the contact row is not clickable, so only the cell row can
        // start a call.
        assertFalse(call.findViewById(R.id.contact_number_layout).isClickable());

        call.findViewById(R.id.cell_number_layout).performClick();
        AddEditNoteActivity note = start(AddEditNoteActivity.class, next(call));
        // Opening a note from the cell row also raises a call confirmation alert. The note is
        // pre-filled as an outgoing call to that number.
        waitUntil(() -> alert() != null);
        shows(note, warning + "Tyler Brooks\nLast Outgoing Call: 12/05/2026 05:40 PM\nNote Type\nOutgoing Call\n"
                + "Created By\nDana Whitfield\nNumber Called\n512.555.0178\n");
        String start = ((TextView) note.findViewById(R.id.start_date_text_view)).getText().toString();
        // The start time is parsed back from its text and must be within 120000 ms, that is two
        // minutes, of now.
        assertTrue(start, Math.abs(Constants.monthDateYearMeridian.parse(start).getTime() - System.currentTimeMillis()) < 120000);
        assertEquals("512.555.0178\nCancel\nCall\n", visibleText(alert().getWindow().getDecorView()));
        // Confirming the alert starts a tel: intent with the number exactly as it is shown.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(note).peekNextStartedActivity() != null);
        assertEquals("tel:512.555.0178", next(note).getData().toString());
    }

    @Test
    public void dialerCallsATypedNumberAndTheCallNoteGetsTheNumberAndItsEnd() throws Exception {
        logInAsCoach();
        PhoneCallActivity call = callScreenOf("1001");
        viewWithText(call, "Other Number").performClick();
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class, next(call)).setup();
        dial(dialer, "3035551234");
        AddEditNoteActivity note = start(AddEditNoteActivity.class, next(dialer.get()));
        shows(note, "Number Called\n303.555.1234\n");
        // Returning from the dialed call fills in the end time, so the end field is no longer
        // empty.
        assertTrue(((TextView) note.findViewById(R.id.end_date_text_view)).getText().length() > 0);
        saveCallNote(note, "Reached Jordan's father at work.");
        shows(noteDetail("1001", "Reached Jordan's father at work."), "Number Called 303.555.1234");
    }

    @Test
    public void numberDialedFromThePickerDuringACallIsSavedWithTheNote() throws Exception {
        logInAsCoach();
        PhoneCallActivity call = callScreenOf("1001");
        call.findViewById(R.id.cell_number_layout).performClick();
        ActivityController<AddEditNoteActivity> controller = Robolectric.buildActivity(AddEditNoteActivity.class, next(call)).setup();
        AddEditNoteActivity note = controller.get();
        waitUntil(() -> alert() != null);
        // The call alert is cancelled, so the number comes only from the dialer opened through the
        // picker.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        note.getWindow().getDecorView().findViewWithTag("2").performClick();
        waitUntil(() -> note.findViewById(R.id.other_number_edit_text) != null);
        note.findViewById(R.id.other_number_edit_text).performClick();
        // The other-number field starts the dialer for a result. The note is paused, and the
        // dialer's result code and intent are handed back to it before it resumes.
        ShadowActivity.IntentForResult request = shadowOf(note).getNextStartedActivityForResult();
        controller.pause();
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class, request.intent).setup();
        dial(dialer, "3035551234");
        shadowOf(note).receiveResult(request.intent, shadowOf(dialer.get()).getResultCode(), shadowOf(dialer.get()).getResultIntent());
        controller.resume();
        shows(note, "Number Called\n303.555.1234\n");
        saveCallNote(note, "Jordan called back from his coach's phone.");
        shows(noteDetail("1001", "Jordan called back from his coach's phone."), "Number Called 303.555.1234");
    }

    @Test
    public void noteIsRefusedWithoutAMessageOrWithItsEndBeforeItsStart() throws Exception {
        logInAsCoach();
        ProfileActivity profile = profileOf("1001");
        profile.findViewById(R.id.plus_button).performClick();
        viewWithText(profile, "Note").performClick();
        AddEditNoteActivity note = start(AddEditNoteActivity.class, next(profile));
        shows(note, "Last General Note");
        shadowOf(note).clickMenuItem(R.id.action_save);
        // Saving with an empty message shows an alert and leaves the screen open.
        assertEquals("Please add note description\nOK\n", visibleText(alert().getWindow().getDecorView()));
        assertFalse(note.isFinishing());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        note.getWindow().getDecorView().findViewWithTag("0").performClick();
        waitUntil(() -> note.findViewById(android.R.id.list) != null);
        // Every note type offered round-trips through its abbreviation and back to the same full
        // name.
        for (Object type : ((ListFragment) note.getFragmentManager().findFragmentByTag("NoteOptionsFragment")).mFetchedData)
            assertEquals(type, Constants.getFullCommentType(Constants.getCommentAbbreviation(type.toString())));
        note.findViewById(R.id.cancel_button).performClick();
        waitUntil(() -> note.findViewById(android.R.id.list) == null);
        pick(note, "0", "Official On-Campus Visit");
        shows(note, "End Time");
        String end = ((TextView) note.findViewById(R.id.end_date_text_view)).getText().toString();
        // An end of 12:00 am on the start's day falls before the start, so an alert appears and
        // the end text stays as it was.
        pickDate(note, "5", null, "12", "00", "am");
        assertEquals("End date should be after the start date\nOK\n", visibleText(alert().getWindow().getDecorView()));
        assertEquals(end, ((TextView) note.findViewById(R.id.end_date_text_view)).getText().toString());
    }

    @Test
    public void dialerFormatsTheNumberAsItIsTyped() throws Exception {
        Intent fromPicker = new Intent(context(), DialerActivity.class).putExtra("fromFragment", true);
        DialerActivity dialer = start(DialerActivity.class, fromPicker);
        TextView number = (TextView) dialer.findViewById(R.id.phone_number_text_view);
        // Each pair is a key and the number shown after it. Digits become "(303) " after three and
        // get a dash after six. A "*" drops the formatting to "3035*", and Delete brings it back;
        // a trailing "#" stays after the formatted number.
        String[][] steps = {{"3", "3"}, {"0", "30"}, {"3", "(303) "}, {"5", "(303) 5"}, {"*", "3035*"}, {"Delete", "(303) 5"},
                {"5", "(303) 55"}, {"5", "(303) 555-"}, {"1", "(303) 555-1"}, {"2", "(303) 555-12"}, {"3", "(303) 555-123"},
                {"4", "(303) 555-1234"}, {"#", "(303) 555-1234#"}, {"Delete", "(303) 555-1234"}};
        for (String[] step : steps) {
            viewWithText(dialer, step[0]).performClick();
            assertEquals(step[1], number.getText().toString());
        }
    }

    // ---------------------------------------------------------------- helpers


    static View viewWithText(Activity activity, String text) {
        // The screen is read first so the views are laid out before they are searched.
        screen(activity);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the loop keeps only an exact match. For example, "Call" would otherwise also match
        // "Outgoing Call". The first exact match is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (((TextView) view).getText().toString().equals(text))
                return view;
        throw new AssertionError("no view shows " + text);
    }

    /** Waits until the screen shows the text. */
    static void shows(Activity activity, String text) {
        try {
            waitUntil(() -> screen(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in\n" + screen(activity));
        }
    }

    /** Opens a row's picker (the row's tag) and taps the item that shows the text. */
    static void pick(Activity activity, String row, String item) {
        // The row is found by its tag, and the helper waits for its list to appear. After the tap
        // it waits for the list to close, so the next step sees the updated screen.
        activity.getWindow().getDecorView().findViewWithTag(row).performClick();
        waitUntil(() -> activity.findViewById(android.R.id.list) != null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        screen(activity);
        // The first row whose text contains the item is tapped, so an item that is part of an
        // earlier row's text picks that row.
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(item)) {
                list.performItemClick(list.getChildAt(i), i, i);
                waitUntil(() -> activity.findViewById(android.R.id.list) == null);
                return;
            }
        throw new AssertionError("no item " + item + " in\n" + visibleText(list));
    }

    /** Opens a date row's calendar, taps the day (if any) in the month grid, sets the time and confirms. */
    static void pickDate(Activity activity, String row, Date date, String hour, String minute, String meridiem) {
        activity.getWindow().getDecorView().findViewWithTag(row).performClick();
        waitUntil(() -> activity.findViewById(R.id.hour_spinner) != null);
        screen(activity);
        // Without a date only the spinners change, and the calendar keeps its selected day.
        if (date != null) {
            DateTime day = DateTime.forInstant(date.getTime(), TimeZone.getDefault());
            CaldroidFragment caldroid = (CaldroidFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.calendar_relative_view);
            for (DateGridFragment month : caldroid.getFragments()) {
                List<DateTime> days = month.getGridAdapter().getDatetimeList();
                // Index 15 always falls in the grid's own month, because a grid also shows days of
                // the neighbouring months. Only the grid for the target month is searched, so a
                // day shown in a neighbouring grid is never tapped there.
                for (int i = 0; i < days.size() && days.get(15).getMonth().equals(day.getMonth()); i++)
                    if (days.get(i).isSameDayAs(day)) {
                        GridView grid = month.getGridView();
                        grid.performItemClick(month.getGridAdapter().getView(i, null, grid), i, i);
                    }
            }
        }
        select(activity, R.id.hour_spinner, hour);
        select(activity, R.id.minute_spinner, minute);
        select(activity, R.id.meridiem_spinner, meridiem);
        activity.findViewById(R.id.confirm_button).performClick();
        // The picker either closes or shows an alert, such as an end before the start. The helper
        // accepts either one.
        waitUntil(() -> activity.findViewById(R.id.hour_spinner) == null || alert() != null);
    }

    private static void select(Activity activity, int id, String value) {
        Spinner spinner = (Spinner) activity.findViewById(id);
        // Every index whose item equals the value is selected, so with duplicates the last one
        // wins.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(value))
                spinner.setSelection(i);
        screen(activity);
        // The helper waits until the time summary above the spinners shows the value, which shows
        // the selection was handled.
        waitUntil(() -> ((TextView) activity.findViewById(R.id.time_entry_text_view)).getText().toString().contains(value));
    }

    /** Taps the row that shows the text in the screen's list, as a finger does. */
    static void tapRow(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        screen(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) {
                tap(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + visibleText(list));
    }

    /** The alert the screen shows last, if any. */
    static AlertDialog alert() {
        // Only support-library alerts that are still showing count. The last one found among the
        // shown dialogs is returned, or null when there is none.
        AlertDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing())
                last = (AlertDialog) dialog;
        return last;
    }

    /** A player as the player list holds it. */
    static Player listed(String id, String name) {
        // Only the name, the id and the type code "R" are set here.
        return new Player(null, null, name, null, null, null, null, null, id, "R");
    }

    /** A player's interactions tab, laid out. */
    static ProfileActivity interactionsOf(String id) {
        ProfileActivity profile = profileOf(id);
        profile.findViewById(R.id.interactionsButtonTextNav).performClick();
        // The tab switch replaces the fragment asynchronously, so the helper waits for the
        // interactions fragment before laying the screen out.
        waitUntil(() -> profile.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof InteractionFragment);
        screen(profile);
        return profile;
    }

    /** Types the number on the dialer, calls it and comes back from the call. */
    static void dial(ActivityController<DialerActivity> dialer, String number) {
        // Splitting on the empty string gives one string per character, so each digit is tapped as
        // its own key.
        for (String key : number.split(""))
            viewWithText(dialer.get(), key).performClick();
        viewWithText(dialer.get(), "Call").performClick();
        Uri call = next(dialer.get()).getData();
        // The tel URI must carry exactly the displayed text. Reading the scheme-specific part
        // decodes it, so formatted characters compare as shown.
        assertEquals("tel:" + ((TextView) dialer.get().findViewById(R.id.phone_number_text_view)).getText(),
                call.getScheme() + ":" + call.getSchemeSpecificPart());
        // Pausing and resuming stands for leaving to the call and coming back, which is when the
        // dialer starts the call note.
        dialer.pause().resume();
    }

    static void saveCallNote(AddEditNoteActivity note, String message) {
        ((TextView) note.findViewById(R.id.note_edit_text)).setText(message);
        shadowOf(note).clickMenuItem(R.id.action_save);
        waitUntil(note::isFinishing);
    }

    /** A note's detail, opened from the player's interactions. */
    static NoteDetailActivity noteDetail(String id, String message) {
        ProfileActivity profile = interactionsOf(id);
        tapRow(profile, message);
        return start(NoteDetailActivity.class, next(profile));
    }

    /** The call screen from a recruit's profile once the last call date shows (calls allowed). */
    static PhoneCallActivity callScreenOf(String id) {
        // Both phone permissions are granted before the profile opens, so the call screen is not
        // stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ProfileActivity profile = profileOf(id);
        profile.findViewById(R.id.plus_button).performClick();
        profile.findViewById(R.id.new_phone_call).performClick();
        PhoneCallActivity call = start(PhoneCallActivity.class, next(profile));
        // The screen has loaded its data once the last outgoing call line appears.
        shows(call, "Last Outgoing Call");
        return call;
    }

    // ---------------------------------------------------------------- dialer and phone list

    @Test
    public void dialerCallsANumberWithThePoundKeyWhole() {
        // The dialer is opened as the picker opens it, with the "fromFragment" extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        DialerActivity dialer = start(DialerActivity.class, new Intent(context(), DialerActivity.class).putExtra("fromFragment", true));
        for (String key : "3035551234#".split(""))
            viewWithText(dialer, key).performClick();
        viewWithText(dialer, "Call").performClick();
        // The pound key stays at the end of the dialed number, after the formatted digits.
        assertEquals("(303) 555-1234#", next(dialer).getData().getSchemeSpecificPart());
    }
}
