/*
 * Edits one player's dynamic profile fields and sends the changes to the server. onCreate flattens
 * the sectioned traits held by ProfileActivity.mEditFields into playerTraits, drops read-only
 * fields that depend on the player type, records where each section header starts, and hands both
 * lists to an EditFragment. The save menu item checks every answer against its validation code,
 * and edit_save turns the traits into a JSON body that the inner PlayerList posts. Archive and
 * delete post to other URLs, and postCalling, run when any of these requests finishes, uses
 * back_to_profile to choose between the profile screen and the player list. A calendar overlay
 * writes a picked date into the row and trait that opened it, HighSchoolList feeds school search
 * results back to the fragment's adapter, and fillIn copies a chosen school's address into the
 * traits that share that school field's ID, or clears it from them.
 */
package com.altarex.presentations.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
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
import com.altarex.presentations.adapters.AttachmentFragmentListItem;
import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.adapters.SearchAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.fragment.EditFragment;
import com.altarex.presentations.interfaces.CalendarShowAndClose;
import com.altarex.presentations.models.HighSchool;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.models.Position;
import com.altarex.presentations.requests.GetHighSchoolData;
import com.altarex.presentations.requests.GetPlayerData;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.AltaRexCaldroidFragment;
import com.altarex.presentations.utils.Validations;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements CalendarShowAndClose, and onCreate passes this activity to the EditFragment
 * through setmContext.
 */
public class EditProfileActivity extends BaseActivity implements CalendarShowAndClose
{
    /**
     * Tag for the debug logs written when a calendar date string fails to parse in onChangeMonth
     * or addTimeToDate.
     */
    private final String LOG_TAG = AddEditDutyActivity.class.getSimpleName();
    /**
     * Sections of traits keyed by section name. The LinkedHashMap keeps insertion order, which
     * fixes both the order of the section headers and the order of the flattened playerTraits
     * list.
     */
    private LinkedHashMap<String, ArrayList<PlayerTrait>> mTraits;
    private ArrayList<Object> mSelectedOptions = new ArrayList<Object>();
    /**
     * Player ID from the "ID" extra; it is sent as playerID in the update, archive and delete
     * requests and handed back to ProfileActivity.
     */
    String mID = "";

    /**
     * One-letter player type from the "TYPE" extra. It picks the title, decides which read-only
     * fields are hidden, and is sent as playerType.
     */
    String mType = "";
    /**
     * Read from saved preferences under "sportID". edit_save runs it through Integer.parseInt, so
     * a non-numeric value throws NumberFormatException there, which the JSONException handler does
     * not catch.
     */
    String mSportID = "";
    /**
     * Kept from onCreateOptionsMenu because hideOrShow looks items up in it, so the menu must
     * exist before that callback runs.
     */
    private Menu mMenu;

    SharedPreferences sharedPref;

    /**
     * The list fragment that owns the editable rows. Save, date confirmation, school results,
     * changeEdit and fillIn all reach the rows and traits through it, so each assumes onCreate
     * created it.
     */
    EditFragment firstFragment;

    ArrayList<AttachmentFragmentListItem> attachmentFragmentListItems;
    /**
     * Flat list of editable traits in display order. onCreate fills it, onSaveInstanceState stores
     * it, and save and edit_save replace it with the fragment's getNewTraits before using it.
     */
    ArrayList<PlayerTrait> playerTraits;

    /**
     * The school lookup most recently started by getSchoolNames; dataFetched reads its results. A
     * newer lookup replaces the reference.
     */
    HighSchoolList mHigh;
    ArrayList<HighSchool> highSchools = new ArrayList<>();


    /**
     * Row and index passed to the latest getSchoolNames call, kept so dataFetched can return the
     * results to the same row. A second search before the first finishes overwrites both.
     */
    EditAdapter.ViewHolder viewHolder;
    int trait;

    /**
     * The request most recently started for update, archive or delete.
     */
    PlayerList mPlayer;

    /**
     * Tells postCalling where to go once a request finishes: true after a save (back to the
     * profile), false after archive or delete (to the player list).
     */
    boolean back_to_profile = false;

    /**
     * Row and trait that opened the calendar; parseSelectedDate writes the chosen date into both
     * when the user confirms.
     */
    EditAdapter.ViewHolder dateHolder;
    PlayerTrait playerT;

    int day;
    int month;
    int year;

