/*
 * Screen that creates a new recruit, roster, alumni or contact record for the sport saved in
 * preferences. A NewPlayer request loads the sport's template fields, and its reply handler calls
 * postCalling, which builds section headers and the trait list for an EditFragment. Saving
 * validates the fragment's traits, packs them into JSON and sends them through a second NewPlayer
 * aimed at the save URL; the created flag tells the reply handler which request answered. The
 * activity also serves form callbacks: a high-school lookup by state, fillIn for a school's
 * address rows, and a calendar overlay whose date goes back to a stored trait.
 */
package com.altarex.presentations.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.adapters.SearchAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.fragment.EditFragment;
import com.altarex.presentations.interfaces.CalendarShowAndClose;
import com.altarex.presentations.models.HighSchool;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.models.Position;
import com.altarex.presentations.requests.GetHighSchoolData;
import com.altarex.presentations.requests.GetPlayerListingData;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.AltaRexCaldroidFragment;
import com.altarex.presentations.utils.Validations;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.TransformerUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CalendarShowAndClose so the form can call back into it for date pickers, school
 * lookups, edit mode and menu visibility. Several fields hold the target of a pending callback,
 * and the next request of the same kind overwrites them.
 */
public class NewPlayerActivity extends BaseActivity implements CalendarShowAndClose {
    /**
     * Holds an empty fragment until postCalling replaces it with the one placed in
     * fragment_container. The save path, changeEdit, fillIn and the date and school callbacks all
     * work through whichever instance is current.
     */
    EditFragment firstFragment = new EditFragment();
    Context context;
    String mType;
    /**
     * False while the template request is outstanding and set by savePlayer. The NewPlayer reply
     * handler and postCalling use it to choose between building the form and going to the player
     * list.
     */
    boolean created = false;
    /**
     * Pending school lookup. getSchoolNames sets it together with trait and viewHolder, and
     * dataFetched reads all three when the reply arrives, so a second lookup started before the
     * first answers replaces all three.
     */
    HighSchoolList mHigh;
    int trait;
    EditAdapter.ViewHolder viewHolder;
    int day;
    int month;
    int year;
    /**
     * Row holder and trait (playerT) of the date field being edited. showCalendar stores them and
     * parseSelectedDate writes the confirmed date into them.
     */
    EditAdapter.ViewHolder dateHolder;
    String mSportID;
    /**
     * Current request object: the template loader from onCreate, replaced in savePlayer by the
     * save request. postCalling reads getAllTraits from it, so it must still be the template
     * loader when the form is built.
     */
    private NewPlayer mContact;
    /**
     * Template traits grouped by section name. Iteration follows the map's insertion order, and
     * postCalling's header offsets depend on that order.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mTraits;
    /**
     * Flat list of the form's traits without section headers. It survives recreation through
     * onSaveInstanceState, and a non-empty list makes postCalling keep it instead of rebuilding it
     * from the template.
     */
    ArrayList<PlayerTrait> playerTraits;
    PlayerTrait playerT;
    private Menu mMenu;

    private SharedPreferences sharedPref;
    /**
     * Captured the first time the calendar opens and kept afterwards; onChangeMonth treats its
     * month, day and year as today.
     */
    private Calendar mCalendar;
    /**
     * Null until insertCalendar defaults it to now. onSelectDate and onChangeMonth replace it, and
     * parseSelectedDate formats it into the field.
     */
    private Date mSelectedDate;
    /**
     * Map with "date" (formatted text) and "view" (cell view) for the highlighted calendar cell.
     * It must be set through setPreviousView before selectDate is first called.
     */
    private HashMap<String, Object> previousView;
    /**
     * Month grid, created anew by every insertCalendar call and placed by createFragment.
     */
    private AltaRexCaldroidFragment mCaldroidFragment;

    private final String LOG_TAG = NewPlayerActivity.class.getSimpleName();
    /**
     * Tag under which createFragment adds the CalendarFragment; addTimeToDate and closeFragment
     * find it by this tag.
     */
    private final String CALENDAR_FRAGMENT = "CalendarFragment";

