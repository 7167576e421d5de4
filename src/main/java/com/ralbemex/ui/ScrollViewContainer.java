/*
 * Stacks two child views as pages and slides both by a shared vertical offset. The offset runs
 * from 0 (top page shown) to minus the container height (bottom page shown). Touch listeners on
 * the children flag when the top ScrollView is scrolled to its end or the bottom one to its start.
 * dispatchTouchEvent then turns finger moves into offset changes. On a release between pages, a
 * Timer ticks a Handler every 2 ms to move the offset 6.5 px toward the chosen page. Each change
 * requests a layout that places the children at the offset.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralbemex.util.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollViewContainer extends RelativeLayout {
	private View topView;			//上面的slv
	private View bottomView;		//下面的slv
	private float offsetY;			//上下移动的偏移量
	private int scrollState;		//0表示顶部，1表示底部
	private int maxOffset;			//滚动的最大范围
	private int width;
	private float touchDownY;
	private boolean initialized = false;
	private boolean crossEnabled = true;
	private boolean topReached, bottomReached;
	/**
	 * Counts moves in the current gesture that did not drag the pages; dragging happens only while
	 * this is 0.
	 */
	private int moveCounter;
	/**
	 * 0 animates toward the bottom page, 1 toward the top page, and 2 means idle.
	 */
	private int animDirection = 2;
	private ScrollTimer scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Limits the load-picture callback to one call per view.
	 */
	private boolean loadPictureNotified = false;
	private OnLoadPictureListener loadPictureListener;
	
	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public ScrollViewContainer(Context context) {
		super(context);
		initScroller();
	}

	public void initScroller() {
		scroller = new ScrollTimer(handler);
	}
	/**
	 * Bound to the thread that built the view, so ticks from the background Timer thread reach the
	 * offset and layout only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (offsetY != 0) {
				if (animDirection == 0) {
					if (!loadPictureNotified && loadPictureListener != null) {
						loadPictureListener.onLoadPicture();
						loadPictureNotified = true;
					}
					// With maxOffset 800, a release at -500 heading down takes 47 ticks to clamp
					// at -800, which sets page 1 and goes idle.
					offsetY -= 6.5f;
					if (offsetY <= -maxOffset) {
						offsetY = -maxOffset;
						animDirection = 2;
						scrollState = 1;
					}
				} else if (animDirection == 1) {
					offsetY += 6.5f;
					if (offsetY >= 0) {
						offsetY = 0;
						animDirection = 2;
						scrollState = 0;
					}
				}
				else {
					// An idle direction with a nonzero offset stops the timer.
					scroller.stop();
				}
			}
			requestLayout();
		}
	};
	private OnTouchListener topTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ScrollView slv = (ScrollView) v;
			// The top ScrollView is at its end when its scroll equals its content height minus its
			// own height. Returning false lets the ScrollView still handle the touch.
			if (topView.getScrollY() == slv.getChildAt(0).getMeasuredHeight() - slv.getMeasuredHeight()
					&& scrollState == 0)
				topReached = true;
			else
				topReached = false;
			return false;
		}
	};
	private OnTouchListener bottomTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ScrollView slv = (ScrollView) v;
			if (slv.getScrollY() == 0 && scrollState == 1)
				bottomReached = true;
			else
				bottomReached = false;
			return false;
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if(velocityTracker == null)
                velocityTracker = VelocityTracker.obtain();
            else
            	velocityTracker.clear();
			touchDownY = event.getY();
			velocityTracker.addMovement(event);
			moveCounter = 0;
			break;
		case MotionEvent.ACTION_UP:
			touchDownY = event.getY();
			velocityTracker.addMovement(event);
			// Velocity is in pixels per 700 ms, and a negative value means an upward swipe.
			velocityTracker.computeCurrentVelocity(700);
			float vel = velocityTracker.getYVelocity();
			// Only a release between the two pages starts an animation.
			if (offsetY != 0 && offsetY != -maxOffset) {
				// A slow release snaps to the nearer page using the half-height mark: with
				// maxOffset 800, -450 goes to the bottom page and -300 back to the top. A fast
				// release follows the swipe, and an upward swipe goes to the bottom page.
				if (Math.abs(vel) < 500) {
					
					if (offsetY <= -maxOffset / 2) {
						animDirection = 0;
					} else if (offsetY > -maxOffset / 2) {
						animDirection = 1;
					}
				} else {
					if (vel < 0)
						animDirection = 0;
					else
						animDirection = 1;
				}
				scroller.start(2);				
				try {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!crossEnabled)
				return super.dispatchTouchEvent(event);
			velocityTracker.addMovement(event);
			if (topReached && scrollState == 0 //上面的slv已到底部且处于第一页
					&& moveCounter == 0){
						// Adds the finger's movement since the last event, then clamps to the two
						// page positions.
						offsetY += event.getY() - touchDownY;
				if (offsetY > 0) {
					offsetY = 0;
					scrollState = 0;
				} else if (offsetY < -maxOffset) {
					offsetY = -maxOffset;
					scrollState = 1;
					if (!loadPictureNotified && loadPictureListener != null) {
						loadPictureListener.onLoadPicture();
						loadPictureNotified = true;
					}
				}
				// Past 8 px of drag the child receives a cancel instead of the move, so its
				// ScrollView stops scrolling along with the page.
				if (offsetY < -8)
					event.setAction(MotionEvent.ACTION_CANCEL);
				
			} else if (bottomReached && scrollState == 1
					&& moveCounter == 0) {//第二页到顶端和第二页到第一页时触发
				offsetY += event.getY() - touchDownY;
				if (offsetY < -maxOffset) {
					offsetY = -maxOffset;
					scrollState = 1;
				} else if (offsetY > 0) {
					offsetY = 0;
					scrollState = 0;
				}
				// The same cancel applies once the bottom page has been dragged more than 8 px
				// down from its resting offset.
				if (offsetY > 8 - maxOffset)
					event.setAction(MotionEvent.ACTION_CANCEL);
				
			} else {
				moveCounter ++ ;
			}
			touchDownY = event.getY();
			requestLayout();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Adding or lifting a second finger sets -1, so the next move does not drag the pages.
			moveCounter = -1;
			break;
		default:
			break;
		}
		// The child still sees every event, possibly turned into a cancel, and returning true
		// keeps the gesture coming to this container.
		super.dispatchTouchEvent(event);
		return ret;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs only on the first measure: maxOffset stays the first measured height, and the pages
		// are bound to the first and second children. The second child is optional.
		if (!initialized) {
			initialized = true;
			width = getMeasuredWidth();
			maxOffset = getMeasuredHeight();// 滚动最大范围
			topView = this.getChildAt(0);
			bottomView = this.getChildAt(1);
			topView.setOnTouchListener(topTouchListener);// 触摸事件，监控最上方的SLV是否到达底部
			if (bottomView != null)
				bottomView.setOnTouchListener(bottomTouchListener);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The top child starts at the offset: with an 800 px top child and offset -800 it spans
		// -800 to 0, and the bottom child starts at 0.
		topView.layout(0, 
				(int) offsetY, //offsetY为负值时将顶部View向上移动   
				width, 
				topView.getMeasuredHeight() + (int) offsetY
				);
		// The bottom child gets an extra 50 dp beyond its measured height.
		if (bottomView != null)
			bottomView.layout(0, 
					topView.getMeasuredHeight() + (int) offsetY, //将底部View也向上移动同样的距离
					width, 
					topView.getMeasuredHeight() + bottomView.getMeasuredHeight() + (int) offsetY + Utility.dpToPx(getContext(), 50)
							);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels the Timer so no more ticks arrive after the view is detached.
		scroller.release();
	}

	public void setCrossAble(boolean b) {
		this.crossEnabled = b;
	}
	
	public static interface OnLoadPictureListener {
		public void onLoadPicture();
	}
	public void setOnLoadPictureListener(OnLoadPictureListener l) {
		this.loadPictureListener = l;
	}

	class ScrollTimer {
		private ScrollTask task;
		private Timer timer;
		private Handler handler;

		public ScrollTimer(Handler h) {
			handler = h;
			timer = new Timer();
		}

		/**
		 * Replaces any running task and rebuilds the Timer if release dropped it; the first tick
		 * fires immediately.
		 */
		public void start(long period) {
			stop();
			if (timer == null)
				timer = new Timer();
			task = new ScrollTask();
			timer.schedule(task, 0, period);// 直接start
		}

		public void stop() {
			if (task != null) {
				task.cancel();
				task = null;
			}
		}

		private void release() {
			stop();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		class ScrollTask extends TimerTask {
			public ScrollTask() {
			}
			@Override
			public void run() {
				handler.obtainMessage().sendToTarget();// 每个周期进行一次UI的更新
			}
		}
	}
}
