/*
 * One animation step on an HDGestureImageView, given the elapsed runTime.
 */
package com.vallavex.guancha.view.zoomimageview;

public interface Animation {
    boolean update(HDGestureImageView view, long runTime);
}