    ArrayList<HighSchool> highSchools = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contact);
        // Kept for the Toast shown by the nested reply handler.
        context = this;

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Sport whose template is loaded and under which the player is saved.
        mSportID = getSavedPreferenceData("sportID");

        // Reset so that the first reply is handled as the template load.
        created = false;
        Intent intent = getIntent();
        // The TYPE extra must be present, because a switch on a null String throws
        // NullPointerException. Codes other than R, O, A and C leave the title unchanged. The same
        // code goes to both requests and to PlayersActivity.
        mType = intent.getStringExtra("TYPE");
        switch (mType) {
            case "R":
                setTitle("New Recruit");
                break;
            case "O":
                setTitle("New Roster");
                break;
            case "A":
                setTitle("New Alumni");
                break;
            case "C":
                setTitle("New Contact");
                break;
        }

        playerTraits = new ArrayList<PlayerTrait>();
        // After recreation the saved list comes back, so postCalling keeps the user's traits and
        // only rebuilds the section headers.
        if (savedInstanceState != null ) {
            playerTraits = (ArrayList) savedInstanceState.getSerializable("Playertrait");
        }

        // Loads the template for this sport and type. The form appears only when the reply reaches
        // postCalling.
        mContact = new NewPlayer(getApplicationContext(), this, Constants.GET_SPORT_TEMPLATE_FIELDS_URL, mSportID, mType);
        mContact.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_contact, menu);
        // hideOrShow reads this, so the menu must be inflated before that callback runs.
        mMenu = menu;
        return true;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the key that onCreate reads back.
        savedInstanceState.putSerializable("Playertrait", playerTraits);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean valid = true;
        // Starts empty and ends up holding the message of the last failing check.
        String error = "";
        boolean handled = false;
        if (id == R.id.save_player) {
            // Checks every trait against a fresh list from the fragment. Each failure overwrites
            // error, so the alert shows only the last failing trait's message, while any single
            // failure blocks the save.
            playerTraits = firstFragment.getNewTraits();
            for (int a = 0; playerTraits.size() > a; a++) {
                PlayerTrait trait = playerTraits.get(a);
                // Traits with general ID -1 or -2 must have a non-empty answer, whatever their
                // validation code.
                if (trait.getGeneralID().equals("-1") || trait.getGeneralID().equals("-2")){
                    if(trait.getAnswer().equals("")) {
                        valid = false;
                        error ="Please set a first and last name";
                    }
                }
                // In each validation branch an answer that Constants.isNull reports as empty
                // passes; only filled answers are checked.
                if (trait.getValidation().equals("E")) {
                    if(!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validEmailAddress(trait.getAnswer())) {
                            valid = false;
                            error = "Email is invalid ";
                        }
                    }
                }
                else if (trait.getValidation().equals("A")) {
                    if(!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validAlphanumeric(trait.getAnswer())) {
                            valid = false;
                            error = "Alphanumeric Entry invalid ";
                        }
                    }
                }
                else if (trait.getValidation().equals("D")) {
                    if(!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validDate(trait.getAnswer())) {
                            valid = false;
                            error = "Date Entry Invalid ";
                        }
                    }
                }
                else if (trait.getValidation().equals("N")) {
                    if(!Constants.isNull(trait.getAnswer())) {
                        // A grad year (-12) must be exactly four characters long, and phone IDs -9
                        // and -10 must pass validPhoneNumber. These checks add to the validNumber
                        // check below, which runs for every N trait, so a trait failing both shows
                        // the number message. For example, "203" under -12 fails the length check.
                        if (trait.getGeneralID().equals("-12")) {
                            if( trait.getAnswer().length() != 4) {
                                valid = false;
                                error = "Grad Year Invalid ";
                            }
                        }
                        else if(trait.getGeneralID().equals("-9")) {
                            if (!Validations.validPhoneNumber(trait.getAnswer())) {
                                valid = false;
                                error = "Contact Number Entry Invalid ";
                            }
                        }
                        else if (trait.getGeneralID().equals("-10")) {
                            if (!Validations.validPhoneNumber(trait.getAnswer())) {
                                valid = false;
                                error = "Cell Phone Number Entry Invalid ";
                            }
                        }
                        if (!Validations.validNumber(trait.getAnswer())) {
                            valid = false;
                            error = "Number Entry Invalid ";
                        }
                    }
                }
                else if (trait.getValidation().equals("S")) {
                    if(!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validString(trait.getAnswer())) {
                            valid = false;
                            error = "Text Entry Invalid ";
                        }
                    }
                }
                else if (trait.getValidation().equals("L") || trait.getFieldType().equals("L")){
                    if(!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validUrl(trait.getAnswer())) {
                            valid = false;
                            error = "Url Entry Invalid";
                        }
                    }
                }
                else if (trait.getValidation().equals("R")) {
                    if(!Constants.isNull(trait.getAnswer())) {
                        if (!Validations.validRichText(trait.getAnswer())) {
                            valid = false;
                            error = "Rich Text Entry Invalid ";
                        }
                    }
                }
            }
            // Either outcome counts as handled, so the super call is skipped.
            if (valid) {
                savePlayer();
                handled = true;
            }
            else {
                showAlert("",error,this);
                handled = true;
            }

        }
        else if (id == R.id.cancel_player) {
            // Returns to PlayersActivity for the same type. FLAG_ACTIVITY_CLEAR_TOP brings back a
            // PlayersActivity already in the task and closes the activities above it. Because
            // handled stays false, the result comes from super.onOptionsItemSelected.
            Bundle bundle=new Bundle();
            bundle.putString("TYPE",mType);
            Intent i = new Intent(this, PlayersActivity.class).putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        if (handled) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Calls the named public no-argument method on each element through invokerTransformer and
     * returns a new collection of the results in order. For example, "getAnswer" over three traits
     * gives their three answers. A name that matches no such method makes the transformer throw a
     * FunctorException.
     */
    public Collection resultsForGetter(ArrayList arrayList, String getter) {
        return CollectionUtils.collect(arrayList, TransformerUtils.invokerTransformer(getter));
    }

    /**
     * Builds one JSON entry for each saved field, each with Answer, FieldID, FieldType and
     * GeneralID, then sends them through a new NewPlayer aimed at SAVE_PLAYER_URL. Replacing
     * mContact leaves the template request unreachable after this call.
     */
    public void savePlayer() {
        String answer;
        mContact = new NewPlayer(getApplicationContext(), this, Constants.SAVE_PLAYER_URL, mSportID, mType);
        JSONArray jsonArray = new JSONArray();

        // Reads the list from the fragment again instead of reusing the one just validated.
        playerTraits = firstFragment.getNewTraits();
        JSONObject jsonUser;
        try {
            for (int a = 0; a < playerTraits.size(); a++) {
                PlayerTrait playerT = playerTraits.get(a);
                if (playerT.getFieldType().equals("Z")) {
                    // Address field: join its answer with the eight following sub-field answers
                    answer = playerT.getAnswer();
                    // Eight traits must follow each Z trait, because get past the end throws
                    // IndexOutOfBoundsException, which is not caught here. Advancing a consumes
                    // the sub-fields, so they get no entries of their own.
                    a++;
                    PlayerTrait subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    a++;
                    subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    a++;
                    subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    a++;
                    subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    a++;
                    subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    a++;
                    subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    a++;
                    subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    a++;
                    subField = playerTraits.get(a);
                    answer += ";" + subField.getAnswer();
                    // Example: answers "A" and then "B" through "I" give "A;B;C;D;E;F;G;H;I" under
                    // the Z trait's field ID.
                    jsonUser = new JSONObject();
                    jsonUser.put("Answer", answer);
                    jsonUser.put("FieldID", playerT.getField_id());
                    jsonUser.put("FieldType", playerT.getFieldType());
                    jsonUser.put("GeneralID", playerT.getGeneralID());
                    // put at index length() appends, which keeps the entries in trait order.
                    jsonArray.put(jsonArray.length(), jsonUser);
                }
                else if (playerT.getFieldType().equals("C") || playerT.getFieldType().equals("R")) {
                    // A non-empty answer for a C or R field holds comma-separated position names
                    // and is sent as the matching position IDs. getPositionNames and getPositions
                    // must be parallel lists, because a name's index picks the Position. A name
                    // not in the list gives index -1, and get then throws
                    // IndexOutOfBoundsException.
                    if (!playerT.getAnswer().equals("") && !playerT.getAnswer().equals(null)) {
                        answer = "";
                        String[] arr = playerT.getAnswer().split(",");
                        ArrayList<Position> positions = playerT.getPositions();
                        ArrayList<String> posnames = playerT.getPositionNames();
                        for (String s : arr) {

                            // Trims each name, so "A, B" looks up "A" and "B".
                            int f = posnames.indexOf(s.trim());
                            Position p = positions.get(f);
                            String id = p.getID();
                            // Joins the IDs with commas and no leading comma: names at indexes 2
                            // and 0 give the ID of position 2, a comma, then the ID of position 0.
                            answer += answer.length() > 0 ? "," + id : id;
                        }
                        jsonUser = new JSONObject();
                        jsonUser.put("Answer", answer);
                        jsonUser.put("FieldID", playerT.getField_id());
                        jsonUser.put("FieldType", playerT.getFieldType());
                        jsonUser.put("GeneralID", playerT.getGeneralID());
                        jsonArray.put(jsonArray.length(), jsonUser);
                    } else {
                        // An empty answer is sent unchanged.
                        jsonUser = new JSONObject();
                        jsonUser.put("Answer", playerT.getAnswer());
                        jsonUser.put("FieldID", playerT.getField_id());
                        jsonUser.put("FieldType", playerT.getFieldType());
                        jsonUser.put("GeneralID", playerT.getGeneralID());
                        jsonArray.put(jsonArray.length(), jsonUser);
                    }
                } else if (playerT.getFieldType().equals("H")) {
                    // Height is sent as feet, a dot, then inches, with blanks read as 0. Feet "6"
                    // and inches "11" give "6.11", feet "" and inches "3" give "0.3", and both
                    // blank give "0.0". Two whole numbers are joined as text here, not turned into
                    // a decimal count of feet.
                    answer = "";
                    if (!playerT.getFeet().equals(""))
                        answer = playerT.getFeet();
                    else
                        answer = "0";
                    if (!playerT.getInches().equals(""))
                        answer += "." + playerT.getInches();
                    else
                        answer += ".0";
                    jsonUser = new JSONObject();
                    jsonUser.put("Answer", answer);
                    jsonUser.put("FieldID", playerT.getField_id());
                    jsonUser.put("FieldType", playerT.getFieldType());
                    jsonUser.put("GeneralID", playerT.getGeneralID());
                    jsonArray.put(jsonArray.length(), jsonUser);
                } else {
                    // Every other field type sends its raw answer.
                    jsonUser = new JSONObject();
                    jsonUser.put("Answer", playerT.getAnswer());
                    jsonUser.put("FieldID", playerT.getField_id());
                    jsonUser.put("FieldType", playerT.getFieldType());
                    jsonUser.put("GeneralID", playerT.getGeneralID());
                    jsonArray.put(jsonArray.length(), jsonUser);
                }
            }
        } catch (JSONException e) {
        }

        // Passes the sport, type and entries to the request, so the class that loaded the template
        // now sends the save. A JSONException above leaves only the entries built before it, and
        // the save is still sent.
        mContact.setData(mSportID, mType, jsonArray);
        mContact.execute();
        // From here on postCalling goes to the player list instead of rebuilding the form, and the
        // reply handler calls it only after a positive result.
        created = true;
    }

    /**
     * Response handler for both requests. After a successful save it opens the player list;
     * otherwise it builds the section headers and, when needed, the trait list for the form.
     */
    public void postCalling(){
        boolean empty = false;
        // Unlike the cancel action, this start sets no FLAG_ACTIVITY_CLEAR_TOP.
        if (created) {
            Bundle bundle=new Bundle();
            bundle.putString("TYPE",mType);
            Intent i = new Intent(this, PlayersActivity.class).putExtras(bundle);
            startActivity(i);
        }
        else {
            // A restored list is kept; only an empty one is refilled from the template below.
            if(playerTraits.size() <= 0) {
                playerTraits = new ArrayList<PlayerTrait>();
                empty = true;
            }
            List<SectionAdapter.Section> sections = new ArrayList<SectionAdapter.Section>();
            int offset = 0;
            // Reads the sections from mContact, which at this point must be the template request.
            mTraits = mContact.getAllTraits();
            for (Map.Entry<String, ArrayList<PlayerTrait>> entry : mTraits.entrySet()) {
                String sectionName = entry.getKey();
                // The "Priority Fields" section adds neither a header nor traits.
                if (!sectionName.equals("Priority Fields")) {
                    sections.add(new SectionAdapter.Section(offset, sectionName));
                    // Each header's offset is the number of traits listed before it. General is
                    // reduced by the count of field names filtered out below, four for R, A and O
                    // and two otherwise, so the offsets match the list only when every filtered
                    // field is in General. Example: type R, with General holding 12 traits and a
                    // second section holding 5, gives headers at 0 and 8, and the next at 13.
                    if (sectionName.equals("General")) {
                        if (mType.equals("R") || mType.equals("A") || mType.equals("O"))
                            offset = offset + entry.getValue().size() - 4;
                        else
                            offset = offset + entry.getValue().size() - 2;
                    }
                    else
                        offset = offset + entry.getValue().size();
                    // Fills the list only on a fresh form. Headers and offsets are rebuilt in
                    // either case, so a restored list must have the template's shape.
                    if(empty) {
                        for (PlayerTrait playerTrait : mTraits.get(sectionName)) {
                            if (mType.equals("R") || mType.equals("A") || mType.equals("O")) {
                                if(!playerTrait.getFieldName().equals("Created By") && !playerTrait.getFieldName().equals("Registration Date") && !playerTrait.getFieldName().equals("Last Contact Date") && !playerTrait.getFieldName().equals("Last Email"))
                                    playerTraits.add(playerTrait);
                            }

                            else {
                                if(!playerTrait.getFieldName().equals("Last Contact Date") && !playerTrait.getFieldName().equals("Last Email"))
                                    playerTraits.add(playerTrait);
                            }
                        }
                    }
                }
            }

            // fragment_container must exist in the layout for the form to appear. The new fragment
            // replaces any earlier one and becomes firstFragment, which the save path and the
            // callbacks then read.
            if (findViewById(R.id.fragment_container) != null) {
                firstFragment = new EditFragment();
                firstFragment.setSections(sections);
                firstFragment.setmTraits(playerTraits);
                firstFragment.setmContext(this);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, firstFragment).commit();
            }
        }
    }

    @Override
    public void getSchoolNames(String state, EditAdapter.ViewHolder v, int t) {
        // Records which trait and row asked, then fetches schools for the state; dataFetched
        // delivers the list when the reply arrives.
        trait = t;
        viewHolder = v;
        mHigh = new HighSchoolList(getApplicationContext(), this, Constants.GET_SCHOOL_URL, state);
        mHigh.execute();
    }

    /**
     * Called from HighSchoolList's reply handler. It sends the fetched schools to the current
     * adapter together with the row and trait stored by getSchoolNames.
     */
    public void dataFetched(){
        highSchools = mHigh.getHighSchools();
        firstFragment.getAdapter().passHighSchools(highSchools, viewHolder, trait, this);
    }

    @Override
    public void showCalendar(View pickerView, EditAdapter.ViewHolder vh, PlayerTrait pt) {
        // Remembers the trait and row holder for parseSelectedDate, then opens the calendar
        // overlay.
        playerT = pt;
        dateHolder = vh;
        createFragment(pickerView);
    }

    /**
     * The search-adapter variant does nothing on this screen.
     */
    @Override
    public void showCalendar(View pickerView, SearchAdapter.ViewHolder vh, int typeOfDate, PlayerTrait pt) {
    }

    /**
     * Builds a new month grid for the chosen date and wires up its listener. Only createFragment
     * calls it, and always with null.
     */
    private void insertCalendar(Bundle savedInstanceState) {

        // Both fields are filled only when null, so today and the chosen date persist across
        // openings within this activity.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        Calendar changeMonthCalendar = Calendar.getInstance();

        if (mSelectedDate == null) {
            mSelectedDate = mCalendar.getTime();
        }

        changeMonthCalendar.setTime(mSelectedDate);


        mCaldroidFragment = new AltaRexCaldroidFragment();

        if (savedInstanceState != null ) {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
            createFragment(null);
        }
        else {
            Bundle args = new Bundle();
            args.putInt("themeResource", R.style.AltaRexCalendar);
            // Calendar.MONTH counts from 0 and the grid's month argument counts from 1, so month
            // index 2 is passed as 3.
            args.putInt("month", changeMonthCalendar.get(Calendar.MONTH) + 1);
            args.putInt("year", changeMonthCalendar.get(Calendar.YEAR));
            args.putBoolean("squareTextViewCell", false);
            args.putBoolean("enableClickOnDisabledDates", false);
            args.putString("minDate", "");
            mCaldroidFragment.setArguments(args);

        }

        final CaldroidListener listener = new CaldroidListener() {

            // Takes the tapped date as the selection and adds the time from the CalendarFragment.
            // The cell is highlighted only when the new selection falls in the same month as the
            // previous one, so a tapped day from another month changes the selection but
            // highlights nothing. The grid is redrawn in every case.
            @Override
            public void onSelectDate(Date date, final View view) {
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTime(mSelectedDate);
                // Read before mSelectedDate changes, so it holds the previous selection's month.
                int selectedMonth = getSelectedMonth();
                mSelectedDate = date;
                addTimeToDate();
                selectedDate.setTime(mSelectedDate);


            if (selectedDate.get(Calendar.MONTH) == selectedMonth) {
                    // toggleDate compares the "date" text with today's formatted date to pick the
                    // unhighlighted colour.
                    final HashMap<String, Object> dateViewHashMap = new HashMap<String, Object>() {{
                        put("date", Constants.monthDateYearFormatter.format(date));
                        put("view", view);
                    }};
                    selectDate(dateViewHashMap);
                }

                mCaldroidFragment.refreshView();
            }

            // month here counts from 1, as the +1 on getSelectedMonth shows. When the grid moves
            // to another month, the selection moves to today's day if that month and year are the
            // current ones, and to the 1st otherwise. Example: if today is the 15th of March,
            // moving to April selects the 1st of April, and moving back to March selects the 15th.
            @Override
            public void onChangeMonth(int month, int year) {
                int currentMonth = getSelectedMonth() + 1;
                int monthToday = mCalendar.get(Calendar.MONTH) + 1;
                int dayToday = mCalendar.get(Calendar.DAY_OF_MONTH);
                int yearToday = mCalendar.get(Calendar.YEAR);


                if (currentMonth != month) {

                    String monthText;
                    String dayText;
                    String day;

                    // Pads month and day to two digits, so 4 becomes "04", and builds
                    // month/day/year text for monthDateYearFormatter.
                    if (month < 10) {
                        monthText = "0" + month;
                    }
                    else {
                        monthText = Integer.toString(month);
                    }

                    if (dayToday < 10) {
                        dayText = "0" + dayToday;
                    }
                    else {
                        dayText = Integer.toString(dayToday);
                    }

                    if (month == monthToday && year == yearToday) {
                        day = dayText;
                    }
                    else {
                        day = "01";
                    }

                    String selectedDate = monthText + "/" + day + "/" + year;

                    try {
                        mSelectedDate = Constants.monthDateYearFormatter.parse(selectedDate);
                    }
                    catch (ParseException e) {
                        // On a parse failure the error is logged and the previous selection stays.
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                }
            }
        };

        mCaldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Month of the current selection, counting from 0; mSelectedDate must be non-null.
     */
    private int getSelectedMonth(){
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(mSelectedDate);
        return selectedDate.get(Calendar.MONTH);
    }
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    public void selectDate(HashMap<String, Object> dateViewHashMap) {

        // Unhighlights the previous cell when one is recorded. previousView itself must be
        // non-null, or containsKey throws NullPointerException.
        if (previousView.containsKey("view")) {
            if(previousView.get("view")!= null) {
                toggleDate(false, previousView);
            }
        }

        toggleDate(true, dateViewHashMap);
        previousView = dateViewHashMap;
    }

    public void confirmClicked(View v) {
        // Writes the chosen date back to the field, then removes the overlay.
        parseSelectedDate();
        closeFragment();
    }

    private String parseSelectedDate() {
        // Puts the formatted selection into the row holder and refreshes it through the adapter,
        // then stores the same text as the trait's answer, which savePlayer later sends.
        // dateHolder and playerT come from showCalendar. confirmClicked ignores the returned text.
        dateHolder.date = Constants.monthDateYearFormatter.format(mSelectedDate);
        firstFragment.getAdapter().setTimeForHolder(dateHolder);
        playerT.setAnswer(Constants.monthDateYearFormatter.format(mSelectedDate));
        return Constants.monthDateYearFormatter.format(mSelectedDate);
    }

    private void closeFragment() {
        FragmentManager frMgr = getFragmentManager();
        FragmentTransaction transaction = frMgr.beginTransaction();
        frMgr.findFragmentByTag(CALENDAR_FRAGMENT);
        // Removes only the fragment tagged CalendarFragment from the platform fragment manager.
        transaction.remove(frMgr.findFragmentByTag(CALENDAR_FRAGMENT));
        transaction.commit();
    }

    public void setPreviousView(HashMap<String,Object> dateViewHashMap) {
        previousView = dateViewHashMap;
    }

    /**
     * A highlighted cell gets a visible circle with white text and underline. Otherwise the circle
     * is hidden, and the text and underline turn orange for today and black for other days.
     * Comparing formatted text ignores the time of day.
     */
    public void toggleDate(boolean switchValue, HashMap<String, Object> dateViewHashMap) {
        View v = (View)dateViewHashMap.get("view");
        String todaysDate = Constants.monthDateYearFormatter.format(Calendar.getInstance().getTime());
        boolean isToday = dateViewHashMap.get("date").equals(todaysDate);
        int color;

        if (switchValue) {
            color = getResources().getColor(R.color.white);
        }
        else {
            color = isToday ? getResources().getColor(R.color.orange) : getResources().getColor(R.color.black);
        }

        ImageView circle = (ImageView)v.findViewById(R.id.orange_circle);
        circle.setVisibility(switchValue ? View.VISIBLE : View.INVISIBLE);

        TextView textView = (TextView)v.findViewById(R.id.dateTextView);
        textView.setTextColor(color);

        View underline = v.findViewById(R.id.dateUnderline);
        underline.setBackgroundColor(color);
    }

    /**
     * Appends the time chosen in the CalendarFragment to the selected day and parses both with
     * calendarFragmentFormatter. The fragment must be present under its tag. On a parse failure
     * the selection keeps the day as tapped.
     */
    private void addTimeToDate() {
        CalendarFragment mCalendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);

        String selectedDate = Constants.monthDateYearFormatter.format(mSelectedDate);

        try {
            mSelectedDate = Constants.calendarFragmentFormatter.parse(selectedDate + " " + mCalendarFragment.getSelectedTime());
        }
        catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
    }

    @Override
    public void hideOrShow(boolean state) {
        // Shows or hides both menu actions; mMenu must already be set by onCreateOptionsMenu.
        mMenu.findItem(R.id.save_player).setVisible(state);
        mMenu.findItem(R.id.cancel_player).setVisible(state);
    }

    /**
     * Places a new CalendarFragment over the whole content area under CALENDAR_FRAGMENT and gives
     * it the current selection and setTimerOff(true). It then puts a freshly built month grid into
     * calendar_relative_view through the support fragment manager. The tag lets addTimeToDate and
     * closeFragment find the overlay.
     */
    public void createFragment(View pickerView) {
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        CalendarFragment mCalendarFragment = new CalendarFragment();
        fr.replace(android.R.id.content, mCalendarFragment, CALENDAR_FRAGMENT);
        fr.commit();
        mCalendarFragment.setDate(mSelectedDate);
        mCalendarFragment.setTimerOff(true);
        insertCalendar(null);
        android.support.v4.app.FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar_relative_view, mCaldroidFragment);
        t.commit();
    }

    /**
     * The template load and the save share this class. execute calls the superclass execute and
     * then starts a ProcessData download, whose onPostExecute handles the reply. The last
     * constructor argument is fixed at 0.
     */
    public class NewPlayer extends GetPlayerListingData {
        public NewPlayer(Context context, Context classRef, String url, String sportID, String optionsRequired) {
            super(context, classRef, url, sportID, optionsRequired, 0);
        }

        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                // The inherited handling runs before postCalling reads traits through mContact.
                super.onPostExecute(webData);
                // A template load builds the form here. A save opens the player list only once
                // its result below shows success, so a failed save keeps the form as entered.
                if (!created)
                    postCalling();
                int resultInt = 0;
                // A null reply, or one without "Result", leaves resultInt at 0, so neither the
                // toast nor the second postCalling runs.
                if (webData != null)
                    if (webData.has("Result")) {
                        try {
                            JSONArray resultArray = webData.getJSONArray("Result");
                            // Only the first element of Result is read. A missing element or key
                            // throws JSONException, which is logged.
                            JSONObject resultObject = resultArray.getJSONObject(0);
                            String result = resultObject.getString("result");
                            // Takes result from the first entry of Result. Only a positive number
                            // shows the toast and opens the player list. A non-numeric value throws
                            // NumberFormatException, which is not caught here.
                            resultInt = Integer.parseInt(result);
                            if(resultInt > 0) {
                                Toast.makeText(NewPlayerActivity.this.context, "Nice Save!", Toast.LENGTH_SHORT).show();
                                postCalling();
                            }

                        } catch (JSONException e)
                        {
                            Log.d(NewPlayerActivity.this.LOG_TAG, "JSON Exception: " + e);
                        }
                    }
            }
        }
    }

    /**
     * Follows the same pattern as NewPlayer for the school lookup: execute starts a ProcessData
     * whose reply goes to dataFetched.
     */
    public class HighSchoolList extends GetHighSchoolData {
        public HighSchoolList(Context context, Context classRef, String url, String state) {
            super(context, classRef, url, state);
        }

        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);
                dataFetched();
            }
        }
    }
    /**
     * Switches the visible rows to editable text. findViewByPosition returns null for rows not
     * laid out, and those are skipped, as are the section headers, which have no text fields.
     */
    @Override
    public void changeEdit(){
        EditFragment fragment = firstFragment;
        RecyclerView mListView = fragment.recyclerView;
        RecyclerView.LayoutManager mLayoutManager = mListView.getLayoutManager();
        // Uses each trait index as the adapter position when looking up rows.
        for (int a = 0; a < fragment.getmTraits().size(); a++) {
            PlayerTrait traitmain = fragment.getmTraits().get(a);
            LinearLayout ll = (LinearLayout) mLayoutManager.findViewByPosition(a);
            if(ll != null && ll.findViewById(R.id.edit_message1) != null) {
                EditText mText = (EditText) ll.findViewById(R.id.edit_message1);
                TextView mEdit = (TextView) ll.findViewById(R.id.undedit_able);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mText.getLayoutParams();
                RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) mEdit.getLayoutParams();
                // Shows edit_message1 and hides the read-only text.
                mText.setVisibility(View.VISIBLE);
                mEdit.setVisibility(View.INVISIBLE);

            }
        }
    }

    @Override
    public void fillIn(PlayerTrait trait, HighSchool school, boolean loadSchool) {
        EditFragment fragment = firstFragment;
        RecyclerView mListView = fragment.recyclerView;
        RecyclerView.LayoutManager mLayoutManager = mListView.getLayoutManager();
        boolean finalAddress = false;
        int size = fragment.getmTraits().size();

        for (int a = 0; a < size; a++) {

            // The answer update is repeated for each a, with the same result each time.
            if (loadSchool) {
                for (int b = 0; b < size; b++) {
                    PlayerTrait traitSub = fragment.getmTraits().get(b);
                    if (traitSub.getField_id().equals(trait.getField_id())) {
                        switch (traitSub.getFieldName()) {
                            case "Address 1":
                                traitSub.setAnswer(school.getmAddress1());
                                break;
                            case "Address 2":
                                traitSub.setAnswer(school.getmAddress2());
                                break;
                            case "Address 3":
                                traitSub.setAnswer(school.getmAddress3());
                                break;
                            case "City":
                                traitSub.setAnswer(school.getmCity());
                                break;
                            case "State":
                                traitSub.setAnswer(school.getmState());
                                break;
                            case "ZIP":
                                traitSub.setAnswer(school.getmZip());
                                break;
                            case "Country":
                                traitSub.setAnswer(school.getmCountry());
                                break;
                            case "CEEB Code":
                                traitSub.setAnswer(school.getmCEEB());
                                break;
                        }
                    }
                }

                PlayerTrait traitMain = fragment.getmTraits().get(a);
                if (finalAddress) {
                    // Runs at most eight times, once per address sub-field. Each pass finds
                    // visible rows whose label equals the field name of the trait before a, when
                    // that trait is one of the chosen school's, and sets that trait's answer. It
                    // also advances a, so the outer loop skips the rows handled here. Running past
                    // the end of the list is caught and ignored.
                    for (int c = 0; c < 8; c++) {
                        finalAddress = false;
                        PlayerTrait addressTrait;
                        try {
                            addressTrait = fragment.getmTraits().get(a - 1);
                            for (int d = 0; d < size; d++) {
                                LinearLayout ll = (LinearLayout) mLayoutManager.findViewByPosition(d);
                                if (ll != null) {

                                    TextView label = (TextView) ll.findViewById(R.id.text1);
                                    if (label != null)
                                        if (addressTrait.getField_id().equals(trait.getField_id()) && label.getText().equals(addressTrait.getFieldName())) {
                                            EditText mText = (EditText) ll.findViewById(R.id.edit_message1);
                                            EditText mEditText = (EditText) ll.findViewById(R.id.edit_message2);
                                            TextView mEdit = (TextView) ll.findViewById(R.id.undedit_able);
                                            switch (addressTrait.getFieldName()) {
                                                case "Address 1":
                                                    mEdit.setText(school.getmAddress1());
                                                    addressTrait.setAnswer(school.getmAddress1());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                                case "Address 2":
                                                    mEdit.setText(school.getmAddress2());
                                                    addressTrait.setAnswer(school.getmAddress2());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                                case "Address 3":
                                                    mEdit.setText(school.getmAddress3());
                                                    addressTrait.setAnswer(school.getmAddress3());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                                case "City":
                                                    mEdit.setText(school.getmCity());
                                                    addressTrait.setAnswer(school.getmCity());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                                case "State":
                                                    mEdit.setText(school.getmState());
                                                    addressTrait.setAnswer(school.getmState());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                                case "Country":
                                                    mEdit.setText(school.getmCountry());
                                                    addressTrait.setAnswer(school.getmCountry());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                                case "ZIP":
                                                    mEdit.setText(school.getmZip());
                                                    addressTrait.setAnswer(school.getmZip());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                                case "CEEB Code":
                                                    mEdit.setText(school.getmCEEB());
                                                    addressTrait.setAnswer(school.getmCEEB());
                                                    setUnedit(mEditText, mEdit, mText);
                                                    break;
                                            }
                                        }
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                        a++;
                    }
                }

                // Marks the matching trait's row and switches it to edit_message2. The loop on d
                // repeats the same lookup on row a.
                if (traitMain.getField_id().equals(trait.getField_id())) {
                    finalAddress = true;
                    for (int d = 0; d < size; d++) {
                        LinearLayout ll = (LinearLayout) mLayoutManager.findViewByPosition(a);
                        if (ll != null) {
                            TextView label = (TextView) ll.findViewById(R.id.text1);
                            if (label != null)
                                if (label.getText().equals(traitMain.getFieldName())) {
                                    EditText mText = (EditText) ll.findViewById(R.id.edit_message1);
                                    EditText mEditText = (EditText) ll.findViewById(R.id.edit_message2);
                                    TextView mEdit = (TextView) ll.findViewById(R.id.undedit_able);
                                    mEditText.setVisibility(View.VISIBLE);
                                    mText.setVisibility(View.INVISIBLE);
                                    mEdit.setVisibility(View.INVISIBLE);
                                }
                        }
                    }
                }
            } else {
                // Clears every sub-field answer sharing the field ID, repeated for each a as in
                // the load branch.
                for (int b = 0; b < size; b++) {
                    PlayerTrait traitSub = fragment.getmTraits().get(b);
                    if (traitSub.getField_id().equals(trait.getField_id())) {
                        switch (traitSub.getFieldName()) {
                            case "Address 1":
                                traitSub.setAnswer("");
                                break;
                            case "Address 2":
                                traitSub.setAnswer("");
                                break;
                            case "Address 3":
                                traitSub.setAnswer("");
                                break;
                            case "City":
                                traitSub.setAnswer("");
                                break;
                            case "State":
                                traitSub.setAnswer("");
                                break;
                            case "ZIP":
                                traitSub.setAnswer("");
                                break;
                            case "Country":
                                traitSub.setAnswer("");
                                break;
                            case "CEEB Code":
                                traitSub.setAnswer("");
                                break;
                        }
                    }
                }

                PlayerTrait traitMain = fragment.getmTraits().get(a);
                // Mirrors the eight-pass loop above, but blanks edit_message1, clears each answer
                // and makes the row editable through setView.
                if (finalAddress) {
                    for (int c = 0; c < 8; c++) {
                        finalAddress = false;
                        PlayerTrait addressTrait;
                        try {
                            addressTrait = fragment.getmTraits().get(a - 1);
                            for (int d = 0; d < size; d++) {
                                LinearLayout ll = (LinearLayout) mLayoutManager.findViewByPosition(d);
                                if (ll != null) {

                                    TextView label = (TextView) ll.findViewById(R.id.text1);
                                    if (label != null)
                                        if (addressTrait.getField_id().equals(trait.getField_id()) && label.getText().equals(addressTrait.getFieldName())) {
                                            EditText mText = (EditText) ll.findViewById(R.id.edit_message1);
                                            EditText mEditText = (EditText) ll.findViewById(R.id.edit_message2);
                                            TextView mEdit = (TextView) ll.findViewById(R.id.undedit_able);
                                            switch (addressTrait.getFieldName()) {
                                                case "Address 1":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                                case "Address 2":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                                case "Address 3":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                                case "City":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                                case "State":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                                case "Country":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                                case "ZIP":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                                case "CEEB Code":
                                                    mText.setText("");
                                                    addressTrait.setAnswer("");
                                                    setView(mEditText, mEdit, mText);
                                                    break;
                                            }
                                        }
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                        a++;
                    }
                }

                // Marks the matching row and returns it to edit_message1.
                if (traitMain.getField_id().equals(trait.getField_id())) {
                    finalAddress = true;
                    for (int d = 0; d < size; d++) {
                        LinearLayout ll = (LinearLayout) mLayoutManager.findViewByPosition(a);
                        if (ll != null) {
                            TextView label = (TextView) ll.findViewById(R.id.text1);
                            if (label != null)
                                if (label.getText().equals(traitMain.getFieldName())) {
                                    EditText mText = (EditText) ll.findViewById(R.id.edit_message1);
                                    EditText mEditText = (EditText) ll.findViewById(R.id.edit_message2);
                                    TextView mEdit = (TextView) ll.findViewById(R.id.undedit_able);
                                    mEditText.setVisibility(View.INVISIBLE);
                                    mText.setVisibility(View.VISIBLE);
                                    mEdit.setVisibility(View.INVISIBLE);
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Editable state: edit_message1 shown, with edit_message2 and the read-only text hidden.
     */
    public void setView(EditText editMessage2, TextView undeditText,EditText editMessage1) {
        editMessage2.setVisibility(View.INVISIBLE);
        editMessage1.setVisibility(View.VISIBLE);
        undeditText.setVisibility(View.INVISIBLE);
    }

    /**
     * Read-only state: only the read-only text is shown.
     */
    public void setUnedit(EditText editMessage2, TextView undeditText,EditText editMessage1) {
        undeditText.setVisibility(View.VISIBLE);
        editMessage1.setVisibility(View.INVISIBLE);
        editMessage2.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the calendar overlay, first hiding the keyboard when the clicked view's grandparent
     * holds other_number_edit_text. That grandparent must be a RelativeLayout or the cast throws.
     * A null view goes straight to closing.
     */
    public void cancelClicked(View v) {
        if(v != null) {
            RelativeLayout layout = (RelativeLayout) v.getParent().getParent();
            EditText editText = (EditText) layout.findViewById(R.id.other_number_edit_text);
            if(editText != null)
                hideKeyboard(editText);
        }
        closeFragment();
    }
    /**
     * Converts num through Constants.pixelsToDensityPixels, with this activity as the context.
     */
    public int pixelConvert(int num){
        return Constants.pixelsToDensityPixels(this, num);

    }

}
