/*
 * Robolectric tests that drive the login screen, the home screen and the sport picker through
 * their real views, then check the started intents, the toasts and the saved preferences. Each
 * test builds its activities from the intent the previous screen started. Most tests first log in,
 * either by typing into the login form or by calling logInAsCoach. Replies arrive asynchronously,
 * so every step that needs backend data waits with waitUntil before asserting. The private helpers
 * at the end fill the login form, log in and return the next intent, pick a sport from the list,
 * and read the choose-sport menu item.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.presentations.activities.ConversationActivity;
import com.altarex.presentations.activities.DutiesActivity;
import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.activities.NavigationActivity;
import com.altarex.presentations.activities.PlayersActivity;
import com.altarex.presentations.activities.TextMessagesActivity;
import com.altarex.presentations.models.TextMessageListingRecipient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginAndHomeTest extends AppTestBase {

    @Test
    public void coachLogsInAndTheNavigationScreenOpens() {
        // Logging in starts the next screen only once the saved "token" preference is non-empty,
        // so the test waits on that and only then reads the started intent.
        final MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_text_field)).setText("coach");
        ((EditText) login.findViewById(R.id.password_text_field)).setText("password");
        login.findViewById(R.id.login_button).performClick();

        waitUntil(() -> savedPreference("token").length() > 0);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", savedPreference("coachID"));
    }

    @Test
    public void emptyFieldsPromptAndAWrongPasswordShowsTheBackendsMessage() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds a username, a password and the toast expected when login is tapped with
        // them. For example, an empty username with "password" gives "Enter username".
        String[][] prompts = {{"", "", "Enter username and password"}, {"", "password", "Enter username"}, {"coach", "", "Enter password"}};
        for (String[] prompt : prompts) {
            tapLogin(login, prompt[0], prompt[1]);
            // These prompts come back without any wait, so they are raised before any request is
            // sent.
            assertEquals(prompt[2], ShadowToast.getTextOfLatestToast());
        }
        tapLogin(login, "coach", "wrong");
        // The wrong-password message comes from the backend reply, so it needs a wait; afterwards
        // nothing is started and the token stays empty.
        waitUntil(() -> "Incorrect user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", savedPreference("token"));
    }

    @Test
    public void playerLogsInAndTheConversationWithThePlayerOpens() {
        // A player account lands directly on its own conversation instead of the navigation
        // screen.
        Intent next = logIn("jmiller", "recruit2027");
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
        assertEquals("Jordan Miller", conversation.getTitle().toString());
        // Messages load after the activity is set up, so the test waits for the newest one before
        // checking the older one.
        waitUntil(() -> screen(conversation).contains("Got it, see you Saturday!"));
        assertTrue(screen(conversation).contains("Great game Friday, Jordan!"));
    }

    @Test
    public void aSavedTokenSkipsTheLoginScreen() throws Exception {
        // With a token already saved, a freshly built login screen forwards itself to navigation
        // in setup, with no tap.
        logInAsCoach();
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NavigationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offAnEmulatorWithoutPlayServicesTheErrorShowsAndLoginDoesNotGoOn() throws Exception {
        // The Build fields are set to a physical device's values so the app does not treat the run
        // as an emulator, and then the Play services check shows its error dialog.
        ShadowBuild.setFingerprint("google/oriole/oriole:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setProduct("oriole");
        logInAsCoach();
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play services"));
        tapLogin(login, "coach", "password");
        // The looper is drained so that any login work queued by the tap would have run. No
        // progress dialog and no started activity show that login stopped.
        shadowOf(login.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aCoachWithSeveralSportsPicksOneAndSwitchesItFromTheMenu() {
        // "coach" has several sports, so the navigation screen asks for one before anything else.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, logIn("coach", "password")).setup().get();
        pickSport(home, "Women's Soccer");
        assertEquals("2", savedPreference("sportID"));
        assertEquals("Women's Soccer", savedPreference("sportName"));
        // Once a sport is chosen, the menu item for changing it becomes visible.
        assertTrue(chooseSportShows(home));

        // The menu item reopens the same sport list, and a second pick overwrites both sportID and
        // sportName.
        shadowOf(home).clickMenuItem(R.id.choose_sport);
        pickSport(home, "Football");
        assertEquals("1", savedPreference("sportID"));
        assertEquals("Football", savedPreference("sportName"));
    }

    @Test
    public void theSportListTurnedWithTheScreenBelongsToTheNewScreen() {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, logIn("coach", "password")).setup();
        // The activity is recreated only after the list has loaded, so the old list's rows exist
        // before the screen turns.
        waitUntil(() -> controller.get().findViewById(android.R.id.list) != null && screen(controller.get()).contains("Football"));
        NavigationActivity turned = controller.recreate().get();
        // The screen is read so the recreated list is laid out and has child views.
        screen(turned);
        // The first row's context must be the recreated activity and not the destroyed one, and
        // picking from it must still save the sport.
        assertSame(turned, ((ListView) turned.findViewById(android.R.id.list)).getChildAt(0).getContext());
        pickSport(turned, "Women's Soccer");
        assertEquals("2", savedPreference("sportID"));
    }

    @Test
    public void aCoachWithOneSportHasItChosenSilently() {
        // "mreyes" has a single sport. It is saved without showing the list, and the choose-sport
        // item stays hidden.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, logIn("mreyes", "reyes2026")).setup().get();
        waitUntil(() -> savedPreference("sportID").length() > 0);
        assertEquals("Football", savedPreference("sportName"));
        assertNull(home.findViewById(android.R.id.list));
        assertFalse(chooseSportShows(home));
    }

    @Test
    public void aTextNotificationOpensItsConversationOnlyOnce() throws Exception {
        logInAsCoach();
        // As the push listener builds the notification's intent
        Intent tap = new Intent(context(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("recipient", new TextMessageListingRecipient("R", "1001", "Miller, Jordan", null));
        // The login screen built with the notification's intent starts two activities in order:
        // first the recipient's conversation, then navigation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent conversation = next(controller.get());
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("1001", conversation.<TextMessageListingRecipient>getParcelableArrayListExtra("recipients").get(0).getReceiverID());
        assertEquals(NavigationActivity.class.getName(), next(controller.get()).getComponent().getClassName());

        // After a pause, stop, restart and resume the recipient extra is not acted on again, so no
        // third activity is started.
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        logInAsCoach();
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Logout clears the token before it starts the login screen. The login screen built from
        // that intent therefore stays put instead of forwarding to navigation.
        shadowOf(home).clickMenuItem(R.id.logout);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("", savedPreference("token"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theHomeButtonsOpenTheirScreens() throws Exception {
        logInAsCoach();
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The buttons are the children of the first view inside the content frame, in the order of
        // the table below.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Each row holds a button label, the activity it opens and its "TYPE" extra. The four
        // player lists differ only by type code, and the other two screens send no type, which
        // reads back as null.
        Object[][] expected = {{"Recruits", PlayersActivity.class, "R"}, {"Roster", PlayersActivity.class, "O"},
                {"Alumni", PlayersActivity.class, "A"}, {"Contacts", PlayersActivity.class, "C"},
                {"Text Messages", TextMessagesActivity.class, null}, {"Duties", DutiesActivity.class, null}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], ((TextView) buttons.getChildAt(i)).getText().toString());
            buttons.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][1]).getName(), next.getComponent().getClassName());
            assertEquals(expected[i][2], next.getStringExtra("TYPE"));
        }
    }

    /**
     * This helper only types and taps; it does not wait for any reply, so callers wait for
     * whatever outcome they expect.
     */
    private static void tapLogin(MainActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username_text_field)).setText(username);
        ((EditText) login.findViewById(R.id.password_text_field)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Logs in on the login screen and gives the screen that it opens. */
    private static Intent logIn(String username, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapLogin(login, username, password);
        // peekNextStartedActivity leaves the intent in place while waiting, and
        // getNextStartedActivity then takes it off.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static void pickSport(NavigationActivity home, String sport) {
        // The list is built after the sports arrive, so the helper waits for both the list view
        // and the sport's text.
        waitUntil(() -> home.findViewById(android.R.id.list) != null && screen(home).contains(sport));
        assertEquals("Choose Sport", ((TextView) home.findViewById(R.id.header_label)).getText().toString());
        ListView list = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(sport)) {
                // The child index is passed as both the position and the id. The looper is then
                // drained so the selection is handled before returning.
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(home.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test if no visible row contains the sport.
        throw new AssertionError(sport + " is not in the list");
    }

    private static boolean chooseSportShows(NavigationActivity home) {
        // Visibility is read from the toolbar's menu, so this reflects whether the option is
        // offered and not whether the menu is open.
        return ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.choose_sport).isVisible();
    }
}
