/*
 * Runs a compose-email screen: it shows the chosen recipients, fetches attachable documents and,
 * for recipients of type "R", compliance checks, then sends the subject, body, recipients and
 * picked attachments as one save-message request. Each server call goes through a fresh
 * InteractionData, whose execute starts a ProcessData task; its onPostExecute reads which key the
 * JSON reply holds and updates the matching part of the screen. Compliance replies fill
 * mViolationPlayers, which the warning banner and removeRecipientsWithWarnings both use. The
 * attachment list fragment shares this activity's document and row lists, and reports each tap
 * back through onItemSelected. Merge-field buttons insert bracketed placeholder tokens into the
 * body text.
 */
package com.altarex.presentations.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.AttachmentFragmentListItem;
import com.altarex.presentations.models.Document;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.requests.GetInteractionData;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the attachment fragment's listener so that taps in the document list arrive in
 * onItemSelected as Document objects.
 */
public class EmailActivity extends BaseActivity implements AttachmentListFragment.OnFragmentInteractionListener {
    /**
     * Holds this activity so the toast shown from the network callback has a context after the
     * screen starts closing.
     */
    Context context;
    EditText subjectEditText;
    EditText emailEditText;
    TextView warningTextView;
    private String LOG_TAG = EmailActivity.class.getSimpleName();
    /**
     * Recipients passed in the launching intent under "Players"; the header text, the compliance
     * checks and the request body all read from this list.
     */
    ArrayList<Player> mSelectedRecipients;
    /**
     * Stays null until a compliance reply lists at least one player, because it is only assigned
     * in the PlayerIdsList branch of ProcessData.
     */
    private ArrayList<Player> mViolationPlayers;
    private String ATTACHMENT_FRAGMENT_TAG = "ATTACHMENT_FRAGMENT";
    /**
     * Documents the user has toggled on in the attachment list; sendEmail turns each one into a
     * DocID/DocName/DocUrl entry.
     */
    ArrayList<Document> attachments;
    /**
     * Rows handed to the attachment fragment by reference, so rows added when the document reply
     * arrives appear in that same list object.
     */
    ArrayList<AttachmentFragmentListItem> attachmentFragmentListItems;
    /**
     * Null until the DocumentList reply arrives, so opening the attachment list before then gives
     * the fragment no fetched data.
     */
    ArrayList<Document> documentsList;
    /**
     * Reassigned for every request: documents, compliance rules and saving the message each build
     * a new instance.
     */
    InteractionData interactionData;
    String sportID;
    String coachName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        context = this;
        this.setTitle("New Email");
        // Read once here and cached; sendEmail uses this cached value, while coachName is read
        // again from preferences when sending.
        sportID = getSavedPreferenceData("sportID");
        coachName = getSavedPreferenceData("coachName");
        warningTextView = (TextView) findViewById(R.id.warning_text_view);
        attachments = new ArrayList<>();
        attachmentFragmentListItems = new ArrayList<>();

        // The header and the "R" check both read element 0, so the intent must carry a non-empty
        // list.
        mSelectedRecipients = getIntent().getParcelableArrayListExtra("Players");
        setupNameView();

        interactionData = new InteractionData(this.getApplicationContext(), this,
                Constants.GET_DOCUMENTS_URL);
        // Starts the document fetch at once so the list is ready by the time the user opens the
        // attachment picker.
        interactionData.GetDocuments(getSavedPreferenceData("sportID"));
        interactionData.execute();

        // Only the first recipient's type decides whether every selected recipient is sent for a
        // compliance check.
        if (mSelectedRecipients.get(0).getReceiverType().equals("R")) {
            checkForPotentialViolations(mSelectedRecipients);
        }


        final TextView merge_field = (TextView) findViewById(R.id.merge_fields);
        subjectEditText = (EditText) findViewById(R.id.subject);
        emailEditText = (EditText) findViewById(R.id.email_text);
        final View click_able = findViewById(R.id.click_layer);
        final RelativeLayout merge_menu = (RelativeLayout) findViewById(R.id.merge_menu);

