/*
 * Binds text-message conversation summaries into RecyclerView rows, each showing an avatar, a
 * name, a last-message preview and a date-plus-type line. The constructor resolves two colors
 * once. onBindViewHolder takes the recipient at the given position, derives four flags from string
 * fields, and uses them to pick the icon, background and preview style. When the last row binds
 * and the list holds fewer items than the total given to setTotalPlayers, it asks the hosting
 * TextMessagesActivity to load more. That cast means the context passed in must be that activity.
 * loadNewData swaps the list and redraws every row.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.TextMessagesActivity;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.altarex.presentations.utils.CircleTransformation;
import com.altarex.presentations.utils.Constants;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TextMessageListingAdapter extends RecyclerView.Adapter<TextMessageListingCell>{

    private final String LOG_TAG = TextMessageListingAdapter.class.getSimpleName();
    private List<TextMessageListingRecipient> mTextMessageListingRecipients;
    private Context mContext;
    /**
     * Red and dark gray are resolved once here and embedded as integers in the HTML of the
     * violation preview.
     */
    private int mRed;
    private int mDarkGray;
    /**
     * Total count used to decide whether more rows remain to load. It stays 0 until
     * setTotalPlayers runs, so until then any non-empty list requests more whenever its last row
     * binds.
     */
    private int totalPlayers;

    public TextMessageListingAdapter(Context context, List<TextMessageListingRecipient> textMessageListingRecipients) {
        mTextMessageListingRecipients = textMessageListingRecipients;
        mContext = context;
        mRed = ContextCompat.getColor(mContext, R.color.red);
        mDarkGray = ContextCompat.getColor(mContext, R.color.dark_gray);
    }

    @Override
    public TextMessageListingCell onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_text_message_listing, viewGroup, false);
        return new TextMessageListingCell(view);
    }

    @Override
    public void onBindViewHolder(final TextMessageListingCell textMessageListingCell, final int position) {
        TextMessageListingRecipient textMessageListingRecipient = mTextMessageListingRecipients.get(position);

        // The flags compare fixed strings against getter results, so a null field throws a
        // NullPointerException when the row binds.
        boolean reply = textMessageListingRecipient.getLastSMSType().equals("received");
        boolean error = textMessageListingRecipient.getErrorOccurred().equals("Yes");
        boolean violation = textMessageListingRecipient.getComplianceWarning().equals("Yes");
        boolean unread = textMessageListingRecipient.getRead().equals("No");

        //Set the message icon
        if (error && !reply) {
            // The error icon replaces the avatar only when the last message was one this side sent
            // (not one received) and it failed. A failed received message still shows the profile
            // image.
            textMessageListingCell.avatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.error));
        } else {
            Drawable defaultImage = Constants.defaultProfileImage(textMessageListingRecipient.getReceiverType(), mContext, unread);
            // If the image fails to load, Picasso shows the default drawable. Unread rows get a
            // blue circle border; read rows pass 0 to CircleTransformation.
            Picasso.with(mContext).load(textMessageListingRecipient.getProfileImage()).error(defaultImage).fit()
                    .transform(new CircleTransformation(unread ? mContext.getResources().getColor(R.color.blue) : 0)).into(textMessageListingCell.avatar);
        }

        //Set the background to blue if unread
        int backgroundColor = mContext.getResources().getColor(unread ? R.color.light_blue : R.color.white);
        // The color is set on every bind because holders are recycled. Without it, a read row
        // reusing an unread holder would keep the light blue background.
        textMessageListingCell.itemView.setBackgroundColor(backgroundColor);

        //Set the name
        String[] playerName = textMessageListingRecipient.getName().split(", ");
        // A "Last, First" name is shown as "First Last", e.g. "Smith, Anna" becomes "Anna Smith". A
        // name without ", " splits into one element and is shown as it is.
        textMessageListingCell.nameTextView.setText(playerName.length > 1 ? playerName[1] + " " + playerName[0] : playerName[0]);

        //Set the message preview text
        if (violation) {
            // The message text is HTML-escaped so characters such as < or & in a comment show
            // literally instead of being read as markup inside the font tags.
            String violationMessage = "<font color=" + mRed + ">" + "Potential Violation " +
                    "</font> <font color=" + mDarkGray + ">" + TextUtils.htmlEncode(textMessageListingRecipient.getLastSMSComment()) + "</font>";
            textMessageListingCell.messageTextView.setText(Html.fromHtml(violationMessage));
        } else {
            String message = textMessageListingRecipient.getLastSMSComment();
            textMessageListingCell.messageTextView.setText(message);
        }

        String date = textMessageListingRecipient.getLastSMSCreateDate();
        String playerType = getFullTypeName(textMessageListingRecipient.getReceiverType());
        // For example, a message from earlier this week to a receiver of type "O" shows "Tue -
        // Roster".
        String dateAndType = formatDate(date) + " - " + playerType;
        textMessageListingCell.detailTextView.setText(dateAndType);

        // Paging trigger: binding the last item while fewer items than totalPlayers are loaded
        // asks the activity for the next batch.
        if (position == getItemCount()-1 && getItemCount() != totalPlayers) {
            TextMessagesActivity textMessagesActivity = ((TextMessagesActivity)mContext);
            // The activity reloads with its current selection and search query, so the next batch
            // matches the filter already on screen.
            textMessagesActivity.populateTextMessageList(textMessagesActivity.getSelection(), textMessagesActivity.getSearchQuery());
            //Load more here
        }
    }

    /**
     * Turns the stored timestamp into a short label. If parsing fails, the date falls back to
     * today, so an unreadable timestamp shows the current time of day.
     */
    private String formatDate(String date) {
        Date today = Calendar.getInstance().getTime();
        Date monthDateYearDate = null;
        try {
            monthDateYearDate = Constants.monthDateYearSecondsFormatter.parse(date);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        if (monthDateYearDate == null) {
            monthDateYearDate = today;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(monthDateYearDate != null ? monthDateYearDate : today);
        int tempDay = calendar.get(Calendar.DAY_OF_YEAR);
        int tempWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int tempYear = calendar.get(Calendar.YEAR);

        calendar.setTime(today);
        int thisDay = calendar.get(Calendar.DAY_OF_YEAR);
        int thisWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int thisYear = calendar.get(Calendar.YEAR);

        /**Set date
         * Hour if today, 'Sun, Mon, etc' if this week, 'month/date/yr' otherwise*/
        String finalDate;
        // Every field is compared, so a date with the same week number but from last year fails
        // the year check and gets the full month/date/year form.
        if (tempDay == thisDay && tempWeek == thisWeek && tempYear == thisYear) {
            finalDate = Constants.shortTimeFormatter.format(monthDateYearDate);
        } else if (tempWeek == thisWeek && tempYear == thisYear) {
            finalDate = Constants.weekdayFormatter.format(monthDateYearDate);
        }else {
            finalDate = Constants.monthDateShortYearFormatter.format(monthDateYearDate);
        }

        return finalDate;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return mTextMessageListingRecipients != null ? mTextMessageListingRecipients.size() : 0;
    }

    /**
     * Any code other than the three listed becomes "Contacts". A null receiverType throws on the
     * first equals call.
     */
    public String getFullTypeName(String receiverType) {
        String fullTypeName;
        if (receiverType.equals("R")) {
            fullTypeName = "Recruits";
        } else if (receiverType.equals("O")) {
            fullTypeName = "Roster";
        } else if (receiverType.equals("A")) {
            fullTypeName = "Alumni";
        } else {
            fullTypeName = "Contacts";
        }
        return fullTypeName;
    }

    /**
     * Keeps the given list reference and rebinds every row. When the last row rebinds, the
     * load-more check runs again.
     */
    public void loadNewData(List<TextMessageListingRecipient> newTextMessageListingRecipients) {
        mTextMessageListingRecipients = newTextMessageListingRecipients;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a null list or a position past the end. A negative position still reaches
     * get and throws.
     */
    public TextMessageListingRecipient getTextMessageListingRecipient(int position) {
        return (mTextMessageListingRecipients != null && position < mTextMessageListingRecipients.size()) ?
                mTextMessageListingRecipients.get(position) : null;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }
}
