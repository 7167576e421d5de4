/*
 * Checks the bill manager screen and its skin picker. setUp signs in and seeds one card, so the
 * manager has a card row under its header. The skin id lives in AppConfig. It starts at 5 when
 * nothing has been chosen. Picking a skin stores the new id, moves the tick, and changes the image
 * the manager shows.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BillSkinActivity;
import com.ralbemex.credit.CardBillMangerActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Jobs 8 and 10: the bill manager (CardBillMangerActivity hosting FragmentCard with its header) and the bill skin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BillManagerTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        BillsTabTest.seedCard(app, "21", "5674");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private static int shownSkin(Activity manager) {
        // The Robolectric shadow of the drawable tells which resource it was built from, and that
        // is compared with R.drawable ids.
        return Shadows.shadowOf(((ImageView) manager.findViewById(R.id.skin_img)).getDrawable()).getCreatedFromResId();
    }

    /** The names of the skins ticked on the skin screen. */
    private String ticked() {
        android.widget.GridView grid = (android.widget.GridView) app.view("skin_grid");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.selected_img).getVisibility() == android.view.View.VISIBLE) {
                sb.append(((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.name)).getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void billManagerListsTheCardsUnderItsOwnHeader() {
        Activity manager = app.launch(CardBillMangerActivity.class);
        assertEquals("信用卡账单", app.text("header_title"));
        assertEquals("5674", app.text("card_item_cardnum"));
        assertEquals("500.00", app.text("card_item_paymentvalue"));
        // no skin chosen yet: the default one (5) is stored and shown
        assertEquals(5, AppConfig.getInstance(RuntimeEnvironment.getApplication()).getBillSkinId());
        // The image shows the drawable that matches the stored id.
        assertEquals(R.drawable.skin5, shownSkin(manager));
        app.click("header_back");
        // The back button finishes the manager.
        assertTrue(manager.isFinishing());
    }

    @Test
    public void chosenBillSkinIsStoredAndShownBehindTheCards() {
        Activity manager = app.launch(CardBillMangerActivity.class);
        app.click("card_collect_headerbg");
        assertEquals(BillSkinActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // nextStarted returns only the intent, so the skin screen is launched here with the
        // manager as its context.
        app.launch(new android.content.Intent(manager, BillSkinActivity.class));
        // the stored skin, at first the default one, is ticked
        assertEquals("麋鹿物语", ticked());
        app.tap("荷塘月色");
        // The tapped skin's id, 2, is stored at once.
        assertEquals(2, AppConfig.getInstance(RuntimeEnvironment.getApplication()).getBillSkinId());
        assertEquals("荷塘月色", ticked());
        // The manager already open now shows skin2 without being launched again.
        assertEquals(R.drawable.skin2, shownSkin(manager));
    }
}
