package com.ralbemex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AnimationHelper;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Input row of the credit-report and degree forms: an optional icon, the text field (hint
 * hintvalue, masked when password is set) and, as the attributes ask, a question mark that
 * opens explain_url titled explain_title (show_explain), or a captcha image (is_authcode).
 * The captcha is fetched for an account action (AccountAction code: login "0", reset password
 * "2"); auto_request fetches it for authcode_type as soon as the row is shown, and a tap on the
 * image fetches a new one for the last action.
 */
public class CreditInfoEditView extends LinearLayout {

    private final EditText editText;
    private ImageView authCodeImg;
    private ImageView loadingImg;
    private boolean autoRequest;
    private String authCodeType;
    private String lastAction;
    private boolean autoRequested;

    public CreditInfoEditView(Context context) {
        this(context, null);
    }

    public CreditInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Utility.dpToPx(context, 12.0F);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(Utility.dpToPx(context, 48.0F));

        Drawable icon = null;
        boolean isAuthCode = false;
        String hint = null;
        boolean password = false;
        boolean showExplain = false;
        String explainUrl = null;
        String explainTitle = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CreditInfoEditView);
            icon = a.getDrawable(AttrIds.StyleableAttrs.CreditInfoEditView_icon);
            isAuthCode = a.getBoolean(AttrIds.StyleableAttrs.CreditInfoEditView_is_authcode, false);
            autoRequest = a.getBoolean(AttrIds.StyleableAttrs.CreditInfoEditView_auto_request, false);
            authCodeType = a.getString(AttrIds.StyleableAttrs.CreditInfoEditView_authcode_type);
            hint = a.getString(AttrIds.StyleableAttrs.CreditInfoEditView_hintvalue);
            password = a.getBoolean(AttrIds.StyleableAttrs.CreditInfoEditView_password, false);
            showExplain = a.getBoolean(AttrIds.StyleableAttrs.CreditInfoEditView_show_explain, false);
            explainUrl = a.getString(AttrIds.StyleableAttrs.CreditInfoEditView_explain_url);
            explainTitle = a.getString(AttrIds.StyleableAttrs.CreditInfoEditView_explain_title);
            a.recycle();
        }

        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            LayoutParams iconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.rightMargin = pad / 2;
            addView(iconView, iconParams);
        }

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        editText.setHint(hint);
        if (password) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (showExplain) {
            final String url = explainUrl;
            final String title = explainTitle;
            ImageView explainView = new ImageView(context);
            explainView.setImageResource(R.drawable.wenhao_green);
            explainView.setPadding(pad / 2, pad / 2, 0, pad / 2);
            explainView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", title);
                    intent.putExtra("WEBPAGE_URL", url);
                    getContext().startActivity(intent);
                }
            });
            addView(explainView);
        }

        if (isAuthCode) {
            FrameLayout codeFrame = new FrameLayout(context);
            authCodeImg = new ImageView(context);
            authCodeImg.setScaleType(ImageView.ScaleType.FIT_XY);
            authCodeImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAuthCode(lastAction != null ? lastAction : authCodeType);
                }
            });
            codeFrame.addView(authCodeImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingImg = new ImageView(context);
            loadingImg.setImageResource(R.drawable.ic_privilege_loading);
            loadingImg.setVisibility(GONE);
            codeFrame.addView(loadingImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(codeFrame, new LayoutParams(Utility.dpToPx(context, 90.0F), Utility.dpToPx(context, 36.0F)));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // the first captcha comes by itself once the row is on screen
        if (authCodeImg != null && autoRequest && !autoRequested) {
            autoRequested = true;
            loadAuthCode(authCodeType);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /** The typed text. */
    public String getText() {
        return editText.getText().toString();
    }

    /** The spinner shown over the captcha image while it loads; null without a captcha. */
    public View getLoadingImg() {
        return loadingImg;
    }

    /** The captcha image; null without a captcha. */
    public ImageView getAuthCodeImg() {
        return authCodeImg;
    }

    /**
     * Fetches a new captcha for the account action (an AccountAction code) and shows it. The old
     * code stops being valid, so the typed code is cleared. A failed fetch shows the load-failed
     * image; tapping it tries again.
     */
    public void loadAuthCode(String action) {
        if (authCodeImg == null) {
            return;
        }
        lastAction = action;
        editText.setText("");
        String url = AppConfig.getInstance(getContext()).getZxAuthCodeUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getContext());
        params.put("action", action == null ? "" : action);
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onBefore(Request request) {
                authCodeImg.setClickable(false);
                loadingImg.setVisibility(VISIBLE);
                AnimationHelper.startRotateAnimation(loadingImg);
            }

            @Override
            public void onError(Request request, Exception e) {
                authCodeImg.setImageResource(R.drawable.im_load_code_fail);
            }

            @Override
            public void onSuccess(JSONObject response) {
                showAuthCode(authCodeImg, response);
            }

            @Override
            public void onFailure(String message) {
                authCodeImg.setImageResource(R.drawable.im_load_code_fail);
            }

            @Override
            public void onStart() {
                // the reply (or the error) is back
                loadingImg.clearAnimation();
                loadingImg.setVisibility(GONE);
                authCodeImg.setClickable(true);
            }

            @Override
            public void onEnd() {
                authCodeImg.setImageResource(R.drawable.im_load_code_fail);
            }
        });
    }

    /** Shows the captcha picture that the reply carries as base64, or the failed-load picture. */
    static void showAuthCode(ImageView image, JSONObject response) {
        Bitmap bitmap = null;
        String base64Img = Utility.getJsonString(response, "base64img");
        if (!TextUtils.isEmpty(base64Img)) {
            try {
                byte[] bytes = Base64.decode(base64Img, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                // not base64: shown as a failed load below
            }
        }
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.im_load_code_fail);
        }
    }
}
