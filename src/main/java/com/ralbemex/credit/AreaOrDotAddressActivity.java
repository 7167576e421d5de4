/*
 * Shows the area entries passed in "data" under the title from "title". Tapping one returns that
 * entry's name and city id to the caller as result code 1 and closes the screen.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.ApplyCardAreaAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardAreaIdData;

import java.util.ArrayList;

public class AreaOrDotAddressActivity extends BaseActivity {
    private ListView addressListView;
    private ArrayList<ApplyCardAreaIdData.DataEntity> addressData;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provice_show);
        Intent intent = getIntent();
        addressData = intent.getParcelableArrayListExtra("data");
        title = intent.getStringExtra("title");
        setupViews();
    }

    private void setupViews() {
        TextView headerTextView = (TextView) findViewById(R.id.header_title);
        headerTextView.setText(title);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaOrDotAddressActivity.this.finish();
            }
        });
        addressListView = (ListView) findViewById(R.id.list_data);

        ApplyCardAreaAdapter adapter = new ApplyCardAreaAdapter(AreaOrDotAddressActivity.this, addressData, new ApplyCardAreaAdapter.OnAreaSelectListener() {
            @Override
            public void onAreaSelected(ApplyCardAreaIdData.DataEntity dataEntity) {
                Intent intent = new Intent(AreaOrDotAddressActivity.this, ApplyDataSupplementActivity.class);
                intent.putExtra("name", dataEntity.getCname());
                intent.putExtra("nameId", dataEntity.getIcityid());
                // The result code is 1, not RESULT_OK, so callers must test for 1; the Intent's
                // target class plays no part in setResult, the Intent only carries the data.
                setResult(1, intent);
                finish();
            }
        });
        addressListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
