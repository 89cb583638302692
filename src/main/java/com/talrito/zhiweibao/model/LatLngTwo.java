package com.talrito.zhiweibao.model;

/**
 * A point of Http.reportLocationNew; nothing builds one.
 */
public class LatLngTwo {
}
