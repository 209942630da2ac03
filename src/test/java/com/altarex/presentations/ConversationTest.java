/*
 * Runs the conversation screen end to end under Robolectric, from every way the tests open it: an
 * inbox row, an explicit recipient list, an interaction's extras and a tapped push notification.
 * The tests check row order, paging, sending, resending and deleting texts, and the media
 * gallery's paging, video and share paths. The helpers follow the intents the activities start
 * into new controllers, and wait until the list has bound enough rows before reading its visible
 * text. Tests that read conversation data call logInAsCoach before building any screen, because
 * setup() already starts the screen's requests; the gallery-only tests skip it and load media that
 * does not exist.
 */
package com.altarex.presentations;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.altarex.presentations.activities.ConversationActivity;
import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.activities.MediaDetailActivity;
import com.altarex.presentations.activities.TextMessagesActivity;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.utils.AltaRexGcmListenerService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationTest extends AppTestBase {

    /** The rows shown once the list holds at least that many. */
    static String rows(Activity activity, int listId, int atLeast) {
        // Waits for the adapter count and for at least one attached child, because the adapter can
        // report items before any row is laid out, and reading text then would give nothing. Only
        // attached rows are read, so a caller asks for the count it needs before searching the
        // text.
        RecyclerView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter().getItemCount() >= atLeast && list.getChildCount() > 0);
        return visibleText(list);
    }

    static RecyclerView messages(Activity activity) {
        return activity.findViewById(R.id.conversation_recycler_view);
    }

    /** The conversation screen started with the recipients, as ProfileActivity and the others start it. */
    static ActivityController<ConversationActivity> open(TextMessageListingRecipient... recipients) {
        // putParcelableArrayListExtra takes an ArrayList, so the varargs array is copied into one;
        // the screen reads the recipients under the "recipients" key.
        Intent intent = new Intent(context(), ConversationActivity.class)
                .putParcelableArrayListExtra("recipients", new ArrayList<>(Arrays.asList(recipients)));
        // setup() runs the activity through create, start, resume and visible, so the screen has
        // already begun loading when the controller is returned.
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
    }

    static ActivityController<ConversationActivity> conversationStartedBy(Activity from) {
        // Skips the other activities started first, in start order. If no conversation was
        // started, getNextStartedActivity returns null and getComponent throws, so the loop cannot
        // spin forever.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(ConversationActivity.class.getName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return Robolectric.buildActivity(ConversationActivity.class, next).setup();
    }

    /**
     * The text is set before the click so the send handler finds it in the field.
     */
    static void send(Activity conversation, String message) {
        ((EditText) conversation.findViewById(R.id.message_edit_text)).setText(message);
        conversation.findViewById(R.id.send_button).performClick();
    }

    /**
     * Base64 image data posted as the media of a picture message in
     * aPictureOpensTheConversationsMediaToSwipeAndShare.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Type "R" with receiver ID "1001" is the pair the SaveSms and SaveMMS posts address, so texts
     * posted in a test land in this recipient's conversation.
     */
    static final TextMessageListingRecipient JORDAN = new TextMessageListingRecipient("R", "1001", "Jordan Miller", null);

    @Test
    public void aRowOpensItsConversationNewestAtTheBottomAndLeavingMarksItRead() throws Exception {
        logInAsCoach();
        ActivityController<TextMessagesActivity> inbox = Robolectric.buildActivity(TextMessagesActivity.class).setup();
        RecyclerView rows = inbox.get().findViewById(R.id.text_recipients_recycler_view);
        // The inbox needs at least two rows bound before its first row's background can be
        // checked.
        rows(inbox.get(), R.id.text_recipients_recycler_view, 2);
        int unread = context().getResources().getColor(R.color.light_blue);
        assertEquals(unread, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());

        inbox.get().showConversationActivity(0);
        // Pausing and stopping the inbox lets the later restart().resume() run its resume path
        // again, where the read state is expected to refresh.
        inbox.pause().stop();
        ActivityController<ConversationActivity> conversation = conversationStartedBy(inbox.get());
        assertEquals("Jordan Miller", conversation.get().getTitle());
        // The four seeded texts; each indexOf pair checks that the older text comes first in the
        // read text, newest at the bottom.
        String shown = rows(conversation.get(), R.id.conversation_recycler_view, 4);
        assertTrue(shown, shown.indexOf("Great game Friday") < shown.indexOf("Thanks Coach!"));
        assertTrue(shown, shown.indexOf("campus map") < shown.indexOf("Got it, see you Saturday!"));
        RecyclerView.LayoutManager layout = messages(conversation.get()).getLayoutManager();
        // A view at position 3, the last of four, is only laid out when the list is scrolled to
        // its end.
        assertTrue(layout.findViewByPosition(3) != null);

        conversation.pause().stop().destroy();
        inbox.restart().resume();
        waitUntil(() -> ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor() != unread);
        assertTrue(visibleText(rows.getChildAt(0)).contains("Jordan Miller"));
    }

    @Test
    public void scrollingToTheTopLoadsTheOlderPage() throws Exception {
        logInAsCoach();
        // 47 new texts plus the four seeded ones make 51. The first page is expected to hold 50,
        // so the newest, "Text 47", shows, and the oldest seeded text is left for the next page.
        for (int i = 1; i <= 47; i++) {
            post("SaveSms", "{\"sportId\":\"1\",\"message\":\"Text " + i + "\",\"SelectedRecipients\":[{\"Type\":\"R\",\"ReceiverID\":\"1001\"}]}");
        }
        ActivityController<ConversationActivity> conversation = open(JORDAN);
        RecyclerView list = messages(conversation.get());
        assertTrue(rows(conversation.get(), R.id.conversation_recycler_view, 50).contains("Text 47"));

        // Reaching the top should load the older page, so the count goes from 50 to 51.
        list.scrollToPosition(0);
        waitUntil(() -> list.getAdapter().getItemCount() == 51);
        // Putting the older text at the top moves the old first row down, so the list scrolls to
        // the new top again before its text is checked.
        list.scrollToPosition(0);
        waitUntil(() -> visibleText(list).contains("Great game Friday"));
    }

    @Test
    public void anInteractionOpensItsCoachsConversationAtThatText() throws Exception {
        logInAsCoach();
        // As InteractionFragment opens it: the profile's "First Last" name, the text and its coach
        Intent intent = new Intent(context(), ConversationActivity.class)
                .putParcelableArrayListExtra("recipients", new ArrayList<>(Arrays.asList(
                        new TextMessageListingRecipient("O", "1004", "Caleb Johnson", null))))
                .putExtra("scrollTo", "708").putExtra("coachID", "102").putExtra("coachName", "Coach Reyes");
        // The "scrollTo" extra names the text to show, and "coachName" becomes the action bar
        // subtitle checked below.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();

        assertTrue(rows(conversation, R.id.conversation_recycler_view, 1).contains("Lift moved to 6 AM tomorrow."));
        assertEquals("Caleb Johnson", conversation.getTitle());
        assertEquals("Coach Reyes", conversation.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aSentTextOrPictureShowsInTheConversationAndTheInbox() throws Exception {
        logInAsCoach();
        ConversationActivity conversation = open(JORDAN).get();
        RecyclerView list = messages(conversation);
        // All four seeded rows must be bound before the sent text can become row five.
        rows(conversation, R.id.conversation_recycler_view, 4);
        assertRowsFillTheList(conversation, R.id.conversation_recycler_view);

        send(conversation, "Bus leaves at 7");
        // Sending adds one item, so the count goes from 4 to 5 and the new text sits at the last
        // position, 4.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(visibleText(list.getLayoutManager().findViewByPosition(4)).contains("Bus leaves at 7"));
        // A new inbox built after the send is expected to show the sent text in that recipient's
        // row.
        TextMessagesActivity inbox = Robolectric.buildActivity(TextMessagesActivity.class).setup().get();
        assertTrue(rows(inbox, R.id.text_recipients_recycler_view, 2).contains("Bus leaves at 7"));

        conversation.findViewById(R.id.attach_button).performClick();
        // The attach button starts a picker for a result; its request intent is needed to deliver
        // the result.
        Intent pick = shadowOf(conversation).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://pictures/1");
        // The provider registered for the "pictures" authority reports the picked URI's type as
        // image/png; the input stream gives the resolver three bytes to read.
        ShadowContentResolver.registerProviderInternal("pictures", new Pictures());
        shadowOf(conversation.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(conversation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The picture arrives as a sixth item, at position 5.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        ViewGroup thumbnails = list.getLayoutManager().findViewByPosition(5).findViewById(R.id.outgoingLinearLayout);
        ((ViewGroup) thumbnails.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the new row's first thumbnail starts the media screen. The provider said
        // image/png, and the first entry of its "mediaURLs" extra is expected to say "png".
        HashMap sent = (HashMap) ((ArrayList) shadowOf(conversation).getNextStartedActivity().getSerializableExtra("mediaURLs")).get(0);
        assertEquals("png", sent.get("mimeType"));
    }

    /** A picker's content provider: the picked picture is a PNG. */
    public static class Pictures extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void tappingAFailedTextResendsIt() throws Exception {
        logInAsCoach();
        // Recipient "1002"'s seeded conversation holds a failed text, which shows the resend hint,
        // and the screen also shows a warning line.
        ConversationActivity conversation = open(new TextMessageListingRecipient("R", "1002", "Brooks, Tyler", null)).get();
        assertTrue(rows(conversation, R.id.conversation_recycler_view, 1).contains("Tap to Resend"));
        waitUntil(() -> ((TextView) conversation.findViewById(R.id.warning_text_view)).getText().toString().contains("class of 2029"));

        // Tapping the failed row resends it; the hint goes away once the resend succeeds.
        messages(conversation).getChildAt(0).performClick();
        waitUntil(() -> !visibleText(messages(conversation)).contains("Tap to Resend"));
    }

    @Test
    public void longPressedTextsAreDeleted() throws Exception {
        logInAsCoach();
        ConversationActivity conversation = open(JORDAN).get();
        rows(conversation, R.id.conversation_recycler_view, 4);
        RecyclerView list = messages(conversation);

        // Position 2 is an outgoing row and position 3 an incoming one, hence the two avatar
        // layout ids.
        View map = list.getLayoutManager().findViewByPosition(2), reply = list.getLayoutManager().findViewByPosition(3);
        // The first long press selects the row, and its avatar background turns blue; the
        // unselected reply keeps another color.
        map.performLongClick();
        int blue = context().getResources().getColor(R.color.blue);
        assertEquals(blue, ((GradientDrawable) map.findViewById(R.id.outgoingAvatarRelativeLayout).getBackground()).getColor().getDefaultColor());
        assertNotEquals(blue, ((GradientDrawable) reply.findViewById(R.id.incomingAvatarRelativeLayout).getBackground()).getColor().getDefaultColor());
        // The second long press adds the reply to the selection, and the delete action removes
        // both, so four rows become two.
        reply.performLongClick();
        shadowOf(conversation).clickMenuItem(R.id.action_delete_messages);

        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        String shown = visibleText(list);
        assertFalse(shown, shown.contains("campus map") || shown.contains("Got it, see you Saturday!"));
    }

    @Test
    public void aPictureOpensTheConversationsMediaToSwipeAndShare() throws Exception {
        logInAsCoach();
        // The picture message makes a fifth item, so the test waits below for five rows.
        post("SaveMMS", "{\"sportId\":\"1\",\"message\":\"Depth chart\",\"coachName\":\"Dana Whitfield\",\"mimeType\":\"image/png\","
                + "\"base64stringMedia\":\"" + PNG + "\",\"SelectedRecipients\":[{\"Type\":\"R\",\"ReceiverID\":\"1001\"}]}");
        ConversationActivity conversation = open(JORDAN).get();
        RecyclerView list = messages(conversation);
        rows(conversation, R.id.conversation_recycler_view, 5);
        String before = visibleText(list);

        ViewGroup thumbnails = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.outgoingLinearLayout);
        ((ViewGroup) thumbnails.getChildAt(0)).getChildAt(0).performClick();
        // Opening the gallery must not change the rows. Rebinding every row and letting queued
        // work run shows whether the read text is still the same.
        Intent gallery = shadowOf(conversation).getNextStartedActivity();
        list.getAdapter().notifyDataSetChanged();
        waitUntil(() -> true);
        assertEquals(before, visibleText(list));

        ActivityController<MediaDetailActivity> controller = Robolectric.buildActivity(MediaDetailActivity.class, gallery).setup();
        MediaDetailActivity media = controller.get();
        ViewPager pager = media.findViewById(R.id.media_view_pager);
        TextView date = media.getSupportActionBar().getCustomView().findViewById(R.id.subtitle_text_view);
        // The pager opens on index 1, the tapped picture's place among the conversation's media.
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> date.getText().toString().startsWith("Dec 14"));

        ImageView map = (ImageView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
        // Each poll moves the main looper's clock forward 100 ms, so callbacks posted with a delay
        // get to run.
        waitUntil(() -> { // Picasso hands its images over after a short delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return map.getDrawable() != null;
        });
        // The media store URI the share is expected to write the picture to; registering an output
        // stream lets that write succeed in the shadow resolver.
        Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"); // the device's media store
        shadowOf(media.getContentResolver()).registerOutputStream(saved, new ByteArrayOutputStream());
        // Sharing first asks for storage permission. The test pauses the screen, grants the
        // request and answers with two zeros, which is PERMISSION_GRANTED for the two requested
        // permissions, then resumes it.
        shadowOf(media).clickMenuItem(R.id.action_share_media);
        ShadowActivity.PermissionsRequest asked = shadowOf(media).getLastRequestedPermission();
        controller.pause(); // the permission dialog is over the screen; the coach allows storage
        shadowOf(media.getApplication()).grantPermissions(asked.requestedPermissions);
        media.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        controller.resume();
        waitUntil(() -> shadowOf(media).peekNextStartedActivity() != null);
        // The started chooser wraps the share intent in EXTRA_INTENT; its stream must be the saved
        // URI, and that entry must not have been deleted afterwards.
        Intent share = shadowOf(media).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(shadowOf(media.getContentResolver()).getDeletedUris().contains(saved));

        // Moving to the first item changes the subtitle to that item's date.
        pager.setCurrentItem(0);
        waitUntil(() -> !date.getText().toString().startsWith("Dec 14"));
    }

    @Test
    public void aGalleryOpenedAtItsVideoPlaysThatVideo() {
        // Starts at index 3 of four media, the mp4. ViewPager attaches the current page and one
        // page on each side, so only pages 2 and 3 exist, which is why two children are expected.
        ActivityController<MediaDetailActivity> media = Robolectric.buildActivity(MediaDetailActivity.class,
                gallery(3, "png", "png", "png", "mp4")).setup();
        ViewPager pager = media.get().findViewById(R.id.media_view_pager);
        waitUntil(() -> pager.getChildCount() == 2);
        // View.findViewById returns null for View.NO_ID (-1), so video stays null unless the loop
        // finds a VideoView.
        View video = pager.getChildAt(0).findViewById(-1);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((ViewGroup) pager.getChildAt(i)).getChildAt(0) instanceof VideoView)
                video = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) video).getCurrentVideoState());
    }

    @Test
    public void sharingAPictureNotYetShownSharesNothing() {
        // Both storage permissions are granted first, so sharing goes on without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaDetailActivity media = Robolectric.buildActivity(MediaDetailActivity.class, gallery(0, "png")).setup().get();
        // The only medium's URL does not exist, so no picture has been shown and sharing starts
        // nothing.
        shadowOf(media).clickMenuItem(R.id.action_share_media);
        waitUntil(() -> true);
        assertNull(shadowOf(media).getNextStartedActivity());
    }

    @Test
    public void sharingAVideoDownloadsItAfreshAndLeavingBeforeTheDownloadEndsStopsWaiting() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file at the path the video share uses; sharing must delete it before it downloads
        // again.
        File earlier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".AppMedia/shared_video.mp4");
        earlier.getParentFile().mkdirs();
        assertTrue(earlier.createNewFile()); // an earlier share's video, left there
        ActivityController<MediaDetailActivity> media = Robolectric.buildActivity(MediaDetailActivity.class, gallery(0, "mp4")).setup();
        shadowOf(media.get()).clickMenuItem(R.id.action_share_media);
        assertFalse(earlier.exists());
        // The share leaves exactly one receiver for ACTION_DOWNLOAD_COMPLETE; destroying the
        // screen must unregister it.
        assertEquals(1, downloadReceivers());

        media.pause().stop().destroy();
        assertEquals(0, downloadReceivers());
    }

    /** The media screen as a conversation opens it, with a medium of each type given; none of them loads. */
    static Intent gallery(int startPosition, String... mimeTypes) {
        // Each medium gets a URL built from the backend base URL with "MobileService.svc" replaced
        // by "Media", then "missing." and its type, plus its type and a date string.
        ArrayList<HashMap<String, String>> media = new ArrayList<>();
        for (String mimeType : mimeTypes) {
            HashMap<String, String> medium = new HashMap<>();
            medium.put("url", backend.baseUrl().replace("MobileService.svc", "Media") + "missing." + mimeType);
            medium.put("mimeType", mimeType);
            medium.put("date", "12/14/2026 09:00:00");
            media.add(medium);
        }
        return new Intent(context(), MediaDetailActivity.class).putExtra("playerName", "Jordan Miller")
                .putExtra("mediaURLs", media).putExtra("startPosition", startPosition);
    }

    static long downloadReceivers() {
        // Counts the application's registered receivers whose filter has ACTION_DOWNLOAD_COMPLETE.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }

    /** The app started as a tap on the notification that the push posts. */
    static MainActivity tapOnPush(Intent push) {
        // Sets the "from" extra, then calls startCommand with flags 0 and start id 1 so the
        // listener service handles the push.
        Robolectric.buildService(AltaRexGcmListenerService.class, push.putExtra("from", "backend")).create().startCommand(0, 1);
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        // Waits for exactly one notification. cancelAll below clears it, so the next call waits
        // for its own notification again.
        waitUntil(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Jordan Miller", shadowOf(notification).getContentTitle());
        notifications.cancelAll();
        // MainActivity is started from the intent saved in the notification's content
        // PendingIntent, as a tap would send it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
    }

    @Test
    public void aPushsNotificationOpensTheConversationOrWithSeveralSportsClearsTheSport() throws Exception {
        logInAsCoach();
        Intent push = new Intent(context(), AltaRexGcmListenerService.class).putExtra("player", "Jordan Miller")
                .putExtra("receiverID", "1001").putExtra("receiverType", "R").putExtra("message", "Got it, see you Saturday!");
        // A push for the seeded recipient routes through MainActivity into that recipient's
        // conversation.
        ConversationActivity conversation = conversationStartedBy(tapOnPush(push)).get();
        assertEquals("Jordan Miller", conversation.getTitle());
        assertTrue(rows(conversation, R.id.conversation_recycler_view, 4).contains("Got it, see you Saturday!"));

        // With "isMultiSport" set to "1", the tap is expected to clear the saved sport ID and open
        // no conversation.
        MainActivity main = tapOnPush(push.putExtra("isMultiSport", "1").putExtra("sport", "Football"));
        waitUntil(() -> savedPreference("sportID").isEmpty());
        // Drains every activity MainActivity started until null and fails if any is the
        // conversation screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
