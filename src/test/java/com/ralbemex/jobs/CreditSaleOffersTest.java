package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.ralbemex.AppDriver;
import com.ralbemex.adapter.BankSaleAdapter2;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditSaleActivity;
import com.ralbemex.credit.EnjoyFavorableActivity;
import com.ralbemex.credit.LBSMapActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.SearchResultActivity;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.ui.DownMenuBar;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Card offers near me: CreditSaleActivity's list page searches the offer shops (AMap cloud
 * stand-in) around the GPS fix, narrowed by the bank, category, area and offer-type filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreditSaleOffersTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // the device near Qianmen; the city is the app's default, 北京
        System.setProperty(AMapLocationClient.SETTING, "39.900500,116.402000");
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.SETTING);
        app.stop();
    }

    /** From the app's start: 享优惠, then 刷卡优惠. */
    private void open() {
        app.launch(MainActivity.class);
        app.launch(app.opens("享优惠", EnjoyFavorableActivity.class));
        app.launch(app.opens("刷卡优惠", CreditSaleActivity.class));
    }

    /** Opens a filter tab and picks a menu entry and then (when given) one of its items. */
    private void filter(String tab, String menu, String item) {
        app.tapIn(app.view("creditsale_filtertab"), tab);
        View popup = app.popup();
        app.tapIn(popup, menu);
        if (item != null) {
            app.tapIn(((ViewGroup) AppDriver.find(popup, menu, false).getParent().getParent().getParent()).getChildAt(1), item);
        }
    }

    /** "name distance" of the shops listed. */
    private String shops() {
        StringBuilder sb = new StringBuilder();
        ViewGroup list = (ViewGroup) app.view("lbslist_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.poilist_name);
            if (name != null && list.getChildAt(i).isShown()) {
                sb.append(sb.length() == 0 ? "" : "; ").append(name.getText()).append(' ')
                        .append(((TextView) list.getChildAt(i).findViewById(R.id.poilist_distance)).getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void offersNearMeByDistanceAndBank() {
        open();
        assertEquals("北京", app.text("creditsale_back"));
        // each shop lists its banks' offers
        View first = (View) app.view("全聚德(前门店)").getParent().getParent();
        assertEquals("招行信用卡满300减50", ((TextView) AppDriver.find(first, "招行信用卡满300减50", false)).getText().toString());
        assertNotNull(AppDriver.find(first, "中信信用卡满300减50", false));

        filter("银行", "全部银行", "招商银行");
        assertEquals("全聚德(前门店) <100m; 咖啡时光(正义路店) 420m; 东方新天地影城 1.3km; 西单大悦城 2.8km; "
                + "金融街洲际酒店 3.7km", shops());
        // within 500 m of me, still 招行 only
        filter("附近", "附近", "500米");
        assertEquals("全聚德(前门店) <100m; 咖啡时光(正义路店) 420m", shops());
        // a shop shows its bank offers and address, which opens the route to it
        app.launch(app.opens("咖啡时光(正义路店)", ShopDetailActivity.class));
        assertEquals("招行信用卡咖啡8折", app.text("detail_bank_msg_title"));
        assertEquals("东城区正义路2号", app.text("shop_detail_address1"));
        assertEquals("39.90410,116.40350", app.opens("shop_detail_address1", LBSMapActivity.class).getStringExtra("GPS_VALUE"));
    }

    @Test
    public void categoryZoneAndOfferTypeFilters() {
        open();
        filter("全部分类", "美食", "咖啡");
        assertEquals("咖啡时光(正义路店) 420m; 星巴克(东方广场店) 1.2km", shops());
        filter("咖啡", "美食", "全部美食");
        filter("附近", "西城区", "西单");
        assertEquals("必胜客(西单店) 2.6km; 西贝莜面村(西单店) 2.6km", shops());
        // nothing matches: the empty view says so
        filter("全部优惠", "免单", null);
        assertEquals("附近暂无符合条件的优惠", app.text("nodata_hint"));
        // the search finds the city's offer shops by name
        app.launch(app.opens("creditsale_search", SearchResultActivity.class));
        app.type("search_result_input", "咖啡");
        app.click("search_pop_search");
        ListView found = (ListView) app.view("search_result_list");
        assertEquals("咖啡时光(正义路店)", ((TextView) found.getChildAt(0).findViewById(R.id.poilist_name)).getText().toString());
        assertEquals("COSTA咖啡（三里屯店）", ((TextView) found.getChildAt(1).findViewById(R.id.poilist_name)).getText().toString());
    }

    @Test
    public void myBanksPreselectedWhenFollowed() {
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("3#16");
        open();
        assertEquals("我的银行", ((TextView) AppDriver.find(app.view("creditsale_filtertab"), "我的银行", false)).getText().toString());
        // 光大 or 交行 offers only
        assertEquals("如家快捷酒店(前门店) 378m; 丽人美发(东单店) 1.8km", shops());
    }

    @Test
    public void aSecondFilterTabOpensItsOwnPopupOverTheFirst() {
        open();
        app.tapIn(app.view("creditsale_filtertab"), "银行");
        assertNotNull(AppDriver.find(app.popup(), "全部银行", false));
        // switching to the category tab while the bank popup shows leaves the category popup open
        app.tapIn(app.view("creditsale_filtertab"), "全部分类");
        assertTrue("the category popup shows", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNotNull(AppDriver.find(app.popup(), "美食", false));
        assertNull(AppDriver.find(app.popup(), "全部银行", false));
        assertTrue(((DownMenuBar) AppDriver.find(app.view("creditsale_filtertab"), "全部分类", false)
                .getParent().getParent()).isChecked());
    }

    @Test
    public void aShopsRecycledOfferRowShowsItsNewOffer() {
        open();
        View shop = (View) app.view("全聚德(前门店)").getParent().getParent();
        ListView offers = (ListView) shop.findViewById(R.id.poilist_bksale);
        BankSaleAdapter2 adapter = (BankSaleAdapter2) offers.getAdapter();
        View first = offers.getChildAt(0);
        View second = offers.getChildAt(1);
        // the two offer rows are reused for each other's offers, as a list does when it scrolls
        adapter.getView(0, second, offers);
        adapter.getView(1, first, offers);
        assertEquals("中信信用卡满300减50", ((TextView) first.findViewById(R.id.banksale_item_content)).getText().toString());
        assertEquals("招行信用卡满300减50", ((TextView) second.findViewById(R.id.banksale_item_content)).getText().toString());
    }

    @Test
    public void theShownPageRestsInPlace() {
        open();
        View page = app.view("lbslist_list");
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        assertTrue("the page has a height", page.getHeight() > 0);
        assertEquals(0f, page.getTranslationY(), 0f);
    }
}
