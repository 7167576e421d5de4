/*
 * Extends ListView with a banner container as its first header, whose height follows vertical
 * drags while the list is at its top. init sizes the header range from the screen width and adds
 * the container at height 0; setBannerLoadOk either collapses it or animates it open to minHeight.
 * Once the banner is marked loaded, dispatchTouchEvent routes every touch through a
 * GestureDetector. Its listener resizes the header with damping, or forwards horizontal drags that
 * began on the banner. On finger lift the header springs back to minHeight, first calling the
 * refresh listener if it was stretched to maxHeight.
 */
package com.ralbemex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Locale;

/**
 * 带可下拉Banner的ListView
 */
public class BannerListView extends ListView{
    //下拉广告View回弹动画时长
    final int animDuration = 200;
    //广告View的收放范围
    int maxHeight, minHeight;
    //标识当前广告View是否加载成功，未加载成功的话不对事件进行特殊处理
    boolean bannerLoaded = false;
    //广告View
    View header;
    //广告View的布局参数
    private ViewGroup.LayoutParams headerParams;
    /**
     * Called when the finger lifts with the header at exactly maxHeight; may be null, in which
     * case the lift only springs the header back.
     */
    private XListView.XListViewListener refreshListener;
    //是否为Flyme系统
    private boolean isFlyme = false;
    //设计图广告图的宽高
    final int designWidth = 768, designHeight=281;

    /**
     * 截取滑动手势，用于调整广告View高度，或将横向滑动交给广告View处理
     */
    GestureDetector gestureDetector;
    //在手指按下时记录已按到Banner
    boolean pressedInHeader = false;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            // Marks whether the press fell in the top minHeight pixels, for the direction check in
            // onScroll; returning false leaves the down event to the list itself.
            pressedInHeader = e.getY() < minHeight;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //仅在列表位于顶部时处理
            if(header!=null && getFirstVisiblePosition() == 0) {
                //列表没有内容或第一项已上移时不处理
                if(getChildCount() <= 0 || getChildAt(0).getTop() < 0) {
                    return false;
                }
                //按在广告View上且为横向滑动时，事件交给广告View
                if (pressedInHeader && Math.abs(e2.getY()-e1.getY()) < Math.abs(e2.getX()-e1.getX())) {
                    try {
                        return header.dispatchTouchEvent(e2);
                    } catch (IllegalArgumentException e) {
                        return true;
                    }
                }
                //越往下拉阻尼越大
                float offset = (float) (-distanceY / Math.pow(headerParams.height/(float)minHeight+1, 1.7));
                // The compound assignment truncates to int, so a downward offset under 1 px adds
                // nothing, while an upward one still removes 1 px.
                headerParams.height += offset;
                headerParams.height = Math.max(minHeight, Math.min(maxHeight, headerParams.height));
                header.setLayoutParams(headerParams);
                //Flyme系统下拉时消费该事件
                if(isFlyme && offset>0) {
                    return true;
                }
            }
            return false;
        }
    };

    public BannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 广告加载完成的回调
     */
    public void setBannerLoadOk(boolean isLoadOk) {
        // Hiding sets height 0 at once; showing animates from the current height to minHeight over
        // animDuration, unless the header is already at minHeight.
        bannerLoaded = isLoadOk;
        if(!bannerLoaded) {
            //隐藏
            headerParams.height = 0;
            header.setLayoutParams(headerParams);
        } else {
            //展开
            if(headerParams.height != minHeight) {
                ValueAnimator animator = ValueAnimator.ofInt(new int[]{headerParams.height, minHeight});
                animator.setDuration(animDuration);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        headerParams.height = (int) animation.getAnimatedValue();
                        header.setLayoutParams(headerParams);
                    }
                });
                animator.start();
            }
        }
    }

    public void setOnRefreshListener(XListView.XListViewListener listener) {
        refreshListener = listener;
    }

    /**
     * 获取banner view
     */
    public View getBannerView() {
        return header;
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
        //判断是否为Flyme系统
        isFlyme = !TextUtils.isEmpty(Build.DISPLAY) && (Build.DISPLAY.toLowerCase(Locale.getDefault()).contains("flyme"));
        //根据当前设备宽度和设计宽度，计算屏幕适配比例
        float factor = context.getResources().getDisplayMetrics().widthPixels * 1.0f / designWidth;
        minHeight = (int) (designHeight * factor);
        maxHeight = (int) (minHeight + 80 * factor);
        //广告View的容器，未加载成功前高度为0
        header = new FrameLayout(context);
        // A ListView child needs AbsListView.LayoutParams; height 0 hides the header until
        // setBannerLoadOk(true).
        headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        header.setLayoutParams(headerParams);
        addHeaderView(header);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (!bannerLoaded) {
            //广告未加载时直接使用列表滚动事件
            ret = super.dispatchTouchEvent(ev);
        } else {
            //触点结束，回弹广告View到最小
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Exact equality can hold because onScroll clamps every over-pull to maxHeight.
                if (headerParams.height == maxHeight) {
                    //刷新
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                ValueAnimator animator = ValueAnimator.ofInt(new int[]{headerParams.height, minHeight});
                animator.setDuration(animDuration);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        headerParams.height = (int) animation.getAnimatedValue();
                        header.setLayoutParams(headerParams);
                    }
                });
                animator.start();
            }
            //截取滑动事件，放大广告View，或者如果广告View有事件同时向广告View传递
            //手势未处理时再传递本身事件
            if (gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 根据ListView第一项是否可见，设置纵向越界滚动范围
     */
    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        //第一项可见时不允许纵向越界，否则以广告高度为越界范围
        if (getFirstVisiblePosition() == 0 && getFirstVisiblePosition()!=getLastVisiblePosition()) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
        } else {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, minHeight, isTouchEvent);
        }
    }

}
