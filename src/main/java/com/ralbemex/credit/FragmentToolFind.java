/*
 * Builds a discovery page: a pull-to-refresh list of articles whose header holds a banner pager
 * with dot indicators and a grid of article categories. Each onCreateView restarts the list's
 * refresh, and onRefresh, the only caller of loadData, sends two requests that share one header
 * map. The XML response is parsed into category and article items that refill typeItems and
 * articleItems and feed the two adapters. The JSON response becomes the banner pages and dots. The
 * root view is built once and reused, so views and adapters outlive view recreation. Callbacks
 * that touch the UI check isAdded, either directly or through showBanner.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.ArticleAdapter2;
import com.ralbemex.adapter.ArticleClassAdapter;
import com.ralbemex.adapter.BannerPagerAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.data.ToolQuickItemData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//发现
public class FragmentToolFind extends Fragment implements XListView.XListViewListener {
    /**
     * Inflated on the first onCreateView and kept, so later calls reuse it with its list, header
     * and adapters instead of inflating again.
     */
    private View rootView;
    private NewLooperPager banner;
    private BannerPagerAdapter bannerAdapter;//广告
    LinearLayout bannerDots;

    private XListView listView;
    /**
     * Set on each onCreateView and used by showBanner to build BannerPagerAdapter.
     */
    private LayoutInflater inflater;
    private View headerView;
    private InnerGridView classGrid;
    private ArticleClassAdapter classAdapter;
    private ArticleAdapter2 articleAdapter;

    /**
     * Both lists are created once in onCreate. Each article success clears them, refills them, and
     * hands these same list objects to the adapters.
     */
    private ArrayList<ToolQuickItemData> typeItems;
    private ArrayList<ToolQuickItemData> articleItems;
    /**
     * False from the start of a refresh until the article request ends with success, error or
     * failure. The banner request never changes it.
     */
    private boolean dataLoaded = false;
    private final int maxItems = 5;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeItems = new ArrayList<ToolQuickItemData>();
        articleItems = new ArrayList<ToolQuickItemData>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_toolfind, null);
            initViews(rootView,inflater);
        }
        // A reused rootView may still sit in an earlier container, and a view can have only one
        // parent, so it is detached before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        this.inflater = inflater;
        // Stopping and then starting resets the list's refresh state on every view creation.
        // onRefresh is the listener that initViews registers on this list.
        listView.stopRefresh();
        listView.startRefresh();
        return rootView;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again after the article request has ended, any refresh indicator
        // left running is stopped. listView is null only before the first onCreateView.
        if (!hidden && dataLoaded && listView != null) {
            listView.stopRefresh();
        }
    }
    private void initViews(View contentView,LayoutInflater inflater){
        contentView.findViewById(R.id.header_back).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.header_title)).setText("发现");
        listView = (XListView) contentView.findViewById(R.id.find_list);
        headerView = inflater.inflate(R.layout.toolfind_header, null);
        // The header stays hidden until an article response succeeds.
        headerView.setVisibility(View.GONE);
        banner = (NewLooperPager) headerView.findViewById(R.id.find_banner_pagger);
        bannerDots = (LinearLayout) headerView.findViewById(R.id.find_banner_dots);
        classGrid = (InnerGridView) headerView.findViewById(R.id.find_class_gridview);
        classAdapter = new ArticleClassAdapter(getActivity());
        classGrid.setAdapter(classAdapter);
        listView.addHeaderView(headerView);
        articleAdapter = new ArticleAdapter2(getActivity());
        listView.setAdapter(articleAdapter);
        listView.setXListViewListener(this);
    }
    /**
     * Does nothing for a null or empty list, or when the fragment is detached. Otherwise it
     * rebuilds one dot per banner, with the first selected, and creates a new adapter each time.
     * pad is 5 dp in pixels, for example 10 px at density 2.0, used as left padding on every dot
     * but the first.
     */
    private void showBanner(ArrayList<MainQuickNewData> arrayList){
        if (arrayList != null && arrayList.size() >= 1) {
            if (!isAdded()) {
                return;
            }
            int pad = (int) (5.0f * getResources().getDisplayMetrics().density);
            bannerDots.removeAllViews();
            for (int i = 0; i < arrayList.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                if (i == 0) {
                    imageView.setImageResource(R.drawable.guide_pot_sel);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    imageView.setImageResource(R.drawable.guide_pot_nor);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setPadding(pad, 0, 0, 0);
                }
                bannerDots.addView(imageView);
            }
            // A single banner gets no dot row.
            if (bannerDots.getChildCount() <= 1) {
                bannerDots.setVisibility(View.GONE);
            } else {
                bannerDots.setVisibility(View.VISIBLE);
            }
            bannerAdapter = new BannerPagerAdapter(inflater);
            bannerAdapter.setBanners(arrayList);
            banner.setAdapter(bannerAdapter);
            bannerAdapter.notifyDataSetChanged();
            // The page listener is attached only when there is more than one page, so a lone
            // banner never changes dots.
            if (bannerAdapter.getCount() > 1) {
                banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The modulo maps any pager position to a dot: with 3 banners, position 7
                        // selects dot 1 and position 3 selects dot 0.
                        int itemIndex = position % (bannerAdapter.getCount());
                        for (int i = 0; i < bannerDots.getChildCount(); i++) {
                            ImageView imageView = (ImageView) (bannerDots.getChildAt(i));
                            if (i == itemIndex) {
                                imageView.setImageResource(R.drawable.guide_pot_sel);
                            } else {
                                imageView.setImageResource(R.drawable.guide_pot_nor);
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        }
    }
    @Override
    public void onRefresh() {
        // dataLoaded is cleared first, so onHiddenChanged does not stop the indicator while the
        // new article request is pending.
        dataLoaded = false;
        loadData();
    }

    @Override
    public void onLoadMore() {

    }
    /**
     * Returns at once when the fragment is detached, and with a toast when there is no network.
     * Otherwise it starts the article request and then the banner request.
     */
    private void loadData() {
        if (!isAdded()) {
            return;
        }
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = AppConfig.getInstance(getActivity()).getToolArticleUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        headers.put("bversion","1");
        // toolid is the APPMGR meta-data value minus 30000, sent as text: 30012 gives "12", and 0
        // gives "-30000".
        headers.put("toolid",""+(Utility.getMetaDataIntOrDefault(getContext(),"APPMGR",0)-30000));
        new BaseRequest.Builder().setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<XmlHelperData>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Callbacks may arrive after the fragment is detached, so the UI work and
                        // dataLoaded are both skipped then.
                        if (isAdded()){
                            dataLoaded = true;
                            listView.stopRefresh();
                            Toast.makeText(getActivity(), R.string.friendly_error_toast, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(XmlHelperData data) {
                        if (!isAdded()) {
                            return;
                        }
                        // The header is shown and the indicator stopped before parsing, so both
                        // happen even if the XML later proves bad.
                        headerView.setVisibility(View.VISIBLE);
                        dataLoaded = true;
                        listView.stopRefresh();
                        // Clearing first makes each refresh replace the previous items instead of
                        // appending to them.
                        typeItems.clear();
                        articleItems.clear();
                        XmlPullParser parser = data.getParser();
                        try {
                            int event = parser.getEventType();
                            ToolQuickItemData quickItemData;
                            // Walks the whole document. Only start tags named TypeItem or
                            // ArticleItem create items, each built from attributes read with no
                            // namespace, and an absent attribute yields null. All other events are
                            // skipped, so nesting depth does not matter.
                            while (event != XmlPullParser.END_DOCUMENT) {
                                switch (event) {
                                    case XmlPullParser.START_TAG:
                                        String tagName = parser.getName();
                                        if ("TypeItem".equals(tagName)) {
                                            quickItemData = new ToolQuickItemData();
                                            quickItemData.setTitle(parser.getAttributeValue(null, "typename"));
                                            quickItemData.setPic(parser.getAttributeValue(null, "typelogo"));
                                            // typeid becomes the category item's target.
                                            quickItemData.setTarget(parser.getAttributeValue(null, "typeid"));
                                            typeItems.add(quickItemData);
                                        }else if ("ArticleItem".equals(tagName)) {
                                            quickItemData = new ToolQuickItemData();
                                            quickItemData.setTitle(parser.getAttributeValue(null, "articletitle"));
                                            quickItemData.setSubTitle(parser.getAttributeValue(null, "articlesubtitle"));
                                            quickItemData.setPic(parser.getAttributeValue(null, "articlepic"));
                                            // The article's target is read from the attribute
                                            // spelled artitleurl.
                                            quickItemData.setTarget(parser.getAttributeValue(null, "artitleurl"));
                                            articleItems.add(quickItemData);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                event = parser.next();
                            }
                        } catch (Exception e) {
                            // A parse error ends the loop with a toast. This runs only while the
                            // fragment is attached, as checked above.
                            Toast.makeText(getActivity(), R.string.friendly_error_toast, Toast.LENGTH_SHORT).show();
                        }
                        // What was parsed before a failure is shown too.
                        classAdapter.setArticles(typeItems);
                        classAdapter.notifyDataSetChanged();
                        articleAdapter.setArticles(articleItems);
                        articleAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (isAdded()){
                            dataLoaded = true;
                            listView.stopRefresh();
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The banner request reuses the same headers map, including bversion and toolid.
        String urlBanner = AppConfig.getInstance(getActivity()).getListBannerUrl();
        new BaseRequest.Builder().setUrl(urlBanner)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (isAdded()) {
                            // This shows the exception's own text, unlike the article request's
                            // fixed message.
                            Toast.makeText(getActivity(),e.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        // The data field is parsed as a list of MainQuickNewData. Only a non-empty
                        // list reaches showBanner, which does its own isAdded check, so an empty
                        // list leaves the current banner unchanged.
                        List<MainQuickNewData> dlist = JSON.parseArray(Utility.getJsonString(response, "data"), MainQuickNewData.class);
                        if (Utility.isNonEmpty(dlist)){
                            ArrayList<MainQuickNewData> banners = new ArrayList<>();
                            banners.addAll(dlist);
                            showBanner(banners);
                        }
                    }

                    // A banner failure changes nothing and shows no message.
                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
    }
}
