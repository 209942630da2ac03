/*
 * Shows ratings in a RecyclerView, each row with a name, a numeric value and a slider image chosen
 * by the value and by whether the saved coach gave the rating. The ratings are treated as
 * mSectionsCount equal-sized runs laid end to end, and the first row of each run gets extra top
 * padding. Holders are RatingListingCell instances, and on every bind the adapter reads "coachID"
 * from the default SharedPreferences for the comparison.
 */
package com.altarex.presentations.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarex.presentations.R;
import com.altarex.presentations.models.Rating;
import com.altarex.presentations.utils.Constants;

import java.util.List;

public class RatingListAdapter extends RecyclerView.Adapter<RatingListingCell> {

    private final String LOG_TAG = RatingListAdapter.class.getSimpleName();
    private List<Rating> mRatings;
    private Context mContext;
    private int mSectionsCount;
    /**
     * Padding in pixels, assigned in onCreateViewHolder and read by every bind.
     */
    int margin;

    public RatingListAdapter(List<Rating> ratings, int sectionsCount, Context context) {

        mRatings = ratings;
        mSectionsCount = sectionsCount;
        mContext = context;
    }

    @Override
    public RatingListingCell onCreateViewHolder(ViewGroup parent,
                                        int viewType) {
        // create a new view
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_rating, parent, false);

        // Recomputed each time a holder is created, so binding uses whatever value the most recent
        // creation stored.
        margin = Constants.pixelsToDensityPixels(mContext, 16);

        return new RatingListingCell(cell);
    }

    @Override
    public void onBindViewHolder(final RatingListingCell viewHolder, final int position) {

        Rating rating = mRatings.get(position);
        // Section size uses integer division; with 12 ratings in 3 sections the size is 4, so rows
        // 0, 4 and 8 count as first in their section.
        boolean firstInSection = (position % (mRatings.size() / mSectionsCount)) == 0;

        // Only those first rows get top padding, so within a section rows are separated by bottom
        // padding alone.
        viewHolder.ratingContainerLayout.setPadding(margin, firstInSection? margin:0, margin, margin);

        boolean isMyRating = rating.getCoachID().equals(getSavedPreferenceData("coachID"));

        viewHolder.titleTextView.setText(rating.getRatingName());
        viewHolder.valueTextView.setText(rating.getRatingValue());
        int idInt = 0;
        // A non-numeric value makes parseInt throw NumberFormatException. Values outside 1 to 5
        // fall to the default image, which is the same whether or not the rating is the saved
        // coach's.
        int ratingValue = Integer.parseInt(rating.getRatingValue());

        switch (ratingValue)
        {
            case 1:
                idInt = isMyRating? R.drawable.rating_green_value_1: R.drawable.rating_gray_value_1 ;
                break;
            case 2:
                idInt = isMyRating? R.drawable.rating_green_value_2: R.drawable.rating_gray_value_2 ;

                break;
            case 3:
                idInt = isMyRating? R.drawable.rating_green_value_3: R.drawable.rating_gray_value_3 ;

                break;
            case 4:
                idInt = isMyRating? R.drawable.rating_green_value_4: R.drawable.rating_gray_value_4 ;

                break;
            case 5:
                idInt = isMyRating? R.drawable.rating_green_value_5: R.drawable.rating_gray_value_5 ;

                break;
            default:
                idInt = R.drawable.rating_value_0 ;

                break;
        }

        viewHolder.sliderImageView.setBackground(mContext.getResources().getDrawable(idInt));

    }

    @Override
    public int getItemCount() {
        return (mRatings != null)? mRatings.size() : 0;
    }

    /**
     * Returns the empty string when the key has not been saved.
     */
    public String getSavedPreferenceData(String field) {
        SharedPreferences storedValues = PreferenceManager.getDefaultSharedPreferences(mContext);
        return storedValues.getString(field,"");
    }

}
