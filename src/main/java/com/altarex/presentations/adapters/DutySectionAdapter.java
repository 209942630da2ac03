package com.altarex.presentations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.altarex.presentations.utils.Constants;

import java.text.ParseException;

/**
 * The duty list's sections, one per day. Their titles come as MM/dd/yyyy dates and are shown as
 * the day, for example "Wednesday, Jun 1".
 */
public class DutySectionAdapter extends SectionAdapter {

    private final String LOG_TAG = DutySectionAdapter.class.getSimpleName();

    public DutySectionAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        super(context, sectionResourceId, textResourceId, baseAdapter);
    }

    /**
     * A title that does not parse as a date is shown unchanged.
     */
    @Override
    public void setSections(Section[] sections) {
        for (Section section : sections) {
            try {
                section.title = Constants.sectionDateFormatter.format(Constants.monthDateYearFormatter.parse(section.title.toString()));
            } catch (ParseException e) {
                Log.d(LOG_TAG, "Parse Exception: " + e);
            }
        }
        super.setSections(sections);
    }
}
