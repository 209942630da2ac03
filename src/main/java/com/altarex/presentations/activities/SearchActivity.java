/*
 * Runs a two-step player search for the saved sport and the player type given in the launching
 * intent. The first request fetches the sport's template fields. Its reply reaches postCalling,
 * which builds a sectioned form in SearchFragment. When the send item is pressed, the answers are
 * validated, packed into a JSON array, and sent as a second request on a new SearchList; that
 * reply also reaches postCalling, which this time opens PlayersActivity. The activity also hosts a
 * date picker made of a CalendarFragment and a Caldroid month view; the confirmed date is written
 * back to the start or end of the trait that opened it.
 */
package com.altarex.presentations.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.adapters.SearchAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.fragment.SearchFragment;
import com.altarex.presentations.interfaces.CalendarShowAndClose;
import com.altarex.presentations.models.HighSchool;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.models.Position;
import com.altarex.presentations.requests.GetSearchData;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.AltaRexCaldroidFragment;
import com.altarex.presentations.utils.Validations;
import com.roomorama.caldroid.CaldroidListener;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements Serializable, CalendarShowAndClose {
    String mSportID;

    String mType;

    /**
     * Filled from the search reply just before PlayersActivity starts; being static, it is shared
     * by every instance and outlives this activity.
     */
    public static List<Player> mContact;
    /**
     * Holds the template-field request first, then the players request that sendSearch swaps in;
     * postCalling uses its ismSearched flag to tell which reply arrived.
     */
    private SearchList mSearch;
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mTraits;
    private final String LOG_TAG = SearchActivity.class.getSimpleName();
    private SharedPreferences sharedPref;
    /**
     * The flat list of form traits, carrying the user's answers. It is kept across recreation
     * under the "Playertrait" key, and when it is non-empty postCalling reuses it instead of
     * rebuilding it from the reply.
     */
    ArrayList<PlayerTrait> playerTraits;
    SearchFragment firstFragment;
    /**
     * dateHolder, playerT and typeOfDate are recorded by showCalendar and read back by
     * parseSelectedDate when the date is confirmed.
     */
    SearchAdapter.ViewHolder dateHolder;
    PlayerTrait playerT;
    int trait;
    /**
     * 0 means the picked date goes to Time1; any other value sends it to Time2.
     */
    int typeOfDate;
    /**
     * Created lazily in insertCalendar at the current time; onChangeMonth uses it as today.
     */
    private Calendar mCalendar;
    private final String CALENDAR_FRAGMENT = "CalendarFragment";
    /**
     * The day the calendar shows and returns; it stays null until insertCalendar defaults it to
     * mCalendar's time.
     */
    private Date mSelectedDate;
    private AltaRexCaldroidFragment mCaldroidFragment;
    private Menu mMenu;
    /**
     * The "date" and "view" of the day cell highlighted last; selectDate reads it, so
     * setPreviousView must be called before any day is picked.
     */
    private HashMap<String, Object> previousView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);


        // Cleared on each creation so an earlier search's players do not linger.
        mContact = new ArrayList<Player>();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The sport id comes from the base class helper under the key "sportID"; the type comes
        // from the intent extra "TYPE".
        mSportID = getSavedPreferenceData("sportID");
        Intent i = getIntent();
        String type = i.getStringExtra("TYPE");
        mType = type;
        setTitle("All Fields Search");

        playerTraits = new ArrayList<>();
        // A restored list makes postCalling skip rebuilding the traits, so answers typed before
        // recreation stay in the form.
        if (savedInstanceState != null) {
            playerTraits = (ArrayList<PlayerTrait>) savedInstanceState.getSerializable("Playertrait");
        }
        // The reply arrives in ProcessData.onPostExecute, which hands it to postCalling.
        mSearch = new SearchList(getApplicationContext(), this,
                Constants.GET_SPORT_TEMPLATE_FIELDS_URL, mSportID, mType);
        mSearch.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Kept so hideOrShow can toggle the send item later.
        mMenu = menu;
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the traits with their current answers, which onCreate reads back.
        savedInstanceState.putSerializable("Playertrait", playerTraits);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // firstFragment is assigned in postCalling, once the template fields have loaded; until
        // then send does nothing.
        if (id == R.id.send_search && firstFragment != null) {
            boolean save = true;
            String message = "";
            // Reads the current answers from the form so the checks below see what the user typed.
            playerTraits = firstFragment.getNewTraits();
            // Every trait is checked. message keeps only the last failure, so when several fields
            // fail, the alert shows the text of the last one.
            for (int i = 0; playerTraits.size() > i; i++) {
                PlayerTrait trait = playerTraits.get(i);
                // For range fields of type X or A, the check runs only when both ends are filled.
                // It compares year, then month, then day, and rejects a start after the end.
                // Example: start month 3 and end month 2 in the same year fails at the month step.
                if (trait.getFieldType().equals("X") || trait.getFieldType().equals("A")) {
                    if (!trait.getTime1().equals("") && !trait.getTime2().equals("")) {
                        String[] date1 = trait.getTime1().split("/");
                        String[] date2 = trait.getTime2().split("/");
                        //00/00/0000
                        //index 0 = Month
                        //index 1 = Date
                        //Index 2 = Year
                        if (Integer.parseInt(date1[2]) > Integer.parseInt(date2[2])) {
                            save = false;
                            message = "Please check and make your all dates are correct";
                        } else if (Integer.parseInt(date1[2]) == Integer.parseInt(date2[2])) {
                            if (Integer.parseInt(date1[0]) > Integer.parseInt(date2[0])) {
                                save = false;
                                message = "Please check and make your all dates are correct";
                            } else if (Integer.parseInt(date1[0]) == Integer.parseInt(date2[0])) {
                                if (Integer.parseInt(date1[1]) > Integer.parseInt(date2[1])) {
                                    save = false;
                                    message = "Please check and make your all dates are correct";
                                }
                            }
                        }
                    }


                }

                // Each validation code picks one validator. Blank answers pass Constants.isNull
                // and are skipped, so an empty field never blocks sending.
                if (trait.getValidation().equals("E")) {
                    if (!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validEmailAddress(trait.getAnswer())) {
                            save = false;
                            message = "Email is invalid ";
                        }
                    }

                } else if (trait.getValidation().equals("A")) {
                    if (!Constants.isNull(trait.getAnswer())) {
                        if (!(Validations.validAlphanumeric(trait.getAnswer()))) {
                            save = false;
                            message = "Alphanumeric Entry invalid ";
                        }
                    }

                } else if (trait.getValidation().equals("D")) {
                    if (!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validDate(trait.getAnswer())) {
                            save = false;
                            message = "Date Entry Invalid ";
                        }
                    }
                } else if (trait.getValidation().equals("N")) {
                    if (!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validNumber(trait.getAnswer())) {
                            save = false;
                            message = "Number Entry Invalid ";
                        }
                    }

                } else if (trait.getValidation().equals("S")) {
                    if (!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validString(trait.getAnswer())) {
                            save = false;
                            message = "Text Entry Invalid ";
                        }
                    }
                } else if (trait.getValidation().equals("L")) {
                    if (!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validUrl(trait.getAnswer())) {
                            save = false;
                            message = "Url Entry Invalid";
                        }
                    }

                } else if (trait.getValidation().equals("R")) {
                    if (!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validRichText(trait.getAnswer())) {
                            save = false;
                            message = "Rich Text Entry Invalid ";
                        }
                    }
                }

            }
            // The search is sent only when no trait failed; otherwise nothing is sent and the
            // alert shows the message.
            if (save) {
                sendSearch();
            } else {
                showAlert("", message, this);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called through CalendarShowAndClose to show or hide the send item.
     */
    @Override
    public void hideOrShow(boolean showMenuItems) {
        mMenu.findItem(R.id.send_search).setVisible(showMenuItems);
    }

    /**
     * Wraps GetSearchData. execute runs the base step and then starts a ProcessData, whose
     * onPostExecute delivers the JSON reply back to this activity.
     */
    public class SearchList extends GetSearchData implements Serializable {


        public SearchList(Context applicationContext, Context activityContext, String url, String sportID, String playerType) {
            super(applicationContext, activityContext, url, sportID, playerType);
        }


        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }


        public class ProcessData extends DownloadJsonData {

            /**
             * A "Message" key means the server returned text to show instead of data, so the form
             * is not built and the results are not opened. A null reply leaves the screen as it is.
             */
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);
                if (webData == null)
                    return;
                // Read before the branch and passed on; postCalling uses it only when it opens the
                // players list.
                int totalPlayers = getTotalPlayers();
                if (webData.has("Message")) {
                    try {
                        Toast.makeText(SearchActivity.this, webData.getString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    postCalling(totalPlayers);
                }
            }

        }
    }

    public boolean sendSearch() {

        // A new request on the players URL replaces the template request. Its reply comes back
        // through the same ProcessData path into postCalling.
        mSearch = new SearchList(getApplicationContext(), this,
                Constants.GET_PLAYERS_URL, mSportID, mType);
        List<PlayerTrait> search = firstFragment.getNewTraits();
        JSONArray searchFields = new JSONArray();
        try {


            // Builds one JSON object per filled field, with the keys Answer, AnswerText,
            // ComparisonSign, FieldID, FieldType and GeneralID, each appended at the array's
            // current length.
            for (int i = 0; i < search.size(); i++) {
                PlayerTrait trait = search.get(i);
                if (trait.getFieldType().equals("Z")) {
                    // The address field is followed by its eight component fields
                    String answer = trait.getAnswer();
                    // The index advances inside the loop, so the component traits are consumed
                    // here and not handled again. The list must hold eight traits after a Z trait,
                    // or search.get throws.
                    i++;
                    PlayerTrait add = search.get(i);
                    answer = answer + ";" + add.getAnswer();
                    i++;
                    add = search.get(i);
                    answer = answer + ";" + add.getAnswer();
                    i++;
                    add = search.get(i);
                    answer = answer + ";" + add.getAnswer();
                    i++;
                    PlayerTrait city = search.get(i);
                    answer = answer + ";" + city.getAnswer();
                    i++;
                    PlayerTrait state = search.get(i);
                    answer = answer + ";" + state.getAnswer();
                    i++;
                    PlayerTrait zip = search.get(i);
                    answer = answer + ";" + zip.getAnswer();
                    i++;
                    PlayerTrait country = search.get(i);
                    answer = answer + ";" + country.getAnswer();
                    i++;
                    PlayerTrait ceeb = search.get(i);
                    answer = answer + ";" + ceeb.getAnswer();

                    // Nine answers are joined by eight semicolons, so when every part is empty the
                    // string is exactly ";;;;;;;;" and the field is left out.
                    if (!answer.equals(";;;;;;;;")) {
                        JSONObject jsonUser = new JSONObject();
                        jsonUser.put("Answer", answer);
                        // AnswerText carries only the first part, while Answer carries all nine
                        // parts.
                        jsonUser.put("AnswerText", trait.getAnswer());
                        jsonUser.put("ComparisonSign", "");
                        jsonUser.put("FieldID", trait.getField_id());
                        jsonUser.put("FieldType", trait.getFieldType());
                        jsonUser.put("GeneralID", trait.getGeneralID());
                        searchFields.put(searchFields.length(), jsonUser);
                    }


                } else if (trait.getFieldType().equals("C") || trait.getFieldType().equals("R") || trait.getFieldType().equals("D")) {
                    if (!trait.getAnswer().equals("")) {
                        String answer = "";
                        String[] answers = trait.getAnswer().split(", ");
                        ArrayList<Position> positions = trait.getPositions();
                        ArrayList<String> names = trait.getPositionNames();
                        for (String answerString : answers) {
                            int f = names.indexOf(answerString);
                            String id = positions.get(f).getID();
                            // The comma is added only before the second and later IDs.
                            answer += (answer.length() > 0) ? "," : "";
                            answer = answer + id;
                        }
                        JSONObject jsonUser = new JSONObject();
                        jsonUser.put("Answer", answer);
                        jsonUser.put("AnswerText", trait.getAnswer());
                        jsonUser.put("ComparisonSign", "");
                        jsonUser.put("FieldID", trait.getField_id());
                        jsonUser.put("FieldType", trait.getFieldType());
                        jsonUser.put("GeneralID", trait.getGeneralID());
                        searchFields.put(searchFields.length(), jsonUser);
                    }
                } else if (trait.getFieldType().equals("H")) {
                    // Height is sent as feet and inches joined by a dot, with a missing part read
                    // as 0. Example: feet "6" and no inches give "6.0"; no feet and inches "11"
                    // give "0.11".
                    if (!trait.getFeet().equals("") || !trait.getInches().equals("")) {
                        String answer;
                        if (!trait.getFeet().equals("")) {
                            answer = trait.getFeet();
                        } else {
                            answer = "0";
                        }
                        if (!trait.getInches().equals("")) {
                            answer += "." + trait.getInches();
                        } else {
                            answer += ".0";
                        }

                        JSONObject jsonUser = new JSONObject();
                        jsonUser.put("Answer", answer);
                        jsonUser.put("AnswerText", trait.getAnswer());
                        // Only height and the plain fallback branch send the trait's comparison
                        // sign; the other types send an empty sign.
                        jsonUser.put("ComparisonSign", trait.getSign_set());
                        jsonUser.put("FieldID", trait.getField_id());
                        jsonUser.put("FieldType", trait.getFieldType());
                        jsonUser.put("GeneralID", trait.getGeneralID());
                        searchFields.put(searchFields.length(), jsonUser);
                    }
                } else if (trait.getFieldType().equals("X") || trait.getFieldType().equals("A")) {
                    // Either end may be blank. A start with no end is sent as the start followed
                    // by a trailing "-".
                    if (!trait.getTime1().equals("") || !trait.getTime2().equals("")) {
                        JSONObject jsonUser = new JSONObject();
                        jsonUser.put("Answer", trait.getTime1() + "-" + trait.getTime2());
                        jsonUser.put("AnswerText", trait.getTime1() + "-" + trait.getTime2());
                        jsonUser.put("ComparisonSign", "");
                        jsonUser.put("FieldID", trait.getField_id());
                        jsonUser.put("FieldType", trait.getFieldType());
                        jsonUser.put("GeneralID", trait.getGeneralID());
                        searchFields.put(searchFields.length(), jsonUser);
                    }

                } else if (!trait.getAnswer().equals("")) {
                    JSONObject jsonUser = new JSONObject();
                    jsonUser.put("Answer", trait.getAnswer());
                    jsonUser.put("AnswerText", trait.getAnswer());
                    jsonUser.put("ComparisonSign", trait.getSign_set());
                    jsonUser.put("FieldID", trait.getField_id());
                    jsonUser.put("FieldType", trait.getFieldType());
                    jsonUser.put("GeneralID", trait.getGeneralID());
                    searchFields.put(searchFields.length(), jsonUser);

                }
            }
            // The assembled fields are attached before the request runs.
            mSearch.setSearch(mSportID, mType, searchFields);
            mSearch.execute();
        } catch (JSONException e) {
            Log.e("Error with JSON", "exception here: " + e);
        }

        return true;
    }

    /**
     * When ismSearched is false, the reply was the template fields, so the form is built. When it
     * is true, the reply was a search, so the players list opens.
     */
    public void postCalling(int totalPlayers) {
        if (!mSearch.ismSearched()) {
            boolean fresh = false;

            // fresh is true only when no traits were restored, and only then is the list filled
            // from the reply.
            if (playerTraits.size() <= 0) {
                playerTraits = new ArrayList<>();
                fresh = true;
            }

            List<SectionAdapter.Section> sections = new ArrayList<SectionAdapter.Section>();
            int count = 0;
            mTraits = mSearch.getAllTraits();
            for (Map.Entry<String, ArrayList<PlayerTrait>> entry : mTraits.entrySet()) {
                String sectionName = entry.getKey();
                // The "Priority Fields" section is left out entirely: it gets no header and adds
                // no traits or count.
                if (!sectionName.equals("Priority Fields")) {
                    // Each section starts at the running count, which is its first index in the
                    // flat trait list. Profile Image and Last Email are dropped, so they are not
                    // counted. Example: General with 5 traits, one of them Profile Image, and then
                    // Contact gives offsets 0 and 4.
                    sections.add(new SectionAdapter.Section(count, sectionName));

                    for (PlayerTrait playerTrait : entry.getValue()) {
                        if (!playerTrait.getFieldName().equals("Profile Image")
                                && !playerTrait.getFieldName().equals("Last Email")) {
                            count++;
                        }
                    }

                    // Traits are added in the same order the offsets above were counted, so each
                    // section header lines up with its first trait.
                    if (fresh) {
                        for (PlayerTrait playerTrait: mTraits.get(sectionName)) {
                           if (mType.equals("R") || mType.equals("A") || mType.equals("O")) {

                               if (!playerTrait.getFieldName().equals("Profile Image")
                                       && !playerTrait.getFieldName().equals("Last Email")) {
                                   playerTraits.add(playerTrait);
                               }
                           } else {
                               if (!playerTrait.getFieldName().equals("Profile Image")
                                       && !playerTrait.getFieldName().equals("Last Email")) {
                                   playerTraits.add(playerTrait);
                               }
                           }

                        }
                    }

                }

            }

            // The form is built only when the layout has the container. Without it, firstFragment
            // stays null and the send item does nothing.
            if (findViewById(R.id.fragment_container) != null) {
                firstFragment = new SearchFragment();
                firstFragment.setSections(sections);
                firstFragment.setmTraits(playerTraits);
                firstFragment.setmType(mSearch.getmType());
                firstFragment.setmContext(this);
                // replace swaps out any form already shown instead of stacking a second one.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, firstFragment).commit();
            }

        } else {

            Bundle extras = new Bundle();
            extras.putString("TYPE", mType);
            Intent i = new Intent(this, PlayersActivity.class).putExtras(extras);
            // The reply's players are copied into the static list before the next screen starts,
            // and the total goes in the "Searched" extra.
            mContact = mSearch.getmContact();
            i.putExtra("Searched", totalPlayers);
            startActivity(i);
        }
    }

    @Override
    public void showCalendar(View view, SearchAdapter.ViewHolder holder, int typeOfDate, PlayerTrait playerTrait) {
        this.typeOfDate = typeOfDate;
        playerT = playerTrait;
        dateHolder = holder;

        createFragment(view);
    }

    @Override
    public void showCalendar(View v, EditAdapter.ViewHolder viewHolder, PlayerTrait playerTrait) {

    }

    /**
     * Builds the Caldroid month view, opened on the month of mSelectedDate. The month argument is
     * Calendar's zero-based month plus one, so it is one-based.
     */
    private void insertCalendar(Bundle savedInstanceState) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        final Calendar calendar = Calendar.getInstance();

        // With no date chosen yet, the picker starts on today.
        if (this.mSelectedDate == null)
            this.mSelectedDate = mCalendar.getTime();

        calendar.setTime(mSelectedDate);
        mCaldroidFragment = new AltaRexCaldroidFragment();
        if (savedInstanceState != null) {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
            createFragment(null);
        } else {
            Bundle args = new Bundle();
            args.putInt("themeResource", R.style.AltaRexCalendar);
            args.putInt("month", calendar.get(Calendar.MONTH) + 1);
            args.putInt("year", calendar.get(Calendar.YEAR));
            args.putBoolean("squareTextViewCell", false);
            args.putBoolean("enableClickOnDisabledDates", false);
            args.putString("minDate", "");
            mCaldroidFragment.setArguments(args);
        }

        // Attach listener
        final CaldroidListener listener = new CaldroidListener() {

            // The month of the old date is taken before mSelectedDate changes. The new day is
            // highlighted only if it falls in that month, so tapping a spill-over cell of the next
            // month moves the date without a highlight. addTimeToDate merges in the time set on
            // the CalendarFragment.
            @Override
            public void onSelectDate(Date date, View view) {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTime(mSelectedDate);
                int selectedMonth = getSelectedMonth();

                mSelectedDate = date;

                addTimeToDate();

                tempCalendar.setTime(mSelectedDate);
                if (tempCalendar.get(Calendar.MONTH) == selectedMonth) {

                    HashMap<String, Object> dateViewHashMap = new HashMap<String, Object>() {{
                        put("date", Constants.monthDateYearFormatter.format(date));
                        put("view", view);
                    }};

                    selectDate(dateViewHashMap);
                }

                // The view is refreshed whether or not a day was highlighted.
                mCaldroidFragment.refreshView();
            }

            // Swiping to another month moves mSelectedDate into it. The date becomes the first of
            // that month, or today's day when the month and year are the current ones. Example:
            // today is the 15th of month 5; month 6 gives "06/01/year", and returning to month 5
            // of the same year gives "05/15/year". Only the month number is compared with the
            // selected month.
            @Override
            public void onChangeMonth(int month, int year) {
                int selectedMonth = getSelectedMonth() + 1;
                int currentMonth = mCalendar.get(Calendar.MONTH) + 1;
                int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                int currentYear = mCalendar.get(Calendar.YEAR);
                if (selectedMonth != month) {

                    String monthString;
                    if (month < 10)
                        monthString = "0" + month;
                    else
                        monthString = Integer.toString(month);

                    // Month and day are both zero-padded to two digits before the string is
                    // parsed.
                    String dayString = currentDay < 10 ? "0" + currentDay : Integer.toString(currentDay);
                    String day = (month != currentMonth || year != currentYear) ? "01" : dayString;
                    String dateStr = monthString + "/" + day + "/" + year;
                    try {
                        mSelectedDate = Constants.monthDateYearFormatter.parse(dateStr);
                    } catch (ParseException e) {
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                }
            }

        };
        mCaldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Returns the zero-based month of mSelectedDate.
     */
    private int getSelectedMonth() {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(mSelectedDate);
        return tempCalendar.get(Calendar.MONTH);
    }

    public Date getSelectedDate() {
        return this.mSelectedDate;
    }

    /**
     * Clears the highlight on the previous cell if one was recorded, highlights the new cell, and
     * remembers it for next time.
     */
    public void selectDate(HashMap<String, Object> hashMap) {
        if (previousView.containsKey("view")) {
            if (previousView.get("view") != null)
                toggleDate(false, previousView);
        }
        toggleDate(true, hashMap);
        previousView = hashMap;
    }

    @Override
    public void changeEdit() {

    }

    @Override
    public void getSchoolNames(String school, EditAdapter.ViewHolder holder, int datePosition) {

    }

    @Override
    public void fillIn(PlayerTrait playerTrait, HighSchool hs, boolean autofillActive) {

    }

    /**
     * Writes the picked date into the form first, then removes the calendar.
     */
    public void confirmClicked(View view) {
        parseSelectedDate();

        closeFragment();
    }

    /**
     * Formats mSelectedDate and stores it on the row holder and on the trait: Time1 when
     * typeOfDate is 0, Time2 otherwise. It then asks the form adapter to show it on that row. The
     * result relies on showCalendar having set dateHolder and playerT.
     */
    private String parseSelectedDate() {
        dateHolder.date = Constants.monthDateYearFormatter.format(mSelectedDate);
        if (typeOfDate == 0) {
            playerT.setTime1(Constants.monthDateYearFormatter.format(mSelectedDate));
        } else {
            playerT.setTime2(Constants.monthDateYearFormatter.format(mSelectedDate));
        }
        firstFragment.getAdapter().setTimeForHolder(dateHolder, typeOfDate);

        return Constants.monthDateYearFormatter.format(mSelectedDate);
    }

    /**
     * Removes the CalendarFragment found by its tag.
     */
    private void closeFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        fm.findFragmentByTag(CALENDAR_FRAGMENT);
        ft.remove(fm.findFragmentByTag(CALENDAR_FRAGMENT));
        ft.commit();
    }

    public void setPreviousView(HashMap<String, Object> date) {
        previousView = date;
    }

    /**
     * A selected cell gets white text and underline with the orange circle visible. An unselected
     * cell is orange when its formatted date equals today's and black otherwise, with the circle
     * hidden.
     */
    public void toggleDate(boolean selected, HashMap<String, Object> hashMap) {
        View newView = (View) hashMap.get("view");
        String todayDate = Constants.monthDateYearFormatter.format(Calendar.getInstance().getTime());
        boolean hasToday = hashMap.get("date").equals(todayDate);

        //--- Set Color Variables ---//
        int color = (selected) ? getResources().getColor(R.color.white) :
                (hasToday) ? getResources().getColor(R.color.orange) : getResources().getColor(R.color.black);
        int visibility = (selected) ? View.VISIBLE : View.INVISIBLE;

        //--- Change Orange Circle Visibility ---//
        ImageView orangeCircle = (ImageView) newView.findViewById(R.id.orange_circle);
        orangeCircle.setVisibility(visibility);

        //--- Change Text Color ---//
        TextView dateTextView = (TextView) newView.findViewById(R.id.dateTextView);
        dateTextView.setTextColor(color);
        View dateUnderline = newView.findViewById(R.id.dateUnderline);
        dateUnderline.setBackgroundColor(color);
    }

    /**
     * Reformats the chosen day and parses it again together with the CalendarFragment's selected
     * time, so the date carries that time of day. If parsing fails, mSelectedDate stays as it was.
     */
    private void addTimeToDate() {
        FragmentManager manager = getFragmentManager();
        CalendarFragment calFragment = (CalendarFragment) manager.findFragmentByTag(CALENDAR_FRAGMENT);
        String selectedDate = Constants.monthDateYearFormatter.format(mSelectedDate);
        try {
            mSelectedDate = Constants.calendarFragmentFormatter.parse(selectedDate + " " + calFragment.getSelectedTime());
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

    }

    /**
     * Covers the whole content area with a CalendarFragment under CALENDAR_FRAGMENT, giving it the
     * current date with its timer off. It then builds a fresh Caldroid view and places it in
     * calendar_relative_view through the support fragment manager.
     */
    public void createFragment(View view) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CalendarFragment calFragment = new CalendarFragment();
        ft.replace(android.R.id.content, calFragment, CALENDAR_FRAGMENT);
        ft.commit();

        calFragment.setDate(mSelectedDate);
        calFragment.setTimerOff(true);

        insertCalendar(null);
        android.support.v4.app.FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar_relative_view, mCaldroidFragment);
        t.commit();
    }

    /**
     * When a view is given, hides the keyboard for the number field found two parents up from it,
     * then closes the calendar either way.
     */
    public void cancelClicked(View view) {
        if (view != null) {
            EditText editText = (EditText) ((RelativeLayout) view.getParent().getParent()).findViewById(R.id.other_number_edit_text);
            if (editText != null) {
                hideKeyboard(editText);
            }
        }
        closeFragment();
    }

    @Override
    public int pixelConvert(int pixels) {
        return Constants.pixelsToDensityPixels(this, pixels);
    }


}
