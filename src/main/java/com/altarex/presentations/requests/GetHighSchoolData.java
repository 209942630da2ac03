/*
 * Turns a school name into a JSON request body, hands it to the base request on execute(), and,
 * once a download finishes, parses the SchoolList array of the response into HighSchool objects.
 * The constructor builds the parameter string, execute() passes it to the base class, and
 * DownloadJsonData runs processResult() after a non-null result so getHighSchools() can be read
 * afterwards. Parsed schools gather in one list that nothing here clears.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;

import com.altarex.presentations.models.HighSchool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHighSchoolData extends RequestService {
    private String LOG_TAG = GetSportsData.class.getSimpleName();

    private Context mApplicationContext;
    private String mParameters;
    private String mURL;

    /**
     * Filled only by processResult(); each successful parse appends to it, so repeated results add
     * to the same list.
     */
    ArrayList<HighSchool> highSchools = new ArrayList<>();
    private String mName;

    public GetHighSchoolData(Context applicationContext, Context activityContext, String URL, String Name) {
        super(null, applicationContext, activityContext);
        this.mName = Name;
        this.mURL = URL;
        try {
            JSONObject Obj = new JSONObject();
            // The body is {"schoolName": Name}; if put throws, mParameters stays null and
            // execute() passes null to the base class.
            Obj.put("schoolName", Name);
            mParameters = Obj.toString();


        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Exception: " + e);
        }
    }

    public void processResult() {
        // A failed request is only logged, so the list keeps whatever it held before.
        if (getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
        } else {


            try {
                JSONObject jsonData = getData();

                // A response without SchoolList leaves the list untouched; an entry missing any of
                // the twelve keys makes getString throw, ending the loop with the earlier schools
                // already added.
                if (jsonData.has("SchoolList")) {
                    JSONArray jsonArray = jsonData.getJSONArray("SchoolList");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonUser = jsonArray.getJSONObject(i);

                        String zip = jsonUser.getString("Zip");
                        String state = jsonUser.getString("State");
                        String name = jsonUser.getString("SchoolName");
                        String highID = jsonUser.getString("HighSchoolID");
                        String display = jsonUser.getString("DisplaySchoolName");
                        String country = jsonUser.getString("Country");
                        String coach = jsonUser.getString("CoachORStaffID");
                        String city = jsonUser.getString("City");
                        String ceeb = jsonUser.getString("CEEBCode");
                        String add1 = jsonUser.getString("Address1");
                        String add2 = jsonUser.getString("Address2");
                        String add3 = jsonUser.getString("Address3");

                        HighSchool highSchool = new HighSchool(zip, state, name, highID, display, country, coach, city, ceeb, add1, add2, add3);

                        //Add school to the list of high schools
                        this.highSchools.add(highSchool);

                    }

                }

            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON Exception: " + e);
            }
        }

    }

    public ArrayList<HighSchool> getHighSchools() {
        return highSchools;
    }

    public void execute() {
        super.setParameters(mParameters);
    }

    public class DownloadJsonData extends RequestService.PostRequest {
        @Override
        protected void onPostExecute(JSONObject webData) {
            super.onPostExecute(webData);

            // processResult() runs only for a non-null result, and only after the base class has
            // handled it.
            if (webData != null) {
                processResult();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Ignores the task's arguments and always fetches the mURL given to the constructor.
            return super.doInBackground(mURL);
        }
    }
}
