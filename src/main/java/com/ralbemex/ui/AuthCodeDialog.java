/*
 * Shows a fixed-width dialog that asks either for a phone verification step or for a picture code,
 * chosen once in the constructor. The constructor inflates the layout, sizes the window, picks the
 * visible section through initViews and prepares a two-minute resend timer that startCountDown
 * restarts. The nested Builder always builds the picture-code form. It fills in the picture and
 * the field, wires a tap on the picture to reloadImage, which fetches a new picture over the
 * network, and sends confirm and close to an OnCodeListener.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.HashMap;

public class AuthCodeDialog extends Dialog implements View.OnClickListener {

    private View authCodeView;
    private View phoneView;
    /**
     * Disabled while the timer runs and enabled again when it finishes.
     */
    private TextView requestButton;
    private CountDownTimer timer;
    private TextView countDownText;

    private boolean isPhoneMode = false; // 是否手机验证模式

    private final Context context;

    /**
     * isPhoneMode is a Boolean that is unboxed on assignment, so passing null throws.
     */
    public AuthCodeDialog(Context context, Boolean isPhoneMode) {
        super(context, R.style.updateDialog);
        this.isPhoneMode = isPhoneMode;
        this.context = context;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.up_limit_dialog, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is 287 dp wide, converted to pixels for the current density, and as tall as
        // its content.
        lp.width = Utility.dpToPx(getContext(), 287.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        initViews(contentView);
        // Counts down 120 000 ms in 1 000 ms ticks. Each tick shows whole seconds left, e.g. 119
        // 500 ms shows 119, and blocks clicks on both the resend button and the countdown text.
        timer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long l) {
                countDownText.setVisibility(View.VISIBLE);
                countDownText.setText(l / 1000 + "秒后重发");
                countDownText.setClickable(false);
                requestButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                // When the two minutes are over, the countdown text is hidden and the resend
                // button takes clicks again.
                countDownText.setVisibility(View.GONE);
                requestButton.setClickable(true);
            }
        };
    }

    /**
     * Looks up both sections and shows exactly one. Phone mode shows the phone section with the
     * prompt title; otherwise the picture-code section is shown.
     */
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
        // Cancelling first makes a repeated call restart the full 120 seconds.
        timer.cancel();
        timer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Told whether the picture code was confirmed (with the code as typed) or the dialog was
     * closed without one.
     */
    public interface OnCodeListener {
        void onConfirm(String code);

        void onCancel();
    }

    /**
     * Builds a picture-code dialog: the picture, the code field (filled with the code given, if
     * any), confirm and close. A tap on the picture fetches a new one for the account action.
     */
    public static class Builder {
        private Context context;
        private String action;
        private Bitmap codeImage;
        private String code;
        private OnCodeListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** The AccountAction code a new picture is fetched for. */
        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setCodeImage(Bitmap codeImage) {
            this.codeImage = codeImage;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setListener(OnCodeListener listener) {
            this.listener = listener;
            return this;
        }

        public AuthCodeDialog create() {
            // Each call makes a new dialog with isPhoneMode false, so the picture section is
            // visible and the lookups below find its views.
            final AuthCodeDialog dialog = new AuthCodeDialog(context, false);
            final ImageView image = (ImageView) dialog.findViewById(R.id.auth_image);
            final EditText codeEdit = (EditText) dialog.findViewById(R.id.auth_code);
            final View loading = dialog.findViewById(R.id.loading_image);
            // The spinner starts hidden because the picture, if any, is supplied up front.
            loading.setVisibility(View.GONE);
            image.setImageBitmap(codeImage);
            // An empty or null code leaves the field as the layout has it.
            if (!TextUtils.isEmpty(code)) {
                codeEdit.setText(code);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadImage(image, loading, codeEdit);
                }
            });
            dialog.findViewById(R.id.commit_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm trims the input and refuses an empty result with a toast, keeping
                    // the dialog open; e.g. "  ab " is passed on as "ab".
                    String typed = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(typed)) {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // dismiss, unlike cancel, does not fire the cancel listener below, so a
                    // confirm reports only onConfirm.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm(typed);
                    }
                }
            });
            dialog.findViewById(R.id.update_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel triggers the OnCancelListener set below, which turns a close into
                    // onCancel.
                    dialog.cancel();
                }
            });
            // This also runs for the back key, since setCanceledOnTouchOutside(false) only blocks
            // outside taps.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            return dialog;
        }

        /** Fetches a new picture for the action; the old code no longer counts, so the field is cleared. */
        private void reloadImage(final ImageView image, final View loading, EditText codeEdit) {
            codeEdit.setText("");
            // The common parameters plus the action are sent as request headers; a null action is
            // sent as an empty string.
            HashMap<String, String> params = CommonParams.buildCommonParams(context);
            params.put("action", action == null ? "" : action);
            loading.setVisibility(View.VISIBLE);
            new BaseRequest.Builder().setUrl(AppConfig.getInstance(context).getZxAuthCodeUrl()).setHeaders(params)
                    .execute(new ResultCallback<JSONObject>() {
                        @Override
                        public void onStart() {
                            // The spinner shown just above is hidden again as soon as the request
                            // starts.
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            // Both a transport error and a reported failure replace the picture
                            // with the failure image, so the old picture is not kept.
                            image.setImageResource(R.drawable.im_load_code_fail);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // Turning the response into the image is left to
                            // CreditInfoEditView.showAuthCode.
                            CreditInfoEditView.showAuthCode(image, response);
                        }

                        @Override
                        public void onFailure(String message) {
                            image.setImageResource(R.drawable.im_load_code_fail);
                        }
                    });
        }
    }
}
