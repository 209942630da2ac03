package com.altarex.presentations.interfaces;

import android.view.View;

import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.adapters.SearchAdapter;
import com.altarex.presentations.models.HighSchool;
import com.altarex.presentations.models.PlayerTrait;

/**
 * Callbacks from the list adapters back to their host. showCalendar has one form per adapter, and
 * only the search-adapter form says which end of a date range is picked (0 the start, 1 the end).
 */
public interface CalendarShowAndClose {

    void fillIn(PlayerTrait playerTrait, HighSchool highSchool, boolean add);
    void hideOrShow(boolean showMenuItems);
    void showCalendar(View view, SearchAdapter.ViewHolder holder, int typeOfDate, PlayerTrait playerTrait);
    void showCalendar(View view, EditAdapter.ViewHolder holder, PlayerTrait playerTrait);
    void getSchoolNames(String searchText, EditAdapter.ViewHolder holder, int position);
    void changeEdit();
    int pixelConvert(int pixel);
}
