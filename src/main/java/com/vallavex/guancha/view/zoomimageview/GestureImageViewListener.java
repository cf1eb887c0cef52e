/*
 * Callbacks for the position, scale and touch coordinates of a gesture image view.
 */
package com.vallavex.guancha.view.zoomimageview;

public interface GestureImageViewListener {
    void onPosition(float x, float y);
    void onScale(float scale);
    void onTouch(float x, float y);
}
