/*
 * Prepares one of three JSON payloads (recipients with their latest text message, the text
 * balance, or marking incoming messages read) and parses whichever reply comes back. Each builder
 * overwrites the single mParameters string, so only the last one called before execute is passed
 * to setParameters. DownloadJsonData calls processResult for a non-null reply, and processResult
 * picks a branch by the key present: recipients go into a list with a total count, the balance
 * goes into smsBalance, and a Message is shown as a toast.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.TextMessageListingRecipient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the text message data and list of recipients from the database.
 * Use: GetTextMessageListingData data = new GetTextMessageListingData(/variables/);
 *      data.execute();
 *      data.getTextMessageListingRecipients();
 */
public class GetTextMessageListingData extends RequestService {
    private String mURL;
    private String mParameters;
    private String LOG_TAG = GetTextMessageListingData.class.getSimpleName();
    private Context mActivityContext;
    /**
     * Sum of texts left and texts purchased this month from the last SmsBalanceList reply; it
     * stays 0 until such a reply arrives.
     */
    public int smsBalance;

    private List<TextMessageListingRecipient> mTextMessageListingRecipients;

    public GetTextMessageListingData(Context appContext, Context activityContext, String url) {
        super(null, appContext, activityContext);
        mActivityContext = activityContext;
        mURL = url;
        mTextMessageListingRecipients = new ArrayList<>();
    }

    public List<TextMessageListingRecipient> getTextMessageListingRecipients() {
        return mTextMessageListingRecipients;
    }

    public int getSmsBalance() {
        return smsBalance;
    }

    /**
     * Total recipient count from the Result entry of a PlayerListSMS reply; it keeps its last
     * value when a reply lacks Result.
     */
    public int totalPlayers;

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    /**
     * Recipients accumulate across replies, so this must be called before requesting a fresh first
     * page rather than the next one.
     */
    public void clearPlayers()
    {
        mTextMessageListingRecipients.clear();
    }

    /**
     * Every argument is stored as a string, dynamicFields included, so dynamicFields is sent as
     * text rather than as a nested array.
     */
    public boolean GetPlayerswithLatestSMS(String sportID, String startRowIndex, String maximumRows, String playerType,
                         String quickSearch, String listID, String dynamicFields, String coachID) {
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportID);
            Obj.put("startRowIndex", startRowIndex);
            Obj.put("maximumRows", maximumRows);

            Obj.put("playerType", playerType);
            Obj.put("quickSearch", quickSearch);
            Obj.put("listID", listID);
            Obj.put("dynamicFields", dynamicFields);
            Obj.put("coachID",coachID);
            mParameters = Obj.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        // A failed put keeps the previous payload, and the return value only says whether any
        // payload is stored.
        return mParameters != null;
    }

    public boolean GetSMSBalance(String recipientsCount, String sportID) {
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("recipientsCount", recipientsCount);
            Obj.put("sportID", sportID);

            mParameters = Obj.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * Sends the given IDs as the incomingSmsIds array.
     */
    public boolean MarkSMSAsRead(JSONArray incomingSmsIdsArr) {
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("incomingSmsIds", incomingSmsIdsArr);

            mParameters = Obj.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * Passes the payload stored last to setParameters; the builder chosen decides which kind of
     * reply processResult will see.
     */
    public void execute() {
        super.setParameters(mParameters);
    }

    public void processResult() {
        if (getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
        } else {
            try {
                JSONObject jsonData = getData();
                // Keys are checked in the order PlayerListSMS, SmsBalanceList, Message, so a reply
                // holding several is parsed by the first match only.
                if (jsonData.has("PlayerListSMS")) {
                    //GetPlayerswithLatestSMS

                    JSONArray itemsArray = jsonData.getJSONArray("PlayerListSMS");

                    // An empty page clears the list, while a non-empty one is appended to what
                    // earlier pages added.
                    if (itemsArray.length() == 0) {
                        mTextMessageListingRecipients.clear();
                    } else {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject jsonTextMessageRecipient = itemsArray.getJSONObject(i);
                            String cellPhoneNumber = jsonTextMessageRecipient.getString("CellPhoneNumber");
                            String complianceWarning = jsonTextMessageRecipient.getString("ComplianceWarning");
                            String emailAddress = jsonTextMessageRecipient.getString("EmailAddress");
                            String errorOccurred = jsonTextMessageRecipient.getString("ErrorOccured");
                            String lastSMSComment = jsonTextMessageRecipient.getString("LastSMSComment");
                            String lastSMSCreateDate = jsonTextMessageRecipient.getString("LastSMSCreateDate");
                            String lastSMSType = jsonTextMessageRecipient.getString("LastSMSType");
                            String name = jsonTextMessageRecipient.getString("Name");
                            String profileImage = jsonTextMessageRecipient.getString("ProfileImage");
                            String read = jsonTextMessageRecipient.getString("Read");
                            String receiverID = jsonTextMessageRecipient.getString("ReceiverID");
                            String receiverType = jsonTextMessageRecipient.getString("ReceiverType");
                            String row = jsonTextMessageRecipient.getString("Row");

                            TextMessageListingRecipient textMessageListingRecipient = new TextMessageListingRecipient(
                                    cellPhoneNumber, complianceWarning, emailAddress, errorOccurred,
                                    lastSMSComment, lastSMSCreateDate, lastSMSType, name, profileImage,
                                    read, receiverID, receiverType, row);

                            mTextMessageListingRecipients.add(textMessageListingRecipient);
                        }
                    }

                    if (jsonData.has("Result")) {
                        // Parsed from the first Result element's result text; for example, "120"
                        // gives 120.
                        totalPlayers = Integer.parseInt(jsonData.getJSONArray("Result").getJSONObject(0)
                                .getString("result"));
                    }
                } else if (jsonData.has("SmsBalanceList")) {
                    //GetSMSBalance

                    JSONObject jsonSMSBalance = jsonData.getJSONArray("SmsBalanceList").getJSONObject(0);
                    // Both counts arrive as text; for example, SmsLeft "40" and
                    // SmsPurchasedThisMonth "100" give a balance of 140.
                    int smsLeft = Integer.parseInt(jsonSMSBalance.getString("SmsLeft"));
                    int smsPurchasedThisMonth = Integer.parseInt(jsonSMSBalance.getString("SmsPurchasedThisMonth"));
                    smsBalance = smsLeft + smsPurchasedThisMonth;
                } else if (jsonData.has("Message")) {
                    //MarkSMSAsRead
                    if (jsonData.has("Message")) {
                        // Shown with the activity context passed to the constructor.
                        Toast.makeText(mActivityContext, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray logOutArray = jsonData.getJSONArray("Result");
                        JSONObject resultObject = logOutArray.getJSONObject(0);
                        String stringResult = resultObject.getString("result");
                        if (stringResult.equals("1")) {
                            super.clearSavedPreferenceData();
                        }
                    }
                }
            } catch (JSONException e) {
                // Parsing stops at the first missing key; recipients added before it stay in the
                // list.
                Log.e("Error with JSON", "exception: " + e);
            }
        }
    }

    public class DownloadJsonData extends PostRequest {
        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);
            if (webData != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Ignores the task's params and always posts to mURL.
            return super.doInBackground(mURL);
        }
    }
}
