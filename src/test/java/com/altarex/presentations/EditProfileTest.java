/*
 * Robolectric tests that drive the profile edit screen: checking saved values, a hand-entered
 * school, refused input, a contact's sections, archive and delete, and row rebinding. openEdit
 * opens a profile through ProfileTest, clicks its edit menu item and builds EditProfileActivity
 * from the resulting intent. field and type locate and fill rows in the edit RecyclerView.
 * saveAndReopen clicks save and builds the profile from the intent the save starts, so each test
 * runs openEdit first, then type, then saveAndReopen. playersAfter and rebind cover the archive or
 * delete dialogs and direct adapter binding.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.presentations.activities.EditProfileActivity;
import com.altarex.presentations.activities.PlayersActivity;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.fragment.EditFragment;
import com.altarex.presentations.models.PlayerTrait;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edit screen of a player's profile: save, archive and delete. */
@Config(qualifiers = "w400dp-h2000dp")
public class EditProfileTest extends AppTestBase {

    /**
     * The profile must be fully set up before the menu click, because the edit activity is built
     * only from the intent that click starts.
     */
    static EditProfileActivity openEdit(String id, String type) throws Exception {
        ProfileActivity profile = ProfileTest.openProfile(id, type);
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        return Robolectric.buildActivity(EditProfileActivity.class, ProfileTest.next(profile)).setup().get();
    }

