/*
 * Binds conversation messages to RecyclerView rows. Each row shows either an incoming reply or an
 * outgoing message, with its avatar, formatted date, text and a column of media thumbnails.
 * Tapping a thumbnail flattens the media of every loaded message into one gallery list and opens
 * MediaDetailActivity at the tapped item. Types missing from the JSON come from the URL extension
 * or, failing that, from a background fetch cached in mMimeTypes that redraws every row. The
 * context must be a ConversationActivity, which is asked to reload whenever row 0 is bound while
 * the loaded count differs from the total.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.ConversationActivity;
import com.altarex.presentations.activities.MediaDetailActivity;
import com.altarex.presentations.models.TextMessage;
import com.altarex.presentations.utils.CircleTransformation;
import com.altarex.presentations.utils.Constants;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for listing the messages of a conversation
 *
 * @see RecyclerView
 * @see RecyclerView.Adapter
 * @see RecyclerView.ViewHolder
 */
public class ConversationListingAdapter extends RecyclerView.Adapter<ConversationListingCell> {

    private final String LOG_TAG = ConversationListingAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<TextMessage> mTextMessages;
    /**
     * IDs of incoming messages whose read flag was "No" when their row was bound, exposed to
     * callers through getUnreadMessages.
     */
    private ArrayList<String> mUnreadMessages;
    private String mRecipientURL;
    /**
     * Total message count for the conversation; it stays 0 until setTotalMessages is called, and
     * onBindViewHolder compares it with the loaded count.
     */
    private int mTotalMessages;
    private String mPlayerName;
    /**
     * Red and dark gray are resolved once in the constructor as ARGB ints and written into the
     * HTML font tags for rule violations.
     */
    private int mRed;
    private int mDarkGray;
    /**
     * Index of the tapped media in the list built by createMediaType; it is written there and read
     * straight after by the thumbnail click handler.
     */
    private int clickedPosition;
    private String mPlayerType;
    /**
     * Subtypes looked up over the network, by media URL; a URL is entered when its lookup starts,
     * holding its extension until the result comes, so each URL is looked up once.
     */
    private HashMap<String, String> mMimeTypes = new HashMap<>();

    public ConversationListingAdapter(Context context, ArrayList<TextMessage> messages) {
        mTextMessages = messages;
        mContext = context;
        mUnreadMessages = new ArrayList<>();
        mRed = mContext.getResources().getColor(R.color.red);
        mDarkGray = mContext.getResources().getColor(R.color.dark_gray);
    }

