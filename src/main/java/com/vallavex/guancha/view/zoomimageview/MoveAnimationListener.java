/*
 * Single callback that receives one step's horizontal and vertical offset.
 */
package com.vallavex.guancha.view.zoomimageview;

public interface MoveAnimationListener {
    void onMove(float dx, float dy);
}
