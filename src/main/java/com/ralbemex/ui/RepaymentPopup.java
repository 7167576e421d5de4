/*
 * Shows a bottom-anchored repayment sheet with the amount due, payment buttons and a row that
 * toggles a card's paid flag, reporting choices through RepaymentListener. The caller stores
 * values with setData and then calls show2, which builds the dialog once and, on later calls,
 * either hides it or refreshes the cached views and shows it again. Button taps log an analytics
 * event and close the sheet; the Alipay button opens the Alipay app when it is installed.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardData;
import com.ralbemex.util.ShareHelper;
import com.ralbemex.util.Utility;

public class RepaymentPopup implements View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private String amount;
    private String cardId;
    private TextView valueView, payFlagView;
    private boolean notPaid = false;
    private RepaymentListener listener;
    private ShareHelper wechatHelper;
    private CardData card;
    private View payFlagLayout;

    public RepaymentPopup(Context context, RepaymentListener listener){
        this.context = context;
        this.listener = listener;
        wechatHelper = new ShareHelper(context, "YOUR_WECHAT_APP_ID");
    }

    /**
     * These values only reach the views on the next show2 while the dialog is hidden. The flag
     * row is shown only with a non-empty cardId and a listener.
     */
    public void setData(String amount, String cardId, boolean notPaid, CardData card){
        this.amount = amount;
        this.cardId = cardId;
        this.notPaid = notPaid;
        this.card = card;
    }
    public void show2(){
        // The first call inflates the layout, keeps the value view, the flag text and the flag row
        // in fields for later refreshes, and shows the dialog at once.
        if(dialog==null){
            View v = LayoutInflater.from(context).inflate(R.layout.repayment_pop, null);
            valueView = (TextView) v.findViewById(R.id.repaymentpop_value);
            valueView.setText("应还金额:" + amount);
            payFlagView = (TextView) v.findViewById(R.id.repaymentpop_payflaghint);
            if(notPaid) {
                payFlagView.setText("标记为未还");
                payFlagView.setTextColor(context.getResources().getColor(R.color.text_gray));
                payFlagView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.repayment_pop_notpay), null, null, null);
            }else{
                payFlagView.setText("标记为已还");
                payFlagView.setTextColor(context.getResources().getColor(R.color.text_blue));
                payFlagView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.repayment_pop_payed), null, null, null);
            }
            v.findViewById(R.id.repaymentpop_alipay).setOnClickListener(this);
            v.findViewById(R.id.repaymentpop_wechart).setOnClickListener(this);
            v.findViewById(R.id.repaymentpop_kkd).setOnClickListener(this);
            payFlagLayout = v.findViewById(R.id.repaymentpop_payflag);
            v.findViewById(R.id.repaymentpop_payflag).setOnClickListener(this);
            v.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is read when the tap happens, and it is assigned further down before
                    // the dialog is shown, so it is set by the time this can run.
                    dialog.dismiss();
                }
            });
            // Without a card id or a listener the flag row would have nothing to report to, so it
            // is hidden.
            if(!TextUtils.isEmpty(cardId)&&listener!=null){
                payFlagLayout.setVisibility(View.VISIBLE);
            }else{
                payFlagLayout.setVisibility(View.GONE);
            }
            // Float.parseFloat throws NumberFormatException for non-numeric text. A null or empty
            // amount skips the parse and leaves the flag row as the card-id check set it.
            if(!TextUtils.isEmpty(amount)&&Float.parseFloat(amount)<=0){
                payFlagLayout.setVisibility(View.GONE);
            }else if(!TextUtils.isEmpty(cardId)&&listener!=null){
                payFlagLayout.setVisibility(View.VISIBLE);
            }
            // Full width, content height and bottom gravity make the dialog a sheet across the
            // bottom of the screen.
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(v);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_animation);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.show();
        }
        else{
            // Later calls act as a toggle: a visible dialog is only dismissed, with no refresh,
            // and a hidden one has its views redrawn from the current fields before it is shown.
            if(dialog.isShowing())
                dialog.dismiss();
            else{
                valueView.setText("应还金额:" + amount);
                if(notPaid) {
                    payFlagView.setText("标记为未还");
                    payFlagView.setTextColor(context.getResources().getColor(R.color.text_gray));
                    payFlagView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.repayment_pop_notpay), null, null, null);
                }else{
                    payFlagView.setText("标记为已还");
                    payFlagView.setTextColor(context.getResources().getColor(R.color.text_blue));
                    payFlagView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.repayment_pop_payed), null, null, null);
                }
                // An amount of zero or less hides the flag row even when a card id and a listener
                // exist; e.g. "0.00" parses to 0 and hides it, while "12.5" with a card id and a
                // listener shows it.
                if(!TextUtils.isEmpty(amount)&&Float.parseFloat(amount)<=0){
                    payFlagLayout.setVisibility(View.GONE);
                }else if(!TextUtils.isEmpty(cardId)&&listener!=null){
                    payFlagLayout.setVisibility(View.VISIBLE);
                }else{
                    payFlagLayout.setVisibility(View.GONE);
                }
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch sends a single event, and the Alipay branch dismisses before leaving for the
        // other app.
        switch(v.getId()){
            case R.id.repaymentpop_alipay:
                AVAnalytics.onEvent(context, "点击立即还款", "支付宝");
                dialog.dismiss();
                openAlipay();
                break;
            case R.id.repaymentpop_wechart:
                // The WeChat button passes the whole card, while the other callbacks pass only the
                // id.
                listener.onCardPay(card);
                AVAnalytics.onEvent(context, "点击立即还款", "微信");
                dialog.dismiss();
                break;
            case R.id.repaymentpop_kkd:
                listener.onKkdPay(cardId);
                AVAnalytics.onEvent(context, "点击立即还款", "卡卡贷");
                dialog.dismiss();
                break;
            case R.id.repaymentpop_payflag:
                // The listener gets the inverse of the current notPaid flag, i.e. the state the
                // row's label asks to switch to; the popup does not change its own flag.
                listener.onPayFlagChanged(cardId, !notPaid);
                dialog.dismiss();
                break;
        }
    }
    private void openAlipay() {
        // The launch intent is fetched only after the install check, so startActivity is not
        // handed a lookup for an absent package.
        if (Utility.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
            Intent i = context.getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
            context.startActivity(i);
        }else{
            Toast.makeText(context, "您未安装支付宝钱包", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The three callbacks match the WeChat, loan-service and flag-row taps in onClick.
     */
    public interface RepaymentListener{
        void onCardPay(CardData card);
        void onKkdPay(String cardId);
        void onPayFlagChanged(String cardId, boolean notPaid);
    }

}
