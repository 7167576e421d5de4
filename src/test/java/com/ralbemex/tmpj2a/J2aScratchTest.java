package com.ralbemex.tmpj2a;

import android.view.View;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J2aScratchTest {
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(MainActivity.class);
        View bar = app.activity().findViewById(com.ralbemex.chazhengxin.R.id.main_topbar);
        View pager = app.activity().findViewById(com.ralbemex.chazhengxin.R.id.main_banner_pagger);
        android.widget.ListView list = (android.widget.ListView) app.activity().findViewById(com.ralbemex.chazhengxin.R.id.main_list);
        System.out.println("bar vis " + bar.getVisibility() + " pager parent top " + ((View) pager.getParent().getParent()).getTop() + " list child0 h " + list.getChildAt(0).getHeight()+ " first " + list.getFirstVisiblePosition());
        java.lang.reflect.Field f = com.ralbemex.ui.XListView.class.getDeclaredField("refreshing"); f.setAccessible(true);
        System.out.println("bar refreshing " + f.get(list));
        java.lang.reflect.Field h = com.ralbemex.ui.XListView.class.getDeclaredField("headerAnimator"); h.setAccessible(true);
        Object an = h.get(list);
        System.out.println("bar anim " + an + (an == null ? "" : " running " + ((android.animation.ValueAnimator) an).isRunning() + " started " + ((android.animation.ValueAnimator) an).isStarted() + " val " + ((android.animation.ValueAnimator) an).getAnimatedValue() + " scale " + android.animation.ValueAnimator.getDurationScale()));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        System.out.println("bar after " + list.getChildAt(0).getHeight() + " lp " + list.getChildAt(0).getLayoutParams().height + " vis " + bar.getVisibility());
        System.out.println("bar layoutRequested " + list.isLayoutRequested() + " decor " + app.activity().getWindow().getDecorView().isLayoutRequested() + " attached " + list.isAttachedToWindow());
        list.getChildAt(0).requestLayout();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        System.out.println("bar after2 " + list.getChildAt(0).getHeight() + " vis " + bar.getVisibility());
        app.stop();
    }
}
