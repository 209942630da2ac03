/*
 * Holds nine string values of a saved advanced search, set once through the constructor and read
 * back through getters. There are no setters, so a changed search needs a new instance.
 */
package com.altarex.presentations.models;

/**
 * Model class used to store advance search data
 */
public class AdvanceSearchData {

    private String mSearchExpression;
    private String mPositionExpression;
    private String mModifiedDate;
    private String mKeywordDisplay;
    private String mCategory;
    private String mSportID;
    private String mDynamicExpression;
    private String mSearchCriteriaID;
    private String mDynamicCount;

    /**
     * All nine parameters are Strings, so callers must pass them in this exact order; a swapped
     * pair still compiles and lands in the wrong field. Values are stored as given, with no
     * checks, and nulls are kept.
     */
    public AdvanceSearchData (String searchExpression, String positionExpression, String modifiedDate,
                              String keywordDisplay, String category, String sportID, String dynamicExpression,
                              String criteriaID, String dynamicCount) {

        this.mSearchExpression = searchExpression;
        this.mPositionExpression = positionExpression;
        this.mModifiedDate = modifiedDate;
        this.mKeywordDisplay = keywordDisplay;
        this.mCategory = category;
        this.mSportID = sportID;
        this.mDynamicExpression = dynamicExpression;
        // The criteriaID argument is stored as mSearchCriteriaID and read back through
        // getSearchCriteriaID.
        this.mSearchCriteriaID = criteriaID;
        this.mDynamicCount = dynamicCount;
    }


    public String getSearchExpression() {
        return mSearchExpression;
    }

    public String getPositionExpression() {
        return mPositionExpression;
    }

    public String getModifiedDate() {
        return mModifiedDate;
    }

    public String getKeywordDisplay() {
        return mKeywordDisplay;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getSportID() {
        return mSportID;
    }

    public String getDynamicExpression() {
        return mDynamicExpression;
    }

    public String getSearchCriteriaID() {
        return mSearchCriteriaID;
    }

    public String getDynamicCount() {
        return mDynamicCount;
    }


}
