/*
 * Shows a player's profile as heading and value rows, turning some values into tappable links.
 * onBindViewHolder sorts each answer into an email field, a link-type field, phone-like text or an
 * address component ID, and builds a "Type-value" string that it uses as an anchor href.
 * setTextViewHTML parses that HTML, and makeLinkClickable replaces each URLSpan with a
 * URLSpanNoUnderline whose tap handler splits the href apart and dispatches on the type. "Last
 * Email" rows instead show a status icon through lastEmailImage. The context must be a
 * ProfileActivity for email and phone taps.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerTraitAdapter extends RecyclerView.Adapter<PlayerTraitAdapter.ViewHolder> {

    private final String LOG_TAG = PlayerTraitAdapter.class.getSimpleName();

    /**
     * When true, the coach set of address IDs applies; when false, the athlete set does.
     */
    private boolean mIsContact;
    private List<PlayerTrait> mPlayerTrait;
    private Context mContext;
    /**
     * Full address used as the link target for every address-component row, whichever part of the
     * address that row displays.
     */
    private String mAddress;
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView headingTextView;
        TextView valueTextView;
        ImageView traitImageView;

        public ViewHolder(RelativeLayout v) {
            super(v);

            headingTextView = (TextView) v.findViewById(R.id.headingTextView);
            valueTextView = (TextView) v.findViewById(R.id.valueTextView);
            traitImageView = (ImageView) v.findViewById(R.id.trait_image_view);
        }
    }

    public PlayerTraitAdapter(boolean isContact, List<PlayerTrait> playerTrait, Context context, String address) {

        mIsContact = isContact;
        mPlayerTrait = playerTrait;
        mContext = context;
        mAddress = address;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                        int viewType) {
        // create a new view
        RelativeLayout cell = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_player_profile, parent, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the viewHolder with that element
        final PlayerTrait playerTrait = mPlayerTrait.get(position);
        viewHolder.headingTextView.setText(playerTrait.getFieldName());
        // The icon is hidden on every bind so that a recycled row that last showed a "Last Email"
        // entry does not keep its image.
        viewHolder.traitImageView.setVisibility(View.GONE);

        String value = playerTrait.getAnswer();

        if(Constants.isNull(value)){
            viewHolder.valueTextView.setText("");

        }else {

            if (playerTrait.getFieldName().equals("Last Email")){
                lastEmailImage(playerTrait.getAnswer(), viewHolder);

            }else{

                String attributes = "";

                // The checks run in order and the first match wins, so an email field whose value
                // also looks like a phone number is still linked as an email.
                if (playerTrait.getFieldName().equals("Email Address")) {
                    attributes = "Email-"+value;
                }else if (playerTrait.getFieldType().equals("L")) {
                    attributes = "Link-"+value;

                }else if (isPhoneNumber(value)) {

                    attributes = "Phone-"+value;

                }else if (isAddressComponent(playerTrait.getGeneralID())){

                    attributes = "Address-"+mAddress;

                }
                // An empty attributes string means no check matched, and the value is then shown
                // as plain text.
                boolean wrapper = attributes.length()>0;

                if(wrapper){
                    // Both the href and the text are HTML-encoded so quotes or angle brackets
                    // cannot break the markup. For example, "a&b" becomes "a&amp;b", and
                    // Html.fromHtml decodes it back.
                    String html = "<a href='"+TextUtils.htmlEncode(attributes)+"'>" + TextUtils.htmlEncode(value) + "</a>";
                    setTextViewHTML(viewHolder.valueTextView, html);


                }else{
                    viewHolder.valueTextView.setText(value);
                }
            }
        }
    }

    /**
     * Codes "0" and "5" set an icon plus an explanatory sentence, "1" and "2" set an icon with
     * empty text, and any other code shows "NA" with no icon.
     */
    private void lastEmailImage(String answer, ViewHolder viewHolder) {
        String value = "";
        Drawable image = null;

        switch (answer){


            case "0":
                image = ContextCompat.getDrawable(mContext,R.drawable.bounced_email);
                value = "The last email to this person bounced. Please update the email address to send again.";
                break;
            case "2":
                image = ContextCompat.getDrawable(mContext,R.drawable.unopened_email_envelope);
                break;
            case "1":
                image = ContextCompat.getDrawable(mContext,R.drawable.open_email_envelope_without_count);
                break;
            case "5":
                image = ContextCompat.getDrawable(mContext,R.drawable.unsubscribed);
                value = "This person unsubscribed from receiving emails.";
                break;
            default:
                value ="NA";
        }

        // When no code matched, the icon stays GONE from the bind step.
        if(image!=null){
            viewHolder.traitImageView.setVisibility(View.VISIBLE);
            viewHolder.traitImageView.setImageDrawable(image);
        }

        viewHolder.valueTextView.setText(value);
    }

    private boolean isPhoneNumber(String value) {

        // The pattern is compiled on each call. Since find() searches inside the text,
        // "555.123.4567" and "5551234567" match, including within longer text, while
        // "555-123-4567" does not, because only dots are allowed between the groups.
        Pattern p = Pattern.compile("\\b\\d{3}[.]?\\d{3}[.]?\\d{4}\\b");

        Matcher m = p.matcher(value);

        return m.find();

    }

    /**
     * IDs are compared as strings; with mIsContact false, "-6" matches but "-9" does not.
     */
    private boolean isAddressComponent(String generalID) {

        String[] athleteKeys = {"-4","-6","-7","-8"};
        String[] coachKeys = {"-9","-11","-12","-13"};
        ArrayList<String> addessIDs = new ArrayList<>(
                mIsContact? Arrays.asList(coachKeys):Arrays.asList(athleteKeys) );

        return addessIDs.contains(generalID);

    }
    private Uri prependURL(String url){
        if(!url.startsWith("http://") && !url.startsWith("https://")){
            url = "http://" + url;
        }
        return Uri.parse(url);
    }


    /**
     * The replacement reuses the original start, end and flags so it covers exactly the text of
     * the parsed anchor. Removing the old span afterwards leaves one handler to answer taps.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        URLSpanNoUnderline clickable = new URLSpanNoUnderline(){

            @Override
            public void onClick(View widget) {
                // getURL returns the decoded href, i.e. the "Type-value" string from
                // onBindViewHolder. The split limit of 2 keeps later hyphens in the value, so
                // "Link-my-site" gives "Link" and "my-site".
                String attributes = span.getURL();

                // Split into the action type and the rest of the value
                final String[] typeAndValue = attributes.split("-", 2);


                // Email and phone taps call the activity with null and ignore the value; only the
                // link and address cases read typeAndValue[1].
                ProfileActivity profileActivity = (ProfileActivity)mContext;

                switch (typeAndValue[0]) {

                    case "Email":
                        profileActivity.newEmail(null);
                        break;
                    case "Phone":
                        profileActivity.newPhoneCall(null);
                        break;
                    case "Link":

                        Uri uri = prependURL(typeAndValue[1]);

                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                        break;

                    case "Address":
                        // The address is URL-encoded into a geo URI whose q parameter searches by
                        // text instead of using the 0,0 coordinates.
                        String url = "geo:0,0?q=" + Uri.encode(typeAndValue[1]);

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // setPackage limits the intent to one app; if that app is missing,
                        // startActivity throws ActivityNotFoundException.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mapIntent);
                        break;
                    default:

                        break;
                }

            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html)
    {
        // fromHtml decodes the encoded entities back to the original text and creates one URLSpan
        // for each anchor.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mPlayerTrait != null)? mPlayerTrait.size() : 0;
    }

    }
