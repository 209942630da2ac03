/*
 * Lists groups for one player and toggles that player's membership in a group on tap. A tap flips
 * the group's added flag between "1" and "0" locally, shows or hides the row's checkmark, and
 * sends the new state, the list ID and the player ID to the add-to-group URL through a PlayerList
 * request. groups, context and playerID come from setters and are read in onCreate, onCreateView
 * and the click handler, so they must be set before the fragment is created.
 */
package com.altarex.presentations.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.GroupListAdapter;
import com.altarex.presentations.adapters.RecyclerItemClickListener;
import com.altarex.presentations.models.Group;
import com.altarex.presentations.requests.GetPlayerData;
import com.altarex.presentations.utils.Constants;

import java.util.List;

import org.json.JSONObject;

public class GroupFragment extends AltaRexFragment {

    RecyclerView recyclerView;
    private String LOG_TAG = GroupFragment.class.getSimpleName();
    List<Group> groups;
    GroupListAdapter groupListAdapter;
    Context context;
    String playerID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from groups at creation. An adapter passed to setAdapter before this point is
        // replaced.
        groupListAdapter = new GroupListAdapter(groups);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentGroupListing = inflater.inflate(R.layout.fragment_player_listing, container, false);

        recyclerView = (RecyclerView) fragmentGroupListing.findViewById(R.id.recycler);
        recyclerView.setAdapter(groupListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Group group = groups.get(position);
                // A non-numeric added value throws NumberFormatException. Any number other than 1
                // counts as not added, so "0" becomes "1" and the checkmark appears.
                boolean added = Integer.parseInt(group.getAdded()) == 1;
                group.setAdded(added ? "0" : "1");

                ImageButton checkmark = (ImageButton) view.findViewById(R.id.fragment_check_mark);
                // Uses the value from before the flip: a group that was added is now removed, so
                // its checkmark is hidden.
                checkmark.setVisibility(added ? View.GONE : View.VISIBLE);
                // The stored context goes in as the first argument, with null as the activity
                // context.
                PlayerList playerList = new PlayerList(context, null, Constants.ADD_PLAYER_TO_GROUP_URL);
                // getAdded is read after the flip, so the request carries the new membership
                // state.
                playerList.AddPlayerAddToGroup(group.getListID(), group.getAdded(), playerID);
                playerList.execute();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        return fragmentGroupListing;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setAdapter(GroupListAdapter groupListAdapter) {
        this.groupListAdapter = groupListAdapter;
    }

    public void setPlayerID(String ID) {
        playerID = ID;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A request that runs the parent's execute and then starts a ProcessData task. ProcessData's
     * onPostExecute only passes the result to its superclass.
     */
    public class PlayerList extends GetPlayerData {
        public PlayerList(Context applicationContext, Context activityContext, String url) {
            super(applicationContext, activityContext, url);
        }

        @Override
        public void execute() {
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        public class ProcessData extends DownloadJsonData {

            public ProcessData() {
                super();
            }

            @Override
            protected void onPostExecute(JSONObject webData) {
                super.onPostExecute(webData);
            }
        }
    }
}
