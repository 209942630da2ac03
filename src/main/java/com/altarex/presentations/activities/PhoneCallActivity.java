/*
 * Lets the user choose which of a player's numbers to call, showing compliance warnings and the
 * date of the last outgoing call beforehand. onCreate starts a chain of requests. For receiver
 * type "R" it first fetches compliance rules, and that reply triggers the player details fetch;
 * other receiver types go straight to player details. The player details reply fills the contact
 * and cell numbers and then requests the last call date, whose Result reply sets the last-call
 * row. placePhoneCall hands the player, the shown warning and the last-call text to either the
 * dialer or the note screen.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.PlayerDetail;
import com.altarex.presentations.requests.GetInteractionData;
import com.altarex.presentations.requests.GetPlayerData;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCallActivity extends BaseActivity {
    private final String LOG_TAG = PhoneCallActivity.class.getSimpleName();
    TextView lastCallDateTextView;
    /**
     * Read from the "Player" extra. If that extra is absent, player stays null and the
     * getReceiverType call in onCreate throws.
     */
    Player player;
    TextView warningTextView;
    TextView contactNumberTextView;
    TextView cellNumberTextView;
    RelativeLayout lastCallDateRelativeLayout;
    RelativeLayout contactNumberRelativeLayout;
    RelativeLayout cellNumberRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_call);
        setTitle("Number to Call");

        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("Player")) {
            player = bundle.getParcelable("Player");
        }

        lastCallDateTextView = (TextView) findViewById(R.id.last_call_date);
        warningTextView = (TextView) findViewById(R.id.warning_text_view);
        contactNumberTextView = (TextView) findViewById(R.id.contact_number_text_view);
        cellNumberTextView = (TextView) findViewById(R.id.cell_number_text_view);
        lastCallDateRelativeLayout = (RelativeLayout) findViewById(R.id.last_call_date_relative_layout);

        contactNumberRelativeLayout = (RelativeLayout) findViewById(R.id.contact_number_layout);
        cellNumberRelativeLayout = (RelativeLayout) findViewById(R.id.cell_number_layout);

        if (player.getReceiverType().equals("R")) {
            checkForPotentialViolations();
        } else {
            fetchPlayerData();
        }

    }

    public void checkForPotentialViolations() {
        InteractionData interactionData = new InteractionData(getApplicationContext(), this,
                Constants.GET_COMPLIANCE_RULES_BY_PLAYER_URL);
        // Asks for rules of kind "C" for this one receiver. The same "C" code is passed to
        // GetLastCommentDate in fetchLastCallDate.
        interactionData.GetComplianceRulesByOnePlayer("C", player.getReceiverType(), player.getReceiverID());
        interactionData.execute();
    }

    private void fetchLastCallDate() {
        // Its only caller is the player details reply, so the last call date request always
        // follows the number lookup.
        InteractionData noteData = new InteractionData(getApplicationContext(), this,
                Constants.GET_LAST_COMMENT_DATE_URL);
        noteData.GetLastCommentDate(player.getReceiverID(), player.getReceiverType(), "C");
        noteData.execute();
    }

    private void determineLastDate(String result) {
        // An empty result hides the row. Otherwise a result R is shown as "Last Outgoing Call: R".
        // When the row is hidden, the text view keeps its previous text, and placePhoneCall still
        // forwards that text.
        if (result.length() > 0) {
            lastCallDateRelativeLayout.setVisibility(View.VISIBLE);

            result = "Last Outgoing Call: " + result;
            lastCallDateTextView.setText(result);
        } else {
            lastCallDateRelativeLayout.setVisibility(View.GONE);
        }
    }

    public String formatPhoneNumber(String phoneNumber){
        // Removes ')', '(', spaces and '-'. Exactly ten remaining characters are split 3.3.4, so
        // "(555) 123-4567" becomes "5551234567" and then "555.123.4567". Any other length, such as
        // an eleven-digit number with a country code, is returned stripped but ungrouped.
        phoneNumber = phoneNumber.replaceAll("[) (-]", "");

        if (phoneNumber.length()==10){
            phoneNumber = phoneNumber.substring(0,3) + "." + phoneNumber.substring(3,6) + "." + phoneNumber.substring(6,10);
        }

        return phoneNumber;
    }

    private void fetchPlayerData() {
        PlayerData playerData = new PlayerData(getApplicationContext(), this,
                Constants.GET_PLAYER_DETAILS_URL);
        // The sport ID comes from saved preferences, not from the intent.
        playerData.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), getSavedPreferenceData("sportID"));
        playerData.execute();
    }

    /**
     * The clicked view's tag chooses the target. "other" opens the dialer, "contact" sends the
     * contact number text, and any other tag sends the cell number text to the new-note screen as
     * numberToCall. The view must carry a tag, or getTag().equals throws.
     */
    public void placePhoneCall(View view) {
        Bundle extras;
        Intent intent;

        extras = new Bundle();
        extras.putParcelableArrayList("Players", new ArrayList<>(Collections.singletonList(player)));
        extras.putBoolean("new", true);
        extras.putBoolean("phoneCall", true);
        // Both texts are read straight from the views, so whatever they currently show is
        // forwarded, including layout defaults when no reply has set them.
        extras.putString("lastCallDate", lastCallDateTextView.getText().toString());
        extras.putString("warning", warningTextView.getText().toString());

        if (view.getTag().equals("other")) {
            intent = new Intent(this, DialerActivity.class);
            startActivity(intent.putExtras(extras));
        } else {
            String numberToCall = view.getTag().equals("contact") ? contactNumberTextView.getText().toString() : cellNumberTextView.getText().toString();
            extras.putString("numberToCall", numberToCall);
            intent = new Intent(this, AddEditNoteActivity.class);
            startActivity(intent.putExtras(extras));
        }
    }

