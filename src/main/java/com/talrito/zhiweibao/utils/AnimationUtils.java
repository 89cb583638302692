/*
 * Builds preconfigured view Animations through a lazily created shared instance: a centre-pivot
 * scale that plays back and forth, a translate that runs once and reports to a listener, and a
 * linear rotation that restarts each cycle.
 */
package com.talrito.zhiweibao.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationUtils {

    private static AnimationUtils animationUtils;

    private AnimationUtils() {
    }

    public static AnimationUtils getInstance() {
        // Creates the instance on the first call and returns that same one afterwards.
        return animationUtils == null ? animationUtils = new AnimationUtils() : animationUtils;
    }

    /**
     * 以自身中心缩放的动画，往返重复
     *
     * @param fromX
     * @param toX
     * @param fromY
     * @param toY
     * @param duration
     * @param repeatCount
     * @return
     */
    public Animation getScaleAnimation(float fromX, float toX, float fromY, float toY, int duration, int repeatCount) {
        // Pivots at half the view's own width and height, so it grows and shrinks around its
        // centre.
        ScaleAnimation mAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.
                RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(duration);
        mAnimation.setRepeatCount(repeatCount);
        // REVERSE makes every second repeat run backwards; repeatCount 2 plays out, back, out.
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return mAnimation;
    }

    public Animation getTranslateAnimation(float fromX, float toX, float fromY, float toY, int duration, int repeatCount, Animation.AnimationListener listener) {
        // Offsets are absolute pixels relative to the view's own position.
        TranslateAnimation move = new TranslateAnimation(fromX, toX, fromY, toY);
        move.setDuration(duration);
        move.setAnimationListener(listener);
        return move;
    }

    public Animation getRotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, int duration, int repeatCount) {
        // This constructor treats pivotX and pivotY as absolute pixels from the view's left and
        // top edges.
        RotateAnimation mAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        mAnimation.setDuration(duration);
        mAnimation.setRepeatCount(repeatCount);
        // Linear speed with RESTART gives a constant spin; Animation.INFINITE as repeatCount makes
        // it endless.
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatMode(Animation.RESTART);//restart 一直旋转
        return mAnimation;
    }

}
