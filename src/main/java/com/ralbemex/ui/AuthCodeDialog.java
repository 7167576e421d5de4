package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * Dialog that shows either the phone-verification section or the image-code section, chosen once
 * at construction.
 */
public class AuthCodeDialog extends Dialog implements View.OnClickListener {

    private View authCodeView;
    private View phoneView;
    private TextView requestButton;
    private CountDownTimer timer;
    private TextView countDownText;

    private boolean isPhoneMode = false; // 是否手机验证模式

    private final Context context;

    /**
     * The Boolean is unboxed here, so passing null throws a NullPointerException.
     */
    public AuthCodeDialog(Context context, Boolean isPhoneMode) {
        super(context, R.style.updateDialog);
        this.isPhoneMode = isPhoneMode;
        this.context = context;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.up_limit_dialog, null);
        setContentView(contentView);
        // Outside taps do not close the dialog.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixed 287dp width converted to pixels, with height wrapping the content.
        lp.width = Utility.dpToPx(getContext(), 287.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        initViews(contentView);
        // 120 s countdown with 1 s ticks. Integer division truncates, so 119500 ms shows
        // "119秒后重发".
        timer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long l) {
                countDownText.setVisibility(View.VISIBLE);
                countDownText.setText(l / 1000 + "秒后重发");
                countDownText.setClickable(false);
                // The request button stays unclickable for the whole countdown and is re-enabled
                // only in onFinish.
                requestButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                countDownText.setVisibility(View.GONE);
                requestButton.setClickable(true);
            }
        };
    }

    private void initViews(View contentView) {
        authCodeView = contentView.findViewById(R.id.show_auth_code);
        phoneView = contentView.findViewById(R.id.up_limit_dialog_phonemain);

        TextView title = (TextView) contentView.findViewById(R.id.tv_title);
        requestButton = (TextView) contentView.findViewById(R.id.request_authcode);
        countDownText = (TextView) contentView.findViewById(R.id.count_down);


        if (isPhoneMode) {
            phoneView.setVisibility(View.VISIBLE);
            authCodeView.setVisibility(View.GONE);
            title.setText("验证提示");

        } else {
            phoneView.setVisibility(View.GONE);
            authCodeView.setVisibility(View.VISIBLE);
            title.setText("图片验证码");
        }

    }

    public void startCountDown() {
        // Cancelling first makes a repeated call restart the full 120 s instead of running two
        // timers.
        timer.cancel();
        timer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
