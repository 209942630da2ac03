/*
 * Shows a time-of-day picker built from three spinners for hour (01 to 12), minute (00 to 59) and
 * am/pm, and echoes the choice in a text view as "hh  :  mm  am". The host sets the header text,
 * an optional starting date through setDate and whether the time text is hidden through
 * setTimerOff. onCreateView reads these only once, so they must be set before the view is created.
 * Each spinner's listener stores its part in mHour, mMinute or mMeridiem and rebuilds the text
 * through setTimeForView. getSelectedTime reads the result back from that text view, so the view
 * must exist first.
 */
package com.altarex.presentations.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altarex.presentations.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a time of day with hour, minute and am/pm spinners
 */
public class CalendarFragment extends Fragment {

    /**
     * The current spinner parts as shown strings, such as "02", "05" and "pm". They start from
     * mSelectedDate when it is set, and each spinner selection replaces its own part.
     */
    private String mHour;
    private String mMinute;
    private String mMeridiem;
    /**
     * The starting time passed to setDate. Only its time of day is used, and only when
     * onCreateView runs.
     */
    private Date mSelectedDate;
    /**
     * Header text placed in time_text_view when the view is created, so the host must set it
     * before then.
     */
    protected String timeHeader;
    TextView timeEntryTextView;

    public RelativeLayout timeView;


    private String LOG_TAG = CalendarFragment.class.getSimpleName();

    /**
     * When true, onCreateView hides the container holding the time text; INVISIBLE keeps its space
     * in the layout.
     */
    boolean timerShowOff = false;




    public CalendarFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_calendar, container, false);


        // Hour labels 01 to 12 are zero-padded to match the "hh" format used below, so getPosition
        // can find a formatted hour.
        final List<String> hoursArray = new ArrayList<String>() {{
            for (int i = 1; i <= 12; i++) {
                add((i < 10 ? "0" : "") + Integer.toString(i));
            }
        }};

        final List<String> minutesArray = new ArrayList<String>() {{
            for (int i = 0; i < 60; i++) {
                // Minutes follow the same padding rule: i=5 gives "05", which equals the
                // SimpleDateFormat "mm" output for five past.
                add((i < 10 ? "0" : "") + Integer.toString(i));
            }
        }};


        final List<String> meridiemArray = new ArrayList<String>() {{
            add("am");
            add("pm");
        }};


        TextView timeTextView = (TextView) rootView.findViewById(R.id.time_text_view);
        timeTextView.setText(timeHeader);
        timeEntryTextView = (TextView) rootView.findViewById(R.id.time_entry_text_view);

        if (timerShowOff) {
            timeView = (RelativeLayout) rootView.findViewById(R.id.text_container_relative_view);
            timeView.setVisibility(View.INVISIBLE);
        }

        final Spinner hourSpinner = (Spinner) rootView.findViewById(R.id.hour_spinner);
        final Spinner minuteSpinner = (Spinner) rootView.findViewById(R.id.minute_spinner);
        final Spinner meridiemSpinner = (Spinner) rootView.findViewById(R.id.meridiem_spinner);


        ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(
            rootView.getContext(),
            android.R.layout.simple_spinner_item,
            hoursArray
        );

        ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(
            rootView.getContext(),
            android.R.layout.simple_spinner_item,
            minutesArray
        );

        ArrayAdapter<String> meridiemAdapter = new ArrayAdapter<>(
            rootView.getContext(),
            android.R.layout.simple_spinner_item,
            meridiemArray
        );

        hourAdapter.setDropDownViewResource(R.layout.spinner_layout);
        minuteAdapter.setDropDownViewResource(R.layout.spinner_layout);
        meridiemAdapter.setDropDownViewResource(R.layout.spinner_layout);

        // The dropdown popups of all three spinners are given no background drawable.
        hourSpinner.setPopupBackgroundDrawable(null);
        minuteSpinner.setPopupBackgroundDrawable(null);
        meridiemSpinner.setPopupBackgroundDrawable(null);

        hourSpinner.setAdapter(hourAdapter);
        minuteSpinner.setAdapter(minuteAdapter);
        meridiemSpinner.setAdapter(meridiemAdapter);

        // post runnable so we can set the selected time
        hourSpinner.post(new Runnable() {
            @Override
            public void run() {
                // The listener is registered inside a posted runnable. That runnable runs on a
                // later pass of the UI message loop, after onCreateView has returned and the
                // setSelection calls below have been made.
                hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the chosen label, for example position 1 gives "02", then
                        // rebuilds the displayed time from all three parts.
                        mHour = parent.getItemAtPosition(position).toString();
                        setTimeForView();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        minuteSpinner.post(new Runnable() {
            @Override
            public void run() {
                minuteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mMinute = parent.getItemAtPosition(position).toString();
                        setTimeForView();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        meridiemSpinner.post(new Runnable() {
            @Override
            public void run() {
                meridiemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mMeridiem = parent.getItemAtPosition(position).toString();
                        setTimeForView();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        // Without a date, the parts keep their current values and the text view keeps its layout
        // text until a spinner reports a selection.
        if (mSelectedDate != null) {
            // For a date at 14:05, "hh" gives "02", "mm" gives "05" and "a" gives "PM" with the US
            // locale.
            SimpleDateFormat hourFormatter = new SimpleDateFormat("hh", Locale.US);
            mHour = hourFormatter.format(mSelectedDate);

            SimpleDateFormat minuteFormatter = new SimpleDateFormat("mm", Locale.US);
            mMinute = minuteFormatter.format(mSelectedDate);

            SimpleDateFormat meridiemFormatter = new SimpleDateFormat("a", Locale.US);
            // Lower-cased because the meridiem list holds "am" and "pm", and getPosition would not
            // find "PM".
            mMeridiem = meridiemFormatter.format(mSelectedDate).toLowerCase();


            String time = mHour + "  :  " + mMinute + "  " + mMeridiem;
            timeEntryTextView.setText(time);
        }


        // Moves each spinner to the entry equal to its stored part, with animation requested; for
        // example, "02" is hour position 1.
        hourSpinner.setSelection(hourAdapter.getPosition(mHour), true);
        minuteSpinner.setSelection(minuteAdapter.getPosition(mMinute), true);
        meridiemSpinner.setSelection(meridiemAdapter.getPosition(mMeridiem), true);



        return rootView;
    }



    /**
     * Read only in onCreateView, so a date set after the view exists has no effect until the view
     * is created again.
     */
    public void setDate(Date date) {
        mSelectedDate = date;
    }


    /**
     * Uses the same two-space separators as the date path in onCreateView, so both paths produce
     * text in one format.
     */
    private void setTimeForView() {
        String time = mHour + "  :  " + mMinute + "  " + mMeridiem;
        timeEntryTextView.setText(time);
    }


    /**
     * Returns the displayed text, such as "02  :  05  pm", not a Date. It reads timeEntryTextView,
     * which is assigned in onCreateView.
     */
    public String getSelectedTime() {
        return timeEntryTextView.getText().toString();
    }

    /**
     * Must be called before onCreateView for the time text to be hidden.
     */
    public void setTimerOff (boolean time) {
        timerShowOff = time;
    }


}
