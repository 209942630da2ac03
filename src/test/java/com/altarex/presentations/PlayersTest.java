/*
 * Robolectric tests of the player list screen, run after a coach login that `@Before` repeats for
 * every test. The static helpers build `PlayersActivity` from an intent carrying a `TYPE` extra
 * and force a fixed-size layout so the `RecyclerView` creates its rows. They read each row's name
 * and drive the search bar through the menu item and the keyboard's Done action. The tests cover
 * the recruit listing, quick search, paging on scroll, the saved-search and group popup, and
 * multi-select. Each outcome is read back from the intents the activity started.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarex.presentations.activities.AddEditNoteActivity;
import com.altarex.presentations.activities.ConversationActivity;
import com.altarex.presentations.activities.EmailActivity;
import com.altarex.presentations.activities.PlayersActivity;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.TextMessageListingRecipient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayersTest extends AppTestBase {

    @Before
    public void coach() throws Exception {
        logInAsCoach();
    }

    /** Opens the list of one player type as the navigation screen does, once its rows are in. */
    static PlayersActivity players(Intent intent) {
        // `setup()` drives the activity through create, start and resume, so the adapter may still
        // be empty when it returns.
        PlayersActivity activity = Robolectric.buildActivity(PlayersActivity.class, intent).setup().get();
        // Rows arrive asynchronously, so the helper blocks until the adapter holds at least one
        // item; for a type with no players this condition stays false.
        waitUntil(() -> rows(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    static PlayersActivity players(String type) {
        // The `TYPE` extra selects the player type; the tests here use "R", whose screen is titled
        // "Recruits".
        return players(new Intent(context(), PlayersActivity.class).putExtra("TYPE", type));
    }

    /** Lays the whole screen out, tall enough that every row of a list or form exists. */
    static void layOut(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        // Both specs are `EXACTLY`, so the root takes 1080 by height pixels regardless of content;
        // without this measure and layout pass the `RecyclerView` has no child views to inspect.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    static RecyclerView rows(PlayersActivity activity) {
        // The list is laid out again on every call, so its children reflect the latest scroll
        // position and adapter contents; 1920 pixels decides how many rows exist at once.
        layOut(activity, 1920);
        return (RecyclerView) activity.findViewById(R.id.players_recycler_view);
    }

    static String names(PlayersActivity activity) {
        StringBuilder names = new StringBuilder();
        RecyclerView list = rows(activity);
        // Only attached children are read, not the whole adapter, so the result covers just the
        // rows laid out in view; three recruits give "Brooks, Tyler;Lee, Marcus;Miller, Jordan;",
        // with each name followed by ';'.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText()).append(';');
        }
        return names.toString();
    }

    static void quickSearch(PlayersActivity activity, String text) {
        // The search bar appears only after the menu item is clicked, so `searchBarEditText` must
        // be looked up after this line.
        shadowOf(activity).clickMenuItem(R.id.player_listing_search);
        EditText searchBar = (EditText) activity.findViewById(R.id.searchBarEditText);
        searchBar.setText(text);
        // Sending `IME_ACTION_DONE` runs the search the same way the keyboard's Done key would;
        // setting the text alone does not.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The shown view under root whose text is the given one. */
    static View withText(View root, String text) {
        // The search is depth-first and checks root before its children, so the first exact,
        // case-sensitive match in tree order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers click the result directly, so a label that is not shown ends the test with a
        // `NullPointerException`.
        return null;
    }

    @Test
    public void recruitsShowNameDetailsAndOpenTheTappedProfile() {
        PlayersActivity recruits = players("R");

        assertEquals("Recruits", recruits.getTitle().toString());
        // Rows are ordered by last name and shown as "last, first".
        assertEquals("Brooks, Tyler;Lee, Marcus;Miller, Jordan;", names(recruits));
        String shown = visibleText(rows(recruits));
        // Each row shows the name followed on the next line by class year and position.
        assertTrue(shown, shown.contains("Miller, Jordan\n2027 | QB"));
        // Child 2 is Miller, Jordan, given the order asserted above; the avatar image loads later
        // than the row, hence the wait.
        ImageView avatar = (ImageView) rows(recruits).getChildAt(2).findViewById(R.id.avatar);
        waitUntil(() -> avatar.getDrawable() != null);

        // Tapping Miller's row opens the profile with the same `ID` and `TYPE` extras that
        // `ProfileTest.openProfile` passes.
        rows(recruits).getChildAt(2).performClick();
        Intent profile = shadowOf(recruits).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1001", profile.getStringExtra("ID"));
        assertEquals("R", profile.getStringExtra("TYPE"));
    }

    @Test
    public void quickSearchNarrowsTheListAndCancelBringsEveryoneBack() {
        PlayersActivity recruits = players("R");
        // The lower-case query still finds "Brooks, Tyler", so matching ignores case.
        quickSearch(recruits, "brooks");
        waitUntil(() -> rows(recruits).getAdapter().getItemCount() == 1);
        assertEquals("Brooks, Tyler;", names(recruits));
        assertEquals(View.VISIBLE, recruits.findViewById(R.id.searchResultsBar).getVisibility());

        quickSearch(recruits, "nobody");
        // A search with no matches leaves the adapter empty and raises a toast instead of keeping
        // the previous results.
        waitUntil(() -> "There are no players matching that search.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(recruits).getAdapter().getItemCount());

        // The "Cancel" button sits inside the search bar and is found by its label.
        withText(recruits.findViewById(R.id.searchBar), "Cancel").performClick();
        waitUntil(() -> rows(recruits).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, recruits.findViewById(R.id.searchBar).getVisibility());
        assertEquals(View.GONE, recruits.findViewById(R.id.searchResultsBar).getVisibility());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageSelectAllStaysOffAndCancelStartsAgain() throws Exception {
        for (int i = 0; i < 1000; i++) {
            // Each saved player answers field 1 with "Pat" and field 2 with "Walker" plus i; the
            // list shows them as "Walker<i>, Pat".
            post("SavePlayer", "{\"sportID\":\"1\",\"playerType\":\"R\",\"dynamicFields\":[{\"FieldID\":\"1\",\"Answer\":\"Pat\"},"
                    + "{\"FieldID\":\"2\",\"Answer\":\"Walker" + i + "\"}]}");
        }
        PlayersActivity recruits = players("R");
        // With 1003 recruits in total, the first page holds exactly 1000 items.
        assertEquals(1000, rows(recruits).getAdapter().getItemCount());
        rows(recruits).scrollToPosition(999);
        // Scrolling to the last loaded position fetches the next page. In name order the list runs
        // Brooks, Lee, Miller, then Walker0 through Walker999 sorted as strings, so the second
        // page holds Walker997, Walker998 and Walker999.
        waitUntil(() -> rows(recruits).getAdapter().getItemCount() == 1003);
        rows(recruits).scrollToPosition(1002);
        assertTrue(names(recruits).endsWith("Walker997, Pat;Walker998, Pat;Walker999, Pat;"));
        // The plus button turns on selection mode. Pressing select-all twice leaves the count at
        // "0", and the second plus press leaves selection mode.
        recruits.findViewById(R.id.plus_button).performClick();
        recruits.findViewById(R.id.select_all_button).performClick();
        recruits.findViewById(R.id.select_all_button).performClick();
        assertEquals("0", ((TextView) recruits.findViewById(R.id.select_size_count)).getText().toString());
        recruits.findViewById(R.id.plus_button).performClick();

        quickSearch(recruits, "Walker999");
        waitUntil(() -> names(recruits).equals("Walker999, Pat;"));
        withText(recruits.findViewById(R.id.searchBar), "Cancel").performClick();
        // Cancelling returns to a fresh first page of 1000 rather than the 1003 rows loaded before
        // the search.
        waitUntil(() -> rows(recruits).getAdapter().getItemCount() == 1000);
        rows(recruits).scrollToPosition(0);
        assertTrue(names(recruits).startsWith("Brooks, Tyler;Lee, Marcus;"));
    }

    @Test
    public void savedSearchesAndGroupsListTheirPlayers() {
        PlayersActivity recruits = players("R");
        shadowOf(recruits).clickMenuItem(R.id.player_listing_search);
        View searchBar = recruits.findViewById(R.id.searchBar);
        ViewGroup popup = (ViewGroup) recruits.findViewById(R.id.popup_container);

        // "Recent" opens a popup listing saved searches and groups; choosing one empties the popup
        // again.
        withText(searchBar, "Recent").performClick();
        waitUntil(() -> popup.getChildCount() > 0);
        withText(popup, "Class of 2027 QBs").performClick();
        // The saved search "Class of 2027 QBs" matches only Miller, Jordan.
        waitUntil(() -> rows(recruits).getAdapter().getItemCount() == 1);
        assertEquals("Miller, Jordan;", names(recruits));
        assertEquals(0, popup.getChildCount());

        withText(searchBar, "Recent").performClick();
        waitUntil(() -> popup.getChildCount() > 0);
        withText(popup, "Junior Day Invites").performClick();
        waitUntil(() -> rows(recruits).getAdapter().getItemCount() == 2);
        assertEquals("Lee, Marcus;Miller, Jordan;", names(recruits));
        // When a group is chosen, its name replaces the results label.
        assertEquals("Junior Day Invites", ((TextView) recruits.findViewById(R.id.searchResultsTextView)).getText().toString());

        withText(searchBar, "Recent").performClick();
        waitUntil(() -> popup.getChildCount() > 0);
        // A second tap on "Recent" closes the popup without changing the current results or label.
        withText(searchBar, "Recent").performClick();
        assertEquals(0, popup.getChildCount());
        assertEquals("Junior Day Invites", ((TextView) recruits.findViewById(R.id.searchResultsTextView)).getText().toString());
        quickSearch(recruits, "Lee");
        waitUntil(() -> names(recruits).equals("Lee, Marcus;"));
        // A quick search replaces a saved-search or group label with "Search Results".
        assertEquals("Search Results", ((TextView) recruits.findViewById(R.id.searchResultsTextView)).getText().toString());
    }

    @Test
    public void tickedPlayersGoToBulkEmailTextAndNote() {
        PlayersActivity recruits = players("R");
        recruits.findViewById(R.id.plus_button).performClick();
        // In selection mode every row shows a check mark, and the note action stays disabled while
        // nothing is ticked.
        assertEquals(View.VISIBLE, rows(recruits).getChildAt(0).findViewById(R.id.check_mark).getVisibility());
        assertFalse(recruits.findViewById(R.id.select_note).isEnabled());

        // Tapping rows 0 and 2 ticks Brooks and Miller; in selection mode a tap toggles the tick
        // instead of opening the profile.
        rows(recruits).getChildAt(0).performClick();
        rows(recruits).getChildAt(2).performClick();
        assertEquals("2", ((TextView) recruits.findViewById(R.id.select_size_count)).getText().toString());

        recruits.findViewById(R.id.select_email).performClick();
        Intent email = shadowOf(recruits).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        // The ticked players travel as a parcelable list under "Players", in list order.
        ArrayList<Player> emailed = email.getParcelableArrayListExtra("Players");
        assertEquals("Brooks, Tyler", emailed.get(0).getName());
        assertEquals("Miller, Jordan", emailed.get(1).getName());

        recruits.findViewById(R.id.select_all_button).performClick();
        // Select-all ticks all three rows, and its label flips to "Deselect All".
        assertEquals("3", ((TextView) recruits.findViewById(R.id.select_size_count)).getText().toString());
        assertEquals("Deselect All", ((TextView) recruits.findViewById(R.id.select_text)).getText().toString());

        recruits.findViewById(R.id.select_messages).performClick();
        Intent text = shadowOf(recruits).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), text.getComponent().getClassName());
        ArrayList<TextMessageListingRecipient> texted = text.getParcelableArrayListExtra("recipients");
        assertEquals(2, texted.size()); // Marcus Lee has no cell number

        recruits.findViewById(R.id.select_note).performClick();
        Intent note = shadowOf(recruits).getNextStartedActivity();
        assertEquals(AddEditNoteActivity.class.getName(), note.getComponent().getClassName());
        // The note screen opens in create mode and receives all three ticked players.
        assertTrue(note.getBooleanExtra("new", false));
        assertEquals(3, note.getParcelableArrayListExtra("Players").size());
    }
}
