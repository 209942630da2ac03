/*
 * Shows one email with its tracking list, and deletes it on request. onCreate reads the player,
 * email ID and sport ID from the launching intent and sends a tracking-details request through the
 * inner InteractionData. Its execute starts a ProcessData whose onPostExecute handles the JSON
 * answer. A "MessageList" answer stores the email field and fills the subject, date line, HTML
 * body and tracking list. A "Result" answer whose result is "1" closes the screen. Both requests
 * share the interactionData field, and each call replaces the previous request object.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.EmailTrackingListingAdapter;
import com.altarex.presentations.models.Email;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.requests.GetInteractionData;
import com.altarex.presentations.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailActivity extends BaseActivity {
    private final String LOG_TAG = EmailDetailActivity.class.getSimpleName();
    TextView subjectTextView;
    TextView detailTextView;
    WebView messageWebView;
    /**
     * Holds the most recent request; deleteEmail replaces the tracking request with the delete
     * one.
     */
    InteractionData interactionData;
    /**
     * Null until a "MessageList" answer arrives, so populateEmailView must not run before then.
     */
    Email email;
    String emailID;
    String sportID;
    Player player;
    private RecyclerView mRecyclerView;
    private EmailTrackingListingAdapter mEmailTrackingListingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_detail);
        this.setTitle("Email Detail");

        // Binding up views
        subjectTextView = (TextView) findViewById(R.id.subject_text_view);
        detailTextView = (TextView) findViewById(R.id.detail_text_view);
        messageWebView = (WebView) findViewById(R.id.message_web_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.email_detail_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Extract the email data from the bundle
        player = getIntent().getExtras().getParcelable("player");
        emailID = getIntent().getExtras().getString("emailID");
        sportID = getIntent().getExtras().getString("sportID");
        // Fetch the tracking details of the email
        interactionData = new InteractionData(getApplicationContext(), this, Constants.GET_MESSAGE_TRACKING_DETAILS_URL);
        // The intent must carry extras with a "player"; if getExtras() or player is null, these
        // calls throw a NullPointerException.
        interactionData.GetMessageTrackingDetails(player.getReceiverID(), player.getReceiverType(), emailID, sportID);
        interactionData.execute();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email_detail, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.close_email:
                onBackPressed();
                break;
            default:
                break;
        }

        // After close_email starts going back, the click still passes to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void populateEmailView() {
        RelativeLayout violationRelativeLayout = (RelativeLayout) findViewById(R.id.violation_layout);
        if (Constants.isNull(email.getViolation())) {
            violationRelativeLayout.setVisibility(View.GONE);
        } else {
            violationRelativeLayout.setVisibility(View.VISIBLE);
            TextView violationTextView = (TextView) findViewById(R.id.violation_text_view);
            violationTextView.setText(email.getViolation());
        }
        subjectTextView.setText(email.getSubject());
        String detail = email.getMessageDate();
        try {
            // If the date does not match the seconds formatter, the error is only logged and the
            // raw date text is kept ahead of the sender suffix.
            Date date = Constants.monthDateYearSecondsFormatter.parse(detail);
            detail = Constants.monthDateYearFormatter.format(date);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        detail += ", Sent by " + email.getCoachName();
        detailTextView.setText(detail);
        // Styling the HTML
        String htmlColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.dark_gray));
        // Masking with 0xFFFFFF drops the alpha byte so that %06X prints six hex digits; an opaque
        // 0xFF0000FF becomes "#0000FF".
        String linkColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.blue));
        // The prefix goes in front of the stored message, so its text colour, link colour and 16px
        // bottom padding apply to whatever HTML the email holds.
        String mobileStyling = "<div style='text-align:justify; font-size:14px;font-family:Arial;'><body style='margin: 0; padding: 0; padding-bottom:16px'; text='" + htmlColor + "'; link='" + linkColor + "';>";
        messageWebView.loadDataWithBaseURL(null, mobileStyling + email.getMessage(), "text/html", "utf-8", null);
        // Zoom controls plus overview mode with a wide viewport let wide HTML fit the screen and
        // still be zoomed in.
        messageWebView.getSettings().setBuiltInZoomControls(true);
        messageWebView.getSettings().setLoadWithOverviewMode(true);
        messageWebView.getSettings().setUseWideViewPort(true);
    }

    public void deleteEmail(View view) {
        interactionData = new InteractionData(getApplicationContext(), this, Constants.DELETE_MESSAGE_RECEIVER_URL);
        interactionData.DeleteMessageReceiver(emailID, player.getReceiverID(), player.getReceiverType());
        // The response goes through the same ProcessData.onPostExecute, where only a "Result"
        // whose first entry's result is "1" closes the screen.
        interactionData.execute();
    }

    public class InteractionData extends GetInteractionData{

        public InteractionData(Context applicationContext, Context activityContext, String url) {
            super(applicationContext, activityContext, url);
        }

        @Override
        public void execute() {
            // The parent's execute runs first; the ProcessData started next is the only place the
            // response is consumed.
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }


        public class ProcessData extends DownloadJsonData {

            public ProcessData() {
                super();
            }

            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);
                if (webData != null) {
                    if (webData.has("MessageList")) {
                        // getEmail is read only after the parent's onPostExecute has run.
                        email = getEmail();
                        if (email != null)
                            populateEmailView();
                        // An email with no tracking entries shows the no-records label in place of
                        // the tracking list.
                        if (email != null && email.getEmailTrackingEntries().size() > 0) {
                            // Initialize the adapter
                            mEmailTrackingListingAdapter = new EmailTrackingListingAdapter(EmailDetailActivity.this, new ArrayList<>()); // Empty list until the tracking entries are loaded
                            // Each "MessageList" answer sets a fresh adapter, which is then filled
                            // with the tracking entries.
                            mRecyclerView.setAdapter(mEmailTrackingListingAdapter);
                            mEmailTrackingListingAdapter.loadNewData(email.getEmailTrackingEntries());
                        }
                        else {
                            // Also reached when getEmail returned null, so a missing email shows
                            // the same label.
                            TextView noRecordsTextView = (TextView) findViewById(R.id.no_records_text_view);
                            noRecordsTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (webData.has("Result")) {
                        try {
                            JSONArray resultArray = webData.getJSONArray("Result");
                            // An empty "Result" array or a missing "result" key throws a
                            // JSONException, which is only logged and leaves the screen open.
                            JSONObject resultsObject = resultArray.getJSONObject(0);
                            String result = resultsObject.getString("result");
                            // Any value other than "1" leaves the screen open without telling the
                            // user.
                            if (result.equals("1")) {
                                onBackPressed();
                            }
                        } catch (JSONException e) {
                            Log.d(EmailDetailActivity.this.LOG_TAG, "JSON Exception: " + e);
                        }
                    }
                }
            }
        }
    }
}
