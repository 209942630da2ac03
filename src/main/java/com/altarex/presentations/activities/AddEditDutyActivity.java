package com.altarex.presentations.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Duty;
import com.altarex.presentations.models.DutyPlayer;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.StaffMember;
import com.altarex.presentations.requests.GetDutiesData;
import com.altarex.presentations.utils.AltaRexCaldroidFragment;
import com.altarex.presentations.utils.Constants;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static com.altarex.presentations.utils.Constants.calendarFragmentFormatter;
import static com.altarex.presentations.utils.Constants.dutyAddEditFormatter;
import static com.altarex.presentations.utils.Constants.isNull;
import static com.altarex.presentations.utils.Constants.monthDateYearFormatter;
import static com.altarex.presentations.utils.Constants.monthDateYearMeridian;
import static com.altarex.presentations.utils.Constants.rawDateFormatter;

/*
 *****************
 * Class purpose: *
 *****************
 *
 * - this class contains all the methods used to control the Add/Edit Duty view
 */

public class AddEditDutyActivity extends BaseActivity implements ListFragment.OnFragmentInteractionListener {
    private final String LOG_TAG = AddEditDutyActivity.class.getSimpleName();

    // Fragment IDs
    private final String DUTY_OPTIONS_FRAGMENT = "DutyOptionsFragment";
    private final String CALENDAR_FRAGMENT = "CalendarFragment";

    // Global variables
    private ArrayList<String> mRepeatOptions = new ArrayList<String>() {{
        add("Does not repeat");
        add("Daily");
        add("Every weekday (Mon-Fri)");
        add("Every Mon, Wed, Fri");
        add("Every Tues, Thurs");
        add("Weekly");
        add("Monthly");
        add("Yearly");
    }};
    private ArrayList<String> mDisplayInOptions = new ArrayList<String>() {{
        add("Both");
        add("Duties Page");
        add("Calendar Page");
    }};
    private ArrayList<Integer> mUrgencyOptions;
    private ArrayList<Object> mSelectedOptions = new ArrayList<>();
    private ArrayList<StaffMember> mStaffMembers, mAssignedToStaff = new ArrayList<>();
    private AltaRexCaldroidFragment mCaldroidFragment;
    private Calendar mCalendar;
    private Menu mMenu;
    private Date mSelectedDate;
    private HashMap<String, Object> previousView;
    private String tempTime;

