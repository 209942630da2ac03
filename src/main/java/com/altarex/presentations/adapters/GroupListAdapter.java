/*
 * Lists groups in a RecyclerView, showing each group's name and a check mark when the group is
 * marked as added. It takes no context and offers no way to replace the list after construction.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Group;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListingCell> {

    private final String LOG_TAG = GroupListAdapter.class.getSimpleName();

    private List<Group> mGroups;

    public GroupListAdapter(List<Group> groups) {
        mGroups = groups;
    }

    @Override
    public GroupListingCell onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_group, viewGroup, false);

        return new GroupListingCell(view);
    }

    @Override
    public void onBindViewHolder(GroupListingCell groupListingCell, int position) {
        Group group = mGroups.get(position);
        groupListingCell.groupName.setText(group.getListName());
        // The added flag arrives as a string; only the value 1 shows the check mark, any other
        // number hides it, and a non-numeric value throws NumberFormatException.
        boolean isFollowed = Integer.parseInt(group.getAdded()) == 1;
        groupListingCell.checkmark.setVisibility(isFollowed? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mGroups != null? mGroups.size() : 0;
    }
}
