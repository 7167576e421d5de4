/*
 * Shows a set of news channels as swipeable pages, with a tab strip and an animated header above
 * them. onCreateView binds the views and builds the animations and per-tab header data in
 * setupAnimations. It then attaches an adapter that makes one FragmentYYNews per channel key and
 * sets up the tab strip. When a tab is selected, its listener stores selectedIndex and plays the
 * icon animation. Each animation stage reads selectedIndex when it ends, so the header changes in
 * steps to whichever tab is current at that moment.
 */
package com.ralbemex.credit;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.FocusCenterTabView;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentYYNewsMain extends Fragment {

    private View colorView, scaleEndView;
    private ImageView bgImage, iconImage;
    private FocusCenterTabView tabView;
    private ViewPager viewPager;
    private AnimationSet iconAnimation;
    private Animation colorAnimation;
    public final int duration = 300;
    /**
     * Starts at 3, the "hot" channel and the matching tab name, and serves as both the initial
     * page and the initial tab. The tab listener updates it, and the animation listeners read it.
     */
    private int selectedIndex = 3;
    // channel keys, in the same order as the tab names
    private String[] channels = new String[]{"lc", "fd", "dk", "hot", "xyk", "gjj", "zx"};

    /**
     * Stays null until setupAnimations fills it; getTab treats that as no tab. Its index order
     * matches channels and the tab names.
     */
    private ArrayList<TabInfo> tabs;

    public FragmentYYNewsMain() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yynewsmain, container, false);
        bindViews(view);
        // Must run before getTab below, because it builds tabs; otherwise the initial header image
        // and icon would stay unset.
        setupAnimations();
        // Uses the child fragment manager so the channel pages are nested under this fragment;
        // getItem builds a new FragmentYYNews for the key at that position.
        FragmentPagerAdapter viewPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return channels.length;
            }

            @Override
            public Fragment getItem(int position) {
                return FragmentYYNews.newInstance(channels[position]);
            }
        };
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(selectedIndex);
        // Matched to channels, bgs, icons and both color arrays by index, so all of them must keep
        // the same length and order.
        String[] tabname = new String[]{"理财", "房产", "贷款", "热点", "信用卡", "公积金", "征信"};
        // The listener stores the index before starting the animation, so the end callbacks look
        // up the newly chosen tab.
        tabView.setup(Arrays.asList(tabname), selectedIndex, new FocusCenterTabView.TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                selectedIndex = index;
                playTabAnimation(index);
            }
        }, viewPager);
        // The first tab is shown directly, without animation.
        TabInfo tab = getTab(selectedIndex);
        if (tab != null) {
            bgImage.setImageResource(tab.getBgRes());
            iconImage.setImageResource(tab.getIconRes());
        }
        return view;
    }

    private void bindViews(View view) {
        tabView = (FocusCenterTabView) view.findViewById(R.id.yynews_tabview);
        bgImage = (ImageView) view.findViewById(R.id.yynews_tab_bg);
        iconImage = (ImageView) view.findViewById(R.id.yynews_tab_icon);
        colorView = view.findViewById(R.id.yynews_tab_colorview);
        scaleEndView = view.findViewById(R.id.yynews_tab_sacleendview);
        viewPager = (ViewPager) view.findViewById(R.id.yynews_main_viewpager);
    }

    private void setupAnimations() {
        // AnimationSet composes its children's transformations, so the two scales multiply. From 0
        // to 300 ms the icon shrinks to 0.1, and fill-after keeps it there. From 300 to 600 ms the
        // second scale goes from 1 to 10, so the product goes from 0.1 back to 1.0 and the icon
        // returns to full size.
        iconAnimation = new AnimationSet(false);
        Animation animation1 = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(duration);
        animation1.setFillAfter(true);
        animation1.setFillBefore(false);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is smallest at this point, so its image is swapped here. This also
                // starts the colored oval growing while the icon grows back.
                TabInfo tab = getTab(selectedIndex);
                if (tab != null) {
                    iconImage.setImageResource(tab.getIconRes());
                    colorView.setBackgroundDrawable(tab.getShape());
                    colorView.startAnimation(colorAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconAnimation.addAnimation(animation1);
        Animation animation2 = new ScaleAnimation(1.0f, 10.0f, 1.0f, 10.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The offset equals the first stage's duration, so this growth begins exactly when the
        // shrink ends.
        animation2.setStartOffset(duration);
        animation2.setDuration(duration);
        animation2.setFillAfter(true);
        animation2.setFillBefore(false);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires at about 600 ms, after the icon is back to full size, and only then
                // replaces the header background.
                TabInfo tab = getTab(selectedIndex);
                if (tab != null) {
                    bgImage.setImageResource(tab.getBgRes());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconAnimation.addAnimation(animation2);
        // Grows colorView from 1% to 400% around its centre over 300 ms. Started from the shrink's
        // end, it runs alongside the icon's regrowth.
        colorAnimation = new ScaleAnimation(0.01f, 4.0f, 0.01f, 4f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        colorAnimation.setDuration(duration);
        colorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TabInfo tab = getTab(selectedIndex);
                if (tab != null) {
                    // No fill-after is set, so colorView returns to normal scale when this ends.
                    // Its oval is cleared, and the translucent tab color is placed on scaleEndView
                    // so it stays visible.
                    colorView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    scaleEndView.setBackgroundColor(tab.getColor3());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tabs = new ArrayList<TabInfo>();

        int[] bgs = new int[]{R.drawable.img_yynews_topbg_licai, R.drawable.img_yynews_topbg_house,
                R.drawable.img_yynews_topbg_loan, R.drawable.img_yynews_topbg_hot,
                R.drawable.img_yynews_topbg_xyk, R.drawable.img_yynews_topbg_gjj,
                R.drawable.img_yynews_topbg_zhengxin};

        int[] icons = new int[]{R.drawable.icon_yynews_top_licai, R.drawable.icon_yynews_top_house,
                R.drawable.icon_yynews_top_loan, R.drawable.icon_yynews_top_hot,
                R.drawable.icon_yynews_top_xyk, R.drawable.icon_yynews_top_gjj,
                R.drawable.icon_yynews_top_zhengxin};
        final String[] colors2 = new String[]{"#f1ae89", "#ffae00", "#de3766", "#ffb007", "#f96b6b", "#59e6ff", "#e876f6"};
        // The same hues as colors2 with an alpha byte of 0x80, about half opacity. These go to
        // scaleEndView, while colors2 fills the oval.
        final String[] colors3 = new String[]{"#80f1ae89", "#80ffae00", "#80de3766", "#80ffb007", "#80f96b6b", "#8059e6ff", "#80e876f6"};
        // The loop is bounded by bgs.length, so icons, colors2 and colors3 need at least that many
        // entries.
        for (int i = 0; i < bgs.length; i++) {
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            shape.getPaint().setColor(Color.parseColor(colors2[i]));
            shape.getPaint().setStyle(Paint.Style.FILL);
            tabs.add(new TabInfo(bgs[i], icons[i], shape, Color.parseColor(colors3[i])));
        }
    }

    private void playTabAnimation(int index) {
        // Clearing first makes a repeated selection restart the set from the beginning instead of
        // continuing a run in progress.
        iconImage.clearAnimation();
        iconImage.startAnimation(iconAnimation);
    }

    /**
     * Returns null when tabs has not been built yet or when index is at or beyond its size.
     */
    private TabInfo getTab(int index) {
        if (tabs != null && index < tabs.size()) {
            return tabs.get(index);
        }
        return null;
    }

    /**
     * Holds one tab's header data: background and icon resource ids, a filled oval in the solid
     * color, and the translucent color.
     */
    private class TabInfo {
        private int bgRes;
        private int iconRes;
        private ShapeDrawable shape;
        private int color;

        public TabInfo(int bgRes, int iconRes, ShapeDrawable shape, int color) {
            this.bgRes = bgRes;
            this.iconRes = iconRes;
            this.shape = shape;
            this.color = color;
        }

        public int getBgRes() {
            return bgRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public ShapeDrawable getShape() {
            return shape;
        }

        /**
         * Returns the colors3 entry that becomes scaleEndView's background.
         */
        public int getColor3() {
            return color;
        }
    }
}
