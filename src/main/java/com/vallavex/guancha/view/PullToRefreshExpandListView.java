/*
 * Embeds an ExpandableListView in the pull-to-refresh base view. Each constructor leaves scrolling
 * enabled while a refresh runs. The list is created as the inner InternalListView in pull-down
 * mode with the standard list id. Context-menu lookups and empty-view calls on the list are routed
 * back through this outer view.
 */
package com.vallavex.guancha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandListView extends
		PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshExpandListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);

	}

	public PullToRefreshExpandListView(Context context, int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because createRefreshableView only ever creates an InternalListView,
		// whose public override exposes the list's own context-menu info.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	class InternalListView extends ExpandableListView implements
			EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Empty-view requests on the list go to the outer view, so they are handled there.
			// setEmptyViewInternal is the route that reaches the list's own implementation.
			PullToRefreshExpandListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}

	/**
	 * Writes the inherited mode field directly and performs no other work.
	 */
	public final void setMode(int model) {
		this.mode = model;
	}

	@Override
	protected final ExpandableListView createRefreshableView(Context context,
			AttributeSet attrs) {
		ExpandableListView lv;

		lv = new InternalListView(context, attrs);
		// Each new list resets the mode to pull-down refresh.
		setMode(MODE_PULL_DOWN_TO_REFRESH);

		// The standard android.R.id.list id lets code that looks up the list by that id find this
		// view.
		lv.setId(android.R.id.list);

		return lv;
	}

}
