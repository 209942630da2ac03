/*
 * Builds JSON request bodies for conversation listing, compliance-rule checks, recipient search,
 * resend, delete and save calls for text and media messages, and turns the server's reply into
 * lists of messages, flagged recipients, search results and groups. Each builder method stores its
 * body in mParameters and returns whether a body is set, and execute hands that body to the
 * superclass. The inner DownloadJsonData posts to mURL and calls processResult once a non-null
 * reply arrives. processResult picks one parsing branch by the first top-level key it recognises.
 * Parsed items are appended to lists that this class never clears, and callers read them, the
 * warning text and the total through the getters.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.Group;
import com.altarex.presentations.models.TextMessage;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.models.TextSearchResultPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationData extends RequestService {

    private String LOG_TAG = GetConversationData.class.getSimpleName();
    private String mParameters;
    private String mURL;
    private String mWarningMessage;
    private Context mActivityContext;

    private ArrayList<TextMessage> mTextMessages;
    private ArrayList<TextMessageListingRecipient> mPlayersWithViolation;
    private ArrayList<TextSearchResultPlayer> mSearchResults;
    private ArrayList<Group> mGroups;

    /**
     * Set only from the first element of a "Result" array, so it stays 0 until such a reply has
     * been parsed.
     */
    int totalMessages;

    /**
     * All four lists are created here, so the getters never return null, even before any reply has
     * been parsed.
     */
    public GetConversationData(Context context, Context activityContext, String URL){
        super(null, context, activityContext);

        mActivityContext = activityContext;

        mURL = URL;

        mTextMessages = new ArrayList<>();
        mPlayersWithViolation = new ArrayList();
        mSearchResults = new ArrayList();
        mGroups = new ArrayList();

    }

    /**
     * Returns the live list rather than a copy, so it grows each time a later reply is parsed into
     * this same instance.
     */
    public ArrayList<TextMessage> getTextMessages() {
        return mTextMessages;
    }

    public ArrayList<TextMessageListingRecipient> getPlayersWithViolation() {
        return mPlayersWithViolation;
    }

    public ArrayList<TextSearchResultPlayer> getSearchResults() {
        return mSearchResults;
    }

    public ArrayList<Group> getGroups() {
        return mGroups;
    }

    public class DownloadJsonData extends PostRequest{

        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);

            // A null reply skips parsing entirely, so every list and field keeps its previous
            // value.
            if (webData != null){
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Any params the caller passes are ignored, and the request goes to the URL given to
            // the constructor.
            return super.doInBackground(mURL);
        }
    }

    /**
     * mParameters is written only after the whole object serializes. After a JSONException it
     * keeps whatever an earlier builder stored, so the boolean can report that older body.
     */
    public boolean GetDiscussionsListSMS(String startRowIndex, String maximumRows, String playerType, String playerID, String coachID){

        try{
            JSONObject Obj = new JSONObject();
            Obj.put("startRowIndex", startRowIndex);
            Obj.put("maximumRows", maximumRows);
            Obj.put("playerType", playerType);
            Obj.put("playerID", playerID);
            Obj.put("coachID", coachID);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean GetComplianceRulesByOnePlayer(String contactType, String playerType, String playerID){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("contactType", contactType);
            Obj.put("playerType", playerType);
            Obj.put("playerID", playerID);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * The recipients array is nested as a JSON array under "SelectedRecipients", capitalised
     * unlike the other keys in this body.
     */
    public boolean GetComplianceRulesByPlayers(String contactType, String sportID, JSONArray selectedRecipients){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("contactType", contactType);
            Obj.put("sportID", sportID);
            Obj.put("SelectedRecipients", selectedRecipients);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean GetAllPlayersForSMS(String sportID, String startRowIndex, String maximumRows, String playerType, String quickSearch, String listID, String dynamicFields){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportID);
            Obj.put("startRowIndex", startRowIndex);
            Obj.put("maximumRows", maximumRows);
            Obj.put("playerType", playerType);
            Obj.put("quickSearch", quickSearch);
            Obj.put("listID", listID);
            Obj.put("dynamicFields", dynamicFields);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean GetWarboardList(String sportID, String playerType){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportID);
            Obj.put("playerType", playerType);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * The server key is "SmsId", with this exact casing, while the argument is named smsID.
     */
    public boolean ResendSms(String smsID){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("SmsId", smsID);

            mParameters = Obj.toString();
        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean DeleteSms(JSONArray smsSpecified){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("smsSpecified", smsSpecified);

            mParameters = Obj.toString();
        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }
    /**
     * This body uses "sportId" with a lowercase d, while the search and list builders above use
     * "sportID".
     */
    public boolean SaveSms(String sportID, String message, JSONArray selectedRecipients, String coachName){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("sportId", sportID);
            Obj.put("message", message);
            Obj.put("SelectedRecipients", selectedRecipients);
            Obj.put("coachName", coachName);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }
    /**
     * encodedData must carry string entries "data" and "mimeType". If either is missing, getString
     * throws, the catch runs, and no body is stored.
     */
    public boolean SaveMms(String sportID, String message, JSONArray selectedRecipients, String coachName, JSONObject encodedData){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("sportId", sportID);
            Obj.put("message", message);
            Obj.put("SelectedRecipients", selectedRecipients);
            Obj.put("coachName", coachName);
            Obj.put("base64stringMedia", encodedData.getString("data"));
            Obj.put("mimeType", encodedData.getString("mimeType"));


            mParameters = Obj.toString();

            // Logs the full body, including the media string, at debug level.
            Log.d(LOG_TAG, "PARAMETERS: " + mParameters);

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
            // Unlike the other builders, this one clears any earlier body on failure, so the
            // method returns false instead of reporting a stale body.
            mParameters = null;
        }

        return mParameters != null;
    }

    /**
     * Only passes the most recently built body to the superclass. Call a builder first, otherwise
     * an earlier body or null is what gets passed.
     */
    public void execute(){
        super.setParameters(mParameters);
    }

    /**
     * Runs only when the request status is SUCCESS. A single reply fills at most one of the
     * branches below, chosen by the first key found in the order they are tested.
     */
    public void processResult(){

        if (getRequestStatus() != RequestStatus.SUCCESS)
        {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }
        else
        {
            try{
                JSONObject jsonData = getData();

                if(jsonData != null){

                    // Each element becomes one TextMessage. If a field is missing, getString
                    // throws, the outer catch logs it, and messages added before that element stay
                    // in the list.
                    if(jsonData.has("PlayerDiscussionMediaUrlAsDictionary")){
                        JSONArray itemsArray = jsonData.getJSONArray("PlayerDiscussionMediaUrlAsDictionary");
                        for (int i = 0; i < itemsArray.length(); i++) {

                            JSONObject jsonTextMessage = itemsArray.getJSONObject(i);

                            String row = jsonTextMessage.getString("Row");
                            String smsID = jsonTextMessage.getString("ID");
                            String incomingSmsID = jsonTextMessage.getString("IncomingSMSID");
                            String comment = jsonTextMessage.getString("Comment");
                            String replyMessage = jsonTextMessage.getString("ReplyMessage");
                            String createDate = jsonTextMessage.getString("CreateDate");
                            String replyDate = jsonTextMessage.getString("ReplyDate");
                            String coachName = jsonTextMessage.getString("CoachName");
                            String read = jsonTextMessage.getString("Read");
                            JSONArray array;
                            // getString turns a JSON null into the text "null". So a null
                            // MediaUrlList, or the literal string "null", gives a null array
                            // instead of an exception from getJSONArray.
                            if(jsonTextMessage.getString("MediaUrlList").equals("null")) {
                                array = null;
                            }
                            else {
                                array = jsonTextMessage.getJSONArray("MediaUrlList");
                            }
                            String rulesMessage = jsonTextMessage.getString("RulesMessage");
                            String error = jsonTextMessage.getString("Error");

                            TextMessage textMessage = new TextMessage(row, smsID, incomingSmsID, comment, replyMessage, createDate, replyDate, coachName, read, array, rulesMessage, error);

                            mTextMessages.add(textMessage);
                        }
                        if(jsonData.has("Result")){
                            // The total comes from the first element, so
                            // "Result":[{"result":"42"}] gives 42. A non-numeric value throws
                            // NumberFormatException, which the JSONException catch below does not
                            // handle.
                            totalMessages = Integer.parseInt(jsonData.getJSONArray("Result").getJSONObject(0).getString("result"));
                        }
                    }
                    else if(jsonData.has("WarningMessageList")){

                        ArrayList<String> playersWithWarning = new ArrayList();

                        JSONArray itemsArray = jsonData.getJSONArray("WarningMessageList");
                        for (int i = 0; i < itemsArray.length(); i++) {

                            JSONObject jsonTextMessageRecipient = itemsArray.getJSONObject(i);

                            String warningMessage = jsonTextMessageRecipient.getString("WarningMessage");

                            playersWithWarning.add(warningMessage);
                        }
                        // One warning is used as it stands, and several are joined, so ["A","B"]
                        // becomes "A, B". An empty list sets mWarningMessage to null, replacing
                        // any earlier warning.
                        String warningMessage = null;
                        if(playersWithWarning.size() == 1){
                            warningMessage = playersWithWarning.get(0);
                        }
                        else if(playersWithWarning.size() > 1){
                            warningMessage = TextUtils.join(", ", playersWithWarning);
                        }

                        mWarningMessage = warningMessage;
                    }
                    else if(jsonData.has("PlayerIdsList")){
                        JSONArray violationPlayers = jsonData.getJSONArray("PlayerIdsList");
                        for (int i = 0; i < violationPlayers.length(); i++) {

                            JSONObject jsonPlayer = violationPlayers.getJSONObject(i);

                            String playerId = jsonPlayer.getString("playerId");
                            // The pipe is escaped because split takes a regex. Only the text
                            // before the first '|' is kept and then split on '-'. For example,
                            // "12-Smith|7" gives ["12","Smith"], and "Smith" then "12" become the
                            // eleventh and twelfth constructor arguments.
                            String[] firstSplit = playerId.split("\\|");
                            String splitIDName = firstSplit[0];
                            // The kept part must contain a '-', otherwise splitName[1] throws
                            // ArrayIndexOutOfBoundsException, which no catch here handles. Any
                            // parts after the second are ignored.
                            String[] splitName = splitIDName.split("-");

                            TextMessageListingRecipient textMessageListingRecipient = new TextMessageListingRecipient("", "", "", "", "", "", "", "", "", "", splitName[1], splitName[0], "");

                            mPlayersWithViolation.add(textMessageListingRecipient);
                        }
                    }
                    else if(jsonData.has("PlayerListSMS")){
                        // Both player-list keys share one parser that feeds mSearchResults. If a
                        // reply carries both keys, "PlayerListSMS" wins because it is tested
                        // first.
                        addPlayersToSearchResults(jsonData, "PlayerListSMS");
                    }
                    else if(jsonData.has("PlayerList")){
                        addPlayersToSearchResults(jsonData, "PlayerList");
                    }
                    else if(jsonData.has("PlayerAddToGroups")){
                        JSONArray itemsArray = jsonData.getJSONArray("PlayerAddToGroups");
                        for (int i = 0; i < itemsArray.length(); i++) {

                            JSONObject jsonTextMessageRecipient = itemsArray.getJSONObject(i);

                            String added = jsonTextMessageRecipient.getString("Added");
                            String listID = jsonTextMessageRecipient.getString("ListID");
                            String listName = jsonTextMessageRecipient.getString("ListName");

                            // Each element adds one Group built from the "Added", "ListID" and
                            // "ListName" strings. Earlier groups are kept.
                            Group group = new Group(added, listID, listName);

                            mGroups.add(group);
                        }

                    }
                    else{
                        // Reached only when none of the list keys above is present. The reply is
                        // then read as a message count or as a server message.
                        if(jsonData.has("Result")){
                            totalMessages = Integer.parseInt(jsonData.getJSONArray("Result").getJSONObject(0).getString("result"));
                        }
                        else if(jsonData.has("Message")){
                            String toaster = jsonData.getString("Message");
                            // Shows the server's text as a short toast, using the activity context
                            // kept by the constructor.
                            Toast.makeText(mActivityContext, toaster, Toast.LENGTH_SHORT).show();
                        }
                        else{
                            String result = jsonData.getJSONArray("Result").getJSONObject(0).getString("result");
                            if(result.equals("1")){
                                clearSavedPreferenceData();
                            }
                        }
                    }
                }
            }catch (JSONException e){
                Log.e("Error with JSON", "exception: " + e);
            }
        }
    }

    /**
     * Appends one TextSearchResultPlayer per element under key. A missing field stops the loop but
     * keeps the players already added. The exception is logged here, so it never reaches
     * processResult's catch.
     */
    private void addPlayersToSearchResults(JSONObject jsonObject, String key){
        try{
            JSONArray itemsArray = jsonObject.getJSONArray(key);
            for (int i = 0; i < itemsArray.length(); i++) {

                JSONObject jsonPlayer = itemsArray.getJSONObject(i);

                String cellPhoneNumber = jsonPlayer.getString("CellPhoneNumber");
                String name = jsonPlayer.getString("Name");
                String profileImage = jsonPlayer.getString("ProfileImage");
                String receiverID = jsonPlayer.getString("ReceiverID");
                String receiverType = jsonPlayer.getString("ReceiverType");
                String row = jsonPlayer.getString("Row");

                TextSearchResultPlayer textSearchResultPlayer = new TextSearchResultPlayer(cellPhoneNumber, name, profileImage, receiverID, receiverType, row);

                mSearchResults.add(textSearchResultPlayer);
            }

        }catch (JSONException e){
            Log.e("Error with JSON", "exception: " + e);
        }
    }

    public int getTotalMessages() {
        return totalMessages;
    }

    public String getWarningMessage() {
        return mWarningMessage;
    }
}
