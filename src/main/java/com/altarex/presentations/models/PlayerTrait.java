/*
 * Describes one profile field for a player: its answer, id, name, type, required and uneditable
 * flags, search type and validation. It also holds whichever extra data that kind of field uses,
 * which may be a list of named options parsed from JSON, name, position and email arrays, or
 * separate time, feet, inches and sign-set strings changed through setters. Each constructor
 * strips commas from the field name and fills only the members its kind needs, leaving the rest
 * null. The JSON constructor hands its array to addPositions, and getPositionNames later collects
 * each option's name by reflection.
 */
package com.altarex.presentations.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.TransformerUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerTrait implements Serializable{

    /**
     * This is an instance field rather than a static constant, so each object carries its own copy
     * and it is written out when the object is serialized.
     */
    private String LOG_TAG = PlayerTrait.class.getSimpleName();

    private String mAnswer;
    private String mField_id;
    private String mFieldName;
    private String mFieldType;
    private String mGeneralID;
    private String mRequired;
    private String mUnEditable;
    private String mMultiFieldValue;
    private String mSearchType;
    private String mValidation;
    /**
     * These five start as empty strings, not null. No constructor touches them, so they change
     * only through their setters.
     */
    private String sign_set = "";
    private String time1 = "";
    private String time2 = "";
    private String feet = "";
    private String inches = "";

    /**
     * Only the JSON-array constructor fills this list; with either of the other constructors it
     * stays null.
     */
    private ArrayList<Position> mPositions;

    /**
     * Set only by the array constructor. The getters hand back these same array references, not
     * copies.
     */
    String[] mName;
    String[] mPosition;
    String[] mEmail;


    public PlayerTrait(String answer, String field_id, String field_name, String field_type, String general_id,
                       String required, String uneditable, String multi_value, String search_type,
                       String validation) {
        mAnswer = answer;
        mField_id = field_id;
        // Commas are removed, so "Height, Weight" becomes "Height Weight". field_name must be
        // non-null.
        mFieldName = field_name.replace(",", "");
        mFieldType = field_type;
        mGeneralID = general_id;
        mRequired = required;
        mUnEditable = uneditable;
        // Only this constructor records a multi-field value; for the other two, getMultiFieldValue
        // returns null.
        mMultiFieldValue = multi_value;
        mSearchType = search_type;
        mValidation = validation;
    }

    public PlayerTrait(JSONArray positions, String answer, String field_id, String field_name, String field_type,
                       String general_id, String required, String uneditable, String search_type,
                       String validation) {
        mAnswer = answer;
        mField_id = field_id;
        mFieldName = field_name.replace(",", "");
        mFieldType = field_type;
        mGeneralID = general_id;
        mRequired = required;
        mUnEditable = uneditable;
        mSearchType = search_type;
        mValidation = validation;
        // Called last, after the scalar fields are set. A parse error stops the loop but keeps the
        // options already read.
        addPositions(positions);
    }

    public PlayerTrait(String[] name, String[] position, String[] email, String answer, String field_id,
                       String field_name, String field_type, String general_id, String required,
                       String uneditable, String search_type, String validation) {
        mName = name;
        mPosition = position;
        mEmail = email;
        mAnswer = answer;
        mField_id = field_id;
        mFieldName = field_name.replace(",", "");
        mFieldType = field_type;
        mGeneralID = general_id;
        mRequired = required;
        mUnEditable = uneditable;
        mSearchType = search_type;
        mValidation = validation;
    }

    //build the position list from the JSON array
    private void addPositions(JSONArray positions) {
        Position p;
        // A fresh list replaces any earlier one, so the field is non-null once this runs, even if
        // the array is empty or parsing fails partway.
        mPositions = new ArrayList<>();
        try {
            for(int i = 0; i < positions.length(); i++) {
                JSONObject jsonPosition = positions.getJSONObject(i);
                String name = "";
                String id = "";
                // Either of two key pairs is accepted, and the position keys win when both pairs
                // are present. An entry with neither complete pair still becomes an option with an
                // empty name and ID, so the list keeps one element per array entry.
                if ((jsonPosition.has("PositionName")) && (jsonPosition.has("PositionID"))) {
                    name = jsonPosition.getString("PositionName");
                    id = jsonPosition.getString("PositionID");
                } else if ((jsonPosition.has("FieldValueName")) && (jsonPosition.has("FieldValueID"))) {
                    name = jsonPosition.getString("FieldValueName");
                    id = jsonPosition.getString("FieldValueID");
                }
                p = new Position(name, id);
                mPositions.add(p);
            }

        } catch (JSONException e) {
            Log.e("Error with JSON", "exception: " + e);
        }
    }

    public String getAnswer() {
        String answer = "";
        // The four-letter text "null" is returned as an empty string; any other value, including
        // an empty one, is returned unchanged. mAnswer must be non-null.
        if (!mAnswer.equals("null")) {
            answer = mAnswer;
        }
        return answer;
    }

    public String getFeet() { return feet; }

    public String getInches() { return inches; }

    public void setFeet(String s) {
        feet = s;
    }

    public void setInches(String s) { inches = s; }

    public String getSign_set() {
        return sign_set;
    }

    public void setSign_set(String sign_set) {
        this.sign_set = sign_set;
    }

    public String getField_id() { return mField_id; }

    public String getTime2() {
        return time2;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public String getFieldType() {
        return mFieldType;
    }

    public String getGeneralID() {
        return mGeneralID;
    }

    public String getRequired() {
        return mRequired;
    }

    public String getUnEditable() { return mUnEditable; }

    public String getMultiFieldValue() {
        return mMultiFieldValue;
    }

    public String getSearchType() {
        return mSearchType;
    }

    public String getValidation() {
        return mValidation;
    }

    public ArrayList<Position> getPositions() {
        return mPositions;
    }

    public Collection resultsForGetter(ArrayList list, String getterName) {
        // Calls the named public no-argument method on each element by reflection and gathers the
        // results in iteration order. A misspelled method name fails only at run time.
        return CollectionUtils.collect(list, TransformerUtils.invokerTransformer(getterName));
    }

    public ArrayList<String> getPositionNames() {
        // For options named A and B this yields ["A", "B"]. It relies on mPositions being set,
        // which only the JSON-array constructor does.
        return new ArrayList<>(resultsForGetter(mPositions, "getName"));
    }

    public String[] getName() {
        return mName;
    }

    public String[] getPosition() {
        return mPosition;
    }

    public String[] getEmail() {
        return mEmail;
    }

    public void setAnswer(String s) { mAnswer = s; }
}
