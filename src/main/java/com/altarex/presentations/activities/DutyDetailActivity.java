/*
 * Shows one duty in detail: its subject, date range, repeat rule, tagged players as links,
 * assigned coaches, message text and urgency colour. onCreate either takes a serialized list of
 * duties plus a selected index from the intent, or requests a single duty by id. The server's
 * answer arrives in ProcessData.onPostExecute, which fills or updates mDuties and calls
 * setupDetailView. mDuties and currentSelection are the state shared by every action: complete,
 * delete, edit, reload on resume and expanding the player list. Status changes and deletes go
 * through the same DutiesList request class, and a "Result" answer of "1" closes the screen.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Duty;
import com.altarex.presentations.models.DutyPlayer;
import com.altarex.presentations.requests.GetDutiesData;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.URLSpanNoUnderline;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutyDetailActivity extends BaseActivity {

    private final String LOG_TAG = DutyDetailActivity.class.getSimpleName();
    /**
     * Null until the intent supplies a list or the first fetch by id answers, which is why the
     * actions below check it before use.
     */
    private ArrayList<Duty> mDuties;
    TextView subjectTextView, dateTimeTextView, reminderTextView, messageTextView, repeatTextView, profileLink, assignedToTextView;
    View urgencyColorView, urgencyStrokeView;
    /**
     * showingMore switches the player line from at most seven names to all of them. firstLaunch
     * lets the first onResume skip a reload, because onCreate has already loaded the duty.
     */
    boolean showingMore, firstLaunch;
    /**
     * Index into mDuties. It stays 0 when opened by id, which matches the one-element list built
     * in onPostExecute.
     */
    private int currentSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_detail);
        firstLaunch = true;
        setTitle("Duties");

        // The "duties" key chooses list mode over id mode. In id mode the views are filled later,
        // when the fetch answers.
        if (getIntent().getExtras().containsKey("duties")) {
            currentSelection = getIntent().getExtras().getInt("currentSelection");
            mDuties = (ArrayList<Duty>) getIntent().getSerializableExtra("duties");
        } else
            getDutyDetails(getIntent().getExtras().getString("dutyID"));

        urgencyColorView = findViewById(R.id.urgency_color_view);
        urgencyStrokeView = findViewById(R.id.urgency_stroke);
        subjectTextView = (TextView) findViewById(R.id.subject_text_view);
        profileLink = (TextView) findViewById(R.id.profile_link);
        dateTimeTextView = (TextView) findViewById(R.id.date_time_text_view);
        repeatTextView = (TextView) findViewById(R.id.repeat_text_view);
        reminderTextView = (TextView) findViewById(R.id.reminder_text_view);
        assignedToTextView = (TextView) findViewById(R.id.assigned_to_text_view);
        messageTextView = (TextView) findViewById(R.id.message_text_view);

        // In id mode mDuties is still null here, so nothing is drawn until ProcessData runs.
        if (mDuties != null && mDuties.size() > 0)
            setupDetailView(mDuties.get(currentSelection));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the flag stops a second fetch. Later
        // resumes, such as returning from the edit screen, refresh the selected duty from the
        // server.
        if (firstLaunch)
            firstLaunch = false;
        // Opened by dutyID, there is no duty to reload until the first fetch has answered.
        else if (mDuties != null)
            getDutyDetails(mDuties.get(currentSelection).getDutyId());
    }

    /**
     * Swaps a URLSpan for a URLSpanNoUnderline over the same range and with the same flags. A
     * click then passes the original href to goToPlayerProfile instead of opening it as a URL.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        URLSpanNoUnderline clickable = new URLSpanNoUnderline() {
            public void onClick(View view) {
                goToPlayerProfile(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html) {
        // Html.fromHtml turns each anchor built in showTaggedPlayers into a URLSpan, and the loop
        // below rewires every one of them.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls)
            makeLinkClickable(strBuilder, span);

        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not dispatch clicks to the spans' onClick.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showTaggedPlayers(Duty duty) {
        // True when there is exactly one player whose type is not "O", or whenever urgency is "N",
        // whatever the player count.
        boolean singlePlayer = (duty.getPlayers().size() == 1 && !duty.getPlayers().get(0).getPlayerType().equals("O")) || duty.getUrgency().equals("N");

        ArrayList<DutyPlayer> players = duty.getPlayers();
        if (singlePlayer) { /* Display a go to player profile link instead of a list of players */
            // Under urgency "N" with zero or several players, player is null and profileLink is
            // left as it was.
            DutyPlayer player = players.size() == 1 ? duty.getPlayers().get(0) : null;
            if (player != null) {
                // The href is written as "TYPE-ID" so that goToPlayerProfile can split it on "-".
                String id = player.getPlayerType() + "-" + player.getPlayerID();
                String link = "<a href='" + id + "'>Go to " + player.getPlayerName() + "'s Profile</a>";
                setTextViewHTML(profileLink, link);
            }
        } else {
            if (players.size() > 0) {
                String message = "Roster members included ";
                int messageIndex = 7;
                int totalPlayers = players.size();
                // With showingMore false, at most seven names are listed. For example, 10 players
                // give 7 names plus ", ... and 3 more", while 5 players give all 5 names and no
                // extra link.
                int stopIndex = showingMore ? totalPlayers : (totalPlayers < messageIndex) ? totalPlayers : messageIndex;
                // The empty href is the signal goToPlayerProfile uses to expand the list. The
                // string is built every time but appended only when addMoreButton is true.
                String ending = ", <a href=''>... and " + (totalPlayers - messageIndex)
                        + " more</a>";
                boolean addMoreButton = (showingMore == false && totalPlayers > messageIndex) ? true : false;
                for (int i = 0; i < stopIndex; i++) {
                    DutyPlayer p = players.get(i);
                    String id = p.getPlayerType() + "-" + p.getPlayerID();
                    message += (i == 0 ? "" : ", ") + "<a href='" + id + "'>" + p.getPlayerName() + "</a>";
                }
                if (addMoreButton)
                    message += ending;
                setTextViewHTML(profileLink, message);
            } else
                profileLink.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the until date, then maps repeat codes 0 to 6 to a sentence. For a null or any other
     * code it hides repeatTextView and returns the raw repeat value.
     */
    private String repeatStatus(Duty duty) {
        String repeat = duty.getRepeat();
        String until = duty.getUntil();
        if (!Constants.isNull(until)) {
            try {
                // If parsing fails, until keeps its raw server string in the sentence.
                Date rawDate = Constants.rawDateFormatter.parse(duty.getUntil());
                until = Constants.monthDateYearFormatter.format(rawDate);
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse exception: " + e);
            }
        }

        // A null repeat becomes -1, so it falls to the default branch.
        int repeatCode = Constants.isNull(repeat) ? -1 : Integer.parseInt(duty.getRepeat());
        switch (repeatCode) {
            case 0:
                repeat = "Repeats daily until " + until;
                break;
            case 1:
                repeat = "Repeats weekly on week days until " + until;
                break;
            case 2:
                repeat = "Repeats every Mon, Wed and Fri until " + until;
                break;
            case 3:
                repeat = "Repeats every Tues and Thurs until " + until;
                break;
            case 4:
                repeat = "Repeats weekly until " + until;
                break;
            case 5:
                repeat = "Repeats monthly until " + until;
                break;
            case 6:
                repeat = "Repeats yearly until " + until;
                break;
            default: /* No repeat */
                repeatTextView.setVisibility(View.GONE);
        }
        return repeat;
    }

    private void setupDetailView(Duty duty) {
        subjectTextView.setText(duty.getSubject());
        repeatTextView.setText(repeatStatus(duty));
        // A messageID of "0" means there is no reminder, so the reminder line is hidden.
        reminderTextView.setVisibility(duty.getMessageID().equals("0") ? View.GONE : View.VISIBLE);

        showTaggedPlayers(duty);

        String startDate = duty.getDutyStartDate();
        String endDate = duty.getDutyEndDate();
        try {
            /* Date information */
            Date rawStartDate = Constants.rawDateFormatter.parse(startDate);
            Date rawEndDate = Constants.rawDateFormatter.parse(endDate);

            String longStartDate = Constants.monthDateYearFormatter.format(rawStartDate);
            String longEndDate = Constants.monthDateYearFormatter.format(rawEndDate);

            // Compares formatted calendar dates, not instants, so two times on the same day count
            // as one day.
            boolean multipleDays = !longStartDate.equals(longEndDate);

            startDate = Constants.dutyDetailFormatter.format(rawStartDate).toLowerCase();
            // For a one-day duty the end shows only the short time, for example "start in full
            // detail - end time". Otherwise both ends use the full detail format.
            endDate = (multipleDays ? Constants.dutyDetailFormatter.format(rawEndDate) : Constants.shortTimeFormatter.format(rawEndDate)).toLowerCase();

        } catch (ParseException e) {
            // Both dates parse before either string is reassigned, so on failure the raw start and
            // end strings are shown joined by " - ".
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        String timeInformation = startDate + " - " + endDate;
        dateTimeTextView.setText(timeInformation);

        String assignedTo = "Assigned To " + duty.getAssignedToCoaches();
        assignedToTextView.setText(assignedTo);

        // A JSON null read as the text "null" is shown as an empty message.
        String message = duty.getMessage().equals("null") ? "" : duty.getMessage();
        message = message.replaceAll("<*/br>", "\n").replaceAll("<*/b>", "").replaceAll("<b>", "")
                .replaceAll("<p style=\"line-height: 20px;\">", "\n\n").replaceAll("<*/p>", "");
        messageTextView.setText(message);

        /* Urgency */
        urgencyColorView.setBackgroundColor(customColor(duty.getUrgencyColor()));
        // Only urgency "S" shows the stroke view. Every other value hides it.
        if (duty.getUrgency().equals("S"))
            urgencyStrokeView.setVisibility(View.VISIBLE);
        else
            urgencyStrokeView.setVisibility(View.GONE);
    }

    private int customColor(int colorID) {
        // colorID is a color resource id, resolved through the activity's resources.
        return getResources().getColor(colorID);
    }

    /**
     * Sends status "C" for the selected duty. If the server answers a Result of "1", onPostExecute
     * closes the screen.
     */
    public void markAsCompleted(View view) {
        // no duty while a fetch by dutyID has not answered, or failed
        if (mDuties == null)
            return;
        DutiesList dutyStatus = new DutiesList(getApplicationContext(), this, Constants.UPDATE_DUTY_STATUS_URL);
        dutyStatus.UpdateDutyStatus(mDuties.get(currentSelection).getDutyId(), "C");
        dutyStatus.execute();
    }

    public void deleteDuty(View view) {
        // Checks that there is a duty and the index is in range before reading the selected duty.
        if (mDuties != null && currentSelection < mDuties.size()) {
            DutiesList dutyStatus = new DutiesList(getApplicationContext(), this, Constants.DELETE_DUTY_URL);
            dutyStatus.DeleteDuty(mDuties.get(currentSelection).getDutyId());
            dutyStatus.execute();
        }
    }

    private void getDutyDetails(String id) {
        // Sends the saved "sportID" preference along with the id. The answer comes back as
        // "DocumentElement" in ProcessData.
        DutiesList status = new DutiesList(getApplicationContext(), this, Constants.GET_DUTY_DETAILS_URL);
        status.GetDutyDetails(id, getSavedPreferenceData("sportID"));
        status.execute();
    }

    public void goToPlayerProfile(String textLink) {
        if (textLink.length() > 0) { // Link to a single player, formatted as "TYPE-ID"
            Bundle playerInformation = new Bundle();
            // playerInfo[0] is the player type and playerInfo[1] is the id, matching the "TYPE-ID"
            // href.
            String[] playerInfo = textLink.split("-");
            playerInformation.putString("ID", playerInfo[1]);
            playerInformation.putString("TYPE", playerInfo[0]);
            startActivity(new Intent(this, ProfileActivity.class).putExtras(playerInformation));
        } else { // Empty link is the "... and N more" link
            // Stays true for the rest of the activity's life, so later reloads also show the full
            // list.
            showingMore = true;
            showTaggedPlayers(mDuties.get(currentSelection));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_duty_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_duty:
                editDuty();
                break;
            case R.id.close_duty:
                onBackPressed();
                break;
            default: // Nothing
        }
        // Returns the superclass result for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the editor with "new" set to false and the selected duty. The onResume that follows
     * the return refetches it.
     */
    private void editDuty() {
        if (mDuties == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putBoolean("new", false);
        bundle.putSerializable("duty", mDuties.get(currentSelection));
        startActivity(new Intent(this, AddEditDutyActivity.class).putExtras(bundle));
    }

    /**
     * A GetDutiesData request bound to this activity. Each action sets up one call, and execute
     * then starts a ProcessData download whose answer lands in onPostExecute below.
     */
    public class DutiesList extends GetDutiesData {
        public DutiesList(Context context, Context activityContext, String url) {
            super(context, activityContext, url);
        }

        @Override
        public void execute() {
            // Runs the parent's execute first, then starts the JSON download.
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {

            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);
                if (webData != null) {
                    // "DocumentElement" carries duty details. Only the first parsed duty is used.
                    if (webData.has("DocumentElement")) {
                        Duty duty = getDuties().get(0);
                        // In id mode this builds a one-element list, so currentSelection 0 points
                        // at the new duty. Otherwise the entry is replaced at the position indexOf
                        // finds using Duty equality.
                        if (mDuties == null)
                            mDuties = new ArrayList<Duty>(Arrays.asList(duty));
                        else
                            mDuties.set(mDuties.indexOf(duty), duty);
                        setupDetailView(duty);
                    } else if (webData.has("Result")) {
                        try {
                            /* Leave the screen once the server reports success */
                            JSONArray results = webData.getJSONArray("Result");
                            if (results.getJSONObject(0).getString("result").equals("1"))
                                onBackPressed();
                        } catch (JSONException e) {
                            Log.d(LOG_TAG, "JSON Exception: " + e);
                        }
                    }
                }
            }
        }
    }
}
