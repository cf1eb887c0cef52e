package com.vallavex.guancha.view;

import android.view.View;

/**
 * Implementers expose two setters for the view shown when the adapter has no items.
 * setEmptyViewInternal is the second entry point.
 */
public interface EmptyViewMethodAccessor  {

    /**
     * Sets the view to show if the adapter is empty
     */
    public abstract void setEmptyView(View emptyView);

    /**
     * When the current adapter is empty, the AdapterView can display a special
     * view call the empty view. The empty view is used to provide feedback to
     * the user that no data is available in this AdapterView.
     *
     * @param emptyView The view to show if the adapter is empty.
     */
    public void setEmptyViewInternal(View emptyView);
		
}
