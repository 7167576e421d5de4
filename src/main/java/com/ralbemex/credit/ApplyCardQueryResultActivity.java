/*
 * Displays the result of a card-application query passed in through intent extras: the card name,
 * the result description and, for a rejection, the reason. Result codes "0" to "3" choose the
 * image and the fallback text used when the description is empty; any other code changes neither.
 * After filling the views it always sends the com.ralbemex.Action.BCAST_REFRESH_LIST broadcast.
 * The stored bank id is later forwarded to OtherCardActivity from the other-card button.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

public class ApplyCardQueryResultActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView resultImage;

    private TextView cardNameText, resultText, reasonText;

    /**
     * Kept from the intent so onClick can pass it to OtherCardActivity.
     */
    private String bankId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycard_queryresult);
        bindViews();
        // A missing KEY_RESULT_CODE matches none of the branches below, because each comparison
        // calls equals on the literal rather than on the extra.
        String resultCode = getIntent().getStringExtra("KEY_RESULT_CODE");
        String resean = getIntent().getStringExtra("KEY_FAIL_RESEAN");
        String cardName = getIntent().getStringExtra("KEY_CARD_NAME");
        String resultDesc = getIntent().getStringExtra("KEY_RESULT_DESC");
        bankId = getIntent().getStringExtra("KEY_BANK_ID");
        cardNameText.setText(cardName);
        resultText.setText(resultDesc);
        // Codes 0, 2 and 3 use the same drawable, and code 1 uses another; only code 2 keeps the
        // reason view visible.
        if ("0".equals(resultCode))
        {// 审批中
            reasonText.setVisibility(View.GONE);
            resultImage.setImageResource(R.drawable.shibaifankui);
            if (TextUtils.isEmpty(resultDesc))
                resultText.setText("审批中");
        }
        else if ("1".equals(resultCode))
        {// 成功
            reasonText.setVisibility(View.GONE);
            resultImage.setImageResource(R.drawable.shenqingchengg);
            if (TextUtils.isEmpty(resultDesc))
                resultText.setText("审批通过");
        }
        else if ("2".equals(resultCode))
        {// 拒绝
            reasonText.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.drawable.shibaifankui);
            if (TextUtils.isEmpty(resultDesc))
                resultText.setText("审批拒绝");
            // The reason is written only when non-empty; otherwise the visible view keeps whatever
            // text it already had.
            if (!TextUtils.isEmpty(resean))
                reasonText.setText("原因：" + resean);
        }
        else if ("3".equals(resultCode))
        {// 未查询到
            reasonText.setVisibility(View.GONE);
            resultImage.setImageResource(R.drawable.shibaifankui);
            if (TextUtils.isEmpty(resultDesc))
                resultText.setText("未查询到办卡信息");
        }
        // 发送广播 刷新列表
        sendBroadcast(new Intent("com.ralbemex.Action.BCAST_REFRESH_LIST"));
    }


    private void bindViews()
    {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("查询结果");
        View headerLeft = findViewById(R.id.header_back);
        headerLeft.setVisibility(View.VISIBLE);
        headerLeft.setOnClickListener(this);

        resultImage = (ImageView) findViewById(R.id.queryresult_img);
        cardNameText = (TextView) findViewById(R.id.queryresult_cardname);
        resultText = (TextView) findViewById(R.id.queryresult_result);
        reasonText = (TextView) findViewById(R.id.queryresult_resean);

        findViewById(R.id.queryresult_close).setOnClickListener(this);
        findViewById(R.id.queryresult_othercard).setOnClickListener(this);
        findViewById(R.id.tv_kefu).setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        // The back arrow and the close button both finish the screen. The other-card button starts
        // OtherCardActivity in a new task with the bank id and the home-page flag, and leaves this
        // screen open.
        switch (v.getId())
        {
        case R.id.tv_kefu:
            Utility.openCustomerService(this, "");
            break;
        case R.id.header_back:
        case R.id.queryresult_close:
            finish();
            break;
        case R.id.queryresult_othercard:
            Intent otherIntent = new Intent(this, OtherCardActivity.class);
            otherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            otherIntent.putExtra("exbankid_key", bankId);
            otherIntent.putExtra(OtherCardActivity.pageKey, OtherCardActivity.homePageFlag);
            startActivity(otherIntent);
            break;
        }
    }
}
