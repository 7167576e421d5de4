/*
 * Checks the bank list of the bill import. The row count must match the banks in the server's
 * bank-config document. A tap starts the online-banking import for that bank, and the FAQ link
 * opens the question list. The second test stacks a net-only instance on top of a normal one. A
 * single ADDCREDITCARD_SHOULDFINISH broadcast then closes both instances.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.BankListActivity;
import com.ralbemex.credit.EbankImportActivity;
import com.ralbemex.credit.ImportFAQListActivity;
import com.ralbemex.data.SupportBankData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: the bank list of the bill import (BankListActivity): a bank leads to its online-banking import. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BillImportBankListTest {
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
    public void bankListLeadsToTheBanksOnlineBankingImport() {
        app.launch(BankListActivity.class);
        ListView list = (ListView) app.view("supermarket_list");
        // Header and footer views are taken off, so only bank rows are compared with the config.
        int banks = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(app.server.getState().doc("bank-config").getJSONArray("banks").size(), banks);
        app.tap("光大银行");
        Intent ebank = app.nextStarted();
        assertEquals(EbankImportActivity.class.getName(), ebank.getComponent().getClassName());
        // The bank id travels inside the Serializable SupportBankData extra, not as its own extra.
        assertEquals("3", ((SupportBankData) ebank.getSerializableExtra("SupportBankData")).getBankId());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(ebank.getBooleanExtra(BankListActivity.EXTRA_FROM_CARD_LIMIT, true));
        app.click("常见问题");
        assertEquals(ImportFAQListActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void onlyBanksModeAndTheCardAddedBroadcastClosesIt() {
        Activity banks = app.launch(BankListActivity.class);
        // The second instance is launched on top with EXTRA_ONLY_SHOW_NET, and the checks that
        // follow read this top screen.
        app.launch(new Intent(banks, BankListActivity.class).putExtra(BankListActivity.EXTRA_ONLY_SHOW_NET, true));
        app.view("招商银行");
        // In net-only mode the email import option is hidden.
        assertFalse(app.shows("用邮箱导入账单"));
        banks.sendBroadcast(new Intent("ADDCREDITCARD_SHOULDFINISH"));
        app.settle();
        assertTrue(banks.isFinishing());
        // Both instances are finishing after one broadcast, so each of them was listening for it.
        assertTrue(app.activity().isFinishing());
    }
}
