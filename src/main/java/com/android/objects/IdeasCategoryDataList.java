/*
 * Pairs one list of ideas categories with the server's status code; its public fields are set by
 * name from JSON.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * Server answer for the ideas categories under one parent id; statuscode 1 means the list is valid.
 */
public class IdeasCategoryDataList {
    public int statuscode;
    public ArrayList<IdeasCategoryData> ideasCategoryDatas;
}
