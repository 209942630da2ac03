/*
 * A token text field whose tokens are TextMessageListingRecipient objects. Each token is shown as
 * an inflated chip with the name reordered. Every chip view created is also kept in a list
 * returned by getChips. Typed text never becomes a token on its own, because defaultObject returns
 * null and performCompletion does nothing.
 */
package com.altarex.presentations.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.models.TextMessageListingRecipient;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

public class RecipientChip  extends TokenCompleteTextView<Object> {

    private final String LOG_TAG = RecipientChip.class.getSimpleName();
    /**
     * Grows by one view on every getViewForObject call and is never cleared here.
     */
    private ArrayList<LinearLayout> mChips;

    public RecipientChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChips = new ArrayList<LinearLayout>();
    }

    @Override
    protected View getViewForObject(Object object) {

        // Any token object that is not a TextMessageListingRecipient throws ClassCastException at
        // this cast.
        TextMessageListingRecipient recipient = (TextMessageListingRecipient) object;

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout params, but attachToRoot is false, so the view is returned
        // detached.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.chip_recipient, (ViewGroup)getParent(), false);
        mChips.add(view);

        // "Last, First" is shown as "First Last,"
        String[] recipientNameArray = recipient.getName().split(", ");
        // "Doe, Jane" becomes "Jane Doe,". A name without ", " yields one element and is kept as
        // it is, so "Doe" becomes "Doe,".
        String recipientName = (recipientNameArray.length > 1 ? recipientNameArray[1] + " " + recipientNameArray[0] : recipientNameArray[0]) + ",";
        ((TextView)view.findViewById(R.id.chip_name)).setText(recipientName);

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        return null;
    }

    @Override
    public void performCompletion() {
    }

    public ArrayList<LinearLayout> getChips() {
        return mChips;
    }
}
