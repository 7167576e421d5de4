package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 11b (nothing in the app hosts FragmentCreditInfo): the older credit-info entry picks its page
 * from the login state and the stored credit-info status. The fragment is put in a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditInfoEntryTest {
    private AppDriver app;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void setStatus(int status) {
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setCreditInfoStatus(status);
    }

    /** The page shown in the host, after its pending work has run. */
    private Fragment page() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return host.get().getSupportFragmentManager().findFragmentById(R.id.credit_info_content);
    }

    /** The page FragmentCreditInfo shows in a fresh host for a status (null: signed out). */
    private Fragment pageFor(Integer status) {
        if (status != null) {
            SeedUser.signIn(app);
            setStatus(status);
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentCreditInfo()).commitNow();
        return page();
    }

    @Test
    public void statusPicksThePage() {
        assertEquals(FragmentCIMain.class, pageFor(null).getClass());
        assertEquals(FragmentCIMain.class, pageFor(200).getClass());
        assertEquals(FragmentCIDealAfterApply.class, pageFor(301).getClass());
        // back on the screen after the status changed
        setStatus(310);
        host.pause().resume();
        assertEquals(FragmentCILogin.class, page().getClass());
        // a status between the known ones shows no page
        assertNull(pageFor(250));
        // 400 and up: the account list, whose button adds another account
        Fragment list = pageFor(500);
        assertEquals(FragmentCIAccountList.class, list.getClass());
        assertEquals("征信中心", ((TextView) list.getView().findViewById(R.id.header_title)).getText().toString());
        list.getView().findViewById(R.id.add_btn).performClick();
        assertEquals(CreditInfoLoginActivity.class.getName(),
                Shadows.shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
