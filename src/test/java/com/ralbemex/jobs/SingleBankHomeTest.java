/*
 * Robolectric tests open AppStoreBankActivity for bank id 21 and check the city shown, the bank
 * filter popup and the card list, whose length is compared with the server state's card products.
 * The second test picks a city, relaunches the screen so it reads the stored choice, and then
 * checks FragmentApplyCard.sEnabled and the press-back-twice exit. The h1200dp qualifier gives the
 * list room for a full page of rows.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.AppStoreBankActivity;
import com.ralbemex.credit.FragmentApplyCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the single-bank app's card home (AppStoreBankActivity), opened by IntroActivity with the app's bank. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SingleBankHomeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * With headers or footers, ListView wraps its adapter, and the wrapper's count includes them;
     * subtracting leaves only the cards.
     */
    private int cards() {
        ListView list = (ListView) app.view("opencard_list");
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void appBanksCardsInTheDefaultCityThenAllBanks() {
        app.launch(AppStoreBankActivity.class, "BANK_ID", "21");
        // no city chosen yet: Beijing, where cards are applied for inside the app
        assertEquals("北京", app.text("applycard_citylocation"));
        assertFalse(FragmentApplyCard.sEnabled);
        assertEquals("招商银行", app.text("select_bank_btn"));
        // The expected count comes from the bank's entries in the server state, so the test
        // follows the data there rather than a fixed number.
        assertEquals(app.server.getState().findAll("cardproducts", "bankId", "21").size(), cards());
        app.view("招商YOUNG卡（青年版）");

        app.click("select_bank_btn");
        // The filter is a PopupWindow outside the activity's view tree, so it is taken from
        // Robolectric's shadow application and searched through tapIn.
        PopupWindow filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(filter.isShowing());
        app.tapIn(filter.getContentView(), "全部银行");
        assertEquals("全部银行", app.text("select_bank_btn"));
        // the first page of ten
        assertEquals(10, cards());
    }

    @Test
    public void cityWithoutInAppApplicationsAndBackTwiceToExit() {
        // 杭州 picked; the app opened again there
        app.launch(AppStoreBankActivity.class, "BANK_ID", "21");
        assertFalse(FragmentApplyCard.sEnabled);
        app.pickCity("applycard_citylocation", "杭州");
        // A new launch is needed because the city is read when the screen is created; the returned
        // activity receives the key events below.
        AppStoreBankActivity home = app.launch(AppStoreBankActivity.class, "BANK_ID", "21");
        assertEquals("杭州", app.text("applycard_citylocation"));
        assertTrue(FragmentApplyCard.sEnabled);
        // The first back press only shows a toast and keeps the activity; the second finishes it.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
