/*
 * Lists a player's ratings, optionally grouped under section headers. onCreate builds the rating
 * adapter from the ratings, section count and context set beforehand. onCreateView places that
 * adapter straight into the RecyclerView, or wraps it in a SectionAdapter when sections exist.
 */
package com.altarex.presentations.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.RatingListAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.models.Rating;

import java.util.List;

public class RatingFragment extends AltaRexFragment {

    private String LOG_TAG = RatingFragment.class.getSimpleName();

    List<Rating> mRatings;
    RecyclerView recyclerView;
    RatingListAdapter mRatingListAdapter;
    Context mContext;
    List<SectionAdapter.Section> sections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter receives only the number of sections, or 0 when none were set; for example,
        // four sections pass 4. setSections must therefore come before onCreate so this count
        // matches the sections handed to the SectionAdapter in onCreateView.
        mRatingListAdapter = new RatingListAdapter(mRatings, sections != null ? sections.size() : 0, mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View ratingFragment = inflater.inflate(R.layout.fragment_player_listing, container, false);
        recyclerView = (RecyclerView) ratingFragment.findViewById(R.id.recycler);
        if(sections != null) {
            // Sized to the list, so toArray stores the sections into this array.
            SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
            // Uses the same section layout and text view as the trait listing, here wrapping the
            // rating adapter.
            SectionAdapter sectionAdapter = new SectionAdapter(mContext, R.layout.section, R.id.section_text, mRatingListAdapter);
            sectionAdapter.setSections(sections.toArray(dummy));
            recyclerView.setAdapter(sectionAdapter);
        } else {
            recyclerView.setAdapter(mRatingListAdapter);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return ratingFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public List<Rating> getRatings() {
        return mRatings;
    }

    /**
     * Changes the field only; an adapter already built in onCreate keeps the list it received.
     */
    public void setRatings(List<Rating> ratings) {
        mRatings = ratings;
    }

    public void setAdapter(RatingListAdapter adapter) {
        mRatingListAdapter = adapter;
    }

    public void setContext(Context context) { mContext = context; }

    public void setSections(List<SectionAdapter.Section> sections) {
        this.sections = sections;
    }
}
