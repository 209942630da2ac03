/*
 * Caches the title text, the editable field and the image found inside one list row's
 * LinearLayout, so an adapter can fill them on each bind without searching the layout again. A
 * view missing from the layout leaves its field null.
 */
package com.altarex.presentations.models;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarex.presentations.R;

public class EditViewHolder extends RecyclerView.ViewHolder {
    /**
     * View holder class for created edit views to display each player datapoint
     */

    TextView titleView;
    EditText editField;
    LinearLayout cardView;
    ImageView imageView;

    public EditViewHolder(LinearLayout v) {
        super(v);
        cardView = v;

        titleView = (TextView) v.findViewById(R.id.text1);
        editField = (EditText) v.findViewById(R.id.edit_message1);
        imageView = (ImageView) v.findViewById(R.id.image);
    }
}
