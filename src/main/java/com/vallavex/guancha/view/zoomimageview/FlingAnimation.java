/*
 * Moves content by a velocity that decays on each update call, and reports whether the fling
 * should continue. The listener gets each step's offset through onMove, and gets onComplete when
 * the fling ends.
 */
package com.vallavex.guancha.view.zoomimageview;

public class FlingAnimation implements Animation {
    private FlingAnimationListener listener;
    private float velocityX, velocityY;
    private float factor = 0.95f;
    private float threshold = 10f;

    public boolean update(HDGestureImageView view, long runTime) {
        // Example: runTime 20 and velocityX 500 give dx = 0.02 * 500 = 10, and velocityX then
        // decays to 475 with the default factor.
        float dx = (runTime / 1000f) * velocityX;
        float dy = (runTime / 1000f) * velocityY;
        velocityX *= factor;
        velocityY *= factor;
        // Both axes must stay above threshold, so one slow axis ends the fling. Without a
        // listener, only the return value signals the end.
        boolean result = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(dx, dy);

            if (!result) {
                listener.onComplete();
            }
        }
        return result;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Fling animation damping factor <br>
     * (0 < factor < 1, default is 0.95 )
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
