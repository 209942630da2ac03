/*
 * Binds a list of PlayerTrait rows into a RecyclerView edit form and writes the user's edits back
 * into those same PlayerTrait objects. onBindViewHolder reads each trait's field type code and
 * editable flag, then shows exactly one of several widgets: a plain text field, a read-only label,
 * a picker button, a school search box or a feet/inches pair. Picker buttons open full-screen Holo
 * dialogs built from the file_choice layout (single choice, multi choice, feet/inches, or a
 * high-school result list), and each dialog stores its result on the trait and the row's button.
 * The hosting context is cast to CalendarShowAndClose for every host call: hideOrShow(false) when
 * a dialog opens and hideOrShow(true) on each close path. The activeHS list of field ids is shared
 * between binding, the CEEB checkbox and the school list, and decides which school rows are in
 * manual-entry mode.
 */
package com.altarex.presentations.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altarex.presentations.R;
import com.altarex.presentations.fragment.PopUpSelectFragmentListItem;
import com.altarex.presentations.interfaces.CalendarShowAndClose;
import com.altarex.presentations.interfaces.HighSchoolPasser;
import com.altarex.presentations.models.HighSchool;
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.models.Position;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditAdapter
        extends RecyclerView.Adapter<EditAdapter.ViewHolder>
        implements HighSchoolPasser
{

    String mType;

    private Date mSelectedDate;

    private Calendar mCalendar;

    boolean check_mark;

    /**
     * Starts true in the constructor and is read only by "NONE" rows; while it is false those rows
     * always bind read-only, even when their field id is in activeHS.
     */
    boolean showTrue;

    /**
     * Holds the row whose school search text was last submitted with the Done action, set just
     * before the host is asked for matching school names.
     */
    ViewHolder schoolSearchHolder;

    int year;

    int month;

    int day;

    /**
     * Cast to CalendarShowAndClose at the moment each host call is made, so it must implement that
     * interface or the cast throws ClassCastException; listeners read this field when clicked, not
     * when bound.
     */
    private Context mContext;

    /**
     * Backing list for the form: an adapter position is an index into it, and answers, feet and
     * inches are written into these objects in place.
     */
    private ArrayList<PlayerTrait> mPlayerTrait;

    /**
     * Field ids of school rows that are in manual-entry mode, which makes the row bind its
     * editable text field instead of the search box. As a List it can hold the same id twice, and
     * each remove call drops only one occurrence.
     */
    public List<String> activeHS;

    private final String CALENDAR_FRAGMENT = "CalendarFragment";

    /**
     * Replaces the host context; dialogs and host calls made after this use the new context,
     * including listeners already attached to rows.
     */
    public void setmContext(Context c)
    {

        mContext = c;
    }

    /**
     * The list reference is stored as given, so the adapter reads and changes the caller's list
     * and getmPlayerTrait returns that same list. activeHS starts empty, so no school row begins
     * in manual-entry mode.
     */
    public EditAdapter(ArrayList<PlayerTrait> playerTrait, String type, Context context)
    {

        showTrue = true;
        check_mark = true;
        mPlayerTrait = playerTrait;
        mType = type;
        mContext = context;
        activeHS = new ArrayList<>();
    }

    @Override
    public EditAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {

        // The inflated root must be a LinearLayout, since it is cast and kept as cardView. Each
        // holder gets its own TextWatcher, so updating one row's position never redirects another
        // row's typing.
        LinearLayout v = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edit_fragment, viewGroup, false);
        return new ViewHolder(v, new MyCustomEditTextListener());
    }

    /**
     * Chooses the widgets for one row from the trait's field type and its unEditable string, and
     * wires the click and editor listeners for that row. Every listener captures this bind's trait
     * and index, so a recycled holder has its listeners replaced on the next bind.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int PlayerTraitIndex)
    {

        final PlayerTrait playerTrait = mPlayerTrait.get(PlayerTraitIndex);
        final String type = playerTrait.getFieldType();
        // Holders are recycled, so the row is shown again (a "U" row hides it), the optional
        // widgets are hidden first and each field type below turns on only the ones it uses.
        holder.cardView.setVisibility(View.VISIBLE);
        holder.signsField.setVisibility(View.INVISIBLE);
        holder.school_search.setVisibility(View.INVISIBLE);
        holder.height.setVisibility(View.INVISIBLE);
        // Must run before any editField.setText below, because setText fires the watcher. With the
        // position already updated, that fire rewrites this trait's own answer rather than the
        // answer of the row this holder showed before.
        holder.myCustomEditTextListener.updatePosition(PlayerTraitIndex);
        final ViewHolder viewHolder = holder;
        // The flag is a string: only the exact value "false" makes the row editable, and any other
        // value takes the read-only branch at the end.
        if (playerTrait.getUnEditable().equals("false"))
        {
            holder.check.setVisibility(View.GONE);
            // R and D rows show a single-choice picker button when the trait has a positions list,
            // and a read-only label when the list is null.
            if (type.equals("R") || type.equals("D"))
            {
                // A "Created By" row is always shown read-only, whatever its type code.
                if (playerTrait.getFieldName().equals("Created By"))
                {
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.uneditable.setVisibility(View.VISIBLE);
                    holder.uneditable.setText(playerTrait.getAnswer());
                    holder.buttonField.setVisibility(View.INVISIBLE);
                } else
                {
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.buttonField.setText(playerTrait.getAnswer());
                    final ArrayList<Position> positions = playerTrait.getPositions();

                    if (positions != null)
                    {
                        holder.uneditable.setVisibility(View.INVISIBLE);
                        holder.buttonField.setVisibility(View.VISIBLE);

                        holder.buttonField.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {

                                // The trait's getPosition value is passed as the id argument; the
                                // picker matches the current answer against the trait's position
                                // names.
                                single_choice(view, viewHolder, positions, playerTrait.getPosition(), PlayerTraitIndex);
                            }

                        });
                    } else
                    {
                        holder.uneditable.setVisibility(View.VISIBLE);
                        holder.uneditable.setText(playerTrait.getAnswer());
                        holder.buttonField.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (type.equals("U"))
            {
                // GONE removes the row from the layout entirely; the VISIBLE reset at the top of
                // this method restores it if the holder is reused for another type.
                holder.cardView.setVisibility(View.GONE);
            } else if (type.equals("C"))
            {
                if (playerTrait.getFieldName().equals("Created By"))
                {
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.uneditable.setVisibility(View.VISIBLE);
                    holder.uneditable.setText(playerTrait.getAnswer());
                    holder.buttonField.setVisibility(View.INVISIBLE);
                } else
                {
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.buttonField.setText(playerTrait.getAnswer());
                    final ArrayList<Position> positions = playerTrait.getPositions();

                    if (positions != null)
                    {

                        holder.uneditable.setVisibility(View.INVISIBLE);
                        holder.buttonField.setVisibility(View.VISIBLE);

                        holder.buttonField.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {

                                multi_choice(view, viewHolder, positions, playerTrait.getPosition(), PlayerTraitIndex);

                            }

                        });


                    } else
                    {

                        holder.uneditable.setVisibility(View.VISIBLE);
                        holder.uneditable.setText(playerTrait.getAnswer());
                        holder.buttonField.setVisibility(View.INVISIBLE);
                    }

                }
            } else if (type.equals("Z"))
            {
                holder.check.setVisibility(View.GONE);
                holder.titleView.setText(playerTrait.getFieldName());
                holder.editField.setVisibility(View.INVISIBLE);
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.INVISIBLE);
                if (activeHS.contains(playerTrait.getField_id()))
                {
                    holder.editField.setVisibility(View.VISIBLE);
                    holder.editField.setText(playerTrait.getAnswer());

                } else
                {
                    holder.school_search.setVisibility(View.VISIBLE);
                    holder.school_search.setText(playerTrait.getAnswer());
                }
                // Only the Done action is consumed (returns true); any other editor action returns
                // false and keeps the keyboard's default behaviour.
                holder.school_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {

                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                        {
                            schoolSearchHolder = viewHolder;
                            ((CalendarShowAndClose) mContext).getSchoolNames(viewHolder.school_search.getText().toString(), viewHolder, PlayerTraitIndex);

                            handled = true;
                        }
                        return handled;
                    }
                });
            } else if (type.equals("NONE"))
            {
                holder.check.setVisibility(View.GONE);
                if (playerTrait.getFieldName().equals("CEEB Code"))
                {
                    holder.check.setVisibility(View.VISIBLE);
                    if (activeHS.contains(playerTrait.getField_id()))
                    {
                        holder.check.setChecked(true);
                        holder.check.setText("I don't want to fill out a new High School");
                    } else
                    {
                        holder.check.setChecked(false);
                        holder.check.setText("The School is not listed above");
                    }

                    // Checking adds the id to activeHS and calls the host's fillIn with an empty
                    // HighSchool and false; unchecking removes it and calls fillIn with true. The
                    // row's widgets are switched here directly instead of waiting for a rebind.
                    holder.check.setOnClickListener(new CheckBox.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            if (viewHolder.check.isChecked())
                            {
                                activeHS.add(playerTrait.getField_id());
                                ((CalendarShowAndClose) mContext).fillIn(playerTrait, new HighSchool(), false);
                                viewHolder.titleView.setText(playerTrait.getFieldName());
                                viewHolder.editField.setVisibility(View.VISIBLE);
                                viewHolder.buttonField.setVisibility(View.INVISIBLE);
                                viewHolder.uneditable.setVisibility(View.INVISIBLE);
                            } else
                            {
                                activeHS.remove(playerTrait.getField_id());
                                ((CalendarShowAndClose) mContext).fillIn(playerTrait, new HighSchool(), true);
                                activeHS.remove(playerTrait.getField_id());
                                viewHolder.titleView.setText(playerTrait.getFieldName());
                                viewHolder.editField.setVisibility(View.INVISIBLE);
                                viewHolder.buttonField.setVisibility(View.INVISIBLE);
                                viewHolder.uneditable.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }


                // In manual mode the stored answer goes into the editable field; setText also
                // fires the watcher, which writes the same text back into this trait.
                if (showTrue)
                {

                    if (activeHS.contains(playerTrait.getField_id()))
                    {
                        holder.titleView.setText(playerTrait.getFieldName());
                        holder.editField.setVisibility(View.VISIBLE);
                        holder.buttonField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.INVISIBLE);
                        holder.editField.setText(playerTrait.getAnswer());

                    } else
                    {
                        holder.titleView.setText(playerTrait.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.buttonField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.VISIBLE);
                        holder.uneditable.setText(playerTrait.getAnswer());
                    }

                } else
                {
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.buttonField.setVisibility(View.INVISIBLE);
                    holder.uneditable.setVisibility(View.VISIBLE);
                    holder.uneditable.setText(playerTrait.getAnswer());
                }
            } else if (type.equals("Q") || type.equals("K"))
            {
                holder.check.setVisibility(View.GONE);
                holder.titleView.setText(playerTrait.getFieldName());
                holder.editField.setVisibility(View.INVISIBLE);
                holder.buttonField.setText(playerTrait.getAnswer());
                final ArrayList<Position> positions = playerTrait.getPositions();

                if (positions != null)
                {
                    holder.uneditable.setVisibility(View.INVISIBLE);
                    holder.buttonField.setVisibility(View.VISIBLE);
                    holder.buttonField.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            single_choice(view, viewHolder, positions, playerTrait.getPosition(), PlayerTraitIndex);
                        }
                    });
                } else
                {
                    holder.uneditable.setVisibility(View.VISIBLE);
                    holder.uneditable.setText(playerTrait.getAnswer());
                    holder.buttonField.setVisibility(View.INVISIBLE);
                }
            } else if (type.equals("A") || type.equals("X"))
            {
                holder.check.setVisibility(View.GONE);

                if (playerTrait.getFieldName().equals("Registration Date") || playerTrait.getFieldName().equals("Last Contact Date"))
                {
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.uneditable.setVisibility(View.VISIBLE);
                    holder.uneditable.setText(playerTrait.getAnswer());
                    holder.buttonField.setVisibility(View.INVISIBLE);
                } else
                {

                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.buttonField.setVisibility(View.VISIBLE);
                    holder.buttonField.setText(playerTrait.getAnswer());
                    holder.uneditable.setVisibility(View.INVISIBLE);

                    holder.buttonField.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {

                            ((CalendarShowAndClose) mContext).showCalendar(v, viewHolder, playerTrait);

                        }
                    });

                }

            } else if (type.equals("H"))
            {
                holder.titleView.setText(playerTrait.getFieldName());
                holder.editField.setVisibility(View.INVISIBLE);
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.INVISIBLE);
                holder.height.setVisibility(View.VISIBLE);
                holder.feet.setText(playerTrait.getFeet() + "ft");
                holder.inches.setText(playerTrait.getInches() + "in");
                final int feetMode = 0;
                holder.feet.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        displayFeetAndInches(feetMode, playerTrait, viewHolder, v);
                    }
                });

                final int inchesMode = 1;
                holder.inches.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        displayFeetAndInches(inchesMode, playerTrait, viewHolder, v);
                    }
                });

            } else
            {
                holder.check.setVisibility(View.GONE);
                if (playerTrait.getFieldName().equals("Last Email"))
                {
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.uneditable.setVisibility(View.VISIBLE);
                    holder.uneditable.setText(playerTrait.getAnswer());
                    holder.buttonField.setVisibility(View.INVISIBLE);
                } else
                {
                    holder.buttonField.setVisibility(View.INVISIBLE);
                    holder.titleView.setText(playerTrait.getFieldName());
                    holder.editField.setVisibility(View.VISIBLE);
                    holder.uneditable.setVisibility(View.INVISIBLE);
                    holder.editField.setText(playerTrait.getAnswer());
                }
            }
        } else
        {
            // Non-editable rows of any type show the answer as a plain label.
            holder.check.setVisibility(View.GONE);
            holder.titleView.setText(playerTrait.getFieldName());
            holder.editField.setVisibility(View.INVISIBLE);
            holder.buttonField.setVisibility(View.INVISIBLE);
            holder.uneditable.setVisibility(View.VISIBLE);
            holder.uneditable.setText(playerTrait.getAnswer());
        }
    }

    /**
     * Opens a 0–11 list for feet (type 0) or inches (any other type) and stores the tapped number
     * on the trait. Selection is committed on tap; OK and Cancel only close the dialog.
     */
    public void displayFeetAndInches(final int type, final PlayerTrait pt, final ViewHolder viewHolder, final View v)
    {

        viewHolder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        viewHolder.dialog.setCancelable(true);
        viewHolder.dialog
                .getWindow()
                .setBackgroundDrawableResource(
                        R.color.caldroid_transparent);
        TextView tv = (TextView) viewHolder.dialog.findViewById(R.id.header_label);
        // The item's position equals its number, so position 6 is "6" and the stored value stays a
        // plain digit string.
        final String[] names = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
        ((CalendarShowAndClose) mContext).hideOrShow(false);
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<>();
        for (int j = 0; j < names.length; j++)
        {
            popUp.add(new PopUpSelectFragmentListItem(names[j], false));
        }
        if (type == 0)
        {
            tv.setText("Feet");
            // An empty value preselects nothing. Otherwise the value is parsed and used as the
            // list index, so it must be an integer from 0 to 11: "6" marks item 6, while a
            // non-number throws NumberFormatException and 12 throws IndexOutOfBoundsException.
            if (!pt.getFeet().equals(""))
            {
                popUp.get(Integer.parseInt(pt.getFeet())).setSelected(true);
            }
        } else
        {
            tv.setText("Inches");
            if (!pt.getInches().equals(""))
            {
                popUp.get(Integer.parseInt(pt.getInches())).setSelected(true);
            }
        }
        viewHolder.list_alert = (ListView) viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), popUp));
        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {

                if (type == 0)
                {
                    // The button gets the unit suffix (e.g. "6ft") and the trait gets only the
                    // digit string ("6"), which is the form the preselect code above parses.
                    viewHolder.feet.setText(names[position] + "ft");
                    pt.setFeet(names[position]);
                } else
                {
                    viewHolder.inches.setText(names[position] + "in");
                    pt.setInches(names[position]);
                }
                viewHolder.buttonField.setText(names[position]);
                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        // Returning true consumes every key sent to the dialog, not only Back; Back also restores
        // the host through hideOrShow(true) before dismissing.
        viewHolder.dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    ((CalendarShowAndClose) mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout rt = (RelativeLayout) viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok = (TextView) rt.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) rt.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        viewHolder.dialog.show();
    }

    /**
     * Shows the host's school search results plus a final "add my school" entry, then stores the
     * user's pick on the trait at index trait. The dialog and its list adapter use the context
     * argument, while host calls still go through mContext.
     */
    @Override
    public boolean passHighSchools(ArrayList<HighSchool> hs, final ViewHolder viewHolder, final int trait, Context context)
    {


        final PlayerTrait playerTrait = mPlayerTrait.get(trait);
        // One more slot than there are schools for the sentinel entry: with 3 schools the names
        // fill indices 0–2, the loop leaves index at 3, and the sentinel goes there. An empty
        // result list gives a dialog with only the sentinel at index 0.
        String[] names = new String[hs.size() + 1];
        int index;
        for (index = 0; index < hs.size(); index++)
        {
            HighSchool highSchool = hs.get(index);
            names[index] = highSchool.getmDisplayName();
        }
        // last entry lets the user add a school that is not in the results
        names[index] = "--My school is not here, I want to add it--";
        // Any tapped position below this matches the same index in hs, because names were filled
        // in list order.
        final int new_school_spot = index;
        final String[] names_select = names;
        viewHolder.dialog = new Dialog(context, android.R.style.Theme_Holo);
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        viewHolder.dialog
                .getWindow()
                .setBackgroundDrawableResource(
                        R.color.caldroid_transparent);
        viewHolder.dialog.setCancelable(true);

        TextView tv = (TextView) viewHolder.dialog.findViewById(R.id.header_label);
        ((CalendarShowAndClose) mContext).hideOrShow(false);
        tv.setText("High Schools");
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<>();
        for (String name : names)
        {
            popUp.add(new PopUpSelectFragmentListItem(name, false));
        }
        viewHolder.list_alert = (ListView) viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(context, popUp));
        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {

                // Picking a real school fills the search box and answer, leaves manual-entry mode
                // and hands that HighSchool to the host's fillIn with true. Picking the sentinel
                // keeps the typed text as the answer, enters manual-entry mode and asks the host
                // to changeEdit.
                if (position != new_school_spot)
                {
                    viewHolder.school_search.setText(names_select[position]);
                    playerTrait.setAnswer(names_select[position]);
                    activeHS.remove(playerTrait.getField_id());
                    ((CalendarShowAndClose) mContext).fillIn(playerTrait, hs.get(position), true);
                } else
                {
                    playerTrait.setAnswer(viewHolder.school_search.getText().toString());
                    activeHS.add(playerTrait.getField_id());
                    ((CalendarShowAndClose) mContext).changeEdit();
                }
                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        viewHolder.dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    ((CalendarShowAndClose) mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout rt = (RelativeLayout) viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok = (TextView) rt.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) rt.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        viewHolder.dialog.show();
        // Always returns true once the dialog is shown.
        return true;
    }


    /**
     * Opens a one-tap picker over the trait's positions; tapping an item stores its name as the
     * whole answer and closes the dialog at once, so OK and Cancel only dismiss.
     */
    public boolean single_choice(View v, final ViewHolder viewHolder, final ArrayList<Position> positions, final String[] id, final int traitNumber)
    {


        viewHolder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        viewHolder.dialog
                .getWindow()
                .setBackgroundDrawableResource(
                        R.color.caldroid_transparent);
        viewHolder.dialog.setCancelable(true);

        TextView tv = (TextView) viewHolder.dialog.findViewById(R.id.header_label);
        tv.setText(mPlayerTrait.get(traitNumber).getFieldName());
        ((CalendarShowAndClose) mContext).hideOrShow(false);
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<>();
        for (Position position : positions)
        {
            popUp.add(new PopUpSelectFragmentListItem(position.getName(), false));
        }
        PlayerTrait playerTrait = mPlayerTrait.get(traitNumber);
        String answer = playerTrait.getAnswer();

        // The current answer is split on commas and each trimmed part is looked up in
        // getPositionNames. That index is used in both popUp and positions, so the names must be
        // in the same order as positions. For example, "QB, WR" gives "QB" and "WR", and each
        // match is marked selected.
        if (!Constants.isNull(answer))
        {
            String[] answers = answer.split(",");
            ArrayList<String> names = playerTrait.getPositionNames();

            for (String answerString : answers)
            {
                String field = answerString.trim().replace(",", "");
                if (names.contains(field))
                {
                    int index = names.indexOf(field);
                    popUp.get(index).setSelected(true);
                    Position position = positions.get(index);
                    viewHolder.chosenPositions.add(position);
                }
            }
        }
        viewHolder.list_alert = (ListView) viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(mContext, popUp));
        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The chosen name replaces the answer outright, so an earlier multi-value answer
                // becomes a single name.
                Position chosenPosition = positions.get(position);
                viewHolder.chosenPositions.add(chosenPosition);
                String name = chosenPosition.getName();
                mPlayerTrait.get(traitNumber).setAnswer(name);
                viewHolder.buttonField.setText(name);
                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        viewHolder.dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    ((CalendarShowAndClose) mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout rt = (RelativeLayout) viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok = (TextView) rt.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) rt.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        viewHolder.dialog.show();

        return true;
    }

    /**
     * Opens a toggle list over the trait's positions; taps only change chosenPositions and the
     * checkmarks, and nothing is written to the trait until OK is pressed.
     */
    public boolean multi_choice(View v, final ViewHolder viewHolder, final ArrayList<Position> positions, final String[] id, final int traitNumber)
    {
        viewHolder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        viewHolder.dialog
                .getWindow()
                .setBackgroundDrawableResource(
                        R.color.caldroid_transparent);
        viewHolder.dialog.setCancelable(true);

        TextView tv = (TextView) viewHolder.dialog.findViewById(R.id.header_label);
        ((CalendarShowAndClose) mContext).hideOrShow(false);
        tv.setText(mPlayerTrait.get(traitNumber).getFieldName());
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<>();
        for (Position position : positions)
        {
            popUp.add(new PopUpSelectFragmentListItem(position.getName().trim(), false));
        }

        // Reset on each open, so toggles from a cancelled session do not carry over; the list is
        // then rebuilt from the saved answer below.
        viewHolder.chosenPositions = new ArrayList<>();

        final PlayerTrait playerTrait = mPlayerTrait.get(traitNumber);
        String answer = playerTrait.getAnswer();

        if (!Constants.isNull(answer))
        {
            String[] answers = answer.split(",");
            ArrayList<String> names = playerTrait.getPositionNames();

            for (String answerString : answers)
            {
                String field = answerString.trim().replace(",", "");
                if (names.contains(field))
                {
                    int index = names.indexOf(field);
                    popUp.get(index).setSelected(true);
                    // Preselected entries are the same Position objects held in positions, so
                    // later taps find them with contains and remove them as the same items.
                    Position position = positions.get(index);
                    viewHolder.chosenPositions.add(position);
                }
            }
        }

        viewHolder.list_alert = (ListView) viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), popUp));
        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {


                // The checkmark in the tapped row's view is flipped directly to match whether the
                // position is now in chosenPositions.
                ImageView checkmark = (ImageView) view.findViewById(R.id.fragment_check_mark_marked);

                Position chosenPosition = positions.get(position);

                if (viewHolder.chosenPositions.contains(chosenPosition))
                {
                    viewHolder.chosenPositions.remove(chosenPosition);
                    checkmark.setVisibility(View.INVISIBLE);
                } else
                {
                    viewHolder.chosenPositions.add(chosenPosition);
                    checkmark.setVisibility(View.VISIBLE);

                }
            }
        });

        viewHolder.dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    ((CalendarShowAndClose) mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout rt = (RelativeLayout) viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok = (TextView) rt.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) rt.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Names are joined in the order they were added to chosenPositions, separated by
                // ", ". If "QB" was preselected and "WR" is then tapped, the answer becomes "QB,
                // WR". With nothing chosen the answer becomes an empty string.
                String answer = "";

                for (Position position : viewHolder.chosenPositions)
                {
                    answer += answer.length() > 0 ? ", " : "";
                    answer += position.getName().trim();
                }

                playerTrait.setAnswer(answer);
                viewHolder.buttonField.setText(answer);
                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        // Cancel leaves the answer and button untouched; the toggled chosenPositions are discarded
        // when the picker is next opened.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });

        viewHolder.dialog.show();

        return true;
    }


    @Override
    public int getItemCount()
    {

        // A null list is treated as empty rather than failing.
        return mPlayerTrait != null ? mPlayerTrait.size() : 0;
    }

    /**
     * Returns the live backing list, including every answer edited through the form.
     */
    public ArrayList<PlayerTrait> getmPlayerTrait()
    {

        return mPlayerTrait;
    }

    /**
     * Copies the holder's date string, filled in elsewhere, onto its picker button; it does not
     * change the trait's answer.
     */
    public void setTimeForHolder(ViewHolder holder)
    {

        String date = holder.date;
        holder.buttonField.setText(date);
    }

    /**
     * Caches one row's widgets. It also holds the dialog, dialog list and chosen positions of the
     * picker last opened from this row, and these are replaced each time a new picker opens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView titleView;

        EditText editField;

        ImageView imageView;

        Button buttonField;

        TextView uneditable;

        EditText school_search;

        LinearLayout cardView;

        LinearLayout height;

        CheckBox check;

        Button feet;

        Button inches;

        LinearLayout signsField;

        /**
         * Kept so onBindViewHolder can point this row's watcher at the trait index now being
         * shown.
         */
        public MyCustomEditTextListener myCustomEditTextListener;

        /**
         * Date text for the row, read by setTimeForHolder.
         */
        public String date;

        /**
         * Positions picked in this row's current picker session.
         */
        ArrayList<Position> chosenPositions;

        Dialog dialog;

        ListView list_alert;

        public ViewHolder(LinearLayout v, MyCustomEditTextListener myCustomEditTextListener)
        {

            super(v);
            cardView = v;
            height = (LinearLayout) v.findViewById(R.id.heights_new);
            check = (CheckBox) v.findViewById(R.id.chkIos);
            feet = (Button) v.findViewById(R.id.feet_select);
            inches = (Button) v.findViewById(R.id.inches_select);
            school_search = (EditText) v.findViewById(R.id.edit_message2);
            titleView = (TextView) v.findViewById(R.id.text1);
            editField = (EditText) v.findViewById(R.id.edit_message1);
            imageView = (ImageView) v.findViewById(R.id.image);
            buttonField = (Button) v.findViewById(R.id.button_load);
            uneditable = (TextView) v.findViewById(R.id.undedit_able);
            signsField = (LinearLayout) v.findViewById(R.id.signs);
            chosenPositions = new ArrayList<>();

            this.myCustomEditTextListener = myCustomEditTextListener;
            // The watcher is attached once per holder, when it is created, so rebinding must not
            // add another; only editField is watched, and school_search text reaches the answer
            // only through passHighSchools.
            editField.addTextChangedListener(myCustomEditTextListener);
        }
    }

    /**
     * Copies each change in a row's editable field into the answer of the trait at the tracked
     * position, including the programmatic setText calls made during binding.
     */
    private class MyCustomEditTextListener implements TextWatcher
    {

        /**
         * Defaults to 0 until updatePosition is first called from onBindViewHolder.
         */
        private int position;

        public void updatePosition(int position)
        {

            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

            // Runs on every keystroke, so the trait's answer always matches the full current text
            // of the field.
            mPlayerTrait.get(position).setAnswer(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }
}
