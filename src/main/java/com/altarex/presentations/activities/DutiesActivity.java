/*
 * Shows duties in one of three modes: a single day, a month with a calendar, or all duties grouped
 * by date. It also lets the user step between dates, start a new duty and mark a duty complete.
 * Every load goes through loadDuties, which first sets which date bar or calendar is visible for
 * the mode and orientation. It then sends the selected date, the stored sport ID and the mode code
 * through a DutiesList request. The reply reaches ProcessData.onPostExecute, which fills mDuties,
 * groups it by date in month and all modes, builds the adapter and marks calendar days. The mode
 * and selected date are shared by the calendar listener, the menu handlers and that reply handler,
 * and both survive recreation through the saved-state bundle.
 */
package com.altarex.presentations.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.adapters.DutyListingAdapter;
import com.altarex.presentations.adapters.DutySectionAdapter;
import com.altarex.presentations.models.Duty;
import com.altarex.presentations.requests.GetDutiesData;
import com.altarex.presentations.utils.Constants;
import com.altarex.presentations.utils.AltaRexCaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DutiesActivity extends BaseActivity {

    /**
     * Calendar grid used in month mode; it is created in every onCreate and gets its state back
     * from the saved bundle when there is one.
     */
    private AltaRexCaldroidFragment mCaldroidFragment;

    private TextView mSelectedDateTextView;
    private TextView mNoDutiesTextView;
    /**
     * The date that loads, date bars and new duties work from; it defaults to the moment onCreate
     * runs.
     */
    private Date mSelectedDate;

    SharedPreferences sharedPref;
    Resources resources;

    /**
     * Request helper for the duty listing URL, reused by every loadDuties call.
     */
    private DutiesList mDutiesList;
    private String LOG_TAG = DutiesActivity.class.getSimpleName();

    RecyclerView recyclerView;
    private DutyListingAdapter mDutyListingAdapter;
    DutySectionAdapter mDutySectionAdapter;
    private ArrayList<Duty> mDuties;
    /**
     * Duties keyed by start date in monthDateYearFormatter form, the same form parsedDate
     * produces; dates keep the order they first appear in mDuties. Built only in month and all
     * modes.
     */
    private LinkedHashMap<String, ArrayList<Duty>> mSectionedDuties;

    /**
     * Mode codes sent to the server with each load and matched in updateActivity's switches.
     */
    final String ALL = "al";
    final String DAY = "da";
    final String MONTH = "mn";

    /**
     * Current mode; it starts in day mode and is restored from the saved bundle on recreation.
     */
    String selection = DAY;

    private RelativeLayout largeDateBar;
    private RelativeLayout landscapeCalendarView;
    /**
     * Holds "date" and "view" for the calendar cell last marked selected, so selectDate can unmark
     * it.
     */
    private HashMap<String, Object> previousView;

    /**
     * Taken once in onCreate; its month and year seed the calendar, and its day, month and year
     * are what onChangeMonth treats as the present.
     */
    private Calendar mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duties);
        setTitle("Duties");

        resources = this.getResources();

        mDutiesList = new DutiesList(getApplicationContext(), this, Constants.GET_DUTY_LISTING_URL);
        mSelectedDateTextView = (TextView) findViewById(R.id.date_text_view);
        mNoDutiesTextView = (TextView) findViewById(R.id.noDutiesTextView);
        recyclerView = (RecyclerView) findViewById(R.id.duties_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mCalendar = Calendar.getInstance();

        // A restored date below replaces this default; if parsing fails, the default stays.
        if (mSelectedDate == null) {
            mSelectedDate = mCalendar.getTime();
        }

        largeDateBar = (RelativeLayout) findViewById(R.id.large_date_bar);
        landscapeCalendarView = (RelativeLayout) findViewById(R.id.landscape_calendar_view);

        mCaldroidFragment = new AltaRexCaldroidFragment();
        // With saved state, the calendar restores its own arguments and position, so only a fresh
        // start sets them.
        if (savedInstanceState != null) {
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
            selection = savedInstanceState.getString("selection");
            try {
                mSelectedDate = Constants.monthDateYearMeridian.parse(savedInstanceState.getString("selectedDate"));
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
        } else {
            Bundle args = new Bundle();
            args.putInt("themeResource", R.style.AltaRexCalendar);
            // Calendar months are 0-based while the calendar fragment takes 1 to 12, hence the +1.
            args.putInt("month", mCalendar.get(Calendar.MONTH) + 1);
            args.putInt("year", mCalendar.get(Calendar.YEAR));
            args.putBoolean("squareTextViewCell", false);
            args.putBoolean("enableClickOnDisabledDates", false);
            args.putBoolean("sixWeeksInCalendar", false);
            mCaldroidFragment.setArguments(args);
        }

        // Placed in the duty_calendar container, which updateActivity shows or hides by mode.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.duty_calendar, mCaldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            // A tap changes the selection only when the tapped day has the same month index as
            // mSelectedDate; years are not compared. The grid is redrawn either way.
            @Override
            public void onSelectDate(Date date, View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int selectedMonth = getSelectedMonth();
                if (calendar.get(Calendar.MONTH) == selectedMonth) {
                    mSelectedDate = date;
                    final String selectedDate = Constants.monthDateYearFormatter.format(date);
                    // A tapped date with no section lists no duties, and the empty-list label shows.
                    // Before any month or all reply there are no sections; that reply lists the
                    // tapped date.
                    mDutyListingAdapter.loadNewData(mSectionedDuties == null ? null : mSectionedDuties.get(selectedDate));
                    mNoDutiesTextView.setVisibility(mDutyListingAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    // Carries the tapped day's key and cell view so selectDate can restyle that
                    // cell now and unstyle it on the next tap.
                    HashMap<String, Object> dateViewHashMap = new HashMap<String, Object>() {{
                            put("date", selectedDate);
                            put("view", view);
                        }};
                    selectDate(dateViewHashMap);
                }
                mCaldroidFragment.refreshView();
            }

            // The month argument runs 1 to 12, so the selected date's 0-based month gets +1 before
            // comparing. On a change, the selected date moves to mCalendar's day if the new month
            // and year match mCalendar, or to the 1st otherwise, then duties reload. Example: with
            // mCalendar on 7 March, paging to April gives "04/01/<year>" and paging back to March
            // gives "03/07/<year>".
            @Override
            public void onChangeMonth(int month, int year) {
                int selectedMonth = getSelectedMonth() + 1;
                int currentMonth = mCalendar.get(Calendar.MONTH) + 1;
                int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                int currentYear = mCalendar.get(Calendar.YEAR);
                if (selectedMonth != month) {
                    String monthString;
                    // Month and day are zero-padded to two digits before the month/day/year string
                    // is parsed.
                    if (month < 10) {
                        monthString = "0" + month;
                    } else {
                        monthString = Integer.toString(month);
                    }
                    String dayString;
                    if (currentDay < 10) {
                        dayString = "0" + currentDay;
                    } else {
                        dayString = Integer.toString(currentDay);
                    }
                    String date = monthString + "/" +
                            (month == currentMonth && year == currentYear ? dayString : "01") + "/" +
                            year;
                    // A parse failure is only logged; mSelectedDate keeps its old value and duties
                    // still reload for it.
                    try {
                        mSelectedDate = Constants.monthDateYearFormatter.parse(date);
                    } catch (ParseException e) {
                        Log.d(LOG_TAG, "Parse Exception: " + e);
                    }
                    loadDuties();
                }
            }

        };

        mCaldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Mode and date are saved as strings; onCreate parses the date back with the same
     * monthDateYearMeridian formatter, so the two must stay matched.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("selection", selection);
        outState.putString("selectedDate", Constants.monthDateYearMeridian.format(mSelectedDate));

        super.onSaveInstanceState(outState);
        if (mCaldroidFragment != null) {
            mCaldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Layout methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void hideCalendar(boolean hide) {
        // findViewById returns null when the current layout lacks the view, so layouts without the
        // landscape calendar skip this.
        if (landscapeCalendarView != null) {
            landscapeCalendarView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same null guard, for layouts without the large date bar.
     */
    private void hideLargeDateBar(boolean hide) {
        if (largeDateBar != null) {
            largeDateBar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Calendar methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private int getSelectedMonth() {
        // Gives Calendar's 0-based month of mSelectedDate, with January as 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mSelectedDate);
        return calendar.get(Calendar.MONTH);
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Unmarks the previously selected cell, if there is one, then marks the new one. previousView
     * must have been set through setPreviousView before this runs.
     */
    public void selectDate(HashMap<String, Object> dateView) {
        if (previousView.containsKey("view") && previousView.get("view") != null) {
            toggleDate(false, previousView);
        }
        toggleDate(true, dateView);
    }

    public void setPreviousView(HashMap<String, Object> view) {
        previousView = view;
    }

    /**
     * Selected cells show the orange circle with white text and underline. Unselected cells hide
     * the circle (INVISIBLE keeps its space) and use orange for today and black otherwise. Today
     * is compared as a monthDateYearFormatter string, so the map's "date" must use that form.
     */
    public void toggleDate(boolean select, HashMap<String, Object> dateView) {
        View view = (View) dateView.get("view");
        Calendar calendar = Calendar.getInstance();
        String today = Constants.monthDateYearFormatter.format(calendar.getTime());
        String date = (String) dateView.get("date");
        boolean isToday = date.equals(today);
        ImageView orangeCircle = (ImageView) view.findViewById(R.id.orange_circle);
        TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        View dateUnderline = view.findViewById(R.id.dateUnderline);
        int color = resources.getColor(select ? R.color.white : (isToday ? R.color.orange : R.color.black));
        orangeCircle.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
        dateTextView.setTextColor(color);
        dateUnderline.setBackgroundColor(color);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        // Every resume, including the first after onCreate, triggers a fresh load with the current
        // mode and date.
        super.onResume();
        loadDuties();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Recycler methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void setupAdapter() {
        // All mode wraps a listing adapter over the whole flat mDuties in a section adapter. Each
        // header's start position is the running count of duties in earlier dates: dates A with 2
        // duties and B with 3 put headers at 0 and 2. Headers line up only when mDuties holds each
        // date's duties together, in first-seen order. mDutyListingAdapter is left unchanged in
        // this branch.
        if (selection.equals(ALL)) {
            DutyListingAdapter dutyListingAdapter = new DutyListingAdapter(this, mDuties);
            List<DutySectionAdapter.Section> sections = new ArrayList<>();
            int sectionIndex = 0;
            for (Map.Entry<String, ArrayList<Duty>> entry : mSectionedDuties.entrySet()) {
                String key = entry.getKey();
                List<Duty> duties = entry.getValue();
                sections.add(new DutySectionAdapter.Section(sectionIndex, key));
                sectionIndex += duties.size();
            }
            // Sized array for List.toArray so the result is typed Section[].
            DutySectionAdapter.Section[] dummy = new DutySectionAdapter.Section[sections.size()];
            mDutySectionAdapter = new DutySectionAdapter(this, R.layout.section, R.id.section_text, dutyListingAdapter);
            mDutySectionAdapter.setSections(sections.toArray(dummy));
            recyclerView.setAdapter(mDutySectionAdapter);
        } else {
            // Day and month modes start with an empty listing adapter; onPostExecute loads the
            // rows into it straight after.
            mDutyListingAdapter = new DutyListingAdapter(this, new ArrayList<Duty>());
            recyclerView.setAdapter(mDutyListingAdapter);
        }
    }

    /**
     * Collects each distinct start date once, in monthDateYearFormatter form, and gives the list
     * to the calendar under "datesWithDuties" before a redraw. The try wraps the whole loop, so
     * the first unparseable start date ends collection and only earlier dates are kept.
     */
    public void setupCalendar() {
        ArrayList<String> daysWithDuties = new ArrayList<>();
        try {
            for (Duty duty : mDuties) {
                Date date = Constants.rawDateFormatter.parse(duty.getDutyStartDate());
                String dateString = Constants.monthDateYearFormatter.format(date);
                if (!daysWithDuties.contains(dateString)) {
                    daysWithDuties.add(dateString);
                }
            }
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception");
        }
        mCaldroidFragment.getExtraData().put("datesWithDuties", daysWithDuties);
        mCaldroidFragment.refreshView();
    }

    private void createSections() {
        // A fresh map on each call drops the previous reply's dates. Here the try sits inside the
        // loop, so a bad start date skips only that duty.
        mSectionedDuties = new LinkedHashMap<>();
        for (Duty duty : mDuties) {
            try {
                Date date = Constants.rawDateFormatter.parse(duty.getDutyStartDate());
                String dateString = Constants.monthDateYearFormatter.format(date);
                ArrayList<Duty> list;
                if (mSectionedDuties.containsKey(dateString)) {
                    list = mSectionedDuties.get(dateString);
                } else {
                    list = new ArrayList<>();
                }
                list.add(duty);
                mSectionedDuties.put(dateString, list);
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception");
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Menu methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String getTodayDate() {
        // Two-digit day of the month for the day-mode menu button; Locale.US keeps the digits
        // Western.
        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd", Locale.US);
        return dayFormatter.format(Calendar.getInstance().getTime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_duty, menu);
        // The day entry uses a custom action view. Its button click is forwarded by hand to
        // onOptionsItemSelected, because clicks on an action view do not reach that method on
        // their own.
        final MenuItem dutyDaySelection = menu.findItem(R.id.duty_day_selection);
        RelativeLayout dayButtonRelativeLayout = (RelativeLayout) dutyDaySelection.getActionView();
        TextView textView = (TextView) dayButtonRelativeLayout.findViewById(R.id.duty_menu_day_textview);
        textView.setText(getTodayDate());
        ImageButton imageButton = (ImageButton) dayButtonRelativeLayout.findViewById(R.id.duty_menu_day_imagebutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOptionsItemSelected(dutyDaySelection);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any item, including new_duty and ids not listed, ends in loadDuties; only the three
        // selection entries change the mode.
        switch (id) {
            case R.id.new_duty:
                createNewDuty();
                break;
            case R.id.duty_all_selection:
                selection = ALL;
                break;
            case R.id.duty_day_selection:
                selection = DAY;
                break;
            case R.id.duty_month_selection:
                selection = MONTH;
                break;
        }

        loadDuties();
        return super.onOptionsItemSelected(item);
    }

    private void createNewDuty() {
        // The new-duty screen gets a "new" flag and the selected date in monthDateYearMeridian
        // form.
        Bundle b = new Bundle();
        b.putBoolean("new", true);
        b.putString("date", Constants.monthDateYearMeridian.format(mSelectedDate));
        Intent i = new Intent(DutiesActivity.this, AddEditDutyActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Uses a separate DutiesList on the status URL with code "C". When its reply holds a Result
     * whose result is "1", ProcessData reloads the listing.
     */
    public void markDutyComplete(String dutyID) {
        DutiesList markComplete = new DutiesList(getApplicationContext(), this, Constants.UPDATE_DUTY_STATUS_URL);
        markComplete.UpdateDutyStatus(dutyID, "C");
        markComplete.execute();
    }

    ///////////////////////////////////////////////////////////////////////
    // Support Functions
    ///////////////////////////////////////////////////////////////////////

    private void updateActivity() {
        // Day mode shows a date bar, month mode the calendar, and all mode neither. Portrait uses
        // the small date bar and the duty_calendar container. Other orientations hide the small
        // bar and switch the large date bar and landscape calendar through the null-guarded
        // helpers.
        RelativeLayout dateBar = (RelativeLayout) findViewById(R.id.date_bar);
        RelativeLayout dutyCalendar = (RelativeLayout) findViewById(R.id.duty_calendar);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (selection) {
                case ALL:
                    dutyCalendar.setVisibility(View.GONE);
                    dateBar.setVisibility(View.GONE);
                    break;
                case DAY:
                    dutyCalendar.setVisibility(View.GONE);
                    dateBar.setVisibility(View.VISIBLE);
                    mSelectedDateTextView.setText(getDateBarDate());
                    break;
                case MONTH:
                    dutyCalendar.setVisibility(View.VISIBLE);
                    dateBar.setVisibility(View.GONE);
                    break;
            }
        } else {
            dateBar.setVisibility(View.GONE);
            switch (selection) {
                case ALL:
                    hideLargeDateBar(true);
                    hideCalendar(true);
                    break;
                case DAY:
                    hideLargeDateBar(false);
                    hideCalendar(true);
                    break;
                case MONTH:
                    hideLargeDateBar(true);
                    hideCalendar(false);
                    break;
            }
        }
    }

    /**
     * Selected date in the same form as the mSectionedDuties keys, so month mode can find its
     * section with it.
     */
    private String parsedDate() {
        return Constants.monthDateYearFormatter.format(mSelectedDate);
    }

    /**
     * Layout is set before the request, so the bars match the new mode while the reply is pending.
     */
    public void loadDuties() {
        updateActivity();
        mDutiesList.GetDutiesList(parsedDate(), getSavedPreferenceData("sportID"), selection);
        mDutiesList.execute();
    }

    /**
     * The view's tag holds a signed day offset, for example "-1" to step back a day or "1" to step
     * forward. A tag that is not an integer throws NumberFormatException.
     */
    public void dateChanged(View v) {
        int change = Integer.parseInt(v.getTag().toString());
        Calendar c = Calendar.getInstance();
        c.setTime(mSelectedDate);
        c.add(Calendar.DATE, change);
        mSelectedDate = c.getTime();
        loadDuties();
    }

    /**
     * Day mode gives "Today", "Tomorrow" or "Yesterday", or otherwise weekdayDateFormatter's text.
     * Month mode gives month and year, and all mode gives null. Comparing monthDateYearFormatter
     * strings ignores time of day.
     */
    private String getDateBarDate() {
        String res = null;
        if (selection.equals(DAY)) {
            String date = Constants.monthDateYearFormatter.format(mSelectedDate);
            Calendar calendar = Calendar.getInstance();
            String today = Constants.monthDateYearFormatter.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
            String tomorrow = Constants.monthDateYearFormatter.format(calendar.getTime());
            // After the +1 for tomorrow, adding -2 lands on yesterday.
            calendar.add(Calendar.DATE, -2);
            String yesterday = Constants.monthDateYearFormatter.format(calendar.getTime());

            res = date.equals(today) ? "Today" : date.equals(tomorrow) ? "Tomorrow" : date.equals(yesterday) ? "Yesterday" : Constants.weekdayDateFormatter.format(mSelectedDate);
        } else if (selection.equals(MONTH)) {
            res = Constants.monthYearFormatter.format(mSelectedDate);
        }
        return res;
    }


    /*----------------------------------------------------------------------
            Population
    ----------------------------------------------------------------------*/

    public class DutiesList extends GetDutiesData {

        /**
         * Both callers here pass the application context as context and this screen as activity.
         */
        public DutiesList(Context context, Context activity, String urlPath) {
            super(context, activity, urlPath);
        }

        @Override
        public void execute() {
            // Runs GetDutiesData's own execute first, then a ProcessData task whose onPostExecute
            // applies the reply to this activity's fields.
            super.execute();
            ProcessData processData = new ProcessData();
            processData.execute();
        }

        /**
         * Being nested inside an inner class, it writes straight into the activity's mode, duties
         * and adapters.
         */
        public class ProcessData extends GetDutiesData.DownloadJsonData {

            /**
             * A null reply is ignored. "DocumentElement" marks a listing reply and "Result" marks
             * a status-update reply. A listing runs in order: duties, sections (month and all),
             * adapter, calendar marks (month), then rows and the empty label.
             */
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    if (jsonObject.has("DocumentElement")) {
                        mDuties = getDuties();

                        if (!selection.equals(DAY)) {
                            createSections();
                        }

                        setupAdapter();

                        if (selection.equals(MONTH)) {
                            setupCalendar();
                        }

                        int itemCount;

                        // All mode counts every duty, since the section adapter holds them all.
                        // Day mode lists every returned duty. Month mode lists only the selected
                        // date's section, which is null when that date has none.
                        if (selection.equals(ALL)) {
                            itemCount = mDuties.size();
                        } else {
                            mDutyListingAdapter.loadNewData(selection.equals(MONTH) ? mSectionedDuties.get(parsedDate()) : mDuties);
                            itemCount = mDutyListingAdapter.getItemCount();
                        }
                        mNoDutiesTextView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
                    } else if (jsonObject.has("Result")) {
                        try {
                            // Only a first Result entry whose result is "1" triggers a reload;
                            // other values and JSON errors leave the list as it is.
                            if (jsonObject.getJSONArray("Result").getJSONObject(0).getString("result").equals("1")) {
                                loadDuties();
                            }
                        } catch (JSONException e) {
                            Log.d(LOG_TAG, "JSON Exception: " + e);
                        }
                    }
                }
            }
        }
    }
}
