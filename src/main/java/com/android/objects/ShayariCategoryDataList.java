/*
 * Pairs one level of shayari categories with the server's status code; its public fields are set
 * by name.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * Server answer for the categories under one parent id; statuscode 1 means the list is valid.
 */
public class ShayariCategoryDataList {
    public int statuscode;
    public ArrayList<ShayariCategoryData> shayariCategoryDatas;
}
