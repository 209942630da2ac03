/*
 * Shows a paged list of players of one type for the saved sport, with text search, a popup of
 * saved searches and groups, and multi-select for bulk email, text message and note. Listing
 * requests go through populatePlayerList or a popup pick into a PlayersList, whose
 * ProcessData.onPostExecute fills the adapter and sets mPlayers and the total. Recent searches
 * chain two requests in AdvanceList, saved criteria and then groups, before showPopup builds the
 * popup. The searching flag and searchQuery decide whether the results bar shows, plusButtonLayout
 * being GONE marks an open popup, and the selection lives in the adapter, mirrored by setCount.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.PlayerListingAdapter;
import com.altarex.presentations.models.AdvanceSearchData;
import com.altarex.presentations.models.Group;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.requests.GetAdvanceSearchData;
import com.altarex.presentations.requests.GetPlayerListingData;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Holds listing, search and selection state across callbacks from the two request inner classes,
 * which reach the activity's fields directly.
 */
public class PlayersActivity extends BaseActivity {
    /**
     * Last list handed to the adapter by a listing response; it stays null until the first
     * response arrives, so checkbox helpers are only called when it is set.
     */
    private List<Player> mPlayers;
    private RecyclerView mRecyclerView;
    private PlayerListingAdapter mPlayerListingAdapter;
    /**
     * Sport id read from saved preferences and sent with every listing, group and criteria
     * request.
     */
    private String mSportID;
    /**
     * Player type code from the launching intent's "TYPE" extra; it picks the title and is passed
     * to every request and to launched screens.
     */
    private String mPlayerType;
    /**
     * Stored by onCreateOptionsMenu and required by toggleSearchViews to show or hide the menu
     * items.
     */
    private Menu mMenu;

    /**
     * Activity reference used by anonymous click listeners, new PlayersList instances and the
     * no-results toast.
     */
    Context context;

    RelativeLayout selectAllButton;
    RelativeLayout plusButtonLayout;
    RelativeLayout searchResultsBar;
    ImageView plusMenuImageView;
    LinearLayout plusOptionsLayout;
    EditText searchBar;
    TextView counter;
    TextView searchResultsTextView;
    TextView selectAllTextView;
    ImageButton emailImageButton;
    ImageButton textMessageImageButton;
    ImageButton noteImageButton;

    /**
     * Current listing request; populatePlayerList reuses it while it still holds players so the
     * next page is fetched, and replaces it once they are cleared.
     */
    private PlayersList mPlayersList;

    private String LOG_TAG = PlayersActivity.class.getSimpleName();
    /**
     * Request for recent searches and groups; fetchRecentSearches replaces it on each open, and
     * showPopup reads both lists from this same object.
     */
    AdvanceList searches;

    /**
     * Last query passed to populatePlayerList; a non-empty value counts as an active search even
     * when the searching flag is false.
     */
    private String searchQuery;

    /**
     * True while results come from the search screen, a saved search or a group pick; cancelSearch
     * resets it.
     */
    boolean searching;

    /**
     * The label text doubles as state: toggleSelectAll and togglePlusMenu compare the current
     * label with these three strings to decide what to do.
     */
    final String SELECT_ALL = "Select All";
    final String DESELECT_ALL = "Deselect All";
    final String NO_SELECT_ALL = "Try narrowing your search to enable Select All";



