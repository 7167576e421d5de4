/*
 * Robolectric tests of the offers home, SaleMainFragment hosted in a plain activity. Each test
 * reads the shop names out of the section grids through their adapters and checks which offers
 * show with and without followed banks, and which activities the tiles and links start. Followed
 * banks are set through AppConfig's setAtlUserBank before the fragment is hosted, so its first
 * load already uses them.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditSaleActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.SaleMainFragment;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.data.FavorableGridData;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Offers home (tab main008): SaleMainFragment, hosted here in a bare activity as MainActivity hosts its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OffersHomeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The shop names of a grid, joined by ",". */
    private String shops(String gridId) {
        ListAdapter adapter = ((GridView) app.view(gridId)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is a FavorableGridData, so the name comes from the data, not from the tile
            // view.
            sb.append(i == 0 ? "" : ",").append(((FavorableGridData) adapter.getItem(i)).getShopname());
        }
        return sb.toString();
    }

    @Test
    public void offersOfTheFollowedBanksOnly() {
        // Banks are stored as ids joined by "#", here 21 and 3.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("21#3");
        app.host(new SaleMainFragment());
        // Fetching has_focus ties the test to the followed-banks layout; the other test fetches
        // no_focus.
        app.view("has_focus");
        assertEquals("眉州东坡", shops("favorable_cate_gridview"));
        assertEquals("万达影城", shops("favorable_entertainment_gridview"));
        // no shopping offer of banks 21 or 3: the section is hidden
        assertEquals(View.GONE, app.activity().findViewById(R.id.trade).getVisibility());
        // a tile opens that business's offers
        app.tap("眉州东坡");
        Intent next = app.nextStarted();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped tile passes its business id as the BUSSINESS_ID string extra.
        assertEquals("11", next.getStringExtra("BUSSINESS_ID"));
    }

    @Test
    public void withoutFollowedBanksEveryOfferShowsAndTheLinksWork() {
        app.host(new SaleMainFragment());
        app.view("no_focus");
        // With no followed banks, all three food offers show.
        assertEquals("眉州东坡,COSTA咖啡,海底捞", shops("favorable_cate_gridview"));
        assertEquals("屈臣氏,优衣库", shops("favorable_trade_gridview"));
        app.click("favorable_trade_more");
        Intent more = app.nextStarted();
        assertEquals(CreditSaleActivity.class.getName(), more.getComponent().getClassName());
        // The shopping "more" link opens CreditSaleActivity on top-level category 7, passed as
        // CLASS_LEVLE1_KEY; a -1 result would mean the extra is missing.
        assertEquals(7, more.getIntExtra("CLASS_LEVLE1_KEY", -1));
        // favourites need a login
        app.click("header_right");
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }
}
