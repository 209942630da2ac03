/*
 * Builds JSON request payloads for a player search service and turns its replies into either a
 * sectioned template of search fields or a list of matching players. The constructor prepares a
 * template request, setSearch swaps in a search request, and execute passes whichever payload was
 * stored last to setParameters. When the inner DownloadJsonData gets a non-null reply, it calls
 * processResult, which branches on whether the reply holds Template or PlayerList. Template
 * sections go into mAllTraits and mSectionedTraits, players go into mContact along with
 * totalPlayers, and the searched flag records which of the two branches ran last.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;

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
 * Gets player data from database.
 * Use: GetSearchData data = new GetSearchData(/All Values/);
 *      data.execute();
 *      data.getAllTraits() / data.getSectionedTraits();
 *
 *  Get player list:
 *  	data.setSearch(/All Values/);
 *      data.execute();
 */
public class GetSearchData extends RequestService {
    /**
     * Endpoint that DownloadJsonData.doInBackground posts to, whatever arguments the task is
     * started with.
     */
    private String mURL;
    private List<PlayerTrait> mTraits;
    private String mType;
    private List<Player> mContact;
    private List<PlayerTrait> mGeneralTraits;
    private String mParameters;
    /**
     * mAllTraits and mSectionedTraits are keyed by TemplateName in reply order and hold the very
     * same list object for each section, so a change made to a section's list through either
     * getter shows in both.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mAllTraits;
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mSectionedTraits;

    /**
     * True after a PlayerList reply and false after a Template reply; a failed or unrecognised
     * reply leaves it as it was.
     */
    private boolean searched = false;

    public GetSearchData(Context applicationContext, Context activityContext, String url, String sportID,
                         String playerType) {
        super(null, applicationContext, activityContext);
        mURL = url;
        searched = false;
        JSONObject Obj = new JSONObject();
        mTraits = new ArrayList<>();
        mGeneralTraits = new ArrayList<>();
        mContact = new ArrayList<>();
        mAllTraits = new LinkedHashMap<>();
        mSectionedTraits = new LinkedHashMap<>();
        mType = playerType;
        try {
            // The initial payload asks for the search template with mode "3" plus the given sport
            // and player type.
            Obj.put("sportID", sportID);
            Obj.put("playerType", playerType);
            Obj.put("mode", "3");
            // If a put throws, the empty catch leaves mParameters null until setSearch stores a
            // payload.
            mParameters = Obj.toString();
        } catch (JSONException e) {

        }
    }

    public List<PlayerTrait> getmGeneralTraits() {
        return mGeneralTraits;
    }

    public List<PlayerTrait> getmTraits() {
        return mTraits;
    }


    public String getmType() {
        return mType;
    }

    public boolean ismSearched() {
        return searched;
    }

    /**
     * Total match count taken from a PlayerList reply's Result entry; it keeps its last value when
     * a reply lacks Result.
     */
    public int totalPlayers;

