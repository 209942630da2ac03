/*
 * Shows traits for editing in a list, optionally under section headers, and hands back the
 * adapter's edited trait list. It uses the edit layouts, fragment_edit_listing and edit_section,
 * and gives the section adapter a top offset. As with the other listings, setmTraits, setmContext,
 * setmType and setSections must run before onCreate builds the adapter. getNewTraits reads from
 * that adapter.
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

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.SearchAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends AltaRexFragment implements Serializable{

    ArrayList<PlayerTrait> mTraits;
    RecyclerView recyclerView;
    SearchAdapter adapter;
    Context mContext;
    String mType;
    List<SectionAdapter.Section> sections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mType is passed on unchanged; how it is used is up to SearchAdapter.
        adapter = new SearchAdapter(mTraits, mContext, mType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_edit_listing, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        if(sections != null) {
            SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
            SectionAdapter sectionAdapter = new SectionAdapter(mContext, R.layout.edit_section, R.id.section_text, adapter);
            // The offset is the result of Constants.pixelsToDensityPixels for 6 in this context.
            // It is set before the sections are handed over.
            sectionAdapter.setTopOffset(Constants.pixelsToDensityPixels(mContext, 6));
            sectionAdapter.setSections(sections.toArray(dummy));
            recyclerView.setAdapter(sectionAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // Tells RecyclerView that changes to the adapter's content do not change the list's own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return v;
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

    /**
     * Returns the adapter's own list rather than mTraits, so it reflects what the adapter
     * currently holds. The adapter is null until onCreate runs or setAdapter is called, and this
     * call would then throw NullPointerException.
     */
    public ArrayList<PlayerTrait> getNewTraits() {
        return adapter.getmPlayerTrait();
    }

    public SearchAdapter getAdapter() { return adapter; }

    public void setmTraits(ArrayList<PlayerTrait> mTraits) { this.mTraits = mTraits; }

    public void setRecyclerView(RecyclerView rv) { recyclerView = rv; }

    public void setAdapter(SearchAdapter ad) { adapter = ad; }

    public void setmContext(Context c) { mContext = c; }

    public void setmType(String m) { mType = m; }

    public void setSections(List<SectionAdapter.Section> sections) {
        this.sections = sections;
    }

    /**
     * Returns the list given to setmTraits, not the adapter's list returned by getNewTraits.
     */
    public ArrayList<PlayerTrait> getmTraits() { return mTraits; }
}
