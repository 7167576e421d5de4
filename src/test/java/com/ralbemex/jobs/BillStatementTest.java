/*
 * Checks the spending-by-category fragment. A bank 21 card is seeded and only its billid goes into
 * the fragment's arguments. The fragment is added to a bare FragmentActivity, and after the
 * request settles the expandable list holds one group per statement month, each with totals by
 * category.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentBillStatement;
import com.ralbemex.data.BillStatementData;
import com.ralbemex.data.BillStatementItemData;
import com.ralbemex.data.CardData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18b (nothing in the app hosts FragmentBillStatement; CardDetailActivity uses
 * NewFragmentBillStatement): a card's spending by category for each statement month. The
 * fragment is put in a plain activity with the card under card_info_key.
 */
@RunWith(RobolectricTestRunner.class)
public class BillStatementTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void monthlySpendingByCategory() {
        JSONObject seeded = BillsTabTest.seedCard(app, "21", "5674");
        CardData card = new CardData();
        // The fragment finds the card by the billid that seedCard copied from the server's row id.
        card.setBillid(seeded.getString("billid"));
        card.setImporttype("0");
        FragmentBillStatement fragment = new FragmentBillStatement();
        Bundle args = new Bundle();
        // putParcelable requires CardData to be Parcelable; the key must be card_info_key, the one
        // the fragment reads.
        args.putParcelable("card_info_key", card);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment straight away, so its view exists before settle runs the
        // request.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The list is filled only after the request completes.
        app.settle();

        ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(R.id.fragment_billstatement_list);
        // Three statement months come back for the card.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // Group 0 is the latest statement, which holds the 500.00 seeded before it.
        BillStatementData last = (BillStatementData) list.getExpandableListAdapter().getGroup(0);
        assertEquals("500.00", last.getTotalMoney());
        BillStatementItemData online = last.getTypeList().get(0);
        assertEquals("网购", online.getTypeName());
        assertEquals("4", online.getTypeId());
        // Its only category is online shopping with type id "4", and that category holds all
        // 500.00.
        assertEquals("500.00", online.getMoney());
    }
}
