/*
 * Holds the views of one duty row, each looked up once when the cell is created, so
 * DutyListingAdapter can rebind them without searching the layout again. The fields are protected,
 * so the adapter in the same package sets them directly on each bind.
 */
package com.altarex.presentations.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altarex.presentations.R;

public class DutyListingCell extends RecyclerView.ViewHolder {

	protected TextView timeTextView;
	protected TextView multiDayTextView;
	protected TextView subjectTextView;
	protected TextView assignedToTextView;
	protected View urgencyColorView;
	protected CheckBox completedCheckBox;

	public DutyListingCell(View view) {
		super(view);

		this.timeTextView = (TextView) view.findViewById(R.id.time_text_view);
		this.multiDayTextView = (TextView) view.findViewById(R.id.multi_day_text_view);
		this.subjectTextView = (TextView) view.findViewById(R.id.subject_text_view);
		this.assignedToTextView = (TextView) view.findViewById(R.id.assigned_to_text_view);
		this.urgencyColorView = view.findViewById(R.id.urgency_color_view);
		this.completedCheckBox = (CheckBox) view.findViewById(R.id.completed_check_box);
	}

}
