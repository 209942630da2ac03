package com.altarex.presentations.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.altarex.presentations.R;
import com.altarex.presentations.models.PlayerDetail;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.models.User;
import com.altarex.presentations.requests.GetUserData;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Login screen. A saved token skips straight to navigation. A successful coach login stores the
 * user profile in the default shared preferences.
 */
public class MainActivity extends BaseActivity {
    final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    SharedPreferences sharedPref;
    boolean googlePlayServicesAvailable;
    private String LOG_TAG = MainActivity.class.getSimpleName();
    private Button loginButton;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private EditText usernameEditText = null;
    private EditText passwordEditText = null;
    private String mUsername = null;
    private String mPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registration complete
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean sentToken = sharedPref.getBoolean("sentTokenToServer", false);
                if (sentToken)
                    Log.d(LOG_TAG, "Send Message");
                else
                    Log.d(LOG_TAG, "Error Message");
            }
        };
        // Hide the action bar
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        // Binding up the items
        usernameEditText = (EditText) findViewById(R.id.username_text_field);
        passwordEditText = (EditText) findViewById(R.id.password_text_field);
        loginButton = (Button) findViewById(R.id.login_button);
        // Check play services
        if (checkPlayServices()) { // Google Play Services is available and we can update the push notification
            //Start IntentService to register this application with GCM
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
            String token = getSavedPreferenceData("token"); // Checks the preferences file first
            // Any non-empty saved token skips login. saveUserToPreferences writes it after a coach
            // login.
            if (token.length() > 0) // If a token already exists then just skip the authentication step and go right into the main activity
                showNavigationActivity();
        }
    }

    /* Disable the device back button on this screen */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // A "recipient" extra opens that conversation once. Otherwise a "clearSport" extra blanks
        // the saved sport ID and name.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("recipient")) {
                TextMessageListingRecipient recipient = getIntent().getExtras().getParcelable("recipient");
                getIntent().removeExtra("recipient");
                if (recipient != null) {
                    showConversationActivity(recipient);
                }
            } else if (bundle.containsKey("clearSport")) {
                setSavedPreferenceData("sportID", "");
                setSavedPreferenceData("sportName", "");
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregistered here to match the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Emulator always fails the Google Play Services check, so go for it!
        if (isEmulator())
            googlePlayServicesAvailable = true;
        else {
            // Returns false when services are unavailable. A resolvable error shows the Play
            // dialog; any other error finishes the activity.
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) { // Something is wrong
                if (apiAvailability.isUserResolvableError(resultCode))
                    apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                else {
                    Log.i(LOG_TAG, "This device is not supported.");
                    finish();
                }
                return false;
            } else {
                googlePlayServicesAvailable = true;
            }
        }
        return true;
    }

    public void validateLoginInput(View view) {
        // Login is sent only with both fields non-empty and services available. Otherwise one
        // message is shown, checked in this order: both empty, then username, then password, then
        // a recheck of Play Services.
        loginButton.animate();
        mUsername = usernameEditText.getText().toString();
        mPassword = passwordEditText.getText().toString();
        if (mUsername.length() > 0 && mPassword.length() > 0 && googlePlayServicesAvailable) {
            authenticateUser(mUsername, mPassword, getSavedPreferenceData("deviceToken"), getApplicationContext(), this); // The mainActivity is the current context
        } else if (mUsername.length() == 0 && mPassword.length() == 0) // Empty username and password input fields, prompt to enter both
            Toast.makeText(this, "Enter username and password", Toast.LENGTH_SHORT).show();
        else if (mUsername.length() == 0) // prompt to enter a username
            Toast.makeText(this, "Enter username", Toast.LENGTH_SHORT).show();
        else if (mPassword.length() == 0) // prompt to enter a password
            Toast.makeText(this, "Enter password", Toast.LENGTH_SHORT).show();
        else if (!googlePlayServicesAvailable)
            checkPlayServices();
    }

    public void authenticateUser(String username, String password, String deviceToken, Context applicationContext, Context activityContext) {
        // Save the username and device token; the password is not stored
        if (mUsername != null && mPassword != null) {
            sharedPref.edit().putString("username", username).apply();
            sharedPref.edit().putString("deviceToken", deviceToken).apply();
        }
        // Setup class and url request
        String url = Constants.AUTHENTICATE_USER_URL;
        UserList userList = new UserList(applicationContext, activityContext, url);
        userList.AuthenticateUser(username, password, deviceToken);
        userList.execute();
    }

    @Override
    public void showNavigationActivity() {
        // Show the main activity screen (bottom navigation)
        Intent navigationActivity = new Intent(this, NavigationActivity.class);
        startActivity(navigationActivity);
    }

    public void showConversationActivity(TextMessageListingRecipient recipient) {
        // If we're coming from a notification we should load this transition instead
        Intent conversationActivity = new Intent(this, ConversationActivity.class);
        // The recipient is sent as a one-element ArrayList under "recipients".
        conversationActivity.putExtra("recipients", new ArrayList<>(Arrays.asList(recipient)));
        startActivity(conversationActivity);
    }

    public class UserList extends GetUserData {

        public UserList(Context applicationContext, Context activityContext, String url) {
            super(applicationContext, activityContext, url);
        }

        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public void saveUserToPreferences() {
            // Uses only the first user. The caller calls this only after checking
            // getUsers().size() > 0.
            User user = getUsers().get(0);
            sharedPref.edit().putString("cellNumber", user.getCellNumber()).apply();
            sharedPref.edit().putString("coachName", user.getCoachName()).apply();
            sharedPref.edit().putString("coachID", user.getCoachOrStaffId()).apply();
            sharedPref.edit().putString("contactNumber", user.getContactNumber()).apply();
            sharedPref.edit().putString("emailAddress", user.getEmailAddress()).apply();
            sharedPref.edit().putString("token", user.getToken()).apply();
            sharedPref.edit().putString("universityID", user.getUniversityId()).apply();
            sharedPref.edit().putString("type", user.getType()).apply();
            // Seeing how the app user looks like in the Crashlytics console
            Crashlytics.setUserIdentifier(user.getCoachOrStaffId());
            Crashlytics.setUserEmail(user.getEmailAddress());
            Crashlytics.setUserName(MainActivity.this.getSavedPreferenceData("username"));
        }

        public class ProcessData extends DownloadJsonData {

            public ProcessData() {
                super();
            }

            /**
             * "CoachList" with at least one user is a coach login. "PlayerDetails" is a player
             * login and opens a conversation. Any other reply, or null, leaves the login screen as
             * it is.
             */
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);
                if (webData != null) {
                    if (webData.has("CoachList") && getUsers().size() > 0) {
                        // Automatically go to the main activity screen upon a successful login
                        showNavigationActivity();
                        // Saving user data
                        saveUserToPreferences();
                    } else if (webData.has("PlayerDetails")) { // Logged in as a player
                        // Assumes at least one player detail and uses only the first.
                        PlayerDetail playerDetail = getPlayerDetails().get(0);
                        if (playerDetail != null) {
                            // The recipient is built from the player's ID and profile image with
                            // type "R"; the other fields are left null.
                            TextMessageListingRecipient recipient = new TextMessageListingRecipient(null, null, null, null, null, null, null, playerDetail.getLastName() + ", " + playerDetail.getFirstName(), playerDetail.getProfileImage(), null, playerDetail.getPlayerID(), "R", null);
                            showConversationActivity(recipient);
                        }
                    }
                }
            }
        }
    }
}
