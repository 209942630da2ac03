/*
 * Binds a list of PlayerTrait entries to search-form cards and uses each trait's field type code
 * to choose which controls a card shows: a text field, a comparison-sign field, a choice button, a
 * feet-and-inches picker or a from/to date pair. Typed text flows back through a TextWatcher that
 * each holder owns and that is repointed at its row on every bind, while the sign, height,
 * single-choice and multi-choice dialogs write their picks straight into the trait. Each dialog is
 * stored on the holder that opened it, and the host Context is cast to CalendarShowAndClose:
 * opening a dialog calls hideOrShow(false), and its item, OK, Cancel and Back handlers call
 * hideOrShow(true). The trait list is held by reference, so every edit lands in the list
 * getmPlayerTrait returns.
 */
package com.altarex.presentations.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.altarex.presentations.models.PlayerTrait;
import com.altarex.presentations.models.Position;
import com.altarex.presentations.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAdapter
        extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Holds every control the edit_fragment card can show, and bind picks which of them are
     * visible. Holders are reused for other rows, so any state kept here (dialog, chosenPositions,
     * date) can carry over from an earlier row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        EditText editField;
        EditText school_search;
        EditText signs_text;
        /**
         * One listener per holder, shared by editField and signs_text, so either field writes the
         * answer of the row this holder was last bound to.
         */
        public MyCustomEditTextListener myCustomEditTextListener;
        Button buttonField;
        Button signs_button;
        ListView list_alert;
        LinearLayout cardView;
        LinearLayout time_range;
        LinearLayout height;
        LinearLayout signsField;
        Button time_to;
        Button time_from;
        Button feet;
        Button inches;
        Button height_sign;
        TextView uneditable;
        public String date;
        CheckBox check;
        ImageView imageView;
        /**
         * The dialog most recently opened from this card. Each opener replaces it, and every
         * handler dismisses through this field, so a handler always closes the latest dialog.
         */
        Dialog dialog;
        /**
         * Positions picked in the choice dialogs. multi_choice clears it and rebuilds it from the
         * stored answer each time it opens, and its OK handler joins it into the answer.
         */
        ArrayList<Position> chosenPositions;

        public ViewHolder(LinearLayout card, MyCustomEditTextListener myCustomEditTextListener) {
            super(card);
            cardView=card;
            height=(LinearLayout)card.findViewById(R.id.heights);
            feet=(Button)card.findViewById(R.id.feet);
            height_sign=(Button)card.findViewById(R.id.height_select);
            inches=(Button)card.findViewById(R.id.inches);
            time_range=(LinearLayout)card.findViewById(R.id.time_range);
            time_to=(Button)card.findViewById(R.id.time_to);
            time_from=(Button)card.findViewById(R.id.time_from);
            check=(CheckBox)card.findViewById(R.id.chkIos);
            titleView = (TextView) card.findViewById(R.id.text1);
            signs_button=(Button)card.findViewById(R.id.signs_button);
            signs_text=(EditText)card.findViewById(R.id.edit_message3);
            editField = (EditText) card.findViewById(R.id.edit_message1);
            imageView=(ImageView)card.findViewById(R.id.image);
            school_search= (EditText) card.findViewById(R.id.edit_message2);
            buttonField=(Button)card.findViewById(R.id.button_load);
            signsField=(LinearLayout)card.findViewById(R.id.signs);
            uneditable=(TextView)card.findViewById(R.id.undedit_able);
            chosenPositions=new ArrayList<Position>();
            this.myCustomEditTextListener = myCustomEditTextListener;
            // Both fields report to the same listener, so either one overwrites the answer of the
            // trait at the listener's current position.
            editField.addTextChangedListener(myCustomEditTextListener);
            signs_text.addTextChangedListener(myCustomEditTextListener);
        }
    }

    /**
     * Copies each text change into the answer of the trait at position. The position must be set
     * with updatePosition before any text is set for a newly bound row.
     */
    private class MyCustomEditTextListener implements TextWatcher {

        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Runs on every keystroke and also when bind calls setText, and writes the full
            // current text, so the trait holds what the field shows.
            mPlayerTrait.get(position).setAnswer(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The rows. The caller shares this list, and the text listener and the dialogs change it in
     * place.
     */
    private ArrayList<PlayerTrait> mPlayerTrait;
    private final String LOG_TAG = SearchAdapter.class.getSimpleName();
    /**
     * Player type code. Bind compares it with "C" to decide which general IDs are excluded from
     * the comparison-sign field.
     */
    private String mPlayerType;
    /**
     * Must implement CalendarShowAndClose. The dialogs and date buttons cast it, and a Context
     * that does not implement it throws ClassCastException at the first cast.
     */
    private Context mContext;

    public SearchAdapter(ArrayList<PlayerTrait> trait,Context context,String type) {
        mPlayerTrait = trait;
        mPlayerType=type;
        mContext=context;
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_fragment, parent, false);
        // Each holder gets its own listener, so repointing one holder's listener during bind never
        // affects another visible row.
        ViewHolder vh = new ViewHolder(v,new MyCustomEditTextListener());
        return vh;

    }

    /**
     * Resets the shared controls and then takes one branch by field type: T/L text or sign field,
     * C/R/D multi-choice, Q/K single choice, H height, Z plain text, X/A date range, and a plain
     * text field for anything else. Click listeners capture this row's holder and trait, so a
     * reused holder gets fresh listeners for the controls its new branch shows.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final PlayerTrait playerTrait=mPlayerTrait.get(position);
        final String type=playerTrait.getFieldType();
        Context context=viewHolder.titleView.getContext();

        viewHolder.titleView.setText(playerTrait.getFieldName());
        // Needed because an X/A "Last Contact Date" row sets the card to GONE, and a reused holder
        // would otherwise stay hidden.
        viewHolder.cardView.setVisibility(View.VISIBLE);
        // Hides the optional controls so no branch shows leftovers from the row this holder was
        // last bound to. Each branch then shows only what it needs.
        viewHolder.check.setVisibility(View.GONE);
        viewHolder.school_search.setVisibility(View.INVISIBLE);
        // Must run before any setText below. setText fires onTextChanged, and with the old
        // position the previous row's trait would receive this row's answer.
        viewHolder.myCustomEditTextListener.updatePosition(position);
        viewHolder.time_range.setVisibility(View.INVISIBLE);
        viewHolder.signsField.setVisibility(View.INVISIBLE);
        viewHolder.height.setVisibility(View.INVISIBLE);
        if(type.equals("T")||type.equals("L")
                )
        {
            String validationType=playerTrait.getValidation();
            String generalID=playerTrait.getGeneralID();
            // With type already T or L, the sign controls show only when validation is "N" and the
            // general ID is not excluded. For player type "C" the excluded IDs are -6, -7 and -8,
            // and for any other type they are -9, -10 and -11. Example: validation N, player type
            // C and ID -9 give a sign field, while ID -6 gives a plain text field.
            if(!((validationType.equals("N")
                    ||type.equals("S")
                    ||type.equals("H")
                    ||type.equals("E")
            )
                    &&((mPlayerType.equals("C")&&(!generalID.equals("-6")&&!generalID.equals("-7")&&!generalID.equals("-8")))||(!mPlayerType.equals("C")&&!(generalID.equals("-9") || generalID.equals("-10") || generalID.equals("-11"))))))
            {
                viewHolder.titleView.setText(playerTrait.getFieldName());
                viewHolder.editField.setVisibility(View.VISIBLE);
                viewHolder.buttonField.setVisibility(View.INVISIBLE);
                viewHolder.uneditable.setVisibility(View.INVISIBLE);
                viewHolder.editField.setText(playerTrait.getAnswer());
            }else{
                // Sign field: the typed value goes through signs_text and the comparison through
                // signs_button.
                viewHolder.signsField.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(playerTrait.getFieldName());
                viewHolder.editField.setVisibility(View.INVISIBLE);
                viewHolder.buttonField.setVisibility(View.INVISIBLE);
                viewHolder.uneditable.setVisibility(View.INVISIBLE);
                viewHolder.signs_text.setText(playerTrait.getAnswer());
                String currentSign=playerTrait.getSign_set();
                // An unset sign defaults to "=" and is saved back into the trait as well as shown
                // on the button.
                if(currentSign.equals(""))
                {
                    currentSign="=";
                    playerTrait.setSign_set(currentSign);
                }
                viewHolder.signs_button.setText(currentSign);
                viewHolder.signs_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        setUpSign(view, viewHolder,playerTrait);
                    }
                });
            }
        }else
        if(type.equals("C")||type.equals("R")|| type.equals("D"))
        {
            viewHolder.titleView.setText(playerTrait.getFieldName());
            viewHolder.editField.setVisibility(View.INVISIBLE);
            viewHolder.buttonField.setText(playerTrait.getAnswer());

            // Without a position list there is nothing to pick, so the card shows the uneditable
            // label instead of the button.
            if(playerTrait.getPositions()!=null) {
                viewHolder.buttonField.setVisibility(View.VISIBLE);
                viewHolder.uneditable.setVisibility(View.INVISIBLE);
                viewHolder.buttonField.setText(playerTrait.getAnswer());
                // The picks are written to the trait only when the dialog's OK is pressed.
                viewHolder.buttonField.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        multi_choice(view,viewHolder,playerTrait.getPositions(),playerTrait.getPosition(),position);
                    }
                });
            }else{
                viewHolder.buttonField.setVisibility(View.INVISIBLE);
                viewHolder.uneditable.setVisibility(View.VISIBLE);
            }

        }else
        if(type.equals("Q")||type.equals("K"))
        {
            viewHolder.titleView.setText(playerTrait.getFieldName());
            viewHolder.editField.setVisibility(View.INVISIBLE);
            // Same rule as the multi-choice rows: the uneditable label shows when there is no
            // position list.
            if(playerTrait.getPositions()!=null) {
                viewHolder.buttonField.setVisibility(View.VISIBLE);
                viewHolder.uneditable.setVisibility(View.INVISIBLE);
                viewHolder.buttonField.setText(playerTrait.getAnswer());
                viewHolder.buttonField.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Picking one option stores its name as the whole answer and closes the
                        // dialog at once; OK closes it without storing anything.
                        single_choice(view,viewHolder,playerTrait.getPositions(),playerTrait.getPosition(),position);
                    }
                });
            }else{
                viewHolder.buttonField.setVisibility(View.INVISIBLE);
                viewHolder.uneditable.setVisibility(View.VISIBLE);
            }

        }else
        if(type.equals("H"))
        {

            viewHolder.titleView.setText(playerTrait.getFieldName());
            viewHolder.editField.setVisibility(View.INVISIBLE);
            viewHolder.buttonField.setVisibility(View.INVISIBLE);
            viewHolder.uneditable.setVisibility(View.INVISIBLE);
            viewHolder.height.setVisibility(View.VISIBLE);
            // Feet and inches are stored as bare numbers and shown with "ft" and "in" suffixes.
            // The 0 and 1 passed below tell displayFeetAndInches which of the two to edit.
            viewHolder.feet.setText(playerTrait.getFeet()+"ft");
            viewHolder.inches.setText(playerTrait.getInches()+"in");
            viewHolder.feet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    displayFeetAndInches(0, playerTrait, viewHolder, view);
                }
            });
            viewHolder.inches.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    displayFeetAndInches(1, playerTrait, viewHolder, view);
                }
            });

            // Height rows have their own sign button. It is defaulted to "=" the same way and
            // shares setUpSign with the sign field.
            String currentSign=playerTrait.getSign_set();
            if(currentSign.equals(""))
            {
                currentSign="=";
                playerTrait.setSign_set(currentSign);
            }
            viewHolder.height_sign.setText(currentSign);
            viewHolder.height_sign.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setUpSign(view, viewHolder,playerTrait);
                }
            });
        }
        else if(type.equals("Z"))
        {

            viewHolder.titleView.setText(playerTrait.getFieldName());
            viewHolder.editField.setVisibility(View.VISIBLE);
            viewHolder.buttonField.setVisibility(View.INVISIBLE);
            viewHolder.uneditable.setVisibility(View.INVISIBLE);
            viewHolder.editField.setText(playerTrait.getAnswer());

        }else if(type.equals("X")||type.equals("A"))
        {
            // A date row with this exact field name hides its whole card. String.equals makes the
            // match case-sensitive.
            if(playerTrait.getFieldName().equals("Last Contact Date")) {
                viewHolder.cardView.setVisibility(View.GONE);
            }else
            {


                    viewHolder.titleView.setText(playerTrait.getFieldName());
                    viewHolder.editField.setVisibility(View.INVISIBLE);
                    viewHolder.buttonField.setVisibility(View.INVISIBLE);
                    viewHolder.uneditable.setVisibility(View.INVISIBLE);
                    viewHolder.editField.setText(playerTrait.getAnswer());
                    viewHolder.time_range.setVisibility(View.VISIBLE);
                    // The 0 and 1 passed to showCalendar match the typeOfDate values that
                    // setTimeForHolder maps to the from and to buttons.
                    viewHolder.time_from.setText(playerTrait.getTime1());
                    viewHolder.time_from.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View x) {
                            ((CalendarShowAndClose) mContext).showCalendar(x, viewHolder, 0, playerTrait);
                        }
                    });
                    viewHolder.time_to.setText(playerTrait.getTime2());
                    viewHolder.time_to.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View x) {
                            ((CalendarShowAndClose) mContext).showCalendar(x, viewHolder, 1, playerTrait);
                        }
                    });

            }
        }else
        {
            // Any other type code, unknown ones included, falls back to a plain text field.
            viewHolder.titleView.setText(playerTrait.getFieldName());
            viewHolder.editField.setVisibility(View.VISIBLE);
            viewHolder.buttonField.setVisibility(View.INVISIBLE);
            viewHolder.uneditable.setVisibility(View.INVISIBLE);
            viewHolder.editField.setText(playerTrait.getAnswer());
        }

    }

    /**
     * Opens a three-option picker for "=", ">" and "<" and pre-marks the trait's current sign. A
     * pick stores the sign in the trait and on both sign buttons. Always returns true.
     */
    public boolean setUpSign(View v,final ViewHolder viewHolder,PlayerTrait pt)
    {
        // Theme_Holo with no title and a transparent background. The list, OK and Cancel come from
        // the file_choice layout, which all four dialogs share.
        viewHolder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        viewHolder.dialog.setCancelable(true);
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        // The list row index is used as the index into this array, both to pre-mark the current
        // sign and to read the pick.
        final String[] names = {"=" , ">" , "<"};
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<PopUpSelectFragmentListItem>();

        for(int k=0; k < names.length; k++){
            popUp.add(new PopUpSelectFragmentListItem(names[k], false));
        }
        final PlayerTrait playerTrait=pt;
        final String answers=playerTrait.getSign_set();
        // A non-empty sign is looked up by its position in names, so it must be exactly one of the
        // three options.
        if(!answers.equals(""))
        {
            int index=Arrays.asList(names).indexOf(answers);
            popUp.get(index).setSelected(true);
        }
        Log.d(LOG_TAG, ">>SETTING UP SIGN");
        final Context context=v.getContext();
        // The file_choice layout must give its list the platform id android.R.id.list for this
        // lookup to find it.
        viewHolder.list_alert =  (ListView)viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), popUp));

        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                // Both buttons are set because this dialog serves the T/L sign field and the
                // height sign alike. Only the button visible in the row matters.
                viewHolder.signs_button.setText(names[pos]);
                viewHolder.height_sign.setText(names[pos]);
                playerTrait.setSign_set(names[pos]);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        // Returning true consumes every key, so Back closes the dialog only through this handler,
        // which also calls hideOrShow(true).
        viewHolder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout rt=(RelativeLayout)viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok=(TextView)rt.findViewById(R.id.confirm_button);
        TextView cancel=(TextView)rt.findViewById(R.id.cancel_button);
        // OK only closes the dialog, because the sign was already saved when an item was picked.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((CalendarShowAndClose)context).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        viewHolder.dialog.show();

        return true;

    }

        /**
         * Opens a 0 to 11 picker, for feet when type is 0 and for inches for any other value, and
         * pre-marks the stored number. A pick saves the bare number in the trait and shows it with
         * its unit.
         */
        public void displayFeetAndInches(final int type,final PlayerTrait pt,
             final ViewHolder viewHolder, View v){
        viewHolder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        viewHolder.dialog.setCancelable(true);
        // Each row index equals its number, so names[pos] is the picked value and a stored value
        // can be used directly as a row index.
        final String[] names = {"0" , "1" , "2" , "3" , "4" , "5" , "6" , "7" , "8" , "9" , "10" , "11"};
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<PopUpSelectFragmentListItem>();

        for(int k=0; k < names.length; k++){
            popUp.add(new PopUpSelectFragmentListItem(names[k], false));
        }
        final PlayerTrait playerTrait=pt;
        if(type==0)
        {
            // The stored value is parsed and used as a row index, so a non-empty value must be an
            // integer from 0 to 11. Example: stored inches "7" marks the eighth row.
            if(!playerTrait.getFeet().equals(""))
            popUp.get(Integer.parseInt(playerTrait.getFeet())).setSelected(true);
        }else
        {
             if(!playerTrait.getInches().equals(""))
            popUp.get(Integer.parseInt(playerTrait.getInches())).setSelected(true);
        }

        viewHolder.list_alert =  (ListView)viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), popUp));

        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                if(type==0)
                {
                viewHolder.feet.setText(names[pos]+"ft");
                playerTrait.setFeet(names[pos]);
                }else {
                    viewHolder.inches.setText(names[pos]+"in");
                    playerTrait.setInches(names[pos]);
                }
                // buttonField also gets the bare number. It is invisible in height rows.
                viewHolder.buttonField.setText(names[pos]);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        viewHolder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout rt=(RelativeLayout)viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok=(TextView)rt.findViewById(R.id.confirm_button);
        TextView cancel=(TextView)rt.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        viewHolder.dialog.show();
    }
    /**
     * Lists the trait's positions in order, pre-marks any that the stored answer names, and
     * replaces the answer with the single picked name. Always returns true.
     */
    public boolean single_choice(View v,final ViewHolder viewHolder,final ArrayList<Position> positions,String[] id,final int traitPosition)
    {
        viewHolder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        final Context context=v.getContext();
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        viewHolder.dialog.setCancelable(true);
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<PopUpSelectFragmentListItem>();

        for(Position position:positions){
            popUp.add(new PopUpSelectFragmentListItem(position.getName(), false));
        }
        /*
         * If an answer has already been chosen, get it and mark
         * it as chosen, add it to the array of chosen options.
         */
        final PlayerTrait playerTrait = mPlayerTrait.get(traitPosition);
        final String answer = playerTrait.getAnswer();

        // Only a stored answer is split and matched against the position names.
        if(!Constants.isNull(answer)) {
            // Answers are comma-separated, and each piece is trimmed before matching, so "A, B"
            // matches names "A" and "B".
            String[] answers = answer.split(",");
            ArrayList<String> names = playerTrait.getPositionNames();
            for (String answerString : answers) {
                answerString = answerString.trim().replace(",", "");
                // getPositionNames must list names in the same order as positions, because one
                // index serves popUp, names and positions together.
                if (names.contains(answerString)) {
                    int index = names.indexOf(answerString);
                    popUp.get(index).setSelected(true);
                    Position position = positions.get(index);
                    viewHolder.chosenPositions.add(position);
                }
            }
        }

        viewHolder.list_alert =  (ListView)viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), popUp));
        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                // The row index equals the index into positions, since popUp was built from
                // positions in the same order.
                Position chosenPosition = positions.get(index);

                /*
                For single choice selections, we only
                choose one position
                 */
                viewHolder.chosenPositions.add(chosenPosition);
                String name = chosenPosition.getName();
                mPlayerTrait.get(traitPosition).setAnswer(name);
                viewHolder.buttonField.setText(name);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        viewHolder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout rt=(RelativeLayout)viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok=(TextView)rt.findViewById(R.id.confirm_button);
        TextView cancel=(TextView)rt.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        viewHolder.dialog.show();
        return true;
    }
    /**
     * A multi-choice select space, so for example a user may be
     * allowed multiple positions to choose from
     * @param v the parent view
     * @param viewHolder a view holder object populated by the class view
     * @param positions the list of position options for selection
     * @param id the id of the selection
     * @param trait the index of the trait to be displayed
     * @return always true
     */
    public boolean multi_choice(View v,final ViewHolder viewHolder,final ArrayList<Position> positions,String[] id,final int trait) {
        viewHolder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        viewHolder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        viewHolder.dialog.setContentView(R.layout.file_choice);
        viewHolder.dialog.setCancelable(true);
        ((CalendarShowAndClose) mContext).hideOrShow(false);
        List<PopUpSelectFragmentListItem> popUp = new ArrayList<PopUpSelectFragmentListItem>();
        // Names are trimmed here for display and again when OK builds the answer, so spaces around
        // a name never reach the answer.
        for (Position n : positions) {
            popUp.add(new PopUpSelectFragmentListItem(n.getName().trim(), false));
        }

        // The trait is read by index, so the index passed in must be the row the button belongs
        // to.
        final PlayerTrait playerTrait = mPlayerTrait.get(trait);
        /*
         * If answers have already been chosen, get them and mark
         * them as chosen, add them to an array of chosen options.
         */
        final String answer = playerTrait.getAnswer();
        // Example: "Guard, Center" splits into "Guard" and " Center". After trimming, if names
        // lists both, their rows start checked and both positions enter chosenPositions.
        String[] answers = answer.split(",");
        ArrayList<String> names = playerTrait.getPositionNames();
        // Cleared first so that selections left by an earlier dialog on this reused holder do not
        // carry in.
        viewHolder.chosenPositions.clear();
        for (String answerString : answers) {
            answerString = answerString.trim().replace(",", "");
            if (names.contains(answerString)) {
                int index = names.indexOf(answerString);
                popUp.get(index).setSelected(true);
                Position position = positions.get(index);
                viewHolder.chosenPositions.add(position);
            }
        }
        viewHolder.list_alert =  (ListView)viewHolder.dialog.findViewById(android.R.id.list);
        viewHolder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), popUp));
        // Taps only toggle the choice. Nothing is written to the trait until OK.
        viewHolder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {

                /*
                Toggle whether the position was chosen or not here
                 */
                ImageView checkmark = (ImageView) itemView.findViewById(R.id.fragment_check_mark_marked);
                Position chosenPosition = positions.get(index);
                // Entries in chosenPositions are the same objects taken from positions, so
                // contains and remove find them. The checkmark is toggled on the row view
                // directly, and the popUp item's selected flag with it, so a redrawn row keeps it.
                if (viewHolder.chosenPositions.contains(chosenPosition)) {
                    viewHolder.chosenPositions.remove(chosenPosition);
                    checkmark.setVisibility(View.INVISIBLE);
                    popUp.get(index).setSelected(false);
                } else {
                    viewHolder.chosenPositions.add(chosenPosition);
                    checkmark.setVisibility(View.VISIBLE);
                    popUp.get(index).setSelected(true);
                }
            }
        });
        viewHolder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose) mContext).hideOrShow(true);
                    viewHolder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout rt = (RelativeLayout) viewHolder.dialog.findViewById(R.id.dismiss_bar);
        TextView ok = (TextView) rt.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) rt.findViewById(R.id.cancel_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the names with ", " in the order they entered chosenPositions. Example: a
                // pre-marked "Guard" followed by a tap on "Wing" gives "Guard, Wing", and with
                // nothing chosen the answer becomes empty.
                String answer = "";
                for (Position position : viewHolder.chosenPositions) {
                    answer += (answer.length() > 0) ? ", " : "";
                    answer += position.getName().trim();
                }
                playerTrait.setAnswer(answer);
                viewHolder.buttonField.setText(answer);
                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        // Cancel leaves the trait's answer as it was. The toggled chosenPositions are dropped by
        // the clear on the next open.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose) mContext).hideOrShow(true);
                viewHolder.dialog.dismiss();
            }
        });
        viewHolder.dialog.show();
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != mPlayerTrait ? mPlayerTrait.size() : 0);
    }

    /**
     * Returns the adapter's own list, so callers see the answers typed and picked so far.
     */
    public ArrayList<PlayerTrait> getmPlayerTrait() {
        return mPlayerTrait;
    }


    /**
     * Copies holder.date, which must already be set by the caller, into the from button when
     * typeOfDate is 0 and into the to button for any other value.
     */
    public void setTimeForHolder(ViewHolder holder,int typeOfDate)
    {
        if (typeOfDate == 0 ) {
            holder.time_from.setText(holder.date);
        }else{
            holder.time_to.setText(holder.date);
        }
    }
}