        final TextView first_name = (TextView) findViewById(R.id.first_name);
        final TextView last_name = (TextView) findViewById(R.id.last_name);
        final TextView full_name = (TextView) findViewById(R.id.full_name);
        final TextView email_address = (TextView) findViewById(R.id.email_address);
        final TextView contact_number = (TextView) findViewById(R.id.contact_number);
        final TextView cell_number = (TextView) findViewById(R.id.cell_number);
        final TextView graduation_year = (TextView) findViewById(R.id.graduation_year);
        final TextView home_address_1 = (TextView) findViewById(R.id.home_address_1);
        final TextView home_address_2 = (TextView) findViewById(R.id.home_address_2);
        final TextView city = (TextView) findViewById(R.id.city);
        final TextView state = (TextView) findViewById(R.id.state);
        final TextView zip = (TextView) findViewById(R.id.zip);
        final TextView position = (TextView) findViewById(R.id.position);
        final TextView sender_name = (TextView) findViewById(R.id.sender_name);

        // Tapping the merge-fields label toggles the token menu together with the full-screen
        // click layer behind it, keeping the two in step.
        merge_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merge_menu.getVisibility() != View.VISIBLE) {
                    merge_menu.setVisibility(View.VISIBLE);
                    click_able.setVisibility(View.VISIBLE);
                } else {
                    merge_menu.setVisibility(View.INVISIBLE);
                    click_able.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The click layer is visible only while the menu is open, so in practice a tap here closes
        // the menu, as a tap outside it would.
        click_able.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merge_menu.getVisibility() != View.VISIBLE) {
                    merge_menu.setVisibility(View.VISIBLE);
                    click_able.setVisibility(View.VISIBLE);
                } else {
                    merge_menu.setVisibility(View.INVISIBLE);
                    click_able.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Tapping into the body closes an open menu but never opens one.
        emailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merge_menu.getVisibility() == View.VISIBLE) {
                    merge_menu.setVisibility(View.INVISIBLE);
                    click_able.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each token button follows the same steps: clamp the selection ends to 0, order them,
        // swap that range for the token, then close the menu.
        first_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectionStart gives -1 when the field has no cursor, so clamping to 0 makes
                // the token go in at the start instead of failing.
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                // min/max allow for a selection dragged backwards, for example start 10 and end 4
                // gives replace(4, 10, ...); with no selection start equals end and the token is
                // simply inserted.
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[FIRSTNAME]]", 0, "[[FIRSTNAME]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        last_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[LASTNAME]]", 0, "[[LASTNAME]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        full_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[NAME]]", 0, "[[NAME]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        email_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[EMAIL]]", 0, "[[EMAIL]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        contact_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[CONTACTNUMBER]]", 0, "[[CONTACTNUMBER]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        cell_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[CELLPHONENUMBER]]", 0, "[[CELLPHONENUMBER]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        graduation_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[GRADUATIONYEAR]]", 0, "[[GRADUATIONYEAR]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        home_address_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[HOMEADDRESS1]]", 0, "[[HOMEADDRESS1]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        home_address_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[HOMEADDRESS2]]", 0, "[[HOMEADDRESS2]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[CITY]]", 0, "[[CITY]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[STATE]]", 0, "[[STATE]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        zip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[ZIP]]", 0, "[[ZIP]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[POSITION]]", 0, "[[POSITION]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

        sender_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = Math.max(emailEditText.getSelectionStart(), 0);
                int end = Math.max(emailEditText.getSelectionEnd(), 0);
                emailEditText.getText().replace(Math.min(start, end), Math.max(start, end), "[[SENDERNAME]]", 0, "[[SENDERNAME]]".length());
                merge_menu.setVisibility(View.INVISIBLE);
                click_able.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Picks the single-player request for one recipient and the batch request for more; an empty
     * list sends nothing, so no warning ever appears.
     */
    public void checkForPotentialViolations(ArrayList<Player> players){
        if (players.size() == 1){
                Player player = players.get(0);
                // The single-player call passes no sport ID, unlike the batch call below, which
                // reads it from preferences.
                interactionData = new InteractionData(this.getApplicationContext(), this, Constants.GET_COMPLIANCE_RULES_BY_PLAYER_URL);
                interactionData.GetComplianceRulesByOnePlayer("L", player.getReceiverType(), player.getReceiverID());
                interactionData.execute();
        } else if (players.size() > 1){
            JSONArray playerIDs = new JSONArray();
            // Each player becomes a {Type, ReceiverID} object, the same shape sendEmail uses for
            // its recipients.
            for (Player player : players){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Type", player.getReceiverType());
                    jsonObject.put("ReceiverID", player.getReceiverID());
                } catch (JSONException e){
                    Log.d(LOG_TAG, "JSON Exception" + e);
                }
                // Runs even after a JSONException, so a partly filled object still goes into the
                // array.
                playerIDs.put(jsonObject);
            }

            interactionData = new InteractionData(this.getApplicationContext(), this, Constants.GET_COMPLIANCE_RULES_BY_PLAYERS_URL);
            interactionData.GetComplianceRulesByPlayers("L", getSavedPreferenceData("sportID"), playerIDs);
            interactionData.execute();
        }
    }

    /**
     * Builds the banner and remove-button texts from the violation count; an empty list hides both
     * views.
     */
    private void setWarningString(){
        boolean hideWarningView = mViolationPlayers.size() == 0;
        RelativeLayout warningViewRelativeLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);
        warningViewRelativeLayout.setVisibility(hideWarningView ? View.GONE : View.VISIBLE);

        Button removeButton = (Button) findViewById(R.id.remove_button);
        removeButton.setVisibility(hideWarningView ? View.GONE : View.VISIBLE);

        if (!hideWarningView){
            int size = mViolationPlayers.size();
            boolean pluralize = size != 1;
            // One violation gives "1 recruit - cannot send Email to sophomores or freshmen" and
            // "Remove this recruit"; three give "3 recruits" and "Remove these recruits".
            String playerRecruits = size + " " + (pluralize ? "recruits" : "recruit");
            String warningString = playerRecruits + " - " + "cannot send Email to sophomores or freshmen";

            warningTextView.setText(warningString);
            String removeString = "Remove " +  (pluralize ? "these " : "this ") + (pluralize ? "recruits" : "recruit");
            // ORs in the underline flag so the button keeps its other paint flags and reads like a
            // link.
            removeButton.setPaintFlags(removeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            removeButton.setText(removeString);
        }
    }

    /**
     * Writes the recipient header from the first recipient's name and the number of others.
     */
    private void setupNameView(){
        String nameString = mSelectedRecipients.get(0).getName();

        // A "Last, First" name is flipped: "Smith, John" becomes "John Smith"; only the first two
        // parts of the split are used.
        if (nameString.contains(", ")){
            String[] names = nameString.split(", ");
            nameString = names[1] + " " + names[0];
        }

        // With three recipients otherCount is 2, giving "John Smith and 2 others"; with two it
        // gives "and 1 other"; with one nothing is appended.
        int otherCount = mSelectedRecipients.size() - 1;
        if (otherCount > 0){
            nameString += " and " + otherCount;
            nameString += otherCount == 1 ? " other" : " others";
        }

        TextView recipientsTextView = (TextView) findViewById(R.id.recipients_text_view);
        recipientsTextView.setText(nameString);
    }

    /**
     * List.remove(Object) matches by equals, so violation players are removed only if they compare
     * equal to entries in mSelectedRecipients. The header is rebuilt afterwards to show the new
     * count, or the screen closes when no recipient is left.
     */
    public void removeRecipientsWithWarnings(View view) {
        // Hides the banner first; the recipient list and header are then updated below.
        hideWarningView();
        Iterator<Player> playerIterator = mViolationPlayers.iterator();
        while (playerIterator.hasNext()) {
            Player player = playerIterator.next();
            mSelectedRecipients.remove(player);
        }
        // With no recipients left there is nothing to send, so the screen is closed through the
        // normal back handling.
        if (mSelectedRecipients.isEmpty())
            onBackPressed();
        else
            setupNameView();
    }

    /**
     * Hides only the banner layout; mViolationPlayers keeps its contents.
     */
    private void hideWarningView(){
        RelativeLayout warningViewRelativeLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);
            warningViewRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email, menu);
        return true;
    }

    /**
     * The send action does not send directly; it goes through validateEmail so that empty fields
     * get a confirm dialog first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.send_email) {
            validateEmail();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the document picker over the whole content area, using the tag as a guard so repeated
     * taps do not stack more fragments.
     */
    public void attachFile(View view) {
        FragmentManager fragmentManager = getFragmentManager();
        AttachmentListFragment attachmentListFragment = (AttachmentListFragment) fragmentManager.findFragmentByTag(ATTACHMENT_FRAGMENT_TAG);

        if (attachmentListFragment == null){
            AttachmentListFragment newAttachmentListFragment = new AttachmentListFragment();
            newAttachmentListFragment.title = "Documents";
            newAttachmentListFragment.hasCheckmarks = true;
            // Passes this activity's own list objects, so check states and rows are shared with
            // the fragment rather than copied here.
            newAttachmentListFragment.fragmentListItemList = attachmentFragmentListItems;
            newAttachmentListFragment.mFetchedData = documentsList;

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(android.R.id.content, newAttachmentListFragment, ATTACHMENT_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    /**
     * Toggles a document in or out of the attachment set; contains and remove compare by equals,
     * so a second tap on an equal Document removes it.
     */
    @Override
    public void onItemSelected(Object object) {
        Document document = (Document) object;

        if (attachments.contains(document)){
            attachments.remove(document);
        } else {
            attachments.add(document);
        }
    }

    /**
     * Writes the attachment count and closes the picker: 1 gives "1 file attached", 3 gives "3
     * files attached", and 0 clears the label.
     */
    public void confirmClicked (View view) {
        TextView attachmentCountTextView = (TextView) findViewById(R.id.attachment_count);

        int attachmentCount = attachments.size();
        String attachmentCountString = attachmentCount > 0 ? attachmentCount + (attachmentCount == 1 ? " file " : " files ") + "attached": "";
        attachmentCountTextView.setText(attachmentCountString);

        removeFragment();
    }

    /**
     * Closes the picker without undoing toggles, so documents picked before cancelling stay in
     * attachments and the count label is not updated.
     */
    public void cancelClicked (View view) {
        removeFragment();
    }

    /**
     * Removes whatever fragment holds the attachment tag; confirm and cancel both end here.
     */
    private void removeFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragmentManager.findFragmentByTag(ATTACHMENT_FRAGMENT_TAG));
        fragmentTransaction.commit();
    }

    @Override
    public void showAlert(String title, String message, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When both fields are empty, the first Continue fills the subject, validateEmail
                // then raises the empty-content alert, and a second Continue reaches the sendEmail
                // branch below.
                if (subjectEditText.getText().length() == 0) {
                    subjectEditText.setText("No Subject");
                    validateEmail();
                } else
                if (emailEditText.getText().length() == 0){
                    sendEmail();
                }

            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel Sending", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Checks the subject before the body, so at most one alert is shown per attempt and a full
     * email goes straight to sendEmail.
     */
    private void validateEmail() {
        if (subjectEditText.getText().length() == 0) {
            showAlert(null, "Email does not have a subject", this);
        } else if (emailEditText.getText().length() == 0) {
            showAlert(null, "Email does not have any content", this);
        } else {
            sendEmail();
        }
    }

    /**
     * Packs recipients and attachments as JSON arrays and posts them with the subject, body, sport
     * and coach name in one save-message request.
     */
    public void sendEmail() {
        interactionData = new InteractionData(this.getApplicationContext(), this,
                Constants.SAVE_MESSAGE_URL);
        JSONArray recipients = new JSONArray();
        // The try covers the whole loop, so a JSONException stops adding any later recipients.
        try {
            for (Player player : mSelectedRecipients) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Type", player.getReceiverType());
                jsonObject.put("ReceiverID", player.getReceiverID());
                recipients.put(jsonObject);
            }
        } catch (JSONException e){
            Log.d(LOG_TAG, "Json Exception: " + e);
        }

        JSONArray emailAttachments = new JSONArray();
        // Here the try sits inside the loop, so a failed attachment is skipped and the rest are
        // still added.
        for (Document document : attachments){
            JSONObject attachment_info = new JSONObject();
            try {
                attachment_info.put("DocID", document.getID());
                attachment_info.put("DocName", document.getName());
                attachment_info.put("DocUrl", document.getURL());
                emailAttachments.put(attachment_info);
            } catch (JSONException e){
                Log.e("Error with JSON", "exception here: " + e);
            }
        }

        // The request only reads the attachments list; the user's document selection is left as it
        // is.
        interactionData.SaveMessage(sportID, subjectEditText.getText().toString(), emailEditText.getText().toString(),
                getSavedPreferenceData("coachName"), recipients, emailAttachments);
        interactionData.execute();
    }

    /**
     * Ties the shared request class to this activity so that replies can update its views and
     * fields directly.
     */
    public class InteractionData extends GetInteractionData {
        public InteractionData(Context applicationContext, Context activityContext, String url) {
            super(applicationContext, activityContext, url);
        }

        /**
         * Calls the base execute first and then starts the ProcessData task, whose result is
         * handled in its onPostExecute.
         */
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData{
            /**
             * Sends each reply to one branch by the first key found, in this order: DocumentList,
             * WarningMessageList, PlayerIdsList, Result; a null reply or one with none of these
             * keys changes nothing.
             */
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                if (webData != null) {
                    if (webData.has("DocumentList")) {
                        // The rows are added to the list already shared with the fragment, so a
                        // second document reply would add duplicate rows.
                        documentsList = getDocuments();
                        for (Document document : documentsList) {
                            // Every row starts unchecked, so no document is attached until the
                            // user taps it.
                            attachmentFragmentListItems.add(new AttachmentFragmentListItem(document.getName(), document.getUploadedDate(), false));
                        }
                    } else if (webData.has("WarningMessageList")) {
                        RelativeLayout warningViewRelativeLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);
                        // A null warning message hides the banner; anything else shows the banner
                        // with that text.
                        if (getWarningMessage() == null) {
                            warningViewRelativeLayout.setVisibility(View.GONE);
                        } else {
                            warningViewRelativeLayout.setVisibility(View.VISIBLE);
                            warningTextView.setText(getWarningMessage());
                        }
                    } else if (webData.has("PlayerIdsList")) {
                        // An empty violation list leaves mViolationPlayers and the banner as they
                        // were.
                        if (getPlayersWithViolation().size() > 0) {
                            mViolationPlayers = getPlayersWithViolation();
                            setWarningString();
                        }
                    } else if (webData.has("Result")) {

                        try {
                            JSONArray result = webData.getJSONArray("Result");
                            // Only the first element of the Result array is read, and its "result"
                            // string is parsed as an integer.
                            JSONObject resultObject = result.getJSONObject(0);
                            int resultInt = Integer.parseInt(resultObject.getString("result"));

                            // A positive result closes the screen and shows a toast, while zero or
                            // a negative value leaves the screen open with no message.
                            if (resultInt > 0) {
                                onBackPressed();
                                Toast.makeText(EmailActivity.this.context, "That message is outta here!", Toast.LENGTH_SHORT).show();

                            }


                        } catch (JSONException e){
                            Log.d(EmailActivity.this.LOG_TAG, "JSON Exception: " + e);
                        }
                    }
                }
            }
        }
    }
}
