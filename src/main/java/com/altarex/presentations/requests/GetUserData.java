/*
 * Logs a user in and parses replies that carry coaches, player details, a message or a result
 * code. AuthenticateUser builds the JSON login payload, execute passes it to setParameters, and
 * the inner DownloadJsonData calls processResult once a non-null reply arrives. Parsed users and
 * player details pile up in two lists, read through getUsers and getPlayerDetails.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.PlayerDetail;
import com.altarex.presentations.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets user data from database.
 * Use: GetUserData userData = new GetUserData(/contexts, base URL/);
 *      userData.execute();
 *      userData.getUsers();
 */
public class GetUserData extends RequestService {
    private List<User> mUsers;
    private List<PlayerDetail> mPlayerDetails;
    /**
     * Context for the toasts shown by processResult.
     */
    private Context mActivityContext;
    private String mURL;
    private String mParameters;
    private String LOG_TAG = GetUserData.class.getSimpleName();

    public GetUserData(Context appContext, Context activityContext, String url) {
        super(null, appContext, activityContext);
        mActivityContext = activityContext;
        mURL = url;
        mUsers = new ArrayList<>();
        mPlayerDetails = new ArrayList<>();
    }


    /**
     * Passes on whatever AuthenticateUser stored; before any such call it passes null.
     */
    public void execute() {
        super.setParameters(mParameters);
    }

    /**
     * Builds the login payload from the given credentials and device token, always with
     * isRememberMe "1" and deviceType "Android". On a JSONException mParameters keeps its previous
     * value, and the return value reports whether any payload is stored.
     */
    public boolean AuthenticateUser(String username, String password, String deviceToken) {
        try {
            JSONObject Obj = new JSONObject();
            Obj.put("username", username);
            Obj.put("password", password);
            Obj.put("isRememberMe", "1");
            Obj.put("deviceToken", deviceToken);
            Obj.put("deviceType", "Android");

            mParameters = Obj.toString();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
        return mParameters != null;
    }

    /**
     * Returns true and builds no payload, leaving mParameters as it was.
     */
    public boolean LogOutUser() {
        return true;
    }


    public List<User> getUsers() {
        return mUsers;
    }

    public List<PlayerDetail> getPlayerDetails() {
        return  mPlayerDetails;
    }

    /**
     * A CoachList reply appends one User per entry without clearing mUsers, a PlayerDetails reply
     * one PlayerDetail per entry, with the keys of GetPlayerData's. A Message reply is
     * shown as a toast. Any other reply must hold Result, where "1" clears saved preference data.
     * Missing keys throw JSONException, which is only logged.
     */
    public void processResult() {
        if (getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
        } else {
            try {
                JSONObject jsonData = getData();
                // Keys are tried in the order CoachList, PlayerDetails, Message, and only the
                // first one found is parsed.
                if (jsonData.has("CoachList")) {
                    JSONArray itemsArray = jsonData.getJSONArray("CoachList");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonUser = itemsArray.getJSONObject(i);
                        String cellNumber = jsonUser.getString("CellNumber");
                        String coachName = jsonUser.getString("CoachName");
                        String coachORStaffID = jsonUser.getString("CoachOrStaffID");
                        String contactNumber = jsonUser.getString("ContactNumber");
                        String emailAddress = jsonUser.getString("EmailAddress");
                        String token = jsonUser.getString("Token");
                        String universityID = jsonUser.getString("UniversityID");
                        // The user type is read from the lower-case stype key, unlike the other
                        // keys.
                        String type = jsonUser.getString("stype");

                        User user = new User(cellNumber, coachName, coachORStaffID, contactNumber, emailAddress, token, universityID, type);
                        mUsers.add(user);
                    }
                } else if (jsonData.has("PlayerDetails")) {
                    JSONArray itemsArray = jsonData.getJSONArray("PlayerDetails");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonPlayer = itemsArray.getJSONObject(i);
                        // Arguments go to PlayerDetail in this order; every key must be present,
                        // or this entry and all entries after it are skipped.
                        mPlayerDetails.add(new PlayerDetail(jsonPlayer.getString("CellPhoneNumber"), jsonPlayer.getString("ContactNo"),
                                jsonPlayer.getString("EmailAddress"), jsonPlayer.getString("FirstName"), jsonPlayer.getString("LastName"),
                                jsonPlayer.getString("PlayerID"), jsonPlayer.getString("ProfileImage"), jsonPlayer.getString("Organization"),
                                jsonPlayer.getString("GradYear"), jsonPlayer.getString("Position"), jsonPlayer.getString("CPOverall"),
                                jsonPlayer.getString("LastInteraction"), jsonPlayer.getString("Videos")));
                    }
                } else if (jsonData.has("Message")) {
                    Toast.makeText(mActivityContext, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first Result element is read.
                    JSONArray logOutArray = jsonData.getJSONArray("Result");
                    JSONObject resultObject = logOutArray.getJSONObject(0);
                    String stringResult = resultObject.getString("result");
                    if (stringResult.equals("1")) {
                        super.clearSavedPreferenceData();
                    }
                }
            } catch (JSONException e) {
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
