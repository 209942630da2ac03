/*
 * Shows e-mail tracking events in a RecyclerView, one row per entry. Each row shows a descriptive
 * action name and the event's date and time, on alternating light blue and white backgrounds. Each
 * bind parses the entry's view date separately for the date and for the time, and each falls back
 * to the raw string when parsing fails. loadNewData swaps in a new list and redraws all rows, and
 * getEmailTrackingEntry lets callers read the entry behind a row position.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarex.presentations.R;
import com.altarex.presentations.models.EmailTrackingEntry;
import com.altarex.presentations.utils.Constants;

import java.text.ParseException;
import java.util.List;

public class EmailTrackingListingAdapter extends RecyclerView.Adapter<EmailTrackingListingCell> {

    private final String LOG_TAG = EmailTrackingListingAdapter.class.getSimpleName();

    private Context mContext;
    private List<EmailTrackingEntry> mEmailTrackingEntries;

    public EmailTrackingListingAdapter(Context context, List<EmailTrackingEntry> emailTrackingEntries) {
        mEmailTrackingEntries = emailTrackingEntries;
        mContext = context;
    }

    @Override
    public EmailTrackingListingCell onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_email_tracking_listing, viewGroup, false);

        return new EmailTrackingListingCell(view);
    }

    @Override
    public void onBindViewHolder(EmailTrackingListingCell emailTrackingListingCell, int position) {
        // The background is set on every bind, so a recycled row never keeps the color of its old
        // position; even positions such as 0 get light blue.
        EmailTrackingEntry emailTrackingEntry = mEmailTrackingEntries.get(position);

        //Every other cell is white and light blue
        emailTrackingListingCell.itemView.setBackgroundColor(mContext.getResources()
                .getColor(position % 2 == 0? R.color.light_blue : R.color.white));
        emailTrackingListingCell.actionTextView.setText(getActionType(emailTrackingEntry.getActionPerformed()));

        // The raw date is kept separately because the time below is parsed from it again rather
        // than from the reformatted date.
        String rawDate = emailTrackingEntry.getViewDate();
        String date = rawDate;

        try {
            date = Constants.monthDateYearFormatter
                    .format(Constants.monthDateYearSecondsFormatter.parse(date));
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        emailTrackingListingCell.dateTextView.setText(date);

        String time = rawDate;
        try {
            time = Constants.timeWithSecondsFormatter
                    .format(Constants.monthDateYearSecondsFormatter.parse(rawDate));
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        // Lowercased even when the raw fallback string is shown.
        emailTrackingListingCell.timeTextView.setText(time.toLowerCase());
    }

    //Convert the API action type to a descriptive action
    private String getActionType(String actionType) {
        String fullAction = "";

        // Spaces are removed before matching, so " O " maps to "Opened"; any code not listed
        // yields an empty string, and a null action throws NullPointerException.
        switch(actionType.replace(" ", "")) {
            case "O":
                fullAction = "Opened";
                break;
            case "L":
                fullAction = "Link Clicked";
                break;
            case "F":
                fullAction = "Forwarded";
                break;
            case "D":
                fullAction = "Attachment Downloaded";
                break;
            case "U":
                fullAction = "Unsubscribed";
                break;
        }

        return fullAction;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mEmailTrackingEntries != null? mEmailTrackingEntries.size() : 0;
    }

    /**
     * Replaces the list reference and redraws all rows; null shows an empty list.
     */
    public void loadNewData(List<EmailTrackingEntry> newEmailTrackingEntries) {
        mEmailTrackingEntries = newEmailTrackingEntries;
        notifyDataSetChanged();
    }

    /**
     * Returns null only when no list is set; a position outside the list still throws from
     * List.get.
     */
    public EmailTrackingEntry getEmailTrackingEntry(int position) {
        return mEmailTrackingEntries != null? mEmailTrackingEntries.get(position) : null;
    }
}
