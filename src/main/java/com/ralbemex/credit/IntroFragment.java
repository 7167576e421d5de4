/*
 * Guide screen of swipeable pages from IntroPagerAdapter, with one indicator dot per page and a
 * begin button that appears only on the last page. The page-change listener keeps the dots and the
 * button in step with the selected page. The begin button forwards its click to the listener given
 * through setOnStartClickListener. Because that listener is read at click time and null-checked,
 * it can be set either before or after the view is created.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.adapter.IntroPagerAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.util.Utility;

public class IntroFragment extends Fragment {

    private ViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    private View.OnClickListener clickListener;

    public void setOnStartClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_intro, container, false);
        viewPager = (ViewPager) mainView.findViewById(R.id.gallery);
        final LinearLayout dotLayout = (LinearLayout) mainView.findViewById(R.id.bottom_dot);
        final Button beginButton = (Button) mainView.findViewById(R.id.intro_begin);
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener set does nothing.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        pagerAdapter = new IntroPagerAdapter(inflater);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new IntroPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int dotCount = dotLayout.getChildCount();
                // There is one dot per page, so with four pages the button shows only at position
                // 3 and hides again when the user swipes back.
                if (dotCount - 1 == position) {
                    beginButton.setVisibility(View.VISIBLE);
                } else {
                    beginButton.setVisibility(View.GONE);
                }
                // Exactly the dot whose index equals the selected position gets the selected
                // drawable; all other dots get the normal one.
                for (int i = 0; i < dotCount; i++) {
                    ImageView child = (ImageView) dotLayout.getChildAt(i);
                    if (i == position) {
                        child.setImageResource(R.drawable.intro_guide_selected);
                    } else {
                        child.setImageResource(R.drawable.intro_guide_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //底部导航点
        float dpSize = 20.0F;
        // Each dot is a square 20 dp on each side, converted to pixels for this device.
        int size = Utility.dpToPx(getActivity(), dpSize);
        // Dots are created from the adapter's page count, which keeps the last-page check above
        // consistent.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.CENTER);
            // Dot 0 starts selected so that it matches the first page before any page change is
            // reported.
            if (i == 0) {
                img.setImageResource(R.drawable.intro_guide_selected);
            } else {
                img.setImageResource(R.drawable.intro_guide_normal);
            }
            dotLayout.addView(img, size, size);
        }
        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private class IntroPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            int currentItem = viewPager.getCurrentItem();
            int pageId = page.getId();
            if (pageId != currentItem) {

            }
        }
    }
}
