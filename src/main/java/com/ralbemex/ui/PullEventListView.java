/*
 * A ListView that watches vertical drags in onInterceptTouchEvent and reports a pull gesture to a
 * PullListener while the header view sits at the very top. Progress, cancel and release callbacks
 * are driven by flags that are reset on each DOWN. MOVE events during a pull return false, so the
 * rows keep receiving the gesture until an UP reports a release or a cancel.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class PullEventListView extends ListView {
	
	private float downY = 0;
	private boolean pullReachedMax = false;
	private boolean pulling = false;
	private boolean pullEnabled = true;
	private float lastDeltaY = 0;
	private boolean pullTriggered = false;
	private View headerView;
	private PullListener listener;
	
	public PullEventListView(Context context) {
		super(context);
	}

	public PullEventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void addHeaderView(View v) {
		// Only the most recently added header is kept, and isHeaderAtTop uses it to tell whether
		// the list is scrolled to its start.
		super.addHeaderView(v);
		headerView = v;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!pullEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastDeltaY = 0;
			pullTriggered = false;
			pulling = false;
			pullReachedMax = false;
			break;
		// An UP after a pull that reached full progress is reported as a release. One that passed
		// the trigger threshold without reaching full progress is reported as a cancel. Either
		// case returns true, which takes the UP away from the rows.
		case MotionEvent.ACTION_UP:
			if (listener != null && pulling) {
				if (pullReachedMax) {
					listener.onPullRelease();
					return true;
				} else if (pullTriggered) {
					listener.onPullCancel();
					return true;
				} else {
					pulling = false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - downY;
			// Only downward movement beyond the last baseline counts. The factor is that extra
			// distance over 400 px: 120 px extra gives 0.3, which is above the 0.05 trigger
			// threshold, and 400 px or more is capped at 1.0.
			if (isHeaderAtTop() && deltaY - lastDeltaY > 0 && listener != null) {
				float factor = (deltaY - lastDeltaY) / 400;
				if (factor < 1.0f) {
					if (factor > 0.05f) {
						pullTriggered = true;
					}
					listener.onPullProgress(factor);
					pullReachedMax = false;
				} else {
					listener.onPullProgress(1.0f);
					pullReachedMax = true;
				}
				pulling = true;
				return false;
			} else {
				// Moving back up, or dragging with the header off the top, moves the baseline
				// here, so the next pull is measured from this point.
				lastDeltaY = deltaY;
				pulling = false;
				if (pullTriggered) {
					listener.onPullCancel();
					pullTriggered = false;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	private boolean isHeaderAtTop() {
		return headerView != null && headerView.getTop() == 0;
	}
	
	public void setPullListener(PullListener listener) {
		this.listener = listener;
	}

	public void setPullEnable(boolean enable) {
		pullEnabled = enable;
	}
	
	public interface PullListener {
		void onPullProgress(float factor);
		void onPullCancel();
		void onPullRelease();
	}
	
}
