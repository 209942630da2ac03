/*
 * Binds a list of duties to RecyclerView rows built from the duty cell layout. Each row shows the
 * duty's subject, start time, a multi-day badge, its assignees and an urgency color.
 * onCreateViewHolder inflates a DutyListingCell, and onBindViewHolder fills it for one position,
 * striking through completed assignees in red. Tapping a row opens the duty detail screen with the
 * whole list and the tapped index. Tapping the row's check box asks the hosting DutiesActivity to
 * mark that duty complete. loadNewData swaps in a new list and redraws every row.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.DutiesActivity;
import com.altarex.presentations.activities.DutyDetailActivity;
import com.altarex.presentations.models.Duty;
import com.altarex.presentations.models.DutyAssignment;
import com.altarex.presentations.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;

public class DutyListingAdapter extends RecyclerView.Adapter<DutyListingCell> {

    private final String LOG_TAG = DutyListingAdapter.class.getSimpleName();

    /**
     * Shared by binding, the click handlers and getItemCount; when it is null the list shows no
     * rows.
     */
    private ArrayList<Duty> mDuties;
    /**
     * Used for colors, for starting the detail activity and, in the check box handler, cast to
     * DutiesActivity, so the adapter must be created with that activity as its context.
     */
    private Context mContext;

    public DutyListingAdapter(Context context, ArrayList<Duty> duties) {
        mDuties = duties;
        mContext = context;
    }

    @Override
    public DutyListingCell onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_duty, viewGroup, false);

        DutyListingCell dutyListingCell = new DutyListingCell(view);
        return dutyListingCell;
    }

    @Override
    public void onBindViewHolder(final DutyListingCell dutyListingCell, final int position) {
        // A position past the end of the list leaves the cell as it was, without binding it.
        if(position < mDuties.size()) {
            final Duty duty = mDuties.get(position);
            dutyListingCell.subjectTextView.setText(duty.getSubject());

            String dutyTime = duty.getDutyStartDate();

            // On success the raw start date becomes a lowercased short time; on a parse failure
            // the raw string is shown unchanged and not lowercased.
            try {
                dutyTime = Constants.shortTimeFormatter
                        .format(Constants.rawDateFormatter.parse(dutyTime)).toLowerCase();
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }

            boolean isMultiDay = !Constants.isNull(duty.getMultiDay());

            dutyListingCell.timeTextView.setText(dutyTime);
            dutyListingCell.multiDayTextView.setVisibility(isMultiDay? View.VISIBLE : View.GONE);

            // Names are joined with ", ", and for each assignee with status "C" the start offset
            // and length of that name in the joined string are recorded. For example, with "Abc"
            // open and "De" completed the string becomes "Abc, De" of length 7, so the recorded
            // span is offset 7 - 2 = 5, length 2.
            String assignedToCoaches = "";
            ArrayList<int[]> spans = new ArrayList<>();

            for(DutyAssignment dutyAssignment : duty.getDutyAssignment()) {
                boolean completed = dutyAssignment.getDutyStatus().equals("C");
                String coachName = dutyAssignment.getName();
                assignedToCoaches += coachName;

                if(completed) {
                    int offset = assignedToCoaches.length() - coachName.length();
                    spans.add(new int[]{offset, coachName.length()});
                }

                //If this isn't the last coach in the list, append a comma
                if (duty.getDutyAssignment().indexOf(dutyAssignment)< duty.getDutyAssignment().size()-1) {
                    assignedToCoaches += ", ";
                }
            }

            // Setting the text as SPANNABLE makes getText return a Spannable, so the cast below
            // holds; the text is rebuilt on each bind, so spans from a recycled row don't carry
            // over.
            dutyListingCell.assignedToTextView.setText(assignedToCoaches, TextView.BufferType.SPANNABLE);

            Spannable span = (Spannable) dutyListingCell.assignedToTextView.getText();

            for(int[] completedCoachIndexes : spans) {
                span.setSpan(new StrikethroughSpan(), completedCoachIndexes[0],
                        completedCoachIndexes[0] + completedCoachIndexes[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)),
                        completedCoachIndexes[0], completedCoachIndexes[0] + completedCoachIndexes[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            dutyListingCell.urgencyColorView.setBackgroundColor(customColor(duty.getUrgencyColor()));
            // Reset on every bind because cells are recycled, and a reused check box could still
            // show a previous duty's checked state.
            dutyListingCell.completedCheckBox.setChecked(false);

            // The listener captures this bind's position and the adapter's current list, and the
            // detail activity receives both.
            dutyListingCell.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent dutyDetailActivity = new Intent(mContext, DutyDetailActivity.class);
                    dutyDetailActivity.putExtra("duties", mDuties);
                    dutyDetailActivity.putExtra("currentSelection", position);
                    mContext.startActivity(dutyDetailActivity);
                }
            });

            // Only the duty id is passed on; the box is unchecked again the next time this cell is
            // bound.
            dutyListingCell.completedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DutiesActivity)mContext).markDutyComplete(duty.getDutyId());
                }
            });
        }
    }

    //Get the color corresponding to the urgency color code
    private int customColor(int color) {
        // Treats the urgency value as a color resource id and resolves it through ContextCompat
        // against the stored context.
        return ContextCompat.getColor(mContext, color);
    }

    @Override
    public int getItemCount() {
        return mDuties != null? mDuties.size()  : 0;
    }

    /**
     * Replaces the list reference and redraws every row; passing null leaves the list empty.
     */
    public void loadNewData(ArrayList<Duty> newDuties) {
        mDuties = newDuties;
        notifyDataSetChanged();
    }
}