//******************************************Fetch player data******************************
    public class PlayerData extends GetPlayerData {
        public PlayerData(Context applicationContext, Context activityContext, String functionName) {
            super(applicationContext, activityContext, functionName);
        }

        @Override
        public void execute() {
            super.execute();

            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                // Replies without PlayerDetails are ignored, and in that case the last call date
                // is never requested.
                if (webData != null && webData.has("PlayerDetails")) {
                    PlayerDetail playerDetail = getPlayerDetail();
                    Log.d(LOG_TAG, "playerDetail: " + playerDetail.toString());

                    String contactNumber = playerDetail.getContactNumber();
                    String cellNumber = playerDetail.getCellPhoneNumber();

                    // A missing number only makes its row unclickable; the text view keeps
                    // whatever text the layout gave it.
                    if (Constants.isNull(contactNumber)) {
                        contactNumberRelativeLayout.setClickable(false);
                    } else {
                        contactNumberTextView.setText(formatPhoneNumber(playerDetail.getContactNumber()));
                    }

                    if(Constants.isNull(cellNumber)) {
                        cellNumberRelativeLayout.setClickable(false);
                    } else {
                        cellNumberTextView.setText(formatPhoneNumber(playerDetail.getCellPhoneNumber()));
                    }
                    fetchLastCallDate();
                }
            }
        }
    }

//******************************************Process the data******************************
    public class InteractionData extends GetInteractionData {

        public InteractionData(Context applicationContext, Context activityContext, String functionName) {
            super(applicationContext, activityContext, functionName);
        }

        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {

            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                if (webData != null) {
                    if (webData.has("WarningMessageList")) {
                        RelativeLayout warningViewRelativeLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);

                        // A null warning hides the warning row; otherwise its text is shown.
                        // getWarningMessage() is called twice, once for the check and once for the
                        // text.
                        if (getWarningMessage() == null) {
                            warningViewRelativeLayout.setVisibility(View.GONE);
                        } else {
                            warningViewRelativeLayout.setVisibility(View.VISIBLE);
                            warningTextView.setText(getWarningMessage());
                        }
                        // Player details are loaded only after the warnings arrive, so for type
                        // "R" receivers the two requests run one after the other.
                        fetchPlayerData();
                    }

                    // This is not an else branch, so a reply carrying both keys is handled twice.
                    // Here Result holds the last call date string from the GetLastCommentDate
                    // request.
                    if (webData.has("Result")) {
                        try {
                            JSONArray data = webData.getJSONArray("Result");
                            JSONObject jsonData = data.getJSONObject(0);
                            String result = jsonData.getString("result");

                            determineLastDate(result);
                        } catch (JSONException e) {
                            Log.d(LOG_TAG, "JSON Exception: " + e);
                        }
                    }
                }
            }
        }
    }
}
