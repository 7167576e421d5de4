/*
 * An ExpandableListView that draws a separate header view over the top of the list, showing the
 * group of the first visible row. Scrolling and layout both turn that row into a packed group and
 * child position and call updateHeader. updateHeader asks the adapter for a state (hidden, pinned,
 * or pushed up by the next group), places and fades the header, and sets headerVisible for
 * dispatchDraw. Taps inside the header rectangle toggle that group, and the adapter's own
 * per-group state flag is kept in step with every expand and collapse call. The adapter given to
 * setAdapter must also implement ExpandableHeaderAdapter.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ralbemex.util.Utility;

public class PinnedHeaderExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Holds the last state seen in onLayout. It starts at -1, which differs from the documented
	 * states 0, 1 and 2, so the first layout with an adapter lays out the header.
	 */
	private int lastHeaderState = -1;

	private View headerView;

	private ExpandableHeaderAdapter adapter;

	private boolean headerVisible;

	/**
	 * Refreshed in onMeasure. Touch handling treats the rectangle from (0,0) to this size as the
	 * header's hit area.
	 */
	private int headerWidth, headerHeight;

	private float downX, downY;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		initListeners();
	}

	/**
	 * The header is never added as a child: this view measures, lays out and draws it by hand. A
	 * layout is requested so that onMeasure picks up the header's size.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		if (this.headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	private void initListeners() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	/**
	 * Acts on the group of the first visible row, which is the group the header shows. The adapter
	 * flag is kept as 1 for expanded and 0 for collapsed, and setSelectedGroup then scrolls that
	 * group to the top.
	 */
	private void toggleGroup() {
		int groupPos = ExpandableListView
				.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (adapter.getGroupState(groupPos) == 1) {
			collapseGroup(groupPos);
			adapter.setGroupExpanded(groupPos, 0);
		} else {
			expandGroup(groupPos);
			adapter.setGroupExpanded(groupPos, 1);
		}
		setSelectedGroup(groupPos);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the header is drawn, a DOWN inside its rectangle is consumed so the list does not
		// start a press on the row beneath it.
		if (headerVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				if (downX <= headerWidth && downY <= headerHeight) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float upX = ev.getX();
				float upY = ev.getY();
				float deltaX = Math.abs(upX - downX);
				float deltaY = Math.abs(upY - downY);
				// An UP counts as a header tap only when it lands inside the header and the finger
				// moved no more than the header's width and height since DOWN.
				if (upX <= headerWidth && upY <= headerHeight
						&& deltaX <= headerWidth && deltaY <= headerHeight) {
					if (headerView != null) {
						toggleGroup();
					}
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that does not implement
		// ExpandableHeaderAdapter.
		this.adapter = (ExpandableHeaderAdapter) adapter;
	}

	/**
	 * Returning true stops the list's own click handling, so groups expand only through these
	 * calls. A group state other than 0 or 1 is left unchanged.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (adapter.getGroupState(groupPosition) == 0) {
			adapter.setGroupExpanded(groupPosition, 1);
			parent.expandGroup(groupPosition);
		} else if (adapter.getGroupState(groupPosition) == 1) {
			adapter.setGroupExpanded(groupPosition, 0);
			parent.collapseGroup(groupPosition);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is measured after the list, with the same specs, because it is not a
			// child and the list's own pass never reaches it.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		long elpos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(elpos);
		int childPos = ExpandableListView.getPackedPositionChild(elpos);
		// The state is -1 when no adapter is set, and the relayout below is then skipped.
		int state = adapter != null ? adapter.getChildState(groupPos, childPos) : -1;
		// The header is re-laid at the top only when the state changes, not on every layout pass.
		if (headerView != null && adapter != null && state != lastHeaderState) {
			lastHeaderState = state;
			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		updateHeader(groupPos, childPos);
	}

	/**
	 * Updates the pinned header for the given group and child position.
	 * 
	 * @param groupPos
	 * @param childPos
	 */
	public void updateHeader(int groupPos, int childPos) {
		// Does nothing without a header, without an adapter, or when there are no groups.
		if (headerView != null && adapter != null
				&& ((ExpandableListAdapter) adapter).getGroupCount() != 0) {
			switch (adapter.getChildState(groupPos, childPos)) {
			case 0:
				// header hidden
				headerVisible = false;
				break;
			case 1:
				// header pinned at the top
				adapter.configureHeader(headerView, groupPos, childPos, 255);
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
				headerVisible = true;
				break;
			case 2:
				// header pushed up by the next group
				View secondItem = getChildAt(0);
				// getChildAt(0) is the topmost visible row, and its bottom edge is how close the
				// next group's row has come to the top.
				int distance = secondItem.getBottom();
				int headerHeight = headerView.getHeight();
				int top = 0;
				int alpha = 255;

				// When that gap is smaller than the header, the header slides up by the difference
				// and fades in proportion. For a 60 px header and a distance of 45, top is -15 and
				// alpha is 255*45/60 = 191.
				if (distance < headerHeight) {
					top = distance - headerHeight;
					alpha = 255 * (headerHeight + top) / headerHeight;
				}
				Utility.ignoreResult("groupPosition", groupPos + "===" + childPos); 
				// For a negative group position the header is neither configured nor moved, and
				// headerVisible keeps its previous value.
				if (groupPos >= 0) {
					adapter.configureHeader(headerView, groupPos, childPos,
						alpha);
					if (headerView.getTop() != top) {
						headerView.layout(0, top, headerWidth, headerHeight
								+ top);
					}
					headerVisible = true;
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is drawn after the rows so it sits above them, at the position updateHeader
		// gave it.
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Recomputes the header for the new first visible row, the same way onLayout does.
		long elpos = getExpandableListPosition(firstVisibleItem);
		int groupPos = ExpandableListView.getPackedPositionGroup(elpos);
		int childPos = ExpandableListView.getPackedPositionChild(elpos);
		updateHeader(groupPos, childPos);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The adapter set on this list must implement this interface.
	 */
	public interface ExpandableHeaderAdapter {
		/**
		 * Returns the header state for the position: 0 hidden, 1 pinned,
		 * 2 pushed up by the next group.
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @return
		 */
		int getChildState(int groupPosition, int childPosition);

		/**
		 * set data in header
		 * 
		 * @param headerView
		 * @param groupPosition
		 * @param childPosition
		 * @param alpha
		 */
		void configureHeader(View headerView, int groupPosition,
				int childPosition, int alpha);

		/**
		 * get group's showing state
		 */
		int getGroupState(int groupPosition);

		/**
		 * set group's showing state
		 */
		void setGroupExpanded(int groupPosition, int groupState);
	}

}
