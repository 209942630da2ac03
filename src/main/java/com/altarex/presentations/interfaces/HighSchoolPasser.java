/*
 * One callback hands a list of high schools, with an edit row's holder, position and context, to
 * whatever implements it.
 */
package com.altarex.presentations.interfaces;

import android.content.Context;

import com.altarex.presentations.adapters.EditAdapter;
import com.altarex.presentations.models.HighSchool;

import java.util.ArrayList;

public interface HighSchoolPasser {
    boolean passHighSchools(ArrayList<HighSchool> highSchools, EditAdapter.ViewHolder holder, int position, Context context);
}
