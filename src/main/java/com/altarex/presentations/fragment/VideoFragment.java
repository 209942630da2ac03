/*
 * Shows a plain list of videos, with no sections and no click handling here. The host sets the
 * videos and context before the fragment is created, because onCreate builds the VideoListAdapter
 * from them. onCreateView then places that adapter in a vertical RecyclerView.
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
import com.altarex.presentations.adapters.VideoListAdapter;
import com.altarex.presentations.models.Video;

import java.util.List;

public class VideoFragment extends AltaRexFragment {

    private String LOG_TAG = VideoFragment.class.getSimpleName();

    List<Video> mVideos;
    RecyclerView recyclerView;
    VideoListAdapter mVideoListAdapter;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any adapter given to setAdapter before onCreate. An adapter set afterward is
        // used only if it is set before onCreateView.
        mVideoListAdapter = new VideoListAdapter(mVideos, mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentVideoListing = inflater.inflate(R.layout.fragment_player_listing, container, false);
        recyclerView = (RecyclerView) fragmentVideoListing.findViewById(R.id.recycler);
        recyclerView.setAdapter(mVideoListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return fragmentVideoListing;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public List<Video> getVideos() {
        return mVideos;
    }

    /**
     * Changes the field only; the adapter already built keeps the list it received.
     */
    public void setVideos(List<Video> videos) {
        mVideos = videos;
    }

    public void setAdapter(VideoListAdapter adapter) {
        mVideoListAdapter = adapter;
    }

    /**
     * Must be set before onCreate, since the adapter is built with it there.
     */
    public void setContext(Context context) { mContext = context; }
}
