package com.altarex.presentations.interfaces;

import android.view.View;

import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.adapters.SearchAdapter;
import com.altarex.presentations.models.HighSchool;
import com.altarex.presentations.models.PlayerTrait;

/**
 * Callbacks from the list adapters back to their host. showCalendar has one form per adapter, and
 * only the search-adapter form carries a row position.
 */
public interface CalendarShowAndClose {

    void fillIn(PlayerTrait playerTrait, HighSchool highSchool, boolean add);
    void hideOrShow(boolean hide);
    void showCalendar(View view, SearchAdapter.ViewHolder holder, int position, PlayerTrait playerTrait);
    void showCalendar(View view, EditAdapter.ViewHolder holder, PlayerTrait playerTrait);
    void getSchoolNames(String searchText, EditAdapter.ViewHolder holder, int position);
    void changeEdit();
    int pixelConvert(int pixel);
}
