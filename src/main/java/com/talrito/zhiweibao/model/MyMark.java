/*
 * Implements the AMap IMarker interface with bodies that do nothing. Every getter returns a fixed
 * 0, false or null, and every setter, action and animation method ignores its arguments. No state
 * is kept, so nothing set on an instance can be read back, and every instance answers identically.
 * Several methods declare RemoteException, but none throws it.
 */
package com.talrito.zhiweibao.model;

import android.os.RemoteException;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.animation.Animation;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.autonavi.amap.mapcore.interfaces.IMarkerAction;
import com.autonavi.amap.mapcore.interfaces.IOverlayImage;

import java.util.ArrayList;

public class MyMark implements IMarker {
    @Override
    public float getRotateAngle() {
        return 0;
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    @Override
    public boolean isRemoved() {
        return false;
    }

    @Override
    public float getZIndex() {
        return 0;
    }

    @Override
    public float getAnchorU() {
        // Both anchors read 0 whatever setAnchor received.
        return 0;
    }

    @Override
    public float getAnchorV() {
        return 0;
    }

    @Override
    public int hashCodeRemote() {
        return 0;
    }

    @Override
    public boolean startAnimation() {
        // Returns false and starts nothing; setAnimation and setAnimationListener keep neither
        // argument.
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isInfoWindowShown() {
        return false;
    }

    @Override
    public boolean isPerspective() throws RemoteException {
        return false;
    }

    @Override
    public void setObject(Object object) {

    }

    @Override
    public void setBelowMaskLayer(boolean belowMaskLayer) {

    }

    @Override
    public ArrayList<BitmapDescriptor> getIcons() throws RemoteException {
        // Returns null rather than an empty list, so code that loops over the icons must test for
        // null first.
        return null;
    }

    @Override
    public Object getObject() {
        // Returns null even after setObject, which keeps nothing.
        return null;
    }

    @Override
    public void setAnimation(Animation animation) {

    }

    @Override
    public void setIcons(ArrayList<BitmapDescriptor> icons) throws RemoteException {

    }

    @Override
    public String getSnippet() throws RemoteException {
        return null;
    }

    @Override
    public void setSnippet(String snippet) throws RemoteException {

    }

    @Override
    public void setPerspective(boolean perspective) throws RemoteException {

    }

    @Override
    public void setIcon(BitmapDescriptor bitmapDescriptor) throws RemoteException {

    }

    @Override
    public void setFlat(boolean flat) throws RemoteException {

    }

    @Override
    public void setRotateAngle(float rotateAngle) throws RemoteException {

    }

    @Override
    public String getTitle() throws RemoteException {
        return null;
    }

    @Override
    public void setZIndex(float zIndex) {

    }

    @Override
    public void setAnchor(float anchorU, float anchorV) throws RemoteException {

    }

    @Override
    public void setTitle(String title) throws RemoteException {

    }

    @Override
    public void setPositionByPixels(int x, int y) {

    }

    @Override
    public void setDraggable(boolean draggable) throws RemoteException {

    }

    @Override
    public void setAnimationListener(Animation.AnimationListener animationListener) {

    }

    @Override
    public int getPeriod() throws RemoteException {
        return 0;
    }

    @Override
    public void setPeriod(int period) throws RemoteException {

    }

    @Override
    public String getId() throws RemoteException {
        // No identifier exists; the id is null.
        return null;
    }

    @Override
    public boolean isVisible() throws RemoteException {
        // Reports hidden whatever setVisible was called with, since setVisible stores nothing.
        return false;
    }

    @Override
    public IPoint getGeoPoint() {
        // No geo point exists; setGeoPoint and setPositionByPixels discard their input.
        return null;
    }

    @Override
    public void setGeoPoint(IPoint iPoint) {

    }

    @Override
    public void setVisible(boolean visible) throws RemoteException {

    }

    @Override
    public LatLng getPosition() throws RemoteException {
        // Always null, even after setPosition, which discards the LatLng it is given.
        return null;
    }

    @Override
    public void hideInfoWindow() throws RemoteException {

    }

    @Override
    public void setPosition(LatLng latLng) throws RemoteException {

    }

    @Override
    public boolean equalsRemote(IOverlayImage iOverlayImage) throws RemoteException {
        return false;
    }

    @Override
    public void showInfoWindow() throws RemoteException {

    }

    @Override
    public void destroy(boolean b) {

    }

    @Override
    public void set2Top() throws RemoteException {

    }

    @Override
    public boolean remove() throws RemoteException {
        // Reports that removal failed, and isRemoved also stays false, so the marker never appears
        // removed.
        return false;
    }

    @Override
    public IMarkerAction getIMarkerAction() {
        // No action object is provided; callers receive null.
        return null;
    }
}
