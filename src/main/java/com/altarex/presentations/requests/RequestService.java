/*
 * Sends an HTTP POST off the main thread and keeps the parsed JSON reply and a status for callers
 * to read afterwards. Callers build the service with a request body and contexts, or set the body
 * with setParameters, then run a PostRequest with the URL as its first argument, and read getData
 * and getRequestStatus once it finishes. The background thread and the main thread both read and
 * write mRawParameters, mData and mRequestStatus. Replies saying the session expired or the user
 * is invalid wipe the stored preferences and send the user back to MainActivity.
 */
package com.altarex.presentations.requests;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.altarex.presentations.activities.MainActivity;
import com.altarex.presentations.activities.NavigationActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestService {

    private String LOG_TAG = RequestService.class.getSimpleName();
    /**
     * Starts as IDLE, is set by onPostExecute when a request finishes, and goes back to IDLE
     * through reset().
     */
    private RequestStatus mRequestStatus;
    private Context mApplicationContext, mActivityContext;
    /**
     * Parsed body of the last reply, error replies included; null when nothing could be read or
     * parsed.
     */
    private JSONObject mData;
    /**
     * Request body; when null, the POST is sent with no body.
     */
    private String mRawParameters;

    /**
     * activityContext may be null; then no progress dialog is shown and no NavigationActivity is
     * opened when the network is missing.
     */
    public RequestService(String rawParameters, Context applicationContext, Context activityContext) {
        mRawParameters = rawParameters;
        mApplicationContext = applicationContext;
        mActivityContext = activityContext;
        mRequestStatus = RequestStatus.IDLE;
    }

    public void reset() {
        mRequestStatus = RequestStatus.IDLE;
        mRawParameters = null;
        mData = null;
    }

    public void setParameters(String parameters) {
        Log.d(LOG_TAG, "Parameters: " + parameters);
        mRawParameters = parameters;
    }

    public JSONObject getData() {
        return mData;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    /**
     * Takes the target URL as params[0]; any further params are ignored.
     */
    public class PostRequest extends AsyncTask<String, Void, JSONObject> {

        private ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // Check for internet connection
            if (isNetworkAvailable()) {
                if (mActivityContext != null) {
                    // Devices below Lollipop get the Holo light theme; newer devices use the
                    // default dialog theme.
                    boolean materialDesign = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
                    dialog = materialDesign ?
                            new ProgressDialog(mActivityContext) :
                            new ProgressDialog(mActivityContext, AlertDialog.THEME_HOLO_LIGHT);

                    dialog.setMessage("Please wait");
                    dialog.setCancelable(false);
                    // Clearing the dim flag keeps the screen behind the dialog at full brightness.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
            } else {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                // stored data and status keep their earlier values.
                cancel(true);
                // Opens NavigationActivity unless the calling activity already is one, or none
                // was given.
                if (mActivityContext != null && mActivityContext.getClass() != NavigationActivity.class) {
                    Intent navigationActivity = new Intent(mActivityContext, NavigationActivity.class);
                    mActivityContext.startActivity(navigationActivity);
                }
                Toast.makeText(mApplicationContext,
                        "It looks like your device is not connected to the internet. Please check your connection and try again.",
                        Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPostExecute(JSONObject webData) {
            mData = webData;
            // Null data with no parameters gives NOT_INITIALIZED; null data with parameters set
            // gives FAILED_OR_EMPTY.
            if (mData == null) {
                if (mRawParameters == null) {
                    mRequestStatus = RequestStatus.NOT_INITIALIZED;
                } else {
                    mRequestStatus = RequestStatus.FAILED_OR_EMPTY;
                }
            } else {
                Log.v(LOG_TAG, "JSON response: " + mData);
                mRequestStatus = RequestStatus.SUCCESS;
            }

            // The dialog exists only when an activity context was given; dismiss can throw
            // IllegalArgumentException, for example when the window is no longer attached, so that
            // case is logged and ignored.
            if (mActivityContext != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    Log.d(LOG_TAG, "Illegal Argument Exception: " + ex);
                }
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // These variables need to be declared outside the try/catch
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            JSONObject jsonObject = null;

            // If there's no data, there is no point in attempting to parse it.
            if (params == null) {
                return jsonObject;
            }

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The token header is sent only when a non-empty token is stored; a missing key
                // reads as an empty string.
                if (getSavedPreferenceData("token").length() > 0) {
                    urlConnection.setRequestProperty("FrAuthenticationToken", getSavedPreferenceData("token"));
                }
                urlConnection.setRequestMethod("POST");

                if (mRawParameters != null) {
                    // setDoOutput(true) has to be called before getOutputStream, and the body is
                    // written before the reply code is read.
                    urlConnection.setDoOutput(true);
                    byte[] outputBytes = mRawParameters.getBytes("UTF-8");
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(outputBytes);
                }

                urlConnection.connect();

                InputStream inputStream = null;

                // If the response code is 200, we can get the data, otherwise we will want the error stream
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }

                // getErrorStream can return null, for example when an error reply has no body, and
                // then the task returns null.
                if (inputStream == null) {
                    return null;
                }

                StringBuilder buffer = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                    // But, it does make debugging a *lot* easier if you print out the completed buffer for debugging
                }

                // A body that is not a JSON object comes back as null from checkForExpiredSession.
                jsonObject = checkForExpiredSession(buffer.toString());
            } catch (IOException ex) {
                Log.e(LOG_TAG, "Error connecting to URL", ex);
                return jsonObject;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    // Once a connection was opened, this clears mRawParameters and mData on the
                    // background thread before onPostExecute runs.
                    reset();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException ex) {
                        Log.e(LOG_TAG, "Error closing stream", ex);
                    }
                }
            }
            return jsonObject;
        }
    }

    /**
     * Parses the reply body and returns it whether or not it signals a logout; returns null when
     * parsing fails.
     */
    private JSONObject checkForExpiredSession(String jsonStr) {
        JSONObject data = null;
        try {
            data = new JSONObject(jsonStr);
            // Only these two exact Message values trigger a logout; any other message is returned
            // as ordinary data.
            if ((data.has("Message")) && ((data.getString("Message").equals("Session Expired")) || (data.getString("Message").equals("Invalid User")))) {
                clearSavedPreferenceData();
                NotificationManager notificationManager =
                        (NotificationManager) mApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Intent mainActivity = new Intent(mApplicationContext, MainActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplicationContext.startActivity(mainActivity);
            }
        } catch (final JSONException ex) {
            Log.e(LOG_TAG, "JSON Exception: " + ex);
        }
        return data;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    private String getSavedPreferenceData(String reference) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        return sharedPref.getString(reference, "");
    }

    /**
     * Clears every key in the default preferences, not just the token; apply() saves them
     * asynchronously.
     */
    public void clearSavedPreferenceData() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }
}