    /**
     * Builds the custom action bar search field, titles the screen from the type code and picks
     * one of three data sources: results handed over by the search screen, a saved search list
     * restored after recreation, or a fresh first-page request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_players);

        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();
        View searchBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_player_listing, null);
        actionBar.setCustomView(searchBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        context = this;

        mSportID = super.getSavedPreferenceData("sportID");
        mPlayerType = getIntent().getStringExtra("TYPE");

        // Codes "R", "O", "A" and "C" map to the four titles; any other code leaves the default
        // title.
        switch (mPlayerType) {
            case "R":
                setTitle("Recruits");
                break;
            case "O":
                setTitle("Roster");
                break;
            case "A":
                setTitle("Alumni");
                break;
            case "C":
                setTitle("Contacts");
                break;
        }


        mRecyclerView = (RecyclerView) findViewById(R.id.players_recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        searchResultsBar = (RelativeLayout)findViewById(R.id.searchResultsBar);
        plusButtonLayout = (RelativeLayout)findViewById(R.id.plus_button_layout);
        searchResultsTextView= (TextView)findViewById(R.id.searchResultsTextView);
        selectAllButton = (RelativeLayout)findViewById(R.id.select_all_button);
        selectAllTextView = (TextView)findViewById(R.id.select_text);

        plusMenuImageView = (ImageView)findViewById(R.id.plus_button);
        plusOptionsLayout = (LinearLayout)findViewById(R.id.contact_plus_options);
        searchBar = (EditText) searchBarView.findViewById(R.id.searchBarEditText);

        emailImageButton = (ImageButton) findViewById(R.id.select_email);
        textMessageImageButton = (ImageButton) findViewById(R.id.select_messages);
        noteImageButton = (ImageButton) findViewById(R.id.select_note);

        counter = (TextView) findViewById(R.id.select_size_count);

        // Bulk action buttons start disabled; setCount enables each once a selection supports it.
        emailImageButton.setEnabled(false);
        textMessageImageButton.setEnabled(false);
        noteImageButton.setEnabled(false);

        // The "Searched" extra carries a result total from the search screen; the list itself
        // comes from SearchActivity.mContact, and the response handler later keeps using that list
        // while the extra is present.
        if(getIntent().getExtras().containsKey("Searched")) {

            mPlayerListingAdapter = new PlayerListingAdapter(SearchActivity.mContact, this);
            searching = true;
            searchResultsBar.setVisibility(View.VISIBLE);
            checkResultsMessage(searching, getIntent().getExtras().getInt("Searched"));

        } else {

            // A saved search is restored only when all three keys written by onSaveInstanceState
            // are present.
            boolean savedSearch =
                    savedInstanceState != null &&
                    savedInstanceState.containsKey("searching") &&
                    savedInstanceState.containsKey("totalPlayers") &&
                    savedInstanceState.containsKey("searchName") ;

            if(savedSearch) {

                searching = true;
                searchResultsTextView.setText(savedInstanceState.getString("searchName"));
                searchResultsBar.setVisibility(View.VISIBLE);

                ArrayList<Player> playerArrayList = savedInstanceState.getParcelableArrayList("searching");
                mPlayerListingAdapter = new PlayerListingAdapter(playerArrayList, this);
                // The saved total is restored along with the rows so paging offsets and the
                // no-results check keep working without a new request.
                mPlayerListingAdapter.setTotalPlayers(savedInstanceState.getInt("totalPlayers"));
                mPlayerListingAdapter.notifyDataSetChanged();


            } else {

                ArrayList<Player> playerArrayList = new ArrayList<>();
                mPlayerListingAdapter = new PlayerListingAdapter(playerArrayList, this);

                // An empty query loads the unfiltered listing from offset 0.
                populatePlayerList("");
            }

        }

        mRecyclerView.setAdapter(mPlayerListingAdapter);

        // Reopens the plus menu after recreation; mPlayers is still null here, so togglePlusMenu
        // only switches the adapter to show checkboxes, and the saved checked players are re-added
        // before setCount refreshes the counter and buttons.
        if(savedInstanceState != null && savedInstanceState.containsKey("plusOptionShow")) {
            togglePlusMenu(getCurrentFocus());

            ArrayList<Player> checkedPlayersList = savedInstanceState.getParcelableArrayList("playersChecked");

            for(Player player : checkedPlayersList) {
                mPlayerListingAdapter.addPlayerCheck(player);
            }
            setCount();
        }

        /**
         * you have to add onEditorActionListener on searchbar in order
         * to override on EnterPressed and commit your query.
         */
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Enter on a hardware key or the keyboard's done action commits the query; returning
            // false leaves the event unconsumed.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    commitQuery(null);
                }

                return false;
            }
        });


    }

    /**
     * Saves the loaded rows, total and results label when a search is active, and the selection
     * when the plus menu is open; onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        if(searching ||!Constants.isNull(searchQuery)) {
            savedState.putParcelableArrayList("searching",(ArrayList<Player>) mPlayerListingAdapter.getPlayers());
            savedState.putInt("totalPlayers", mPlayerListingAdapter.getTotalPlayers());
            savedState.putString("searchName", searchResultsTextView.getText().toString());
        }

        if(plusOptionsLayout.getVisibility() == View.VISIBLE) {
            savedState.putString("plusOptionShow", "show");
            savedState.putParcelableArrayList("playersChecked", (ArrayList<Player>)mPlayerListingAdapter.getSelectedPlayers());
        }



    }


    /**
     * Fetches recently used search data such as
     * groups and advance search saves.
     */
    public void fetchRecentSearches(View view) {
        // plusButtonLayout is GONE exactly while the popup is open, so this acts as a toggle:
        // start a fresh request chain, or close the popup.
        if(plusButtonLayout.getVisibility() == View.VISIBLE) { //Run async task if popup isn't showing, close popup if it is

            searches = new AdvanceList(getApplicationContext(), this, mPlayerType, mSportID);
            searches.execute();

        } else {
            hidePopup();
        }

    }

    /**
     * Toggle plus sign to x, show/hide plus option menu,
     * and show/hide check boxes for each row.
     */
    public void togglePlusMenu(View view) {

        // Opening path shows the options, the select-all control and the close icon; closing is
        // delegated to selectAllReset.
        if (plusOptionsLayout.getVisibility() != View.VISIBLE) {

            plusOptionsLayout.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            plusMenuImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.white_close_x));
            mPlayerListingAdapter.setCheckShow(true);
            if(mPlayers !=null) {
                toggleCheckmarksVisibility(true);
                // Select All is refused when the loaded list is larger than Constants.LARGE_FETCH
                // parsed as an integer; the label turns gray and smaller, and toggleSelectAll then
                // ignores taps.
                if (mPlayers.size() > Integer.parseInt(Constants.LARGE_FETCH)) {
                    selectAllTextView.setText(NO_SELECT_ALL);
                    selectAllTextView.setTextSize(14);
                    selectAllTextView.setTextColor(ContextCompat.getColor(this, R.color.light_gray));
                }
                else if (selectAllTextView.getText().equals(NO_SELECT_ALL)) {
                    setSelectAllTextView(false);
                }
            }

        }

        else {
            selectAllReset();
        }

    }

    /**
     * true sets DESELECT_ALL because everything has just been checked; size 16 and blue also undo
     * the gray NO_SELECT_ALL style.
     */
    private void setSelectAllTextView(boolean selectAll) {

        String text = selectAll ? DESELECT_ALL :SELECT_ALL;
        selectAllTextView.setText(text);
        selectAllTextView.setTextSize(16);
        selectAllTextView.setTextColor(ContextCompat.getColor(this, R.color.blue));

    }

    /**
     * Selects all players on the list and toggles the Select All
     * textview.
     */
    public void toggleSelectAll(View view) {

        // With the label reading SELECT_ALL, everything is checked and the label becomes
        // DESELECT_ALL. The grayed NO_SELECT_ALL does nothing. Any other text unchecks all.
        if (selectAllTextView.getText().toString().equals(NO_SELECT_ALL))
            return;
        boolean isSelectAll = selectAllTextView.getText().toString().equals(SELECT_ALL);

        // The adapter's check state is updated first, then the checkboxes of the rows on screen,
        // then the label, and setCount last so the counter and buttons reflect the new selection.
        mPlayerListingAdapter.setChecksAllTrue(isSelectAll);
        selectAllCheckBoxes(isSelectAll);
        setSelectAllTextView(isSelectAll);

        setCount();
    }

    /**
     * Requests a page of the listing filtered by query, either the next page of the current list
     * or the first page of a new one.
     */
    public void populatePlayerList(String query) {
        searchQuery = query;

        // The listed players get their next page; once commitQuery or cancelSearch has cleared
        // them, a new list starts.
        if(mPlayersList == null || mPlayersList.getPlayers().isEmpty()) {
            mPlayersList = new PlayersList(getApplicationContext(), this, Constants.GET_PLAYERS_URL);
        }
        int offset;

        // Offset sent to the service. It is 0 when the request reports no total yet, otherwise the
        // number of rows already in the adapter. For example, 50 loaded rows give offset "50".
        if(mPlayersList.getTotalPlayers() == 0) {
            offset = 0;
        } else {
            offset = mPlayerListingAdapter.getItemCount();
        }
        // Parameters go in before execute starts the download and its ProcessData step.
        mPlayersList.GetPlayers(mSportID, mPlayerType, query, Integer.toString(offset));
        mPlayersList.execute();
    }

    /**
     * Only selected players with a cell phone number become recipients, so the conversation screen
     * may receive fewer people than the counter shows.
     */
    public void bulkTextMessage(View view) {
        ArrayList<TextMessageListingRecipient> textMessageListingRecipients = new ArrayList<>();
        for(Player player : mPlayerListingAdapter.getSelectedPlayers()) {
            if(!Constants.isNull(player.getCellPhoneNumber())) {

                textMessageListingRecipients.add(new TextMessageListingRecipient(
                        player.getReceiverType(),
                        player.getReceiverID(),
                        player.getName(),
                        player.getProfileImage()
                ));

            }
        }

        Bundle extras = new Bundle();
        extras.putParcelableArrayList("recipients",textMessageListingRecipients);
        startActivity(new Intent(this, ConversationActivity.class).putExtras(extras));
    }
    /**
     * Passes only selected players that have an email address to the email screen.
     */
    public void bulkEmail(View view) {
        ArrayList<Player> playersToEmail = new ArrayList<>();
        for(Player player : mPlayerListingAdapter.getSelectedPlayers()) {
            if(!Constants.isNull(player.getEmail())) {
                playersToEmail.add(player);

            }
        }

        Bundle extras = new Bundle();
        extras.putParcelableArrayList("Players",playersToEmail);
        startActivity(new Intent(this, EmailActivity.class).putExtras(extras));
    }
    /**
     * Every selected player is passed, and "new" true asks the note screen to create a note rather
     * than edit one.
     */
    public void bulkNote(View view) {
        ArrayList<Player> playersToNote = new ArrayList<>();
        for(Player player : mPlayerListingAdapter.getSelectedPlayers()) {
            playersToNote.add(player);

        }

        Bundle extras = new Bundle();
        extras.putBoolean("new", true);
        extras.putParcelableArrayList("Players",playersToNote);
        startActivity(new Intent(this, AddEditNoteActivity.class).putExtras(extras));

    }
    /**
     * Runs a fresh text search: closes an open popup, clears the current list so
     * populatePlayerList starts a new request at offset 0, and drops the "Searched" extra so the
     * response uses the request's own players instead of the search screen's list.
     */
    public void commitQuery(View view) {
        hideKeyboard(searchBar);
        if(plusButtonLayout.getVisibility() == View.GONE) { //activates if search button is taped while popup view is visible
            hidePopup();
        }
        if(mPlayersList != null)mPlayersList.clearPlayers();
        getIntent().removeExtra("Searched");
        searchResultsTextView.setText("Search Results");

        populatePlayerList(searchBar.getText().toString());

    }

    /**
     * Closes the plus option menu.
     */
    public void selectAllReset() {
        // INVISIBLE keeps the options' space in the layout, while GONE removes the select-all
        // control entirely.
        plusOptionsLayout.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.GONE);
        // Clearing the selection before setCount brings the counter to 0 and disables all three
        // bulk buttons.
        mPlayerListingAdapter.clearSelectedPlayers();
        setCount();
        // Checkbox helpers read mPlayers, so they only run once a listing response has set it.
        if(mPlayers != null) {
            toggleCheckmarksVisibility(false);
            selectAllCheckBoxes(false);
        }

        plusMenuImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.plus_sign));
        selectAllTextView.setText(SELECT_ALL);
    }

    public void closeSearchView(View view) {
        toggleSearchViews(false);
    }
    /**
     * Leaves search mode and reloads the unfiltered first page; clearing the request's players
     * makes populatePlayerList create a new request instead of paging the filtered one.
     */
    public void cancelSearch(View view) {
        searching = false;
        if(getIntent().getExtras().containsKey("Searched")) {
            getIntent().removeExtra("Searched");
        }
        if(mPlayersList != null)mPlayersList.clearPlayers();

        populatePlayerList("");
        closeSearchView(null);


    }
    /**
     * Updates the counter and enables each bulk action from the current selection: note needs any
     * selected player, email at least one with an email address, text at least one with a cell
     * number. For example, two selected players with only one email between them and no phone
     * numbers enable note and email but leave text disabled.
     */
    public void setCount() {
        int count = mPlayerListingAdapter.getSelectedCount();
        boolean canEmail = false, canSendSms = false;

        counter.setText(Integer.toString(count));
        if(count > 0) {
            for(Player player : mPlayerListingAdapter.getSelectedPlayers()) {
                if(!Constants.isNull(player.getEmail())) {
                    canEmail = true;
                }
                if(!(Constants.isNull(player.getCellPhoneNumber()))) {
                    canSendSms = true;
                }
            }
        }

        noteImageButton.setImageResource(count > 0 ? R.drawable.active_note : R.drawable.deactive_note);
        noteImageButton.setEnabled(count > 0);
        emailImageButton.setImageResource(canEmail ? R.drawable.active_envelope : R.drawable.deactive_envelope);
        emailImageButton.setEnabled(canEmail);
        textMessageImageButton.setImageResource(canSendSms ? R.drawable.active_speech_bubble : R.drawable.deactive_speech_bubble);
        textMessageImageButton.setEnabled(canSendSms);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;


        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    /**
     * The search item opens an empty search bar with the keyboard; the add item opens the
     * new-player screen; anything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled;
        int id = item.getItemId();
        if (id == R.id.player_listing_search) {
            searchBar.setText(null);
            showKeyboard(searchBar);
            toggleSearchViews(true);
            handled = true;
        } else if (id == R.id.new_player) {
            addNewPlayer();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows or hides the search bar and hides the search and add menu items and the up button
     * while it is open; closing also dismisses the popup. mMenu must already be set by
     * onCreateOptionsMenu.
     */
    private void toggleSearchViews(boolean visible) {
        RelativeLayout searchBarRelativeLayout = (RelativeLayout)findViewById(R.id.searchBar);

        if(visible) {
            showKeyboard(searchBar);
            searchBarRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            super.hideKeyboard(searchBar);
            searchBarRelativeLayout.setVisibility(View.GONE);
            hidePopup();
        }

        MenuItem searchMenuItem = mMenu.findItem(R.id.player_listing_search);
        MenuItem newPlayerItem = mMenu.findItem(R.id.new_player);

        searchMenuItem.setVisible(!visible);
        newPlayerItem.setVisible(!visible);

        //hide back button
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(!visible);

    }

    /**
     * Passes the current type so the new player is created under the same listing type.
     */
    public void addNewPlayer() {
        Bundle extras = new Bundle();
        extras.putString("TYPE", mPlayerType);
        startActivity(new Intent(this, NewPlayerActivity.class).putExtras(extras));
    }

    public void searchLaunch(View view) {

        Bundle extras = new Bundle();
        extras.putString("TYPE", mPlayerType);
        startActivity(new Intent(this, SearchActivity.class).putExtras(extras));

    }

    /**
     * Returns the live text of the search bar, which may differ from searchQuery until the query
     * is committed.
     */
    public String getSearchQuery() {
        return searchBar.getText().toString();
    }

    /**
     * Second step of the recent-search chain, called after saved criteria arrive; it reuses the
     * same request object so showPopup can read both lists from it.
     */
    public void fetchGroups() {
        searches.GetGroups();
        searches.execute();
    }

    /**
     * This shows the recent searches and groups.
     */
    public void showPopup() {

        RelativeLayout popupContainer = (RelativeLayout)findViewById(R.id.popup_container);
        getLayoutInflater().inflate(R.layout.popup_advanced_search, popupContainer);

        hideKeyboard(searchBar);
        selectAllReset();
        plusButtonLayout.setVisibility(View.GONE);

        // A 4-unit value converted by Constants.pixelsToDensityPixels gives each row its top and
        // bottom margin.
        int padding = Constants.pixelsToDensityPixels(this,4);

        LinearLayout linearLayout = (LinearLayout) popupContainer.findViewById(R.id.recent_searches_section);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, padding, 0, padding);

        final ArrayList<AdvanceSearchData> advanceSearches = searches.getAdvancedSearches();
        for(final AdvanceSearchData recentSearch : advanceSearches) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(layoutParams);
            textView.setText(recentSearch.getKeywordDisplay());
            // Each row's id is its position in its own list, so criteria rows and group rows can
            // share ids.
            textView.setId(advanceSearches.indexOf(recentSearch));

            styleTextView(textView);

            String searchResults = "Search Results";

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A criteria pick labels its results generically; a group pick uses the
                    // group name.
                    searchResultsTextView.setText(searchResults);
                    searchResultsBar.setVisibility(View.VISIBLE);
                    // A criteria pick replaces the current request with one to the criteria URL,
                    // sends the saved expressions and count, and sets searching before execute so
                    // the response keeps the results bar visible.
                    mPlayersList = new PlayersList(getApplicationContext(), context, Constants.GET_PLAYERS_WITH_SEARCH_CRITERIA_URL);
                    mPlayersList.GetPlayersWithSearchCriteria(
                            mPlayerType,
                            mSportID,
                            recentSearch.getKeywordDisplay(),
                            recentSearch.getSearchExpression(),
                            recentSearch.getDynamicCount(),
                            recentSearch.getPositionExpression(),
                            recentSearch.getDynamicExpression()
                    );
                    searching = true;
                    mPlayersList.execute();

                    hidePopup();
                }
            });
            linearLayout.addView(textView);

        }

        // Group rows go into their own section using the same margins and styling.
        linearLayout = (LinearLayout) popupContainer.findViewById(R.id.groups_section);
        final ArrayList<Group> groups = searches.getGroups();
        for(final Group group : groups) {

            TextView textView = new TextView(this);
            textView.setLayoutParams(layoutParams);
            textView.setText(group.getListName());
            textView.setId(groups.indexOf(group));

            styleTextView(textView);

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    searchResultsBar.setVisibility(View.VISIBLE);
                    // A group pick uses the normal listing URL with a list key built as id,
                    // hyphen, name; id 12 with name "Seniors" gives "12-Seniors".
                    mPlayersList = new PlayersList(getApplicationContext(), context, Constants.GET_PLAYERS_URL);
                    mPlayersList.GetPlayersForGroup(
                            mSportID,
                            mPlayerType,
                            group.getListID() + "-" + group.getListName()
                            );
                    searching = true;
                    mPlayersList.execute();
                    searchResultsTextView.setText(((TextView)v).getText());
                    hidePopup();
                }
            });
            linearLayout.addView(textView);

        }


    }

    /**
     * Dismisses popup container
     */
    private void hidePopup(){
        // Removing the inflated popup and showing plusButtonLayout again clears the open-popup
        // flag that other handlers test.
        RelativeLayout popupContainer = (RelativeLayout)findViewById(R.id.popup_container);
        popupContainer.removeAllViews();
        plusButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Styles text view with correct color, font, text size,
     * padding, and ellipsize.
     */
    private void styleTextView(TextView textView){

        textView.setTextColor(ContextCompat.getColor(this, R.color.blue));
        textView.setTypeface(TypefaceUtils.load(getAssets(), "fonts/OpenSans-Regular.ttf"));
        textView.setTextSize(14);
        textView.setMaxLines(1);
        // Left, top and bottom padding are kept, and the right padding is widened so the end
        // ellipsis on this single-line row stays clear of the edge.
        textView.setPadding(textView.getTotalPaddingLeft(), textView.getPaddingTop(),Constants.pixelsToDensityPixels(this, 20), textView.getPaddingBottom());
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }


    /**
     * Recent-search request that adds a ProcessData step to each execute and routes its result
     * through the two-step fetch.
     */
    public class AdvanceList extends GetAdvanceSearchData {

        public AdvanceList(Context applicationContext, Context activityContext, String type, String sport_id) {
            super(applicationContext, activityContext, type, sport_id);
        }

        @Override
        public void execute() {
            // Base execution runs before the ProcessData download is started.
            super.execute();
            ProcessData process = new ProcessData();
            process.execute();
        }
        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                // A null result stops the chain silently; a criteria response triggers the group
                // fetch, and the group response opens the popup.
                if(webData !=null){

                    if(webData.has("SearchCriteriaList")) {

                        fetchGroups();

                    } else if (webData.has("PlayerAddToGroups")) {
                        showPopup();
                    }

                }


            }
        }

    }

    /**
     * Only rows currently laid out have a view, so findViewByPosition returns null for the rest;
     * notifyDataSetChanged then rebinds every row from the adapter's own state. mPlayers must be
     * non-null.
     */
    public void toggleCheckmarksVisibility(boolean check) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        for(int i = 0; i < mPlayers.size(); i++){
            View rowView = layoutManager.findViewByPosition(i);
            if(rowView !=null) {
                CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.check_mark);
                checkbox.setVisibility(check ? View.VISIBLE : View.GONE);
            }
        }
        mPlayerListingAdapter.notifyDataSetChanged();
    }


    /**
     * Selects all playrs in the view if
     * true
     */
    public void selectAllCheckBoxes(boolean check) {

        // Same pattern as toggleCheckmarksVisibility: ticks or unticks the visible rows'
        // checkboxes, then rebinds all rows.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        View rowView = null;

        if( mPlayers!= null && mPlayers.size() > 0){
            for(int i = 0; i < mPlayers.size(); i++){

                rowView = layoutManager.findViewByPosition(i);
                if(rowView != null) {
                    CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.check_mark);
                    checkbox.setChecked(check);
                }
            }
        }
        mPlayerListingAdapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        // While the popup is open, back only closes it; otherwise the normal back handling runs.
        if(plusButtonLayout.getVisibility() == View.GONE) { //if popup is showing when back is pressed -> hide popup
            hidePopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Listing request whose execute also starts a ProcessData step that pushes the result into the
     * adapter.
     */
    public class PlayersList extends GetPlayerListingData {
        public PlayersList(Context applicationContext, Context activityContext, String URL) {
            super(applicationContext, activityContext, URL);
        }

        public void execute() {
            super.execute();
            ProcessData process = new ProcessData();
            process.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);

                int totalPlayers;

                // With the "Searched" extra still present, the adapter keeps the search screen's
                // list and the extra's total; otherwise the request's players and total are used.
                if(getIntent().getExtras().containsKey("Searched")) {
                    mPlayers = mPlayerListingAdapter.getPlayers();
                    totalPlayers = getIntent().getExtras().getInt("Searched");
                } else {
                    mPlayers = getPlayers();
                    totalPlayers = getTotalPlayers();
                }

                // Either the searching flag or a non-empty query keeps the results bar visible.
                boolean activeSearch = searching || !Constants.isNull(searchQuery);
                searchResultsBar.setVisibility(activeSearch ? View.VISIBLE : View.GONE);
                mPlayerListingAdapter.loadNewData(mPlayers);

                // The total is set after loading the rows and feeds both the adapter and the
                // no-results toast.
                mPlayerListingAdapter.setTotalPlayers(totalPlayers);
                checkResultsMessage(activeSearch, totalPlayers);

            }
        }
    }

    /**
     * A toast is shown only for an active search that reports zero players; an empty unfiltered
     * listing shows nothing.
     */
    private void checkResultsMessage(boolean activeSearch, int totalPlayers) {
        if(activeSearch && totalPlayers == 0) {
            Toast.makeText(context, "There are no players matching that search.", Toast.LENGTH_SHORT).show();
        }
    }

}
