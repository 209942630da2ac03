/*
 * Shows a player's interactions in a vertical list and opens a detail screen for the tapped one.
 * The host supplies the list, context, player and sport ID through setters before the fragment is
 * created, because onCreate builds the list adapter from the interactions and context fields as
 * they stand at that moment. onCreateView attaches that adapter and a tap listener. A tap looks up
 * the interaction at that position, and showInteractionActivity picks one of four activities by
 * its comment type, passing IDs and the player as intent extras. None of these fields are written
 * to the saved state bundle here.
 */
package com.altarex.presentations.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.ConversationActivity;
import com.altarex.presentations.activities.DutyDetailActivity;
import com.altarex.presentations.activities.EmailDetailActivity;
import com.altarex.presentations.activities.NoteDetailActivity;
import com.altarex.presentations.adapters.InteractionListAdapter;
import com.altarex.presentations.adapters.RecyclerItemClickListener;
import com.altarex.presentations.models.Interaction;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.models.TextMessageListingRecipient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InteractionFragment extends AltaRexFragment {

    private String LOG_TAG = InteractionFragment.class.getSimpleName();

    /**
     * Read only when opening the conversation, email or note screen; the duty screen gets just its
     * ID.
     */
    Player player;

    String sportID;

    /**
     * Used to build every launch intent and the click listener, so it must be set before
     * onCreateView runs.
     */
    Context context;

    List<Interaction> interactions;
    RecyclerView recyclerView;
    InteractionListAdapter interactionListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from whatever interactions and context hold at this moment. An adapter passed to
        // setAdapter before this call is replaced here, so setAdapter has an effect only between
        // onCreate and onCreateView.
        interactionListAdapter = new InteractionListAdapter(interactions, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentInteractionListing = inflater.inflate(R.layout.fragment_player_listing, container, false);
        recyclerView = (RecyclerView) fragmentInteractionListing.findViewById(R.id.recycler);
        recyclerView.setAdapter(interactionListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Long presses are accepted but do nothing; only a plain tap opens a detail screen.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                showInteractionActivity(position);
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));

        return fragmentInteractionListing;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public List<Interaction> getInteractions() {
        return interactions;
    }

    /**
     * Replaces only the field. An adapter already built in onCreate keeps the list it was given,
     * so if this is called later, the list used for taps and the one shown can differ.
     */
    public void setInteractions(List<Interaction> interactions) {
        this.interactions = interactions;
    }

    public void setAdapter(InteractionListAdapter adapter) {
        interactionListAdapter = adapter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setSportID(String sportID) {
        this.sportID = sportID;
    }

    private void showInteractionActivity(int position) {

        // The tapped position indexes this list directly, so it must be the same list, in the same
        // order, as the one the adapter shows.
        Interaction interaction = interactions.get(position);

        String commentType = interaction.getCommentType();
        String interactionID = interaction.getID();
        String coachName = interaction.getCoachName();
        String coachID = interaction.getCoachID();

        // The comment type must not be null, since a switch on a null String throws
        // NullPointerException. Any value other than "S", "L" or "D" falls through to the note
        // screen.
        switch(commentType) {
            case "S":
                showConversationActivity(interactionID, coachID, coachName);
                break;
            case "L":
                showEmailActivity(interactionID);
                break;
            case "D":
                showDutyActivity(interactionID);
                break;
            default:
                showNoteActivity(interactionID);
        }
    }

    private void showConversationActivity(String smsID, String coachID, String coachName) {
        Intent conversationActivity = new Intent(context, ConversationActivity.class );
        // The recipient is built from the fragment's player, not from the interaction, so the
        // conversation opens with that one player as its only recipient. The interaction's own ID
        // is sent as "scrollTo".
        TextMessageListingRecipient recipient = new TextMessageListingRecipient(player.getReceiverType(),
                                                                                player.getReceiverID(),
                                                                                player.getName(),
                                                                                player.getProfileImage());
        conversationActivity.putParcelableArrayListExtra("recipients", new ArrayList<>(Arrays.asList(recipient)));
        conversationActivity.putExtra("scrollTo", smsID);
        conversationActivity.putExtra("coachID", coachID);
        conversationActivity.putExtra("coachName", coachName);
        startActivity(conversationActivity);
    }

    private void showEmailActivity(String emailID) {
        Intent emailDetailActivity = new Intent(context, EmailDetailActivity.class );
        // The player goes in as an intent extra, so Player must be Parcelable or Serializable for
        // this putExtra overload to compile.
        emailDetailActivity.putExtra("player", player);
        emailDetailActivity.putExtra("emailID", emailID);
        emailDetailActivity.putExtra("sportID", sportID);
        startActivity(emailDetailActivity);
    }

    private void showDutyActivity(String dutyID) {
        Intent dutyDetailActivity = new Intent(context, DutyDetailActivity.class );
        // Only the duty ID is sent, with no player or sport ID.
        dutyDetailActivity.putExtra("dutyID", dutyID);
        startActivity(dutyDetailActivity);
    }

    private void showNoteActivity(String noteID) {
        Intent noteDetailActivity = new Intent(context, NoteDetailActivity.class );
        noteDetailActivity.putExtra("player", player);
        noteDetailActivity.putExtra("noteID", noteID);
        startActivity(noteDetailActivity);
    }

}
