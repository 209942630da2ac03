/*
 * Holds one selectable row for a pop-up picker: an attachment title, an optional date and a
 * selected flag, all read and changed through plain accessors.
 */
package com.altarex.presentations.fragment;

public class PopUpSelectFragmentListItem {


    private String attachmentTitle;
    private String attachmentDate;
    private boolean selected;

    /**
     * The date is not set here and stays null until setAttachmentDate is called.
     */
    public PopUpSelectFragmentListItem(String attachmentTitle, boolean selected){
        this.attachmentTitle = attachmentTitle;
        this.selected = selected;
    }
    public String getAttachmentTitle() { return attachmentTitle; }
    public String getAttachmentDate() { return attachmentDate; }
    public boolean isSelected(){ return  selected; }

    public void setAttachmentTitle(String attachmentTitle){ this.attachmentTitle = attachmentTitle; }
    public void setAttachmentDate(String attachmentDate){ this.attachmentDate = attachmentDate; }
    public void setSelected(boolean selected){ this.selected = selected; }

}
