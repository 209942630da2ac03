/*
 * Draws each day cell of a Caldroid month grid. Cells are recycled through a ViewHolder kept in
 * the view tag. Each cell shows the day number, shows an underline when its date appears in the
 * "datesWithDuties" list in extraData, and colors today orange. When the hosting context is
 * exactly one of six known activities, the cell is compared with that activity's selected date: a
 * match shows the orange circle and is handed back to the activity as a map of "date" and "view".
 * Days outside the displayed month are made transparent last, overriding any color set before.
 */
package com.altarex.presentations.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.activities.AddEditDutyActivity;
import com.altarex.presentations.activities.AddEditNoteActivity;
import com.altarex.presentations.activities.DutiesActivity;
import com.altarex.presentations.activities.EditProfileActivity;
import com.altarex.presentations.activities.NewPlayerActivity;
import com.altarex.presentations.activities.SearchActivity;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AltaRexCaldroidGridAdapter extends CaldroidGridAdapter {

    private String LOG_TAG = AltaRexCaldroidGridAdapter.class.getSimpleName();

    /**
     * Passes everything through to CaldroidGridAdapter, which keeps the month, year and both data
     * maps used by getView.
     */
    public AltaRexCaldroidGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View cellView = convertView;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // For reuse
        if (convertView == null) {
            // A new cell gets its three child views looked up once. They are stored in the tag, so
            // a recycled cell skips findViewById.
            cellView = inflater.inflate(R.layout.cell_calendar, null);

            holder = new ViewHolder();
            holder.dateTextView = (TextView) cellView.findViewById(R.id.dateTextView);
            holder.dateUnderline = cellView.findViewById(R.id.dateUnderline);
            holder.orangeCircle = ((ImageView) cellView.findViewById(R.id.orange_circle));

            cellView.setTag(holder);
        } else {
            holder = (ViewHolder) cellView.getTag();
        }

        // The background is set again on every call, recycled cells included.
        cellView.setBackgroundResource(R.drawable.duty_cell_bg);

        // datetimeList comes from the base adapter, and position indexes it directly.
        DateTime dateTime = this.datetimeList.get(position);

        boolean isToday = dateTime.equals(getToday());
        Resources resources = context.getResources();

        Date date = CalendarHelper.convertDateTimeToDate(dateTime);
        // The key must match the strings in "datesWithDuties" character for character, because the
        // lookup below is a plain contains on those strings.
        String dateKey = Constants.monthDateYearFormatter.format(date);

        // If the key is absent, the list is null and no cell gets an underline.
        ArrayList<String> dutiesDates = (ArrayList<String>) extraData.get("datesWithDuties");

        boolean showUnderline = (dutiesDates != null && dutiesDates.contains(dateKey))
                ? true : false;

        // Set color of the dates in previous / next month
        boolean sameMonth = (dateTime.getMonth() == month);

        // INVISIBLE rather than GONE keeps the underline's layout space.
        holder.dateUnderline.setVisibility((showUnderline) ? View.VISIBLE : View.INVISIBLE);
        holder.dateTextView.setText(dateTime.getDay().toString());

        // This is the base color. setViewAttributes overwrites it when the context is one of the
        // activities below.
        int color = (isToday) ? resources.getColor(R.color.orange) : resources.getColor(R.color.black);
        holder.dateTextView.setTextColor(color);
        holder.dateUnderline.setBackgroundColor(color);

        // getClass().equals matches the exact class only, so a subclass of these activities, or
        // any other context, skips the selection styling entirely.
        if (context.getClass().equals(DutiesActivity.class)) {
            DutiesActivity activity = (DutiesActivity) context;
            // isSelected styles every cell it checks, not only the match, so non-matching cells
            // also get their circle hidden here.
            boolean isSelected = isSelected(activity.getSelectedDate(), dateTime, holder);
            // Only the matching cell is handed to the activity, keyed as "date" and "view".
            if (isSelected)
                activity.setPreviousView(dateViewHashMap(dateKey, cellView));
        } else if (context.getClass().equals(AddEditDutyActivity.class)) {

            AddEditDutyActivity activity = (AddEditDutyActivity) context;
            boolean isSelected = isSelected(activity.getSelectedDate(), dateTime, holder);
            if (isSelected)
                activity.setPreviousView(dateViewHashMap(dateKey, cellView));

        } else if (context.getClass().equals(EditProfileActivity.class)) {

            EditProfileActivity activity = (EditProfileActivity) context;
            boolean isSelected = isSelected(activity.getSelectedDate(), dateTime, holder);
            if (isSelected)
                activity.setPreviousView(dateViewHashMap(dateKey, cellView));

        } else if (context.getClass().equals(NewPlayerActivity.class)) {

            NewPlayerActivity activity = (NewPlayerActivity) context;
            boolean isSelected = isSelected(activity.getSelectedDate(), dateTime, holder);
            if (isSelected)
                activity.setPreviousView(dateViewHashMap(dateKey, cellView));

        } else if (context.getClass().equals(SearchActivity.class)) {

            SearchActivity activity = (SearchActivity) context;
            boolean isSelected = isSelected(activity.getSelectedDate(), dateTime, holder);
            if (isSelected)
                activity.setPreviousView(dateViewHashMap(dateKey, cellView));

        } else if (context.getClass().equals(AddEditNoteActivity.class)) {

            AddEditNoteActivity activity = (AddEditNoteActivity) context;
            boolean isSelected = isSelected(activity.getSelectedDate(), dateTime, holder);
            if (isSelected)
                activity.setPreviousView(dateViewHashMap(dateKey, cellView));
        }

        // Hide dates outside the displayed month
        if ((!sameMonth)) {
            // This runs after the selection styling, so a selected date from a neighbouring month
            // keeps its circle but loses its text and underline.
            holder.dateTextView.setTextColor(Color.TRANSPARENT);
            holder.dateUnderline.setBackgroundColor(Color.TRANSPARENT);
        }

        return cellView;
    }

    /**
     * Year, month and day are compared. Calendar months are 0-based and date4j months 1-based,
     * hence the +1: 5 March gives MONTH 2, compared as 3. date must not be null, since
     * Calendar.setTime needs it.
     */
    private boolean isSelected(Date date, DateTime dateTime, ViewHolder holder) {
        Calendar basedOnCal = Calendar.getInstance();
        basedOnCal.setTime(date);
        int basedOnYear = basedOnCal.get(Calendar.YEAR);
        int basedOnMonth = basedOnCal.get(Calendar.MONTH) + 1;
        int basedOnDay = basedOnCal.get(Calendar.DAY_OF_MONTH);

        boolean selected = (
                dateTime.getYear() == basedOnYear &&
                dateTime.getMonth() == basedOnMonth &&
                        dateTime.getDay() == basedOnDay) ? true : false;

        // Styling is applied whatever the result, and the result is returned for the caller to act
        // on.
        setViewAttributes(selected, dateTime, holder);
        return selected;
    }

    /**
     * A selected cell gets white text over the visible orange circle. Otherwise the text is orange
     * for today and black for any other day, the circle is hidden, and the underline always takes
     * the text color.
     */
    private void setViewAttributes(boolean isSelected, DateTime dateTime, ViewHolder holder) {

        boolean isToday = dateTime.equals(getToday());

        int textColor = resources.getColor(
                (isSelected) ? R.color.white :
                        ((isToday) ? R.color.orange : R.color.black));

        holder.orangeCircle.setVisibility((isSelected) ? View.VISIBLE : View.INVISIBLE);
        holder.dateTextView.setTextColor(textColor);
        holder.dateUnderline.setBackgroundColor(textColor);
    }

    /**
     * Builds the map handed to setPreviousView, with the formatted date key under "date" and the
     * cell view under "view".
     */
    private HashMap<String, Object> dateViewHashMap(String date, View view) {

        HashMap<String, Object> dateViewHashMap = new HashMap<String, Object>();
        dateViewHashMap.put("date", date);
        dateViewHashMap.put("view", view);

        return dateViewHashMap;
    }

    /**
     * Holds a cell's child views so a recycled cell reuses them without looking them up again.
     */
    private class ViewHolder {

        TextView dateTextView;
        View dateUnderline;
        ImageView orangeCircle;
    }
}
