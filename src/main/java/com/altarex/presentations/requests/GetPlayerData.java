/*
 * Builds JSON request bodies for player-related service calls and turns the response into model
 * objects that callers read through the getters. A caller first stores a body in mParameters,
 * either with one of the builder methods or with setParameters, and then calls execute() to hand
 * that body to the base RequestService. DownloadJsonData posts to mURL and, when the result is not
 * null, calls processResult. processResult runs one branch, picked by the first top-level key it
 * finds, and fills the matching field: the player detail, the sectioned trait maps, interactions,
 * groups, coach ratings or videos. The coach ID saved by GetPlayerRatings is read back when
 * ratings are parsed, so that call has to come before a ratings response is handled.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.Group;
import com.altarex.presentations.models.Interaction;
import com.altarex.presentations.models.PlayerDetail;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.models.Rating;
import com.altarex.presentations.models.Video;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayerData extends RequestService
{
    /**
     * Only GetPlayerRatings sets this. processResult compares it with each rating's CoachID to
     * decide which section is labelled "My Ratings".
     */
    String coachID;
    private String LOG_TAG = RequestService.class.getSimpleName();
    /**
     * Used only for the Message toast. The constructor falls back to the application context when
     * no activity context is given.
     */
    private Context mActivityContext;
    /**
     * Keyed by template section name in response order. It holds the same list objects as
     * mSectionedTraits, so a change made through one getter's list also shows through the other.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mAllTraits;
    private PlayerDetail mPlayerDetail;
    /**
     * Created once in the constructor and only ever appended to, so discussions from several
     * responses build up in one list.
     */
    private ArrayList<Interaction> mInteractions;
    /**
     * Stays null until a PlayerAddToGroups response arrives. Each such response replaces it with a
     * new list.
     */
    private ArrayList<Group> mGroups;
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mSectionedTraits;
    /**
     * The target of every post, read in DownloadJsonData.doInBackground, so setURL only takes
     * effect if it runs before the task starts.
     */
    private String mURL;
    /**
     * The JSON body of the next request. Each builder method and setParameters overwrites it.
     */
    private String mParameters;
    /**
     * Keys are "My Ratings" or "<name>'s Ratings". A later staff member that produces the same key
     * replaces the earlier list, and the key keeps its first position in the map.
     */
    private LinkedHashMap<String, ArrayList<Rating>> mSectionedCoachRatings;
    /**
     * Null until a PlayerVideoDetails response arrives. Each such response replaces the list
     * rather than adding to it.
     */
    private ArrayList<Video> mVideos;

    public GetPlayerData(Context applicationContext, Context activityContext, String URL)
    {
        super(null, applicationContext, activityContext);
        mActivityContext = activityContext != null ? activityContext : applicationContext;
        mURL = URL;
        // The three maps and the interaction list start empty, so their getters never return null.
        // Groups, videos and the player detail start unset.
        mAllTraits = new LinkedHashMap<String, ArrayList<PlayerTrait>>();
        mSectionedTraits = new LinkedHashMap<String, ArrayList<PlayerTrait>>();
        mSectionedCoachRatings = new LinkedHashMap<String, ArrayList<Rating>>();
        mInteractions = new ArrayList<>();
    }

    /**
     * Only stores the body on this instance. The base class receives it when execute() runs.
     */
    @Override
    public void setParameters(String parameters)
    {
        mParameters = parameters;
    }

    public LinkedHashMap<String, ArrayList<Rating>> getSectionedCoachRatings()
    {
        return mSectionedCoachRatings;
    }

    public LinkedHashMap<String, ArrayList<PlayerTrait>> getAllTraits()
    {
        return mAllTraits;
    }

    public LinkedHashMap<String, ArrayList<PlayerTrait>> getSectionedTraits()
    {
        return mSectionedTraits;
    }

    public ArrayList<Interaction> getInteractions()
    {
        return mInteractions;
    }

    public ArrayList<Group> getGroups()
    {
        return mGroups;
    }

    public ArrayList<Video> getVideos()
    {
        return mVideos;
    }

    public void setURL(String URL)
    {
        mURL = URL;
    }

    public PlayerDetail getPlayerDetail()
    {
        return mPlayerDetail;
    }

    /**
     * Stores a body with playerID, playerType and sportID. The result only tells whether
     * mParameters is non-null, so it is also true when a put fails here and a body from an earlier
     * call is still stored.
     */
    public boolean GetPlayerDetails(String playerID, String playerType, String sportID)
    {
        try
        {
            JSONObject Obj = new JSONObject();

            Obj.put("playerID", playerID);
            Obj.put("playerType", playerType);
            Obj.put("sportID", sportID);

            mParameters = Obj.toString();
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * A paged request: startRowIndex and maximumRows are sent as strings, and quickSearch and
     * dynamicFields are always sent empty. Each parsed discussion is appended to mInteractions.
     */
    public boolean GetPlayerDiscussionsList(String playerType, String playerID, String startRowIndex, String maximumRows)
    {
        try
        {
            JSONObject Obj = new JSONObject();

            Obj.put("startRowIndex", startRowIndex);
            Obj.put("quickSearch", "");
            Obj.put("dynamicFields", "");
            Obj.put("maximumRows", maximumRows);
            Obj.put("playerType", playerType);
            Obj.put("playerID", playerID);

            mParameters = Obj.toString();
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Asks for the lists the player can be added to. The PlayerAddToGroups branch of processResult
     * parses the reply into mGroups.
     */
    public boolean PlayerAddToGroups(String sportID, String playerID, String playerType)
    {
        try
        {
            JSONObject Obj = new JSONObject();

            Obj.put("sportID", sportID);
            Obj.put("playerID", playerID);
            Obj.put("playerType", playerType);

            mParameters = Obj.toString();
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Besides building the body, keeps coachID on the instance so the StaffMember branch can tell
     * which rating section belongs to this coach.
     */
    public boolean GetPlayerRatings(String playerID, String sportID, String coachID)
    {
        try
        {
            JSONObject Obj = new JSONObject();

            Obj.put("playerID", playerID);
            Obj.put("sportID", sportID);
            Obj.put("coachID", coachID);

            this.coachID = coachID;

            mParameters = Obj.toString();
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * The body holds only playerID. The PlayerVideoDetails branch parses the reply into mVideos.
     */
    public boolean GetPlayerVideos(String playerID)
    {
        try
        {
            JSONObject Obj = new JSONObject();

            Obj.put("playerID", playerID);

            mParameters = Obj.toString();
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean AddPlayerAddToGroup(String listID, String added, String playerID)
    {
        try
        {
            JSONObject Obj = new JSONObject();

            // Joins the two values with a hyphen into one listIDs string; for example, listID "7"
            // and added "1" give "7-1".
            Obj.put("listIDs", listID + "-" + added);
            Obj.put("playerID", playerID);

            mParameters = Obj.toString();
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Passes the stored body to the base class's setParameters. The override above only keeps it
     * locally, so this is the step that hands the body on.
     */
    public void execute()
    {
        super.setParameters(mParameters);
    }

    /**
     * Runs after a post completes. It reads getData() and checks for keys in the order
     * PlayerDetails, Template, PlayerDiscussion, PlayerAddToGroups, StaffMember,
     * PlayerVideoDetails, Message, and only the first key found is handled. A JSONException stops
     * parsing and is only logged; anything added before it stays in place.
     */
    public void processResult()
    {
        // A failed request only logs, and every field keeps its previous value.
        if (getRequestStatus() != RequestStatus.SUCCESS)
        {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }
        else
        {
            try
            {
                JSONObject jsonData = getData();
                if (jsonData.has("PlayerDetails"))
                {
                    JSONArray jsonArray = jsonData.getJSONArray("PlayerDetails");

                    // Only the first element is read; an empty array throws and lands in the
                    // catch, leaving mPlayerDetail unchanged. All thirteen keys must be present,
                    // because getString throws on a missing key.
                    JSONObject jsonPlayerDetails = jsonArray.getJSONObject(0);
                    String cellPhoneNumber = jsonPlayerDetails.getString("CellPhoneNumber"),
                            contactNumber = jsonPlayerDetails.getString("ContactNo"),
                            emailAddress = jsonPlayerDetails.getString("EmailAddress"),
                            firstName = jsonPlayerDetails.getString("FirstName"),
                            lastName = jsonPlayerDetails.getString("LastName"),
                            playerID = jsonPlayerDetails.getString("PlayerID"),
                            profileImage = jsonPlayerDetails.getString("ProfileImage"),
                            organization = jsonPlayerDetails.getString("Organization"),
                            gradYear = jsonPlayerDetails.getString("GradYear"),
                            position = jsonPlayerDetails.getString("Position"),
                            cpOverall = jsonPlayerDetails.getString("CPOverall"),
                            lastInteraction = jsonPlayerDetails.getString("LastInteraction"),
                            videos = jsonPlayerDetails.getString("Videos");

                    mPlayerDetail = new PlayerDetail(cellPhoneNumber, contactNumber, emailAddress, firstName,
                            lastName, playerID, profileImage, organization, gradYear, position, cpOverall,
                            lastInteraction, videos);
                }
                else if (jsonData.has("Template"))
                {
                // Each element is one template section. Its PlayerFields become a list of
                // PlayerTrait stored under its TemplateName.
                JSONArray items = jsonData.getJSONArray("Template");

                    // For loop to go through the data
                    for (int i = 0; i < items.length(); i++)
                    {
                        // Creating a json object at place i in the json array
                        JSONObject jsonObject = items.getJSONObject(i);

                        // Creating a JSON Array based on data inside a JSON object at the place i
                        JSONArray itemsArray = jsonObject.getJSONArray("PlayerFields");

                        String sectionName = jsonObject.getString("TemplateName");

                        ArrayList<PlayerTrait> playerTraits = new ArrayList<PlayerTrait>();

                        for (int j = 0; j < itemsArray.length(); j++)
                        {
                            // Creating a json object at place j in the json array
                            JSONObject jsonUser = itemsArray.getJSONObject(j);

                            // Getting the data inside the json object item
                            String answer = jsonUser.getString("Answer");
                            String fieldID = jsonUser.getString("FieldID");
                            String fieldName = jsonUser.getString("FieldName");
                            String pFieldType = jsonUser.getString("FieldType");

                            String generalID = jsonUser.getString("GeneralID");
                            String required = jsonUser.getString("IsRequired");
                            String uneditable = jsonUser.getString("IsUnEditable");
                            String searchType = jsonUser.getString("SearchType");
                            String validation = jsonUser.getString("Validation");


                            // For these field types, MultiFieldValue is either JSON null, which
                            // getString returns as the string "null", or an object that contains a
                            // fields object.
                            if
                                    (pFieldType.equals("C") ||
                                    pFieldType.equals("R") ||
                                    pFieldType.equals("Q") ||
                                    pFieldType.equals("K") ||
                                    pFieldType.equals("D"))
                            {
                                // A null MultiFieldValue gives one plain trait whose multi-field
                                // text is "null".
                                if(jsonUser.getString("MultiFieldValue").equals("null"))
                                {
                                    PlayerTrait playerTrait = new PlayerTrait(answer, fieldID, fieldName, pFieldType, generalID, required, uneditable, "null", searchType, validation);
                                    playerTraits.add(playerTrait);
                                }
                                else
                                {
                                    // The three checks below are independent, so one field adds
                                    // between zero and three traits, one for each non-null entry
                                    // among CoachOrStaff, FieldValue and SportPosition. If all
                                    // three are null, the field adds no trait.
                                    JSONObject pMultiField = jsonUser.getJSONObject("MultiFieldValue");

                                    JSONObject fields = pMultiField.getJSONObject("fields");


                                            // The test uses the value's string form, so a JSON
                                            // null reads as "null" and adds no trait. getString
                                            // throws if the key is absent.
                                            if (!fields.getString("CoachOrStaff").toString().equals("null")) {

                                                JSONArray coach = fields.getJSONArray("CoachOrStaff");
                                                // Three parallel arrays of equal length, with one
                                                // slot for each coach or staff entry. The
                                                // CoachORStaffID value is stored in the array named
                                                // position.
                                                String[] names = new String[coach.length()],
                                                        position = new String[coach.length()],
                                                        email = new String[coach.length()];

                                                for (int k = 0; k < coach.length(); k++) {
                                                    JSONObject json_coach = coach.getJSONObject(k);
                                                    position[k] = json_coach.getString("CoachORStaffID");
                                                    names[k] = json_coach.getString("UserName");
                                                    email[k] = json_coach.getString("EmailAddress");
                                                }

                                                PlayerTrait playerTrait = new PlayerTrait(names, position, email, answer, fieldID, fieldName, pFieldType, generalID, required, uneditable, searchType, validation);
                                                playerTraits.add(playerTrait);
                                            }

                                            if (!fields.getString("FieldValue").toString().equals("null")) {
                                                JSONArray fieldValue = fields.getJSONArray("FieldValue");

                                                // The FieldValue array goes to the trait unchanged.
                                                PlayerTrait playerTrait = new PlayerTrait(fieldValue, answer, fieldID, fieldName, pFieldType, generalID, required, uneditable, searchType, validation);
                                                playerTraits.add(playerTrait);

                                            }

                                            if (!Constants.isNull(fields.getString("SportPosition")))
                                            {
                                                JSONArray sportPositions = fields.getJSONArray("SportPosition");

                                                // The SportPosition array goes to its own trait
                                                // unchanged.
                                                PlayerTrait playerTrait = new PlayerTrait(sportPositions, answer, fieldID, fieldName, pFieldType, generalID, required, uneditable, searchType, validation);
                                                playerTraits.add(playerTrait);
                                            }


                                }
                            }
                            else if (pFieldType.equals("G") || pFieldType.equals("U"))
                            {
                                // No trait is added for these field types
                            }
                            else if (pFieldType.equals("H"))
                            {
                                // Height fields keep MultiFieldValue as text and split the answer
                                // into feet and inches.
                                String pMultiField = jsonUser.getString("MultiFieldValue");

                                if (!answer.equals("null"))
                                {
                                    PlayerTrait playerTrait = new PlayerTrait(answer, fieldID, fieldName, pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);

                                    String[] height;
                                    // With both ' and " present, 6'2" splits on ' into "6" and 2",
                                    // and the inches part is cut at the double quote, giving feet
                                    // 6 and inches 2.
                                    if (answer.contains("\'") && answer.contains("\"")) {
                                        height = answer.split("\'");

                                        playerTrait.setFeet(height[0]);
                                        playerTrait.setInches(height[1].split("\"")[0]);
                                    } else {
                                        // Otherwise the answer is split on whitespace: "6 ft 2 in"
                                        // gives 6, ft, 2, in, so feet comes from token 0 and
                                        // inches from token 2. A single token such as "6" sets
                                        // feet only.
                                        height = answer.split("\\s+");
                                        playerTrait.setFeet(height[0]);
                                        if (height.length > 2)
                                        {
                                            playerTrait.setInches(height[2]);
                                        }
                                    }

                                    playerTraits.add(playerTrait);
                                }
                                else
                                {
                                    // A "null" answer still adds the trait, without feet or
                                    // inches.
                                    PlayerTrait playerTrait = new PlayerTrait(answer, fieldID, fieldName, pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);

                                    playerTraits.add(playerTrait);
                                }
                            }
                            else if (pFieldType.equals("Z"))
                            {
                                // An address field becomes nine traits: the field's own trait,
                                // then eight sub-traits labelled Address 1 through CEEB Code, all
                                // sharing the field's fieldID.
                                String pMultiField = jsonUser.getString("MultiFieldValue");

                                if(answer.equals("null"))
                                {
                                    String address1 = "Address 1";
                                    String address2 = "Address 2";
                                    String address3 = "Address 3";
                                    String pCity = "City";
                                    String pState = "State";
                                    String pZip = "ZIP";
                                    String pCountry = "Country";
                                    String pCEEB = "CEEB Code";

                                    // With no answer, every one of the nine traits carries "null".
                                    // The first keeps the field's real name, type and flags.
                                    PlayerTrait playerTraitLabel = new PlayerTrait("null", fieldID, fieldName, pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);

                                    playerTraits.add(playerTraitLabel);


                                    // Sub-traits use the label as fieldName, "NONE" as type and
                                    // generalID, "false" for uneditable and empty strings for the
                                    // rest.
                                    PlayerTrait playerTraitAddress1 = new PlayerTrait("null", fieldID, address1, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitAddress1);
                                    PlayerTrait playerTraitAddress2 = new PlayerTrait("null", fieldID,  address2, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitAddress2);
                                    PlayerTrait playerTraitAddress3 = new PlayerTrait("null", fieldID,  address3, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitAddress3);

                                    PlayerTrait playerTraitCity = new PlayerTrait("null", fieldID,  pCity, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitCity);

                                    PlayerTrait playerTraitState = new PlayerTrait("null", fieldID,  pState, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitState);

                                    PlayerTrait playerTraitZip = new PlayerTrait("null", fieldID,  pZip, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitZip);

                                    PlayerTrait playerTraitCountry = new PlayerTrait("null", fieldID,  pCountry, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitCountry);

                                    PlayerTrait playerTraitCEEB = new PlayerTrait("null", fieldID,  pCEEB, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitCEEB);


                                }
                                else
                                {
                                    String pAddress1 = "Address 1";
                                    String pAddress2 = "Address 2";
                                    String pAddress3 = "Address 3";

                                    String pCity = "City";
                                    String pState = "State";
                                    String pZip = "ZIP";
                                    String pCountry = "Country";
                                    String pCEEB = "CEEB Code";

                                    // The answer holds the address parts, each terminated by ';'
                                    String[] multiField = new String[]{"","","","","","","","",""};
                                    int count=0;
                                    String c = "";
                                    // For example, "A;B;C" puts A in slot 0 and B in slot 1, the
                                    // tail C goes to slot 2, and the other slots stay empty
                                    // strings. Once nine parts are filled, any later ';' is kept
                                    // as text in the leftover, which is then dropped because no
                                    // slot is free.
                                    for(int f=0; f<answer.length(); f++)
                                    {
                                        if(Character.toString(answer.charAt(f)).equals(";") && count < multiField.length)
                                        {
                                            multiField[count] = c;
                                            c = "";
                                            count++;
                                        }
                                        else
                                            c += answer.charAt(f);
                                    }
                                    // a last part without its ';' still fills its slot
                                    if(count < multiField.length)
                                        multiField[count] = c;


                                    // Slot 0 goes to the field's own trait. Slots 1 to 7 map in
                                    // order to Address 1, Address 2, Address 3, City, State, ZIP
                                    // and Country.
                                    PlayerTrait playerTraitLabel = new PlayerTrait(multiField[0], fieldID, fieldName, pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);
                                    playerTraits.add(playerTraitLabel);

                                    PlayerTrait playerTraitAddress1 = new PlayerTrait(multiField[1], fieldID,  pAddress1, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitAddress1);
                                    PlayerTrait playerTraitAddress2 = new PlayerTrait(multiField[2], fieldID,  pAddress2, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitAddress2);
                                    PlayerTrait playerTraitAddress3 = new PlayerTrait(multiField[3], fieldID,  pAddress3, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitAddress3);

                                    PlayerTrait playerTraitCity = new PlayerTrait(multiField[4], fieldID,  pCity, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitCity);

                                    PlayerTrait playerTraitState = new PlayerTrait(multiField[5], fieldID,  pState, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitState);

                                    PlayerTrait playerTraitZip = new PlayerTrait(multiField[6], fieldID,  pZip, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitZip);

                                    PlayerTrait playerTraitCountry = new PlayerTrait(multiField[7], fieldID,  pCountry, "NONE", "NONE", "", "false", "", "", "");
                                    playerTraits.add(playerTraitCountry);

                                    if(multiField.length > 8)
                                    {
                                        // Slot 8, the ninth part, becomes the CEEB code trait.
                                        PlayerTrait playerTraitCEEB = new PlayerTrait(multiField[8], fieldID,  pCEEB, "NONE", "NONE", "", "false", "", "", "");
                                        playerTraits.add(playerTraitCEEB);
                                    }
                                    else
                                    {
                                        PlayerTrait playerTraitCEEB = new PlayerTrait("null" , fieldID,  pCEEB, "NONE", "NONE", "", "false", "", "", "");
                                        playerTraits.add(playerTraitCEEB);
                                    }

                                }
                            }
                            else
                            {
                                // Any field type not handled above becomes one plain trait, with
                                // MultiFieldValue kept as text.
                                String pMultiField = jsonUser.getString("MultiFieldValue");
                                PlayerTrait playerTrait = new PlayerTrait(answer, fieldID, fieldName, pFieldType, generalID, required, uneditable, pMultiField.toString(), searchType, validation);
                                playerTraits.add(playerTrait);
                            }

                        }

                        // Both maps receive the same list object. A repeated TemplateName replaces
                        // the earlier list but keeps the key's first position.
                        mAllTraits.put(sectionName, playerTraits);
                        mSectionedTraits.put(sectionName, playerTraits);

                    }
                }
                else if (jsonData.has("PlayerDiscussion"))
                {
                    JSONArray items = jsonData.getJSONArray("PlayerDiscussion");

                    // For loop to go through the data
                    for (int i = 0; i < items.length(); i++)
                    {
                        // Creating a json object at place i in the json array
                        JSONObject jsonItem = items.getJSONObject(i);

                        // Getting the data inside the json object item
                        String attachmentCount = jsonItem.getString("AttachmentCount");
                        String bounced = jsonItem.getString("Bounced");
                        String bulkTextCount = jsonItem.getString("BulkTextCount");
                        String coachName = jsonItem.getString("CoachName");

                        // This local shadows the coachID field, which this branch does not change.
                        String coachID;
                        // CoachID is the only optional key here and becomes an empty string when
                        // absent. Every other key must exist, or parsing of the whole response
                        // stops.
                        if (jsonItem.has("CoachID"))
                            coachID = jsonItem.getString("CoachID");
                        else
                            coachID ="";

                        String comment = jsonItem.getString("Comment");
                        String commentType = jsonItem.getString("CommentType");
                        String createDate = jsonItem.getString("CreateDate");
                        String id = jsonItem.getString("ID");
                        String messageType = jsonItem.getString("MessageType");
                        String opened = jsonItem.getString("Opened");
                        String replyMessage = jsonItem.getString("ReplyMessage");
                        String row = jsonItem.getString("Row");
                        String rulesMessage = jsonItem.getString("RulesMessage");
                        String status = jsonItem.getString("Status");
                        String unsubscribed = jsonItem.getString("Unsubscribed");
                        String totalReplies = jsonItem.getString("totalReplies");

                        Interaction interaction = new Interaction(attachmentCount, bounced, bulkTextCount, coachName,
                                coachID, comment, commentType, createDate, id, messageType, opened,
                                replyMessage, row, rulesMessage, status, unsubscribed, totalReplies);

                        // Appended to the list built up across responses; nothing here clears
                        // earlier entries.
                        mInteractions.add(interaction);
                    }
                }
                else if (jsonData.has("PlayerAddToGroups"))
                {
                    // A new list for each response, so groups from an earlier response are
                    // discarded.
                    mGroups = new ArrayList<Group>();
                    JSONArray items = jsonData.getJSONArray("PlayerAddToGroups");

                    // For loop to go through the data
                    for (int i = 0; i < items.length(); i++)
                    {
                        // Creating a json object at place i in the json array
                        JSONObject jsonItem = items.getJSONObject(i);

                        // Getting the data inside the json object item
                        String added = jsonItem.getString("Added");
                        String listID = jsonItem.getString("ListID");
                        String listName = jsonItem.getString("ListName");

                        Group group = new Group(added, listID, listName);

                        mGroups.add(group);
                    }
                }
                else if (jsonData.has("StaffMember"))
                {
                    JSONArray items = jsonData.getJSONArray("StaffMember");

                    // For loop to go through the data
                    for (int i = 0; i < items.length(); i++)
                    {
                        // Creating a json object at place i in the json array
                        JSONObject jsonItem = items.getJSONObject(i);

                        String name = jsonItem.getString("Name");
                        JSONArray playerRatingsDetails = jsonItem.getJSONArray("PlayerRatingsDetails");

                        ArrayList<Rating> ratings = new ArrayList<Rating>();
                        // Reassigned for every rating, so the section label follows the CoachID of
                        // the last rating. A staff member with no ratings is labelled by name.
                        boolean isCurrentCoach = false;

                        for (int j = 0; j < playerRatingsDetails.length(); j++)
                        {
                            JSONObject jsonRating = playerRatingsDetails.getJSONObject(j);

                            String order = jsonRating.getString("OrderOf");
                            String ratingName = jsonRating.getString("sRatingName");
                            String ratingValue = jsonRating.getString("iRatingValue");
                            String coachID = jsonRating.getString("CoachID");

                            // this.coachID must already be set by GetPlayerRatings. If it is null,
                            // this call throws a NullPointerException, which the JSONException
                            // catch does not handle.
                            isCurrentCoach = this.coachID.equals(coachID);

                            Rating rating = new Rating(order, ratingName, ratingValue, coachID);
                            ratings.add(rating);
                        }

                        // For example, a staff name "Lee" whose last rating's CoachID differs from
                        // this.coachID gives "Lee's Ratings"; a match gives "My Ratings".
                        mSectionedCoachRatings.put((isCurrentCoach ? "My" : name + "'s") + " Ratings", ratings);
                    }
                }
                else if (jsonData.has("PlayerVideoDetails"))
                {
                    // A new list for each response, so videos from an earlier response are
                    // discarded.
                    mVideos = new ArrayList<>();
                    JSONArray items = jsonData.getJSONArray("PlayerVideoDetails");

                    // For loop to go through the data
                    for (int i = 0; i < items.length(); i++)
                    {
                        // Creating a json object at place i in the json array
                        JSONObject jsonItem = items.getJSONObject(i);

                        String date = jsonItem.getString("TimeOf");
                        String link = jsonItem.getString("VideoLink");
                        String location = jsonItem.getString("VideoLocation");
                        String videoSource = jsonItem.getString("VideoSource");
                        String title = jsonItem.getString("VideoTitle");

                        Video video = new Video(date, link, location, videoSource, title);
                        mVideos.add(video);
                    }
                }
                else if (jsonData.has("Message"))
                {
                    // The toast uses the activity context (the application context where none was
                    // given), so that context has to be usable when the response is handled.
                    Toast.makeText(mActivityContext, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e)
            {
                Log.e("Error with JSON", "exception here: " + e);
            }
        }
    }

    /**
     * Runs the post for this request. The background step always targets mURL, and a non-null
     * result is passed to processResult afterwards.
     */
    public class DownloadJsonData extends RequestService.PostRequest
    {

        public DownloadJsonData()
        {
            super();
        }

        @Override
        protected void onPostExecute(JSONObject webData)
        {
            // The base handler runs first. processResult is skipped for a null result and still
            // checks getRequestStatus itself.
            super.onPostExecute(webData);
            if (webData != null)
                processResult();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            // The params passed when the task runs are ignored; the URL used is whatever mURL
            // holds at that moment.
            return super.doInBackground(mURL);
        }
    }

}
