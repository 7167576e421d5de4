/*
 * Robolectric tests of the three-step area picker used by the application form: province, city,
 * then district. open() launches ProvinceShowActivity with an address key and two provinces passed
 * as parcelables, and each tap opens the next level's screen. Once the picker runs out of levels,
 * it writes the chosen names and ids into AppConfig under keys that depend on the address key. A
 * district choice finishes the picker, while a city with no districts keeps only the province and
 * shows a toast.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ProvinceShowActivity;
import com.ralbemex.data.ApplyCardAreaIdData;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Province → city → district picker of the application form: ProvinceShowActivity, CityShowActivity, AreaShowActivity. */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest {
    private AppDriver app;
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Only the id and name are set, since the province screen needs nothing else from an entry
     * here.
     */
    private static ApplyCardAreaIdData.DataEntity province(String id, String name) {
        ApplyCardAreaIdData.DataEntity area = new ApplyCardAreaIdData.DataEntity();
        area.setIcityid(id);
        area.setCname(name);
        return area;
    }

    /** Opens the picker as the form does, with the provinces it loaded, for one address key. */
    private void open(String addressKey) {
        ArrayList<ApplyCardAreaIdData.DataEntity> provinces = new ArrayList<ApplyCardAreaIdData.DataEntity>();
        provinces.add(province("110000", "北京"));
        provinces.add(province("440000", "广东"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceShowActivity.class);
        // The "address" key decides which AppConfig keys receive the result, for example
        // "oc_step2_company_address" versus "choose_user_houseAddress".
        intent.putExtra("address", addressKey);
        intent.putParcelableArrayListExtra("helpLists", provinces);
        app.launch(intent);
    }

    @Test
    public void companyAddressPickedDownToTheDistrict() {
        open("oc_step2_company_address");
        app.tap("北京");
        app.follow();
        assertEquals("北京", app.text("header_title"));
        app.tap("北京市");
        app.follow();
        app.tap("朝阳区");
        // The names are joined with "-" in the order province, city, district; the matching ids
        // 110000, 110100 and 110105 are joined the same way, and the district's postcode and area
        // code are stored alongside them.
        assertEquals("北京-北京市-朝阳区", config.getOpenCardValue("oc_step2_company_address", ""));
        assertEquals("110000-110100-110105", config.getOpenCardValue("oc_step2_companyAddress", ""));
        assertEquals("100020", config.getOpenCardValue("oc_step2_companyPostcode", ""));
        assertEquals("010", config.getOpenCardValue("oc_step2_company_quhao", ""));
        // Picking a district ends the picker by finishing the activity.
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void aSlowNetworkStillBringsTheCities() throws InterruptedException {
        open("oc_step2_company_address");
        // the network is slow: the city list comes 1.5 s after it is asked for (the stand-in
        // answers nothing while the test holds its state's lock)
        synchronized (app.server.getState()) {
            app.tap("北京");
            Thread.sleep(1500);
        }
        // After the lock is released, settle lets the late city list be handled before follow
        // moves to the city screen.
        app.settle();
        app.follow();
        assertTrue(app.shows("北京市"));
    }

    @Test
    public void cityWithoutDistrictsStopsAndKeepsOnlyTheProvince() {
        open("oc_step2_user_houseAddress");
        app.tap("广东");
        app.follow();
        app.tap("东莞市");
        // 东莞市 has no lower level, so the picker stops with this toast instead of opening a
        // district screen.
        assertEquals("已没有下级城市", ShadowToast.getTextOfLatestToast());
        assertEquals("广东", config.getOpenCardValue("choose_user_houseAddress", ""));
        // Only the province is stored, with its name under the plain key and its id under the
        // "_id" key.
        assertEquals("440000", config.getOpenCardValue("choose_user_houseAddress_id", ""));
    }
}
