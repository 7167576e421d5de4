/*
 * Shows a login dialog, 287 dp wide, for a bank's online banking or mailbox account, with visible
 * fields that depend on the current step. The constructor sets the title from the bank name when a
 * bank id is given, picks the password hint, shows the starting step and prepares a two-minute
 * countdown text. showStep and the show…Step methods can switch fields later while the dialog
 * stays open. startCountDown restarts the timer, and dismiss stops it; the close button reaches
 * dismiss through cancel.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;

public class UpdateCardDialog extends Dialog implements View.OnClickListener {

    private CountDownTimer timer;
    private String bankId;

    TextView titleView;

    public UpdateCardDialog(Context context, int step, boolean isBank, String bankId) {
        super(context, R.style.updateDialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.update_card_dialog, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        titleView = (TextView) findViewById(R.id.auth_title);
        this.bankId = bankId;
        // Without a bank id, the title keeps its layout text. With one, the title is the bank name
        // followed by 网银 or 邮箱, then 登录.
        if (!TextUtils.isEmpty(this.bankId)) {
            if (isBank) {
                titleView.setText(RalbemexMap.getBankNameById(this.bankId) + "网银" + "登录");
            } else {
                titleView.setText(RalbemexMap.getBankNameById(this.bankId) + "邮箱" + "登录");
            }
        }


        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // dpToPx turns 287 dp into pixels for the device density.
        lp.width = dpToPx(287);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // A step code outside 257 to 262 leaves every section as the layout inflated it.
        showStep(step);
        if (!isBank) {
            ((EditText) findViewById(R.id.auth_pwd)).setHint("请输入邮箱密码");
        } else {
            ((EditText) findViewById(R.id.auth_pwd)).setHint("请输入网银密码");
        }
        // Declared final so the timer's callbacks can reach it.
        final TextView countDownText = (TextView) findViewById(R.id.count_down);
        findViewById(R.id.update_close).setOnClickListener(this);
        // Ticks once a second for 120 seconds and shows the whole seconds left; e.g. 59 999 ms
        // shows 59.
        timer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long l) {
                countDownText.setVisibility(View.VISIBLE);
                countDownText.setText(l / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                countDownText.setVisibility(View.GONE);
            }
        };
    }

    public void setTitle(boolean isBank, String type) {
        // Replaces the constructor's title and drops the bank name. A type of "1" gives 更新, and
        // anything else, including null, gives 导入.
        titleView.setText((isBank ? "网银" : "邮箱") + ("1".equals(type) ? "更新" : "导入"));
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }


    public void showStep(int step) {
        // Each known code shows one combination of password, picture code, phone section and
        // independent password; the account field is hidden in all of them.
        switch (step) {
            case 257:
                showCodeStep();
                break;
            case 258:
                showPhoneStep();
                break;
            case 259:
                showPasswordStep();
                break;
            case 260:
                showAuthCodeStep();
                break;
            case 261:
                showIndePwdStep();
                break;
            case 262:
                showIndePwdCodeStep();
                break;
        }
    }

    /**
     * 输入登录密码
     */
    public void showPasswordStep() {
        findViewById(R.id.auth_pwd).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_account).setVisibility(View.GONE);
        findViewById(R.id.show_auth_code).setVisibility(View.GONE);
        findViewById(R.id.update_dialog_phonemain).setVisibility(View.GONE);
    }

    public void showAuthCodeStep() {
        findViewById(R.id.auth_pwd).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_account).setVisibility(View.GONE);
        findViewById(R.id.show_auth_code).setVisibility(View.VISIBLE);
        findViewById(R.id.update_dialog_phonemain).setVisibility(View.GONE);
    }

    /**
     * 手机验证步骤
     */
    public void showPhoneStep() {
        findViewById(R.id.auth_pwd).setVisibility(View.GONE);
        findViewById(R.id.edit_account).setVisibility(View.GONE);
        findViewById(R.id.show_auth_code).setVisibility(View.GONE);
        findViewById(R.id.update_dialog_phonemain).setVisibility(View.VISIBLE);
    }

    /**
     * 图片验证码
     */
    public void showCodeStep() {
        findViewById(R.id.auth_pwd).setVisibility(View.GONE);
        findViewById(R.id.edit_account).setVisibility(View.GONE);
        findViewById(R.id.show_auth_code).setVisibility(View.VISIBLE);
        findViewById(R.id.update_dialog_phonemain).setVisibility(View.GONE);
    }

    /**
     * 独立密码页面
     */
    public void showIndePwdStep() {
        findViewById(R.id.auth_pwd).setVisibility(View.VISIBLE);
        // Only the two independent-password steps touch inde_pwd; the other steps leave it as it
        // was, so it stays visible after switching away from these two.
        findViewById(R.id.inde_pwd).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_account).setVisibility(View.GONE);
        findViewById(R.id.show_auth_code).setVisibility(View.GONE);
        findViewById(R.id.update_dialog_phonemain).setVisibility(View.GONE);
    }

    public void showIndePwdCodeStep() {
        findViewById(R.id.auth_pwd).setVisibility(View.VISIBLE);
        findViewById(R.id.inde_pwd).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_account).setVisibility(View.GONE);
        findViewById(R.id.show_auth_code).setVisibility(View.VISIBLE);
        findViewById(R.id.update_dialog_phonemain).setVisibility(View.GONE);
    }

    public void startCountDown() {
        // Cancelling first makes a repeated call restart the full 120 seconds.
        timer.cancel();
        timer.start();

    }


    @Override
    public void dismiss() {
        // The timer is stopped so its callbacks no longer update a closed dialog; cancel also ends
        // here.
        timer.cancel();
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_close:
                // The close button cancels rather than dismisses, so a cancel listener set by the
                // caller is notified, and dismiss then stops the timer.
                cancel();
                break;
        }
    }
}
