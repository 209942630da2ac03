/*
 * Drives a form for logging or editing a contact note about one or more recipients, optionally
 * around a phone call placed from the device. Setup is a chain of network replies: the staff list
 * arrives first, then the first recipient's details and phone numbers, which build or load the
 * Note, then an optional compliance check, and it ends in adjustRows, which fills the dates and
 * shows the rows the note type needs. Tapping a row opens a list, phone-number or calendar
 * fragment over the content; confirmClicked writes the pick into the Note through commitSelection.
 * The Note and the view state survive recreation through onSaveInstanceState, and saving validates
 * the fields before sending a save or update request whose success reply closes the screen.
 */
package com.altarex.presentations.activities;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Note;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.PlayerDetail;
import com.altarex.presentations.models.StaffMember;
import com.altarex.presentations.requests.GetInteractionData;
import com.altarex.presentations.requests.GetPlayerData;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.AltaRexCaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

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

// Allow coach to add/edit notes
public class AddEditNoteActivity extends BaseActivity implements ListFragment.OnFragmentInteractionListener, PhoneNumberListFragment.OnFragmentInteractionListener {

    private final String LOG_TAG = AddEditNoteActivity.class.getSimpleName();
    /**
     * Used both as the permission request code in checkOutgoingCallPermission and as the activity
     * request code that onActivityResult checks for a dialed number.
     */
    private final int REQUEST_CODE_ASK_CALL = 1;
    /**
     * Tags under which the open fragment is added; createFragment, closeFragment and
     * onSaveInstanceState look fragments up by them, and openedFragmentTag holds whichever one is
     * showing.
     */
    final String NOTE_OPTIONS_FRAGMENT = "NoteOptionsFragment";
    final String PHONE_OPTIONS_FRAGMENT = "PhoneOptionsFragment";
    final String CALENDAR_FRAGMENT = "CalendarFragment";
    /**
     * Keys shared by the coach and player phone-number maps; setupDetailView prefers the
     * CELL_NUMBER entry and falls back to CONTACT_NUMBER when the cell entry is null per
     * Constants.isNull.
     */
    final String CONTACT_NUMBER = "Contact Number";
    final String CELL_NUMBER = "Cell Number";

    TextView nameTextView;
    TextView lastNoteDateTextView;
    TextView noteTypeTextView;
    TextView createdByTextView;
    TextView numberCalledTextView;
    TextView numberCalledFromTextView;
    TextView startDateHeaderTextView;
    TextView startDateTextView;
    TextView endDateTextView;
    TextView numberSMSTextView;
    EditText noteEditText;
    TextView warningTextView;
    RelativeLayout numberCalledRelativeLayout;
    RelativeLayout numberCalledFromRelativeLayout;
    RelativeLayout startRelativeLayout;
    RelativeLayout endRelativeLayout;
    RelativeLayout numberTextRelativeLayout;

    /**
     * Display names offered in the Note Type list, shown in this order; commitSelection turns the
     * chosen name into a type code with Constants.getCommentAbbreviation.
     */
    private ArrayList<String> mNoteTypes = new ArrayList<String>() {{
        add("General");
        add("Incoming Call");
        add("Outgoing Call");
        add("Voicemail");
        add("Incoming Email");
        add("Outgoing Email");
        add("Postal Mail");
        add("Official On-Campus Visit");
        add("Unofficial On-Campus Visit");
        add("Off-Campus Contact");
        add("Evaluation");
        add("SMS");
    }};

    /**
     * Intent extras, kept after onCreate because later steps read flags such as warning,
     * lastCallDate, setEndDate, numberDialed and Note from it.
     */
    Bundle bundle;
    Context context;
    /**
     * newNote picks the save or the update request; phoneCall marks a note made around a call,
     * which blocks changing the type (row 0) and opens the call prompt.
     */
    boolean newNote;
    boolean phoneCall;
    /**
     * The note being edited; null until setupDetailView builds or loads it, unless it comes back
     * from saved state, so the phone listener checks for null before touching it.
     */
    Note note;

    private ArrayList<StaffMember> mStaffMembers;
    PlayerDetail playerDetail;
    /**
     * Filled with CONTACT_NUMBER then CELL_NUMBER; the LinkedHashMap keeps that insertion order
     * for the phone-number list.
     */
    private LinkedHashMap<String, String> mPlayerPhoneNumbers;
    private LinkedHashMap<String, String> mCoachPhoneNumbers;
    /**
     * Recipients from the extras; the first one drives the name label, the details request and the
     * receiver type, and removeRecipientsWithWarnings can shrink the list.
     */
    private ArrayList<Player> mSelectedRecipients;
    private ArrayList<Player> mViolationPlayers;
    /**
     * Picks collected from the open fragment until confirmClicked commits the latest one and
     * clears the list; cancelClicked discards them.
     */
    private ArrayList<Object> mSelectedOptions = new ArrayList<>();
    private Menu mMenu;
    String openedFragmentTag;
    private Calendar mCalendar;
    private AltaRexCaldroidFragment mCaldroidFragment;
    /**
     * The day cell currently highlighted, as a map with date and view entries, so selectDate can
     * reset it when another day is picked.
     */
    private HashMap<String, Object> previousView;
    /**
     * Date and time the calendar works on; saved across recreation with calendarFragmentFormatter
     * and combined with the picked time in addTimeToDate.
     */
    private Date mSelectedDate;
    /**
     * Index of the tapped row, read from the view's tag: 0 type, 1 created by, 2 number to call, 3
     * number called from, 4 start, 5 end, 6 number texted.
     */
    int selectedView;
    /**
     * Set when a call is placed or the number-to-call list opens; the next onResume clears it,
     * stamps the end time and closes any open fragment.
     */
    boolean callInProgress;
    /**
     * End date in effect when the end calendar opened; validateNote puts it back when a newly
     * picked end falls before the start.
     */
    Date previouslySelectedDate;
    /**
     * Time text from the calendar fragment saved before recreation; addTimeToDate uses it once in
     * place of the live fragment's time and then clears it.
     */
    private String tempTime;
    String numberToCall;
    /**
     * Numbers typed into the other-number field or dialed, handed to the phone-number fragment and
     * cleared there when they match a listed number.
     */
    String tempCalled;
    String tempCalledFrom;
    /**
     * Kept as the inverse of the save action's visibility and saved, so recreation can reopen the
     * picker and set the menu to match.
     */
    boolean showingFragment;
    CustomPhoneStateListener customPhoneListener;

