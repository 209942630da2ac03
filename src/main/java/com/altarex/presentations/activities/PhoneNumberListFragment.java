/*
 * Shows a titled list of phone numbers plus an "other number" field, and reports the number the
 * user picks to the hosting activity. fragmentListItemList is read in onCreate to build the
 * adapter. title, mFetchedData, tempCalled and tempCalledFrom are read in onCreateView and on
 * clicks, so they must be set before then. List positions index the values of mFetchedData in
 * insertion order. Tapping a row with a number sends it through onItemSelected and toggles its
 * checkmark, while focusing the other-number field hides the list and clears the row checkmarks.
 * With phoneCall set, tapping the field opens the dialer instead of allowing typing.
 */
package com.altarex.presentations.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.PhoneFragmentListAdapter;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A fragment representing a list of phone numbers.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */

public class PhoneNumberListFragment extends Fragment {
    private String LOG_TAG = PhoneNumberListFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    protected List<PhoneListItem> fragmentListItemList;
    /**
     * Only the values are used, and their insertion order must match the rows of
     * fragmentListItemList.
     */
    public LinkedHashMap<String, String> mFetchedData;
    protected Context mContext;
    protected ListView mListView;
    protected String title, tempCalled, tempCalledFrom;
    EditText otherNumberEditText;
    ImageView phoneNumberCheckmark;
    /**
     * The most recently picked number; only selectObject assigns it.
     */
    protected Object mSelectedObject;
    protected boolean phoneCall;

    private ListAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the fields and adapter survive
        // while the view is rebuilt in onCreateView.
        setRetainInstance(true);
        mAdapter = new PhoneFragmentListAdapter(getActivity(), fragmentListItemList);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list, container, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.header_label);
        titleTextView.setText(title);

        // Set the adapter
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        // Set OnItemClickListener so we can be notified on item clicks

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectObject(position, view);
            }
        });

        otherNumberEditText = (EditText) view.findViewById(R.id.other_number_edit_text);
        otherNumberEditText.setVisibility(View.VISIBLE);
        // The title text decides which number this list edits. "Number Called From" maps to
        // tempCalledFrom and tag "From"; any other title maps to tempCalled and tag "To".
        boolean calledFrom = title.equals("Number Called From");

        otherNumberEditText.setTag(calledFrom ? "From" : "To");
        otherNumberEditText.setText(calledFrom ? tempCalledFrom : tempCalled);

        if (phoneCall) {
            // In phone-call mode the field cannot take focus, so the focus listener never fires.
            // The dialer's result goes to the host activity under request code 1.
            otherNumberEditText.setFocusable(false);

            otherNumberEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivityForResult(new Intent(mContext, DialerActivity.class).putExtra("fromFragment", true), 1);
                }
            });

        }

        otherNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusView, boolean hasFocus) {
                // Gaining focus hides the list, clears all row checkmarks and shows the
                // other-number checkmark. Losing focus only shows the list again and leaves that
                // checkmark as it was.
                mListView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                if (hasFocus) {
                    removeCheckmarks(view);
                    toggleOtherCheckmark(hasFocus);
                }
            }
        });

        otherNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Done hides the keyboard and clears focus, which brings the list back through
                    // the focus listener. Returning false lets default editor-action handling
                    // continue.
                    imm.hideSoftInputFromWindow(otherNumberEditText.getWindowToken(), 0);
                    otherNumberEditText.clearFocus();
                }
                return false;
            }
        });

        RelativeLayout phoneNumberView = (RelativeLayout) view.findViewById(R.id.phone_number_layout);
        phoneNumberView.setVisibility(View.VISIBLE);

        phoneNumberCheckmark = (ImageView) view.findViewById(R.id.check_mark);

        String tempPhoneNumber = title.equals("Number Called From") ? tempCalledFrom : tempCalled;
        // The other-number checkmark starts visible whenever the matching temp number is non-null,
        // even when it is empty.
        phoneNumberCheckmark.setVisibility(tempPhoneNumber == null ? View.GONE : View.VISIBLE);

        return view;
    }

    private void selectObject(int position, View view) {
        // Copies the map values into a list on each tap so they can be indexed by position. A row
        // whose value Constants.isNull rejects is ignored entirely.
        String phoneNumber = new ArrayList<>(mFetchedData.values()).get(position);

        if (!Constants.isNull(phoneNumber)) {
            mSelectedObject = phoneNumber;
            mListener.onItemSelected(mSelectedObject);

            // Other rows are not cleared here. A second tap on the same row hides its checkmark
            // again, yet onItemSelected is still called with the number.
            toggleCheckmark(view, position);
            otherNumberEditText.setText(null);
        }
    }

    public void toggleOtherCheckmark(boolean displayed) {
        // Hiding uses INVISIBLE, so the checkmark keeps its space, whereas the initial state in
        // onCreateView uses GONE.
        phoneNumberCheckmark.setVisibility(displayed ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clears the selected flag and hides the checkmark of the first mFetchedData.size() items, so
     * fragmentListItemList must be at least that long and their rows laid out in mListView.
     */
    public void removeCheckmarks(View view) {
        for (int i = 0; i < mFetchedData.size(); i++) {
            ImageView checkmark = (ImageView) mListView.getChildAt(i).findViewById(R.id.fragment_check_mark);
            PhoneListItem phoneListItem = fragmentListItemList.get(i);

            checkmark.setVisibility(View.GONE);
            phoneListItem.setSelected(false);
            checkmark.setFocusable(false);
        }
    }


    private void toggleCheckmark(View view, int position) {
        ImageView checkmark = (ImageView) view.findViewById(R.id.fragment_check_mark);
        PhoneListItem phoneListItem = fragmentListItemList.get(position);

        // Toggles rather than sets, so the view's checkmark and the item's selected flag must
        // start in step or they stay swapped.
        checkmark.setVisibility(checkmark.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        phoneListItem.setSelected(!phoneListItem.isSelected());
        checkmark.setFocusable(false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time when the host does not implement the listener, and the
            // exception is rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the retained fragment keeps no reference to the old activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Receives the picked number as an Object; the only caller here passes a String.
         */
        void onItemSelected(Object object);
    }

}
