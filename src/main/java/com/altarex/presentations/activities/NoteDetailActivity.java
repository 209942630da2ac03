/*
 * Shows one note for one player and lets the user edit or delete it. onResume reads the player,
 * note ID and sport ID from the intent extras and requests the comment details. The nested
 * InteractionData sends each request, and its ProcessData handler receives the JSON reply. A reply
 * with CommentList stores the note and fills the views through populateNoteView. A reply with
 * Result answers deleteNote and closes the screen when the result is "1". The note field stays
 * null until the first CommentList reply, so editing has to wait for it.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Note;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.requests.GetInteractionData;
import com.altarex.presentations.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailActivity extends BaseActivity {

    private final String LOG_TAG = EmailDetailActivity.class.getSimpleName();
    String sportID;
    Player player;
    /**
     * Set only when a CommentList reply arrives. It is null before then, which editNote checks.
     */
    Note note;
    /**
     * Holds the delete request; the details request in onResume uses its own local variable
     * instead.
     */
    InteractionData noteDetail;

    TextView noteTypeTextView;
    TextView createdByTextView;
    TextView numberCalledTextView;
    TextView numberCalledFromTextView;
    TextView startDateTextView;
    TextView messageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        setTitle("Note Detail");

        // The views are looked up once here, and populateNoteView relies on them being set before
        // any reply arrives.
        noteTypeTextView = (TextView) findViewById(R.id.note_type_text_view);
        createdByTextView = (TextView) findViewById(R.id.created_by_text_view);
        numberCalledTextView = (TextView) findViewById(R.id.number_called_text_view);
        numberCalledFromTextView = (TextView) findViewById(R.id.called_from_text_view);
        startDateTextView = (TextView) findViewById(R.id.start_date_text_view);
        messageTextView = (TextView) findViewById(R.id.message_text_view);
    }

    @Override
    public void onResume() {
        super.onResume();

        String noteID;
        // The extras are read on every resume, so the note is fetched again each time the screen
        // returns to the front, for example after the edit screen closes. A missing player extra
        // leaves player null, and player.getReceiverID() below then throws.
        player = getIntent().getExtras().getParcelable("player");
        noteID = getIntent().getExtras().getString("noteID");
        sportID = getIntent().getExtras().getString("sportID");

        // Get note message
        InteractionData noteDetail = new InteractionData(getApplicationContext(), this,
                Constants.GET_COMMENT_DETAILS_URL);
        // The request is keyed by the note ID together with the player's receiver ID and receiver
        // type.
        noteDetail.GetCommentDetails(noteID, player.getReceiverID(), player.getReceiverType());
        noteDetail.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_detail, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_note:
                editNote();
                break;
            case R.id.close_note:
                onBackPressed();
                break;
            default:
                break;
        }
        // Both handled items still fall through to the superclass call, and its result is
        // returned.
        return super.onOptionsItemSelected(item);

    }

    /**
     * note is assigned only when the CommentList response arrives. Until then there is nothing to
     * edit.
     */
    private void editNote() {
        if (note == null)
            return;
        // The edit screen receives the note as a Serializable, the single player wrapped in a
        // list, and new set to false to mark an edit rather than a new note.
        Bundle extras = new Bundle();
        extras.putSerializable("Note", note);
        extras.putParcelableArrayList("Players", new ArrayList<>(Arrays.asList(player)));
        extras.putBoolean("new", false);
        startActivity(new Intent(this, AddEditNoteActivity.class).putExtras(extras));
    }

