/*
 * One page of shayaris with its status code, filled by name from server JSON.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * Server answer for one page of shayaris; statuscode 0 means there are no more.
 */
public class ShayariDataList {
    public int statuscode;
    public ArrayList<ShayariData> shayariDatas;
}
