/*
 * Robolectric tests of texting: the inbox of each player's latest text, paging through it,
 * starting new and bulk conversations, recipient checks that block some players, refused sends,
 * and the push token sent with log-in. Most tests log in as a coach and sometimes add players or
 * texts through post calls first. They then build TextMessagesActivity or ConversationActivity and
 * wait on views that fill in as loads finish. The open, send, rows and conversationStartedBy
 * helpers from ConversationTest start and drive conversations, either from given recipients or
 * from the intent an activity starts.
 */
package com.altarex.presentations;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.presentations.activities.ConversationActivity;
import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.activities.PlayersActivity;
import com.altarex.presentations.activities.TextMessagesActivity;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.utils.RecipientChip;
import com.altarex.presentations.utils.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.altarex.presentations.ConversationTest.conversationStartedBy;
import static com.altarex.presentations.ConversationTest.open;
import static com.altarex.presentations.ConversationTest.rows;
import static com.altarex.presentations.ConversationTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextMessagesTest extends AppTestBase {

    static String shown(View view, int id) {
        // Returns the text of the TextView with this id found inside the given view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theInboxShowsEachPlayersLatestTextWithItsMarksBalanceFiltersAndSearch() throws Exception {
        logInAsCoach();
        TextMessagesActivity inbox = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        RecyclerView rows = inbox.findViewById(R.id.text_recipients_recycler_view);
        // Brings the list to two rows before they are read by position.
        rows(inbox, R.id.text_recipients_recycler_view, 2);
        assertRowsFillTheList(inbox, R.id.text_recipients_recycler_view);
        // Jordan's row comes first and Tyler's second; the assertions below rely on that order.
        View jordan = rows.getChildAt(0), tyler = rows.getChildAt(1);
        assertEquals("Got it, see you Saturday!", shown(jordan, R.id.messageTextView));
        // Jordan's row is marked with a light blue background.
        assertEquals(context().getResources().getColor(R.color.light_blue), ((ColorDrawable) jordan.getBackground()).getColor());
        assertEquals("Potential Violation Tyler, camp registration is open.", shown(tyler, R.id.messageTextView));
        // Tyler's flagged text is prefixed with Potential Violation, and his avatar is swapped for
        // the error drawable.
        assertEquals(R.drawable.error, shadowOf(((ImageView) tyler.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        // The balance line fills in separately, so it is waited for.
        waitUntil(() -> shown(inbox.getWindow().getDecorView(), R.id.balanceTextView).equals("500 more texts this month"));

        inbox.findViewById(R.id.rosterButtonTextNav).performClick();
        // The roster tab has no texts, so it shows its empty-list message.
        waitUntil(() -> shown(inbox.getWindow().getDecorView(), R.id.no_results_text_view).equals("Nothing here yet, start texting!"));
        inbox.findViewById(R.id.recruitsButtonTextNav).performClick();
        // Switching back to recruits restores the two rows.
        waitUntil(() -> rows.getChildCount() == 2);

        shadowOf(inbox).clickMenuItem(R.id.action_text_listing_search);
        EditText search = inbox.findViewById(R.id.searchBarEditText);
        search.setText("Brooks");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> rows.getChildCount() == 1 && shown(rows.getChildAt(0), R.id.nameTextView).equals("Tyler Brooks"));
        ViewGroup resultsBar = inbox.findViewById(R.id.searchResultsBar);
        // The second child of the results bar clears the search, bringing both rows back in their
        // first order.
        resultsBar.getChildAt(1).performClick();
        waitUntil(() -> rows.getChildCount() == 2 && shown(rows.getChildAt(0), R.id.nameTextView).equals("Jordan Miller"));
        assertEquals("Tyler Brooks", shown(rows.getChildAt(1), R.id.nameTextView));
    }

    @Test
    public void theInboxLoadsTheNext50WhenTheLastRowShows() throws Exception {
        logInAsCoach();
        StringBuilder recipients = new StringBuilder();
        for (int i = 1; i <= 50; i++) {
            // Each new player gets a cell number so that one SaveSms can text all 50, while the
            // loop collects their IDs into its recipient list.
            String id = post("SavePlayer", "{\"sportID\":\"1\",\"playerType\":\"O\",\"dynamicFields\":[{\"FieldID\":\"1\",\"Answer\":\"Pat\"},"
                    + "{\"FieldID\":\"2\",\"Answer\":\"Walker" + i + "\"},{\"FieldID\":\"16\",\"Answer\":\"5125550100\"}]}")
                    .getJSONArray("Result").getJSONObject(0).getString("result");
            recipients.append(i > 1 ? "," : "").append("{\"Type\":\"O\",\"ReceiverID\":\"").append(id).append("\"}");
        }
        post("SaveSms", "{\"sportId\":\"1\",\"message\":\"Team meeting at 3\",\"coachName\":\"Dana Whitfield\",\"SelectedRecipients\":[" + recipients + "]}");
        TextMessagesActivity inbox = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        RecyclerView rows = inbox.findViewById(R.id.text_recipients_recycler_view);
        // The first load stops at 50 rows even though 52 conversations exist.
        rows(inbox, R.id.text_recipients_recycler_view, 50);

        // Showing the last of those 50 rows triggers the next load, after which the adapter holds
        // 52 rows.
        rows.scrollToPosition(49);
        waitUntil(() -> rows.getAdapter().getItemCount() == 52);
        rows.scrollToPosition(51);
        // The last page reaches the older Tyler Brooks conversation.
        waitUntil(() -> visibleText(rows).contains("Tyler Brooks"));
    }

    @Test
    public void aNewMessageGoesToPlayersFoundByNameOrGroupOnceFlaggedOnesAreRemoved() throws Exception {
        logInAsCoach();
        TextMessagesActivity inbox = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        shadowOf(inbox).clickMenuItem(R.id.action_text_new_message);
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        // A new message starts with no extras, and the screen is titled New Message.
        assertNull(intent.getExtras());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertEquals("New Message", conversation.getTitle());
        RecipientChip chips = conversation.findViewById(R.id.recipient_chip);

        conversation.findViewById(R.id.groups_button).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitUntil(() -> chips.getObjects().size() == 1);

        EditText search = conversation.findViewById(R.id.search_edit_text);
        search.setText("Brooks");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = conversation.findViewById(R.id.search_results_list_view);
        // A name search lists only Tyler Brooks, and tapping him adds a second chip.
        waitUntil(() -> found.getChildCount() == 1 && visibleText(found).equals("Tyler Brooks\n"));
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitUntil(() -> chips.getObjects().size() == 2);

        send(conversation, "Junior day is Saturday");
        TextView warning = conversation.findViewById(R.id.warning_text_view);
        // Sending with both chips is stopped by a warning that one recruit cannot be texted.
        waitUntil(() -> warning.getText().toString().equals("1 recruit - cannot send a text to sophomores or freshmen"));
        conversation.findViewById(R.id.remove_button).performClick();
        waitUntil(() -> chips.getObjects().size() == 1);
        // Remove drops the flagged recipient, leaving Jordan Miller with ID 1001.
        assertEquals("1001", ((TextMessageListingRecipient) chips.getObjects().get(0)).getReceiverID());

        conversation.findViewById(R.id.send_button).performClick();
        assertTrue(rows(conversation, R.id.conversation_recycler_view, 5).contains("Junior day is Saturday"));
        // The second send goes through, and the screen becomes Jordan's conversation, titled with
        // his name.
        assertEquals("Jordan Miller", conversation.getTitle());
    }

    @Test
    public void aBulkTextDropsTheFlaggedRecipientsAndReachesTheRest() throws Exception {
        logInAsCoach();
        // As PlayersActivity's bulk text passes the players it lists
        ConversationActivity conversation = open(new TextMessageListingRecipient("R", "1001", "Miller, Jordan", null),
                new TextMessageListingRecipient("R", "1002", "Brooks, Tyler", null),
                new TextMessageListingRecipient("O", "1004", "Johnson, Caleb", null)).get();
        // The title names the first recipient and counts the rest: three recipients give "and 2
        // others", which becomes "and 1 other" after the removal.
        assertEquals("Jordan Miller and 2 others", conversation.getTitle());
        TextView remove = conversation.findViewById(R.id.remove_button);
        // The remove button appears only after a wait.
        waitUntil(() -> remove.getVisibility() == View.VISIBLE);
        assertEquals("Remove this recruit", remove.getText().toString());
        remove.performClick();
        assertEquals("Jordan Miller and 1 other", conversation.getTitle());

        send(conversation, "Film at 6");
        waitUntil(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        // A bulk send shows its toast and finishes the screen.
        assertTrue(conversation.isFinishing());
        TextMessagesActivity inbox = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        String inboxRows = rows(inbox, R.id.text_recipients_recycler_view, 3);
        // Caleb received the text and Tyler, who was removed, did not; the rows' text serves as
        // the failure message.
        assertTrue(inboxRows, inboxRows.contains("Caleb Johnson\nFilm at 6") && !inboxRows.contains("Tyler Brooks\nFilm at 6"));
    }

    @Test
    public void aBulkTextCutDownToOnePlayerShowsThatPlayersConversation() throws Exception {
        logInAsCoach();
        PlayersActivity recruits = PlayersTest.players("R");
        recruits.findViewById(R.id.plus_button).performClick();
        recruits.findViewById(R.id.select_all_button).performClick();
        // Selects every listed recruit and starts a bulk text with them.
        recruits.findViewById(R.id.select_messages).performClick();
        ConversationActivity conversation = conversationStartedBy(recruits).get();
        TextView remove = conversation.findViewById(R.id.remove_button);
        waitUntil(() -> remove.getVisibility() == View.VISIBLE);
        // Removing the flagged recruit leaves one player, so the send below shows that player's
        // conversation.
        remove.performClick();

        send(conversation, "Film at 6");
        assertTrue(rows(conversation, R.id.conversation_recycler_view, 5).contains("Film at 6"));
        assertEquals("Jordan Miller", conversation.getTitle());
    }

    @Test
    public void aTextTheBackendRefusesShowsItsMessage() throws Exception {
        logInAsCoach();
        ConversationActivity conversation = open(new TextMessageListingRecipient("R", "1003", "Marcus Lee", null)).get();
        send(conversation, "Call me");
        // The refusal text comes back as a toast, since recruit 1003 has no cell number.
        waitUntil(() -> "None of the recipients has a cell phone number".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused send the draft stays in the message box.
        assertEquals("Call me", ((TextView) conversation.findViewById(R.id.message_edit_text)).getText().toString());
    }

    @Test
    public void theRegisteredPushTokenGoesWithTheLogIn() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent registration = shadowOf(login).getNextStartedService();
        // The login screen starts the registration service, which is run here directly so that a
        // device token gets saved.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        waitUntil(() -> savedPreference("deviceToken").length() > 0);
        String token = savedPreference("deviceToken");

        ((EditText) login.findViewById(R.id.username_text_field)).setText("coach");
        ((EditText) login.findViewById(R.id.password_text_field)).setText("password");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> savedPreference("token").length() > 0);
        // Logging in leaves the stored device token unchanged.
        assertEquals(token, savedPreference("deviceToken"));
    }

    @Test
    public void aPlayerWithOneNameIsListedAndChippedByThatName() throws Exception {
        logInAsCoach();
        // Empties FieldID 1 of player 1004, Caleb Johnson, leaving only his last name, and texts
        // him so he appears in the inbox.
        post("UpdatePlayer", "{\"playerID\":\"1004\",\"dynamicFields\":[{\"FieldID\":\"1\",\"Answer\":\"\"}]}");
        post("SaveSms", "{\"sportId\":\"1\",\"message\":\"Team meeting at 3\",\"coachName\":\"Dana Whitfield\",\"SelectedRecipients\":[{\"Type\":\"O\",\"ReceiverID\":\"1004\"}]}");
        TextMessagesActivity inbox = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        // The inbox row shows only Johnson above the text.
        assertTrue(rows(inbox, R.id.text_recipients_recycler_view, 3).contains("Johnson\nTeam meeting at 3"));

        shadowOf(inbox).clickMenuItem(R.id.action_text_new_message);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        EditText search = conversation.findViewById(R.id.search_edit_text);
        search.setText("Johnson");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView found = conversation.findViewById(R.id.search_results_list_view);
        waitUntil(() -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        RecipientChip chips = conversation.findViewById(R.id.recipient_chip);
        waitUntil(() -> chips.getObjects().size() == 1);
        // The chip shows the last name followed by the comma that would otherwise precede the
        // first name.
        assertEquals("Johnson,", ((TextView) chips.getChips().get(0).findViewById(R.id.chip_name)).getText().toString());
    }
}
