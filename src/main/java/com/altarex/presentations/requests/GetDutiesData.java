/*
 * Builds JSON request bodies for fetching staff and for creating, updating, deleting, listing and
 * reading duties, and parses replies into duties, a duty year range and staff members. A builder
 * stores its body in mParameters, and execute hands it to the superclass. DownloadJsonData, or
 * ProcessData, which adds nothing to it, posts to mURL and calls processResult when a non-null
 * reply arrives. processResult chooses a branch from the reply's top-level keys. Only
 * GetDutiesList empties mDuties beforehand, while staff members are appended without ever being
 * cleared.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.Duty;
import com.altarex.presentations.models.StaffMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDutiesData extends RequestService {

    private String LOG_TAG = GetDutiesData.class.getSimpleName();
    private String mParameters;
    private String mURL;
    private String mDutyStartYear;
    private String mDutyEndYear;
    private ArrayList<Duty> mDuties;
    private ArrayList<StaffMember> mStaffMembers;
    private Context mActivityContext;

    /**
     * Both lists are created here, so the getters return empty lists rather than null before any
     * reply is parsed.
     */
    public GetDutiesData(Context context, Context activityContext, String URL){
        super(null, context, activityContext);

        mActivityContext = activityContext;

        mURL = URL;

        mDuties = new ArrayList<>();
        mStaffMembers = new ArrayList<>();
    }

    /**
     * mParameters is set only on success. After a JSONException it keeps an earlier builder's
     * body, so true can refer to that older body.
     */
    public boolean GetStaffMembers(String sportID){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportID);

            mParameters = Obj.toString();
        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }


    /**
     * repeat, dutyType and sendMail go into the body as JSON numbers, while the other values are
     * strings passed through unchanged.
     */
    public boolean SaveDuty(String sportID, String fromDate, String toDate, String untilDate, int repeat,
                            String coaches, String subject, String message, String urgency, int dutyType, int sendMail, String playerID){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportID);
            Obj.put("fromDate", fromDate);
            Obj.put("toDate", toDate);
            Obj.put("untilDate", untilDate);
            Obj.put("repeat", repeat);
            Obj.put("coaches", coaches);
            Obj.put("subject", subject);
            Obj.put("message", message);
            Obj.put("urgency", urgency);
            Obj.put("dutyType", dutyType);
            Obj.put("sendMail", sendMail);
            Obj.put("playerId", playerID);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Same body as SaveDuty, plus "dutyID" and the numeric "isComplete" flag.
     */
    public boolean UpdateDuty(String sportID, String fromDate, String toDate, String untilDate, int repeat,
                              String dutyID, String coaches, String subject, String message, String urgency, int dutyType, int sendMail, int isComplete, String playerID){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("sportID", sportID);
            Obj.put("fromDate", fromDate);
            Obj.put("toDate", toDate);
            Obj.put("untilDate", untilDate);
            Obj.put("repeat", repeat);
            Obj.put("dutyID", dutyID);
            Obj.put("coaches", coaches);
            Obj.put("subject", subject);
            Obj.put("message", message);
            Obj.put("urgency", urgency);
            Obj.put("dutyType", dutyType);
            Obj.put("sendMail", sendMail);
            Obj.put("isComplete", isComplete);
            Obj.put("playerId", playerID);

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean DeleteDuty(String dutyId){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("dutyId", dutyId);
            // The "type" field is always the string "1" for this request.
            Obj.put("type", "1");

            mParameters = Obj.toString();

        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean GetDutiesList(String dutyDate, String sportId, String filter){
        // Empties the current duties before the body is built, so the list will hold only the next
        // reply's duties. This happens even if building the body then fails.
        clearDuties();
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("dutyDate", dutyDate);
            Obj.put("sportID", sportId);
            Obj.put("filter", filter);

            mParameters = Obj.toString();
        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean GetDutyDetails(String dutyId, String sportId){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("dutyId", dutyId);
            Obj.put("sportID", sportId);

            mParameters = Obj.toString();
        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    public boolean UpdateDutyStatus(String dutyId, String dutyStatus){
        try{
            JSONObject Obj = new JSONObject();
            Obj.put("dutyId", dutyId);
            Obj.put("dutyStatus", dutyStatus);

            mParameters = Obj.toString();
        }catch(JSONException e){
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }

        return mParameters != null;
    }

    /**
     * Returns the live list, which processResult fills in place.
     */
    public ArrayList<Duty> getDuties() {
        return mDuties;
    }

    public String getDutyEndYear() {
        return mDutyEndYear;
    }

    public String getDutyStartYear() {
        return mDutyStartYear;
    }

    public ArrayList<StaffMember> getStaffMembers() {
        return mStaffMembers;
    }

    public void clearDuties(){
        // Clears the list only when it has entries. Calling this on an empty list does nothing.
        if(mDuties.size() > 0){
            mDuties.clear();
        }
    }

    public class DownloadJsonData extends PostRequest{

        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);

            if (webData != null){
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Ignores the params passed in and always posts to the URL given to the constructor.
            return super.doInBackground(mURL);
        }
    }

    public void execute(){
        super.setParameters(mParameters);
    }

    /**
     * Only forwards to DownloadJsonData's onPostExecute, so it parses replies exactly as
     * DownloadJsonData does.
     */
    public class ProcessData extends DownloadJsonData{

        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);


        }
    }

    public void processResult(){

        // Parsing happens only when the request status is SUCCESS. A non-success status is just
        // logged.
        if (getRequestStatus() != RequestStatus.SUCCESS)
        {
            Log.e(LOG_TAG, "Request was unsuccessful");
        }
        else
        {
            try{
                JSONObject jsonData = getData();

                // "DocumentElement" is checked first, so "StaffList" and "Message" are read only
                // when it is absent.
                if(jsonData.has("DocumentElement")){
                    JSONObject documentElement = jsonData.getJSONObject("DocumentElement");

                    if(documentElement.has("DutyList")){
                        JSONArray itemsArray = documentElement.getJSONArray("DutyList");
                        for (int i = 0; i < itemsArray.length(); i++) {

                            JSONObject jsonDuty = itemsArray.getJSONObject(i);

                            String coachOrStaffID = jsonDuty.getString("CoachORStaffRecieverID");
                            JSONObject dutyAssignment = jsonDuty.getJSONObject("DutyAssignment");
                            String dutyEndDate = jsonDuty.getString("DutyEndDate");
                            String dutyId = jsonDuty.getString("DutyID");
                            String dutyStartDate = jsonDuty.getString("DutyStartDate");
                            String dutyType = jsonDuty.getString("DutyType");
                            String message = jsonDuty.getString("Message");
                            // "\r " is replaced before a lone "\r", so the space after a carriage
                            // return is dropped. For example, "a\r b\rc" becomes "a\nb\nc",
                            // whereas the reverse order would give "a\n b\nc".
                            message = message.replace("\r ", "\n").replace("\r", "\n");
                            String messageID = jsonDuty.getString("MessageID");
                            String multiDay = jsonDuty.getString("MultiDay");
                            String playerID = jsonDuty.getString("PlayerID");
                            String playersString = jsonDuty.getString("Players");
                            JSONArray array;
                            // A "null" players value becomes an empty JSONArray, so every Duty
                            // gets a non-null array. The conversation parser handles its media
                            // list differently and uses null.
                            if(playersString.equals("null")) {
                                array = new JSONArray();
                            }
                            else {
                                array = jsonDuty.getJSONArray("Players");
                            }
                            // All whitespace is removed, so a value such as "Every Week " becomes
                            // "EveryWeek".
                            String repeat = jsonDuty.getString("Repeat").replaceAll("\\s","");
                            String subject = jsonDuty.getString("Subject");
                            String until = jsonDuty.getString("Until");
                            String urgency = jsonDuty.getString("Urgency");
                            String dutyStatus = jsonDuty.getString("dutyStatus");

                            Duty duty = new Duty(coachOrStaffID, dutyAssignment, dutyEndDate, dutyId, dutyStartDate, dutyType,
                                    message, messageID, multiDay, playerID, array, repeat, subject, until, urgency, dutyStatus);

                            mDuties.add(duty);
                        }
                    }
                    else if(documentElement.has("DutyYearList")){
                        JSONArray itemsArray = documentElement.getJSONArray("DutyYearList");
                        // Only the first element is read. An empty array makes getJSONObject(0)
                        // throw, which is caught and logged below, leaving both year fields
                        // unchanged.
                        JSONObject dutyYears = itemsArray.getJSONObject(0);
                        mDutyEndYear = dutyYears.getString("DutyEndYear");
                        mDutyStartYear = dutyYears.getString("DutyStartYear");
                    }
                }
                else if(jsonData.has("StaffList")){
                    // Staff members are appended to whatever earlier replies left in the list. A
                    // missing field stops the loop and keeps the members already added.
                    JSONArray itemsArray = jsonData.getJSONArray("StaffList");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonStaffMember = itemsArray.getJSONObject(i);

                        String cellNumber = jsonStaffMember.getString("CellNumber");
                        String staffID = jsonStaffMember.getString("CoachORStaffID");
                        String contactNumber = jsonStaffMember.getString("ContactNumber");
                        String emailAddress = jsonStaffMember.getString("EmailAddress");
                        String name = jsonStaffMember.getString("UserName");

                        StaffMember staffMember = new StaffMember(cellNumber, staffID, contactNumber, emailAddress, name);

                        mStaffMembers.add(staffMember);
                    }
                }
                else if(jsonData.has("Message")){
                    // Shows the server's text as a short toast, using the activity context kept by
                    // the constructor.
                    String toaster = jsonData.getString("Message");
                    Toast.makeText(mActivityContext, toaster, Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException e){
                Log.e("Error with JSON", "exception here: " + e);
            }
        }
    }
}