//**************************************Set the data to the view****************************************
    private void populateNoteView() {
        // Called only after note has been assigned from a CommentList reply. The violation row is
        // shown only when the note has a violation.
        RelativeLayout violationRelativeLayout = (RelativeLayout) findViewById(R.id.violation_layout);

        if (Constants.isNull(note.getViolation())) {
            violationRelativeLayout.setVisibility(View.GONE);
        } else {
            violationRelativeLayout.setVisibility(View.VISIBLE);
            TextView violationTextView = (TextView) findViewById(R.id.violation_text_view);
            violationTextView.setText(note.getViolation());
        }

        noteTypeTextView.setText(Constants.getFullCommentType(note.getType()));

        String createdBy = "Created by " + note.getCoachName();
        createdByTextView.setText(createdBy);

        String startDate = note.getStartDate();
        // If parsing succeeds, the date is rebuilt as "<short date> at <time>". If it fails, the
        // raw server string is shown unchanged and the error is only logged.
        try {
            Date date;
            date = Constants.monthDateYearSecondsFormatter.parse(startDate);
            startDate = Constants.monthDateShortYearFormatter.format(date) + " at " + Constants.timeFormatter.format(date);

        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        // Lowercases the whole text, so any letters from the formatters or from an unparsed raw
        // string appear in lower case.
        startDateTextView.setText(startDate.toLowerCase());

        String numberCalled = note.getNumberCalled();
        if (Constants.isNull(numberCalled)) {
            numberCalledTextView.setVisibility(View.GONE);
        } else {
            numberCalledTextView.setVisibility(View.VISIBLE);
            // Type "Q" is labelled "Number Texted"; every other type reads "Number Called".
            numberCalled = note.getType().equals("Q") ? "Number Texted " + numberCalled : "Number Called " + numberCalled;
            numberCalledTextView.setText(numberCalled);
        }

        String numberCalledFrom = note.getNumberCalledFrom();
        if (Constants.isNull(numberCalledFrom)) {
            numberCalledFromTextView.setVisibility(View.GONE);
        } else {
            numberCalledFromTextView.setVisibility(View.VISIBLE);
            numberCalledFrom = "Called From " + numberCalledFrom;
            numberCalledFromTextView.setText(numberCalledFrom);
        }

        // The message is rendered as HTML, so tags in it show as formatting rather than as text.
        messageTextView.setText(Html.fromHtml(note.getMessage()));
    }

//***************************************Delete the note for this player********************************************************
    public void deleteNote(View view) {
        // Reuses the noteDetail field for the delete request. Its reply is handled by the Result
        // branch in ProcessData below.
        noteDetail = new InteractionData(getApplicationContext(), this,
                Constants.DELETE_COMMENT_RECEIVER_URL);
        // The note's ID comes from the intent, so a delete tapped before the note arrives works.
        noteDetail.DeleteCommentReceiver(getIntent().getExtras().getString("noteID"), player.getReceiverID(), player.getReceiverType());
        noteDetail.execute();
    }
//****************************************Process the data***************************************************************
    public class InteractionData extends GetInteractionData {

        public InteractionData(Context applicationContext, Context activityContext, String functionName) {
            super(applicationContext, activityContext, functionName);
        }

        @Override
        public void execute() {
            // Each execute creates a fresh ProcessData, so every request gets its own reply
            // handler.
            super.execute();

            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {

            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                // A null reply is ignored, and the views stay as they were.
                if (webData != null) {
                    if (webData.has("CommentList")) {
                        // getNote() builds the note from this reply. It must be assigned before
                        // populateNoteView runs, because that method reads the field.
                        note = getNote();
                        populateNoteView();
                    } else if (webData.has("Result")) {
                        try {
                            JSONArray data = webData.getJSONArray("Result");
                            // Only the first element of the Result array is read. A result of "1"
                            // closes the screen through onBackPressed; any other value leaves it
                            // open with no message.
                            JSONObject jsonData = data.getJSONObject(0);
                            String result = jsonData.getString("result");

                            if (result.equals("1")) {
                                onBackPressed();
                            }

                        } catch (JSONException e) {
                            // A malformed Result is only logged, and the screen stays open.
                            Log.d(LOG_TAG, "JSON Exception: " + e);
                        }
                    }
                }
            }
        }
    }
}
