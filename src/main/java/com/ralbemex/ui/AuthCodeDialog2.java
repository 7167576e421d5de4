/*
 * Shows a dialog that the back button cannot close, where the user types an image verification
 * code, and loads new code images from the server. Builder holds the code type, listener, button
 * text and an optional first bitmap. build() inflates the layout and keeps the image and spinner
 * views in builder fields, which setCodeBitmap and loadCode then update. Tapping the refresh
 * control or the image calls loadCode with the builder's current code type. Submit hands the typed
 * text to the listener and dismisses, and every dismissal clears the input.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.DegreeMainActivity;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.AnimationHelper;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class AuthCodeDialog2 extends Dialog {
    public AuthCodeDialog2(Context context) {
        this(context, R.style.upgradedialog);
    }

    public AuthCodeDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Receives the typed code when submit is tapped with a non-empty field.
     */
    public interface OnAuthCodeListener {
        public void onAuthCodeEntered(String code);
    }

    public static class Builder {
        private Bitmap codeBitmap;
        /**
         * Filled in by build(); loadCode's callbacks write to this view and the spinner, so
         * build() must run before any loadCode call.
         */
        private ImageView codeImage;
        private ImageView loadingView;
        private Context context;
        private String buttonText;
        private OnAuthCodeListener listener;
        /**
         * Read when refresh or the image is tapped, not when build() runs, so a later setCodeType
         * still decides the next request.
         */
        private String codeType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCodeType(String codeType) {
            this.codeType = codeType;
            return this;
        }

        public Builder setListener(OnAuthCodeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setButtonText(String btnText) {
            this.buttonText = btnText;
            return this;
        }

        /**
         * Works before or after build(): before, the bitmap is stored and applied when build()
         * runs; after, it replaces the shown image at once and hides the spinner.
         */
        public Builder setCodeBitmap(Bitmap code) {
            this.codeBitmap = code;
            if (codeImage != null) {
                codeImage.setImageBitmap(code);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            return this;
        }

        public AuthCodeDialog2 build() {
            final AuthCodeDialog2 dialog = new AuthCodeDialog2(context);
            dialog.setCancelable(false);
            View contentView = LayoutInflater.from(context).inflate(R.layout.xx_authcode_dialog, null);
            final EditText editText = (EditText)contentView.findViewById(R.id.xx_authcode);
            loadingView = (ImageView) contentView.findViewById(R.id.loading);
            codeImage = (ImageView)contentView.findViewById(R.id.img);
            codeImage.setImageBitmap(codeBitmap);
            TextView btn = (TextView)contentView.findViewById(R.id.submit_btn);
            // Clearing here means a dialog shown again starts with an empty field, however it was
            // closed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    editText.setText("");//dismiss时清空
                }
            });
            if (!TextUtils.isEmpty(buttonText)) {
                btn.setText(buttonText);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast and leaves the dialog open.
                    if (TextUtils.isEmpty(editText.getText())) {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        // With no listener set, submit neither reports nor dismisses, so only the
                        // close button ends the dialog.
                        if (listener != null) {
                            listener.onAuthCodeEntered(editText.getText().toString());
                            dialog.dismiss();
                        }
                    }
                }
            });
            contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            contentView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCode(codeType);
                }
            });
            codeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCode(codeType);
                }
            });
            dialog.setContentView(contentView);
            return dialog;
        }
        /**
         * Needs a non-null type, because equals is called on it. Both forgot-password steps use
         * the password image endpoint; every other type uses the general one.
         */
        public void loadCode(String type) {
            String url = null;
            if (type.equals(DegreeMainActivity.LoginAction.FORGET_PWD_1.toString()) || type.equals(DegreeMainActivity.LoginAction.FORGET_PWD_2.toString())) {
                //找回密码第一步、第二步的验证码接口
                url = AppConfig.getInstance(context).getChsiPwdImgCodeUrl();
            } else {
                //其余情况的验证码接口
                url = AppConfig.getInstance(context).getChsiImgCodeUrl();
            }
            // The common params plus imgCodeType go out as request headers, not as query or body
            // fields.
            HashMap<String, String> params = CommonParams.buildCommonParams(context);
            params.put("imgCodeType", type);
            new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
                @Override
                public void onError(Request request, Exception e) {
                    // On error the old image is replaced by the failure drawable rather than kept.
                    codeImage.setImageResource(R.drawable.im_load_code_fail);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // Expects data to hold a JSON object (parsed with fastjson) whose base64img
                    // field is the encoded image. A missing object, an empty field or bytes that
                    // BitmapFactory cannot decode leave the current image unchanged.
                    String jsonData = Utility.getJsonString(response, "data");
                    com.alibaba.fastjson.JSONObject imgJson = JSON.parseObject(jsonData);
                    if (imgJson != null) {
                        String imgBase64 = imgJson.getString("base64img");
                        if (!TextUtils.isEmpty(imgBase64)) {
                            byte[] b1 = Base64.decode(imgBase64, Base64.DEFAULT);
                            Bitmap bitmap1 = BitmapFactory.decodeByteArray(b1, 0, b1.length);
                            if (bitmap1 != null) {
                                codeImage.setImageBitmap(bitmap1);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    codeImage.setImageResource(R.drawable.im_load_code_fail);
                }

                @Override
                public void onBefore(Request request) {
                    // Taps on the image are ignored while this request runs, and the spinner
                    // starts rotating.
                    codeImage.setClickable(false);
                    loadingView.setVisibility(View.VISIBLE);
                    AnimationHelper.startRotateAnimation(loadingView);
                }

                @Override
                public void onEnd() {
                    // Undoes what onBefore set up: stops the rotation, hides the spinner and lets
                    // the image take taps again.
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    codeImage.setClickable(true);
                }
            });
        }
    }
}
