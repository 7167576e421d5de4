/*
 * Checks ShopDetailActivity for business 11. It covers offers ordered by the user's followed bank,
 * the branch chosen by city, the other-branch lists, collect and praise against both the server
 * and CollectDao, and the error dialog and form that post rows to the server's storereports.
 * open() launches the detail screen directly. openFromOffers goes through the home tiles instead,
 * so it uses the city chosen on MainActivity and needs MainActivity to be showing first.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.EnjoyFavorableActivity;
import com.ralbemex.credit.LBSMapActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.database.CollectDao;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Merchant offer detail: ShopDetailActivity (+OtherShopActivity), as opened from an offers-home tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MerchantOfferDetailTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void open() {
        app.launch(ShopDetailActivity.class, "BUSSINESS_ID", "11", "SHOP_NAME", "眉州东坡");
    }

    /** From the home screen: 享优惠, then the business's tile. */
    private void openFromOffers() {
        // opens returns the tile's intent without following it, and launch then starts it, so the
        // next opens runs on the offers screen.
        app.launch(app.opens("享优惠", EnjoyFavorableActivity.class));
        app.launch(app.opens("眉州东坡", ShopDetailActivity.class));
    }

    @Test
    public void branchOffersWithTheFollowedBankFirstAndOtherBranches() {
        // The followed bank is set before launch, so its offer is the first one shown on the
        // detail screen.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("3");
        app.launch(MainActivity.class);
        openFromOffers();
        // the app's default city, 北京: the business's branch there nearest to the user
        assertEquals("眉州东坡（国贸店）", app.text("detail_top_title1"));
        assertEquals("光大卡周三8折", app.text("detail_bank_msg_title"));
        // view fails if no tab with this label exists, so this checks that both bank tabs are
        // present.
        app.view("光大银行");
        app.tap("招商银行"); // the tab around the label takes the tap
        assertEquals("招行卡满300立减150", app.text("detail_bank_msg_title"));
        assertEquals("全部分店(3)", app.text("detail_other_title"));
        // The header counts all three branches while the list shows just one row.
        assertEquals(1, ((ListView) app.view("shop_detail_othershop_list")).getAdapter().getCount());
        // the address opens the route to the branch
        assertEquals("北京市朝阳区建国门外大街1号国贸商城B1",
                app.opens("shop_detail_address1", LBSMapActivity.class).getStringExtra("SHOP_ADDRESS"));
        app.click("detail_other");
        app.follow();
        assertEquals(2, ((ListView) app.view("other_shop_list")).getAdapter().getCount() - 1);

        // 上海 picked: the branch there
        app.launch(MainActivity.class);
        // pickCity changes the home screen's city, and the next openFromOffers then shows that
        // city's branch and address.
        app.pickCity("main_citylocation", "上海");
        openFromOffers();
        assertEquals("眉州东坡（浦东店）", app.text("detail_top_title1"));
        assertEquals("上海市浦东新区世纪大道88号", app.text("shop_detail_address1"));
    }

    @Test
    public void collectAndPraiseNeedLoginAndReachTheServer() {
        open();
        app.click("shop_detail_bottom_collect_btn");
        // Without a session, collecting opens LoginActivity and nothing is stored.
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        SeedUser.signIn(app);
        app.click("shop_detail_bottom_collect_btn"); // the sign-in brought in the account's stores, 101 among them: uncollected first
        app.click("shop_detail_bottom_collect_btn");
        // settle waits for the server's reply, which is what shows the toast.
        app.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A collect is stored both in the local CollectDao and in the account's stores on the
        // server.
        assertTrue(CollectDao.getInstance(app.activity()).hasStore("101"));
        JSONObject user = app.server.getState().user("13800138000");
        assertTrue(user.getJSONArray("stores").contains("101"));
        app.click("shop_detail_bottom_collect_btn");
        app.settle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertFalse(user.getJSONArray("stores").contains("101"));

        app.click("shop_detail_bottom_good_btn");
        app.settle();
        // A praise adds one row to the server's praises table.
        assertEquals(1, app.server.getState().rows("praises").size());
        // opened again, the server says it was praised: a second praise is refused on the spot
        open();
        app.click("shop_detail_bottom_good_btn");
        assertEquals("您已经点过一次赞了哦", ShadowToast.getTextOfLatestToast());
        // The refusal happens on the device without a request, so the row count stays at one.
        assertEquals(1, app.server.getState().rows("praises").size());
    }

    @Test
    public void bottomBarPraisesAndCollects() {
        SeedUser.signIn(app);
        open();
        // The second set of bottom buttons drives the same praise and collect flow as the first.
        app.click("shop_detail_bottom_good_btn2");
        app.settle();
        assertEquals(1, app.server.getState().rows("praises").size());
        app.click("shop_detail_bottom_collect_btn2");
        app.settle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast()); // the account's stores hold 101
        app.click("shop_detail_bottom_collect_btn2");
        app.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(CollectDao.getInstance(app.activity()).hasStore("101"));
    }

    @Test
    public void wrongPhoneReportIsStored() {
        open();
        app.click("errorinfo_correction");
        Dialog types = ShadowDialog.getLatestDialog();
        // Choosing the phone option opens a confirm dialog, which is now the latest dialog.
        types.findViewById(R.id.shoperror_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shoperror_sure).performClick();
        app.settle();
        assertEquals("提交成功，感谢您对广大消费者提供准确的信息！", ShadowToast.getTextOfLatestToast());
        JSONObject report = app.server.getState().rows("storereports").get(0);
        assertEquals("101", report.getString("storeId"));
        // The phone option posts errorType "2" for store 101.
        assertEquals("2", report.getString("errorType"));
    }

    @Test
    public void correctionFormSendsTheTypedPhoneAndActivityTime() {
        open();
        app.click("errorinfo_correction");
        // clickInDialog takes the view id here, and follow moves onto the correction form it
        // starts.
        app.clickInDialog("shoperror_modify");
        app.follow();
        app.type("shoperror_shop_name", "眉州东坡（国贸店）");
        app.type("shoperror_shop_phone", "010-65051234");
        app.type("shoperror_shop_time", "2026.01.01-2026.12.31");
        app.click("shoperror_btn_submit");
        app.settle();
        JSONObject report = app.server.getState().rows("storereports").get(0);
        // The form posts errorType "5" together with the typed phone and activity time.
        assertEquals("5", report.getString("errorType"));
        assertEquals("010-65051234", report.getString("phone"));
        assertEquals("2026.01.01-2026.12.31", report.getString("activityTime"));
    }
}
