/*
 * Runs one server conversation per key, keeps each client object in sockets, and drives the
 * conversation through an exchange of JSON messages. connect creates the client, and its anonymous
 * a(String) override handles each incoming text. The reply's method and code then choose the next
 * step: another request built by buildMessage, a dialog asking for a picture or SMS code, or a
 * listener call followed by b() on the client. showImageDialog and showAuthDialog reuse one
 * AuthCodeDialog per card id and send the user's input back through the same client. closeAll
 * calls b() on each stored client whose a() returns true.
 */
package com.ralbemex.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.LimitDetailData;
import com.ralbemex.ui.AuthCodeDialog;
import com.ralbemex.util.Utility;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLimitSocketManager {

    /**
     * Shared by all conversations; onFailure and onSuccess carry no key, so the listener cannot
     * tell from them which conversation they belong to.
     */
    private final UpLimitListener listener;

    private final Context context;

    /**
     * Clients by the key passed to connect; entries are added in connect and are not removed in
     * this class.
     */
    private HashMap<String, de.a.a.e> sockets;

    /**
     * Picture-code dialogs by card id, or "-1" for a card without an id, so repeated prompts for
     * one card reuse the same dialog.
     */
    private HashMap<String, AuthCodeDialog> imageDialogs;

    /**
     * SMS-code dialogs, keyed the same way as imageDialogs.
     */
    private HashMap<String, AuthCodeDialog> authDialogs;

    private HashMap<String, String> busyFlags;

    /**
     * Values sent in the method field of requests and compared with the method field of replies.
     */
    private String extraCodeMethod = "extracode";
    private String taskMethod = "task";

    private String sendMsgMethod = "sendmsg";

    private String checkMsgMethod = "checkmsg";


    public UpLimitSocketManager(Context ctx, UpLimitListener listener) {
        this.context = ctx;
        sockets = new HashMap<>();
        imageDialogs = new HashMap<>();
        authDialogs = new HashMap<>();
        busyFlags = new HashMap<>();
        this.listener = listener;
    }

    /**
     * Starts a conversation for key unless the client stored under key returns true from a(), in
     * which case only status 10001 is reported. Each conversation builds its messages from its own
     * card and type.
     */
    public void connect(final String url, final String key, final String type, final LimitDetailData.CardInfosBean cardInfo) throws de.a.a.g {

        de.a.a.e ws = sockets.get(key);
        if (ws != null && ws.a()) {
            listener.onStatusChanged(key, 10001, "正在提额中");
        } else {
            busyFlags.put(key, "1");
            de.a.a.i options = new de.a.a.i();
            options.a(60 * 1000);
            final de.a.a.e client = new de.a.a.e();
            // The callback captures key, type and cardInfo, so every follow-up message on this
            // client is built for the same card.
            client.a(url, new de.a.a.f() {

                @Override
                public void a() {
                    Utility.ignoreResult("UpLimitWSPool", "连接成功");
                }

                @Override
                public void a(String msg) {
                    Utility.ignoreResult("UpLimitWSPool", "from_server=" + msg);

                    // Replies are dispatched on method, then on code. A reply without a method
                    // calls onFailure and b(), and an unknown method matches no branch and is
                    // ignored.
                    try {
                        JSONObject data = new JSONObject(msg);

                        String method = Utility.getJsonString(data, "method");
                        String code = Utility.getJsonString(data, "code");
                        String desc = Utility.getJsonString(data, "desc");

                        if (TextUtils.isEmpty(method)) {

                            listener.onFailure(desc);
                            client.b();
                        } else if ("sys".equals(method)) {

                            // sys with code "1" starts the exchange with an extracode request
                            // whose isFrist is "0"; any other code reports -2 and ends it.
                            if ("1".equals(code)) {
                                client.a(buildMessage(cardInfo, type, extraCodeMethod, null, null, "0"));
                            } else {
                                listener.onStatusChanged(key, -2, desc);
                                showToast(desc);
                                client.b();
                            }
                        } else if (extraCodeMethod.equals(method)) {

                            if ("1".equals(code)) {
                                // flag "0" skips the picture step and sends task at once; flag "1"
                                // shows the image from imgcode for the user to read and type.
                                String flag = Utility.getJsonString(data, "flag");
                                if ("0".equals(flag)) {
                                    client.a(buildMessage(cardInfo, type, taskMethod, (String) null, (String) null, (String) null));
                                } else if ("1".equals(flag)) {
                                    String imgData = Utility.getJsonString(data, "imgcode");
                                    showImageDialog(cardInfo, type, imgData, client);
                                } else {
                                    listener.onStatusChanged(key, -2, desc);
                                    showToast(desc);
                                    client.b();
                                }
                            } else if ("0".equals(code)) {
                                listener.onFailure(desc);
                                showToast(desc);
                                client.b();
                            }

                        } else if (taskMethod.equals(method)) {

                            // task replies: "1" succeeds, "2" opens the SMS dialog, "3" opens the
                            // picture dialog with a new image, "5" shows a toast and asks for a
                            // new picture with isFrist "1", and any other code reports -2 and
                            // calls b().
                            if ("1".equals(code)) {
                                listener.onSuccess(desc);
                                client.b();
                            } else if ("2".equals(code)) {

                                showAuthDialog(cardInfo, type, client);
                            } else if ("0".equals(code)) {
                                listener.onFailure(desc);
                                showToast(desc);
                                client.b();
                            } else if ("3".equals(code)) {

                                String imgData = Utility.getJsonString(data, "imgcode");

                                showImageDialog(cardInfo, type, imgData, client);
                            } else if ("5".equals(code)) {
                                showToast("图片验证码错误，请重新输入");
                                client.a(buildMessage(cardInfo, type, extraCodeMethod, null, null, "1"));
                            } else {
                                listener.onStatusChanged(key, -2, "task错误code=" + code);
                                showToast("task错误code=" + code);
                                client.b();
                            }
                        } else if (sendMsgMethod.equals(method)) {
                            // sendmsg code "1" only shows desc and keeps the SMS dialog open for
                            // input; "0" is a failure; any other code closes the dialog and ends
                            // the conversation.
                            if ("1".equals(code)) {
                                showToast(desc);
                            } else if ("0".equals(code)) {
                                listener.onFailure(desc);
                                showToast(desc);
                                client.b();
                            } else {
                                // This lookup uses key, while showAuthDialog stores dialogs under
                                // the card id, so the dialog is found only when the two are equal.
                                AuthCodeDialog dialog = authDialogs.get(key);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                listener.onStatusChanged(key, -2, desc);
                                showToast("验证码发送失败");
                                client.b();
                            }
                        } else if (checkMsgMethod.equals(method)) {
                            // checkmsg codes "1" and "0" end the conversation; any other code
                            // reopens the SMS dialog for another try and keeps the client.
                            if ("1".equals(code)) {
                                listener.onSuccess(desc);
                                showToast(desc);
                                client.b();
                            } else if ("0".equals(code)) {
                                listener.onFailure(desc);
                                showToast(desc);
                                client.b();
                            } else {
                                showToast("短信验证码错误，请重新输入");
                                showAuthDialog(cardInfo, type, client);
                                listener.onStatusChanged(key, -2, desc);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or handling a reply calls b() and reports
                        // -2, then runs this callback's own a(int, String) override below, which
                        // shows a toast, calls onDisconnected and dismisses this key's dialogs.
                        client.b();
                        listener.onStatusChanged(key, -2, "接收消息出错");
                        a(-2, "接收消息出错");
                    }

                }

                @Override
                public void a(int wsCloseCode, String wsCloseReason) {
                    super.a(wsCloseCode, wsCloseReason);
                    Utility.ignoreResult("UpLimitWSPool", "断开链接");
                    Toast.makeText(context, "请求已断开", Toast.LENGTH_SHORT).show();
                    listener.onDisconnected();

                    // The dialogs are looked up by key, not by card id.
                    AuthCodeDialog dialog = authDialogs.get(key);
                    AuthCodeDialog imgDialog = imageDialogs.get(key);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (imgDialog != null) {
                        imgDialog.dismiss();
                    }
                }
            }, options);

            // Replaces any earlier client for key; this branch is reached only when that client's
            // a() returned false or there was none.
            sockets.put(key, client);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the SMS-code dialog for the card and connects its buttons to the given client. A
     * missing card id maps to "-1", and an existing dialog for that id is reused with its
     * listeners replaced. Whenever the dialog is shown from hidden, request_authcode is clicked in
     * code, so sendmsg goes out as soon as the dialog appears.
     */
    private void showAuthDialog(final LimitDetailData.CardInfosBean data, final String type, final de.a.a.e client) {
        String cardId;

        final String id;
        if (TextUtils.isEmpty(data.getCardId())) {
            cardId = "-1";
        } else {
            cardId = data.getCardId();
        }

        id = cardId;

        AuthCodeDialog dialog;

        if (authDialogs.get(cardId) == null) {
            dialog = new AuthCodeDialog(context, true);
        } else {
            dialog = authDialogs.get(cardId);
        }
        final AuthCodeDialog forDialog = dialog;

        TextView button = (TextView) dialog.findViewById(R.id.request_authcode);

        ((TextView) dialog.findViewById(R.id.tv_prop_img_title)).setText(RalbemexMap.getBankNameById(data.getBankId())
                + data.getCard4num() + "申请提示：");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press sends sendmsg and starts the dialog's countdown.
                client.a(buildMessage(data, type, sendMsgMethod, (String) null, (String) null, (String) null));
                forDialog.startCountDown();
            }
        });

        final EditText et = (EditText) dialog.findViewById(R.id.nextstep_edittext);
        dialog.findViewById(R.id.commit_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgCode = et.getText().toString();
                // An empty entry only shows a toast; otherwise the code goes as bankRand in a
                // checkmsg request and the dialog closes.
                if (TextUtils.isEmpty(msgCode)) {
                    Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                } else {
                    client.a(buildMessage(data, type, checkMsgMethod, (String) null, msgCode, (String) null));
                    forDialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.update_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "取消提额", Toast.LENGTH_SHORT).show();
                client.b();
                forDialog.dismiss();
            }
        });

        // Cancelling reports -9 under the card id and calls b(), while the close button only shows
        // a toast before calling b().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onStatusChanged(id, -9, "用户终止提额");
                client.b();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // isUp is the value of client.a() at the moment the dialog opens or closes.
                listener.onDialogEvent(client.a(), DialogEvent.DIALOG_SHOW);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDialogEvent(client.a(), DialogEvent.DIALOG_DISMISS);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
            if (button != null) {
                button.performClick();
            }

            // A new dialog is stored only once it has been shown here.
            authDialogs.put(cardId, dialog);
        }
    }

    /**
     * Shows the picture-code dialog for the card and reuses one dialog per card id, using "-1"
     * when the id is empty. Each call clears the entry field and hides the loading view. Tapping
     * the image or tv_up_img sends extracode with isFrist "1" and shows the loading view until a
     * later call brings new image data.
     */
    private void showImageDialog(final LimitDetailData.CardInfosBean data, final String type, String imgData, final de.a.a.e client) {
        String cardId;
        if (TextUtils.isEmpty(data.getCardId())) {
            cardId = "-1";
        } else {
            cardId = data.getCardId();
        }

        final String id;
        id = cardId;

        AuthCodeDialog dialog;

        if (imageDialogs.get(cardId) == null) {
            dialog = new AuthCodeDialog(context, false);
        } else {
            dialog = imageDialogs.get(cardId);
        }

        final AuthCodeDialog forDialog = dialog;

        final EditText et = (EditText) dialog.findViewById(R.id.auth_code);
        et.setText("");

        final View rl_loading = dialog.findViewById(R.id.loading_image);
        final View tv_up_img = dialog.findViewById(R.id.tv_up_img);
        rl_loading.setVisibility(View.GONE);
        tv_up_img.setVisibility(View.VISIBLE);

        final ImageView img = (ImageView) dialog.findViewById(R.id.auth_image);
        tv_up_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.a(buildMessage(data, type, extraCodeMethod, null, null, "1"));
                rl_loading.setVisibility(View.VISIBLE);
                tv_up_img.setVisibility(View.GONE);
            }

        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.a(buildMessage(data, type, extraCodeMethod, null, null, "1"));
                rl_loading.setVisibility(View.VISIBLE);
                tv_up_img.setVisibility(View.GONE);
            }

        });

        dialog.findViewById(R.id.commit_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = et.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The typed picture code goes as bankRand in a task request.
                    client.a(buildMessage(data, type, taskMethod, code, (String) null, (String) null));
                    forDialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.update_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "取消提额", Toast.LENGTH_SHORT).show();
                client.b();
                forDialog.dismiss();
            }
        });

        // imgData is URL-decoded, then Base64-decoded with flags 0, then turned into a bitmap; for
        // example %2B becomes + before Base64 decoding, and a literal + becomes a space. Any
        // exception only shows a toast, and the earlier image stays in place.
        if (!TextUtils.isEmpty(imgData)) {
            try {
                String dataStr = URLDecoder.decode(imgData, "utf-8");
                byte[] imgBytes = Base64.decode(dataStr, 0);
                Bitmap bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);

                rl_loading.setVisibility(View.GONE);
                tv_up_img.setVisibility(View.VISIBLE);
                img.setImageBitmap(bmp);
            } catch (Exception e) {
                Toast.makeText(context, "图片验证码解析异常", Toast.LENGTH_SHORT).show();
            }
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // Unlike the SMS dialog, cancelling reports -9 and calls b() only while client.a()
                // returns true.
                if (client.a()) {
                    listener.onStatusChanged(id, -9, "用户终止更新");
                    client.b();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                listener.onDialogEvent(client.a(), DialogEvent.DIALOG_SHOW);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                listener.onDialogEvent(client.a(), DialogEvent.DIALOG_DISMISS);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();

            imageDialogs.put(cardId, dialog);
        }
    }

    /**
     * Builds the JSON text for one request from the card, type and method. bankRand carries
     * msgCode for checkmsg and imgCode for task and is absent for other methods, and client is set
     * to "0". toJson drops null and empty values, so for example a task request with isFrist null
     * sends no isFrist key.
     */
    private String buildMessage(LimitDetailData.CardInfosBean card, String type, String method, String imgCode, String msgCode, String isFrist) {
        HashMap map = new HashMap();
        map.put("bankId", card.getBankId());
        map.put("billId", card.getCardId());
        map.put("card4Num", card.getCard4num());
        map.put("method", method);
        map.put("client", "0");
        map.put("type", type);
        map.put("uptomoney", card.getNeedUpToMoney());
        map.put("isFrist", isFrist);

        if (checkMsgMethod.equals(method)) {
            map.put("bankRand", msgCode);
        } else if (taskMethod.equals(method)) {
            map.put("bankRand", imgCode);
        }

        String str = toJson(map);
        return str;
    }

    /**
     * Copies each non-empty value into a JSONObject, so key order follows the HashMap's iteration
     * and is not fixed. The text is passed to Utility.ignoreResult with a to_server= prefix before
     * it is returned.
     */
    public String toJson(HashMap<String, String> map) {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                if (TextUtils.isEmpty(entry.getValue())) {

                } else {
                    if (TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    data.put(entry.getKey(), entry.getValue());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Utility.ignoreResult("UpLimitWSPool", "to_server=" + data.toString());
        return data.toString();
    }

    /**
     * Clients stay in sockets afterward, so a later connect for the same key depends on the old
     * client's a().
     */
    public void closeAll() {

        for (Map.Entry entry : sockets.entrySet()) {
            final String key = (String) entry.getKey();

            final de.a.a.e client = sockets.get(key);

            if (client != null && client.a()) {
                client.b();
            }
        }
    }

    /**
     * The id in onStatusChanged is connect's key when a reply is handled, and the card id (or
     * "-1") when a dialog is cancelled.
     */
    public interface UpLimitListener {


        /**
         * 更新状态,参数分别为:银行卡唯一标识,状态码,描述
         */
        void onStatusChanged(String id, int code, String desc);

        /**
         * 更新失败
         */
        void onFailure(String desc);

        /**
         * 更新成功
         */
        void onSuccess(String desc);

        /**
         * 更新信息输入窗口事件
         */
        void onDialogEvent(boolean isUp, DialogEvent event);

        /**
         * 连接断开
         */
        void onDisconnected();
    }

    /**
     * 对话框显示/关闭事件
     */
    public enum DialogEvent {
        DIALOG_SHOW(1),
        DIALOG_DISMISS(2);

        private int code;

        DialogEvent(int code) {
            this.code = code;
        }

        /**
         * Returns the numeric code as text, for example "1" for DIALOG_SHOW, instead of the
         * constant name.
         */
        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }

}
