/*
 * Holds one list row's display data: a title or a colour, set by whichever constructor is used,
 * plus a selected flag that ListFragment flips when it toggles the row's checkmark. The field the
 * constructor does not set stays null.
 */
package com.altarex.presentations.activities;

public class FragmentListItem {
    private String itemTitle;
    /**
     * Boxed Integer rather than int, so title rows leave it null.
     */
    private Integer itemColor;
    private boolean selected;

    public FragmentListItem(String itemTitle, boolean selected) {
        this.itemTitle = itemTitle;
        this.selected = selected;
    }

    public FragmentListItem(Integer itemColor, boolean selected) {
        this.itemColor = itemColor;
        this.selected = selected;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public Integer getItemColor() { return itemColor; }

    public boolean isSelected() {
        return selected;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemColor(Integer itemColor) {
        this.itemColor = itemColor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