    /**
     * Builds the trait list and section headers, then attaches the EditFragment. On recreation the
     * saved trait list is reused, but the headers are always rebuilt from mTraits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Read from a static field on ProfileActivity, so that activity must have loaded the
        // traits before this one starts.
        mTraits = ProfileActivity.mEditFields.getAllTraits();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSportID = getSavedPreferenceData("sportID");
        // The intent must carry "ID" and "TYPE". getExtras() returns null when there are no
        // extras, and a switch on a null mType throws NullPointerException.
        Bundle extras = getIntent().getExtras();
        mID = extras.getString("ID");
        mType = extras.getString("TYPE");


        // Only R, O, A and C set a title; any other type keeps the default title.
        switch (mType)
        {
            case "R":
                this.setTitle("Edit Recruit");
                break;
            case "O":
                this.setTitle("Edit Roster");
                break;
            case "A":
                this.setTitle("Edit Alumni");
                break;
            case "C":
                this.setTitle("Edit Contact");
                break;
            default:
                break;
        }

        attachmentFragmentListItems = new ArrayList<AttachmentFragmentListItem>();
        playerTraits = new ArrayList();
        // True when the trait list has to be built from mTraits. It is false after a restore,
        // which keeps the list stored by onSaveInstanceState.
        boolean fresh = true;

        if (savedInstanceState != null)
        {
            playerTraits = (ArrayList<PlayerTrait>) savedInstanceState.getSerializable("Playertrait");
            fresh = false;
        }
        List<SectionAdapter.Section> sections =
                new ArrayList<SectionAdapter.Section>();

        // Running index into the flattened playerTraits list at which the next section header is
        // placed.
        int count = 0;
        for (Map.Entry<String, ArrayList<PlayerTrait>> entry : mTraits.entrySet())
        {
            String sectionName = entry.getKey();
            // The "Priority Fields" section gets no header, contributes no traits, and does not
            // advance count.
            if (!sectionName.equals("Priority Fields"))
            {

                sections.add(new SectionAdapter.Section(count, sectionName));
                // In the General section, count is reduced by the number of field names the filter
                // below drops for this type: four for R, A and O, two for the others. This keeps
                // the headers in step with playerTraits only when those fields all sit in General.
                // Example: a recruit whose General section has 12 traits puts the next header at
                // index 8. For a contact with the same section, the next header is at 10.
                if(sectionName.equals("General"))
                {
                    if(mType.equals("R") || mType.equals("A") || mType.equals("O"))
                    {
                        //subtracts 4 from the count for the beginning of the next section
                        count += entry.getValue().size() - 4;
                    }
                    else
                    {
                        //subtracts 2 from the count for the beginning of the next section
                        count += entry.getValue().size() - 2;
                    }

                }
                else
                {
                    count += entry.getValue().size();
                }


                // Skipped after a restore, so the saved list is not appended to a second time.
                if(fresh)
                {
                   for(PlayerTrait playerTrait : mTraits.get(sectionName))
                   {
                       if(mType.equals("R") || mType.equals("A") || mType.equals("O"))
                       {
                           // For R, A and O types, the four creation and contact-history fields
                           // are left out of the editable list; the other types lose only the
                           // last-contact and last-email fields.
                           if (!playerTrait.getFieldName().equals("Created By") && !playerTrait.getFieldName().equals("Registration Date") && !playerTrait.getFieldName().equals("Last Contact Date") && !playerTrait.getFieldName().equals("Last Email"))
                               playerTraits.add(playerTrait);
                       }
                       else
                       {
                           if(!playerTrait.getFieldName().equals("Last Contact Date") && !playerTrait.getFieldName().equals("Last Email"))
                           playerTraits.add(playerTrait);
                       }
                   }

                }
            }


        }


        // The fragment is only created when the layout has the container. Every later use of
        // firstFragment assumes this branch ran.
        if (findViewById(R.id.fragment_container) != null)
        {

            firstFragment = new EditFragment();

            firstFragment.setSections(sections);
            firstFragment.setmTraits(playerTraits);
            firstFragment.setmContext(this);
            // replace() swaps in the new fragment even when one was restored into the container,
            // so the restored fragment never shows its own list.
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, firstFragment).commit();
        }



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        // Kept so hideOrShow can toggle the cancel and save items later.
        mMenu = menu;
        return true;
    }

    /**
     * Cancel returns to the profile without sending anything. Save validates every trait and
     * either calls edit_save or shows an alert. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean handled = true;
        // Each failed check overwrites this, so the alert shows only the message from the last
        // failing trait in list order.
        String message = "";

        int id = item.getItemId();

        if (id == R.id.action_edit_cancel)
        {
            showProfileActivity();
        } else if (id == R.id.action_edit_save)
        {
            boolean serialize = true;
            // Pulls the current edits out of the fragment before checking them; edit_save pulls
            // them again before building the request.
            playerTraits = firstFragment.getNewTraits();
            // Every trait is checked even after one fails; serialize only decides at the end
            // whether to save or alert.
            for(int i = 0; playerTraits.size() > i; i++)
            {
                PlayerTrait trait = playerTraits.get(i);
                // -1 and -2 are the first and last name fields
                if((trait.getGeneralID().equals("-1") || trait.getGeneralID().equals("-2")) && trait.getAnswer().equals(""))
                {
                    message = "Please set a first and last name";
                    serialize = false;
                }
                // The validation code selects the check. Each branch skips answers for which
                // Constants.isNull is true, so an empty optional field never blocks a save; only
                // the name fields are required.
                if(trait.getValidation().equals("E"))
                {
                    if(!Constants.isNull(trait.getAnswer()))
                    {
                        if (!Validations.validEmailAddress(trait.getAnswer()))
                        {
                            message = "Email is invalid ";
                            serialize = false;
                        }
                    }

                }
                else if(trait.getValidation().equals("A"))
                {
                    if (!Constants.isNull(trait.getAnswer()))
                    {
                        if (!Validations.validAlphanumeric(trait.getAnswer()))
                        {
                            message = "Alphanumeric Entry invalid ";
                            serialize = false;
                        }
                    }
                }
                else if(trait.getValidation().equals("D"))
                {
                    if (!Constants.isNull(trait.getAnswer()))
                    {
                        if (!Validations.validDate(trait.getAnswer()))
                        {
                            message = "Date Entry Invalid ";
                            serialize = false;
                        }
                    }
                }
                else if (trait.getValidation().equals("N"))
                {
                    if (!Constants.isNull(trait.getAnswer()))
                    {

                        // Number fields get an extra check for three general IDs, and validNumber
                        // below then runs on every number answer, so a phone number has to pass
                        // both validPhoneNumber and validNumber.
                        if (trait.getGeneralID().equals("-12"))
                        {
                            // Grad year needs exactly four characters, so "20" fails here, and a
                            // four-character answer still has to pass validNumber.
                            if (!(trait.getAnswer().length() == 4))
                            {
                                message = "Grad Year Invalid ";
                                serialize = false;
                            }
                        }
                        else if(trait.getGeneralID().equals("-9"))
                        {
                            if (!Validations.validPhoneNumber(trait.getAnswer()))
                            {
                                message = "Contact Number Entry Invalid ";
                                serialize = false;
                            }
                        }
                        else if (trait.getGeneralID().equals("-10"))
                        {
                            if (!Validations.validPhoneNumber(trait.getAnswer()))
                            {
                                message = "Cell Phone Number Entry Invalid ";
                                serialize = false;
                            }
                        }
                        if (!Validations.validNumber(trait.getAnswer()))
                        {
                            message = "Number Entry Invalid ";
                            serialize = false;
                        }

                    }
                }
                else if(trait.getValidation().equals("S"))
                {
                    if (!Constants.isNull(trait.getAnswer()))
                    {
                        if (!Validations.validString(trait.getAnswer()))
                        {
                            message = "Text Entry Invalid ";
                            serialize = false;
                        }
                    }
                }
                else if(trait.getValidation().equals("L") || trait.getFieldType().equals("L"))
                {
                    if (!Constants.isNull(trait.getAnswer()))
                    {
                        if (!Validations.validUrl(trait.getAnswer()))
                        {
                            message = "Url Entry Invalid";
                            serialize = false;
                        }
                    }
                }
                else if(trait.getValidation().equals("R"))
                {
                    if (!Constants.isNull(trait.getAnswer()))
                    {
                        if (!Validations.validRichText(trait.getAnswer()))
                        {
                            message = "Rich Text Entry Invalid ";
                            serialize = false;
                        }
                    }

                }
            }
            // Any single failure stops the save, and the user keeps editing.
            if(serialize)
            {
                edit_save();
            }
            else
            {
                // Empty title; the body is the last failure message.
                showAlert("", message, this);

            }

        }
        else
            {
            // Items this screen does not handle go to the superclass.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Saves the current trait list so onCreate can restore it instead of rebuilding it from
     * mTraits. The list lives in the Bundle as a Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putSerializable("Playertrait", playerTraits);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds one JSON entry per field, each with Answer, FieldID, FieldType and GeneralID, and
     * wraps the entries with the sport, player ID and type. It then posts the body through
     * PlayerList to the update URL and sets back_to_profile so the finished request returns to the
     * profile.
     */
    public void edit_save()
    {
        playerTraits = firstFragment.getNewTraits();
        JSONArray innerArrays = new JSONArray();
        try
        {
            for (int i = 0; i < playerTraits.size(); i++)
            {
                PlayerTrait trait = playerTraits.get(i);

                // A school field ("Z") takes the eight traits that follow it in list order and
                // joins all nine answers with ';' into one entry. The loop index moves past them,
                // so they are not sent as separate entries. Example: answers "Central", "1 Main",
                // "", "", "Springfield", "IL", "62701", "USA", "1234" give "Central;1
                // Main;;;Springfield;IL;62701;USA;1234". Fewer than eight following traits throws
                // IndexOutOfBoundsException, which the JSONException handler does not catch.
                if (trait.getFieldType().equals("Z"))
                {
                    // the address parts follow the school field and are joined with ';'
                    String answer = trait.getAnswer();
                    PlayerTrait add1 = playerTraits.get(++i);
                    answer += ";" + add1.getAnswer();
                    PlayerTrait add2 = playerTraits.get(++i);
                    answer += ";" + add2.getAnswer();
                    PlayerTrait add3 = playerTraits.get(++i);
                    answer += ";" + add3.getAnswer();
                    PlayerTrait city = playerTraits.get(++i);
                    answer += ";" + city.getAnswer();
                    PlayerTrait state = playerTraits.get(++i);
                    answer += ";" + state.getAnswer();
                    PlayerTrait zip = playerTraits.get(++i);
                    answer += ";" + zip.getAnswer();
                    PlayerTrait country = playerTraits.get(++i);
                    answer += ";" + country.getAnswer();
                    PlayerTrait ceeb = playerTraits.get(++i);
                    answer += ";" + ceeb.getAnswer();

                    JSONObject jsonUser = new JSONObject();
                    jsonUser.put("Answer", answer);
                    jsonUser.put("FieldID", trait.getField_id());
                    jsonUser.put("FieldType", trait.getFieldType());
                    jsonUser.put("GeneralID", trait.getGeneralID());
                    // Putting at index length() appends the entry to the end of the array.
                    innerArrays.put(innerArrays.length(), jsonUser);
                }
                else if (trait.getFieldType().equals("C") || trait.getFieldType().equals("R"))
                {
                    if(!trait.getAnswer().equals("") && !trait.getAnswer().equals(null))
                    {
                        String answer = "";
                        // Example: answer "QB, WR" with names ["QB","RB","WR"] and positions whose
                        // IDs are ["11","12","13"] yields "11,13". Names are trimmed before
                        // lookup, and names and positions must line up index by index.
                        ArrayList<String> answers = new ArrayList<String>(Arrays.asList(trait.getAnswer().split(",")));
                        ArrayList<Position> positions = trait.getPositions();
                        ArrayList<String> names = trait.getPositionNames();
                        int index;
                        for (String answerString : answers)
                        {
                            //find out the proper ID for each one and add it to the answer
                            index = names.indexOf(answerString.trim());
                            // indexOf returns the first occurrence, so a repeated name is treated
                            // as non-last and gets a comma: "QB,QB" yields "11,11,". A name
                            // missing from getPositionNames gives index -1, and positions.get(-1)
                            // throws.
                            int endIndex = (answers.indexOf(answerString));
                            String id = positions.get(index).getID();
                            answer += id + (endIndex < (answers.size() - 1) ? "," : "");
                        }
                        JSONObject jsonUser = new JSONObject();
                        jsonUser.put("Answer", answer);
                        jsonUser.put("FieldID", trait.getField_id());
                        jsonUser.put("FieldType", trait.getFieldType());
                        jsonUser.put("GeneralID", trait.getGeneralID());
                        innerArrays.put(innerArrays.length(), jsonUser);
                    }
                    else
                    {
                        JSONObject jsonUser = new JSONObject();
                        jsonUser.put("Answer", trait.getAnswer());
                        jsonUser.put("FieldID", trait.getField_id());
                        jsonUser.put("FieldType", trait.getFieldType());
                        jsonUser.put("GeneralID", trait.getGeneralID());
                        innerArrays.put(innerArrays.length(), jsonUser);
                    }
                }
                else if (trait.getFieldType().equals("H"))
                {
                    // Example: feet "6" and inches "2" give "6.2", inches "10" gives "6.10", and
                    // both empty give "0.0".
                    String answer;
                    // height is sent as feet.inches
                    if (!trait.getFeet().equals(""))
                        answer = trait.getFeet();
                    else
                        answer = "0";
                    if (!trait.getInches().equals(""))
                        answer += "." + trait.getInches();
                    else
                        answer += ".0";


                    JSONObject jsonUser = new JSONObject();
                    jsonUser.put("Answer", answer);
                    jsonUser.put("FieldID", trait.getField_id());
                    jsonUser.put("FieldType", trait.getFieldType());
                    jsonUser.put("GeneralID", trait.getGeneralID());
                    innerArrays.put(innerArrays.length(), jsonUser);
                }
                else
                {
                    JSONObject jsonUser = new JSONObject();
                    jsonUser.put("Answer", trait.getAnswer());
                    jsonUser.put("FieldID", trait.getField_id());
                    jsonUser.put("FieldType", trait.getFieldType());
                    jsonUser.put("GeneralID", trait.getGeneralID());
                    innerArrays.put(innerArrays.length(), jsonUser);
                }
            }
            JSONObject object = new JSONObject();
            // The server receives the sport ID as a number, not a string.
            object.put("sportID", Integer.parseInt(mSportID));
            object.put("playerID", mID);
            object.put("playerType", mType);
            object.put("dynamicFields", innerArrays);

            // PlayerList.execute starts the request; when its ProcessData finishes, it calls
            // postCalling.
            mPlayer = new PlayerList(getApplicationContext(), this,
                    Constants.UPDATE_PLAYER_URL);
            mPlayer.setParameters(object.toString());
            mPlayer.execute();
            // postCalling reads this flag when the request's callback runs, so the save returns to
            // the profile.
            back_to_profile = true;

        } catch (JSONException e)
        {
            // On a JSON error, nothing is sent and back_to_profile keeps its previous value.
            Log.e("Error with JSON", "exception here: " + e);
        }

    }

