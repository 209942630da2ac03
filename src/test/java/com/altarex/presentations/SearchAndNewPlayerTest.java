/*
 * Robolectric tests of the recruit search form and the new-player form, driven as a user would
 * drive them: opened from a player list, filled in by row title, picked from pop-up lists and a
 * calendar, then sent or saved. The static helpers share one pattern. They lay the form's
 * RecyclerView out tall, find a row by its title text, and act on a view inside that row. next and
 * waitForNext follow the intent an activity starts, to build the next screen. Every test begins
 * logged in as a coach. Helpers such as newRecruit leave UI state behind, such as an open dialog,
 * for the caller to use next.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.presentations.activities.NewPlayerActivity;
import com.altarex.presentations.activities.PlayersActivity;
import com.altarex.presentations.activities.SearchActivity;
import com.altarex.presentations.fragment.PopUpSelectFragmentListItem;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.altarex.presentations.PlayersTest.layOut;
import static com.altarex.presentations.PlayersTest.names;
import static com.altarex.presentations.PlayersTest.players;
import static com.altarex.presentations.PlayersTest.quickSearch;
import static com.altarex.presentations.PlayersTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndNewPlayerTest extends AppTestBase {

    @Before
    public void coach() throws Exception {
        // Each test runs against a logged-in coach session.
        logInAsCoach();
    }

    /** The form's row titled so (the first one, when two share the title). */
    static View field(Activity activity, String title) {
        // Laid out very tall so that rows far down the form have views to search through.
        layOut(activity, 30000);
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.recycler);
        for (int i = 0; i < form.getChildCount(); i++) {
            // Rows without a text1 view give null and are skipped.
            TextView titleView = (TextView) form.getChildAt(i).findViewById(R.id.text1);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return form.getChildAt(i);
            }
        }
        // Failing here names the missing field, instead of a later cast or null error.
        throw new AssertionError("No field " + title);
    }

    /** Taps the entry of the open pick list that reads so. */
    static void pick(String entry) {
        // Acts on whichever dialog was shown last, so it must follow the click that opened the
        // list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PopUpSelectFragmentListItem) list.getAdapter().getItem(i)).getAttachmentTitle().equals(entry)) {
                // The row view is made fresh from the adapter, so the click works even before the
                // list has been laid out.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("No entry " + entry);
    }

    static Intent waitForNext(Activity from) {
        // Peeks first so that waiting does not consume the intent; the get call then takes it off
        // the queue, so a later call sees the following start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static String alert() {
        // Reads the message view of the most recent dialog, where the forms show their validation
        // alerts.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = waitForNext(from);
        // Checks the intent targets the expected screen before building it from that same intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The recycler appearing is what marks the new screen's form as loaded.
        waitUntil(() -> activity.findViewById(R.id.recycler) != null);
        return activity;
    }

    static SearchActivity searchForm() {
        PlayersActivity recruits = players("R");
        shadowOf(recruits).clickMenuItem(R.id.player_listing_search);
        // The search bar's Recent button opens a popup whose entries arrive afterwards, so they
        // are waited for before Advanced Search is tapped.
        withText(recruits.findViewById(R.id.searchBar), "Recent").performClick();
        ViewGroup popup = (ViewGroup) recruits.findViewById(R.id.popup_container);
        waitUntil(() -> popup.getChildCount() > 0);
        withText(popup, "Advanced Search").performClick();
        return next(recruits, SearchActivity.class);
    }

    static NewPlayerActivity newPlayerForm(String type) {
        // type selects which player list is opened; the tests pass R, and C in the section-header
        // test.
        PlayersActivity list = players(type);
        shadowOf(list).clickMenuItem(R.id.new_player);
        return next(list, NewPlayerActivity.class);
    }

    /** Names the new recruit and looks the school up (GetSchool), leaving its pick list open. */
    static NewPlayerActivity newRecruit(String school) {
        NewPlayerActivity form = newPlayerForm("R");
        type(form, "First Name", R.id.edit_message1, "Ryan");
        type(form, "Last Name", R.id.edit_message1, "Carter");
        // The school row has its own second edit view; the Done action starts the lookup.
        EditText schoolSearch = (EditText) field(form, "High School").findViewById(R.id.edit_message2);
        schoolSearch.setText(school);
        schoolSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The lookup answer arrives later, so the wait is for a shown dialog that already holds
        // its list.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null);
        return form;
    }

    /**
     * editText names the edit view inside the row, since some rows hold more than one.
     */
    static void type(Activity form, String title, int editText, String text) {
        ((EditText) field(form, title).findViewById(editText)).setText(text);
    }

    @Test
    public void sendTappedBeforeTheSearchFormLoadsDoesNothing() {
        SearchActivity search;
        synchronized (backend) { // the form's fields have not come yet
            search = Robolectric.buildActivity(SearchActivity.class, new Intent(context(), SearchActivity.class).putExtra("TYPE", "R")).setup().get();
            // The tap lands while the fields are still held back, and it must start nothing.
            shadowOf(search).clickMenuItem(R.id.send_search);
        }
        // Once the lock is released the form loads, and only then is it checked that the early tap
        // started no activity.
        waitUntil(() -> search.findViewById(R.id.recycler) != null);
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void allFieldsSearchOpensTheRecruitsFound() {
        SearchActivity search = searchForm();
        field(search, "Grad Year").findViewById(R.id.signs_button).performClick();
        // Picks the < comparison for Grad Year before typing the year 2029.
        pick("<");
        type(search, "Grad Year", R.id.edit_message3, "2029");
        field(search, "Height").findViewById(R.id.height_select).performClick();
        // Height uses its own comparison picker (> here) and a feet picker.
        pick(">");
        field(search, "Height").findViewById(R.id.feet).performClick();
        pick("6");
        field(search, "State").findViewById(R.id.button_load).performClick();
        pick("TX");
        type(search, "High School", R.id.edit_message1, "High School");
        // The picked state is shown as the text of its button.
        assertEquals("TX", ((TextView) field(search, "State").findViewById(R.id.button_load)).getText().toString());

        shadowOf(search).clickMenuItem(R.id.send_search);
        PlayersActivity found = players(waitForNext(search));
        // Two of the three recruits match. Brooks, Tyler appears only after Clear, so the filters
        // left that one out.
        assertEquals("Lee, Marcus;Miller, Jordan;", names(found));
        assertEquals(View.VISIBLE, found.findViewById(R.id.searchResultsBar).getVisibility());
        // Quick search narrows the results already found.
        quickSearch(found, "Lee");
        waitUntil(() -> names(found).equals("Lee, Marcus;"));

        // Clear drops the search, and all three recruits return in last-name order.
        withText(found.findViewById(R.id.searchResultsBar), "Clear").performClick();
        waitUntil(() -> names(found).equals("Brooks, Tyler;Lee, Marcus;Miller, Jordan;"));
    }

    /** Opens the calendar from a date button and taps the day of October 2026, then Done. */
    static void pickDate(SearchActivity search, int button, String day) {
        field(search, "SAT Test Date").findViewById(button).performClick();
        waitUntil(() -> search.getSupportFragmentManager().findFragmentById(R.id.calendar_relative_view) != null);
        CaldroidFragment calendar = (CaldroidFragment) search.getSupportFragmentManager().findFragmentById(R.id.calendar_relative_view);
        Calendar shown = Calendar.getInstance();
        shown.setTime(search.getSelectedDate());
        // Months are compared as year*12+month to choose an arrow. For example, a shown date in
        // March 2027 gives 2027*12+2 = 24326, which is above 2026*12+9 = 24321 for October 2026,
        // so the left arrow is pressed.
        boolean forward = shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH) < 2026 * 12 + Calendar.OCTOBER;
        while (!calendar.getMonthTitleTextView().getText().toString().equals("October 2026")) {
            (forward ? calendar.getRightArrowButton() : calendar.getLeftArrowButton()).performClick();
            // Idling the main looper lets the pager settle on the new month before its title is
            // read again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        layOut(search, 1920);
        // The pager's current item modulo NUMBER_OF_PAGES picks the fragment whose grid is on
        // screen.
        GridView grid = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES).getGridView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The first cell whose text equals the day is tapped.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.dateTextView)).getText().toString().equals(day)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                break;
            }
        }
        search.findViewById(R.id.confirm_button).performClick();
        // Done confirms the picked date, and idling the looper runs the updates it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateRangeFromTheCalendarMustRunForward() {
        SearchActivity search = searchForm();
        pickDate(search, R.id.time_from, "4");
        // A To date of October 1 comes before the From date of October 4.
        pickDate(search, R.id.time_to, "1");
        // The date button shows the picked day in MM/dd/yyyy form.
        assertEquals("10/04/2026", ((TextView) field(search, "SAT Test Date").findViewById(R.id.time_from)).getText().toString());
        shadowOf(search).clickMenuItem(R.id.send_search);
        // A backward range is refused with an alert, and no results screen starts.
        assertEquals("Please check and make your all dates are correct", alert());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Moving To past From lets the same search through, and it finds one recruit.
        pickDate(search, R.id.time_to, "15");
        shadowOf(search).clickMenuItem(R.id.send_search);
        assertEquals("Miller, Jordan;", names(players(waitForNext(search))));
    }

    @Test
    public void newRecruitWithAPickedSchoolIsSavedAndListed() {
        NewPlayerActivity form = newRecruit("westlake");
        // The form opened from the recruits list is titled New Recruit.
        assertEquals("New Recruit", form.getTitle().toString());
        // Picks the lookup result listed for the typed text westlake.
        pick("Westlake High School (Austin, TX)");
        type(form, "Grad Year", R.id.edit_message1, "2028");

        shadowOf(form).clickMenuItem(R.id.save_player);
        Intent list = waitForNext(form);
        // A successful save shows a toast and moves on to the player list.
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());
        PlayersActivity recruits = players(list);
        // The new recruit is listed in last-name order among the three existing ones.
        assertEquals("Brooks, Tyler;Carter, Ryan;Lee, Marcus;Miller, Jordan;", names(recruits));
        // Quick search on the school name returns the new recruit together with Jordan Miller.
        quickSearch(recruits, "Westlake");
        waitUntil(() -> names(recruits).equals("Carter, Ryan;Miller, Jordan;"));
    }

    @Test
    public void schoolNotListedIsEnteredByHand() {
        NewPlayerActivity form = newRecruit("Cedar Ridge");
        // The opt-out entry keeps the typed school name, as the quick search below finds Ryan
        // Carter by it.
        pick("--My school is not here, I want to add it--");

        shadowOf(form).clickMenuItem(R.id.save_player);
        PlayersActivity recruits = players(waitForNext(form));
        quickSearch(recruits, "Cedar Ridge");
        waitUntil(() -> names(recruits).equals("Carter, Ryan;"));
    }

    @Test
    public void aSaveTheServiceRefusesKeepsTheForm() {
        NewPlayerActivity form = newPlayerForm("R");
        type(form, "First Name", R.id.edit_message1, "Ryan");
        // A last name of a single space reaches the save, which is refused with a toast rather
        // than an alert, and no screen follows.
        type(form, "Last Name", R.id.edit_message1, " ");
        shadowOf(form).clickMenuItem(R.id.save_player);
        waitUntil(() -> "Please set a first and last name".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Each section header of a form and the field right under it. */
    static String headers(Activity form) {
        layOut(form, 30000);
        RecyclerView rows = (RecyclerView) form.findViewById(R.id.recycler);
        StringBuilder headers = new StringBuilder();
        // Stops one row short because each header is paired with the row that follows it.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            TextView header = (TextView) rows.getChildAt(i).findViewById(R.id.section_text);
            if (header != null) {
                headers.append(header.getText()).append(" > ")
                        .append(((TextView) rows.getChildAt(i + 1).findViewById(R.id.text1)).getText()).append('\n');
            }
        }
        return headers.toString();
    }

    @Test
    public void sectionHeadersSitOverTheFirstFieldOfTheirSection() {
        assertEquals("General > First Name\nContact Information > Home Address\nAcademics > Grad Year\nAthletics > Position\n",
                headers(searchForm()));
        // The new-player form opened with type C has only two sections.
        assertEquals("General > First Name\nContact Information > Organization\n", headers(newPlayerForm("C")));
    }

    @Test
    public void savingChecksNamesEmailPhoneAndGradYear() {
        NewPlayerActivity form = newPlayerForm("R");
        // Values build up from step to step, so order matters. Steps with a message save and check
        // the alert; steps with null only fix a field for the next check. The first step fills
        // only the last name, which is why the name alert comes first.
        String[][] cases = {
                {"Last Name", "Carter", "Please set a first and last name"},
                {"First Name", "Ryan", null},
                {"Email Address", "ryan@", "Email is invalid "},
                {"Email Address", "ryan@mail.example", null},
                {"Cell Phone", "51255501", "Cell Phone Number Entry Invalid "},
                {"Cell Phone", "5125550100", null},
                {"Grad Year", "28", "Grad Year Invalid "},
        };
        for (String[] step : cases) {
            type(form, step[0], R.id.edit_message1, step[1]);
            if (step[2] != null) {
                shadowOf(form).clickMenuItem(R.id.save_player);
                assertEquals(step[2], alert());
                assertNull(shadowOf(form).getNextStartedActivity());
            }
        }
    }

    /** Lays a pick list out 300 px high, so that only some of its rows show. */
    static void layOutRows(ListView list) {
        // With the list only 300 px high, rows scrolled out of view lose their views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
    }

    static boolean searchButtonShows(SearchActivity search) {
        // Reads whether the toolbar's send item is currently visible.
        return ((Toolbar) search.findViewById(R.id.action_bar)).getMenu().findItem(R.id.send_search).isVisible();
    }

    @Test
    public void pickersGiveTheSearchButtonBackAndKeepTheirTicksWhenScrolled() {
        SearchActivity search = searchForm();
        field(search, "State").findViewById(R.id.button_load).performClick();
        // Confirming the state picker, even with nothing picked, must bring the search button
        // back.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(searchButtonShows(search));

        field(search, "Position").findViewById(R.id.button_load).performClick();
        ListView positions = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        layOutRows(positions);
        // Ticks the first position. The list then scrolls so that row's view is reused, scrolls
        // back, and is laid out each time; the first row must still show its tick.
        positions.performItemClick(positions.getChildAt(0), 0, 0);
        positions.setSelection(8);
        layOutRows(positions);
        positions.setSelection(0);
        layOutRows(positions);
        assertEquals(View.VISIBLE, positions.getChildAt(0).findViewById(R.id.fragment_check_mark_marked).getVisibility());
    }
}
