/*
 * Supplies ViewPager banner pages from a MainQuickNewData list set through setBanners. Each page
 * shows either a bundled drawable whose resource id is embedded in the picture URL or a remotely
 * loaded image, and a tap opens the banner through Utility.openPageByType. Whenever banners exist,
 * getItemPosition returns POSITION_NONE so that notifyDataSetChanged rebuilds every page.
 */
package com.ralbemex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    ArrayList<MainQuickNewData> banners = new ArrayList<MainQuickNewData>();

    public BannerPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * A null list is ignored and the current banners stay. The pager only redraws after
     * notifyDataSetChanged is called.
     */
    public void setBanners(List<MainQuickNewData> datas) {
        if (datas != null) {
            banners.clear();
            banners.addAll(datas);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        if (getCount() > 0) {
            // -2 is PagerAdapter.POSITION_NONE, which makes the pager destroy and re-create each
            // page instead of keeping stale views.
            return -2;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = null;
        // Returns null without adding a view when the position is out of range or no inflater was
        // given.
        if (position >= getCount()) {
            return convertView;
        }
        if (inflater == null) {
            return convertView;
        }

        convertView = inflater.inflate(R.layout.voucher_banner, container, false);
        ImageView image = (ImageView) convertView.findViewById(R.id.voucher_banner_img);
        final MainQuickNewData banner = banners.get(position);

        // When the URL contains the marker, the marker is stripped and the rest is parsed as a
        // resource id; if parsing fails, the default big rectangle drawable is shown.
        if (banner.getPicUrl().contains("local.ralbemex.img")) {
            int resid = R.drawable.loading_defaul_rect_big;
            try {
                resid = Integer.valueOf(banner.getPicUrl().replaceAll("local.ralbemex.img", ""));
            } catch (Exception e) {
            }
            image.setImageResource(resid);
        } else {
            Utility.displayImageChecked(inflater.getContext(), image, banner.getPicUrl(), R.drawable.loading_defaul_rect_big, null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utility.openPageByType(inflater.getContext(), banner.getType(), banner.getActionType(), banner.getTitle(), banner.getParam01(),
                        banner.getParam02());
            }
        });
        // The page is added here, and destroyItem removes that same view; isViewFromObject depends
        // on the returned object being this view.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View convertview, Object object) {
        return object == convertview;
    }

}