    /**
     * Asks for confirmation first. On Yes, it posts only playerID and playerType to the archive
     * URL and clears back_to_profile, so the finished request opens the player list. It returns
     * true at once, before the user answers.
     */
    public boolean archive(View v)
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Archive")
                .setMessage("Do you want to archive this player?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mPlayer = new PlayerList(getApplicationContext(), EditProfileActivity.this,
                                Constants.ARCHIVE_PLAYERS_URL);
                        try
                        {
                            JSONObject object = new JSONObject();
                            object.put("playerID", mID);
                            object.put("playerType", mType);
                            mPlayer.setParameters(object.toString());
                            mPlayer.execute();
                        } catch(JSONException e)
                        {
                            Log.e("JSON ERROR",e.toString());
                        }
                        back_to_profile = false;

                    }

                })
                .setNegativeButton("No", null)
                .show();


        return true;
    }
    /**
     * Same flow as archive, but posts to the delete URL. On completion, postCalling also opens the
     * player list.
     */
    public boolean delete(View v)
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Do you want to delete this player?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mPlayer = new PlayerList(getApplicationContext(), EditProfileActivity.this,
                                Constants.DELETE_PLAYERS_URL);
                        try
                        {
                            JSONObject object = new JSONObject();
                            object.put("playerID", mID);
                            object.put("playerType", mType);
                            mPlayer.setParameters(object.toString());
                            mPlayer.execute();
                        } catch(JSONException e)
                        {
                            Log.e("JSON ERROR",e.toString());
                        }
                        back_to_profile = false;

                    }

                })
                .setNegativeButton("No", null)
                .show();


        return true;
    }

    /**
     * Reopens the profile for the same player. FLAG_ACTIVITY_CLEAR_TOP finishes the activities
     * above an existing ProfileActivity in the task, including this one, instead of stacking a new
     * copy on top.
     */
    private void showProfileActivity()
    {
        Bundle extras = new Bundle();
        extras.putString("ID", mID);
        extras.putString("TYPE", mType);
        Intent intent = new Intent(this, ProfileActivity.class).putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Runs when any PlayerList request finishes. A save returns to the profile with a toast;
     * archive and delete go to the player list.
     */
    public void postCalling()
            {

                if (back_to_profile)
                {
                    showProfileActivity();
                    Toast.makeText(this, "Nice Save!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent intent = new Intent(this, PlayersActivity.class)
                            .putExtra("TYPE", mType);
                    // NEW_TASK with CLEAR_TASK empties the task so the player list becomes its
                    // root, and Back cannot return to this screen or to the archived or deleted
                    // player's profile.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

    /**
     * Starts a school name search. The row and trait index are stored first, because dataFetched
     * uses them to route the results.
     */
    @Override
    public void getSchoolNames(String name, EditAdapter.ViewHolder vh, int i)
    {
        trait = i;
        viewHolder = vh;
        mHigh = new HighSchoolList(getApplicationContext(), this,
                Constants.GET_SCHOOL_URL, name);
        mHigh.execute();
    }

    /**
     * Runs when the school search completes. It reads the results from mHigh and passes them to
     * the fragment's adapter along with the stored row and index.
     */
    public void dataFetched()
    {
        highSchools = mHigh.getHighSchools();
        firstFragment.getAdapter().passHighSchools(highSchools,viewHolder,trait, this);

    }
    /**
     * School search request whose completion callback returns to this activity's dataFetched.
     */
    public class HighSchoolList extends GetHighSchoolData
    {
        public HighSchoolList(Context applicationContext, Context activityContext, String url, String name)
        {
            super(applicationContext, activityContext, url, name);
        }

        /**
         * Runs the base request setup, then starts its own ProcessData, whose onPostExecute calls
         * back into dataFetched.
         */
        @Override
        public void execute()
        {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData
        {

            @Override
            protected void onPostExecute(JSONObject webData)
            {
                // The base handling runs first, so the results are in place before dataFetched
                // reads them.
                super.onPostExecute(webData);
                dataFetched();
            }
        }
    }

    /**
     * Player update, archive and delete request; its completion runs postCalling.
     */
    public class PlayerList extends GetPlayerData
    {
        public PlayerList( Context applicationContext, Context activityContext, String url )
        {
            super(applicationContext, activityContext, url);
        }

        /**
         * Same pattern as HighSchoolList: base execute, then a ProcessData whose completion calls
         * postCalling.
         */
        @Override
        public void execute()
        {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData
        {

            @Override
            protected void onPostExecute(JSONObject webData)
            {
                super.onPostExecute(webData);
                postCalling();
            }
        }
    }


    /**
     * Shows or hides the cancel and save items together.
     */
    @Override
    public void hideOrShow(boolean showMenuItems)
    {
        mMenu.findItem(R.id.action_edit_cancel).setVisible(showMenuItems);
        mMenu.findItem(R.id.action_edit_save).setVisible(showMenuItems);
    }

    /**
     * Remembers which row and trait asked for a date, then opens the calendar overlay.
     */
    @Override
    public void showCalendar(View v, EditAdapter.ViewHolder viewHolder, PlayerTrait pt)
    {
        playerT = pt;
        dateHolder = viewHolder;
        createFragment(v);
    }

    /**
     * Search rows have no calendar on this screen, so this variant does nothing.
     */
    @Override
    public void showCalendar(View v, SearchAdapter.ViewHolder viewHolder, int typeOfDate, PlayerTrait pt)
    {

    }

    /**
     * Date shown and picked in the calendar. It lives across openings, so the calendar reopens on
     * the last date picked or flipped to, and it is set to now by the first insertCalendar.
     */
    private Date mSelectedDate;

    /**
     * Rebuilt on every insertCalendar call, so each opening gets a new month grid.
     */
    private AltaRexCaldroidFragment mCaldroidFragment;
    /**
     * Reference point for "today" in onChangeMonth. It is created on the first insertCalendar and
     * not refreshed afterwards.
     */
    private Calendar mCalendar;
    /**
     * Tag of the CalendarFragment overlay; the other methods look it up by the same literal
     * "CalendarFragment".
     */
    private final String CALENDAR_FRAGMENT = "CalendarFragment";
    /**
     * Map with "date" and "view" for the day cell that is currently highlighted. selectDate needs
     * it to be non-null; here only setPreviousView and selectDate assign it.
     */
    private HashMap<String, Object> previousView;

    /**
     * Creates a new month grid showing the month of mSelectedDate and attaches the date listener.
     * The only call in this class passes null, so the restore branch is not reached from here.
     */
    private void insertCalendar(Bundle savedInstanceState)
    {
        // Get the current date information
        if (mCalendar == null)
        {
            mCalendar = Calendar.getInstance();
        }

        // Get the current date in the selected timezone
        Calendar selectedDateCal = Calendar.getInstance(); //For current Timezone

        if (mSelectedDate == null)
        {
            //Set currently selected date to be now
            mSelectedDate = mCalendar.getTime();
        }

        selectedDateCal.setTime(mSelectedDate);

        // Create the AltaRexCaldroidFragment
        mCaldroidFragment = new AltaRexCaldroidFragment();

        if (savedInstanceState != null)
        {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
            createFragment(null);
        } else
        {
            Bundle args = new Bundle();
            args.putInt("themeResource",
                    R.style.AltaRexCalendar);

            //Send in date information to CaldroidFragment
            args.putInt("month",
                    selectedDateCal.get(Calendar.MONTH) + 1);
            args.putInt("year", selectedDateCal.get(Calendar.YEAR));
            args.putBoolean("squareTextViewCell", false);
            args.putBoolean("enableClickOnDisabledDates",
                    false);

            args.putString("minDate", "");

            //Set View information
            mCaldroidFragment.setArguments(args);
        }

        // Setup listener
        final CaldroidListener listener = new CaldroidListener()
        {

            // Records the month before the change, stores the tapped date, adds the time from
            // CalendarFragment, and highlights the cell only if the month did not change. It then
            // redraws the grid.
            @Override
            public void onSelectDate(final Date date, View view)
            {
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(mSelectedDate);
                // Taken before mSelectedDate is replaced; both sides of the comparison are
                // zero-based months.
                int beforeMonth = getSelectedMonth();

                mSelectedDate = date;

                // Add the currently selected time back into the date
                addTimeToDate();
                currentCal.setTime(mSelectedDate);

                int afterMonth = currentCal.get(Calendar.MONTH);

                // Only highlight the date if it is in the month already shown
                if (afterMonth == beforeMonth)
                {
                    // Packs the formatted date and the tapped cell into the map shape that
                    // selectDate and toggleDate read.
                    HashMap<String, Object> dateViewHashMap = new HashMap<String, Object>()
                    {{
                            put("date", Constants.monthDateYearFormatter.format(date));
                            put("view", view);
                        }};
                    selectDate(dateViewHashMap);
                }

                mCaldroidFragment.refreshView();
            }

            // Caldroid passes a 1-based month, so the selected month is shifted by one to compare.
            // When the grid moves away from the selected month, mSelectedDate jumps to that month:
            // to today's day number if it is today's month and year, otherwise to day 01.
            @Override
            public void onChangeMonth(int month, int year)
            {
                int selectedMonth = getSelectedMonth() + 1;
                int currentMonth = mCalendar.get(Calendar.MONTH) + 1;
                int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                int currentYear = mCalendar.get(Calendar.YEAR);

                // Make sure that the last selected date has changed to avoid two calls per month flip
                if (selectedMonth != month)
                {
                    // Zero-pads to two digits: month 7 becomes "07" and day 9 becomes "09", giving
                    // a MM/dd/yyyy-shaped string.
                    String monthString = month < 10 ? "0" + month : Integer.toString(month);
                    String dayString = currentDay < 10 ? "0" + currentDay : Integer.toString(currentDay);


                    if (month != currentMonth || year != currentYear)
                    {
                        dayString = "01";
                    }

                    String dateString = monthString + "/" + dayString + "/" + year;
                    try
                    {
                        // A parse failure is only logged and leaves mSelectedDate unchanged.
                        mSelectedDate = Constants.monthDateYearFormatter.parse(dateString);
                    } catch (ParseException e)
                    {
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                }
            }
        };
        mCaldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Zero-based month of mSelectedDate, matching Calendar.MONTH.
     */
    private int getSelectedMonth()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate);
        return calendar.get(Calendar.MONTH);
    }

    public Date getSelectedDate()
    {
        return mSelectedDate;
    }

    /**
     * Un-highlights the previous cell if it still has a view, highlights the new one, and
     * remembers it for the next call.
     */
    public void selectDate(HashMap<String, Object> hashMap)
    {

        if (previousView.containsKey("view") && previousView.get("view") != null)
        {
            toggleDate(false, previousView);
        }
        toggleDate(true, hashMap);
        previousView = hashMap;
    }

    /**
     * Writes the chosen date into the stored row and trait, then removes the overlay.
     */
    public void confirmClicked(View view)
    {
        parseSelectedDate();
        closeFragment();
    }

    /**
     * Writes the date three ways: as the holder's text, through the adapter's setTimeForHolder,
     * and as the trait's answer. All three use the same formatter, so the row and the saved answer
     * agree.
     */
    private String parseSelectedDate()
    {
        dateHolder.date = Constants.monthDateYearFormatter.format(mSelectedDate);
        firstFragment.getAdapter().setTimeForHolder(dateHolder);

        playerT.setAnswer(Constants.monthDateYearFormatter.format(mSelectedDate));

        return Constants.monthDateYearFormatter.format(mSelectedDate);
    }

    /**
     * Removes the calendar overlay found by its tag.
     */
    private void closeFragment()
    {
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentManager.findFragmentByTag("CalendarFragment");
        fragmentTransaction.remove(fragmentManager.findFragmentByTag("CalendarFragment"));
        fragmentTransaction.commit();
    }

    /**
     * Closes the overlay without writing a date. The button's grandparent is assumed to be a
     * RelativeLayout; the keyboard is hidden when it contains the other-number field.
     * mSelectedDate keeps any date tapped before cancelling.
     */
    public void cancelClicked(View view)
    {
        if (view != null)
        {
            RelativeLayout layout = (RelativeLayout) view.getParent().getParent();
            EditText editText = (EditText) layout.findViewById(R.id.other_number_edit_text);
            if (editText != null)
            {
                hideKeyboard(editText);
            }
        }
        mSelectedOptions.clear();
        closeFragment();
    }





    public void setPreviousView(HashMap<String, Object> previousView)
    {
        this.previousView = previousView;
    }

    /**
     * A selected cell gets white text and a visible orange circle. An unselected cell hides the
     * circle and uses orange text for today and black for other days; the text colour is also used
     * for the underline.
     */
    public void toggleDate(boolean selectDate, HashMap<String, Object> hashMap)
    {
        View view = (View) hashMap.get("view");

        String todayDate = Constants.monthDateYearFormatter.format(Calendar.getInstance().getTime());
        // Today is found by comparing formatted strings, which matches only because both sides use
        // the same formatter.
        boolean isToday = hashMap.get("date").equals(todayDate);
        int textColor = getResources().getColor(selectDate ? R.color.white : isToday ? R.color.orange : R.color.black);

        ImageView orangeCircle = (ImageView) view.findViewById(R.id.orange_circle);
        orangeCircle.setVisibility(selectDate ? View.VISIBLE : View.INVISIBLE);

        TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        dateTextView.setTextColor(textColor);
        View dateUnderline = view.findViewById(R.id.dateUnderline);
        dateUnderline.setBackgroundColor(textColor);
    }


    /**
     * Reformats the picked date to date-only text and parses it again with the time chosen in
     * CalendarFragment. It needs that fragment to be attached under its tag. On a parse error, the
     * date keeps the time of day Caldroid gave it.
     */
    private void addTimeToDate()
    {
        CalendarFragment calendarFragment = (CalendarFragment) getFragmentManager().findFragmentByTag("CalendarFragment");
        String dateString = Constants.monthDateYearFormatter.format(mSelectedDate);
        try
        {
            mSelectedDate = Constants.calendarFragmentFormatter.parse(dateString + " " +
                    calendarFragment.getSelectedTime());
        } catch (ParseException e)
        {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
    }

    /**
     * Order matters: the CalendarFragment overlay is committed over the whole window under its
     * tag, then given the date and setTimerOff(true). After that, a new Caldroid grid is built and
     * placed into calendar_relative_view through the support fragment manager.
     */
    public void createFragment(View view)
    {
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();

        CalendarFragment calendarFragment = new CalendarFragment();
        fragmentTransaction.replace(android.R.id.content, calendarFragment, CALENDAR_FRAGMENT);
        fragmentTransaction.commit();
        // commit() only schedules the transaction, so the overlay receives its date before it is
        // attached.
        calendarFragment.setDate(mSelectedDate);
        calendarFragment.setTimerOff(true);
        this.insertCalendar(null);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.calendar_relative_view, mCaldroidFragment);
        transaction.commit();


    }


    /**
     * Switches every visible row that has an editor into edit mode by showing edit_message1 and
     * hiding the read-only text.
     */
    @Override
    public void changeEdit()
    {
        RecyclerView fragmentListView = firstFragment.recyclerView;
        RecyclerView.LayoutManager layoutManager = fragmentListView.getLayoutManager();

        for(int i =0 ; i < fragmentListView.getAdapter().getItemCount(); i++)
        {
            // Only rows that are currently laid out switch to the editable view. Positions count
            // the section headers too, which have no editor and are skipped.
            LinearLayout fragmentListItemView = (LinearLayout)layoutManager.findViewByPosition(i);
            if(fragmentListItemView != null && fragmentListItemView.findViewById(R.id.edit_message1) != null)
            {
                EditText text_editor = (EditText) fragmentListItemView.findViewById(R.id.edit_message1);
                TextView editable = (TextView) fragmentListItemView.findViewById(R.id.undedit_able);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text_editor.getLayoutParams();
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) editable.getLayoutParams();
                text_editor.setVisibility(View.VISIBLE);
                editable.setVisibility(View.INVISIBLE);
            }


        }

    }

    /**
     * autofillActive true copies the school's address into the traits that share pt's field ID;
     * false clears them. Both branches use the same two-stage walk: answers are set on all
     * matching traits, then visible rows are updated by label.
     */
    @Override
    public void fillIn(PlayerTrait pt, HighSchool hs, boolean autofillActive)
    {
        EditFragment listFragment = firstFragment;
        RecyclerView fragmentListView = firstFragment.recyclerView;
        RecyclerView.LayoutManager layoutManager = fragmentListView.getLayoutManager();
        LinearLayout fragmentListItemView;
        // Set when the trait at the current index shares pt's field ID; on the next pass it
        // triggers the eight-step walk over the following traits.
        boolean changeHappened = false;


        // The loop index is also advanced inside the body by the eight-step walk, so traits
        // covered by that walk are not visited again by this loop.
        for(int i = 0; i < listFragment.getmTraits().size(); i++)
        {
            if(autofillActive)
            {

                // Sets the answer of every trait with pt's field ID whose name is one of the eight
                // address fields, whether or not its row is on screen. This full pass repeats on
                // each outer iteration.
                for(int x = 0; x < listFragment.getmTraits().size(); x++)
                {
                    PlayerTrait pT = listFragment.getmTraits().get(x);

                    if(pT.getField_id().equals(pt.getField_id()))
                    {
                        switch(pT.getFieldName())
                        {
                            case"Address 1":
                                pT.setAnswer(hs.getmAddress1());
                                break;
                            case"Address 2":
                                pT.setAnswer(hs.getmAddress2());
                                break;
                            case"Address 3":
                                pT.setAnswer(hs.getmAddress3());
                                break;

                            case"City":
                                pT.setAnswer(hs.getmCity());
                                break;
                            case"State":
                                pT.setAnswer(hs.getmState());
                                break;
                            case"ZIP":
                                pT.setAnswer(hs.getmZip());
                                break;
                            case"Country":
                                pT.setAnswer(hs.getmCountry());
                                break;
                            case"CEEB Code":
                                pT.setAnswer(hs.getmCEEB());
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Read before the eight-step walk moves i, so the field-ID check below tests this
                // trait while the row lookup there uses the advanced index.
                PlayerTrait pT = listFragment.getmTraits().get(i);
                if(changeHappened)
                {
                    // Walks eight consecutive traits starting one before the current index; right
                    // after a match, that first one is the matched trait itself. Each step also
                    // advances i, including steps that fail.
                    for(int f = 0; f < 8; f++)
                    {
                        changeHappened = false;
                       PlayerTrait pT1;

                        try
                        {
                            // Reading before the start or past the end of the list throws, and the
                            // empty handler below skips that step.
                            pT1 = listFragment.getmTraits().get(i - 1);

                            for (int x = 0; x < listFragment.getmTraits().size(); x++)
                            {
                                // Only the chosen school's traits are matched, and each answer
                                // goes to the trait matched. Rows are matched by their label text
                                // (R.id.text1) against the field name, not by position.
                                // findViewByPosition returns null for rows that are not laid out,
                                // so off-screen rows get no view update.
                                fragmentListItemView = (LinearLayout) layoutManager.findViewByPosition(x);
                                if (fragmentListItemView != null)
                                {
                                    TextView check2 = (TextView) fragmentListItemView.findViewById(R.id.text1);
                                    if (check2 != null)
                                    {



                                        // A row is updated only when the trait shares pt's field
                                        // ID and the row's label equals its field name.
                                        if (pT1.getField_id().equals(pt.getField_id()) && (check2.getText()).equals(pT1.getFieldName()))
                                        {
                                            EditText editMessage2,
                                                    editMessage1;
                                            TextView undeditable;
                                            editMessage1 = (EditText) fragmentListItemView.findViewById(R.id.edit_message1);
                                            editMessage2 = (EditText) fragmentListItemView.findViewById(R.id.edit_message2);
                                            undeditable = (TextView) fragmentListItemView.findViewById(R.id.undedit_able);
                                            // Each address field shows the school's value as
                                            // read-only text, stores it as the answer, and hides
                                            // both editors.
                                            switch (pT1.getFieldName())
                                            {

                                                case "Address 1":
                                                    undeditable.setText(hs.getmAddress1());
                                                    pT1.setAnswer(hs.getmAddress1());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "Address 2":
                                                    undeditable.setText(hs.getmAddress2());
                                                    pT1.setAnswer(hs.getmAddress2());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "Address 3":
                                                    undeditable.setText(hs.getmAddress3());
                                                    pT1.setAnswer(hs.getmAddress3());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "City":
                                                    undeditable.setText(hs.getmCity());
                                                    pT1.setAnswer(hs.getmCity());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "State":
                                                    undeditable.setText(hs.getmState());
                                                    pT1.setAnswer(hs.getmState());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "Country":
                                                    undeditable.setText(hs.getmCountry());
                                                    pT1.setAnswer(hs.getmCountry());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "ZIP":
                                                    undeditable.setText(hs.getmZip());
                                                    pT1.setAnswer(hs.getmZip());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "CEEB Code":
                                                    undeditable.setText(hs.getmCEEB());
                                                    pT1.setAnswer(hs.getmCEEB());
                                                    setUnedit(editMessage2, undeditable, editMessage1);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }


                                    }
                                }

                            }
                        }
                        catch (IndexOutOfBoundsException e)
                        {

                        }
                        i++;
                    }

                }


                //finds the name
                if(pT.getField_id().equals(pt.getField_id()))
                {
                    // Marks that the next outer pass should walk the following address traits.
                    changeHappened = true;
                    for(int a = 0; a < listFragment.getmTraits().size(); a++)
                    {

                        // Looks up the row at the current index; the label check below keeps a row
                        // from being changed when the index and the row position do not line up.
                        fragmentListItemView = (LinearLayout)layoutManager.findViewByPosition(i);
                        if(fragmentListItemView != null)
                        {
                            TextView check2 = (TextView) fragmentListItemView.findViewById(R.id.text1);

                            if (check2 != null)
                            {
                                if ((check2.getText()).equals(pT.getFieldName()))
                                {
                                    EditText editMessage2, editMessage1;
                                    TextView undeditable;
                                    editMessage1 = (EditText) fragmentListItemView.findViewById(R.id.edit_message1);
                                    editMessage2 = (EditText) fragmentListItemView.findViewById(R.id.edit_message2);
                                    undeditable = (TextView) fragmentListItemView.findViewById(R.id.undedit_able);
                                    // After autofill, the matching row shows its second editor and
                                    // hides the first editor and the read-only text.
                                    editMessage2.setVisibility(View.VISIBLE);
                                    editMessage1.setVisibility(View.INVISIBLE);
                                    undeditable.setVisibility(View.INVISIBLE);

                                }
                            }



                        }

                    }
                }


            }
            else
            {

                //need to change all condition of the selection to clear the fields
                for(int x = 0; x < listFragment.getmTraits().size(); x++)
                {
                    // Clearing pass: every address-named trait with pt's field ID gets an empty
                    // answer.
                    PlayerTrait pT = listFragment.getmTraits().get(x);

                    if(pT.getField_id().equals(pt.getField_id()))
                    {
                        switch(pT.getFieldName())
                        {
                            case"Address 1":
                                pT.setAnswer("");
                                break;
                            case"Address 2":
                                pT.setAnswer("");
                                break;
                            case"Address 3":
                                pT.setAnswer("");
                                break;

                            case"City":
                                pT.setAnswer("");
                                break;
                            case"State":
                                pT.setAnswer("");
                                break;
                            case"ZIP":
                                pT.setAnswer("");
                                break;
                            case"Country":
                                pT.setAnswer("");
                                break;
                            case"CEEB Code":
                                pT.setAnswer("");
                                break;
                            default:
                                break;
                        }
                    }
                }
                PlayerTrait pT = listFragment.getmTraits().get(i);
                if(changeHappened)
                {
                    // Same eight-step walk as the autofill branch, but it empties the fields
                    // instead of filling them.
                    for(int f = 0; f < 8; f++)               {

                        changeHappened = false;
                        PlayerTrait pT1;
                        try
                        {
                            pT1 = listFragment.getmTraits().get(i - 1);
                            for (int x = 0; x < listFragment.getmTraits().size(); x++)
                            {
                                fragmentListItemView = (LinearLayout) layoutManager.findViewByPosition(x);
                                if (fragmentListItemView != null)
                                {
                                    TextView check2 = (TextView) fragmentListItemView.findViewById(R.id.text1);
                                    if (check2 != null)
                                    {
                                        if (pT1.getField_id().equals(pt.getField_id()) && (check2.getText()).equals(pT1.getFieldName()))
                                        {
                                            EditText editMessage2,
                                                    editMessage1;
                                            TextView undeditable;
                                            editMessage1 = (EditText) fragmentListItemView.findViewById(R.id.edit_message1);
                                            editMessage2 = (EditText) fragmentListItemView.findViewById(R.id.edit_message2);
                                            undeditable = (TextView) fragmentListItemView.findViewById(R.id.undedit_able);
                                            switch (pT1.getFieldName())
                                            {
                                                case "Address 1":
                                                    // Each cleared field is emptied in the editor and in
                                                    // the trait, and the row returns to its first editor
                                                    // through setView.
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "Address 2":
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "Address 3":
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "City":
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);

                                                    break;
                                                case "State":
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);

                                                    break;
                                                case "Country":
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);

                                                    break;
                                                case "ZIP":
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);
                                                    break;
                                                case "CEEB Code":
                                                    editMessage1.setText("");
                                                    pT1.setAnswer("");
                                                    setView(editMessage2, undeditable, editMessage1);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        catch (IndexOutOfBoundsException e)
                        {

                        }

                        i++;
                    }

                }

                //finds the name
                if(pT.getField_id().equals(pt.getField_id()))
                {
                    // Triggers the clearing walk for the traits that follow on the next outer
                    // pass.
                    changeHappened = true;
                    for(int a = 0; a < listFragment.getmTraits().size(); a++)
                    {

                        fragmentListItemView = (LinearLayout)layoutManager.findViewByPosition(i);
                        if(fragmentListItemView != null)
                        {
                            TextView check2 = (TextView) fragmentListItemView.findViewById(R.id.text1);
                            if (check2 != null)
                            {
                                if ((check2.getText()).equals(pT.getFieldName()))
                                {
                                    EditText editMessage2, editMessage1;
                                    TextView undeditable;
                                    editMessage1 = (EditText) fragmentListItemView.findViewById(R.id.edit_message1);
                                    editMessage2 = (EditText) fragmentListItemView.findViewById(R.id.edit_message2);
                                    undeditable = (TextView) fragmentListItemView.findViewById(R.id.undedit_able);
                                    // After clearing, the matching row goes back to its first
                                    // editor, with the second editor and the read-only text
                                    // hidden.
                                    editMessage2.setVisibility(View.INVISIBLE);
                                    editMessage1.setVisibility(View.VISIBLE);
                                    undeditable.setVisibility(View.INVISIBLE);

                                }

                            }

                        }

                    }
                }

            }
        }




    }
    /**
     * Edit mode: only the first editor is visible.
     */
    public void setView(EditText editMessage2,TextView undeditText,EditText editMessage1)
    {
        editMessage2.setVisibility(View.INVISIBLE);
        editMessage1.setVisibility(View.VISIBLE);
        undeditText.setVisibility(View.INVISIBLE);

    }


    /**
     * Autofilled mode: only the read-only text is visible, so the user cannot edit the school's
     * values in place.
     */
    public void setUnedit(EditText editMessage2,TextView undeditText,EditText editMessage1)
    {
        undeditText.setVisibility(View.VISIBLE);
        editMessage1.setVisibility(View.INVISIBLE);
        editMessage2.setVisibility(View.INVISIBLE);

    }

    /**
     * Converts with this activity as the context for Constants.pixelsToDensityPixels.
     */
    @Override
    public int pixelConvert(int i)
    {
        return Constants.pixelsToDensityPixels(this, i);
    }


}
