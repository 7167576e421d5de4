/*
 * Shows the result of a card application, laid out according to the "info" extra ("fail",
 * "success" or "underline"), and lists each string from the "desc" extra below it. A success
 * result also sends a "have_new_apply" broadcast. The buttons lead to the application record list,
 * to another card (or to the bank chooser for the "underline" result), to a customer-service phone
 * dialog, to customer service, or back to editing the application data.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.AlertDialogHelper;

import java.util.ArrayList;

public class ApplyDataFeedBackActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Compared against the "info" extra in onCreate and onClick; the public static fields could be
	 * reassigned by any other class.
	 */
	public static String resultSuccess = "success";
	public static String resultFail = "fail";
    private LinearLayout infoContainer;
    private TextView editInfoButton;
    private TextView infoText;
    private Button otherCardButton;
    private String resultInfo;
    private View servicePhoneView;
    private View underLineText;
    private AlertDialogHelper phoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_fail);
        addToGroupA(this);
        bindViews();

        Intent intent = getIntent();
        ArrayList<String> data = intent.getStringArrayListExtra("desc");
        resultInfo = intent.getStringExtra("info");
        // Calling equals on the constant stays correct when "info" is missing; if no branch
        // matches, the views keep their layout defaults.
        if(ApplyDataFeedBackActivity.resultFail.equals(resultInfo)){
			infoText.setText("失败反馈");
			Drawable infoDrawable=getResources().getDrawable(R.drawable.shibaifankui);
			infoText.setCompoundDrawablesWithIntrinsicBounds(null, infoDrawable, null, null);
			editInfoButton.setVisibility(View.VISIBLE);
			servicePhoneView.setVisibility(View.VISIBLE);
			otherCardButton.setText("申请其他卡片");
			underLineText.setVisibility(View.GONE);
		}else if(ApplyDataFeedBackActivity.resultSuccess.equals(resultInfo)){
			infoText.setText("申请成功");
			Drawable infoDrawable=getResources().getDrawable(R.drawable.shenqingchengg);
			infoText.setCompoundDrawablesWithIntrinsicBounds(null, infoDrawable, null, null);
			editInfoButton.setVisibility(View.GONE);
			servicePhoneView.setVisibility(View.GONE);
			
			// Sent only on success so that any receiver of "have_new_apply" can react to the new
			// application.
			Intent successIntent = new Intent("have_new_apply");
			sendBroadcast(successIntent);
			otherCardButton.setText("申请其他卡片");
			underLineText.setVisibility(View.GONE);
		}else if("underline".equals(resultInfo)){
			infoText.setText("失败反馈");
			Drawable infoDrawable=getResources().getDrawable(R.drawable.shibaifankui);
			infoText.setCompoundDrawablesWithIntrinsicBounds(null, infoDrawable, null, null);
			editInfoButton.setVisibility(View.VISIBLE);
			servicePhoneView.setVisibility(View.VISIBLE);
			otherCardButton.setText("登门办卡");
			underLineText.setVisibility(View.VISIBLE);
		}
		
        // A missing "desc" list adds no lines; each entry is added in order as its own TextView,
        // without the numbering used on the fail screen.
        if (data != null) {
            for (int i = 1; i <= data.size(); ++i) {
                TextView descView = new TextView(this);
                if(data.size() == 1) {
                    descView.setText(data.get(i-1));
                } else {
                    descView.setText(data.get(i - 1));
                }
                descView.setTextColor(getResources().getColor(R.color.input_color));
                descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
                infoContainer.addView(descView);
            }
        }

    }

    private void bindViews() {
        findViewById(R.id.bt_modify).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        infoContainer = (LinearLayout) findViewById(R.id.info_context);
		// The header's right view is reused as the edit-data button, so its clicks reach the
		// header_right case in onClick.
		editInfoButton = (TextView) findViewById(R.id.header_right);

		editInfoButton.setText("办卡资料");
		editInfoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.article_list_item_content_tz));
		Drawable infoDrawable=getResources().getDrawable(R.drawable.pencil);
		editInfoButton.setCompoundDrawablesWithIntrinsicBounds(infoDrawable, null, null, null);
		editInfoButton.setCompoundDrawablePadding(5);
		
		// Shown by default here; onCreate hides it again for a success result.
		editInfoButton.setVisibility(View.VISIBLE);
		editInfoButton.setTextColor(getResources().getColor(R.color.apply_card_common));
		editInfoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supplement_input_size));
		((TextView)findViewById(R.id.header_title)).setText("办卡反馈");
		editInfoButton.setOnClickListener(this);
		otherCardButton=(Button) findViewById(R.id.bt_other_card);
		otherCardButton.setOnClickListener(this);
		
		infoText=(TextView) findViewById(R.id.tv_info);
		
		servicePhoneView = findViewById(R.id.service_phone);
		servicePhoneView.setOnClickListener(this);	
		
		findViewById(R.id.tv_kefu).setOnClickListener(this);
		
		underLineText = findViewById(R.id.under_line_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_modify:
                Intent intent=new Intent();
                intent.setClass(this, ApplyCardRecordListActivity.class);
                startActivity(intent);
				// The new-application flag is cleared before the group closes, once the user has
				// gone on to the record list.
				AppConfig.getInstance(ApplyDataFeedBackActivity.this).setHaveNewApply(false);
                finishGroupAActivities();
                break;
            case R.id.bt_other_card:
				// Every other activity except the main one is closed before the next card screen
				// starts.
				finishAllButMain();
				//点击后进入其他卡片
				Intent it=new Intent();
				if("underline".equals(resultInfo)){
					it.setClass(ApplyDataFeedBackActivity.this, UnlineChooesBankActivity.class);
				}else{
					it.setClass(ApplyDataFeedBackActivity.this, OtherCardActivity.class);
					it.putExtra(OtherCardActivity.pageKey, OtherCardActivity.homePageFlag);
					// Passes the stored bank id, or "" if none was saved.
					it.putExtra("exbankid_key", AppConfig.getInstance(ApplyDataFeedBackActivity.this).getOpenCardValue("oc_step2_bankid", ""));
				}
				startActivity(it);
				break;
			case R.id.service_phone:
				showServicePhoneDialog(this);
				break;
			case R.id.tv_kefu:
				Utility.openCustomerService(this, "");
				break;
            case R.id.header_back:
                finishGroupAActivities();
                break;
            case R.id.header_right:
            	Intent editInfo = new Intent(this,ApplyCardInformationActivity.class);
            	startActivity(editInfo);
            	finish();
            	break;
        }
    }
    
    /**
     * Builds the dialog once and reuses it, so the phone number is read only on the first call. It
     * falls back to the resource number when the stored one is null or empty, and the isShowing
     * check stops the dialog from being shown twice.
     */
    public void showServicePhoneDialog(final Context context) {
    	String phone = null;
		if (phoneDialog == null) {
			phone = AppConfig.getInstance(context).getServiceTel();
			if(TextUtils.isEmpty(phone)){
				phone = context.getResources().getString(R.string.usercenter_service_phone);
			}
	        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(context);
	        builder.setMessage("是否拨打客服电话：" + phone);
	        // A final copy is needed because the anonymous listener captures the number, and phone
	        // itself is reassigned above.
	        final String tel = phone;
	        builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
	        	
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
					Utility.callPhone(context, tel);
	                dialog.dismiss();
	            }
	        });
	
	        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	
	        phoneDialog = builder.create();
		}
        if(!phoneDialog.isShowing()){
        	phoneDialog.show();
        }
    }

}
