package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.UnlineChooseAddressActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a business circle for a home-visit card application (BusinessCircleActivity). */
@RunWith(RobolectricTestRunner.class)
public class BusinessCirclePickerTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pickedCircleFillsTheAddress() {
        // the work address chosen in step 2 of the application (province-city-district ids)
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setOpenCardValue("oc_step2_companyAddress", "110000-110100-110105");
        Activity address = app.launch(UnlineChooseAddressActivity.class);
        app.click("company_shangquan");
        Activity picker = app.follow();
        assertEquals("国贸CBD", app.text("item_name"));
        View row = app.view("三里屯");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        app.settle();
        // the pick goes back on EventBus and the picker closes
        assertTrue(picker.isFinishing());
        assertEquals("三里屯", ((TextView) address.findViewById(R.id.company_shangquan)).getText().toString());
    }
}
