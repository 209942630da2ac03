/*
 * Feeds a RecyclerView with player rows showing a name, a detail line picked by receiver type and
 * an avatar loaded through Picasso. The rows work in two modes switched by checkShow: in selection
 * mode a tap toggles the player in mSelectedPlayers and asks the hosting PlayersActivity to
 * refresh its count, and otherwise a tap opens ProfileActivity for that player. Binding the last
 * row while fewer rows than totalPlayers are loaded asks the activity to fetch more with its
 * current search query. The context must be a PlayersActivity, because binding casts it.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.PlayersActivity;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.models.Player;
import com.altarex.presentations.utils.CircleTransformation;
import com.altarex.presentations.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlayerListingAdapter extends RecyclerView.Adapter<PlayerListingAdapter.ViewHolder> {

    private final String LOG_TAG = PlayerListingAdapter.class.getSimpleName();

    private List<Player> mPlayers;
    private Context mContext;
    /**
     * Holds Player objects rather than positions, and membership is tested with List.contains, so
     * selection depends on how Player defines equality.
     */
    private List<Player> mSelectedPlayers;
    boolean checkShow = false;
    /**
     * Expected number of players across all loaded pages; it is compared with getItemCount to
     * decide whether binding the last row should request more.
     */
    private int totalPlayers;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkbox;
        View cell;
        TextView nameTextView;
        TextView detailTextView;
        ImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);

            cell = itemView;
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            detailTextView = (TextView) itemView.findViewById(R.id.detailTextView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            checkbox = (CheckBox) itemView.findViewById(R.id.check_mark);
        }
    }

    public PlayerListingAdapter(List<Player> players, Context context) {

        mPlayers = players;
        mContext = context;
        mSelectedPlayers = new ArrayList<>();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                        int viewType) {
        // create a new view
        RelativeLayout cell = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_player_listing, parent, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewHolder with that element
        final Player player = mPlayers.get(position);
        // Throws ClassCastException if the adapter was built with any other kind of Context.
        final PlayersActivity  playersActivity = (PlayersActivity) mContext;
        String detail = "";

        viewHolder.nameTextView.setText(player.getName());

        // A switch on a String compares with equals, and a null receiver type throws
        // NullPointerException here.
        switch(player.getReceiverType()){
            case "A":
                String gradDate = player.getGraduationYear();
                if(Constants.isNull(gradDate)){
                    detail = "No Grad Year";
                }else {
                    detail = gradDate;
                }

            break;

            case "C":
                String organization = player.getOrganization();
                if(Constants.isNull(organization)){
                    detail = "No Organization";
                }else {
                    detail = organization;
                }

            break;

            // Other types combine year and position. For example, year "0" and position "Guard"
            // give "No Grad Year | Guard". A non-numeric year makes Integer.parseInt throw
            // NumberFormatException.
            default:

                String gradYear = player.getGraduationYear();
                if(Constants.isNull(gradYear)|| (Integer.parseInt(gradYear) == 0)){
                    gradYear = "No Grad Year";
                }
                String playerPosition = player.getPosition();
                if(Constants.isNull(playerPosition)){
                    playerPosition = "No Position";
                }


                detail = gradYear + " | " + playerPosition;
            break;
        }

        viewHolder.detailTextView.setText(detail);

        // The drawable chosen for the receiver type is shown when the image load fails.
        Drawable placeholder = Constants.defaultProfileImage(player.getReceiverType(),mContext,false);

        Picasso.with(mContext)
                .load(player.getProfileImage())
                .error(placeholder)
                .fit()
                .transform(new CircleTransformation())
                .into(viewHolder.avatar);

        // Both visibility and checked state are set on every bind because holders are recycled;
        // skipping either would leave the previous player's state in this row.
        viewHolder.checkbox.setVisibility(checkShow? View.VISIBLE:View.GONE);
        viewHolder.checkbox.setChecked(mSelectedPlayers.contains(player));


        // Each bind replaces the listener, which captures this position's player and holder.
        viewHolder.cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkShow){
                    if(mSelectedPlayers.contains(player)){
                        mSelectedPlayers.remove(player);
                        viewHolder.checkbox.setChecked(false);
                    }else{
                        mSelectedPlayers.add(player);
                        viewHolder.checkbox.setChecked(true);
                    }

                    playersActivity.setCount();
                }else {
                    showPlayerProfile(player.getReceiverID(), player.getReceiverType());
                }
            }
        });

        // Paging trigger: with 20 of 55 players loaded, binding position 19 requests the next
        // batch. Once 55 are loaded the count check fails, and before that it fires again each
        // time the last row is rebound.
        if(position ==(getItemCount()-1) && getItemCount()!=totalPlayers) {
            playersActivity.populatePlayerList(playersActivity.getSearchQuery());
        }
    }


    /**
     * Empties the selection and leaves selection mode. Nothing here calls notifyDataSetChanged, so
     * the caller must redraw the rows.
     */
    public void clearSelectedPlayers(){
        mSelectedPlayers.clear();
        setChecksAllTrue(false);
        setCheckShow(false);
    }

    /**
     * Adds without a duplicate check; if a player is added twice, one tap in the click handler
     * removes only one copy.
     */
    public void addPlayerCheck(Player p){
        mSelectedPlayers.add(p);
    }


    private void showPlayerProfile(String userID,String type){
        Bundle playerBundle = new Bundle();
        playerBundle.putString("ID", userID);
        playerBundle.putString("TYPE", type);
        // Passes the ID and type under the keys "ID" and "TYPE" for ProfileActivity to read.
        mContext.startActivity(new Intent(mContext, ProfileActivity.class).putExtras(playerBundle));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mPlayers != null) ? mPlayers.size() : 0;
    }


    public List<Player> getPlayers() {
        return mPlayers;
    }

    /**
     * Returns the live list, so changes made by callers alter the selection directly.
     */
    public List<Player> getSelectedPlayers() {
        return mSelectedPlayers;
    }

    public int getSelectedCount(){
        return mSelectedPlayers.size();
    }

    public void setCheckShow(boolean b) {
        checkShow = b;
    }

    public void setTotalPlayers(int i){
        totalPlayers = i;
    }

    public int getTotalPlayers(){
        return totalPlayers;
    }

    /**
     * Swaps the list reference and redraws, but keeps mSelectedPlayers, so players equal to
     * previously selected ones stay checked.
     */
    public void loadNewData(List<Player> newPlayers){
        mPlayers = newPlayers;
        notifyDataSetChanged();
    }

    /**
     * True copies every current player into a new selection list, and false empties the existing
     * one; neither path notifies the adapter.
     */
    public void setChecksAllTrue(boolean b){
        if(b){
            mSelectedPlayers = new ArrayList<>(mPlayers);
        }else{
            mSelectedPlayers.clear();
        }
    }
}
