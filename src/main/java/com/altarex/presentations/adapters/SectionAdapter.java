package com.altarex.presentations.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps a list adapter and puts a header row before the wrapped row at each section's first
 * position. For example, sections at 0 and 3 over 5 rows give 7 rows: header, 0, 1, 2, header,
 * 3, 4. The wrapped adapter is always handed its own positions.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The wrapped adapter's view types are shifted up by one, so they never clash with this one.
     */
    private static final int SECTION_TYPE = 0;

    private Context mContext;
    private int mSectionResourceId;
    private int mTextResourceId;
    private RecyclerView.Adapter mBaseAdapter;
    private Section[] mSections = new Section[0];
    private int mTopOffset;

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        /**
         * firstPosition is the wrapped adapter's position of the section's first row.
         */
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    /**
     * The header rows are inflated from sectionResourceId, and the title is set on its
     * textResourceId view.
     */
    public SectionAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        // Any change in the wrapped data redraws the whole list, headers included.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The sections must come in order of their first positions. Two sections with the same first
     * position give two headers in a row, the first of them over an empty section.
     */
    public void setSections(Section[] sections) {
        for (int i = 0; i < sections.length; i++) {
            // Each header before this one pushes it down by one row
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }
        mSections = sections;
        notifyDataSetChanged();
    }

    /**
     * Extra space, in pixels, above each header row.
     */
    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sectionAt(position) != null;
    }

    /**
     * The wrapped adapter's position for a row of this adapter, or RecyclerView.NO_POSITION for a
     * header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition))
            return RecyclerView.NO_POSITION;

        int headersBefore = 0;
        for (Section section : mSections) {
            if (section.sectionedPosition < sectionedPosition)
                headersBefore++;
        }
        return sectionedPosition - headersBefore;
    }

    private Section sectionAt(int position) {
        for (Section section : mSections) {
            if (section.sectionedPosition == position)
                return section;
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin += mTopOffset;
            return new SectionViewHolder(view, mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null)
            ((SectionViewHolder) holder).title.setText(section.title);
        else
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.length;
    }
}
