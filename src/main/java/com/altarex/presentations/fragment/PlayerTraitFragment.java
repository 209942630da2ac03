/*
 * Lists a player's traits, optionally grouped under section headers, and hides or shows the host
 * screen's profile header when the list is flung. Setters fill in the traits, contact flag,
 * address and context before onCreate, which builds the trait adapter from them. onCreateView then
 * wraps that adapter in a SectionAdapter when sections were set, or uses it directly otherwise. A
 * scroll listener keeps the direction of the latest scroll step and applies it to the header when
 * the list starts settling.
 */
package com.altarex.presentations.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.ProfileActivity;
import com.altarex.presentations.adapters.PlayerTraitAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.models.PlayerTrait;

import java.util.List;

public class PlayerTraitFragment extends AltaRexFragment {

    private String LOG_TAG = PlayerTraitFragment.class.getSimpleName();

    List<PlayerTrait> mTraits;
    RecyclerView recyclerView;
    PlayerTraitAdapter adapter;
    Context mContext;
    boolean mIsContact;
    String address;
    List<SectionAdapter.Section> sections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four arguments are read now, so setIsContact, setTraits, setContext and setAddress
        // must come before the fragment is created. An adapter passed to setAdapter earlier is
        // overwritten here.
        adapter = new PlayerTraitAdapter(mIsContact, mTraits, mContext, address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View playerTraitFragment = inflater.inflate(R.layout.fragment_player_listing, container, false);
        recyclerView = (RecyclerView) playerTraitFragment.findViewById(R.id.recycler);
        if(sections != null) {
            // The array is sized to the list, so toArray stores the sections into it instead of
            // allocating another. For example, three sections give a three-slot array.
            SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
            // The section adapter wraps the trait adapter and is given R.layout.section and
            // R.id.section_text for its headers.
            SectionAdapter sectionAdapter = new SectionAdapter(mContext, R.layout.section, R.id.section_text, adapter);
            sectionAdapter.setSections(sections.toArray(dummy));
            recyclerView.setAdapter(sectionAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Hide the profile header while settling towards the bottom, show it when settling upwards
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Holds only whether the last dy seen was positive. It starts false, so a fling before
            // any onScrolled call shows the header.
            boolean scrollingToBottom;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // The header is looked up in the host activity on each settle. mContext must
                    // be a ProfileActivity containing a view with id profileHeader, or the cast
                    // fails.
                    RelativeLayout headerRelativeView = (RelativeLayout) ((ProfileActivity)mContext).findViewById(R.id.profileHeader);
                    headerRelativeView.setVisibility(scrollingToBottom ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved toward the end of the list. For example,
                // dy = 15 sets this to true and the next settle hides the header, while dy = -8
                // sets it to false and shows the header. dy = 0 also counts as not moving toward
                // the bottom.
                scrollingToBottom = dy > 0;
            }
        });
        return playerTraitFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setTraits(List<PlayerTrait> traits) { mTraits = traits; }

    /**
     * onCreateView overwrites this with the view found in its own inflated layout.
     */
    public void setRecyclerView(RecyclerView rv) { recyclerView = rv; }

    public void setAdapter(PlayerTraitAdapter ad) { adapter = ad; }

    public void setContext(Context c) { mContext = c; }

    public void setIsContact(boolean contact) { mIsContact = contact; }

    public void setAddress(String address) { this.address = address; }

    public List<PlayerTrait> getTraits() { return mTraits; }

    public void setSections(List<SectionAdapter.Section> sections) {
        this.sections = sections;
    }
}