    // Initialize and setup views
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_note);
        context = this;

        // Assumes the intent carries extras. A dialed number passed by the caller wins over
        // numberToCall and also seeds tempCalled, so the phone list can show it as a typed entry.
        bundle = getIntent().getExtras();
        phoneCall = bundle.getBoolean("phoneCall");
        newNote = bundle.getBoolean("new");
        if (bundle.containsKey("numberDialed")) {
            String dialedNumber = bundle.getString("numberDialed");
            numberToCall = formatPhoneNumber(dialedNumber);
            tempCalled = numberToCall;
        } else
            numberToCall = bundle.getString("numberToCall");

        String title = newNote ? "New Note" : "Edit Note";
        setTitle(title);
        mSelectedRecipients = bundle.getParcelableArrayList("Players");

        mCoachPhoneNumbers = new LinkedHashMap<>();
        // Coach numbers from preferences go through the same formatting as player numbers, so the
        // string comparisons in createFragment match the row text.
        mCoachPhoneNumbers.put(CONTACT_NUMBER, formatPhoneNumber(getSavedPreferenceData("contactNumber")));
        mCoachPhoneNumbers.put(CELL_NUMBER, formatPhoneNumber(getSavedPreferenceData("cellNumber")));

        nameTextView = (TextView) findViewById(R.id.name_text_view);
        lastNoteDateTextView = (TextView) findViewById(R.id.last_contact);
        noteTypeTextView = (TextView) findViewById(R.id.note_type_text_view);
        createdByTextView = (TextView) findViewById(R.id.created_by_text_view);
        numberCalledTextView = (TextView) findViewById(R.id.number_called_text_view);
        numberCalledFromTextView = (TextView) findViewById(R.id.number_called_from_text_view);
        startDateHeaderTextView = (TextView) findViewById(R.id.start_date_header_text_view);
        startDateTextView = (TextView) findViewById(R.id.start_date_text_view);
        endDateTextView = (TextView) findViewById(R.id.end_date_text_view);
        numberSMSTextView = (TextView) findViewById(R.id.number_sms_text_view);
        noteEditText = (EditText) findViewById(R.id.note_edit_text);
        warningTextView = (TextView) findViewById(R.id.warning_text_view);

        numberCalledRelativeLayout = (RelativeLayout) findViewById(R.id.number_called_layout);
        numberCalledFromRelativeLayout = (RelativeLayout) findViewById(R.id.number_called_from_layout);
        startRelativeLayout = (RelativeLayout) findViewById(R.id.start_layout);
        endRelativeLayout = (RelativeLayout) findViewById(R.id.end_layout);
        numberTextRelativeLayout = (RelativeLayout) findViewById(R.id.number_text_layout);

        // On recreation the note, the open row and the fragment flag come back from the bundle; a
        // saved date that is absent keeps null, and an unreadable one becomes now.
        if (savedInstanceState != null) {
            selectedView = savedInstanceState.getInt("selectedView");
            showingFragment = savedInstanceState.getBoolean("showingFragment");
            note = (Note) savedInstanceState.getSerializable("note");

            if (savedInstanceState.containsKey("tempTime"))
                tempTime = savedInstanceState.getString("tempTime");

            try {
                if (savedInstanceState.containsKey("selectedDate"))
                    mSelectedDate = Constants.calendarFragmentFormatter.parse(savedInstanceState.getString("selectedDate"));
            } catch (NullPointerException | ParseException e) {
                mSelectedDate = Calendar.getInstance().getTime();
            }
        }

        // Listens for call-state changes so a finished call stamps the note's end time; onDestroy
        // unregisters the same listener.
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        customPhoneListener = new CustomPhoneStateListener();
        telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // insertCalendar runs first so a picker open before recreation is rebuilt;
        // fetchStaffMembers then starts the reply chain that builds the note.
        insertCalendar(savedInstanceState);
        fetchStaffMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set end time after returning from a call
        if (callInProgress) {
            // Cleared first so later resumes without a new call leave the end time alone.
            callInProgress = false;
            setEndDateToNow();
            closeFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on REQUEST_CODE_ASK_CALL with RESULT_OK; the dialed number is formatted and
        // stored as tempCalled, in the note and in its row.
        if (requestCode == REQUEST_CODE_ASK_CALL &&
                resultCode == Activity.RESULT_OK) {
            String numberDialed = data.getStringExtra("numberDialed");
            numberDialed = formatPhoneNumber(numberDialed);
            tempCalled = numberDialed;
            note.setNumberCalled(numberDialed);
            numberCalledTextView.setText(numberDialed);
        }
    }

    // Set current time as the end time for the call
    private void setEndDateToNow() {
        // The note keeps monthDateYearSecondsFormatter text while the row shows
        // monthDateYearMeridian text; convertDate and validateNote rely on those two forms.
        Date date = Calendar.getInstance().getTime();
        note.setEndDate(Constants.monthDateYearSecondsFormatter.format(date));
        endDateTextView.setText(Constants.monthDateYearMeridian.format(date));
    }

    // Asynchronously fetch player data so a user can select phone numbers (if necessary)
    private void fetchPlayerData() {
        // Only the first recipient's details are requested, so the phone lists show that
        // recipient's numbers even when several are selected; an empty list leaves the screen.
        if (mSelectedRecipients.size() > 0) {
            Player player = mSelectedRecipients.get(0);
            PlayerData playerData = new PlayerData(getApplicationContext(), this, Constants.GET_PLAYER_DETAILS_URL);
            playerData.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), getSavedPreferenceData("sportID"));
            playerData.execute();
        } else onBackPressed();
    }

    // Asynchronously fetch staff members so the user can select staff (coaches) involved with a comment
    private void fetchStaffMembers() {
        // Its StaffList reply stores the staff and calls fetchPlayerData, so staff are loaded
        // before the note is set up.
        InteractionData staffMembers = new InteractionData(getApplicationContext(), this, Constants.GET_STAFF_MEMBERS_URL);
        staffMembers.GetStaffMembers(getSavedPreferenceData("sportID"));
        staffMembers.execute();
    }

    // Check for players selections with comment type violations
    public void checkForPotentialViolations(ArrayList<Player> players) {
        // One recipient uses the per-player request without a sport ID; two or more send a
        // JSONArray of Type and ReceiverID objects with the sport ID; an empty list sends nothing.
        // The reply comes back through InteractionData.ProcessData.
        String contentType = note.getType();

        if (players.size() == 1) {
            Player player = players.get(0);
            InteractionData interactionData = new InteractionData(getApplicationContext(), this, Constants.GET_COMPLIANCE_RULES_BY_PLAYER_URL);
            interactionData.GetComplianceRulesByOnePlayer(contentType, player.getReceiverType(), player.getReceiverID());
            interactionData.execute();
        } else if (players.size() > 1) {
            JSONArray playerIDs = new JSONArray();
            for (Player player : players) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Type", player.getReceiverType());
                    jsonObject.put("ReceiverID", player.getReceiverID());
                } catch (JSONException e) {
                    // A failed put is only logged; the object is still added to the array.
                    Log.d(LOG_TAG, "JSON Exception" + e);
                }
                playerIDs.put(jsonObject);
            }
            InteractionData interactionData = new InteractionData(getApplicationContext(), this, Constants.GET_COMPLIANCE_RULES_BY_PLAYERS_URL);
            interactionData.GetComplianceRulesByPlayers(contentType, getSavedPreferenceData("sportID"), playerIDs);
            interactionData.execute();
        }

    }

    // Setup player name TextView; post-name when more than one player is selected
    private void setupNameView() {
        // An empty list, which can follow removing every flagged recipient, leaves the screen.
        if (mSelectedRecipients.size() == 0)
            onBackPressed();
        else {
            // Example: a name stored as Last, First becomes First Last, and with 3 recipients the
            // label reads First Last and 2 more. Only the text before and after the first
            // comma-space is used.
            Player player = mSelectedRecipients.get(0);
            String name = player.getName();

            if (name.contains(", ")) {
                String[] nameParts = name.split(", ");
                name = nameParts[1] + " " + nameParts[0];
            }

            if (mSelectedRecipients.size() > 1) {
                String nameString = name + " and " + (mSelectedRecipients.size() - 1) + " more";
                nameTextView.setText(nameString);
            } else
                nameTextView.setText(name);

            // The first recipient's receiver type decides whether a compliance check runs.
            setupActivity(player.getReceiverType());
        }
    }

    // Create a new note or load the existing one, then set up the views
    private void setupDetailView() {
        // A note restored from saved state is kept as is; otherwise a new note is built or the
        // edited note is taken from the extras.
        if (note == null) {
            if (newNote) {
                String numberCalled;
                String numberCalledFrom;

                // Configure the number being called
                if (phoneCall) numberCalled = numberToCall;
                else if (Constants.isNull(mPlayerPhoneNumbers.get(CELL_NUMBER))) {
                    numberCalled = mPlayerPhoneNumbers.get(CONTACT_NUMBER);
                }
                else numberCalled = mPlayerPhoneNumbers.get(CELL_NUMBER);

                if (Constants.isNull(mCoachPhoneNumbers.get(CELL_NUMBER))) {
                    numberCalledFrom = mCoachPhoneNumbers.get(CONTACT_NUMBER);
                } else numberCalledFrom = mCoachPhoneNumbers.get(CELL_NUMBER);

                // Type C is used for a call note and Y otherwise; the coach name and ID come from
                // preferences.
                note = new Note("", phoneCall ? "C" : "Y", getSavedPreferenceData("coachName"),
                        getSavedPreferenceData("coachID"), numberCalled, numberCalledFrom, "", "", "", "");
            } else
                note = (Note) bundle.getSerializable("Note");
        }

        setupNameView();
    }

    // Common activity setup for existing and new notes
    private void setupActivity(String receiverType) {
        // A warning passed in the extras skips the server check. Receiver type R asks the server
        // for compliance rules, and the row setup then waits for that reply; any other type sets
        // up the rows at once.
        if (bundle.containsKey("warning"))
            populateWarningMessage(bundle.getString("warning"));
        else if (receiverType.equals("R")) {
            checkForPotentialViolations(mSelectedRecipients);
        } else
            adjustRows();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (mSelectedDate != null)
            savedInstanceState.putString("selectedDate", Constants.calendarFragmentFormatter.format(mSelectedDate));

        savedInstanceState.putInt("selectedView", selectedView);
        savedInstanceState.putBoolean("showingFragment", showingFragment);

        String message = noteEditText != null? noteEditText.getText().toString() : "";
        // Copies the edited text into the note so a restored note keeps it. A note not built yet
        // (its replies still pending) is saved as null and built after recreation.
        if (note != null)
            note.setMessage(message);

        savedInstanceState.putSerializable("note", note);

        // Only the time part of an open calendar is saved here; it returns as tempTime and the
        // date as selectedDate.
        CalendarFragment calendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);

        if (calendarFragment != null) {
            savedInstanceState.putString("tempTime", calendarFragment.getSelectedTime());
        }

        if (mCaldroidFragment != null) {
            // Caldroid's own state is saved under the key insertCalendar restores from.
            mCaldroidFragment.saveStatesToKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
    }

    // Strip parentheses, spaces and dashes from the number
    public String formatPhoneNumber(String phoneNumber) {
        // The character class removes ), space, ( and -. Example: (555) 123-4567 becomes
        // 5551234567, which has 10 digits and turns into 555.123.4567; an 11-digit result such as
        // 15551234567 gets no dots.
        String formattedPhoneNumber = phoneNumber.replaceAll("[) (-]", "");
        // Adds dots in between segments just for cleanliness
        if (formattedPhoneNumber.length() == 10)
            formattedPhoneNumber = formattedPhoneNumber.substring(0, 3) + "." + formattedPhoneNumber.substring(3, 6)  + "." + formattedPhoneNumber.substring(6, 10);
        return formattedPhoneNumber;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_edit_note, menu);
        // Kept so toggleMenuItems can change the save action; the restored showingFragment sets
        // its first visibility.
        mMenu = menu;
        toggleMenuItems(!showingFragment);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Save validates with saving true, which sends the note only when every check passes.
        if (item.getItemId() == R.id.action_save) {
            validateNote(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // Save current note or new note
    private void saveNote() {
        InteractionData noteData;

        // Each remaining recipient is sent as a Type and ReceiverID object; a JSON failure is only
        // logged.
        JSONArray recipients = new JSONArray();
        JSONObject jsonObject;

        // Create array of recipients
        try {
            for (Player player : mSelectedRecipients) {
                jsonObject = new JSONObject();
                jsonObject.put("Type", player.getReceiverType());
                jsonObject.put("ReceiverID", player.getReceiverID());
                recipients.put(jsonObject);
            }
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Json Exception: " + e);
        }

        String noteType = note.getType();

        boolean sendNumberCalled;
        boolean sendNumberCalledFrom;
        boolean sendEndTime;

        // Configure values to be sent to server based on the note type
        sendNumberCalled = noteType.equals("C") || noteType.equals("T") || noteType.equals("Q");
        sendNumberCalledFrom = noteType.equals("C") || noteType.equals("T");
        sendEndTime = noteType.equals("C") || noteType.equals("T") || noteType.equals("N") || noteType.equals("U") || noteType.equals("F");

        String endTime = sendEndTime? note.getEndDate() : "";
        String numberCalled = sendNumberCalled? note.getNumberCalled() : "";
        String numberCalledFrom = sendNumberCalledFrom? note.getNumberCalledFrom() : "";

        if (newNote) {
            noteData = new InteractionData(getApplicationContext(), this, Constants.SAVE_COMMENT_URL);
            // The message is read from the edit field rather than the note, so text typed since
            // the last commit is included.
            noteData.SaveComment(getSavedPreferenceData("sportID"), note.getStartDate(), endTime, noteType, noteEditText.getText().toString(),
                    numberCalled, numberCalledFrom, note.getCoachOrStaffID(), recipients);
        }
        else {
            noteData = new InteractionData(getApplicationContext(), this, Constants.UPDATE_COMMENT_URL);
            noteData.UpdateComment(getSavedPreferenceData("sportID"), note.getNoteID(), note.getStartDate(), endTime, noteType, noteEditText.getText().toString(),
                    numberCalled, numberCalledFrom, note.getCoachOrStaffID(), recipients);
        }

        noteData.execute();
    }

    /**
     * Uses mMenu, set in onCreateOptionsMenu; showingFragment is stored as the inverse so
     * recreation can restore both.
     */
    private void toggleMenuItems(boolean showMenuItems) {
        showingFragment = !showMenuItems;
        mMenu.findItem(R.id.action_save).setVisible(showMenuItems);
    }

    /**
     * Parses a row's meridian text; when it is empty or unreadable the current mSelectedDate is
     * kept.
     */
    private Date convertSelectedDate(String dateString) {
        Date date = mSelectedDate;
        try {
            date = Constants.monthDateYearMeridian.parse(dateString);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        return date;
    }

    // Open a Fragment based on which TextView is selected
    public void createFragment(View view) {
        ListFragment listFragment;
        PhoneNumberListFragment phoneNumberListFragment;
        ArrayList<FragmentListItem> fragmentListItemList;

        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        boolean alreadyCreated = false;

        // A null view means a rebuild from insertCalendar after recreation, so the saved row is
        // reopened instead of reading a tag.
        int row = view == null? selectedView : Integer.parseInt(view.getTag().toString());

        selectedView = row;

        // During a phone call row 0 opens nothing, so the note type cannot be changed.
        if (!(phoneCall && row == 0)) {
            FragmentManager fragmentManager = getFragmentManager();
            listFragment = (ListFragment) fragmentManager.findFragmentByTag(NOTE_OPTIONS_FRAGMENT);
            phoneNumberListFragment = (PhoneNumberListFragment) fragmentManager.findFragmentByTag(PHONE_OPTIONS_FRAGMENT);
            CalendarFragment calendarFragment = null;
            hideKeyboard(noteEditText);

            // Only a real tap hides the save action here; on recreation this runs from onCreate,
            // before onCreateOptionsMenu sets mMenu, and that method applies the saved state.
            if (view != null) toggleMenuItems(false);

            // Rows 2, 3 and 6 share the phone-number fragment, rows 4 and 5 get a new calendar
            // fragment, and rows 0 and 1 share the list fragment; an existing list or phone
            // fragment is refilled in place instead of being added again.
            if (row == 2 || row == 3 || row == 6) {
                if (phoneNumberListFragment == null)
                    phoneNumberListFragment = new PhoneNumberListFragment();
                else
                    alreadyCreated = true;
                openedFragmentTag = PHONE_OPTIONS_FRAGMENT;
            }
            else if (row == 4 || row == 5) {
                calendarFragment = new CalendarFragment();
                openedFragmentTag = CALENDAR_FRAGMENT;

                if (tempTime != null)
                    addTimeToDate();
            } else {
                if (listFragment == null)
                    listFragment = new ListFragment();
                else
                    alreadyCreated = true;
                openedFragmentTag = NOTE_OPTIONS_FRAGMENT;
            }

            switch (row) {
                case 0:
                    listFragment.mFetchedData = mNoteTypes;
                    listFragment.title = "Note Type";
                    break;
                case 1:
                    listFragment.mFetchedData = mStaffMembers;
                    listFragment.title = "Created By";
                    break;
                case 2:
                    phoneNumberListFragment.mFetchedData = mPlayerPhoneNumbers;
                    phoneNumberListFragment.phoneCall = phoneCall;
                    phoneNumberListFragment.title = "Number to Call";
                    // Marks a call as pending, so the next onResume stamps the end time and closes
                    // this list.
                    callInProgress = true;
                    break;
                case 3:
                    phoneNumberListFragment.mFetchedData = mCoachPhoneNumbers;
                    phoneNumberListFragment.title = "Number Called From";
                    break;
                case 4:
                    calendarFragment.timeHeader = startTimeText();
                    // The calendar starts from the row's current value, or from the previous
                    // mSelectedDate when that text cannot be parsed.
                    mSelectedDate = convertSelectedDate(startDateTextView.getText().toString());
                    break;
                case 5:
                    calendarFragment.timeHeader = "End Time";
                    mSelectedDate = convertSelectedDate(endDateTextView.getText().toString());
                    // Remembered so validateNote can put the end back when the new end precedes
                    // the start.
                    previouslySelectedDate = mSelectedDate;
                    break;
                case 6:
                    phoneNumberListFragment.mFetchedData = mPlayerPhoneNumbers;
                    phoneNumberListFragment.title = "Number Texted";
                    break;
            }

            if (listFragment != null) {
                fragmentListItemList = new ArrayList<>();
                listFragment.fragmentListItemList = fragmentListItemList;
                listFragment.hasCheckmarks = true;

                if (listFragment.mFetchedData != null) {
                    // Items are checked when their text equals the row's current text. Staff
                    // members fill row 1, and plain strings are listed only for row 0.
                    for (Object object : listFragment.mFetchedData) {
                        if (object.getClass().equals(StaffMember.class)) {
                            StaffMember staffMember = (StaffMember) object;
                            fragmentListItemList.add(new FragmentListItem(staffMember.getName(),
                                    createdByTextView.getText().toString().equals(staffMember.getName())));
                        }
                        else if (row == 0) {
                            String objectName = object.toString();
                            boolean isSelected = noteTypeTextView.getText().toString().equals(objectName);

                            fragmentListItemList.add(new FragmentListItem(objectName, isSelected));
                        }
                    }
                }

            } else if (phoneNumberListFragment != null) {
                // Each map entry becomes a PhoneListItem with its key as header; it is checked
                // when its number equals the row's text: number called for row 2, number called
                // from for row 3, number texted otherwise.
                phoneNumberListFragment.fragmentListItemList = new ArrayList<>();
                phoneNumberListFragment.mContext = this;
                phoneNumberListFragment.tempCalled = tempCalled;
                phoneNumberListFragment.tempCalledFrom = tempCalledFrom;

                if (phoneNumberListFragment.mFetchedData.entrySet() != null) {
                    for (Map.Entry<String, String> phoneNumberEntry : phoneNumberListFragment.mFetchedData.entrySet()) {
                        boolean isSelected;
                        String headerText = phoneNumberEntry.getKey();
                        String numberText = phoneNumberEntry.getValue();

                        switch (row) {
                            case 2:
                                isSelected = numberCalledTextView.getText().toString().equals(numberText);
                                break;
                            case 3:
                                isSelected = numberCalledFromTextView.getText().toString().equals(numberText);
                                break;
                            default:
                                isSelected = numberSMSTextView.getText().toString().equals(numberText);
                                break;
                        }

                        phoneNumberListFragment.fragmentListItemList.add(new PhoneListItem(headerText, numberText, isSelected));
                        // Clear the temp number when it matches a listed number
                        if (isSelected)
                            if (row == 2 || row == 6)
                                phoneNumberListFragment.tempCalled = null;
                            else
                                phoneNumberListFragment.tempCalledFrom = null;
                    }
                }
            }

            // Commits only for a newly created fragment; each such transaction replaces the app
            // content view, under the fragment's tag.
            if (!alreadyCreated) {
                if (listFragment != null)
                    fragmentTransaction.replace(android.R.id.content, listFragment, NOTE_OPTIONS_FRAGMENT);
                else if (phoneNumberListFragment != null)
                    fragmentTransaction.replace(android.R.id.content, phoneNumberListFragment, PHONE_OPTIONS_FRAGMENT);
                else
                    fragmentTransaction.replace(android.R.id.content, calendarFragment, CALENDAR_FRAGMENT);
                fragmentTransaction.commit();
            }

            // For a calendar row, a new Caldroid grid is built from mSelectedDate and placed
            // through the support manager into calendar_relative_view, apart from the transaction
            // above.
            if (listFragment == null && phoneNumberListFragment == null) {
                calendarFragment.setDate(mSelectedDate);
                insertCalendar(null);
                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.calendar_relative_view, mCaldroidFragment);
                transaction.commit();
            }
        }
    }

    // Header text for the start date row based on the note type
    private String startTimeText() {
        // Types with a start and an end (C, T, N, U, F) and SMS (Q) label the first row Start
        // Time; every other type shows Date and Time.
        String noteType = note.getType();
        return noteType.equals("C") || noteType.equals("T") || noteType.equals("N") || noteType.equals("U") ||
                noteType.equals("F") || noteType.equals("Q") ? "Start Time" : "Date and Time";
    }

    @Override
    public void onItemSelected(Object object) {
        // Single-choice lists confirm on the first pick: the item is queued and committed right
        // away.
        mSelectedOptions.add(object);
        confirmClicked(null);
    }

    /**
     * mCalendar is captured on the first call and later serves as today in onChangeMonth. Each
     * call makes a new Caldroid fragment, either restored from saved state, which may also reopen
     * the row picker, or given arguments for the selected month, where 1 is added because
     * Calendar.MONTH starts at 0.
     */
    private void insertCalendar(Bundle savedInstanceState) {
        if (mCalendar == null)
            mCalendar = Calendar.getInstance();

        final Calendar calendar = Calendar.getInstance();

        if (mSelectedDate == null)
            mSelectedDate = mCalendar.getTime();

        calendar.setTime(mSelectedDate);
        mCaldroidFragment = new AltaRexCaldroidFragment();

        if (savedInstanceState != null) {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");

            if (showingFragment) {
                createFragment(null);
            }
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

        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(final Date date, View view) {
                Calendar selectedDate =  Calendar.getInstance();
                selectedDate.setTime(mSelectedDate);
                int month = getSelectedMonth();
                mSelectedDate = date;
                addTimeToDate();
                selectedDate.setTime(mSelectedDate);

                if (selectedDate.get(Calendar.MONTH) == month) {
                    selectDate(new HashMap<String, Object>() {{
                        put("date", Constants.monthDateYearFormatter.format(date));
                        put("view", view);
                    }});
                }
                mCaldroidFragment.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // getSelectedMonth starts at 0, so 1 is added to compare with the month this
                // listener receives. On a change mSelectedDate becomes today's day when the shown
                // month and year are today's, else the 1st. Example: if mCalendar is day 9 of
                // month 3, moving to month 4 gives 04/01/year and back to month 3 of that year
                // gives 03/09/year; the time of day is dropped.
                int oldMonth = getSelectedMonth() + 1;
                int realMonth = mCalendar.get(Calendar.MONTH) + 1;
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                int realYear = mCalendar.get(Calendar.YEAR);

                if (oldMonth != month) {
                    String monthString;
                    String dayString;

                    if (month < 10)
                        monthString = "0" + month;
                    else monthString = Integer.toString(month);

                    if (day < 10)
                        dayString = "0" + day;
                    else dayString = Integer.toString(day);

                    dayString = month != realMonth || year != realYear? "01" : dayString;
                    String selectedDay = monthString + "/" + dayString + "/" + year;

                    try {
                        mSelectedDate = Constants.monthDateYearFormatter.parse(selectedDay);
                    } catch (ParseException e) {
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                }
            }
        };
        mCaldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Returns the Calendar.MONTH of mSelectedDate, counted from 0.
     */
    private int getSelectedMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate);

        return calendar.get(Calendar.MONTH);
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Clears the highlight on the remembered cell when it has a view, highlights the new one and
     * remembers it. The map holds the date as monthDateYearFormatter text and the cell view.
     */
    public void selectDate(HashMap<String, Object> nextView) {
        if (previousView != null && previousView.containsKey("view") && previousView.get("view") != null)
            toggleDate(false, previousView);

        toggleDate(true, nextView);

        previousView = nextView;
    }

    /**
     * Replaces the remembered cell without changing any highlight.
     */
    public void setPreviousView(HashMap<String, Object> previousView) {
        this.previousView = previousView;
    }

    /**
     * A selected cell shows the orange circle with white text and underline; a deselected cell
     * hides the circle and uses orange for today and black for other days. Today is compared as
     * monthDateYearFormatter text, so the time of day does not matter.
     */
    public void toggleDate(boolean selected, HashMap<String, Object> nextHash) {
        View nextView = (View) nextHash.get("view");

        String today = Constants.monthDateYearFormatter.format(Calendar.getInstance().getTime());
        boolean isToday = nextHash.get("date").equals(today);

        int color = ContextCompat.getColor(this, selected ? R.color.white : isToday ? R.color.orange : R.color.black);

        ImageView orangeCircle = (ImageView) nextView.findViewById(R.id.orange_circle);
        orangeCircle.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        TextView dateTextView = (TextView) nextView.findViewById(R.id.dateTextView);
        dateTextView.setTextColor(color);
        View dateUnderline = nextView.findViewById(R.id.dateUnderline);
        dateUnderline.setBackgroundColor(color);
    }

    private void addTimeToDate() {
        CalendarFragment calendarFragment = (CalendarFragment) this.getFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT);
        // Only the day part of mSelectedDate is kept; the time text is appended and the pair is
        // parsed with calendarFragmentFormatter.
        String date = Constants.monthDateYearFormatter.format(mSelectedDate);

        try {
            // A time restored from saved state wins over the open fragment's time, once: the
            // reopened fragment then shows it. With neither present this dereferences null. A
            // parse failure leaves mSelectedDate unchanged.
            mSelectedDate = Constants.calendarFragmentFormatter.parse(date + " " + (tempTime == null? calendarFragment.getSelectedTime() : tempTime));
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        tempTime = null;
    }

    /**
     * Returns meridian text, so a picked date is stored in the note in display form, unlike the
     * seconds form setupDates writes; setupDates and convertDate accept both.
     */
    private String parseSelectedDate() {
        addTimeToDate();
        return Constants.monthDateYearMeridian.format(mSelectedDate);
    }

    // Apply changes and close fragment
    public void confirmClicked(View view) {
        // A confirm from the phone fragment also reads its other-number field, found two parents
        // above the button; a From tag sends the typed number to tempCalledFrom, else to
        // tempCalled, and queues it as the pick.
        if (view != null && openedFragmentTag != null && openedFragmentTag.equals(PHONE_OPTIONS_FRAGMENT)) {
            RelativeLayout layout = (RelativeLayout) view.getParent().getParent();
            EditText numberEditText = (EditText) layout.findViewById(R.id.other_number_edit_text);

            if (numberEditText != null) {
                boolean from = numberEditText.getTag().toString().equals("From");
                if (from) {
                    tempCalledFrom = numberEditText.getText().toString();
                    mSelectedOptions.add(tempCalledFrom);
                } else {
                    tempCalled = numberEditText.getText().toString();
                    mSelectedOptions.add(tempCalled);
                }

                hideKeyboard(numberEditText);
            }
        }
        // Calendar rows commit even with nothing queued, because the picked date lives in
        // mSelectedDate; the queue is cleared after each commit.
        if ((openedFragmentTag != null && openedFragmentTag.equals(CALENDAR_FRAGMENT)) || mSelectedOptions.size() > 0) {
            commitSelection(mSelectedOptions);
            mSelectedOptions.clear();
        }
        // The fragment stays open when validation fails, for example when the end falls before the
        // start; validateNote shows the alert.
        if (validateNote(false))
            closeFragment();
    }

    // Default date to use if no date information is sent from the server
    private void setupDates() {
        Calendar calendar = Calendar.getInstance();
        Date date;

        // When adding a phone call in progress, leave End Date null and set Start Date
        if (phoneCall) {
            date = calendar.getTime();
            note.setStartDate(Constants.monthDateYearSecondsFormatter.format(date));
            // A call already made from the dialer (setEndDate) ends now. Otherwise a null end shows
            // as an empty end field, and validation blocks confirming until the call's end is stamped.
            note.setEndDate(bundle.getBoolean("setEndDate") ? note.getStartDate() : null);
        } else if (Constants.isNull(note.getStartDate())) {
            // Notes without a start, such as new notes made outside a call, get both start and end
            // set to now.
            date = calendar.getTime();
            note.setStartDate(Constants.monthDateYearSecondsFormatter.format(calendar.getTime()));
            note.setEndDate(Constants.monthDateYearSecondsFormatter.format(calendar.getTime()));
        }
        else {
            // The end is reset to the start when it is empty, equals this default text, or belongs
            // to a new note.
            String defaultDate = "01/01/1900 00:00:00";

            // The start may be in seconds form or, after a calendar pick, in meridian form; it is
            // saved again in seconds form, and unreadable text becomes now.
            try {
                date = Constants.monthDateYearSecondsFormatter.parse(note.getStartDate());
            } catch (ParseException e) {
                try {
                    date = Constants.monthDateYearMeridian.parse(note.getStartDate());
                } catch (ParseException ex) {
                    date = calendar.getTime();
                    Log.d(LOG_TAG, "Parse Exception: " + ex);
                }
            }

            calendar.setTime(date);
            note.setStartDate(Constants.monthDateYearSecondsFormatter.format(calendar.getTime()));

            if (newNote || Constants.isNull(note.getEndDate()) || note.getEndDate().equals(defaultDate))
                note.setEndDate(Constants.monthDateYearSecondsFormatter.format(calendar.getTime()));
        }

        setupTextFields();
    }

    /**
     * Turns seconds-form text into meridian display text; null gives an empty field, and text that
     * does not parse, such as meridian text, comes back unchanged.
     */
    private String convertDate(String date) {
        if (date == null)
            date = "";
        else {
            try {
                date = Constants.monthDateYearMeridian.format(Constants.monthDateYearSecondsFormatter.parse(date));
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
        }
        return date;
    }

    /**
     * The SMS row shows the number called too, because an SMS note keeps its texted number in that
     * field (see row 6 in commitSelection).
     */
    private void setupTextFields() {
        createdByTextView.setText(note.getCoachName());
        noteTypeTextView.setText(Constants.getFullCommentType(note.getType()));
        noteEditText.setText(note.getMessage());
        startDateTextView.setText(convertDate(note.getStartDate()));
        endDateTextView.setText(convertDate(note.getEndDate()));
        numberCalledTextView.setText(note.getNumberCalled());
        numberSMSTextView.setText(note.getNumberCalled());
        numberCalledFromTextView.setText(note.getNumberCalledFrom());

        // A call without a number already dialed opens the call prompt as soon as the fields are
        // filled.
        if (phoneCall && !bundle.containsKey("numberDialed")) {
            callNumber(null);
        }
    }

    /**
     * A last date from the extras is shown as given; otherwise only a single recipient triggers a
     * request, whose reply reaches determineLastDate. setupDates runs before the five optional
     * rows are hidden and the type's rows are shown.
     */
    private void adjustRows() {
        if (bundle.containsKey("lastCallDate")) {
            lastNoteDateTextView.setVisibility(View.VISIBLE);
            lastNoteDateTextView.setText(bundle.getString("lastCallDate"));
        } else if (mSelectedRecipients.size() == 1) {
            Player player = mSelectedRecipients.get(0);
            InteractionData noteData = new InteractionData(getApplicationContext(), this, Constants.GET_LAST_COMMENT_DATE_URL);
            noteData.GetLastCommentDate(player.getReceiverID(), player.getReceiverType(), note.getType());
            noteData.execute();
        }

        setupDates();

        numberCalledRelativeLayout.setVisibility(View.GONE);
        numberCalledFromRelativeLayout.setVisibility(View.GONE);
        startRelativeLayout.setVisibility(View.GONE);
        endRelativeLayout.setVisibility(View.GONE);
        numberTextRelativeLayout.setVisibility(View.GONE);

        // C and T show both numbers and both dates; N, F and U show both dates; Q shows the start
        // and the texted number; any other type shows only the start.
        switch (note.getType()) {
            case "C":
            case "T":
                numberCalledRelativeLayout.setVisibility(View.VISIBLE);
                numberCalledFromRelativeLayout.setVisibility(View.VISIBLE);
                startRelativeLayout.setVisibility(View.VISIBLE);
                endRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case "N":
            case "F":
            case "U":
                startRelativeLayout.setVisibility(View.VISIBLE);
                endRelativeLayout.setVisibility(View.VISIBLE);
                break;
            case "Q":
                startRelativeLayout.setVisibility(View.VISIBLE);
                numberTextRelativeLayout.setVisibility(View.VISIBLE);
                break;
            default:
                startRelativeLayout.setVisibility(View.VISIBLE);
                break;
        }

        startDateHeaderTextView.setText(startTimeText());
    }

    // Disregard any changes and close fragment
    public void cancelClicked(View view) {
        // Hides the keyboard when the tap came from the phone fragment's other-number area;
        // pending picks are dropped without being committed.
        if (view != null) {
            RelativeLayout layout = (RelativeLayout) view.getParent().getParent();
            EditText numberEditText = (EditText) layout.findViewById(R.id.other_number_edit_text);

            if (numberEditText != null)
                hideKeyboard(numberEditText);
        }

        mSelectedOptions.clear();
        closeFragment();
    }

    /**
     * Does nothing when no fragment is open; otherwise removes it by tag, shows the save action
     * again and forgets the tag.
     */
    private void closeFragment() {
        if (openedFragmentTag != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragmentManager.findFragmentByTag(openedFragmentTag));
            fragmentTransaction.commit();
            toggleMenuItems(true);
            openedFragmentTag = null;
        }
    }

    // Commit latest change that was made to respective TextView
    private void commitSelection(ArrayList<Object> changes) {
        // The last queued pick is used as text, except for row 1, which takes the first pick as a
        // StaffMember.
        int selection = selectedView;
        String change = null;

        if (selection != 1 && changes.size() > 0)
            change = changes.get(changes.size() - 1).toString();

        switch (selection) {
            case 0:
                // The display name is mapped to a code, then setupActivity reruns the compliance
                // check and row layout for the new type.
                note.setType(Constants.getCommentAbbreviation(change));
                // The rows set up again below show the note's message, so the typed text is kept.
                note.setMessage(noteEditText.getText().toString());
                noteTypeTextView.setText(change);
                setupActivity(mSelectedRecipients.get(0).getReceiverType());
                break;
            case 1:
                StaffMember staffMember = (StaffMember) changes.get(0);
                note.setCoachName(staffMember.getName());
                note.setCoachOrStaffID(staffMember.getCoachOrStaffID());
                createdByTextView.setText(note.getCoachName());
                break;
            case 2:
                note.setNumberCalled(change);
                numberCalledTextView.setText(note.getNumberCalled());

                // During a call, choosing a new number opens the call prompt for it.
                if (phoneCall)
                    callNumber(null);
                break;
            case 3:
                note.setNumberCalledFrom(change);
                numberCalledFromTextView.setText(note.getNumberCalledFrom());
                break;
            case 4:
                // Picking a start also moves the end to the same moment; the end can then be set
                // on its own.
                note.setStartDate(parseSelectedDate());
                note.setEndDate(note.getStartDate());
                startDateTextView.setText(note.getStartDate());
                endDateTextView.setText(note.getEndDate());
                break;
            case 5:
                note.setEndDate(parseSelectedDate());
                endDateTextView.setText(note.getEndDate());
                break;
            case 6:
                note.setNumberCalled(change);
                numberSMSTextView.setText(note.getNumberCalled());
                break;
        }
    }

    // Present the date of the most recent comment of this type that was logged for this player; date will show on Note Details View
    private void determineLastDate(String result) {
        // An empty reply hides the label. Otherwise it reads Last, the full type name, Note only
        // for type Y, a colon and the reply text.
        if (result.length() > 0) {
            lastNoteDateTextView.setVisibility(View.VISIBLE);

            String noteType = note.getType();
            String suffix = noteType.equals("Y")? " Note" : "";

            String dateText = "Last " + Constants.getFullCommentType(noteType) + suffix + ": " + result;
            lastNoteDateTextView.setText(dateText);

        } else lastNoteDateTextView.setVisibility(View.GONE);
    }

    // Configure the amount of players that cannot have the selected Note Type logged for him/her
    private void setWarningString() {
        // Example: 1 flagged player gives 1 recruit - the type's phrase - to sophomores or
        // freshmen with a Remove this recruit button; 3 give 3 recruits and Remove these recruits.
        // An empty list hides the banner and the button.
        boolean hideWarningView = mViolationPlayers.size() == 0;
        RelativeLayout warningViewRelativeLayout = (RelativeLayout) findViewById(R.id.warning_relative_layout);
        warningViewRelativeLayout.setVisibility(hideWarningView ? View.GONE : View.VISIBLE);
        Button removeButton = (Button) findViewById(R.id.remove_button);
        removeButton.setVisibility(hideWarningView ? View.GONE : View.VISIBLE);

        if (!hideWarningView) {
            int numberInTrouble = mViolationPlayers.size();
            boolean isPlural = numberInTrouble != 1;
            String classifier = isPlural ? "recruits" : "recruit";
            String isThese =  isPlural ? "these " : "this ";

            String warningDetails = "to sophomores or freshmen";
            String warningString = numberInTrouble + " " + classifier + " - " + violationCommentText(note.getType()) + " " + warningDetails;
            warningTextView.setText(warningString);

            String removeString = "Remove " + isThese + classifier;

            removeButton.setPaintFlags(removeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            removeButton.setText(removeString);
        }
    }

    // Remove current recipients with comment type violations by user
    public void removeRecipientsWithWarnings(View view) {
        // Flagged players are removed from the recipients by equality, then setupNameView reruns
        // setup for those left, which can start a new compliance check or leave the screen when
        // none remain.
        hideWarningView();
        // The rows set up again for the remaining recipients show the note's message.
        note.setMessage(noteEditText.getText().toString());

        for (Player player : mViolationPlayers) {
            mSelectedRecipients.remove(player);
        }

        setupNameView();
    }

    // Hide warning view; hide warning view on completion of removing recipients with comment type violations
    private void hideWarningView() {
        ((RelativeLayout) findViewById(R.id.warning_relative_layout)).setVisibility(View.GONE);
    }

    // Violation text for the given comment type
    private String violationCommentText(String commentType) {
        // Maps a type code to the phrase used in the warning; O and L share one phrase and an
        // unknown code gives an empty string.
        String violationText;

        switch (commentType) {
            case "Y":
                violationText = "cannot send General note";
                break;
            case "I":
                violationText = "cannot send Incoming Call note";
                break;
            case "C":
                violationText = "cannot Call Out";
                break;
            case "T":
                violationText = "cannot send Voicemail";
                break;
            case "M":
                violationText = "cannot send Postal Mail";
                break;
            case "E":
                violationText = "cannot send Incoming Email note";
                break;
            case "O":
            case "L":
                violationText = "cannot send Email";
                break;
            case "N":
                violationText = "cannot make Official Visit";
                break;
            case "U":
                violationText = "cannot make Unofficial Visit";
                break;
            case "F":
                violationText = "cannot contact Off-Campus";
                break;
            case "V":
                violationText = "cannot send Evaluation";
                break;
            case "Q":
                violationText = "cannot send SMS";
                break;
            case "D":
                violationText = "cannot send Duty";
                break;
            default:
                violationText = "";
                break;
        }

        return violationText;
    }

    // Check for missing information
    private boolean validateNote(boolean saving) {
        // Empty or unreadable dates count as now. Only the first failing check alerts, in this
        // order: missing start, missing end while the end row shows, start after end, and, only
        // when saving, an empty description for types other than C and T.
        boolean valid = false;
        String startDateString = startDateTextView.getText().toString();
        String endDateString = endDateTextView.getText().toString();
        Date now = Calendar.getInstance().getTime();
        Date startDate = now;
        Date endDate = now;
        String noteType = note.getType();

        if (!Constants.isNull(startDateString)) {
            try {
                startDate = Constants.monthDateYearMeridian.parse(startDateString);
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
        }

        if (!Constants.isNull(endDateString)) {
            try {
                endDate = Constants.monthDateYearMeridian.parse(endDateString);
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
        }

        if (Constants.isNull(startDateString))
            showAlert(null, "Please select a start date", this);
        else if (endRelativeLayout.getVisibility() == View.VISIBLE && Constants.isNull(endDateString))
            showAlert(null, "Please select an end date", this);
        else if (startDate.after(endDate)) {
            showAlert(null, "End date should be after the start date", this);
            // The end row goes back to the value it had when the end calendar opened.
            if (previouslySelectedDate != null) {
                mSelectedDate = previouslySelectedDate;
                endDateTextView.setText(Constants.monthDateYearMeridian.format(mSelectedDate));
            }
        }
        else if (saving && noteEditText.getText().length() == 0 && !noteType.equals("C") && !noteType.equals("T"))
            showAlert(null, "Please add note description", this);
        else {
            // With saving false this only confirms the fields, letting confirmClicked close the
            // fragment.
            if (saving)
                saveNote();

            valid = true;
        }

        return valid;
    }

    private void populateWarningMessage(String warningMessage) {
        // Empty text per Constants.isNull hides the banner; either way the rows are set up next.
        if (!Constants.isNull(warningMessage)) {
            ((RelativeLayout) findViewById(R.id.warning_relative_layout)).setVisibility(View.VISIBLE);
            warningTextView.setText(warningMessage);
        } else
            hideWarningView();

        adjustRows();
    }

    // Alert user that he/she is about to call a number from a device
    public void callNumber(View view) {
        // The dialog title shows the number to dial, read from the number-called row. Cancel still
        // stamps the end time as now.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(numberCalledTextView.getText().toString());
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkOutgoingCallPermission();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setEndDateToNow();
                dialogInterface.dismiss();
            }
        });
        alertDialog.show();
    }

    private void placeCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + numberCalledTextView.getText().toString()));
        // Set before starting the dialer so the next onResume stamps the end time; a
        // SecurityException when the call permission is not held is only logged.
        callInProgress = true;

        try {
            startActivity(intent);
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "Security Exception: " + e);
        }
    }

    private void checkOutgoingCallPermission() {
        // Request any permissions that are not yet granted, otherwise place the call

        List<String> permissions = new ArrayList<>();

        addPermission(permissions, Manifest.permission.CALL_PHONE);
        addPermission(permissions, Manifest.permission.READ_PHONE_STATE);

        // When a request is needed the call is placed later, from onRequestPermissionsResult.
        if (permissions.size() > 0)
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                REQUEST_CODE_ASK_CALL);

        else
            placeCall();
    }

    /**
     * Adds the permission to the list when it is not yet granted; returns false only for such a
     * permission with no rationale to show.
     */
    private boolean addPermission(List<String> permissionList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL:
                // Both permissions start as granted, so one left out of the request because it was
                // already granted does not block the call. Example: only CALL_PHONE requested and
                // granted leaves READ_PHONE_STATE at its default, and the call is placed.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Place the call only when both permissions are granted
                if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    placeCall();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Asynchronously send interaction requests and handle their responses
    public class InteractionData extends GetInteractionData {

        public InteractionData(Context context, Context activityContext, String url) {
            super(context, activityContext, url);
        }

        /**
         * After the base execute, starts a ProcessData download whose onPostExecute handles the
         * reply on the activity.
         */
        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        /**
         * Dispatches on the reply's top-level key, checked in the order Result, StaffList,
         * WarningMessageList, PlayerIdsList; a null reply is ignored. A Result of 1 closes the
         * screen with a toast, and any other Result text is shown as the last-note date.
         */
        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                if (webData != null) {
                    if (webData.has("Result")) {
                        try {
                            JSONArray resultArray = webData.getJSONArray("Result");
                            // Only the first entry of the Result array is read.
                            JSONObject resultObject = resultArray.getJSONObject(0);
                            String result = resultObject.getString("result");

                            if (result.equals("1")) {
                                onBackPressed();
                                Toast.makeText(AddEditNoteActivity.this.context, "Nice Save!", Toast.LENGTH_SHORT).show();
                            } else
                                determineLastDate(result);
                        } catch (JSONException e) {
                            Log.d(AddEditNoteActivity.this.LOG_TAG, "JSON Exception: " + e);
                        }
                    } else if (webData.has("StaffList")) {
                        // Staff arrive first and trigger the player-details request.
                        AddEditNoteActivity.this.mStaffMembers = getStaffMembers();
                        fetchPlayerData();
                    }
                    else if (webData.has("WarningMessageList"))
                        populateWarningMessage(getWarningMessage());
                    else if (webData.has("PlayerIdsList")) {
                        // An empty violation list hides the warning left from an earlier type.
                        AddEditNoteActivity.this.mViolationPlayers = getPlayersWithViolation();
                        setWarningString();
                        adjustRows();
                    }
                }
            }
        }
    }

    // Asynchronously download player data to populate menu options (phone numbers)
    public class PlayerData extends GetPlayerData {

        public PlayerData(Context context, Context activityContext, String url) {
            super(context, activityContext, url);
        }

        @Override
        public void execute() {
            // After the base execute, starts a ProcessData download that handles the
            // player-details reply.
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                // On PlayerDetails, the contact and cell numbers are formatted into a new map
                // keyed like the coach map, then setupDetailView builds the note.
                if (webData != null && webData.has("PlayerDetails")) {
                    AddEditNoteActivity.this.playerDetail = getPlayerDetail();
                    AddEditNoteActivity.this.mPlayerPhoneNumbers = new LinkedHashMap<>();
                    AddEditNoteActivity.this.mPlayerPhoneNumbers.put(CONTACT_NUMBER, formatPhoneNumber(AddEditNoteActivity.this.playerDetail.getContactNumber()));
                    AddEditNoteActivity.this.mPlayerPhoneNumbers.put(CELL_NUMBER, formatPhoneNumber(AddEditNoteActivity.this.playerDetail.getCellPhoneNumber()));
                    setupDetailView();
                }
            }
        }
    }

    // Used to detect when a call ends so important values can be set on a phone call in progress
    public class CustomPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only an idle state with a non-empty number counts, and only once the note exists, so
            // the end time is stamped when a call with a reported number ends.
            if (incomingNumber!=null && incomingNumber.length() > 0 && state == TelephonyManager.CALL_STATE_IDLE) {
                if (note != null) {
                    setEndDateToNow();
                }
            }
        }
    }
}
