package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentVoucher;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Voucher / offer hub: FragmentVoucher (nothing in the tree opens it, so the test hosts it in a
 * plain FragmentActivity), with getVoucherUrl's nearby offers. Its header entries (getQuickEnterUrl) are
 * not checked: QuickEnterRequest queues VoucherQuickEnterDao's deletes on the DAO's executor and then
 * inserts at once, so the deletes may remove the rows just stored.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherHubTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.SETTING);
        app.stop();
    }

    /** The shop names of the offer rows, joined by ",". */
    private String shops() {
        ListView list = (ListView) app.view("voucher_list");
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            sb.append(sb.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.voucher_item_shopname)).getText());
        }
        return sb.toString();
    }

    @Test
    public void nearbyOffersFollowedBankFirstAndPaged() throws Exception {
        // the app started at 国贸, in its default city 北京
        System.setProperty(AMapLocationClient.SETTING, "39.9087,116.4600");
        app.launch(MainActivity.class);
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("3");
        app.host(new FragmentVoucher());
        assertEquals("眉州东坡（国贸店）,万达影城（CBD店）,COSTA咖啡（三里屯店）,丽人美发(东单店),东单体育中心健身馆", shops());
        ListView list = (ListView) app.view("voucher_list");
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // the followed bank's offer is named first
        assertEquals("光大  满300立减150", ((TextView) first.findViewById(R.id.voucher_item_title)).getText());
        // scrolling to the end brings page 2: the next five nearest
        list.setSelection(list.getCount() - 1);
        app.settle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.settle();
        assertEquals(10, shops().split(",").length);
        assertTrue(shops().endsWith("北京APM购物中心,海底捞火锅(王府井店),庆丰包子铺(前门东大街店)"));
    }

    @Test
    public void failureShowsTheRetryView() {
        app.server.stop();
        app.host(new FragmentVoucher());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("出问题啦:"));
        assertEquals(View.VISIBLE, app.view("voucher_nodata").getVisibility());
    }
}
