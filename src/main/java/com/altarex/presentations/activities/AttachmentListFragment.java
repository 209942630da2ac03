package com.altarex.presentations.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.AttachmentFragmentListItem;
import com.altarex.presentations.fragment.AttachmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The document picker of the email screen: one row per document, each tap handing the document to
 * the host. Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface. The confirm and cancel buttons of the layout
 * call the host's confirmClicked and cancelClicked.
 */
public class AttachmentListFragment extends Fragment {
    public String title;
    public boolean hasCheckmarks;
    public List<AttachmentFragmentListItem> fragmentListItemList;
    public ArrayList<?> mFetchedData; // The documents, in the same order as fragmentListItemList
    private OnFragmentInteractionListener mListener;
    private AttachmentListAdapter mAdapter;

    /**
     * title, fragmentListItemList, mFetchedData and hasCheckmarks must be set before this runs,
     * because the adapter is built here from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the fields set by the host across configuration changes.
        setRetainInstance(true);

        mAdapter = new AttachmentListAdapter(getActivity(), fragmentListItemList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.header_label);
        titleTextView.setText(title);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectObject(position, view);
            }
        });

        return view;
    }

    private void selectObject(int position, View view) {
        // Rows past the end of mFetchedData are ignored, as in ListFragment.
        if (position < mFetchedData.size()) {
            mListener.onItemSelected(mFetchedData.get(position));

            if (hasCheckmarks)
                toggleCheckmark(view, position);
        }
    }

    /**
     * Flips the item's selected flag and shows the row's checkmark to match it.
     */
    private void toggleCheckmark(View view, int position) {
        AttachmentFragmentListItem item = fragmentListItemList.get(position);
        item.setSelected(!item.isSelected());
        View checkmark = view.findViewById(R.id.fragment_check_mark);
        checkmark.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onItemSelected(Object selectedObject);
    }
}
