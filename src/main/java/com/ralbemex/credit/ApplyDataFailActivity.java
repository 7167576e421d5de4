/*
 * Shows an application failure page that lists four fixed mismatch messages, numbered from 1.
 * Modify reopens ApplyCardInformationActivity and closes this screen, while back and exit both
 * close every group A activity.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;

public class ApplyDataFailActivity extends BaseActivity  implements View.OnClickListener{

    private LinearLayout infoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_fail);
        addToGroupA(this);
        bindViews();

        ArrayList<String> data = new ArrayList<String>();
        data.add("身份证与信息不匹配1");
        data.add("身份证与信息不匹配2");
        data.add("身份证与信息不匹配3");
        data.add("身份证与信息不匹配4");

        // The counter starts at 1 so the printed number matches the position while i - 1 indexes
        // the list; the second entry, for example, shows "2. " before its text.
        for (int i = 1; i <= data.size(); ++i) {
            TextView descView = new TextView(this);
            descView.setText(i + ". " + data.get(i - 1));
            descView.setTextColor(getResources().getColor(R.color.input_color));
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels.
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
            infoContainer.addView(descView);
        }

    }

    private void bindViews() {
        findViewById(R.id.bt_modify).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        infoContainer = (LinearLayout) findViewById(R.id.info_context);

        TextView rigthButton = (TextView) findViewById(R.id.header_right);
        rigthButton.setText(getResources().getString(R.string.apply_card_step_two_exit));
        rigthButton.setVisibility(View.VISIBLE);
        rigthButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_modify:
                startActivity(new Intent(this, ApplyCardInformationActivity.class));
                finish();
                break;
            case R.id.header_back:
            // Back and exit are handled the same way: both close the whole group of activities.
            case R.id.header_right:
                finishGroupAActivities();
                break;
        }
    }

}
