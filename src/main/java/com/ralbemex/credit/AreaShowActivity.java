/*
 * Second level of the region picker: it lists the areas passed in "helpLists", titled with
 * "cityName", for the AppConfig key given in "address". A dash-joined name path is kept under
 * "choose_user_houseAddress" and an id path under "choose_user_houseAddress_id". A pick appends
 * the city to both and writes the name path under the given key, plus per-key ids, area code and
 * postcode, then calls finishAll. Leaving without a pick trims both paths to their first segment.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.ApplyCardAreaAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardAreaIdData;
import com.ralbemex.util.AppConfig;

import java.util.List;

public class AreaShowActivity extends ProvinceShowActivity {
    private ListView areaListView;
    private List<ApplyCardAreaIdData.DataEntity> areaList;
    private TextView titleView;
    private String addressKey, selectedCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provice_show);
        addActivity2(this);
        initViews();
        Intent intent = getIntent();
        addressKey = intent.getStringExtra("address");
        areaList = intent.getParcelableArrayListExtra("helpLists");
        String title = intent.getStringExtra("cityName");
        titleView.setText(title);
        ApplyCardAreaAdapter cardAreaAdapter = new ApplyCardAreaAdapter(AreaShowActivity.this, areaList, new CityPickListener());
        areaListView.setAdapter(cardAreaAdapter);
    }

    private void initViews() {
        areaListView = (ListView) findViewById(R.id.list_data);
        findViewById(R.id.header_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.header_title);
        // Replaces the listener set two lines above, so tapping back runs this trimming handler.
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String homeAddress = AppConfig.getInstance(AreaShowActivity.this).getOpenCardValue("choose_user_houseAddress", "");
                // Keeps only the part before the first dash: "P-C" becomes "P"; a value without a
                // dash, including "", stays as it is.
                String[] u_id = homeAddress.split("-");
                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("choose_user_houseAddress", u_id[0]);
                String homeAddressId = AppConfig.getInstance(AreaShowActivity.this).getOpenCardValue("choose_user_houseAddress_id", "");
                String[] u_id2 = homeAddressId.split("-");
                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("choose_user_houseAddress_id", u_id2[0]);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key trims the same two paths before normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String house_address = AppConfig.getInstance(this).getOpenCardValue("choose_user_houseAddress", "");
            String[] u_id = house_address.split("-");
            AppConfig.getInstance(this).setOpenCardValue("choose_user_houseAddress",
                    u_id[0]);


            String house_id = AppConfig.getInstance(this).getOpenCardValue("choose_user_houseAddress_id", "");
            String[] u_id2 = house_id.split("-");
            AppConfig.getInstance(this).setOpenCardValue("choose_user_houseAddress_id",
                    u_id2[0]);
        }

        return super.onKeyDown(keyCode, event);
    }

    class CityPickListener implements ApplyCardAreaAdapter.OnAreaSelectListener {
        @Override
        public void onAreaSelected(ApplyCardAreaIdData.DataEntity data) {
            selectedCityId = data.getIcityid();
            String cityName = data.getCname();
            String postCode = data.getCzipcode();
            String house_address = AppConfig.getInstance(AreaShowActivity.this).getOpenCardValue("choose_user_houseAddress", "");
            // Example: stored "P" plus city "C" gives "P-C", the two-part shape
            // ApplyDataWorkActivity.onResume accepts. It is written under addressKey, not back to
            // the shared path key.
            house_address = house_address + "-" + cityName;
            AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue(addressKey, house_address);
            //户籍地址所属城市ID
            String house_id = AppConfig.getInstance(AreaShowActivity.this).getOpenCardValue("choose_user_houseAddress_id", "");
            house_id = house_id + "-" + selectedCityId;
            // The home address gets its id path, city area code and postcode; the company address
            // gets the same under company keys, including the area code onResume reads; the
            // supplement key gets only the id path; any other key gets just the name path.
            if (addressKey.equals("oc_step2_user_houseAddress")) {
                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("oc_step2_homeAddress", house_id);
                String city_code = data.getCcitycode();

                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("oc_step2_user_houseAddress_quhao", city_code);
                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("oc_step2_homePostcode", postCode);

            } else if (addressKey.equals("oc_step2_company_address")) {

                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("oc_step2_companyAddress", house_id);
                String city_code = data.getCcitycode();
                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("oc_step2_company_quhao", city_code);
                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("oc_step2_companyPostcode", postCode);
            } else if (addressKey.equals("supplement_id_address")) {
                AppConfig.getInstance(AreaShowActivity.this).setOpenCardValue("oc_step2_idIssueAddress", house_id);
            }
            finishAll();
        }
    }
}