    /** The edit row with that field name, scrolled to. */
    static View field(Activity edit, String name) {
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.recycler);
        // Up to 20 passes, each checking the laid-out children and then scrolling down half the
        // list's height, so about ten screen heights are searched. A row matches only when its
        // text starts with the name plus a newline: "Address" would not match a row reading
        // "Address 1\n4100 Westbank Dr\n", since a space follows.
        for (int page = 0; page < 20; page++, list.scrollBy(0, list.getHeight() / 2))
            for (int i = 0; i < list.getChildCount(); i++)
                if (visibleText(list.getChildAt(i)).startsWith(name + "\n"))
                    return list.getChildAt(i);
        // Reached only when no row matched in all 20 passes.
        throw new AssertionError("No field " + name);
    }

    static ProfileActivity saveAndReopen(final EditProfileActivity edit) {
        shadowOf(edit).clickMenuItem(R.id.action_edit_save);
        // Saving completes asynchronously, so the toast is checked only once the next activity has
        // been started.
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("Nice Save!", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the intent, unlike the peek used while waiting, so a
        // later check for a started activity sees none from this save.
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // The profile fills its rows after setup, and the row lookups below need the "First Name"
        // row to be present.
        waitUntil(() -> ProfileTest.shown(profile).contains("First Name"));
        return profile;
    }

    /**
     * Writes into the row's first text box (edit_message1); it does not check whether that box is
     * visible.
     */
    static void type(Activity edit, String name, String text) {
        ((EditText) field(edit, name).findViewById(R.id.edit_message1)).setText(text);
    }

    @Test
    public void savedChangesShowOnTheProfile() throws Exception {
        EditProfileActivity edit = openEdit("1001", "R");
        assertEquals("Edit Recruit", edit.getTitle().toString());
        assertEquals("Jordan", ((EditText) field(edit, "First Name").findViewById(R.id.edit_message1)).getText().toString());
        // Only GPA and Weight change; the assertions below also show that the untouched school,
        // address, position and height survive the save.
        type(edit, "GPA", "3.9");
        type(edit, "Weight", "210");

        ProfileActivity profile = saveAndReopen(edit);
        // Two rows are joined so that one assertion covers the school and its address together.
        assertEquals("High School\nWestlake High School\nAddress 1\n4100 Westbank Dr\n",
                visibleText(ProfileTest.row(profile, "High School")) + visibleText(ProfileTest.row(profile, "Address 1")));
        assertEquals("GPA\n3.9\n", visibleText(ProfileTest.row(profile, "GPA")));
        assertEquals("Position\nQB\n", visibleText(ProfileTest.row(profile, "Position")));
        assertEquals("Height\n6'2\"\n", visibleText(ProfileTest.row(profile, "Height")));
        assertEquals("Weight\n210\n", visibleText(ProfileTest.row(profile, "Weight")));
    }

    @Test
    public void aSchoolThatIsNotListedIsEnteredByHand() throws Exception {
        EditProfileActivity edit = openEdit("1001", "R");
        // The High School row's second text box (edit_message2) is its search box, not the value
        // box.
        EditText search = (EditText) field(edit, "High School").findViewById(R.id.edit_message2);
        search.setText("Nowhere Academy");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search reply arrives asynchronously; the dialog counts as ready once its header
        // label exists.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.header_label) != null);
        ListView schools = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // For a name not on file, the list offers exactly one entry, which the next line picks.
        assertEquals(1, schools.getCount());
        shadowOf(schools).performItemClick(0);

        // After that pick, the Address 1 row's value box is visible, so the address can be typed
        // by hand.
        assertEquals(View.VISIBLE, field(edit, "Address 1").findViewById(R.id.edit_message1).getVisibility());
        type(edit, "Address 1", "9 Elm St");
        ProfileActivity profile = saveAndReopen(edit);
        assertEquals("High School\nNowhere Academy\nAddress 1\n9 Elm St\n",
                visibleText(ProfileTest.row(profile, "High School")) + visibleText(ProfileTest.row(profile, "Address 1")));
    }

    /** The alert's text after a save with the typed values, which sends nothing. */
    static String refusedSave(EditProfileActivity edit, String name, String text) {
        // The typed value stays in place afterwards, so the caller must restore it before testing
        // the next field.
        type(edit, name, text);
        shadowOf(edit).clickMenuItem(R.id.action_edit_save);
        Dialog alert = ShadowDialog.getLatestDialog();
        // peek leaves any intent queued; null here means the refused save started nothing.
        assertEquals(null, shadowOf(edit).peekNextStartedActivity());
        // Dismissing before reading lets the next save show a fresh dialog, and the dismissed
        // dialog's views still hold the message.
        alert.dismiss();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString().trim();
    }

    @Test
    public void invalidValuesAreRefusedWithTheirMessage() throws Exception {
        // Each step restores the previously broken field first, so only the newest value can cause
        // the refusal. For example, "55501" is refused as a phone number and "27" as a grad year.
        EditProfileActivity edit = openEdit("1001", "R");
        assertEquals("Please set a first and last name", refusedSave(edit, "First Name", ""));
        type(edit, "First Name", "Jordan");
        assertEquals("Email is invalid", refusedSave(edit, "Email Address", "jordan.miller"));
        type(edit, "Email Address", "jordan.miller@mail.example");
        assertEquals("Contact Number Entry Invalid", refusedSave(edit, "Home Phone", "55501"));
        type(edit, "Home Phone", "5125550142");
        assertEquals("Grad Year Invalid", refusedSave(edit, "Grad Year", "27"));
    }

    @Test
    public void aContactsSectionsStartAtTheirFields() throws Exception {
        // Type "C" opens the contact form, whose title is checked next.
        EditProfileActivity edit = openEdit("1006", "C");
        assertEquals("Edit Contact", edit.getTitle().toString());
        String shown = visibleText(edit.findViewById(R.id.recycler));
        // The shown text is passed as the failure message, so a mismatch prints what was on
        // screen.
        assertTrue(shown, shown.contains("Registration Date\n08/01/2026\nContact Information\nOrganization\n"));
    }

    /**
     * Each button is tapped twice: first answered with the negative button, which must start
     * nothing, then confirmed with the positive button, which starts the players list.
     */
    static String playersAfter(String id, String button) throws Exception {
        final EditProfileActivity edit = openEdit(id, "R");
        ProfileTest.find(edit.findViewById(android.R.id.content), button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(null, shadowOf(edit).peekNextStartedActivity());
        ProfileTest.find(edit.findViewById(android.R.id.content), button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        final PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // Waiting for "Brooks" ensures the list has loaded, so the missing "Miller" checked by
        // callers is not just an empty list.
        waitUntil(() -> visibleText(players.findViewById(R.id.players_recycler_view)).contains("Brooks"));
        return visibleText(players.findViewById(R.id.players_recycler_view));
    }

    @Test
    public void archivedPlayerLeavesTheList() throws Exception {
        String shown = playersAfter("1001", "Archive");
        assertFalse(shown, shown.contains("Miller"));
    }

    @Test
    public void deletedPlayerLeavesTheList() throws Exception {
        String shown = playersAfter("1001", "Delete");
        assertFalse(shown, shown.contains("Miller"));
    }

    /** The edit row's holder, bound again to the trait with that field name. */
    static TextView rebind(EditAdapter adapter, EditAdapter.ViewHolder holder, String name) {
        // Binds every position whose trait has that field name, so with duplicates the last one
        // wins; with no match the holder is left as it was.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getmPlayerTrait().get(i).getFieldName().equals(name))
                adapter.onBindViewHolder(holder, i);
        // undedit_able is the row's read-only text, which shows an answer that cannot be edited.
        return (TextView) holder.itemView.findViewById(R.id.undedit_able);
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnField() throws Exception {
        EditProfileActivity edit = openEdit("1001", "R");
        View row = field(edit, "First Name");
        EditAdapter.ViewHolder holder = (EditAdapter.ViewHolder) ((RecyclerView) edit.findViewById(R.id.recycler)).getChildViewHolder(row);
        EditAdapter adapter = ((EditFragment) edit.getFragmentManager().findFragmentById(R.id.fragment_container)).getAdapter();
        // Binding unrelated traits into the First Name holder in turn mimics recycling, and
        // nothing set by an earlier bind may remain.
        rebind(adapter, holder, "CEEB Code");
        rebind(adapter, holder, "Photo");
        assertEquals(View.GONE, row.findViewById(R.id.chkIos).getVisibility());

        // Choice rows whose choices the reply left out show their answer as text
        for (String type : new String[]{"R", "C", "Q"})
            adapter.getmPlayerTrait().add(new PlayerTrait("Answer " + type, "9" + type, "Choice " + type, type, "0", "false", "false", "null", "C", ""));
        // Each rebind returns the read-only text, which must hold that trait's own answer.
        assertEquals("Answer R", rebind(adapter, holder, "Choice R").getText().toString());
        assertEquals("Answer C", rebind(adapter, holder, "Choice C").getText().toString());
        assertEquals("Answer Q", rebind(adapter, holder, "Choice Q").getText().toString());
    }
}
