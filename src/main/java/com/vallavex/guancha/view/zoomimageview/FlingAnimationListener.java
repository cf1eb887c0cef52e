/*
 * Receives FlingAnimation's offset for each step, and a signal when it stops.
 */
package com.vallavex.guancha.view.zoomimageview;

public interface FlingAnimationListener {
    void onMove(float dx, float dy);
    void onComplete();
}