    Context context;
    TextView startDateTextView, endDateTextView, assignToTextView, repeatTextView, repeatUntilTextView, displayInTextView;
    EditText subjectEditText, messageEditText;
    Switch emailReminderSwitch;
    int repeatOption, sendMail, dutyType, isComplete, selectedView;
    String urgency, dutyID, coachIDs = "";
    boolean newDuty, showingFragment;
    Duty duty;
    Date previouslySelectedDate;
    ArrayList<DutyPlayer> players;
    View urgencyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_duty);
        context = this;

        // This is built here, not at the field, because ContextCompat needs the context set above.
        // The order red, white, black is what changeUrgency, setUrgencyColor and the new-duty
        // default rely on.
        mUrgencyOptions = new ArrayList<Integer>() {{
            add(ContextCompat.getColor(context, R.color.red));
            add(ContextCompat.getColor(context, R.color.white));
            add(ContextCompat.getColor(context, R.color.black));
        }};

        Bundle bundle = getIntent().getExtras();
        // Without the "new" key the screen opens in edit mode.
        if (bundle.containsKey("new"))
            newDuty = bundle.getBoolean("new");
        setTitle((newDuty ? "New" : "Edit") + " Duty");

        subjectEditText = (EditText) findViewById(R.id.subject_edit_text);
        urgencyView = findViewById(R.id.urgency_view_box);
        startDateTextView = (TextView) findViewById(R.id.start_date_text_view);
        endDateTextView = (TextView) findViewById(R.id.end_date_text_view);
        assignToTextView = (TextView) findViewById(R.id.assign_to_text_view);
        repeatTextView = (TextView) findViewById(R.id.repeat_text_view);
        repeatUntilTextView = (TextView) findViewById(R.id.repeat_until_text_view);
        emailReminderSwitch = (Switch) findViewById(R.id.email_reminder_switch);
        displayInTextView = (TextView) findViewById(R.id.display_in_text_view);
        messageEditText = (EditText) findViewById(R.id.message_edit_text);

        // restore the saved state, or take the date passed in the intent
        if (savedInstanceState != null) {
            selectedView = savedInstanceState.getInt("selectedView");
            showingFragment = savedInstanceState.getBoolean("showingFragment");
            sendMail = savedInstanceState.getInt("sendMail");
            duty = (Duty) savedInstanceState.getSerializable("duty");
            if (savedInstanceState.containsKey("tempTime")) {
                tempTime = savedInstanceState.getString("tempTime");
            }
            try {
                mSelectedDate = calendarFragmentFormatter.parse(savedInstanceState.getString("selectedDate"));
            } catch (ParseException e) {
                // The saved date was written with calendarFragmentFormatter in
                // onSaveInstanceState. An unreadable one falls back to now.
                mSelectedDate = Calendar.getInstance().getTime();
            }
        } else if (bundle.containsKey("date")) {
            try {
                mSelectedDate = monthDateYearMeridian.parse(bundle.getString("date"));
            } catch (ParseException e) {
                mSelectedDate = Calendar.getInstance().getTime();
            }
        }
        insertCalendar(savedInstanceState);
        // The form fields are filled later, in setupDetailView, when the staff list request
        // returns.
        fetchStaffMembers();
    }

    private void setupDetailView() {
        /*
        initialize email switch
         */
        emailReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This is sent to the server as 1 or 0.
                sendMail = isChecked ? 1 : 0;
            }
        });

        // After a restore, duty is already set, so a recreated new-duty screen keeps its edited
        // values instead of the defaults.
        if (newDuty && duty == null) {// creating new duty
            // create new empty duty object
            duty = new Duty();

            // check to see if coming from Player on Roster, which means that we can auto-populate the player field
            if (getIntent().getExtras().containsKey("Players")) {
                Player player = getIntent().getExtras().getParcelable("Players");
                // validate player
                if (player != null)
                    players = new ArrayList<>(Collections.singletonList(new DutyPlayer(player.getReceiverID(), player.getName(), player.getReceiverType())));
            }
            // kept in the duty, which a recreated screen reads it back from
            duty.setPlayers(players);

            // set calendar default
            Calendar calendar = Calendar.getInstance();
            // New duties default to 9:00 to 10:00 on the selected day, or on today. Repeat-until
            // starts equal to the end.
            if (mSelectedDate != null)
                calendar.setTime(mSelectedDate);

            // start date
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startDateTextView.setText(dutyAddEditFormatter.format(calendar.getTime()));
            duty.setDutyStartDate(rawDateFormatter.format(calendar.getTime()));

            // end date
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getTime().getHours() + 1);
            endDateTextView.setText(dutyAddEditFormatter.format(calendar.getTime()));
            duty.setDutyEndDate(rawDateFormatter.format(calendar.getTime()));

            // repeat until
            repeatUntilTextView.setText(endDateTextView.getText());
            duty.setUntil(rawDateFormatter.format(calendar.getTime()));

            // repeat
            repeatOption = -1;
            duty.setRepeat(Integer.toString(repeatOption));
            // A stored code plus one is the list index, so -1 shows "Does not repeat". The
            // display-in list uses the same offset, where -1 shows "Both".
            repeatTextView.setText(mRepeatOptions.get(repeatOption + 1));

            // display in
            dutyType = -1;
            duty.setDutyType(Integer.toString(dutyType));
            displayInTextView.setText(mDisplayInOptions.get(dutyType + 1));

            // urgency
            urgency = "V";
            duty.setUrgency(urgency);
            setUrgencyColor(mUrgencyOptions.get(0));

            // assign to
            mAssignedToStaff.addAll(mStaffMembers);
            // Every staff member is assigned by default, so the row reads "All" and coachIDs lists
            // every ID.
            setAssignToTextView();
            duty.setCoachOrStaffID(coachIDs);
        } else {// editing existing duty, or a new one restored after recreation
            // The email reminder is only offered for new duties.
            RelativeLayout emailReminderView = (RelativeLayout) findViewById(R.id.email_reminder_view);
            emailReminderView.setVisibility(newDuty ? View.VISIBLE : View.GONE);

            // get duty object
            if (duty == null)
                duty = (Duty) getIntent().getExtras().getSerializable("duty");

            // make urgency and message not editable if the duty uses a custom color
            if (duty != null && duty.getUrgency().equals("N")) {
                RelativeLayout urgencyView = (RelativeLayout) findViewById(R.id.urgency_view);
                urgencyView.setClickable(false);
                messageEditText.setFocusable(false);
            }

            if (!newDuty) {// clear repeat view options on edit
                // make repeat view not clickable
                RelativeLayout repeatView = (RelativeLayout) findViewById(R.id.repeat_view);
                TextView repeatTextView = (TextView) findViewById(R.id.repeat_text_view);
                repeatView.setClickable(false);
                repeatTextView.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            dutyID = duty.getDutyId();
            players = duty.getPlayers();

            // subject
            subjectEditText.setText(duty.getSubject());

            // display in
            dutyType = Integer.parseInt(duty.getDutyType());

            // assign to
            coachIDs = duty.getCoachOrStaffID();

            // completed ("C") is sent back as 1, so an update keeps it
            isComplete = "C".equals(duty.getDutyStatus()) ? 1 : 0;

            // email switch
            emailReminderSwitch.setChecked(sendMail == 1);

            // urgency
            urgency = duty.getUrgency();
            // The stored urgency color is passed on as a color resource id.
            setUrgencyColor(customColor(duty.getUrgencyColor()));

            // start and end date
            try {
                startDateTextView.setText(dutyAddEditFormatter.format(rawDateFormatter.parse(duty.getDutyStartDate())));
                endDateTextView.setText(dutyAddEditFormatter.format(rawDateFormatter.parse(duty.getDutyEndDate())));
                // A missing until date, either null or the text "null", shows the end date
                // instead.
                repeatUntilTextView.setText(dutyAddEditFormatter.format(rawDateFormatter.parse(
                        duty.getUntil() == null || duty.getUntil().equals("null") ? duty.getDutyEndDate() : duty.getUntil())));
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }

            // repeat
            String repeatString = duty.getRepeat();
            if (!isNull(repeatString)) {
                repeatOption = Integer.parseInt(duty.getRepeat());
                int repeat = repeatOption + 1;
                repeatTextView.setText(mRepeatOptions.get(repeat));
            }
            // A restored new duty that repeats shows its repeat-until row again.
            if (newDuty)
                findViewById(R.id.repeat_until_view).setVisibility(repeatOption == -1 ? View.GONE : View.VISIBLE);

            // assign to
            ArrayList<String> coachIDs = new ArrayList<>(Arrays.asList(duty.getCoachOrStaffID().split(",")));
            for (StaffMember staffMember : mStaffMembers)
                if (coachIDs.contains(staffMember.getCoachOrStaffID()))
                    mAssignedToStaff.add(staffMember);
            setAssignToTextView();

            // display in
            int type = Integer.parseInt(duty.getDutyType());
            displayInTextView.setText(mDisplayInOptions.get(type + 1));

            // message
            String message = isNull(duty.getMessage()) ? "" : duty.getMessage();
            messageEditText.setText(message);
        }
    }

    /*******************************************************************************************
     * Method: closeFragment
     * Called by: confirmClicked, cancelClicked methods
     * Returns: void
     * Purpose: removes the open calendar or options fragment
     ********************************************************************************************/
    private void closeFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // get type of fragment
        CalendarFragment calendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);
        // The calendar tag wins when a calendar fragment is present. Otherwise the options
        // fragment is removed.
        Fragment fragment = fm.findFragmentByTag(calendarFragment == null ? DUTY_OPTIONS_FRAGMENT : CALENDAR_FRAGMENT);

        ft.remove(fragment);
        ft.commit();

        toggleMenuItems(true);
    }

    /*******************************************************************************************
     * Method: onSaveInstanceState
     * Called by: Android Activity lifecycle
     * Returns: void
     * Purpose: stores the information needed to restore the view after a configuration change
     ********************************************************************************************/
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // save necessary information
        savedInstanceState.putString("selectedDate", calendarFragmentFormatter.format(mSelectedDate));
        savedInstanceState.putInt("selectedView", selectedView);
        savedInstanceState.putBoolean("showingFragment", showingFragment);
        savedInstanceState.putInt("sendMail", sendMail);

        // get the entered duty data
        String subject = subjectEditText != null ? subjectEditText.getText().toString() : "";
        String message = messageEditText != null ? messageEditText.getText().toString() : "";
        if (duty != null) {
            // Subject and message live only in the EditTexts. They are copied into duty so the
            // restored duty in onCreate carries them.
            duty.setSubject(subject);
            duty.setMessage(message);
        }
        savedInstanceState.putSerializable("duty", duty);
        // store selected time
        CalendarFragment calendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);
        if (calendarFragment != null) {
            // The time picked in an open calendar is saved as tempTime so addTimeToDate can apply
            // it again after recreation.
            savedInstanceState.putString("tempTime", calendarFragment.getSelectedTime());
        }
        // save the caldroid state
        if (mCaldroidFragment != null)
            mCaldroidFragment.saveStatesToKey(savedInstanceState, "CALDROID_SAVED_STATE");
    }

    private void changeUrgency(Integer change) {
        // The position in mUrgencyOptions decides the code: red gives V, white S and black L. Any
        // other color, such as a duty's custom color, gives N.
        switch (mUrgencyOptions.indexOf(change)) {
            case 0:
                urgency = "V";
                break;
            case 1:
                urgency = "S";
                break;
            case 2:
                urgency = "L";
                break;
            default:
                urgency = "N";
                break;
        }
    }

    private void changeAssignment(ArrayList<Object> changes) {
        coachIDs = "";
        for (Object object : changes) {
            StaffMember staffMember = (StaffMember) object;
            // Each listed member toggles: one already assigned is removed, and others are added.
            // Picking the same member twice in one batch cancels out.
            if (mAssignedToStaff.contains(staffMember))
                mAssignedToStaff.remove(staffMember);
            else
                mAssignedToStaff.add(staffMember);
        }

        // if no staff members remain, assign to all by default
        if (mAssignedToStaff.size() == 0)
            mAssignedToStaff.addAll(mStaffMembers);
        setAssignToTextView();
    }

    private void setAssignToTextView() {
        // "All" is shown when the assigned count equals the staff count. coachIDs is rebuilt here
        // as IDs joined by commas with no trailing comma; members 3 and 7 give "3,7".
        boolean allAssigned = mAssignedToStaff.size() == mStaffMembers.size();
        String names = "";
        coachIDs = "";
        for (StaffMember staffMember : mAssignedToStaff) {
            // get the names
            if (!allAssigned)
                names += staffMember.getName() + (mAssignedToStaff.indexOf(staffMember) < mAssignedToStaff.size() - 1 ? ", " : "");
            // get the IDs
            coachIDs += staffMember.getCoachOrStaffID() + (mAssignedToStaff.indexOf(staffMember) < mAssignedToStaff.size() - 1 ? "," : "");
        }

        assignToTextView.setText(allAssigned ? "All" : names);
    }

    private boolean isSameUrgency(String stringUrgency, Integer color) {
        switch (stringUrgency) {
            case "V":
                return color == ContextCompat.getColor(context, R.color.red);
            case "S":
                return color == ContextCompat.getColor(context, R.color.white);
            case "L":
                return color == ContextCompat.getColor(context, R.color.black);
            default:
                return color == ContextCompat.getColor(context, R.color.blue);
        }
    }

    private void setUrgencyColor(int selectedColor) {
        // get the reference of the drawable
        GradientDrawable shape;
        LayerDrawable layer = ((LayerDrawable) ContextCompat.getDrawable(this, R.drawable.urgency_selection));
        if (layer != null) {
            // get the shape from the drawable
            try {
                shape = (GradientDrawable) layer.findDrawableByLayerId(R.id.urgency_color);
            } catch (NullPointerException e) {
                Log.d(LOG_TAG, "NullPointerException: " + e);
                return;
            }
            // set the color
            shape.setColor(selectedColor);
            // White gets a light gray outline so the swatch stays visible. Every other color is
            // outlined in its own color, 2 px wide.
            shape.setStroke(2, selectedColor == mUrgencyOptions.get(1) ? ContextCompat.getColor(this, R.color.light_gray) : selectedColor);// for white
        }
        urgencyView.setBackground(ContextCompat.getDrawable(this, R.drawable.urgency_selection));
    }

    /*******************************************************************************************
     * Method: commitSelection
     * Called by: confirmClicked
     * Returns: void
     * Purpose: updates the TextView or data object with the selected option
     ********************************************************************************************/
    private void commitSelection(ArrayList<Object> changes) {
        int selection = selectedView;
        String change = null;
        // Only the calendar rows may commit with no list choice, because their value comes from
        // mSelectedDate. For list rows the last entry is the choice, except staff, where every
        // entry counts.
        if (changes.size() > 0)
            change = changes.get(changes.size() - 1).toString();
        else if (selection != 1 && selection != 2 && selection != 5)
            return;

        // Row codes come from the clicked row's tag. 0 is urgency, 1 start, 2 end, 3 staff, 4
        // repeat, 5 repeat until and 6 display in. Rows 1, 2 and 5 use the calendar; the others
        // use the options list.
        switch (selection) {
            case 0:
                int color = Integer.parseInt(change);
                changeUrgency(color);
                setUrgencyColor(color);
                if (duty != null)
                    duty.setUrgency(urgency);
                break;
            case 1:
                startDateTextView.setText(parseSelectedDate());
                duty.setDutyStartDate(rawDateFormatter.format(convertSelectedDate(startDateTextView)));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mSelectedDate);
                // The end is set one hour after the new start, so 14:30 gives 15:30. Calendar is
                // lenient by default: a 23:30 start sets hour 24 and rolls over to 00:30 the next
                // day. Changing the start always resets both end and repeat-until.
                int hour = calendar.getTime().getHours() + 1;
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                String listDate = dutyAddEditFormatter.format(calendar.getTime());
                endDateTextView.setText(listDate);
                repeatUntilTextView.setText(listDate);

                // Repeat-until follows the end date whenever the start or end changes.
                duty.setDutyEndDate(rawDateFormatter.format(convertSelectedDate(endDateTextView)));
                duty.setUntil(duty.getDutyEndDate());
                break;
            case 2:
                listDate = parseSelectedDate();
                endDateTextView.setText(listDate);
                repeatUntilTextView.setText(listDate);

                duty.setDutyEndDate(rawDateFormatter.format(convertSelectedDate(endDateTextView)));
                duty.setUntil(duty.getDutyEndDate());
                break;
            case 3:
                changeAssignment(changes);
                duty.setCoachOrStaffID(coachIDs);
                break;
            case 4:
                // The list has one more entry than the stored codes. "Does not repeat" at index 0
                // becomes -1, "Daily" at index 1 becomes 0, and "Yearly" at index 7 becomes 6.
                // Text not in the list gives indexOf -1, which becomes -2.
                repeatOption = mRepeatOptions.indexOf(change) - 1;
                RelativeLayout repeat_until_view = (RelativeLayout) findViewById(R.id.repeat_until_view);
                // The repeat-until row is only shown when the duty repeats.
                repeat_until_view.setVisibility(repeatOption == -1 ? View.GONE : View.VISIBLE);
                duty.setRepeat(Integer.toString(repeatOption));
                repeatTextView.setText(change);
                break;
            case 5:
                listDate = parseSelectedDate();
                repeatUntilTextView.setText(listDate);
                duty.setUntil(rawDateFormatter.format(convertSelectedDate(repeatUntilTextView)));
                break;
            case 6:
                // The list index minus one is the code that the duty stores and the requests send:
                // -1 "Both", 0 "Duties Page", 1 "Calendar Page".
                dutyType = mDisplayInOptions.indexOf(change) - 1;
                duty.setDutyType(Integer.toString(dutyType));
                displayInTextView.setText(change);
                break;
        }
    }

    /*******************************************************************************************
     * Method: addTimeToDate
     * Called by: parseSelectedDate, createFragment methods, calendar listener
     * Returns: void
     * Purpose: adds the time to the selected date and stores in global mSelectedDate variable
     ********************************************************************************************/
    private void addTimeToDate() {
        // get the calendar fragment
        CalendarFragment calendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);
        String curDate = monthDateYearFormatter.format(mSelectedDate);
        try {
            // This joins the date part of mSelectedDate with a time string, and a saved tempTime
            // wins over the calendar fragment's time. If parsing fails, mSelectedDate keeps its
            // old value.
            mSelectedDate = calendarFragmentFormatter.parse(curDate + " " + (tempTime == null ? calendarFragment.getSelectedTime() : tempTime));
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
    }

    private String parseSelectedDate() {
        addTimeToDate();
        return dutyAddEditFormatter.format(mSelectedDate);
    }

    /*******************************************************************************************
     * Method: confirmClicked
     * Called by: onItemSelected, onClick attribute in layout
     * Returns: void
     * Purpose: commits the selected options and closes the fragment if the duty is valid
     ********************************************************************************************/
    public void confirmClicked(View v) {
        // The selection is written before validation, so a rejected date is shown until
        // validateDuty puts the previous value back. The pending choices are cleared either way.
        commitSelection(mSelectedOptions);
        mSelectedOptions.clear();
        if (validateDuty(false, false))
            closeFragment();
    }

    public void cancelClicked(View v) {
        mSelectedOptions.clear();
        closeFragment();
    }

    @Override
    public void onItemSelected(Object object) {
        // Staff rows are multi-select and collect until confirm. Any other choice is committed at
        // once. Non-staff choices are stored as text, so an urgency color travels as its integer
        // string and commitSelection parses it back.
        if (object.getClass().equals(StaffMember.class)) {
            StaffMember staffMember = (StaffMember) object;
            mSelectedOptions.add(staffMember);
        } else {
            mSelectedOptions.add(object.toString());
            confirmClicked(null);
        }
    }

    /*******************************************************************************************
     * Method: insertCalendar
     * Called by: onCreate method, createFragment method
     * Returns: void
     * Purpose: creates the calendar fragment for the selected date and listens for its events
     ********************************************************************************************/
    private void insertCalendar(Bundle savedInstanceState) {
        // check if calendar has not been initialized
        if (mCalendar == null)
            mCalendar = Calendar.getInstance();

        Calendar selDate = Calendar.getInstance();
        if (mSelectedDate == null)
            mSelectedDate = mCalendar.getTime();
        selDate.setTime(mSelectedDate);

        mCaldroidFragment = new AltaRexCaldroidFragment();

        if (savedInstanceState != null) {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
            // createFragment(null) reopens the calendar row saved in selectedView. It leaves the menu
            // alone because the menu does not exist yet. onCreateOptionsMenu later hides the items
            // based on showingFragment. A list row is reopened once the staff list has arrived,
            // because its options and checks read what setupDetailView fills.
            if (showingFragment && (selectedView == 1 || selectedView == 2 || selectedView == 5))
                createFragment(null);
        } else {
            /*
            set up calendar default settings
             */
            Bundle args = new Bundle();
            args.putInt("themeResource", R.style.AltaRexCalendar);
            // Caldroid expects months from 1 to 12, and Calendar.MONTH starts at 0.
            args.putInt("month", selDate.get(Calendar.MONTH) + 1);
            args.putInt("year", selDate.get(Calendar.YEAR));
            args.putBoolean("squareTextViewCell", false);
            args.putBoolean("enableClickOnDisabledDates", false);
            args.putString("minDate", "");
            mCaldroidFragment.setArguments(args);
        }

        // listen for calendar events
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTime(mSelectedDate);
                // The month is read before mSelectedDate is replaced, so the highlight test
                // compares against the previously selected month. Tapping a day from a neighboring
                // month moves the date without highlighting the cell.
                int month = getSelectedMonth();
                mSelectedDate = date;
                addTimeToDate();
                newCalendar.setTime(mSelectedDate);

                // only highlight the date if it is in the previously selected month
                if (newCalendar.get(Calendar.MONTH) == month) {
                    final HashMap<String, Object> dateViewHashMap = new HashMap<String, Object>() {{
                        put("date", monthDateYearFormatter.format(date));
                        put("view", view);
                    }};
                    selectDate(dateViewHashMap);
                }

                mCaldroidFragment.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // get all the current values
                int currentMonth = getSelectedMonth() + 1;
                int currentTabMonth = mCalendar.get(Calendar.MONTH) + 1;
                int currentTabDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                int currentTabYear = mCalendar.get(Calendar.YEAR);

                if (currentMonth != month) {
                    // use today's day in the current month, otherwise the first of the month
                    String newMonth = month < 10 ? "0" + month : Integer.toString(month);
                    String newDay = currentTabDay < 10 ? "0" + currentTabDay : Integer.toString(currentTabDay);
                    // Paging to the month and year of mCalendar picks its day, e.g. the 15th. Any
                    // other month picks the 1st. Single digits are padded, so March gives "03".
                    String curDate = newMonth + "/" + (month == currentTabMonth && year == currentTabYear ? newDay : "01") + "/" + year;
                    try {
                        mSelectedDate = monthDateYearFormatter.parse(curDate);
                    } catch (ParseException e) {
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                }
            }
        };
        // enable the listener
        mCaldroidFragment.setCaldroidListener(listener);
    }

    /*******************************************************************************************
     * Method: getSelectedMonth
     * Called by: calendar listener in insertCalendar
     * Returns: int
     * Purpose: gets the month value (int) from the current selected date
     ********************************************************************************************/
    private int getSelectedMonth() {
        Calendar selCalendar = Calendar.getInstance();
        selCalendar.setTime(mSelectedDate);
        return selCalendar.get(Calendar.MONTH);
    }

    /*******************************************************************************************
     * Method: getSelectedDate
     * Returns: Date
     * Purpose: returns the date the user touched
     ********************************************************************************************/
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /*******************************************************************************************
     * Method: selectDate
     * Called by: insertCalendar method
     * Returns: void
     * Purpose: handles logic for when a date is selected (mainly for colors and borders)
     ********************************************************************************************/
    public void selectDate(HashMap<String, Object> dateViewHashMap) {
        // The previous cell is cleared only when it has a view. previousView must already be set
        // before the first selection.
        if (previousView.containsKey("view") && previousView.get("view") != null)
            toggleDate(false, previousView);
        toggleDate(true, dateViewHashMap);
        previousView = dateViewHashMap;
    }

    public void setPreviousView(HashMap<String, Object> hashMap) {
        previousView = hashMap;
    }

    /*******************************************************************************************
     * Method: toggleDate
     * Called by: selectDate method
     * Returns: void
     * Purpose: changes the color, background color, and border of the selected date
     ********************************************************************************************/
    public void toggleDate(boolean toggle, HashMap<String, Object> dateViewHashMap) {
        View selectedView = (View) dateViewHashMap.get("view");
        // get the current date
        String curDate = monthDateYearFormatter.format(Calendar.getInstance().getTime());
        // check if the selected date is equal to the current date (boolean)
        boolean isTodaysDate = dateViewHashMap.get("date").equals(curDate);
        // determine color (white if selected, or orange if not and it's today or black if not)
        final int color = ContextCompat.getColor(this, toggle ? R.color.white : isTodaysDate ? R.color.orange : R.color.black);
        ImageView orangeCircle = (ImageView) selectedView.findViewById(R.id.orange_circle);
        orangeCircle.setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
        TextView dateTextView = (TextView) selectedView.findViewById(R.id.dateTextView);
        dateTextView.setTextColor(color);
        View dateUnderline = selectedView.findViewById(R.id.dateUnderline);
        dateUnderline.setBackgroundColor(color);
    }

    /*******************************************************************************************
     * Method: activeEditText
     * Called by: createFragment
     * Returns: EditText
     * Purpose: returns which EditText is currently in focus
     ********************************************************************************************/
    private EditText activeEditText() {
        // This falls back to the message field when the subject has no focus.
        return subjectEditText.hasFocus() ? subjectEditText : messageEditText;
    }

    /*******************************************************************************************
     * Method: toggleMenuItems
     * Called by: closeFragment, createFragment, onCreateOptionsMenu methods
     * Returns: void
     * Purpose: determines which menu items to show based on whether or not an option fragment is opened
     ********************************************************************************************/
    private void toggleMenuItems(boolean showMenu) {
        // This reads mMenu, so it must not run before onCreateOptionsMenu. The flag set here is
        // what onSaveInstanceState stores.
        showingFragment = !showMenu;
        // get the menu items
        MenuItem saveItem = mMenu.findItem(R.id.save_duty);
        MenuItem closeItem = mMenu.findItem(R.id.close_duty);

        // set item visibility based on current calendar view
        saveItem.setVisible(showMenu);
        closeItem.setVisible(showMenu);
    }

    /*******************************************************************************************
     * Method: createFragment
     * Called by: onClick attribute in layout, insertCalendar method, staff list reply
     * Returns: void
     * Purpose: shows the options list or calendar fragment for the clicked row
     ********************************************************************************************/
    public void createFragment(View view) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        boolean fragmentExists = false;

        // get the tag of the view that was clicked
        int id = view == null ? selectedView : Integer.parseInt(view.getTag().toString());
        // This is remembered so commitSelection knows which field to update, and so a recreated
        // activity can reopen the same row.
        selectedView = id;

        // get a reference to an existing options fragment
        ListFragment listFragment = (ListFragment) getFragmentManager().findFragmentByTag(DUTY_OPTIONS_FRAGMENT);
        CalendarFragment calendarFragment = null;

        hideKeyboard(activeEditText());

        // don't toggle menu items when restoring the fragment
        if (view != null)
            toggleMenuItems(false);

        // determine which view to show depending on what option the user clicked
        if (id == 1 || id == 2 || id == 5) {
            calendarFragment = new CalendarFragment();
            // apply the stored time to the selected date, once: later times come from the picker
            if (tempTime != null) {
                addTimeToDate();
                tempTime = null;
            }
        } else if (listFragment == null)
            listFragment = new ListFragment();
        else
            // fragment was already created, so only change the data set
            fragmentExists = true;

        // determine which data to display, based on which view the user clicked
        switch (id) {
            case 0:
                listFragment.mFetchedData = mUrgencyOptions;
                listFragment.title = "Choose Urgency";
                break;
            case 1:
                calendarFragment.timeHeader = "Start Time";
                // The calendar opens on the row's current value. previouslySelectedDate keeps that
                // value so validateDuty can put it back if the new choice is rejected.
                mSelectedDate = convertSelectedDate(startDateTextView);
                previouslySelectedDate = mSelectedDate;
                break;
            case 2:
                calendarFragment.timeHeader = "End Time";
                mSelectedDate = convertSelectedDate(endDateTextView);
                previouslySelectedDate = mSelectedDate;
                break;
            case 3:
                listFragment.mFetchedData = mStaffMembers;
                listFragment.title = "Select Staff";
                break;
            case 4:
                listFragment.mFetchedData = mRepeatOptions;
                listFragment.title = "Repeat";
                break;
            case 5:
                calendarFragment.timeHeader = "Repeat Until";
                mSelectedDate = convertSelectedDate(repeatUntilTextView);
                previouslySelectedDate = mSelectedDate;
                break;
            case 6:
                listFragment.mFetchedData = mDisplayInOptions;
                listFragment.title = "Select Location";
                break;
        }


        if (listFragment != null) {
            listFragment.fragmentListItemList = new ArrayList<>();
            listFragment.hasCheckmarks = true;
            // build the list items, checking the current selections
            for (Object object : listFragment.mFetchedData) {
                // Options are checked against the current state: urgency by color code, repeat and
                // display-in by the text shown in their rows, and staff by membership.
                if (object.getClass().equals(StaffMember.class)) {
                    StaffMember staffMember = (StaffMember) object;
                    listFragment.fragmentListItemList.add(new FragmentListItem(staffMember.getName(), mAssignedToStaff.contains(staffMember)));
                } else {
                    if (id == 0)
                        listFragment.fragmentListItemList.add(new FragmentListItem((Integer) object, isSameUrgency(urgency, (Integer) object)));
                    else if (id == 4)
                        listFragment.fragmentListItemList.add(new FragmentListItem(object.toString(), repeatTextView.getText().equals(object.toString())));
                    else if (id == 6)
                        listFragment.fragmentListItemList.add(new FragmentListItem(object.toString(), displayInTextView.getText().equals(object.toString())));
                }
            }
        }

        // determine if the view to be shown is a list view
        boolean showingListFragment = listFragment != null;
        // A list fragment that is already showing only gets its new data set. Calendar rows always
        // build and attach a new fragment.
        if (!fragmentExists) {
            // add present view to proper activity
            ft.replace(android.R.id.content, showingListFragment ? listFragment : calendarFragment, showingListFragment ? DUTY_OPTIONS_FRAGMENT : CALENDAR_FRAGMENT);
            // Commit changes
            ft.commit();
        }

        // insert selected date into calendar
        if (listFragment == null) {
            calendarFragment.setDate(mSelectedDate);
            // A fresh Caldroid fragment with default arguments is built on every opening and
            // placed through the support fragment manager.
            insertCalendar(null);
            android.support.v4.app.FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            t.replace(R.id.calendar_relative_view, mCaldroidFragment);
            t.commit();
        }
    }

    private Date convertSelectedDate(TextView tv) {
        String selectedDate = tv.getText().toString();
        // Empty or unreadable row text returns mSelectedDate unchanged.
        Date convertedDate = mSelectedDate;
        if (!isNull(selectedDate)) {
            try {
                convertedDate = dutyAddEditFormatter.parse(tv.getText().toString());
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
        }
        return convertedDate;
    }

    private int customColor(int color) {
        return ContextCompat.getColor(this, color);
    }

    /* -----------------------------------------------------------------------------------------------------------

     MENUS AND NAVIGATION BUTTONS

    ------------------------------------------------------------------------------------------------------------ */

    /*******************************************************************************************
     * Method: onCreateOptionsMenu
     * Called by: Android Activity lifecycle
     * Returns: boolean
     * Purpose: inflates the menu items in the action bar
     ********************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu of this activity
        getMenuInflater().inflate(R.menu.menu_add_edit_duty, menu);
        // store a reference to the menu items
        mMenu = menu;
        // This restores the hidden save and close items when an options fragment was open before
        // recreation.
        toggleMenuItems(!showingFragment);
        return true;
    }

    /*******************************************************************************************
     * Method: onOptionsItemSelected
     * Called by: Android Activity lifecycle
     * Returns: boolean
     * Purpose: handles click events on the action bar menu items
     ********************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_duty:
                if (subjectEditText.getText().length() > 0)
                    validateDuty(newDuty, !newDuty);
                else
                    showAlert(null, "Please enter a subject", this);
                break;
            case R.id.close_duty:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchStaffMembers() {
        DutiesList getDutiesList = new DutiesList(getApplicationContext(), this, Constants.GET_STAFF_MEMBERS_URL);
        getDutiesList.GetStaffMembers(getSavedPreferenceData("sportID"));
        getDutiesList.execute();
    }

    private boolean validateDuty(boolean save, boolean update) {
        String startDateString = startDateTextView.getText().toString();
        String endDateString = endDateTextView.getText().toString();
        String untilDateString = repeatUntilTextView.getText().toString();
        Date now = Calendar.getInstance().getTime();
        // A date that fails to parse keeps the value now and is compared as the current time.
        Date startDate = now, endDate = now, untilDate = now;

        try {
            startDate = dutyAddEditFormatter.parse(startDateString);
            endDate = dutyAddEditFormatter.parse(endDateString);
            untilDate = dutyAddEditFormatter.parse(untilDateString);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        // The checks run in this order: start after end first, then, for new repeating duties
        // only, the until date against both start and end.
        if (startDate.after(endDate)) {
            showAlert(null, "End date should be after the start date", this);
            // On rejection the end row is reset to the date the calendar opened with.
            if (previouslySelectedDate != null) {
                mSelectedDate = previouslySelectedDate;
                endDateTextView.setText(dutyAddEditFormatter.format(mSelectedDate));
            }
            return false;
        } else if (newDuty && repeatOption > -1 && (untilDate.before(startDate) || untilDate.before(endDate))) {
            showAlert(null, "Until date/time should be after the duty date/time", this);
            if (previouslySelectedDate != null) {
                mSelectedDate = previouslySelectedDate;
                repeatUntilTextView.setText(dutyAddEditFormatter.format(mSelectedDate));
            }
            return false;
        }

        if (save) {
            DutiesList saveDutiesList = new DutiesList(getApplicationContext(), this, Constants.SAVE_DUTY_URL);
            // Only a single attached player is sent, as "type-id". No players, or more than one,
            // sends an empty string.
            DutyPlayer player = players != null && players.size() == 1 ? players.get(0) : null;
            String playerIDs = player == null ? "" : player.getPlayerType() + "-" + player.getPlayerID();
            startDateString = monthDateYearMeridian.format(startDate);
            endDateString = monthDateYearMeridian.format(endDate);
            untilDateString = monthDateYearMeridian.format(untilDate);
            saveDutiesList.SaveDuty(getSavedPreferenceData("sportID"), startDateString, endDateString, untilDateString, repeatOption, coachIDs, subjectEditText.getText().toString(), messageEditText.getText().toString(), urgency, dutyType, sendMail, playerIDs);
            saveDutiesList.execute();
        } else if (update) {
            DutyPlayer player = players != null && players.size() == 1 ? players.get(0) : null;
            String playerIDs = player == null ? "" : player.getPlayerType() + "-" + player.getPlayerID();
            DutiesList updateDutiesList = new DutiesList(getApplicationContext(), this, Constants.UPDATE_DUTY_URL);
            String sDate = startDateTextView.getText().toString();
            String eDate = endDateTextView.getText().toString();
            try {
                sDate = monthDateYearMeridian.format(dutyAddEditFormatter.parse(sDate));
                eDate = monthDateYearMeridian.format(dutyAddEditFormatter.parse(eDate));
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
            // Updates send an empty until date and the stored dutyID.
            updateDutiesList.UpdateDuty(getSavedPreferenceData("sportID"), sDate, eDate, "", repeatOption, dutyID, coachIDs, subjectEditText.getText().toString(), messageEditText.getText().toString(), urgency, dutyType, sendMail, isComplete, playerIDs);
            updateDutiesList.execute();
        }

        return true;
    }

    public class DutiesList extends GetDutiesData {
        public DutiesList(Context applicationContext, Context activityContext, String base_url) {
            super(applicationContext, activityContext, base_url);
        }

        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends GetDutiesData.DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonData) {
                super.onPostExecute(jsonData);
                // check for valid result
                if (jsonData != null) {
                    if (jsonData.has("Result")) {
                        try {
                            // Save and update replies carry "Result". Any result other than "0"
                            // closes the screen and shows the toast. A "0" keeps the user on the
                            // form.
                            if (!jsonData.getJSONArray("Result").getJSONObject(0).getString("result").equals("0")) {
                                AddEditDutyActivity.this.onBackPressed();
                                Toast.makeText(AddEditDutyActivity.this.context, "Nice Save!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.d(AddEditDutyActivity.this.LOG_TAG, "JSON Exception: " + e);
                        }
                    } else if (jsonData.has("StaffList")) {
                        // get the staff members and set up the view
                        mStaffMembers = DutiesList.this.getStaffMembers();
                        // setupDetailView reads mStaffMembers, so the form is only filled once
                        // this staff list has arrived.
                        setupDetailView();
                        // a list row that was open before recreation shows again
                        if (showingFragment && selectedView != 1 && selectedView != 2 && selectedView != 5)
                            createFragment(null);
                    }
                }

            }
        }
    }
}
