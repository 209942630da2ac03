/*
 * Shows an editable list of player traits in a RecyclerView, optionally grouped under section
 * headers. The traits and type are read in onCreate to build an EditAdapter, and the context and
 * sections are read in onCreateView. Setters therefore take effect only if called before those
 * run. With sections, the adapter is wrapped in a SectionAdapter; without them, it is used
 * directly. getNewTraits reads the edited list back from the adapter.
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
import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.adapters.SectionAdapter;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class EditFragment extends AltaRexFragment {

    public RecyclerView recyclerView;
    EditAdapter adapter;
    ArrayList<PlayerTrait> mTraits;
    Context mContext;
    String mType;

    List<SectionAdapter.Section> sections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from mTraits and mType as they stand at creation. An adapter given to setAdapter
        // before this point is replaced here.
        adapter = new EditAdapter(mTraits, mType, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentEditListing = inflater.inflate(R.layout.fragment_edit_listing, container, false);

        recyclerView = (RecyclerView) fragmentEditListing.findViewById(R.id.recycler);

        if(sections != null){
            // The array is sized to the list so toArray fills it instead of allocating a new one.
            SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
            SectionAdapter mSectionedAdapter = new SectionAdapter(mContext, R.layout.edit_section, R.id.section_text, adapter);
            mSectionedAdapter.setSections(sections.toArray(dummy));
            // The 6 dp top offset is converted to pixels for the current screen.
            mSectionedAdapter.setTopOffset(Constants.pixelsToDensityPixels(mContext, 6));
            recyclerView.setAdapter(mSectionedAdapter);
        }
        else {
            // Only the plain path hands the context to EditAdapter; the sectioned path gives it to
            // SectionAdapter instead.
            adapter.setmContext(mContext);
            recyclerView.setAdapter(adapter);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return fragmentEditListing;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for options menu callbacks. Both menu overrides below only delegate to the
        // superclass.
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

    public ArrayList<PlayerTrait> getNewTraits(){
         // Returns the adapter's current trait list, including any edits made in the rows.
         return adapter.getmPlayerTrait();
    }

    public void setmTraits(ArrayList<PlayerTrait> mTraits) {this.mTraits = mTraits;}

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setAdapter(EditAdapter adapter) {
        this.adapter = adapter;
    }

    public EditAdapter getAdapter(){return adapter;}

    public void setmContext(Context mContext) { this.mContext = mContext;}

    public ArrayList<PlayerTrait> getmTraits() {
        return mTraits;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public void setSections(List<SectionAdapter.Section> sections) {
        this.sections = sections;
    }
}
