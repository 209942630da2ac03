/*
 * Gives the Caldroid calendar its own day-grid adapter and restyles the month header on every
 * refresh: the title is set in sentence case at size 20, and the weekday row sits 5 dp lower on a
 * white background.
 */
package com.altarex.presentations.utils;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altarex.presentations.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class AltaRexCaldroidFragment extends CaldroidFragment{

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new AltaRexCaldroidGridAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }

    @Override
    protected void refreshMonthTitleTextView() {

        // This runs first so that the title read below is the one the base class has just set.
        super.refreshMonthTitleTextView();

        String date = super.getMonthTitleTextView().getText().toString();

        super.getMonthTitleTextView().setTextSize(20);
        // This keeps the first character and lower-cases the rest, so "APRIL" becomes "April". An
        // empty title would throw StringIndexOutOfBoundsException here.
        super.getMonthTitleTextView().setText(date.substring(0,1) + date.substring(1).toLowerCase());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Constants.pixelsToDensityPixels(getContext(),5), 0, 0);

        super.getWeekdayGridView().setLayoutParams(lp);
        super.getWeekdayGridView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

    }
}