    public int getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    /**
     * Parses the last response. Returns false when the request did not succeed, or when a
     * JSONException partway through is logged; whatever was parsed up to that point is kept.
     */
    public boolean processResult() {
        // Any status but SUCCESS returns false without touching any collection or flag.
        if (getRequestStatus() != RequestStatus.SUCCESS) {
            return false;
        } else {
            // Fresh lists are made on each successful reply, but the section maps are not cleared,
            // so a section named again replaces its old list while sections missing from the new
            // reply stay.
            mTraits = new ArrayList<>();
            mTraits = new ArrayList<>();
            mGeneralTraits = new ArrayList<>();
            try {
                JSONObject jsonData = getData();
                // Template is checked first, so a reply carrying both Template and PlayerList is
                // parsed only as a template.
                if (jsonData.has("Template")) {
                    searched = false;
                    JSONArray itemsArray = jsonData.getJSONArray("Template");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonObject = itemsArray.getJSONObject(i);
                        JSONArray playerFields = jsonObject.getJSONArray("PlayerFields");
                        String sectionName = jsonObject.getString("TemplateName");
                        ArrayList<PlayerTrait> playerTraits = new ArrayList<>();
                        // Each PlayerFields entry becomes zero, one or more PlayerTraits depending
                        // on FieldType; every key read below must be present, or getString throws
                        // and parsing stops at that entry.
                        for (int j = 0; j < playerFields.length(); j++) {
                            JSONObject jsonUser = playerFields.getJSONObject(j);
                            String answer = jsonUser.getString("Answer");
                            String fieldID = jsonUser.getString("FieldID");
                            String fieldName = jsonUser.getString("FieldName");
                            String pFieldType = jsonUser.getString("FieldType");
                            String generalID = jsonUser.getString("GeneralID");
                            String required = jsonUser.getString("IsRequired");
                            String uneditable = jsonUser.getString("IsUnEditable");
                            String searchType = jsonUser.getString("SearchType");
                            String validation = jsonUser.getString("Validation");
                            String pMultiField = "";
                            // For these types the nested MultiFieldValue decides the shape;
                            // getString yields the text "null" for a JSON null, and that text is
                            // how an absent object is detected here.
                            if (pFieldType.equals("C") || pFieldType.equals("R") || pFieldType.equals("Q") || pFieldType.equals("K") || pFieldType.equals("D")) {
                                if(!jsonUser.getString("MultiFieldValue").equals("null")) {
                                    JSONObject multiFieldValue = jsonUser.getJSONObject("MultiFieldValue");
                                    JSONObject fields = multiFieldValue.getJSONObject("fields");
                                    // CoachOrStaff, FieldValue and SportPosition are tested
                                    // independently, so one field can yield up to three traits
                                    // sharing its fieldID; for example, a non-null FieldValue and
                                    // SportPosition with a null CoachOrStaff add two. All three
                                    // keys must exist inside fields.
                                    if (!fields.getString("CoachOrStaff").toString().equals("null")) {
                                        JSONArray coachList = fields.getJSONArray("CoachOrStaff");
                                        String[] userName = new String[coachList.length()];
                                        String[] coachID = new String[coachList.length()];
                                        String[] coachEmail = new String[coachList.length()];
                                        // The three arrays are filled in step, so index k of
                                        // userName, coachID and coachEmail describes the same
                                        // coach.
                                        for (int k = 0; k < coachList.length(); k++) {
                                            JSONObject json_coach = coachList.getJSONObject(k);
                                            coachID[k] = json_coach.getString("CoachORStaffID");
                                            userName[k] = json_coach.getString("UserName");
                                            coachEmail[k] = json_coach.getString("EmailAddress");

                                        }
                                        PlayerTrait playerTrait = new PlayerTrait(userName, coachID, coachEmail,
                                                answer, fieldID, fieldName, pFieldType, generalID, required,
                                                uneditable, searchType, validation);
                                        playerTraits.add(playerTrait);
                                    }
                                    if (!fields.getString("FieldValue").toString().equals("null")) {
                                        JSONArray fieldValues = fields.getJSONArray("FieldValue");
                                        PlayerTrait playerTrait = new PlayerTrait(fieldValues,
                                                answer, fieldID, fieldName, pFieldType, generalID, required,
                                                uneditable, searchType, validation);
                                        playerTraits.add(playerTrait);
                                    }
                                    if (!fields.getString("SportPosition").toString().equals("null")) {
                                        JSONArray sportPositions = fields.getJSONArray("SportPosition");
                                        PlayerTrait playerTrait = new PlayerTrait(sportPositions,
                                                answer, fieldID, fieldName, pFieldType, generalID, required,
                                                uneditable, searchType, validation);
                                        playerTraits.add(playerTrait);
                                    }
                                }
                                else if (jsonUser.getString("MultiFieldValue").equals("null"))
                                {
                                    // Here pMultiField is the text "null", carried into the trait
                                    // as a plain string.
                                    pMultiField = jsonUser.getString("MultiFieldValue");
                                    PlayerTrait playerTrait = new PlayerTrait(answer, fieldID, fieldName,
                                            pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);
                                    playerTraits.add(playerTrait);
                                }

                            } else if (pFieldType.equals("U") || pFieldType.equals("G")) {
                                // these field types are not added to the traits
                            } else if (pFieldType.equals("Z")) {
                                // A Z field is kept only when its answer is "null"; it then adds
                                // itself plus eight placeholder rows (Address 1 to 3, City, State,
                                // ZIP, Country, CEEB Code) that share its fieldID and use type
                                // NONE, nine traits in all. With any other answer the field adds
                                // nothing.
                                pMultiField = jsonUser.getString("MultiFieldValue");
                                if (answer.equals("null")) {
                                    PlayerTrait playerTrait = new PlayerTrait("null", fieldID, fieldName, pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);
                                    playerTraits.add(playerTrait);
                                    PlayerTrait address1 = new PlayerTrait("null", fieldID, "Address 1", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(address1);
                                    PlayerTrait address2 = new PlayerTrait("null", fieldID, "Address 2", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(address2);
                                    PlayerTrait address3 = new PlayerTrait("null", fieldID, "Address 3", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(address3);
                                    PlayerTrait city = new PlayerTrait("null", fieldID, "City", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(city);
                                    PlayerTrait state = new PlayerTrait("null", fieldID, "State", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(state);
                                    PlayerTrait zip = new PlayerTrait("null", fieldID, "ZIP", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(zip);
                                    PlayerTrait country = new PlayerTrait("null", fieldID, "Country", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(country);
                                    PlayerTrait ceebCode = new PlayerTrait("null", fieldID, "CEEB Code", "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(ceebCode);

                                }
                            }
                            else if(!fieldName.equals("Last Contact Date")) {
                                // Every remaining type adds one trait carrying the raw
                                // MultiFieldValue text, except a field named exactly Last Contact
                                // Date, which is dropped.
                                pMultiField = jsonUser.getString("MultiFieldValue");
                                PlayerTrait playerTrait = new PlayerTrait(answer, fieldID, fieldName,
                                        pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);
                                playerTraits.add(playerTrait);
                            }

                        }
                        // A section whose fields all get dropped is still stored, with an empty
                        // list.
                        mAllTraits.put(sectionName, playerTraits);
                        mSectionedTraits.put(sectionName, playerTraits);
                    }
                } else if (jsonData.has("PlayerList")) {
                    // mContact is replaced rather than appended to, so each PlayerList reply fully
                    // defines the contact list.
                    searched = true;
                    mContact = new ArrayList<>();
                    String type = "";
                    JSONArray itemsArray = jsonData.getJSONArray("PlayerList");
                    if (itemsArray.length() == 0) {
                        mContact.clear();
                    } else {
                        // The receiver type is read only from the first entry and then given to
                        // every Player built from this reply.
                        for (int i = 0; i < 1; i++) {
                            JSONObject jsonUser = itemsArray.getJSONObject(i);
                            type = jsonUser.getString("ReceiverType");
                        }
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject jsonUser = itemsArray.getJSONObject(i);
                            String cellNumber = jsonUser.getString("CellPhoneNumber");
                            String grad = jsonUser.getString("GradutionYear");
                            String name = jsonUser.getString("Name");
                            String organization = jsonUser.getString("Organization");
                            String email = jsonUser.getString("EmailAddress");
                            String pos = jsonUser.getString("Position");
                            String profile = jsonUser.getString("ProfileImage");
                            String rank = jsonUser.getString("Rank");
                            String receiverID = jsonUser.getString("ReceiverID");
                            Player contact = new Player(cellNumber, grad, name, organization, email, pos, profile, rank, receiverID, type);
                            mContact.add(contact);
                        }
                    }
                    // Only the first Result element's result text is read and parsed as an int;
                    // for example, "57" gives totalPlayers 57.
                    if (jsonData.has("Result")) {
                        totalPlayers = Integer.parseInt(jsonData.getJSONArray("Result").getJSONObject(0)
                                .getString("result"));
                    }
                }
            } catch (JSONException e) {
                // Lists and maps filled before the failing entry keep what was parsed so far.
                Log.e("ERROR", e.toString());
                return false;
            }
        }
        return true;
    }

    public List<Player> getmContact() {
        return mContact;
    }

    /**
     * Replaces the template payload with a search request that starts at row 0, is capped at
     * Constants.LARGE_FETCH rows and carries searchFields as dynamicFields; call execute
     * afterwards to pass it on.
     */
    public boolean setSearch(String sportID, String playerType, JSONArray searchFields) {
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("maximumRows", Constants.LARGE_FETCH);
            Obj.put("listID", "0-");
            Obj.put("quickSearch", "");
            Obj.put("startRowIndex", "0");

            Obj.put("playerType", playerType);
            Obj.put("sportID", sportID);
            Obj.put("dynamicFields", searchFields);
            mParameters = Obj.toString();
        } catch (JSONException e) {
            Log.e("JSON ERROR", "JSON Exception: " + e);
        }
        // On a JSONException the earlier payload is left in place, and the return value only
        // reports whether some payload is stored.
        return mParameters != null;

    }

    /**
     * Only the payload stored last is passed on, so setSearch must come before execute for a
     * player search.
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
     * Adds nothing over DownloadJsonData; its onPostExecute only defers to the parent.
     */
    public class ProcessData extends DownloadJsonData {
        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);
        }
    }

    public class DownloadJsonData extends PostRequest {
        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);
            // processResult is skipped for a null reply, leaving earlier results in place.
            if (webData != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The params passed to the task are ignored; the request always goes to mURL.
            return super.doInBackground((mURL));
        }
    }
}
