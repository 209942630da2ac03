package com.altarex.presentations.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ListFragment extends Fragment {
    private String LOG_TAG = ListFragment.class.getSimpleName();
    protected String title;
    protected List<FragmentListItem> fragmentListItemList;
    public ArrayList<?> mFetchedData; // Can be a list of coach names, sport names, phone numbers etc. which data is parsed from the JSON data
    protected Object mSelectedObject; // Stores the current selected item's text either a coach first name at a sub-index of the coaches array, a sport, or a recruiting class
    protected boolean hasChevrons;
    protected boolean hasCheckmarks;
    protected boolean canSelectAll;
    protected boolean selectAllSelected;
    protected boolean showBackButton;
    protected boolean hideDismissBar;
    protected ListView mListView;
    TextView selectAllTextView;
    private OnFragmentInteractionListener mListener;
    private ListAdapter mAdapter;

    /**
     * title, fragmentListItemList, hasChevrons and the other flags must be set before this runs,
     * because onCreateView builds the adapter from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so onCreate is not run again then;
        // the adapter is built with each view, for the activity now showing it.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mAdapter = new FragmentListAdapter(getActivity(), fragmentListItemList, hasChevrons);

        TextView titleTextView = (TextView) view.findViewById(R.id.header_label);
        titleTextView.setText(title);

        if (showBackButton) {
            ImageButton groupBackButton = (ImageButton) view.findViewById(R.id.group_back_button);
            groupBackButton.setVisibility(View.VISIBLE);
        }

        if (canSelectAll) {
            RelativeLayout selectAllRow = (RelativeLayout) view.findViewById(R.id.select_all_row);
            selectAllRow.setVisibility(View.VISIBLE);

            selectAllTextView = (TextView) view.findViewById(R.id.select_all_text_view);
            // Requires mFetchedData to be non-null when canSelectAll is set. 1,000 rows still
            // enable Select All; 1,001 disable the row.
            if (mFetchedData.size() <= 1000) // Can only select all if we have at most 1,000
                toggleSelectAllLabel();
            else { // Make the row not clickable
                selectAllRow.setClickable(false);
                selectAllTextView.setText("Try narrowing your search to enable 'Select All'");
                selectAllTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_gray));
                selectAllTextView.setTextSize(14);
            }
        }

        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectObject(position, view); // Select the object based on its chosen position in the listView not the static list of searchInfo
            }
        });

        if (hideDismissBar) {
            RelativeLayout dismissBar;
            dismissBar = (RelativeLayout) view.findViewById(R.id.dismiss_bar);
            dismissBar.setVisibility(View.GONE);
        }

        return view;
    }

    public void toggleSelectAllLabel() {
        selectAllTextView.setText(selectAllSelected ? "Deselect All" : "Select All");
    }

    private void selectObject(int position, View view) {
        // mFetchedData and fragmentListItemList are read by the same position, so they must stay
        // in the same order. Rows at or past mFetchedData.size() are ignored, e.g. a sixth row
        // over five items.
        if (position < mFetchedData.size()) { // Guard against an extra row
            mSelectedObject = mFetchedData.get(position); // Get the object at the position in the list IF the fetchedData is unsorted or sorted by id
            mListener.onItemSelected(mSelectedObject);

            if (hasCheckmarks)
                toggleCheckmark(view, position);
        }
    }

    /**
     * Flips both the row's checkmark visibility and the model's selected flag. They stay in step
     * only if they started in step.
     */
    private void toggleCheckmark(View view, int position) {
        ImageView checkmark = (ImageView) view.findViewById(R.id.fragment_check_mark);
        FragmentListItem fragmentListItem = fragmentListItemList.get(position);
        checkmark.setVisibility(checkmark.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        fragmentListItem.setSelected(!fragmentListItem.isSelected()); // Toggle the selected boolean
        checkmark.setFocusable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException.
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