    @Override
    public ConversationListingCell onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_conversation, parent, false);
        return new ConversationListingCell(customView);
    }

    @Override
    public void onBindViewHolder(ConversationListingCell holder, int position) {
        setupConversationCell(holder, position);
        // The cast throws ClassCastException unless the adapter was built with a
        // ConversationActivity as its context.
        final ConversationActivity conversationActivity = (ConversationActivity) mContext;
        // Binding row 0 while the loaded count differs from the total makes the activity reload;
        // e.g. 20 loaded of 45 triggers it, 45 of 45 does not. The check runs on every bind of row
        // 0, so it fires again each time that row is rebound until the counts match.
        if (position == 0 && getItemCount() != mTotalMessages) {
            conversationActivity.reloadConversation();
        }
    }

    /**
     * function formats date
     *
     * @param rawDate - raw date in String format
     * @return formatted date
     */
    public String formatDate(String rawDate) {
        Date currentDate = Calendar.getInstance().getTime();
        Date createDate = null;
        try {
            createDate = Constants.monthDateYearSecondsFormatter.parse(rawDate);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        // A date that fails to parse is replaced by the current time, so it is shown as "Today"
        // with the current time.
        if (createDate == null) {
            createDate = currentDate;
        }

        // One Calendar is read twice: first for the creation date's day, week and year, then for
        // now.
        Calendar cal = Calendar.getInstance();
        cal.setTime(createDate);
        int createDay = cal.get(Calendar.DAY_OF_YEAR);
        int createWeek = cal.get(Calendar.WEEK_OF_YEAR);
        int createYear = cal.get(Calendar.YEAR);
        cal.setTime(currentDate);
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
        int currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
        int currentYear = cal.get(Calendar.YEAR);

        // Cases go from narrowest to widest: same day, then same week, then same year, else a date
        // with its year. E.g. a message from earlier this week takes the weekday-time format, and
        // one from last month takes weekday-date-time.
        if (createDay == currentDay && createWeek == currentWeek && createYear == currentYear) {
            return "Today, " + Constants.shortTimeFormatter.format(createDate);
        } else if (createWeek == currentWeek && createYear == currentYear) {
            return Constants.weekdayTimeFormatter.format(createDate);
        } else if (createYear == currentYear) {
            return Constants.weekdayDateTimeFormatter.format(createDate);
        } else {
            return Constants.dateYearTimeFormatter.format(createDate);
        }
    }

    /**
     * function that returns a list of all the unread messages
     *
     * @return mUnreadMessages - ArrayList of unread messages
     */
    public ArrayList<String> getUnreadMessages() {
        // Returns the field itself, not a copy, so callers see later additions and any change they
        // make reaches the adapter.
        return mUnreadMessages;
    }

    /**
     * creates data source for MediaDetailActivity gallery
     *
     * @param messages
     * @param clickedURL
     * @return ArrayList of media and its metadata for swiping in MediaDetailActivity
     */
    private ArrayList<HashMap> createMediaType(ArrayList<TextMessage> messages, String clickedURL) {
        ArrayList<HashMap> mediaTypeList = new ArrayList<>();

        // Requires a non-empty list whose first row field parses as an integer. A first row
        // numbered 0 keeps the given order; any other number makes the walk run over a reversed
        // copy.
        boolean loadingFirstPage = Integer.parseInt(messages.get(0).getRow()) == 0;

        // The reverse works on a copy, so the rows shown keep their order.
        if (!loadingFirstPage) {
            messages = new ArrayList<>(messages);
            Collections.reverse(messages);
        }

        for (TextMessage message : messages) {
            JSONArray allImages = message.getMediaURLs();
            boolean hasMedia = allImages != null && allImages.length() > 0;
            if (hasMedia) {
                // Media are taken last to first within each message. E.g. on the first page,
                // message A with images a1, a2 and message B with b1 give a2, a1, b1, and tapping
                // b1 sets clickedPosition to 2.
                for (int i = allImages.length() - 1; i >= 0; i--) {
                    try {
                        JSONObject image = (JSONObject) allImages.get(i);
                        boolean hasReply = message.getIncomingSmsID() != null && !message.getIncomingSmsID().equals("null");
                        String mimeType = determineMimeType(image);

                        String imageURL = image.getString("Url");
                        // A reply is dated by its reply date and an outgoing message by its
                        // creation date, matching the date its row shows.
                        String date = hasReply ? message.getReplyDate() : message.getCreateDate();

                        // If the tapped URL occurs more than once, the last match wins; if it
                        // never occurs, clickedPosition keeps the value from the previous tap.
                        if (clickedURL.equals(imageURL)) {
                            clickedPosition = mediaTypeList.size();
                        }

                        // Each entry is a raw HashMap with keys url, mimeType and date, and the
                        // list is passed to MediaDetailActivity as mediaURLs.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", imageURL);
                        map.put("mimeType", mimeType);
                        map.put("date", date);
                        mediaTypeList.add(map);
                    } catch (JSONException e) {
                        Log.d(LOG_TAG, "JSONException: " + e);
                    }
                }
            }
        }
        return mediaTypeList;
    }

    /**
     * determines mime type from the MimeType field, the URL extension or the server's content type
     *
     * @param image - JSON object image
     * @return mime type
     */
    private String determineMimeType(JSONObject image) {
        // Returns only the subtype (the extension while its network lookup runs), or null if the
        // JSON lookup or the network lookup fails.
        String imageType = null;
        try {
            // A MimeType such as "video/mp4" yields "mp4"; callers compare this subtype, not the
            // full type, with the constant type lists.
            imageType = image.getString("MimeType");
            if (imageType.length() == 0) {
                // With an empty MimeType, the text after the last dot in the URL is used, e.g.
                // ".../clip.mov" gives "mov". A URL with no dot yields the whole URL, which fails
                // both list checks and goes to the network lookup.
                String[] mediaTypeArray = image.getString("Url").split("\\.");
                imageType = mediaTypeArray[mediaTypeArray.length - 1];
                if (!Constants.IMAGE_TYPES.contains(imageType) && !Constants.VIDEO_TYPES.contains(imageType)) {
                    // Extensions found in neither type list are resolved over the network, off the
                    // UI thread; the rows are drawn again with the result when it comes.
                    String url = image.getString("Url");
                    // A URL already in the map returns its stored value: the extension while the
                    // lookup runs, then the server's subtype, or null if that lookup failed.
                    if (mMimeTypes.containsKey(url)) {
                        imageType = mMimeTypes.get(url);
                    } else {
                        mMimeTypes.put(url, imageType);
                        new DetermineMimeType().execute(url);
                    }
                }
            } else {
                imageType = image.getString("MimeType").split("/")[1];
            }
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Json Exception");
        }
        return imageType;
    }

    /**
     * follows the media url and returns the subtype of the content type reported by the server
     */
    private class DetermineMimeType extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs in that order for
         * one execution, so the result is stored under the URL this task fetched.
         */
        private String mURL;

        @Override
        protected String doInBackground(String... strings) {
            mURL = strings[0];
            String type = null;
            try {
                URL imageURL = new URL(strings[0]);
                URLConnection connection = imageURL.openConnection();
                // Reading the input stream makes the connection follow any redirects, after which
                // getURL gives the final address.
                connection.connect();
                InputStream is = connection.getInputStream();
                is.close();
                URL updatedURL = connection.getURL();
                // A second connection to the final address supplies the content type; e.g.
                // "image/png" gives "png". The cast to HttpURLConnection needs that address to be
                // http or https.
                URLConnection updatedConnection = updatedURL.openConnection();
                updatedConnection.connect();
                String contentType = updatedConnection.getContentType();
                ((HttpURLConnection) updatedConnection).disconnect();
                type = contentType.split("/")[1];
            } catch (IOException e) {
                Log.d(LOG_TAG, "IO Exception: " + e);
            }

            return type;
        }

        @Override
        protected void onPostExecute(String type) {
            // Runs on the UI thread, as binding and tap handling do, so the writes to the shared
            // map do not overlap with determineMimeType's reads.
            mMimeTypes.put(mURL, type);
            // Every row is redrawn because nothing records which rows hold this URL; rebinding
            // calls determineMimeType again, which now finds the stored result.
            notifyDataSetChanged();
        }
    }

    /**
     * binds a message to the cell and adds thumbnails for its media,
     * which open the MediaDetailActivity gallery when tapped
     *
     * @param holder - ConversationListingCell datastructure
     * @param position - position in the adapter
     */
    private void setupConversationCell(ConversationListingCell holder, int position) {
        TextMessage textMessage = mTextMessages.get(position);
        JSONArray allImages = textMessage.getMediaURLs();
        // An incoming SMS ID that is null or the text "null" marks an outgoing message; any other
        // ID marks a reply.
        boolean hasReply = textMessage.getIncomingSmsID() != null && !textMessage.getIncomingSmsID().equals("null");
        // The error and read flags are compared as the strings "1" and "No", so these getters must
        // not return null.
        boolean isError = textMessage.getError().equals("1");
        boolean hasMedia = allImages != null && allImages.length() > 0;
        boolean hasRulesViolation = textMessage.getRulesMessage() != null && !textMessage.getRulesMessage().equals("null");
        boolean isMessageUnread = textMessage.getRead().equals("No");

        if (isMessageUnread) {
            // The ID is appended on each bind of an unread row, so scrolling a row away and back
            // adds it again.
            mUnreadMessages.add(textMessage.getIncomingSmsID());
        }

        // Only the avatar of the side being shown is set. An outgoing error row gets the error
        // icon and other outgoing rows the default coach image. Replies get the recipient's
        // picture, with a player-type default if it fails to load.
        if (isError && !hasReply) {
            holder.avatarOutgoing.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.error));
        } else if (!hasReply) {
            Picasso.with(mContext).load(R.drawable.default_coach).transform(new CircleTransformation()).into(holder.avatarOutgoing);
        } else {
            Drawable avatarIncomingBackground = Constants.defaultProfileImage(mPlayerType, mContext, false);
            Picasso.with(mContext).load(mRecipientURL).error(avatarIncomingBackground).fit().transform(new CircleTransformation()).into(holder.avatarIncoming);
        }

        // Conversation cell set up for incoming and outgoing messages
        if (hasReply) {
            holder.outgoingView.setVisibility(View.GONE);
            holder.incomingView.setVisibility(View.VISIBLE);
            holder.dateIncomingTextView.setText(formatDate(textMessage.getReplyDate()));
            holder.messageIncomingTextView.setText(textMessage.getReplyMessage());
        } else {
            holder.incomingView.setVisibility(View.GONE);
            holder.outgoingView.setVisibility(View.VISIBLE);
            if (isError) {
                // An outgoing error shows a red resend prompt in place of its date. The color is
                // set in both branches because a recycled row keeps its previous color.
                holder.dateOutgoingTextView.setText("Tap to Resend");
                holder.dateOutgoingTextView.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                holder.dateOutgoingTextView.setText(formatDate(textMessage.getCreateDate()));
                holder.dateOutgoingTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            }
            String message = textMessage.getComment();
            if (hasRulesViolation) {
                // The rules text goes in as it is, while the message body is HTML-escaped so
                // markup typed by the user shows as text. The color values are the ARGB ints
                // cached in the constructor.
                String formattedMessage = "<font color=" + mRed + ">" + textMessage.getRulesMessage() + "</font> <font color="
                        + mDarkGray + "><br><br>" + (message != null ? TextUtils.htmlEncode(message) : null) + "</font>";
                holder.messageOutgoingTextView.setText(Html.fromHtml(formattedMessage));
            } else {
                holder.messageOutgoingTextView.setText(message);
            }
        }

        // The visible side's thumbnail column is emptied before refilling, because a recycled row
        // still holds the thumbnails of the message it showed before.
        LinearLayout linearLayout = (LinearLayout) holder.itemView.findViewById((hasReply) ? R.id.incomingLinearLayout : R.id.outgoingLinearLayout);
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }

        // Thumbnails for the media attached to the message
        if (hasMedia) {
            for (int i = 0; i < allImages.length(); i++) {
                RelativeLayout relativeLayout = new RelativeLayout(mContext);
                ImageButton imageView = new ImageButton(mContext);

                // Each thumbnail's view ID is its index within the message, 0 to n-1, so the same
                // IDs recur in every row.
                imageView.setId(i);
                imageView.setBackground(null);
                imageView.setPadding(0, 0, 0, 0);

                try {
                    JSONObject image = (JSONObject) allImages.get(i);
                    String mimeType = determineMimeType(image);
                    // Only outgoing videos get a server thumbnail, loaded from the media URL plus
                    // "_thumb.jpg". Images load the URL itself, while incoming videos and any
                    // unknown or null type show the static video drawable.
                    boolean createThumbnail = Constants.VIDEO_TYPES.contains(mimeType) && !hasReply;
                    final String mediaURL = image.get("Url").toString();

                    if (Constants.IMAGE_TYPES.contains(mimeType) || createThumbnail) {
                        Picasso.with(mContext).load(mediaURL + (createThumbnail ? "_thumb.jpg" : "")).fit().into(imageView);
                    } else {
                        imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.video_thumbnail));
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // createMediaType must run before clickedPosition is read, since it
                            // sets that field; it walks every loaded message, not just this row.
                            ArrayList<HashMap> mediaContent = createMediaType(mTextMessages, mediaURL);
                            Intent mediaIntent = new Intent(mContext, MediaDetailActivity.class);
                            mediaIntent.putExtra("playerName", mPlayerName);
                            mediaIntent.putExtra("mediaURLs", mediaContent);
                            mediaIntent.putExtra("startPosition", clickedPosition);

                            mContext.startActivity(mediaIntent);
                        }
                    });

                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    imageView.setLayoutParams(relativeLayoutParams);
                    // Width and height are changed on the same params object that the overlay gets
                    // later, so the overlay covers the whole thumbnail.
                    imageView.getLayoutParams().height = convertPixelsToDisplayPixels(90);
                    imageView.getLayoutParams().width = convertPixelsToDisplayPixels(90);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    relativeLayout.addView(imageView);

                    if (createThumbnail) {
                        View overlay = new View(mContext);
                        overlay.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                        // A half-transparent gray layer and a centered play icon mark the
                        // thumbnail as a video.
                        overlay.setAlpha(0.5f);
                        overlay.setLayoutParams(relativeLayoutParams);
                        relativeLayout.addView(overlay);

                        ImageView playButton = new ImageView(mContext);
                        playButton.setImageResource(R.drawable.play_button_filled);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        playButton.setLayoutParams(layoutParams);
                        playButton.setScaleType(ImageView.ScaleType.FIT_XY);
                        relativeLayout.addView(playButton);
                    }

                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // The bottom margin is converted like the thumbnail size, so the gap between
                    // thumbnails scales with the screen.
                    linearLayoutParams.bottomMargin = convertPixelsToDisplayPixels(10);
                    relativeLayout.setLayoutParams(linearLayoutParams);
                    relativeLayout.requestLayout();
                    linearLayout.addView(relativeLayout);
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "JSON Exception");
                }
            }
        }
    }

    /**
     * converts pixel measurement to display pixels using the screen's horizontal dpi
     * @param pixels
     * @return pixel conversion for device's screen density
     */
    private int convertPixelsToDisplayPixels(int pixels) {
        Resources r = mContext.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales by the physical horizontal dpi over 160: xdpi 320 turns 90 into 180, and xdpi 480
        // turns it into 270. xdpi is a float, so fractions survive until the rounding.
        return Math.round((pixels) * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mTextMessages != null ? mTextMessages.size() : 0;
    }

    public void loadNewData(ArrayList<TextMessage> messages) {
        // The new list is kept by reference and every row is rebound, which also reruns the row-0
        // reload check.
        mTextMessages = messages;
        notifyDataSetChanged();
    }

    // Setters

    public void setTotalMessages(int mTotalMessages) {
        this.mTotalMessages = mTotalMessages;
    }

    public void setRecipientURL(String mRecipientURL) {
        this.mRecipientURL = mRecipientURL;
    }

    public void setPlayerName(String mPlayerName) {
        this.mPlayerName = mPlayerName;
    }

    public void setPlayerType(String mPlayerType) {
        this.mPlayerType = mPlayerType;
    }
}
