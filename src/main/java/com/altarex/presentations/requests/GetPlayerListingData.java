/*
 * Builds JSON request bodies for a player-listing web service and parses its replies into players,
 * template trait sections, a total count or a toast. Each constructor or builder method serialises
 * one JSONObject into mParameters and overwrites any earlier payload. execute hands that string to
 * the base request service. The inner DownloadJsonData task passes mURL to its base implementation
 * and calls processResult once a non-null reply arrives. processResult reads the base class's
 * status and data and fills mPlayers, totalPlayers, mAllTraits and mSectionedTraits, so a caller
 * builds a payload, executes, runs the task and only then reads the getters.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds a single pending payload and accumulates parsed results across replies;
 * mPlayers is emptied only by clearPlayers or by a reply whose PlayerList is empty.
 */
public class GetPlayerListingData extends RequestService {

    /**
     * Total reported by the server in Result[0].result alongside a PlayerList reply; stays 0 until
     * such a reply is parsed or setTotalPlayers is called.
     */
    public int totalPlayers;
    /**
     * Log tag taken from the base RequestService class, so this class's entries appear under that
     * name.
     */
    private String LOG_TAG = RequestService.class.getSimpleName();
    /**
     * Serialised JSON body of the most recent build; it stays null until a build succeeds, which
     * is what the builder methods' boolean results test.
     */
    private String mParameters;
    /**
     * Endpoint passed to the base request by DownloadJsonData, set once by each constructor.
     */
    private String mURL;
    private List<Player> mPlayers;
    private List<PlayerTrait> mGeneralTraits;
    /**
     * Keyed by TemplateName in reply order; processResult stores the same list object in both
     * maps, so changing a section's list through one map changes it in the other.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mAllTraits;
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mSectionedTraits;
    private Context mActivityContext;

    // Constructor
    public GetPlayerListingData(Context AppContext, Context ActivityContext, String url) {
        // Builds no payload, so mParameters stays null until a builder method runs; the trait maps
        // are not created, so getAllTraits and getSectionedTraits return null for an instance
        // built this way.
        super(null, AppContext, ActivityContext);
        mActivityContext = ActivityContext;
        mURL = url;
        mPlayers = new ArrayList<>();
        mGeneralTraits = new ArrayList<>();
    }

    /**
     * Prepares an unfiltered first-page listing: row 0, listID "0-", empty quick search and
     * dynamic fields, with the page size from Constants.LARGE_FETCH. It is the same body
     * GetPlayers builds for startRowIndex "0" and an empty quickSearch, and it leaves
     * mGeneralTraits null.
     */
    public GetPlayerListingData(Context AppContext, Context ActivityContext, String url, String sport_id,
                                String player_type) {

        super(null, AppContext, ActivityContext);
        mActivityContext = ActivityContext;
        mURL = url;

        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();
        mPlayers = new ArrayList<>();

        try {

            JSONObject Obj = new JSONObject();
            Obj.put("playerType", player_type);
            Obj.put("sportID", sport_id);
            Obj.put("maximumRows", Constants.LARGE_FETCH);
            Obj.put("listID", "0-");
            Obj.put("startRowIndex", "0");
            Obj.put("quickSearch", "");
            Obj.put("dynamicFields", "");

            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
    }

    /**
     * Prepares a first-page search: expression and keyword go out as searchExpression and
     * keywordDisplay, with dynamicCount "0" and empty position and dynamic expressions. Like the
     * previous constructor it leaves mGeneralTraits null.
     */
    public GetPlayerListingData(Context AppContext, Context ActivityContext, String url, String sport_id,
                                String expression, String keyword, String player_type, String extra) {

        super(null, AppContext, ActivityContext);

        mActivityContext = ActivityContext;
        mURL = url;
        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();
        mPlayers = new ArrayList<>();

        try {

            JSONObject Obj = new JSONObject();
            Obj.put("playerType", player_type);
            Obj.put("sportID", sport_id);
            Obj.put("maximumRows", Constants.LARGE_FETCH);
            Obj.put("keywordDisplay", keyword);
            Obj.put("startRowIndex", "0");
            Obj.put("searchExpression", expression);
            Obj.put("dynamicCount", "0");
            Obj.put("positionExpression", "");
            Obj.put("dynamicExpression", "");

            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
    }

    /**
     * Prepares a template-fields request with mode "3", the same body GetSportTemplateFields
     * builds when given "3"; the URL argument is stored as the endpoint. This constructor creates
     * the general-traits list and both trait maps but not mPlayers.
     */
    public GetPlayerListingData(Context applicationContext, Context mActivityContext, String SetDashBoardFields, String sport_id,
                                String playerType, int mode) {
        super(null, applicationContext, mActivityContext);

        this.mActivityContext = mActivityContext;
        mURL = SetDashBoardFields;
        mGeneralTraits = new ArrayList<>();
        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();

        try {

            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sport_id);
            Obj.put("playerType", playerType);
            Obj.put("mode", "3");

            mParameters = Obj.toString();
            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
    }

    /**
     * Returns the live list, not a copy, so later replies and clearPlayers change what the caller
     * holds.
     */
    public List<Player> getPlayers() {
        return mPlayers;
    }

    /**
     * Nothing in this class adds to this list; it is created only by the first and fourth
     * constructors.
     */
    public List<PlayerTrait> getGeneralTraits() {
        return mGeneralTraits;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    /**
     * Builds a paged listing body in which startRowIndex selects the page and maximumRows fixes
     * its size at Constants.LARGE_FETCH. The result is true when mParameters is non-null, which
     * after a JSONException can still be the payload of an earlier build.
     */
    public boolean GetPlayers(String sportID, String playerType, String quickSearch, String startRowIndex) {

        try {

            JSONObject Obj = new JSONObject();
            Obj.put("playerType", playerType);
            Obj.put("sportID", sportID);
            Obj.put("maximumRows", Constants.LARGE_FETCH);
            Obj.put("listID", "0-");
            Obj.put("startRowIndex", startRowIndex);
            Obj.put("quickSearch", quickSearch);
            Obj.put("dynamicFields", "");

            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Sends the searchFields array as dynamicFields with no paging keys; the body matches what
     * setData builds.
     */
    public boolean SavePlayer(String sportID, String playerType, JSONArray searchFields) {
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportID);
            Obj.put("playerType", playerType);
            Obj.put("dynamicFields", searchFields);
            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * Same paging body as GetPlayers at row 0 with no quick search, except that listID selects the
     * group instead of "0-".
     */
    public boolean GetPlayersForGroup(String sportID, String playerType, String listID) {
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("playerType", playerType);
            Obj.put("sportID", sportID);
            Obj.put("maximumRows", Constants.LARGE_FETCH);
            Obj.put("listID", listID);
            Obj.put("startRowIndex", "0");
            Obj.put("quickSearch", "");
            Obj.put("dynamicFields", "");

            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Every search argument is passed through as given; only the page size and starting row 0 are
     * fixed.
     */
    public boolean GetPlayersWithSearchCriteria(String playerType, String sportID, String keywordDisplay,
                                                String searchExpression, String dynamicCount, String positionExpression, String dynamicExpression) {
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("playerType", playerType);
            Obj.put("sportID", sportID);
            Obj.put("maximumRows", Constants.LARGE_FETCH);
            Obj.put("keywordDisplay", keywordDisplay);
            Obj.put("startRowIndex", "0");
            Obj.put("searchExpression", searchExpression);
            Obj.put("dynamicCount", dynamicCount);
            Obj.put("positionExpression", positionExpression);
            Obj.put("dynamicExpression", dynamicExpression);

            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * modeType is sent unchanged under the mode key, alongside sport and player type.
     */
    public boolean GetSportTemplateFields(String sportId, String playerType, String modeType) {
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportId);
            Obj.put("playerType", playerType);
            Obj.put("mode", modeType);
            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Only hands the current payload to the base class's setParameters, so any builder called
     * afterwards is not seen unless execute is called again.
     */
    public void execute() {
        super.setParameters(mParameters);
    }

    public LinkedHashMap<String, ArrayList<PlayerTrait>> getAllTraits() {
        return mAllTraits;
    }

    public LinkedHashMap<String, ArrayList<PlayerTrait>> getSectionedTraits() {
        return mSectionedTraits;
    }

    /**
     * Call this before a new listing when earlier results are not wanted, because a non-empty
     * PlayerList reply appends to mPlayers.
     */
    public void clearPlayers() {
        mPlayers.clear();
    }

    /**
     * Unlike the other listing builders, playerType is fixed at "C" and every paging value,
     * including maximumRows, comes from the caller.
     */
    public boolean getListOfPlayers(String id, String rows, String listID,
                                    String rowIndex, String quickSearch, String dynamicFields) {
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("playerType", "C");
            Obj.put("sportID", id);
            Obj.put("maximumRows", rows);
            Obj.put("listID", listID);
            Obj.put("startRowIndex", rowIndex);
            Obj.put("quickSearch", quickSearch);
            Obj.put("dynamicFields", dynamicFields);

            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Only logs when the base request did not end in SUCCESS. Otherwise the reply's top-level key
     * picks one branch in this order: PlayerList, Template, Message, then a bare Result. A reply
     * holding several of these keys is handled only by the first that matches.
     */
    public void processResult() {

        if (getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
        } else {

            try {

                JSONObject jsonData = getData();

                if (jsonData.has("PlayerList")) {

                    JSONArray itemsArray = jsonData.getJSONArray("PlayerList");

                    // An empty list clears earlier players; a non-empty one is appended to
                    // whatever mPlayers already holds, so repeated pages accumulate.
                    if (itemsArray.length() == 0) {
                        mPlayers.clear();
                    } else {

                        for (int i = 0; i < itemsArray.length(); i++) {

                            final JSONObject jsonUser = itemsArray.getJSONObject(i);
                            // getString throws JSONException when a key is missing, which aborts
                            // the whole loop; players parsed before that point stay in mPlayers.
                            final String cellNumber = jsonUser.getString("CellPhoneNumber");
                            final String gradYear = jsonUser.getString("GradutionYear");
                            final String name = jsonUser.getString("Name");
                            final String organization = jsonUser.getString("Organization");
                            final String emailId = jsonUser.getString("EmailAddress");
                            final String position = jsonUser.getString("Position");
                            final String profile = jsonUser.getString("ProfileImage");
                            final String rank = jsonUser.getString("Rank");
                            final String receiverId = jsonUser.getString("ReceiverID");
                            final String receiverType = jsonUser.getString("ReceiverType");

                            final Player player = new Player(cellNumber, gradYear, name,
                                    organization, emailId, position, profile, rank, receiverId, receiverType);

                            mPlayers.add(player);
                        }
                    }

                    if (jsonData.has("Result")) {
                        // Reads the count from the first Result element, so [{"result":"250"}]
                        // gives 250. A non-numeric value throws NumberFormatException, which the
                        // JSONException handler below does not catch.
                        totalPlayers = Integer.parseInt(jsonData.getJSONArray("Result").getJSONObject(0).getString("result"));
                    }
                } else if (jsonData.has("Template")) {
                    // Each template becomes one section named by TemplateName; a repeated name
                    // replaces the earlier section's list but keeps its original position in both
                    // maps.
                    JSONArray items = jsonData.getJSONArray("Template");

                    for (int i = 0; i < items.length(); i++) {

                        final JSONObject jsonObject = items.getJSONObject(i);
                        final JSONArray itemsArray = jsonObject.getJSONArray("PlayerFields");
                        final String sectionName = jsonObject.getString("TemplateName");
                        // One list per section; it can end up empty when every field is of type G
                        // or U, or when a multi-value field has only null sub-lists.
                        final ArrayList<PlayerTrait> playerTraits = new ArrayList<>();

                        for (int j = 0; j < itemsArray.length(); j++) {

                            final JSONObject jsonUser = itemsArray.getJSONObject(j);
                            final String answer = jsonUser.getString("Answer");
                            final String fieldID = jsonUser.getString("FieldID");
                            final String fieldName = jsonUser.getString("FieldName");
                            final String fieldType = jsonUser.getString("FieldType");
                            final String generalID = jsonUser.getString("GeneralID");
                            final String isRequired = jsonUser.getString("IsRequired");
                            final String isUnEditable = jsonUser.getString("IsUnEditable");
                            final String searchType = jsonUser.getString("SearchType");
                            final String validation = jsonUser.getString("Validation");

                            // For these types MultiFieldValue is first read as a string, because a
                            // JSON null reads back as "null"; only a non-null value is then read
                            // as an object.
                            if (fieldType.equals("C") || fieldType.equals("R") || fieldType.equals("Q") ||
                                    fieldType.equals("K") || fieldType.equals("D")) {

                                final String MultiField = jsonUser.getString("MultiFieldValue");
                                PlayerTrait playerTrait;

                                if (!MultiField.equals("null")) {

                                    JSONObject MultiForSport;
                                    MultiForSport = jsonUser.getJSONObject("MultiFieldValue");

                                    JSONObject fields;
                                    fields = MultiForSport.getJSONObject("fields");

                                    // Each of CoachOrStaff, FieldValue and SportPosition that is
                                    // not null adds its own trait, so one field yields zero to
                                    // three traits, all sharing its FieldID.
                                    if (!fields.getString("CoachOrStaff").equals("null")) {

                                        JSONArray coach = fields.getJSONArray("CoachOrStaff");
                                        String[] final_name = new String[coach.length()];
                                        String[] final_position = new String[coach.length()];
                                        String[] final_email = new String[coach.length()];

                                        // The three arrays are filled in parallel, so index k of
                                        // each holds the UserName, CoachORStaffID and EmailAddress
                                        // of the same entry; the ID goes into final_position.
                                        for (int k = 0; k < coach.length(); k++) {
                                            JSONObject json_coach = null;
                                            json_coach = coach.getJSONObject(k);

                                            final_position[k] = json_coach.getString("CoachORStaffID");
                                            final_name[k] = json_coach.getString("UserName");
                                            final_email[k] = json_coach.getString("EmailAddress");
                                        }

                                        playerTrait = new PlayerTrait(final_name, final_position,
                                                final_email, answer, fieldID,
                                                fieldName, fieldType, generalID, isRequired,
                                                isUnEditable, searchType, validation);

                                        playerTraits.add(playerTrait);
                                    }

                                    if (!fields.getString("FieldValue").equals("null")) {

                                        JSONArray field_Value = fields.getJSONArray("FieldValue");

                                        playerTrait = new PlayerTrait(field_Value, answer, fieldID, fieldName,
                                                fieldType, generalID, isRequired, isUnEditable,
                                                searchType, validation);

                                        playerTraits.add(playerTrait);
                                    }

                                    if (!fields.getString("SportPosition").equals("null")) {

                                        JSONArray sportPosition = fields.getJSONArray("SportPosition");

                                        playerTrait = new PlayerTrait(sportPosition, answer, fieldID, fieldName,
                                                fieldType, generalID, isRequired, isUnEditable,
                                                searchType, validation);

                                        playerTraits.add(playerTrait);
                                    }

                                } else {

                                    // With no multi-value data the field becomes a single trait
                                    // carrying the literal string "null" as its multi-field value.
                                    playerTrait = new PlayerTrait(answer, fieldID, fieldName,
                                            fieldType, generalID, isRequired, isUnEditable, "null", searchType, validation);

                                    playerTraits.add(playerTrait);
                                }

                            } else if (fieldType.equals("G") || fieldType.equals("U")) {

                                // G and U fields produce no trait

                            } else if (fieldType.equals("Z")) {
                                // Type Z is expanded into nine traits: the field itself, then
                                // eight sub-fields (Address 1 to 3, City, State, ZIP, Country,
                                // CEEB Code) that share its FieldID and pass "NONE" where the
                                // parent passes its type and general ID.
                                String Temp;
                                final String MultiField = jsonUser.getString("MultiFieldValue");
                                PlayerTrait playerTrait;
                                // When the answer is null, every sub-field gets the string "null"
                                // as its value.
                                if (answer.equals("null")) {
                                    playerTrait = new PlayerTrait(answer, fieldID, fieldName, fieldType, generalID,
                                            isRequired, isUnEditable, MultiField, searchType, validation);
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "Address 1", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "Address 2", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "Address 3", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "City", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "State", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "ZIP", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "Country", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait("null", fieldID, "CEEB Code", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                } else {
                                    // Nine slots, each starting as an empty string, receive the
                                    // ';'-separated parts of the answer in order.
                                    String[] finalAddress = new String[9];
                                    finalAddress[0] = "";
                                    finalAddress[1] = "";
                                    finalAddress[2] = "";
                                    finalAddress[3] = "";
                                    finalAddress[4] = "";
                                    finalAddress[5] = "";
                                    finalAddress[6] = "";
                                    finalAddress[7] = "";
                                    finalAddress[8] = "";
                                    Temp = "";
                                    int count = 0;
                                    // split the address answer on ';'
                                    for (int f = 0; f <= answer.length() - 1; f++) {
                                        // A ';' closes the current part only while a slot is free;
                                        // once all nine are filled, later ';' characters stay in
                                        // Temp and that text is dropped. For "Main;12 Oak
                                        // St;;;Springfield;IL;62701;USA;1234" slots 0 to 8 become
                                        // Main, 12 Oak St, "", "", Springfield, IL, 62701, USA and
                                        // 1234.
                                        if (Character.toString(answer.charAt(f)).equals(";") && count < finalAddress.length) {
                                            finalAddress[count] = Temp;
                                            Temp = "";
                                            count++;
                                        } else {
                                            Temp += answer.charAt(f);
                                        }
                                    }
                                    // a last segment without its ';' still fills its slot
                                    if (count < finalAddress.length) {
                                        // For "A;B" this puts B in slot 1; a trailing ';' leaves
                                        // the next slot as an empty string, and slots past the
                                        // last part keep their empty default.
                                        finalAddress[count] = Temp;
                                    }

                                    // The parent trait carries only the first part, not the full
                                    // answer, while MultiField keeps the raw MultiFieldValue text.
                                    playerTrait = new PlayerTrait(finalAddress[0], fieldID, fieldName, fieldType, generalID,
                                            isRequired, isUnEditable, MultiField, searchType, validation);
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait(finalAddress[1], fieldID, "Address 1", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait(finalAddress[2], fieldID, "Address 2", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait(finalAddress[3], fieldID, "Address 3", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait(finalAddress[4], fieldID, "City", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait(finalAddress[5], fieldID, "State", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait(finalAddress[6], fieldID, "ZIP", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    playerTrait = new PlayerTrait(finalAddress[7], fieldID, "Country", "NONE", "NONE",
                                            "", "false", "", "", "");
                                    playerTraits.add(playerTrait);

                                    if (finalAddress.length > 8) {
                                        playerTrait = new PlayerTrait(finalAddress[8], fieldID, "CEEB Code", "NONE", "NONE",
                                                "", "false", "", "", "");
                                        playerTraits.add(playerTrait);
                                    } else {
                                        playerTrait = new PlayerTrait("null", fieldID, "CEEB Code", "NONE", "NONE",
                                                "", "false", "", "", "");
                                        playerTraits.add(playerTrait);
                                    }
                                }
                            } else {

                                // All other types become one trait holding the raw MultiFieldValue
                                // text, which is "null" when the value is JSON null.
                                final String MultiField = jsonUser.getString("MultiFieldValue");

                                final PlayerTrait playerTrait = new PlayerTrait(answer, fieldID, fieldName,
                                        fieldType, generalID, isRequired, isUnEditable, MultiField, searchType, validation);
                                playerTraits.add(playerTrait);
                            }
                        }

                        // Sections are stored only after all their fields parse, so a
                        // JSONException partway through leaves that section out of both maps while
                        // earlier sections stay.
                        mAllTraits.put(sectionName, playerTraits);
                        mSectionedTraits.put(sectionName, playerTraits);
                    }
                } else if (jsonData.has("Message")) {
                    // The server's Message text is shown as a short toast on the activity context;
                    // nothing else is stored.
                    Toast.makeText(mActivityContext, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
                } else {
                    // Without any of the keys above the reply must hold Result[0].result; if it
                    // does not, getJSONArray throws and the handler below logs it. Only the value
                    // "1" clears the saved preference data through the base class.
                    String result = jsonData.getJSONArray("Result").getJSONObject(0).getString("result");
                    if (result.equals("1")) {
                        super.clearSavedPreferenceData();
                    }

                }
            } catch (JSONException e) {
                // All JSON failures end here and are only logged, so whatever was parsed before
                // the failure is kept.
                Log.e("Error with JSON", "exception: " + e);
            }
        }
    }

    /**
     * Same body as SavePlayer: the dynamicFields array with sport and player type, without paging
     * keys.
     */
    public boolean setData(String sportID, String playerType, JSONArray dynamicFields) {
        try {

            JSONObject Obj = new JSONObject();
            Obj.put("playerType", playerType);
            Obj.put("sportID", sportID);
            Obj.put("dynamicFields", dynamicFields);
            mParameters = Obj.toString();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * Inner, non-static class, so it can read mURL and call processResult on the enclosing
     * instance.
     */
    public class DownloadJsonData extends PostRequest {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Ignores params and always passes the enclosing instance's mURL to the base
            // implementation.
            return super.doInBackground(mURL);
        }

        @Override
        protected void onPostExecute(JSONObject webData) {
            // processResult runs only after the base handling has returned, and not at all for a
            // null reply.
            super.onPostExecute(webData);

            if (webData != null) {
                processResult();
            }
        }
    }

    /**
     * Adds no behaviour of its own: its onPostExecute only delegates, so it runs the same request
     * and parsing as DownloadJsonData.
     */
    public class ProcessData extends DownloadJsonData {

        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);
        }
    }

}
