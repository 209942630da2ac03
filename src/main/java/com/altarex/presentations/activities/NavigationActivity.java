/*
 * Home screen for a signed-in coach: its buttons open duties, player lists chosen by a type code,
 * and text messages, and its menu logs out or switches sport. On start, if no sport id is saved,
 * it fetches the coach's sports; with one, that sport is saved directly, and with more, a list
 * fragment is shown and onItemSelected saves the pick and removes the fragment. The sport count is
 * kept in shared preferences so the choose-sport menu item is visible only when it is above one.
 */
package com.altarex.presentations.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Sport;
import com.altarex.presentations.requests.GetSportsData;
import com.altarex.presentations.requests.GetUserData;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class NavigationActivity extends BaseActivity implements ListFragment.OnFragmentInteractionListener {

    private final String LOG_TAG = NavigationActivity.class.getSimpleName();
    private final String CHOOSE_SPORT_FRAGMENT_TAG = "ChooseSportFragment";

    private Menu mMenu;
    private SharedPreferences mSharedPreferences;
    /**
     * Number of sports from the last fetch or from saved preferences; it decides whether the
     * choose-sport menu item is visible.
     */
    private int sportCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Welcome Coach!");

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // With no saved sport id, the sports are fetched and their result is handled in
        // onPostExecute; setContentView below still runs here.
        if (Constants.isNull(getSavedPreferenceData("sportID"))) {
            showChooseSportMenu();
        }
        else {
            // The saved count is read only when a sport is already chosen; otherwise the fetch
            // sets it.
            sportCount = mSharedPreferences.getInt("sportCount", 0);
        }

        setContentView(R.layout.activity_navigation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);

        // Save global menu
        mMenu = menu;

        // set visibility for choose sport if multiple sports for coach
        MenuItem chooseSportItem = menu.findItem(R.id.choose_sport);
        chooseSportItem.setVisible(sportCount > 1);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();

        // Select each action based on user-chosen menu item
        if (id == R.id.logout) {
            // Logout ends in showLoginActivity once its request completes.
            logOutUser();
        }

        else if (id == R.id.choose_sport) {
            showChooseSportMenu();
        }

        else {
            result = super.onOptionsItemSelected(item);
            return result;
        }

        return true;
    }

    private void logOutUser() {
        UserList userList = new UserList(getApplicationContext(), this);
        userList.LogOutUser();
        userList.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showChooseSportMenu() {
        ChooseSport chooseSport = new ChooseSport(getApplicationContext(), this);
        chooseSport.execute();
    }

    @Override
    public void onItemSelected(Object object) {

        // The object comes from the list fragment, whose data is the fetched Sport list.
        Sport sport = (Sport) object;

        setSavedPreferenceData("sportID", sport.getSportID());
        setSavedPreferenceData("sportName", sport.getSportName());

        // Remove choose sport menu
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Found by the tag that createFragment gave the fragment.
        fragmentTransaction.remove(fragmentManager.findFragmentByTag(CHOOSE_SPORT_FRAGMENT_TAG));
        fragmentTransaction.commit();

        // The menu item hidden by createFragment while picking is shown again.
        setContentView(R.layout.activity_navigation);
        mMenu.findItem(R.id.choose_sport).setVisible(true);
    }

    /**
     * Empty, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // do not allow user to hit back button from Navigation activity
    }


    /**
     * Called when the logout request completes; it clears every notification before opening the
     * login screen.
     */
    public void showLoginActivity() {

        // Cancel all notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Intent loginActivity = new Intent(this, MainActivity.class);
        startActivity(loginActivity);
    }

    public void showDutiesActivity(View view) {
        Intent dutiesActivity = new Intent(this, DutiesActivity.class);
        startActivity(dutiesActivity);
    }
    /**
     * Like the next two methods, starts the same players screen with a different one-letter TYPE
     * code.
     */
    public void showRecruitsActivity(View view) {
        Intent recruitsActivity = new Intent(this, PlayersActivity.class);
        recruitsActivity.putExtra("TYPE", "R");
        startActivity(recruitsActivity);
    }
    public void showRosterActivity(View view) {
        Intent rosterActivity = new Intent(this, PlayersActivity.class);
        rosterActivity.putExtra("TYPE", "O");
        startActivity(rosterActivity);
    }
    public void showAlumniActivity(View view) {
        Intent alumniActivity = new Intent(this, PlayersActivity.class);
        alumniActivity.putExtra("TYPE", "A");
        startActivity(alumniActivity);
    }
    public void showContactsActivity(View view) {
        Intent contactActivity = new Intent(this, PlayersActivity.class);
        contactActivity.putExtra("TYPE", "C");
        startActivity(contactActivity);
    }
    public void showTextMessagesActivity(View view) {
        Intent textActivity = new Intent(this, TextMessagesActivity.class);
        startActivity(textActivity);
    }

    public class UserList extends GetUserData {

        public UserList(Context applicationContext, Context activityContext) {
            super(applicationContext, activityContext, Constants.LOG_OUT_USER_URL);
        }

        /**
         * Runs the inherited download task against the logout URL.
         */
        public void execute() {
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);
                showLoginActivity();
            }
        }
    }

    public class ChooseSport extends GetSportsData {

        public ChooseSport(Context applicationContext, Context activityContext) {
            super(applicationContext, activityContext, Constants.GET_SPORTS_FOR_COACHES_URL);
        }

        public void execute() {
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public void createFragment() {
            // This literal matches CHOOSE_SPORT_FRAGMENT_TAG; when the fragment already exists,
            // nothing is done.
            ListFragment listFragment = (ListFragment) getFragmentManager().findFragmentByTag("ChooseSportFragment");

            // If fragment has not been created yet, then create a new fragment
            if (listFragment == null) {
                listFragment = new ListFragment();
                listFragment.mFetchedData = getSports();
                // One list item per sport, in the same order as mFetchedData, so a picked position
                // matches its Sport.
                listFragment.fragmentListItemList = new ArrayList<>();
                listFragment.title = "Choose Sport";
                listFragment.hasCheckmarks = false;
                listFragment.hideDismissBar = true;

                for (Sport sport : getSports()) {
                    listFragment.fragmentListItemList.add(new FragmentListItem(sport.getSportName(), false));
                }

                // mMenu is null if the options menu has not been created yet.
                if (mMenu != null) {
                    mMenu.findItem(R.id.choose_sport).setVisible(false);
                }

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(android.R.id.content, listFragment, CHOOSE_SPORT_FRAGMENT_TAG);
                fragmentTransaction.commit();
            }
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                // The count is saved before branching so later launches with a saved sport can
                // read it in onCreate.
                sportCount = getSports().size();
                mSharedPreferences.edit().putInt("sportCount", sportCount).apply();

                // If only one sport, set the sport for application right away
                if (sportCount == 1) {
                    Sport sport = getSports().get(0);
                    setSavedPreferenceData("sportID", sport.getSportID());
                    setSavedPreferenceData("sportName", sport.getSportName());
                    setContentView(R.layout.activity_navigation);
                }

                // If coach has many sports, create the choose sport menu
                else if (getSports().size() > 1) {
                    createFragment();
                }
            }
        }
    }
}
