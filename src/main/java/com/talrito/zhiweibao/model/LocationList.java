/*
 * A track model: list holds the points as map-library LatLng values, and both times are kept as
 * strings without being parsed.
 */
package com.talrito.zhiweibao.model;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A track: its points and its time span.
 */
public class LocationList {
    private ArrayList<LatLng> list;
    private String start_time;
    private String end_time;

    public ArrayList<LatLng> getList() {
        return list;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
