/*
 * Drives the duty screens through their widgets: the day list, the all list, the month calendar,
 * the detail screen and the add/edit form. Every action that makes a request is followed by
 * settle, which waits until no progress dialog shows. laidOut measures views at a fixed size, so
 * list rows and calendar cells exist without a window. openDuties logs in, builds the list and can
 * step it to a seeded day. openRow, opened and form follow the last started intent into a new
 * controller, so each must run right after the click that started it. Form sections open through
 * views tagged "0" to "6", and option lists are reached through android.R.id.list.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.altarex.presentations.activities.AddEditDutyActivity;
import com.altarex.presentations.activities.DutiesActivity;
import com.altarex.presentations.activities.DutyDetailActivity;
import com.altarex.presentations.activities.ProfileActivity;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DutiesTest extends AppTestBase {

    @Test
    public void dayListOpensOnTodayAndStepsBackAndForth() throws Exception {
        // With no day given, the list stays on the current day, so the date label reads "Today".
        DutiesActivity duties = openDuties(null).get();
        assertEquals("Today", text(duties, R.id.date_text_view));
        stepTo(duties, "12/18/2026");
        String day = listed(duties);
        assertTrue(day, day.contains("Call Jordan Miller about the official visit"));
        assertTrue(day, day.contains("Film review: Westlake vs. Lake Travis"));
        assertFalse(day, day.contains("Junior Day"));

        // The forward button carries the tag "1", a day count in the same form that stepTo puts on
        // its own view; "-1" goes back one day.
        click(duties, "1");
        assertTrue(listed(duties).contains("Junior Day recruiting weekend"));
        click(duties, "-1");
        assertTrue(listed(duties).contains("Film review"));
    }

    @Test
    public void allListsEveryDutyOfTheSportInSectionsByDate() throws Exception {
        DutiesActivity duties = openDuties(null).get();
        // The all list groups the sport's duties under headers for their days, with each header
        // before its duties.
        shadowOf(duties).clickMenuItem(R.id.duty_all_selection);
        settle();
        String all = listed(duties);
        assertTrue(all, all.indexOf("Friday, Dec 18") < all.indexOf("Call Jordan Miller"));
        assertTrue(all, all.indexOf("Saturday, Dec 19") < all.indexOf("Junior Day"));
        assertTrue(all, all.contains("Monday, Dec 28"));
        assertFalse(all, all.contains("spring ID camp"));
        assertRowsFillTheList(duties, R.id.duties_recycler_view);
    }

    @Test
    public void monthMarksDaysWithDutiesAndATapListsThatDay() throws Exception {
        DutiesActivity duties = openDuties(null).get();
        shadowOf(duties).clickMenuItem(R.id.duty_month_selection);
        CaldroidFragment calendar = (CaldroidFragment) duties.getSupportFragmentManager().findFragmentById(R.id.duty_calendar);
        // A day tapped before the month's reply arrives
        laidOut(duties.findViewById(R.id.duty_calendar));
        tapCell(day(calendar, calendar.getYear(), calendar.getMonth(), 1));
        // The calendar opens on this month; the seeded duties are in December 2026.
        while (calendar.getYear() * 12 + calendar.getMonth() != 2026 * 12 + 12) {
            (calendar.getYear() * 12 + calendar.getMonth() < 2026 * 12 + 12 ? calendar.getRightArrowButton() : calendar.getLeftArrowButton()).performClick();
            settle();
        }
        // Days with duties show an underline; a day without one keeps it invisible.
        for (int day : new int[]{18, 19, 21, 28})
            assertEquals(View.VISIBLE, day(calendar, day).findViewById(R.id.dateUnderline).getVisibility());
        assertEquals(View.INVISIBLE, day(calendar, 17).findViewById(R.id.dateUnderline).getVisibility());

        tap(calendar, 19);
        assertTrue(listed(duties).contains("Junior Day"));
        tap(calendar, 18);
        assertTrue(listed(duties).contains("Film review"));
        assertFalse(listed(duties).contains("Junior Day"));
        // A tapped day with no duties gives an empty list and shows the no-duties text.
        tap(calendar, 15);
        assertEquals("", listed(duties));
        assertEquals(View.VISIBLE, duties.findViewById(R.id.noDutiesTextView).getVisibility());
    }

    @Test
    public void tickingADutyMarksItDone() throws Exception {
        DutiesActivity duties = openDuties("12/18/2026").get();
        // struckThrough reads only the struck-through parts of the assignee text, so the coach's
        // name counts as done once it is crossed out.
        assertFalse(struckThrough(row(duties, "Call Jordan")).contains("Dana Whitfield"));
        row(duties, "Call Jordan").findViewById(R.id.completed_check_box).performClick();
        settle();
        assertEquals("Dana Whitfield", struckThrough(row(duties, "Call Jordan")));
    }

    @Test
    public void detailFromTheListShowsTheDutyAndLinksItsPlayer() throws Exception {
        DutiesActivity duties = openDuties("12/18/2026").get();
        // The detail text is read in layout order, so the expected string also checks the order of
        // the lines.
        DutyDetailActivity detail = openRow(duties, "Call Jordan").get();
        String shown = visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Call Jordan Miller about the official visit\nGo to Jordan Miller's Profile\n"
                + "12/18/2026, 10:00 am - 10:30 am\nEmail reminder\nAssigned To Dana Whitfield, Marcus Reyes\nConfirm travel plans"));
        // The profile link's span starts ProfileActivity with the duty player's "ID" and "TYPE"
        // extras.
        clickLink(detail);
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1001", profile.getStringExtra("ID"));
        assertEquals("R", profile.getStringExtra("TYPE"));
    }

    @Test
    public void detailFromAPlayersInteractionsFetchesTheDuty() throws Exception {
        logInAsCoach();
        // Opened by duty ID alone, the detail screen must fetch the duty itself.
        DutyDetailActivity detail = Robolectric.buildActivity(DutyDetailActivity.class,
                new Intent(context(), DutyDetailActivity.class).putExtra("dutyID", "803")).setup().get();
        settle();
        String shown = visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Junior Day recruiting weekend\nRoster members included Jordan Miller, Marcus Lee\n"
                + "12/19/2026, 08:00 am - 12/20/2026, 05:00 pm"));

        // A duty deleted meanwhile: the screen stays when left and opened again.
        ActivityController<DutyDetailActivity> gone = Robolectric.buildActivity(DutyDetailActivity.class,
                new Intent(context(), DutyDetailActivity.class).putExtra("dutyID", "899")).setup();
        settle();
        // The pause and resume reload duty "899", which no longer exists. The actions below are
        // tried on it, and the screen must not finish.
        gone.pause().resume();
        settle();
        clickText(gone.get(), "Mark as Completed");
        clickText(gone.get(), "Delete Duty");
        shadowOf(gone.get()).clickMenuItem(R.id.edit_duty);
        assertFalse(gone.get().isFinishing());
    }

    @Test
    public void markingCompletedAndDeletingFromTheDetailChangeTheList() throws Exception {
        ActivityController<DutiesActivity> list = openDuties("12/18/2026");
        DutyDetailActivity detail = openRow(list.get(), "Call Jordan").get();
        // Completing from the detail finishes it; resuming the list reloads it and shows the
        // coach's name struck through.
        clickText(detail, "Mark as Completed");
        settle();
        assertTrue(detail.isFinishing());
        list.resume();
        settle();
        assertEquals("Dana Whitfield", struckThrough(row(list.get(), "Call Jordan")));

        // Pausing the list first lets the later resume reload it after the duty is deleted.
        list.pause();
        detail = openRow(list.get(), "Film review").get();
        clickText(detail, "Delete Duty");
        settle();
        assertTrue(detail.isFinishing());
        list.resume();
        settle();
        assertFalse(listed(list.get()).contains("Film review"));
    }

    @Test
    public void newDutyWithPickedDatesTimesAndStaffIsListedOnItsDay() throws Exception {
        ActivityController<DutiesActivity> list = openDuties("12/18/2026");
        // The list is paused while the form is open, so list.resume() below reloads it with the
        // new duty.
        list.pause();
        shadowOf(list.get()).clickMenuItem(R.id.new_duty);
        AddEditDutyActivity form = form(list.get());
        ((EditText) form.findViewById(R.id.subject_edit_text)).setText("Scout the bowl game");
        // Tag "1" opens the start calendar; a day and a time are picked, then confirm closes it.
        click(form, "1");
        tap(form.getSupportFragmentManager().findFragmentById(R.id.calendar_relative_view), 19);
        setTime(form, "02", "30", "pm");
        click(form, R.id.confirm_button);
        click(form, "2");
        setTime(form, "05", "00", "pm");
        click(form, R.id.confirm_button);
        click(form, "3");
        // Tag "3" opens the assignee list, where position 2 is picked and confirmed.
        pick(form, 2);
        click(form, R.id.confirm_button);
        click(form, "4");
        // Position 5 of tag "4"'s list; the detail below then shows a weekly repeat.
        pick(form, 5);
        click(form, "5");
        tap(form.getSupportFragmentManager().findFragmentById(R.id.calendar_relative_view), 26);
        click(form, R.id.confirm_button);
        // The repeat-until field is expected to combine the tapped day with the end time picked
        // earlier.
        assertEquals("Sat, Dec 26 2026 05:00 PM", text(form, R.id.repeat_until_text_view));
        shadowOf(form).clickMenuItem(R.id.save_duty);
        settle();
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        list.resume();
        settle();
        // One step forward reaches the new duty's start day; stepTo then reaches its until day,
        // where the repeat shows in the detail.
        click(list.get(), "1");
        String day = listed(list.get());
        assertTrue(day, day.contains("2:30 pm\nScout the bowl game\nDana Whitfield, Marcus Reyes"));
        stepTo(list.get(), "12/26/2026");
        String shown = visibleText(openRow(list.get(), "Scout the bowl game").get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("12/26/2026, 02:30 pm - 5:00 pm\nRepeats weekly until 12/26/2026"));
    }

    @Test
    public void newDutyFromAPlayersProfileIsListedTodayWithThePlayer() throws Exception {
        logInAsCoach();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context(), ProfileActivity.class).putExtra("ID", "1001").putExtra("TYPE", "R")).setup().get();
        settle();
        profile.findViewById(R.id.plus_button).performClick();
        // "Duty" in the profile's plus menu starts the form already linked to that player.
        clickText(profile, "Duty");
        ActivityController<AddEditDutyActivity> opened = opened(profile);
        AddEditDutyActivity form = opened.get();
        ((EditText) form.findViewById(R.id.subject_edit_text)).setText("Send Jordan the camp schedule");
        click(form, "0");
        pick(form, 2);
        click(form, "4");
        pick(form, 5);
        ((Switch) form.findViewById(R.id.email_reminder_switch)).setChecked(true);
        // Recreating the form checks that the email switch and the repeat-until row survive a
        // configuration change.
        form = opened.recreate().get();
        settle();
        assertTrue(((Switch) form.findViewById(R.id.email_reminder_switch)).isShown());
        assertTrue(form.findViewById(R.id.repeat_until_view).isShown());
        shadowOf(form).clickMenuItem(R.id.save_duty);
        settle();
        assertTrue(form.isFinishing());

        DutiesActivity duties = openDuties(null).get();
        // The new duty is expected on the current day at 9:00 am, even though no start was picked.
        assertTrue(listed(duties).contains("9:00 am\nSend Jordan the camp schedule"));
        DutyDetailActivity detail = openRow(duties, "Send Jordan").get();
        String shown = visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Send Jordan the camp schedule\nGo to Jordan Miller's Profile"));
        assertTrue(shown, shown.contains("Email reminder"));
        assertTrue(shown, shown.contains("Repeats weekly until"));
        // The urgency color is expected to be black, as no urgency was picked.
        assertEquals(context().getResources().getColor(R.color.black),
                ((ColorDrawable) detail.findViewById(R.id.urgency_color_view).getBackground()).getColor());
    }

    @Test
    public void editedDutyShowsItsChangesInTheDetail() throws Exception {
        ActivityController<DutiesActivity> list = openDuties("12/18/2026");
        ActivityController<DutyDetailActivity> detail = openRow(list.get(), "Call Jordan");
        // edit pauses the detail screen, so detail.resume() below reloads the saved changes.
        AddEditDutyActivity form = edit(detail);
        assertEquals("Call Jordan Miller about the official visit", text(form, R.id.subject_edit_text));
        assertEquals("Dana Whitfield, Marcus Reyes", text(form, R.id.assign_to_text_view));
        ((EditText) form.findViewById(R.id.subject_edit_text)).setText("Call Jordan Miller about his visit");
        // Position 2 of tag "6"'s list; the second edit below reads it back as "Calendar Page".
        click(form, "6");
        pick(form, 2);
        shadowOf(form).clickMenuItem(R.id.save_duty);
        settle();
        assertTrue(form.isFinishing());

        detail.resume();
        settle();
        String shown = visibleText(detail.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Call Jordan Miller about his visit\nGo to Jordan Miller's Profile\n"
                + "12/18/2026, 10:00 am - 10:30 am\nEmail reminder\n"));
        assertEquals("Calendar Page", text(edit(detail), R.id.display_in_text_view));
    }

    @Test
    public void editingADutyKeepsTheCoachsCompletion() throws Exception {
        ActivityController<DutiesActivity> list = openDuties("12/18/2026");
        // Saving the form unchanged must not lose the coach's completion, so the name stays struck
        // through after the list reloads.
        assertEquals("Dana Whitfield", struckThrough(row(list.get(), "Film review")));
        AddEditDutyActivity form = edit(openRow(list.get(), "Film review"));
        shadowOf(form).clickMenuItem(R.id.save_duty);
        settle();
        assertTrue(form.isFinishing());
        list.resume();
        settle();
        assertEquals("Dana Whitfield", struckThrough(row(list.get(), "Film review")));
    }

    @Test
    public void rotatingWithAnOptionsListOpenKeepsTheChoices() throws Exception {
        DutiesActivity list = openDuties("12/18/2026").get();
        shadowOf(list).clickMenuItem(R.id.new_duty);
        ActivityController<AddEditDutyActivity> form = opened(list);
        click(form.get(), "0");
        // Recreating with the options list open: picks made after each recreate still reach the
        // form, and the assignee field then shows both staff names.
        form.recreate();
        settle();
        pick(form.get(), 2);
        click(form.get(), "3");
        form.recreate();
        settle();
        pick(form.get(), 2);
        click(form.get(), R.id.confirm_button);
        assertEquals("Dana Whitfield, Marcus Reyes", text(form.get(), R.id.assign_to_text_view));
    }

    @Test
    public void aTimePickedAfterRotatingWithACalendarOpenIsKept() throws Exception {
        DutiesActivity list = openDuties("12/18/2026").get();
        shadowOf(list).clickMenuItem(R.id.new_duty);
        ActivityController<AddEditDutyActivity> form = opened(list);
        click(form.get(), "1");
        setTime(form.get(), "02", "30", "pm");
        // The calendar's time picker is still open after recreating, and the time picked
        // afterwards replaces the one picked before.
        form.recreate();
        settle();
        setTime(form.get(), "04", "00", "pm");
        click(form.get(), R.id.confirm_button);
        assertEquals("Fri, Dec 18 2026 04:00 PM", text(form.get(), R.id.start_date_text_view));
    }

    @Test
    public void saveNeedsASubjectAndEndAndUntilAfterTheStart() throws Exception {
        ActivityController<DutiesActivity> list = openDuties("12/18/2026");
        shadowOf(list.get()).clickMenuItem(R.id.new_duty);
        AddEditDutyActivity form = form(list.get());
        shadowOf(form).clickMenuItem(R.id.save_duty);
        // Saving with an empty subject shows an alert instead of saving.
        assertEquals("Please enter a subject", alert());

        click(form, "4");
        pick(form, 5);
        click(form, "5");
        setTime(form, "08", "00", "am");
        click(form, R.id.confirm_button);
        // An until time before the start is rejected, and the field keeps its earlier value;
        // cancel closes the picker.
        assertEquals("Until date/time should be after the duty date/time", alert());
        assertEquals("Fri, Dec 18 2026 10:00 AM", text(form, R.id.repeat_until_text_view));
        click(form, R.id.cancel_button);

        click(form, "2");
        setTime(form, "08", "00", "am");
        click(form, R.id.confirm_button);
        // An end before the start is rejected the same way, and the end field keeps its value.
        assertEquals("End date should be after the start date", alert());
        assertEquals("Fri, Dec 18 2026 10:00 AM", text(form, R.id.end_date_text_view));
    }

    // ------------------------------------------------------------------ helpers

    private static AddEditDutyActivity edit(ActivityController<DutyDetailActivity> detail) {
        // Pausing the detail screen lets a later detail.resume() run its resume path again; the
        // form comes from the intent the edit action started.
        shadowOf(detail.get()).clickMenuItem(R.id.edit_duty);
        detail.pause();
        return form(detail.get());
    }

    private static String alert() {
        settle();
        // Settles first so the alert has appeared, then reads the text in its android.R.id.message
        // view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case; the
        // first match is clicked, and none found throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    /** The duty list on today, stepped to the MM/dd/yyyy day if one is given. */
    private static ActivityController<DutiesActivity> openDuties(String day) throws Exception {
        logInAsCoach();
        ActivityController<DutiesActivity> duties = Robolectric.buildActivity(DutiesActivity.class).setup();
        settle();
        if (day != null)
            stepTo(duties.get(), day);
        return duties;
    }

    /** The duty form that the activity started. */
    private static AddEditDutyActivity form(Activity caller) {
        // Builds the form from the caller's next started intent, so it must follow the click that
        // started it.
        return opened(caller).get();
    }

    private static ActivityController<AddEditDutyActivity> opened(Activity caller) {
        ActivityController<AddEditDutyActivity> form = Robolectric.buildActivity(AddEditDutyActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        settle();
        return form;
    }

    /** Steps the day list from its day to the given MM/dd/yyyy day through dateChanged. */
    private static void stepTo(DutiesActivity duties, String day) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // The selected date is formatted and parsed again, which drops its time of day, so both
        // sides are midnights. Dividing by a day's milliseconds and rounding absorbs a
        // daylight-saving hour: 47 hours over two days gives 1.96, which rounds to 2.
        long days = Math.round((format.parse(day).getTime() - format.parse(format.format(duties.getSelectedDate())).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        View step = new View(duties);
        // dateChanged reads the day count from the view's tag, as it does for the step buttons.
        step.setTag(Long.toString(days));
        duties.dateChanged(step);
        settle();
    }

    private static void click(Activity activity, String tag) {
        // findViewWithTag returns the first view with an equal tag; a missing tag gives null and
        // the click throws.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        settle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until no request's progress dialog shows. */
    private static void settle() {
        // Done when the latest dialog is not a ProgressDialog or is hidden; with no dialog at all,
        // instanceof is false, so it passes at once.
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }

    private static <T extends View> T laidOut(T view) {
        // An exact 1080 by 4000 size, tall enough that the list binds many rows and a calendar
        // grid binds all its cells.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    private static String listed(DutiesActivity duties) {
        return visibleText(laidOut(duties.findViewById(R.id.duties_recycler_view)));
    }

    /** The list's row that shows the subject. */
    private static View row(DutiesActivity duties, String subject) {
        ViewGroup list = laidOut(duties.findViewById(R.id.duties_recycler_view));
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(subject))
                return list.getChildAt(i);
        // Fails the test by name when no laid-out row contains the subject.
        throw new AssertionError(subject + " is not listed");
    }

    private static ActivityController<DutyDetailActivity> openRow(DutiesActivity duties, String subject) {
        row(duties, subject).performClick();
        // Clicking the row starts the detail screen, which is built from that started intent.
        return Robolectric.buildActivity(DutyDetailActivity.class, shadowOf(duties).getNextStartedActivity()).setup();
    }

    private static String struckThrough(View row) {
        Spanned assigned = (Spanned) ((TextView) row.findViewById(R.id.assigned_to_text_view)).getText();
        StringBuilder names = new StringBuilder();
        // Joins the struck-through parts in span order; with no strike it returns "".
        for (StrikethroughSpan span : assigned.getSpans(0, assigned.length(), StrikethroughSpan.class))
            names.append(assigned.subSequence(assigned.getSpanStart(span), assigned.getSpanEnd(span)));
        return names.toString();
    }

    /** Clicks the first player link, as LinkMovementMethod does on a tap. */
    private static void clickLink(DutyDetailActivity detail) {
        TextView link = (TextView) detail.findViewById(R.id.profile_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    }

    /** The calendar cell of the given day of December 2026. */
    private static View day(Fragment calendar, int day) {
        return day(calendar, 2026, 12, day);
    }

    private static View day(Fragment calendar, int year, int month, int day) {
        // The calendar keeps several month grids. Position 14, in the third row, always falls in a
        // grid's own month: with the first day at cell 0 it is day 15, and with it at cell 6 it is
        // day 9. Grids of other months are skipped.
        for (DateGridFragment page : ((CaldroidFragment) calendar).getFragments()) {
            List<DateTime> dates = page.getGridAdapter().getDatetimeList();
            if (dates.get(14).getMonth() != month || dates.get(14).getYear() != year)
                continue;
            for (int position = 0; position < dates.size(); position++)
                if (dates.get(position).getMonth() == month && dates.get(position).getDay() == day)
                    return laidOut(page.getGridView()).getChildAt(position);
        }
        throw new AssertionError(month + "/" + year + " is not shown");
    }

    private static void tap(Fragment calendar, int day) {
        tapCell(day(calendar, day));
    }

    /** Taps the calendar cell. */
    private static void tapCell(View cell) {
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        int position = grid.getPositionForView(cell);
        // performItemClick reports the cell's position as both position and id, as the calendar's
        // listener expects.
        grid.performItemClick(cell, position, position);
        settle();
    }

    /** Picks the hour, minute and am/pm in the open time picker's spinners. */
    @SuppressWarnings("unchecked")
    private static void setTime(Activity form, String... time) {
        int[] spinners = {R.id.hour_spinner, R.id.minute_spinner, R.id.meridiem_spinner};
        for (int i = 0; i < spinners.length; i++) {
            Spinner spinner = (Spinner) form.findViewById(spinners[i]);
            // getPosition finds the spinner entry that equals the given text, so the strings must
            // match its items, such as "02" or "pm".
            int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(time[i]);
            spinner.setSelection(position);
            // Calls the listener directly so the picker sees each choice at once, without waiting
            // for the spinner to deliver it.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        }
    }

    /** Picks the row at the position in the open options list. */
    private static void pick(Activity form, int position) {
        AdapterView<?> options = laidOut((AdapterView<?>) form.findViewById(android.R.id.list));
        // Lays out the list first so the row at the position exists; a position past the bound
        // rows gives a null view.
        options.performItemClick(options.getChildAt(position), position, position);
        settle();
    }

    @Test
    public void theMonthViewCirclesNoDayOfAnotherYear() throws Exception {
        DutiesActivity duties = openDuties(null).get();
        DateTime today = DateTime.today(TimeZone.getDefault());
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // Steps to the same date next year, then opens the month view.
        stepTo(duties, new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(nextYear.getTime()));
        shadowOf(duties).clickMenuItem(R.id.duty_month_selection);
        settle();
        CaldroidFragment calendar = (CaldroidFragment) duties.getSupportFragmentManager().findFragmentById(R.id.duty_calendar);
        int shown = 0;
        for (DateGridFragment page : calendar.getFragments()) {
            List<DateTime> dates = page.getGridAdapter().getDatetimeList();
            // Each cell with the current day's date must keep its orange circle hidden; shown > 0
            // ensures at least one such cell was checked.
            for (int position = 0; position < dates.size(); position++)
                if (dates.get(position).isSameDayAs(today)) {
                    assertEquals(View.INVISIBLE, laidOut(page.getGridView()).getChildAt(position).findViewById(R.id.orange_circle).getVisibility());
                    shown++;
                }
        }
        assertTrue(shown > 0);
    }
}
