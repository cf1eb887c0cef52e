/*
 * Callbacks for each zoom step with its focus point, and for completion.
 */
package com.vallavex.guancha.view.zoomimageview;

public interface ZoomAnimationListener {
    void onZoom(float sc, float focusX, float focusY);
    void onComplete();
}
