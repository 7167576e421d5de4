package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditInfoLoginActivity;
import com.ralbemex.credit.FragmentCIAccountList;
import com.ralbemex.credit.FragmentCIDealAfterApply;
import com.ralbemex.credit.FragmentCILogin;
import com.ralbemex.credit.FragmentCIMain;
import com.ralbemex.credit.FragmentCreditInfo;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11b (nothing in the app hosts FragmentCreditInfo): the older credit-info entry picks its page
 * from the login state and the stored credit-info status. The fragment is put in a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditInfoEntryTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The page FragmentCreditInfo shows for a status (null: signed out), in a fresh host. */
    private Fragment pageFor(Integer status) {
        if (status != null) {
            SeedUser.signIn(app);
            AppConfig.getInstance(RuntimeEnvironment.getApplication()).setCreditInfoStatus(status);
        }
        FragmentActivity host = app.launch(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentCreditInfo()).commitNow();
        app.settle();
        System.out.println("TIMING " + status + " " + System.currentTimeMillis());
        return host.getSupportFragmentManager().findFragmentById(R.id.credit_info_content);
    }

    @Test
    public void statusPicksThePage() {
        assertEquals(FragmentCIMain.class, pageFor(null).getClass());
        assertEquals(FragmentCIMain.class, pageFor(200).getClass());
        assertEquals(FragmentCIDealAfterApply.class, pageFor(301).getClass());
        assertEquals(FragmentCILogin.class, pageFor(310).getClass());
        assertEquals(FragmentCIAccountList.class, pageFor(500).getClass());
        assertEquals("征信中心", app.text("header_title"));
        app.click("add_btn");
        assertEquals(CreditInfoLoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // a status between the known ones shows no page
        assertNull(pageFor(250));
    }
}
