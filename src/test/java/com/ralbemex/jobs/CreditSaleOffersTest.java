package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditSaleActivity;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Beijing chosen, and the location stand-in's fix near Qianmen, as LocationHelper stores them
        GpsConfig gps = GpsConfig.getInstance(RuntimeEnvironment.getApplication());
        gps.setGdcode("010");
        gps.setCityCode("100");
        gps.setCityName("北京");
        gps.setPosition("39.904989,116.405285");
        gps.setGpsGdcode("010");
        gps.setGpsCity("39.900500,116.402000");
    }

    @After
    public void tearDown() {
        app.stop();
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
        app.launch(CreditSaleActivity.class);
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
    }

    @Test
    public void categoryZoneAndOfferTypeFilters() {
        app.launch(CreditSaleActivity.class);
        filter("全部分类", "美食", "咖啡");
        assertEquals("咖啡时光(正义路店) 420m; 星巴克(东方广场店) 1.2km", shops());
        filter("咖啡", "美食", "全部美食");
        filter("附近", "西城区", "西单");
        assertEquals("必胜客(西单店) 2.6km; 西贝莜面村(西单店) 2.6km", shops());
        // nothing matches: the empty view says so
        filter("全部优惠", "免单", null);
        assertEquals("附近暂无符合条件的优惠", app.text("nodata_hint"));
    }

    @Test
    public void myBanksPreselectedWhenFollowed() {
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("3#16");
        app.launch(CreditSaleActivity.class);
        assertEquals("我的银行", ((TextView) AppDriver.find(app.view("creditsale_filtertab"), "我的银行", false)).getText().toString());
        // 光大 or 交行 offers only
        assertEquals("如家快捷酒店(前门店) 378m; 丽人美发(东单店) 1.8km", shops());
    }
}
