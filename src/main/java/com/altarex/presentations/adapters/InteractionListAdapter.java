/*
 * Renders interactions in a RecyclerView, one row per interaction, with its comment, a violation
 * badge, a date and coach line, a type icon or label and an attachment icon. onBindViewHolder
 * first resets the count badges and icon padding, then fills each view. getInteractionImage picks
 * the icon for e-mail and SMS interactions and, on the same cell, shows the e-mail open count or
 * SMS reply count. When no icon applies, the row shows the full comment type name as text instead.
 * For completed interactions the coach's name is struck through in red.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.altarex.presentations.models.Interaction;
import com.altarex.presentations.utils.Constants;

import java.text.ParseException;
import java.util.List;

public class InteractionListAdapter extends RecyclerView.Adapter<InteractionListingCell> {

    private final String LOG_TAG = InteractionListAdapter.class.getSimpleName();

    private List<Interaction> mInteractions;
    private Context mContext;

    public InteractionListAdapter(List<Interaction> interactions, Context context) {
        mInteractions = interactions;
        mContext = context;
    }

    @Override
    public InteractionListingCell onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_interaction, viewGroup, false);

        return new InteractionListingCell(view);
    }

    @Override
    public void onBindViewHolder(InteractionListingCell interactionListingCell, int position) {
        Interaction interaction = mInteractions.get(position);

        // Both count badges are hidden first and the attachment icon's padding is cleared.
        // getInteractionImage re-shows only the badge that applies, and pads the icon beside an
        // e-mail count, so a recycled cell never keeps a stale count or padding.
        interactionListingCell.emailCountTextView.setVisibility(View.GONE);
        interactionListingCell.smsCountTextView.setVisibility(View.GONE);
        interactionListingCell.attachmentIcon.setPadding(0, 0, 0, 0);

        String violationText = interaction.getRules();
        // The badge shows only when rules text is present; null, empty and the literal string
        // "null" all count as absent.
        boolean violationIsPresent = true;

        if(violationText == null || violationText.length() <= 0 || violationText.equals("null")) {
            violationIsPresent = false;
        }

        interactionListingCell.violationTextView.setVisibility(violationIsPresent? View.VISIBLE : View.GONE);
        interactionListingCell.titleTextView.setText(interaction.getComment());
        String date = interaction.getCreateDate();

        // On a parse failure the raw create date stays in the detail line.
        try {
            date = Constants.monthDateYearFormatter
                    .format(Constants.monthDateYearSecondsFormatter
                            .parse(date));
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        String coachName = interaction.getCoachName();
        String detailText = date + " | " + coachName;

        // Status "C" marks the interaction as completed, and only then is the text made spannable.
        // For example, the detail "D | Ab" has length 6 and the coach name has length 2, so the
        // span runs from offset 4 to 6 and covers just the coach name.
        boolean isCompleted = interaction.getStatus().equals("C");

        if (isCompleted) {
            int offset = detailText.length() - coachName.length();
            interactionListingCell.detailTextView.setText(detailText, TextView.BufferType.SPANNABLE);

            Spannable span = (Spannable) interactionListingCell.detailTextView.getText();

            span.setSpan(new StrikethroughSpan(), offset,
                    detailText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)),
                    offset, detailText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Setting plain text here drops any spans left on a recycled cell from a completed
            // interaction.
            interactionListingCell.detailTextView.setText(detailText);
        }

        // Must run after the badge and padding reset above, because it may turn them back on.
        Drawable interactionImage = getInteractionImage(interaction, interactionListingCell);
        String type = interaction.getCommentType();

        // A null image means neither the e-mail branch nor the SMS branch matched, so the type is
        // shown as an uppercased word and the icon is hidden.
        if(interactionImage == null) {
            interactionListingCell.interactionTextView.setText(Constants.getFullCommentType(type).toUpperCase());
            interactionListingCell.interactionIcon.setVisibility(View.GONE);
            interactionListingCell.interactionTextView.setVisibility(View.VISIBLE);
        } else {
            interactionListingCell.interactionIcon.setBackground(interactionImage);
            interactionListingCell.interactionIcon.setVisibility(View.VISIBLE);
            interactionListingCell.interactionTextView.setVisibility(View.GONE);
        }

        String attachmentCount = interaction.getAttachmentCount();

        // Visible only when Constants.isNull does not reject the count and it parses to more than
        // 0; a non-numeric count throws NumberFormatException.
        boolean attachmentIsPresent = !Constants.isNull(attachmentCount)
                && Integer.parseInt(attachmentCount) > 0;

        interactionListingCell.attachmentIcon
                .setVisibility(attachmentIsPresent? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the icon for the interaction's type, or null when the type is neither "L" with
     * message type "H" nor "S". The branches that show counts also set the cell's badge and
     * padding, so it must be called after onBindViewHolder's reset.
     */
    private Drawable getInteractionImage(Interaction interaction,
                                         InteractionListingCell interactionListingCell) {
        Drawable interactionImage = null;

        String messageType = interaction.getMessageType();
        String type = interaction.getCommentType();

        //The default is 0 if there isn't a count
        int openCount = interaction.getOpened().equals("null")? 0 :
                Integer.parseInt(interaction.getOpened());

        // The checks run in order: a bounced count above 0 takes precedence over unsubscribed,
        // which takes precedence over the open count, and zero opens falls through to the unopened
        // envelope.
        if(type.equals("L") && messageType.equals("H")) {

            if(Integer.parseInt(interaction.getBounced()) > 0) {
                interactionImage = mContext.getResources().getDrawable(R.drawable.bounced_email);
            } else if (Integer.parseInt(interaction.getUnsubscribed()) > 0) {
                interactionImage = mContext.getResources().getDrawable(R.drawable.unsubscribed);
            } else if(openCount == 1) {
                interactionImage = mContext.getResources()
                        .getDrawable(R.drawable.open_email_envelope_without_count);
            } else if(openCount > 1) {
                interactionImage = mContext.getResources()
                        .getDrawable(R.drawable.open_email_envelope_with_count);

                interactionListingCell.emailCountTextView.setText(Integer.toString(openCount));
                interactionListingCell.emailCountTextView.setVisibility(View.VISIBLE);

                //Convert 8dp to px
                final float scale = mContext.getResources().getDisplayMetrics().density;

                //8dp
                int rightPadding = (int)(8 * scale + 0.5f);

                // Moves the attachment icon clear of the count badge; the added 0.5 rounds to the
                // nearest pixel, so at density 2.0 the value 8 * 2.0 + 0.5 = 16.5 truncates to 16
                // px.
                interactionListingCell.attachmentIcon.setPadding(0, 0, rightPadding, 0);
                //The paddings are left, top, right, bottom

            } else {
                interactionImage = mContext.getResources()
                        .getDrawable(R.drawable.unopened_email_envelope);
            }
        } else if (type.equals("S")) {
            //Default to "0!0" when there are no counts
            String smsCounts = interaction.getTotalReplies();

            if (smsCounts.equals("null")) {
                smsCounts = "0!0";
            }

            // The value must hold two integers around "!": for "0!2" the parts are "0" and "2".
            String[] smsCountParts = smsCounts.split("!");

            //A negative first half means the SMS failed. Second half is the number of replies
            boolean smsFailed = Integer.parseInt(smsCountParts[0]) < 0;
            int smsReplies = Integer.parseInt(smsCountParts[1]);

            // Failure is checked first, so "-1!3" shows the error bubble and no reply count.
            if(smsFailed) {
                interactionImage = mContext.getResources()
                        .getDrawable(R.drawable.error_sms_speech_bubble);

            } else if(smsReplies > 0) {
                interactionImage = mContext.getResources()
                        .getDrawable(R.drawable.conversation_speech_bubbles);

                // For "0!2" this shows the conversation bubbles with a badge reading 2.
                interactionListingCell.smsCountTextView.setText(Integer.toString(smsReplies));
                interactionListingCell.smsCountTextView.setVisibility(View.VISIBLE);

            } else {
                interactionImage = mContext.getResources()
                        .getDrawable(R.drawable.sms_speech_bubble);
            }
        }

        return interactionImage;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mInteractions != null? mInteractions.size() : 0;
    }
}
