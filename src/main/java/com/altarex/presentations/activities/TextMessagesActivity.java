/*
 * Shows a paged list of text-message recipients filtered by a category picked from a row of
 * navigation buttons, with an optional text search and a line showing the remaining SMS balance.
 * onResume builds and executes a balance request, then re-selects the saved category button, which
 * resets the shared listing request and fetches again from offset 0. The nested ProcessData
 * callback sends each JSON result either to the balance text, when it has an "SmsBalanceList" key,
 * or to the adapter and the empty-state views. The selection string and the searching flag are
 * shared by the button handlers, the search handlers, the scroll listener and that callback.
 * Tapping a row or the new-message action opens ConversationActivity, with or without a recipient
 * extra.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.RecyclerItemClickListener;
import com.altarex.presentations.adapters.TextMessageListingAdapter;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.requests.GetTextMessageListingData;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class TextMessagesActivity extends BaseActivity {

    private String LOG_TAG = TextMessagesActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private TextView mNoResultsTextView;
    private TextView mBalanceTextView;

    private Menu mMenu;

    RelativeLayout searchResultsBar;
    EditText searchBar;
    Button allButton;

    /**
     * Created on first use in populateTextMessageList and reused for every later listing fetch;
     * commitQuery and cancelSearch dereference it directly, so a fetch (such as the one onResume
     * triggers) must have run first.
     */
    private TextMessageList textMessageList;
    private TextMessageListingAdapter textMessageListingAdapter;

    /**
     * Set by commitQuery and cleared by cancelSearch; the scroll listener and the result callback
     * read it to choose which views to show and which empty-list text to use.
     */
    boolean searching;
    /**
     * Holds one of "R", "O", "A", "C" or "ALL", written by selectNavigationItem and mapped back to
     * a button by getButtonFromSelection.
     */
    String selection;

    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_messages);
        setTitle("Text Messages");

        // Retrieve last screen's orange bar position
        if (savedInstanceState != null) {
            // Restores the category written by onSaveInstanceState under the same key.
            selection = savedInstanceState.getString("selection");
        } else {
            selection = "ALL";
        }

        // Set up custom ActionBar
        assert getSupportActionBar() != null;
        ActionBar actionBar = getSupportActionBar();

        // The search EditText lives in this custom action bar view rather than in the activity
        // layout, which is why it is looked up on searchBarView below.
        View searchBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_text_messages, null);

        // Specify search bar search results
        searchResultsBar  = (RelativeLayout) findViewById(R.id.searchResultsBar);

        // Handler for when "Enter" is pressed
        searchBar = (EditText) searchBarView.findViewById(R.id.searchBarEditText);
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this reads as (an Enter key event) or (the IME
                // Done action); returning false leaves the event unconsumed.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    commitQuery(null);
                }
                return false;
            }
        });

        actionBar.setCustomView(searchBarView);
        actionBar.setDisplayShowCustomEnabled(true);

        allButton = (Button) findViewById(R.id.allButtonTextNav);
        mBalanceTextView = (TextView) findViewById(R.id.balanceTextView);
        mNoResultsTextView = (TextView) findViewById(R.id.no_results_text_view);

        // Specify the recycler view
        mRecyclerView = (RecyclerView) findViewById(R.id.text_recipients_recycler_view);

        // Specify the layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Specify the adapter
        ArrayList<TextMessageListingRecipient> listingRecipients = new ArrayList<>();
        // The adapter starts empty; each listing response replaces its contents through
        // loadNewData.
        textMessageListingAdapter = new TextMessageListingAdapter(this, listingRecipients);
        mRecyclerView.setAdapter(textMessageListingAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showConversationActivity(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remembers the direction of the last scroll step: dy > 0 means the list moved toward
            // its end.
            boolean scrollingToBottom;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When a fling starts settling, the balance line is hidden if the user was
                // scrolling down and shown if scrolling up; during a search it is left alone,
                // because the result callback keeps it hidden then.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (!searching) {
                        mBalanceTextView.setVisibility(scrollingToBottom ? View.GONE : View.VISIBLE);
                    }
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollingToBottom = dy > 0;
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        String sportID = getSavedPreferenceData("sportID");
        // A separate request object keeps the balance call from disturbing textMessageList; its
        // response reaches the same callback, which tells it apart by the "SmsBalanceList" key.
        TextMessageList balanceRequest = new TextMessageList(getApplicationContext(), this, Constants.GET_SMS_BALANCE_URL);
        balanceRequest.GetSMSBalance("0", sportID);
        balanceRequest.execute();

        // Re-selecting the current button on every resume resets the list, refetches from offset 0
        // and repositions the orange bar.
        selectNavigationItem(getButtonFromSelection());
    }

    /**
     * Saves the current orange bar position
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("selection", selection);
        // Hides the soft keyboard before the state is saved.
        hideKeyboard(searchBar);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_text_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_text_listing_search:
                // Show keyboard
                showKeyboard(searchBar);
                toggleSearchViews(true);
                break;
            case R.id.action_text_new_message:
                // Start the ConversationActivity
                showConversationActivity(-1);
                break;
        }
        // The super result is returned, so these items are not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The offset is 0 when the request reports no players, either because it is new or because it
     * was reset; otherwise it is the adapter's current count, so later calls ask for the next
     * page. Example: with 20 rows shown and 45 players in total, the offset is "20", with
     * Constants.SMALL_FETCH as the page size.
     */
    public void populateTextMessageList(String selection, String searchQuery) {
        int startOffset;

        if (this.textMessageList == null) {
            this.textMessageList = new TextMessageList(getApplicationContext(), this, Constants.GET_PLAYERS_WITH_LATEST_SMS_URL);
        }

        if (this.textMessageList.getTotalPlayers() == 0) {
            startOffset = 0;
        } else {
            startOffset = textMessageListingAdapter.getItemCount();
        }
        this.textMessageList.GetPlayerswithLatestSMS(getSavedPreferenceData("sportID"), Integer.toString(startOffset), Constants.SMALL_FETCH, selection, searchQuery, "", "", getSavedPreferenceData("coachID"));
        this.textMessageList.execute();
    }

    private void toggleSearchViews(boolean visible) {
        // Show/hide searchBar
        RelativeLayout searchBarRelativeLayout = (RelativeLayout) findViewById(R.id.searchBar);

        if (visible) {
            // Focus the searchBar
            showKeyboard(searchBar);
            searchBarRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard(searchBar);
            searchBarRelativeLayout.setVisibility(View.GONE);
        }

        // Show/hide action bar search icon
        MenuItem actionBarSearch = mMenu.findItem(R.id.action_text_listing_search);
        MenuItem actionBarNewMessage = mMenu.findItem(R.id.action_text_new_message);

        actionBarSearch.setVisible(!visible);
        actionBarNewMessage.setVisible(!visible);

        // The up arrow is hidden while the search bar is open and restored when it closes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!visible);
    }

    // MARK: - Search Controls

    public void commitQuery(View view) {
        searching = true;
        this.textMessageList.clearPlayers();
        // The search runs within the current category rather than across all categories.
        populateTextMessageList(selection, searchBar.getText().toString());
        hideKeyboard(searchBar);
    }

    public void closeSearchView(View view) {
        // Clearing the text also makes getSearchQuery return an empty string afterwards.
        searchBar.setText(null);
        toggleSearchViews(false);
    }

    public void cancelSearch(View view) {
        searching = false;
        this.textMessageList.clearPlayers();
        // Reloads the current category with no query before the search bar is hidden.
        populateTextMessageList(selection, "");
        closeSearchView(null);
    }

    public void showConversationActivity(int position) {
        Intent intent = new Intent(this, ConversationActivity.class);

        // Position -1, passed by the new-message action, opens ConversationActivity with no
        // "recipients" extra.
        if (position >= 0) {
            // Pass the selected recipient to the new intent
            ArrayList<TextMessageListingRecipient> textMessageListingRecipients;
            TextMessageListingRecipient recipient = textMessageListingAdapter.getTextMessageListingRecipient(position);
            // The tapped recipient is sent as a one-element ArrayList under the "recipients" key.
            textMessageListingRecipients = new ArrayList<>(Arrays.asList(recipient));
            intent.putExtra("recipients", textMessageListingRecipients);
        }

        TextMessagesActivity.this.startActivity(intent);
    }

    // MARK: - Orange Bar Methods

    private View getButtonFromSelection() {
        int id;

        // This is the inverse of the switch in selectNavigationItem; any other value, including
        // "ALL", falls back to the All button.
        switch (selection) {
            case "R":
                id = R.id.recruitsButtonTextNav;
                break;
            case "O":
                id = R.id.rosterButtonTextNav;
                break;
            case "A":
                id = R.id.alumniButtonTextNav;
                break;
            case "C":
                id = R.id.contactsButtonTextNav;
                break;
            default:
                id = R.id.allButtonTextNav;
                break;
        }

        return findViewById(id);
    }

    /**
     * Handles click events on the Nav Buttons
     *
     * @param view Button
     */
    public void selectNavigationItem(View view) {
        boolean isPortrait = false;
        int id = view.getId();

        // Set the new selection
        switch (id) {
            case R.id.recruitsButtonTextNav:
                selection = "R";
                break;
            case R.id.rosterButtonTextNav:
                selection = "O";
                break;
            case R.id.alumniButtonTextNav:
                selection = "A";
                break;
            case R.id.contactsButtonTextNav:
                selection = "C";
                break;
            default:
                selection = "ALL";
                break;
        }

        // Resetting the total to 0 makes populateTextMessageList start again at offset 0 instead
        // of appending after the old rows.
        if (textMessageList != null) {
            textMessageList.setTotalPlayers(0);
            textMessageList.clearPlayers();
        }

        populateTextMessageList(selection, "");

        // The single orange bar only exists in the portrait layout
        View singleOrangeBar = findViewById(R.id.orange_bar);
        // The layout is treated as portrait only when the single orange_bar view exists.
        if (singleOrangeBar != null)
        {
            isPortrait = true;
        }
        if (isPortrait)
        {
            View orangeBar = findViewById(R.id.orange_bar);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) orangeBar.getLayoutParams();
            // Moves the single bar so that its left edge lines up with the chosen button.
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, id);
            orangeBar.setLayoutParams(layoutParams);

            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.subNavigationBar);
            // Scrolls so the button sits half its width from the left edge; for a button at x =
            // 300 with a width of 120, the strip scrolls to x = 240.
            horizontalScrollView.smoothScrollTo((int)view.getX() - view.getWidth() / 2, (int)view.getY());
        }
        else
        {
            // In the other layout each button sits inside its own RelativeLayout together with a
            // child tagged "bar", so the bar is found through the button's parent.
            View orangeBar = ((RelativeLayout)view.getParent()).findViewWithTag("bar");
            hideOrangeBars(orangeBar);
        }
    }

    private void hideOrangeBars(View barToSelect) {
        LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);

        // Each child of buttons_layout must contain a "bar"-tagged view, because the one found is
        // used without a null check; only the matching bar is made visible, and the others become
        // INVISIBLE, so they keep their space.
        for (int i = 0; i < buttonsLayout.getChildCount(); i++) {

            View buttonContainer = buttonsLayout.getChildAt(i);

            View orangeBar = buttonContainer.findViewWithTag("bar");
            if (barToSelect.equals(orangeBar)) {
                orangeBar.setVisibility(View.VISIBLE);
            } else {
                orangeBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public String getSelection() {
        return selection;
    }

    public String getSearchQuery() {
        // Reads the live EditText text, which can differ from the query last committed.
        return searchBar.getText().toString();
    }

    /**
     * As an inner class, its callback can update this activity's views and read the selection and
     * searching fields.
     */
    public class TextMessageList extends GetTextMessageListingData {

        public TextMessageList(Context context, Context activityContext, String url) {
            super(context, activityContext, url);
        }

        @Override
        public void execute() {
            super.execute();

            // A new ProcessData is created and executed on every call; its onPostExecute handles
            // the response.
            ProcessData downloadJsonData = new ProcessData();
            downloadJsonData.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // The superclass callback runs before the getters below are read.
                super.onPostExecute(jsonObject);

                // A null result leaves every view unchanged.
                if (jsonObject != null) {
                    if (jsonObject.has("SmsBalanceList")) {
                        int smsBalance = getSmsBalance();
                        // A balance of 1 gives "1 more text this month"; any other value,
                        // including 0, uses "texts", as in "5 more texts this month".
                        String smsBalanceString = smsBalance + " more "
                                + ((smsBalance == 1) ? "text" : "texts") + " this month";
                        mBalanceTextView.setText(smsBalanceString);

                    } else {
                        int totalPlayers = getTotalPlayers();

                        // During a search, the results bar is shown and the balance line is
                        // hidden; otherwise the reverse.
                        searchResultsBar.setVisibility(searching ? View.VISIBLE : View.GONE);
                        mBalanceTextView.setVisibility(searching ? View.GONE : View.VISIBLE);

                        textMessageListingAdapter.loadNewData(getTextMessageListingRecipients());
                        textMessageListingAdapter.setTotalPlayers(totalPlayers);

                        // With no players, the empty-state text tells a search with no matches
                        // apart from an empty category.
                        if (totalPlayers == 0) {
                            mNoResultsTextView.setVisibility(View.VISIBLE);
                            String noResultsText;
                            if (searching) {
                                noResultsText = "No results for that search.";
                            } else {
                                noResultsText = "Nothing here yet, start texting!";
                            }
                            mNoResultsTextView.setText(noResultsText);
                        } else {
                            mNoResultsTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

}
