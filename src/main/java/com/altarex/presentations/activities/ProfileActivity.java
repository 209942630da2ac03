/*
 * Shows one player's or contact's profile screen: a header with name, photo and summary lines, a
 * plus menu of contact actions, and a row of tabs whose data is loaded into a fragment inside
 * fragment_container. Each load goes through a PlayerList request, and its reply is routed in
 * ProcessData by its top-level JSON key to setupHeader or to one of the populate methods. onCreate
 * starts a details request; when that reply fills the header, setupHeader selects the remembered
 * tab, or the profile tab, which starts the next request. The shared player object gains name,
 * image, phone and email from the header reply, and the contact actions then pass it to other
 * activities. The chosen tab button survives recreation as a saved view id.
 */
package com.altarex.presentations.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.fragment.GroupFragment;
import com.altarex.presentations.fragment.InteractionFragment;
import com.altarex.presentations.fragment.PlayerTraitFragment;
import com.altarex.presentations.fragment.RatingFragment;
import com.altarex.presentations.fragment.VideoFragment;
import com.altarex.presentations.models.Group;
import com.altarex.presentations.models.Interaction;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.PlayerDetail;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.models.Rating;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.models.Video;
import com.altarex.presentations.requests.GetPlayerData;
import com.altarex.presentations.utils.CircleTransformation;
import com.altarex.presentations.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
    // fields
    private String LOG_TAG = ProfileActivity.class.getSimpleName();
    /**
     * Read once in onCreate from saved preferences under "sportID" and reused for the details,
     * groups and ratings requests.
     */
    private String mSportID;

    /**
     * Built from the "ID" and "TYPE" intent extras; setupHeader and setupPlusMenu later set its
     * name, profile image, cell phone and email, which the contact actions send on.
     */
    Player player;
    /**
     * Replaced by a new PlayerList on each selectNavigationItem call, so each instance serves one
     * request.
     */
    PlayerList mPlayerList;
    /**
     * The tab button last chosen; null until a tab is tapped or restored, and its id is what
     * onSaveInstanceState stores.
     */
    View previousSelection;

    /**
     * Made visible only by the interactions and groups tabs when their list is empty, and hidden
     * again at every tab selection.
     */
    TextView noResultsTextView;

    /**
     * Static, so it outlives this activity instance. It is set only when a profile tab reply
     * arrives, to the request whose reply built the profile tab. Later tab requests replace
     * mPlayerList but not this.
     */
    static PlayerList mEditFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById call below, including the lookup of the restored tab.
        setContentView(R.layout.activity_profile);

        // restore the previously selected tab after the screen rotates
        if (savedInstanceState != null) {
            int selectedID = savedInstanceState.getInt("selection");

            // The id saved by onSaveInstanceState finds the matching tab button in the freshly
            // inflated layout, so onResume can select it again.
            previousSelection = findViewById(selectedID);
        }

        // get the extra that was sent with the intent
        String playerID = getIntent().getStringExtra("ID");
        String playerType = getIntent().getStringExtra("TYPE");

        // The type string decides later behavior: "C" marks a contact and "R" a recruit in
        // populateProfileTab and setupHeader.
        player = new Player(playerID, playerType);
        mSportID = getSavedPreferenceData("sportID");

        noResultsTextView = (TextView) findViewById(R.id.no_results_text_view);

        // populate profile tab
        mPlayerList = new PlayerList(getApplicationContext(), this, Constants.GET_PLAYER_DETAILS_URL);
        // The request parameters are set before execute, which starts the download and, through
        // PlayerList, the reply handling.
        mPlayerList.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), mSportID);
        mPlayerList.execute();
    }

    /**
     * A null view always closes the menu; a real view toggles it. For example, tapping while the
     * options are visible gives shouldHide true, so the icon returns to the plus sign and the
     * options go INVISIBLE, keeping their layout space.
     */
    public void togglePlusMenu(View v) {
        LinearLayout plusOptionsLayout = (LinearLayout) findViewById(R.id.plus_options);
        boolean shouldHide = v == null || plusOptionsLayout.getVisibility() == View.VISIBLE;
        ImageView plusMenu = (ImageView) findViewById(R.id.plus_button);

        plusMenu.setImageDrawable(ContextCompat.getDrawable(this, shouldHide ? R.drawable.plus_sign : R.drawable
                .white_close_x));
        plusOptionsLayout.setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only true after a tab has been chosen or restored; it reloads that tab and closes the
        // plus menu, which togglePlusMenu(null) always does.
        if (previousSelection != null) {
            this.selectNavigationItem(previousSelection);
            this.togglePlusMenu(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The id rather than the view is stored, because the view itself is rebuilt when the
        // activity is recreated.
        if (this.previousSelection != null) {
            savedInstanceState.putInt("selection", previousSelection.getId());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_profile) {
            editProfile();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the same "ID" and "TYPE" keys this activity reads from its own intent.
     */
    public void editProfile() {
        Bundle extras = new Bundle();
        Intent editProfile;

        extras.putString("ID", player.getReceiverID());
        extras.putString("TYPE", player.getReceiverType());
        editProfile = new Intent(this, EditProfileActivity.class).putExtras(extras);

        startActivity(editProfile);
    }

    /**
     * Sends the whole player, so the cell number copied in setupPlusMenu goes along once the
     * header reply has arrived.
     */
    public void newPhoneCall(View v) {
        Bundle extras = new Bundle();
        Intent newPhoneCall;

        extras.putParcelable("Player", player);
        newPhoneCall = new Intent(this, PhoneCallActivity.class).putExtras(extras);

        startActivity(newPhoneCall);
    }

    public void newTextMessage(View v) {
        Bundle extras = new Bundle();
        Intent newConversationIntent;

        // A single-recipient list built from the player's type, id, name and image; name and image
        // are only set here after setupHeader has run.
        ArrayList<TextMessageListingRecipient> textMessageListingRecipients = new ArrayList<>(Collections.singletonList(new TextMessageListingRecipient(player.getReceiverType(), player.getReceiverID(), player.getName(), player.getProfileImage())));

        extras.putParcelableArrayList("recipients", textMessageListingRecipients);
        newConversationIntent = new Intent(this, ConversationActivity.class).putExtras(extras);

        startActivity(newConversationIntent);
    }

    public void newEmail(View v) {
        Bundle extras = new Bundle();
        Intent newEmailForm;

        extras.putParcelableArrayList("Players", new ArrayList<>(Collections.singletonList(player)));
        newEmailForm = new Intent(this, EmailActivity.class).putExtras(extras);

        startActivity(newEmailForm);
    }

    /**
     * Unlike newEmail and newNote, the "Players" key here holds one Player rather than a list;
     * "new" set to true marks a new record.
     */
    public void newDuty(View v) {
        Bundle extras = new Bundle();
        Intent newDutyForm;

        extras.putParcelable("Players", player);
        extras.putBoolean("new", true);
        newDutyForm = new Intent(this, AddEditDutyActivity.class).putExtras(extras);

        startActivity(newDutyForm);
    }

    public void newNote(View v) {
        Bundle extras = new Bundle();
        Intent newNoteForm;

        extras.putParcelableArrayList("Players", new ArrayList<>(Collections.singletonList(player)));
        extras.putBoolean("new", true);
        newNoteForm = new Intent(this, AddEditNoteActivity.class).putExtras(extras);

        startActivity(newNoteForm);
    }

    /**
     * Flattens the ordered sections into one trait list plus section headers that hold each
     * section's start index. For example, "Contact" with 3 traits then "School" with 2 gives
     * sections (0, "Contact") and (3, "School") and a list of 5 traits. It also collects the
     * address parts from traits with fixed general IDs, then replaces the fragment.
     */
    public void populateProfileTab(LinkedHashMap<String, ArrayList<PlayerTrait>> sectionedTraits) {
        // Returns without showing anything when the current layout has no fragment_container.
        if (findViewById(R.id.fragment_container) == null)
            return;

        // Parts not found stay empty, so the joined address still has all four slots.
        String address = "", city = "", state = "", zip = "";

        ArrayList<PlayerTrait> traits = new ArrayList<>();
        List<SectionAdapter.Section> sections = new ArrayList<>();

        int position = 0;
        // Contacts and other types use different general IDs for the same address parts, chosen
        // per comparison below.
        boolean isContact = player.getReceiverType().equals("C");

        for (Map.Entry<String, ArrayList<PlayerTrait>> entry : sectionedTraits.entrySet()) {
            String key = entry.getKey();

            // The header records where its section starts in the flat list, before that section's
            // traits are added.
            sections.add(new SectionAdapter.Section(position, key));
            position += entry.getValue().size();

            for (PlayerTrait trait : sectionedTraits.get(key)) {
                traits.add(trait);

                String answer = trait.getAnswer();

                // A trait whose answer Constants.isNull flags stays in the list but cannot supply
                // an address part.
                if (Constants.isNull(answer))
                    continue;

                // For a contact, IDs "-9", "-11", "-12" and "-13" feed address, city, state and
                // zip; otherwise "-4", "-6", "-7" and "-8" do. A later trait with the same ID
                // overwrites an earlier one.
                if (trait.getGeneralID().equals(isContact ? "-9" : "-4")) {
                    address = answer;
                } else if (trait.getGeneralID().equals(isContact ? "-11" : "-6")) {
                    city = answer;
                } else if (trait.getGeneralID().equals(isContact ? "-12" : "-7")) {
                    state = answer;
                } else if (trait.getGeneralID().equals(isContact ? "-13" : "-8")) {
                    zip = answer;
                }
            }
        }

        // Parts are joined with single spaces even when empty; for example, address "12 Main", no
        // city, state "OH" and zip "44101" give "12 Main  OH 44101".
        address = address + " " + city + " " + state + " " + zip;

        PlayerTraitFragment playerTraitFragment = new PlayerTraitFragment();
        playerTraitFragment.setSections(sections);
        playerTraitFragment.setTraits(traits);
        playerTraitFragment.setIsContact(isContact);
        playerTraitFragment.setAddress(address);
        playerTraitFragment.setContext(this);

        // Replies arrive at any time, possibly after the state has been saved;
        // commitAllowingStateLoss does not throw in that case, though the change may be lost if
        // the activity is restored.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, playerTraitFragment).commitAllowingStateLoss();
    }

    private void populateInteractionsTab(ArrayList<Interaction> interactions) {
        // Shows the no-results text for an empty list; the fragment is still replaced, so an empty
        // list clears the old tab.
        noResultsTextView.setVisibility(interactions.size() == 0 ? View.VISIBLE : View.GONE);

        InteractionFragment interactionFragment = new InteractionFragment();
        interactionFragment.setInteractions(interactions);
        interactionFragment.setContext(this);
        interactionFragment.setPlayer(player);
        // Re-reads the sport id from preferences instead of using mSportID.
        interactionFragment.setSportID(getSavedPreferenceData("sportID"));

        getFragmentManager().beginTransaction().replace(R.id.fragment_container, interactionFragment).commitAllowingStateLoss();
    }

    /**
     * Same pattern as the interactions tab, passing the player id so the fragment can act on this
     * player's groups.
     */
    private void populateGroupsTab(ArrayList<Group> groups) {
        noResultsTextView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);

        GroupFragment groupFragment = new GroupFragment();
        groupFragment.setGroups(groups);
        groupFragment.setContext(this);
        groupFragment.setPlayerID(player.getReceiverID());

        getFragmentManager().beginTransaction().replace(R.id.fragment_container, groupFragment).commitAllowingStateLoss();
    }

    /**
     * Flattens the ordered rating sections the same way as the profile tab: each header takes the
     * running count of ratings before it, and the ratings follow in map order.
     */
    private void populateRatingsTab(LinkedHashMap<String, ArrayList<Rating>> sectionedCoachRatings) {
        ArrayList<Rating> ratings = new ArrayList<>();
        List<SectionAdapter.Section> sections = new ArrayList<>();

        int position = 0;

        for (Map.Entry<String, ArrayList<Rating>> entry : sectionedCoachRatings.entrySet()) {
            String key = entry.getKey();

            sections.add(new SectionAdapter.Section(position, key));
            position += entry.getValue().size();

            for (Rating rating : sectionedCoachRatings.get(key))
                ratings.add(rating);
        }

        RatingFragment ratingFragment = new RatingFragment();
        ratingFragment.setSections(sections);
        ratingFragment.setRatings(ratings);
        ratingFragment.setContext(this);

        getFragmentManager().beginTransaction().replace(R.id.fragment_container, ratingFragment).commitAllowingStateLoss();
    }

    /**
     * The only tab with no empty-list message; the fragment gets the videos as given.
     */
    private void populateVideosTab(ArrayList<Video> videos) {
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setVideos(videos);
        videoFragment.setContext(this);

        getFragmentManager().beginTransaction().replace(R.id.fragment_container, videoFragment).commitAllowingStateLoss();
    }

    /**
     * Fills the header from the details reply, decides which tabs are shown and how wide they are,
     * and sets up the plus menu.
     */
    @SuppressLint("SetTextI18n")
    private void setupHeader(PlayerDetail playerDetail) {
        // Runs before the null check, so the remembered tab, or the profile tab when none is
        // remembered, is requested even when the details are missing.
        selectNavigationItem(previousSelection);

        if (playerDetail == null)
            return;

        String name = playerDetail.getFirstName() + " " + playerDetail.getLastName();

        setTitle(name);
        // Stored on player so that later text-message launches carry the displayed name.
        player.setName(name);

        ImageView avatarImageView = (ImageView) findViewById(R.id.avatar);
        TextView gradYearPositionTextView = (TextView) findViewById(R.id.gradPositionTextView);
        TextView cpOverallTextView = (TextView) findViewById(R.id.cpOverallTextView);
        TextView videosTextView = (TextView) findViewById(R.id.videoTextView);
        TextView lastInteractionTextView = (TextView) findViewById(R.id.lastInteractionTextView);

        String gradYear, position, cpOverall, lastInteraction, organization;

        Drawable drawable = Constants.defaultProfileImage(player.getReceiverType(), this, false);
        String profileImage = playerDetail.getProfileImage();

        player.setProfileImage(profileImage);

        // Picasso shows the type's default image if the load fails, and crops the result to a
        // circle sized to the view.
        Picasso.with(this).load(profileImage).error(drawable).fit().transform(new CircleTransformation()).into(avatarImageView);

        boolean isContact = player.getReceiverType().equals("C");
        boolean isRecruit = player.getReceiverType().equals("R");

        gradYear = playerDetail.getGradYear();

        // A present grad year must be numeric; "0" counts as missing and shows "No grad year".
        if (Constants.isNull(gradYear) || Integer.parseInt(gradYear) == 0)
            gradYear = "No grad year";

        position = playerDetail.getPosition();

        if (Constants.isNull(position))
            position = "No position";

        organization = playerDetail.getOrganization();

        if (Constants.isNull(organization))
            organization = "No organization";

        // Non-contacts replace the organization with grad year and position, for example "2019 |
        // QB"; contacts keep the organization or "No organization".
        if (!isContact)
            organization = gradYear + " | " + position;

        gradYearPositionTextView.setText(organization);

        // Only recruits get the CP overall line, the ratings tab and the video count.
        if (isRecruit) {
            cpOverall = playerDetail.getCPOverall();

            if (Constants.isNull(cpOverall)) {
                cpOverall = "";
            } else {
                cpOverall = "CP Overall " + playerDetail.getCPOverall();
            }

            Button ratingsButtonTextNav = (Button) findViewById(R.id.ratingsButtonTextNav);
            LinearLayout ratingsTabLayout = (LinearLayout) findViewById(R.id.ratingsTabLayout);
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Without a CP overall the ratings button is hidden and three tabs share the width;
            // with one it labels both the button and the header line.
            if (Constants.isNull(cpOverall)) {
                ratingsButtonTextNav.setVisibility(View.GONE);
                cpOverallTextView.setVisibility(View.GONE);

                arrangeTabBar(3);
            } else {
                ratingsButtonTextNav.setText(cpOverall);
                cpOverallTextView.setText(cpOverall);
                ratingsTabLayout.setVisibility(View.VISIBLE);
                cpOverallTextView.setVisibility(View.VISIBLE);

                // In portrait with a rating, arrangeTabBar is not called, so the tabs keep their
                // layout widths.
                if (isLandscape)
                    arrangeTabBar(5);
            }

            LinearLayout videosTabLayout = (LinearLayout) findViewById(R.id.videosTabLayout);
            String videoCountText = playerDetail.getVideos();
            // A missing count counts as 0; any other value must parse as an integer.
            int videoCount = Constants.isNull(videoCountText) ? 0 : Integer.parseInt(videoCountText);
            Button videosButtonTextNav = (Button) findViewById(R.id.videosButtonTextNav);

            if (videoCount > 0) {
                // Singular only for exactly one, for example 1 gives "1 Video" and 3 gives "3
                // Videos"; zero or less hides the count and the videos button.
                videoCountText = videoCount + (videoCount == 1 ? " Video" : " Videos");
                videosTextView.setText(videoCountText);
                videosTextView.setVisibility(View.VISIBLE);
                videosTabLayout.setVisibility(View.VISIBLE);

            } else {
                videosTextView.setVisibility(View.GONE);
                videosButtonTextNav.setVisibility(View.GONE);
            }

        } else {
            // hide nav bar
            cpOverallTextView.setVisibility(View.GONE);
            videosTextView.setVisibility(View.GONE);

            // Non-recruits always get three equal tabs, whatever the orientation.
            arrangeTabBar(3);
        }

        lastInteraction = playerDetail.getLastInteraction();

        // For example, a missing value gives "Last Interaction - N/A".
        lastInteraction = "Last Interaction - " + (Constants.isNull(lastInteraction) ? "N/A" : lastInteraction);

        lastInteractionTextView.setText(lastInteraction);

        // handle the plus menu
        setupPlusMenu(playerDetail);
    }

    /**
     * Gives each tab container an equal share of the display width, for example 1080 pixels over 3
     * tabs gives 360 each. The ratings and videos containers are only resized outside portrait, so
     * in portrait they keep their layout widths.
     */
    private void arrangeTabBar(int numOfButtons) {
        DisplayMetrics metrics = new DisplayMetrics();
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // One LayoutParams instance is set on every tab container, so all of them get the same
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(metrics.widthPixels / numOfButtons, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout profileTabLayout = (LinearLayout) findViewById(R.id.profileTabLayout);
        profileTabLayout.setLayoutParams(layoutParams);

        LinearLayout interactionsTabLayout = (LinearLayout) findViewById(R.id.interactionsTabLayout);
        interactionsTabLayout.setLayoutParams(layoutParams);

        LinearLayout groupsTabLayout = (LinearLayout) findViewById(R.id.groupsTabLayout);
        groupsTabLayout.setLayoutParams(layoutParams);

        if (!isPortrait) {
            LinearLayout ratingsTabLayout = (LinearLayout) findViewById(R.id.ratingsTabLayout);
            ratingsTabLayout.setLayoutParams(layoutParams);

            LinearLayout videosTabLayout = (LinearLayout) findViewById(R.id.videosTabLayout);
            videosTabLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Copies the reply's phone and email into player, then enables the text and email actions only
     * when the matching value is present; the phone action is always shown as active.
     */
    private void setupPlusMenu(PlayerDetail playerDetail) {
        player.setCellPhoneNumber(playerDetail.getCellPhoneNumber());
        player.setEmail(playerDetail.getEmailAddress());

        boolean hasCellPhoneNumber = !Constants.isNull(player.getCellPhoneNumber());
        boolean hasEmailAddress = !Constants.isNull(player.getEmail());

        ImageButton phoneCallImageButton = (ImageButton) findViewById(R.id.new_phone_call);
        ImageButton textMessageImageButton = (ImageButton) findViewById(R.id.new_text_message);
        ImageButton emailImageButton = (ImageButton) findViewById(R.id.new_email);

        phoneCallImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_phone));
        textMessageImageButton.setImageDrawable(ContextCompat.getDrawable(this, hasCellPhoneNumber ? R.drawable.active_speech_bubble : R.drawable.deactive_speech_bubble));
        // With no cell number the button shows the inactive bubble and setClickable(false) keeps
        // taps from triggering its click.
        textMessageImageButton.setClickable(hasCellPhoneNumber);
        emailImageButton.setImageDrawable(ContextCompat.getDrawable(this, hasEmailAddress ? R.drawable.active_envelope : R.drawable.deactive_envelope));
        emailImageButton.setClickable(hasEmailAddress);
    }

    /**
     * Starts the request for a tab: a null view means the profile tab with no bar or scroll
     * change, while a real view is remembered, gets its orange bar and is scrolled into view.
     * Every call creates a new PlayerList and clears the no-results text.
     */
    public void selectNavigationItem(View view) {
        noResultsTextView.setVisibility(View.GONE);

        // The URL is left empty here and set by setURL only after the switch has chosen the
        // request, just before execute.
        mPlayerList = new PlayerList(getApplicationContext(), this, "");
        String url;

        RelativeLayout profileHeader = (RelativeLayout) findViewById(R.id.profileHeader);

        if (view == null) {
            url = Constants.GET_PLAYER_PROFILE_DETAILS_URL;
            mPlayerList.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), mSportID);

            profileHeader.setVisibility(View.VISIBLE);
        } else {
            int viewID = view.getId();
            // Remembered before the request starts so rotation can restore this tab.
            previousSelection = view;

            // The header is shown only on the profile tab and hidden on all others.
            profileHeader.setVisibility(viewID == R.id.profileButtonTextNav ? View.VISIBLE : View.GONE);

            switch (viewID) {
                case R.id.profileButtonTextNav:
                // Any unknown button id falls back to the profile request, so url is always
                // assigned.
                default:
                    url = Constants.GET_PLAYER_PROFILE_DETAILS_URL;
                    mPlayerList.GetPlayerDetails(player.getReceiverID(), player.getReceiverType(), mSportID);
                    break;

                case R.id.interactionsButtonTextNav:
                    url = Constants.GET_DISCUSSION_LIST_URL;
                    mPlayerList.GetPlayerDiscussionsList(player.getReceiverType(), player.getReceiverID(), "0", Constants.SMALL_FETCH);
                    break;

                case R.id.groupsButtonTextNav:
                    url = Constants.GET_ADD_TO_GROUP_LISTURL;
                    mPlayerList.PlayerAddToGroups(mSportID, player.getReceiverID(), player.getReceiverType());
                    break;

                case R.id.ratingsButtonTextNav:
                    url = Constants.GET_PLAYER_RATINGS;
                    // The ratings request also needs the coach id saved in preferences under
                    // "coachID".
                    mPlayerList.GetPlayerRatings(player.getReceiverID(), mSportID, getSavedPreferenceData("coachID"));

                    break;

                case R.id.videosButtonTextNav:
                    url = Constants.GET_PLAYER_VIDEOS;
                    mPlayerList.GetPlayerVideos(player.getReceiverID());
                    break;

            }
        }

        if (view != null) {
            // Each tab button sits in a LinearLayout together with a view tagged "bar"; that bar
            // is the one to show.
            View orangeBarToActivate = ((LinearLayout) view.getParent()).findViewWithTag("bar");

            this.hideOrangeBars(orangeBarToActivate);

            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.subNavigationLayout);
            LinearLayout parentLayout = (LinearLayout) view.getParent();

            // Scrolls so the tab's container starts half its width from the left edge; for
            // example, a container at x 600 and 200 wide gives a scroll of 500.
            horizontalScrollView.smoothScrollTo((int) parentLayout.getX() - parentLayout.getWidth() / 2, 0);
        }

        mPlayerList.setURL(url);
        mPlayerList.execute();
    }

    /**
     * Expects each child of buttons_layout to hold a view tagged "bar"; only the bar equal to the
     * given one is shown, and the others become INVISIBLE and keep their space.
     */
    private void hideOrangeBars(View orangeBarToSelect) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.buttons_layout);

        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
            View layout = linearLayout.getChildAt(i);
            View orangeBar = layout.findViewWithTag("bar");

            if (orangeBarToSelect.equals(orangeBar)) {
                orangeBar.setVisibility(View.VISIBLE);
            } else {
                orangeBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inner class, so replies can call the activity's private methods. execute runs the base
     * request and then a ProcessData task, whose handler reads this instance's getters.
     */
    public class PlayerList extends GetPlayerData {
        public PlayerList(Context applicationContext, Context activityContext, String url) {
            super(applicationContext, activityContext, url);
        }

        @Override
        public void execute() {
            super.execute();

            ProcessData process = new ProcessData();
            process.execute();
        }

        public class ProcessData extends DownloadJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonResults) {
                super.onPostExecute(jsonResults);

                // A null reply leaves the screen as it is.
                if (jsonResults == null)
                    return;

                // Keys are tested in this order and only the first match is handled; a reply with
                // none of these keys changes nothing.
                if (jsonResults.has("PlayerDetails")) {
                    ProfileActivity.this.setupHeader(PlayerList.this.getPlayerDetail());
                } else if (jsonResults.has("Template")) {
                    // Set only for the profile tab reply, before its traits are shown.
                    mEditFields = PlayerList.this;
                    ProfileActivity.this.populateProfileTab(PlayerList.this.getSectionedTraits());
                } else if (jsonResults.has("PlayerDiscussion")) {
                    ProfileActivity.this.populateInteractionsTab(PlayerList.this.getInteractions());
                } else if (jsonResults.has("PlayerAddToGroups")) {
                    ProfileActivity.this.populateGroupsTab(PlayerList.this.getGroups());
                } else if (jsonResults.has("StaffMember")) {
                    ProfileActivity.this.populateRatingsTab(PlayerList.this.getSectionedCoachRatings());
                } else if (jsonResults.has("PlayerVideoDetails")) {
                    ProfileActivity.this.populateVideosTab(PlayerList.this.getVideos());
                }
            }
        }
    }
}
