package com.altarex.presentations.requests;

import android.content.Context;
import android.util.Log;

import com.altarex.presentations.models.AdvanceSearchData;
import com.altarex.presentations.models.Group;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * to retrieve searches data
 * GetAdvanceSearchData getAdvanceSearchData:
 * 1.  call public void GetGroups(); or accept default url (recent searches)
 *
 */

public class GetAdvanceSearchData extends RequestService {

    private ArrayList<AdvanceSearchData> mAdvancedSearches;
    private String mParameters;
    private ArrayList<Group> mGroups;
    /**
     * mUrl starts as url_recent; GetGroups switches it to url_groups, and nothing switches it
     * back.
     */
    String url_recent;
    String url_groups;
    String mUrl;


    public String getmUrl() {
        return mUrl;
    }


    public GetAdvanceSearchData(Context applicationContext, Context activityContext, String playerType, String sportID) {

        super(null, applicationContext, activityContext);
        JSONObject Obj = new JSONObject();
        // org.json drops a key whose value is null, so a null playerType or sportID leaves that
        // key out of the request body.
        try {
            Obj.put("playerType", playerType);
            Obj.put("sportID", sportID);
        } catch (JSONException e) {

        }
        mParameters = Obj.toString();

        url_recent = Constants.GET_SEARCH_CRITERIA_URL;
        url_groups = Constants.GET_WARBOARD_LIST_URL;
        // doInBackground reads mUrl when the request runs, so GetGroups must be called before it
        // starts.
        mUrl = url_recent;
        mAdvancedSearches = new ArrayList<>();
        mGroups = new ArrayList<>();
    }


    public void GetGroups() {
        mUrl = url_groups;
    }


    public void execute() {
        // Only hands the JSON body to the parent class; the URL is chosen separately through mUrl.
        super.setParameters(mParameters);
    }


    /**
     * Processes the data that was downloaded from the server
     * transforms the records into AdvanceSearchData or Group objects
     */
    public void processResult() {

        // On any other status both lists are left unchanged.
        if (getRequestStatus() == RequestStatus.SUCCESS) {

            try {
                // Get the JSONObject containing the downloaded data
                JSONObject jsonData = getData();

                // The response kind is chosen by which key is present; SearchCriteriaList wins if
                // both appear, and with neither key nothing is added.
                if (jsonData.has("SearchCriteriaList")) {
                    JSONArray itemsArray = jsonData.getJSONArray("SearchCriteriaList");
                    for (int i = 0; i < itemsArray.length(); i++) {

                        // Get current search from the array
                        JSONObject jsonUser = itemsArray.getJSONObject(i);

                        // Retrieve the search data from json object
                        String searchExpression = jsonUser.getString("SearchExpression");
                        // getString throws if a key is missing, which ends the loop; items added
                        // before stay, and the rest are skipped. Numeric values come back as text,
                        // e.g. 12 becomes "12".
                        String positionExpression = jsonUser.getString("PositionExpression");
                        String modifiedDate = jsonUser.getString("ModifiedDate");
                        String keywordDisplay = jsonUser.getString("KeywordDisplay");
                        String category = jsonUser.getString("Category");
                        String sportID = jsonUser.getString("SportID");
                        String dynamicExpression = jsonUser.getString("DynamicExpression");
                        String searchCriteriaID = jsonUser.getString("SearchCriteriaID");
                        String dynamicCount = jsonUser.getString("DynamicCount");


                        // Create a new search object
                        AdvanceSearchData as = new AdvanceSearchData(searchExpression, positionExpression,
                                modifiedDate, keywordDisplay, category, sportID, dynamicExpression, searchCriteriaID, dynamicCount);

                        // Add the current search object to the search list
                        mAdvancedSearches.add(as);
                    }
                } else if (jsonData.has("PlayerAddToGroups")) {
                    JSONArray itemsArray = jsonData.getJSONArray("PlayerAddToGroups");
                    for (int i = 0; i < itemsArray.length(); i++) {

                        // Get current group from the array
                        JSONObject jsonUser = itemsArray.getJSONObject(i);

                        // Retrieve the group data from json object
                        String listName = jsonUser.getString("ListName");
                        String listID = jsonUser.getString("ListID");


                        // Create a new group object
                        Group g = new Group("", listID, listName);

                        // Add the current group object to the group list
                        mGroups.add(g);
                    }

                }


            } catch (JSONException e) {
                Log.e("Error with JSON", "exception: " + e);
            }
        }
    }

    /**
     * Returns the live list; results are appended and never cleared, so processing twice
     * duplicates entries.
     */
    public ArrayList<AdvanceSearchData> getAdvancedSearches() {
        return mAdvancedSearches;
    }

    public ArrayList<Group> getGroups() {
        return mGroups;
    }

    public class DownloadJsonData extends PostRequest {


        /**
         * Retrieving webData back is done in onPostExecute()
         */
        @Override
        protected void onPostExecute(JSONObject webData) {

            // The parent handles the result first; processResult runs only when data arrived.
            super.onPostExecute(webData);
            if (webData != null) {
                processResult();
            }
        }

        // Always requests the currently selected url, ignoring the given params
        @Override
        protected JSONObject doInBackground(String... params) {

            // Any params passed in are ignored, so the URL comes only from mUrl.
            return super.doInBackground(mUrl);
        }
    }


    public class ProcessData extends DownloadJsonData {

        /**
         * Result handling is inherited from DownloadJsonData
         */
        @Override
        protected void onPostExecute(JSONObject webData) {

            // Adds nothing; all behaviour comes from DownloadJsonData.
            super.onPostExecute(webData);
        }
    }
}
