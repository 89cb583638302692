/*
 * Holds one private LatLng field, with no getter, setter or constructor.
 */
package com.talrito.zhiweibao.model;

import com.amap.api.maps.model.LatLng;

public class LocationInfo {
    private LatLng date;
}
