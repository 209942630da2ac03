/*
 * Fetches the sport list from a URL and turns a SportList reply into Sport objects, with
 * DownloadJsonData calling processResult once a non-null reply arrives. A Message reply is shown
 * as a toast, and any other reply is read as a Result whose value "1" clears saved preference
 * data.
 */
package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.altarex.presentations.models.Sport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the list of sports.
 */
public class GetSportsData extends RequestService {
    private ArrayList<Sport> mSports;
    /**
     * Activity context used for toasts, kept apart from the contexts handed to RequestService.
     */
    private Context mActivityContext;
    private String mURL;
    private String LOG_TAG = GetSportsData.class.getSimpleName();

    public GetSportsData(Context appContext, Context activityContext, String url) {
        super(null, appContext, activityContext);
        mActivityContext = activityContext;
        mURL = url;
        mSports = new ArrayList<>();
    }

    public ArrayList<Sport> getSports() {
        return mSports;
    }

    /**
     * Sports are appended without clearing mSports, so parsing two replies lists every sport
     * twice.
     */
    public void processResult() {
        if (getRequestStatus() != RequestStatus.SUCCESS) {
            Log.e(LOG_TAG, "Request was unsuccessful");
        } else {
            try {
                JSONObject jsonData = getData();
                if (jsonData.has("SportList")) {
                    JSONArray itemsArray = jsonData.getJSONArray("SportList");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jsonSport = itemsArray.getJSONObject(i);
                        String sportID = jsonSport.getString("SportID");
                        String sportName = jsonSport.getString("SportName");

                        Sport sport = new Sport(sportID, sportName);
                        mSports.add(sport);
                    }
                } else if (jsonData.has("Message")) {
                    Toast.makeText(mActivityContext, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
                } else {
                    // Without SportList or Message, the reply must hold a Result array, or the
                    // JSONException is logged and nothing changes.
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
            // The task's own params are ignored; the post always goes to mURL.
            return super.doInBackground(mURL);
        }
    }

}
