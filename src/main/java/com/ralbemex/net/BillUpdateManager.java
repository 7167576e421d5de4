/*
 * Runs a bill update (the card has a bill id) or an import (it has none) for one card over a
 * de.a.a.e client, and reports progress through Callback. startUpdate opens one client per bill-id
 * key, and its handler answers each JSON reply according to its "method" field: sys, extracode,
 * task, sendmsg, checkmsg or result. It answers with JSON built by the build* methods and
 * toJsonString. When a reply needs a password, image code or SMS code, showAuthDialog or
 * showSmsDialog opens a cached UpdateCardDialog whose buttons send the next request. The sessions,
 * updatingStates, authDialogs and smsDialogs maps are all keyed by that bill id and shared by the
 * handler, the dialogs, isIdle and disconnectAll.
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

import com.avos.avoscloud.AVAnalytics;
import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.UpdateCardDialog;
import com.ralbemex.util.Utility;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillUpdateManager {
    /**
     * Used for the dialogs, the toasts and the AVAnalytics events.
     */
    private Context context;
    /**
     * One client per bill-id key, with "-1" standing for cards without a bill id. startUpdate puts
     * an entry after every attempt and nothing here removes one, so isIdle and disconnectAll walk
     * every key ever started.
     */
    private HashMap<String, de.a.a.e> sessions;
    /**
     * Dialog cache per bill-id key. An entry is stored only when the dialog is first shown; after
     * that the same window is reconfigured for each later prompt on that bill.
     */
    private HashMap<String, UpdateCardDialog> authDialogs;
    /**
     * SMS dialog cache per bill-id key. It also lets the sendmsg failure branch find and dismiss
     * the open window.
     */
    private HashMap<String, UpdateCardDialog> smsDialogs;
    /**
     * Holds "1" from the start of startUpdate until the handler's a(), the close path or a failed
     * connect writes "0". isIdle treats only "1" as busy.
     */
    private HashMap<String, String> updatingStates;

    /**
     * Every path reports through this callback, so it must not be null.
     */
    private Callback callback;

    public BillUpdateManager(Context context, Callback callback) {
        this.context = context;
        sessions = new HashMap<String, de.a.a.e>();
        authDialogs = new HashMap<String, UpdateCardDialog>();
        smsDialogs = new HashMap<String, UpdateCardDialog>();
        updatingStates = new HashMap<String, String>();
        this.callback = callback;
    }

    /**
     * Checks the input, refuses a second run while the key's client reports a() true, logs a start
     * event, then connects with a handler that drives the whole exchange. Bad input is reported as
     * code -2 under id "-1". A successful connect call reports -3, and a repeat request for a busy
     * key reports -1.
     */
    public void startUpdate(String requestUrl, final CardData mCard, final BillImportData mImportData) throws URISyntaxException {
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onUpdateStatus("-1", -2, "请求url为空");
            return;
        }
        if (mCard == null || mImportData == null) {
            callback.onUpdateStatus("-1", -2, "更新或导入入参数据为空");
            return;
        }
        // A card with a null or empty bill id uses the key "-1". For example, two imports of new
        // cards both map to "-1", so the second gets "正在更新中" while the first client's a() is true.
        String billId = TextUtils.isEmpty(mCard.getBillid()) ? "-1" : mCard.getBillid();
        final String key = billId;
        de.a.a.e client = sessions.get(key);
        // A missing client, or one whose a() is false, lets a new run start. A new client replaces
        // the old one in sessions below.
        if (client == null || !client.a()) { // 未连接，可以开始更新
            // Marked busy before connecting, so isIdle reports busy even before the handler's a()
            // runs.
            updatingStates.put(key, "1");

            de.a.a.i wsOptions = new de.a.a.i();
            wsOptions.a(60 * 1000);
            final de.a.a.e wsClient = new de.a.a.e();
            final CardData card = mCard;

            final BillImportData importData = mImportData;

            // A bill id that is present and not "-1" counts as an update; otherwise it is an
            // import. The same test chooses the event names again in the result branch.
            if (!TextUtils.isEmpty(mCard.getBillid()) && !"-1".equals(mCard.getBillid())) {
                // 更新账单
                if("1".equals(mCard.getImporttype())) {
                    AVAnalytics.onEvent(context, "账单更新汇总邮箱", "开始");
                } else {
                    AVAnalytics.onEvent(context, "账单更新汇总网银", "开始");
                    if (!TextUtils.isEmpty(mCard.getBankid())) {
                        AVAnalytics.onEvent(context, "账单更新" + RalbemexMap.getBankNameById(mCard.getBankid()), "开始");
                    }
                }
            } else {
                // 导入账单
                if("1".equals(mCard.getImporttype())) {
                    AVAnalytics.onEvent(context, "账单导入汇总邮箱", "开始");
                } else {
                    AVAnalytics.onEvent(context, "账单导入汇总网银", "开始");
                    if (!TextUtils.isEmpty(mCard.getBankid())) {
                        AVAnalytics.onEvent(context, "账单导入" + RalbemexMap.getBankNameById(mCard.getBankid()), "开始");
                    }
                }
            }

            try {
                // wsClient.a(url, handler, options) can throw de.a.a.g, which is handled by the
                // catch below. The anonymous handler captures key, card and importData for every
                // later reply.
                wsClient.a(requestUrl, new de.a.a.f() {
                    @Override
                    public void a() {
                        // Clears the busy flag for this key, so from here on isIdle for the key
                        // depends only on the client's a().
                        updatingStates.put(key, "0");
                    }

                    @Override
                    public void a(String s) {
                        // Empty messages are ignored. Anything that fails to parse as JSON falls
                        // into the catch at the end.
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String method = Utility.getJsonString(jsonObject, "method");
                                String code = Utility.getJsonString(jsonObject, "code");
                                String desc = Utility.getJsonString(jsonObject, "desc");
                                // A reply without a "method" field ends the run: it reports -2,
                                // shows a toast and calls b().
                                if (TextUtils.isEmpty(method)) {
                                    callback.onUpdateStatus(key, -2, "接收消息出错");
                                    showToast("接收消息出错");
                                    wsClient.b();
                                } else if ("sys".equals(method)) {
                                    // After sys with code "1", import type "1" sends the login
                                    // request with an empty code. Every other type asks for an
                                    // extra code with isFrist "0", and that answer arrives as
                                    // method "extracode".
                                    if ("1".equals(code)) {
                                        if ("1".equals(mCard.getImporttype())) {
                                            wsClient.a(buildLoginRequest(card, importData, "", false));
                                        } else {
                                            wsClient.a(buildExtraCodeRequest(card, "0"));
                                        }
                                    } else {
                                        // 返回连接失败
                                        callback.onUpdateStatus(key, -2, desc);
                                        showToast(desc);
                                        wsClient.b();
                                    }
                                } else if ("extracode".equals(method)) {
                                    if ("1".equals(code)) {
                                        String imgcode = "";
                                        String flag = Utility.getJsonString(jsonObject, "flag");
                                        // flag "0" passes an empty imgcode, so showAuthDialog may
                                        // send the task request at once without showing a dialog.
                                        // flag "1" passes the server's encoded image. Any other
                                        // flag ends the run.
                                        if ("0".equals(flag)) {
                                            // 不需要图片验证码
                                        } else if ("1".equals(flag)) {
                                            // 需要图片验证码
                                            imgcode = Utility.getJsonString(jsonObject, "imgcode");
                                        } else {
                                            // 请求解析出错，关闭连接
                                            callback.onUpdateStatus(key, -2, desc);
                                            showToast(desc);
                                            wsClient.b();
                                            return;
                                        }
                                        // Both valid flags reach this call. showAuthDialog decides
                                        // from the bill id, the error-password mark and the image
                                        // whether to prompt or to send directly.
                                        showAuthDialog(card, importData, imgcode, wsClient);
                                    } else {
                                        // 返回连接失败
                                        callback.onUpdateStatus(key, -2, desc);
                                        showToast(desc);
                                        wsClient.b();
                                    }
                                } else if ("task".equals(method)) {
                                    // task code "0" is a failure, "1" is ignored while waiting,
                                    // "2" asks for an SMS code and "3" for an image code. "5"
                                    // means the image code was wrong and requests a new one with
                                    // isFrist "1". Any other code ends the run.
                                    if ("0".equals(code)) {
                                        callback.onUpdateStatus(key, -2, desc);
                                        showToast(desc);
                                        wsClient.b();
                                    } else if ("1".equals(code)) {
                                        // code为1时不处理
                                    } else if ("2".equals(code)) {
                                        // 短信
                                        showSmsDialog(card, importData, wsClient);
                                    } else if ("3".equals(code)) {
                                        // 图片
                                        String imgcode =
                                                Utility.getJsonString(jsonObject, "imgcode");
                                        showAuthDialog(card, importData, imgcode, wsClient);
                                    } else if ("5".equals(code)) {
                                        // 图片验证码错误，重新发送extracode请求
                                        showToast("图片验证码错误，请重新输入");
                                        wsClient.a(buildExtraCodeRequest(card, "1"));
                                    } else {
                                        callback.onUpdateStatus(key, -2, "task错误code=" + code);
                                        showToast("task错误code=" + code);
                                        wsClient.b();
                                    }

                                } else if ("sendmsg".equals(method)) {
                                    // On success only the server's desc is shown and the SMS
                                    // dialog stays open.
                                    if ("1".equals(code)) {
                                        showToast(desc);
                                    } else {
                                        // 验证码发送失败
                                        // 1.对话框消失
                                        UpdateCardDialog smsDialog = smsDialogs.get(key);
                                        if (smsDialog != null && smsDialog.isShowing()) {
                                            smsDialog.dismiss();
                                        }
                                        // 2.异常通知
                                        callback.onUpdateStatus(key, -2, desc);
                                        // 3.用户交互提示
                                        showToast("验证码发送失败");
                                        // 4.关闭连接
                                        wsClient.b();
                                    }
                                } else if ("checkmsg".equals(method)) {
                                    // A failed check reopens the SMS dialog. Because the commit
                                    // button dismissed it, showSmsDialog shows it again and its
                                    // first-show click requests a new SMS.
                                    if (!"1".equals(code)) {
                                        showToast("短信验证码错误，请重新输入");
                                        showSmsDialog(card, importData, wsClient);
                                    }
                                } else if ("result".equals(method)) {
                                    // A non-numeric code throws NumberFormatException here, which
                                    // the catch reports as "接收消息出错".
                                    int resultCode = Integer.valueOf(code);
                                    String note = "";
                                    switch (resultCode) {
                                        case 4:
                                            note = "成功";
                                            break;

                                        case 5:
                                            note = "用户名密码错误";
                                            break;

                                        default:
                                            note = "其它异常失败";
                                    }

                                    // Codes 0, 1 and 2 are not logged. Every other code logs a
                                    // result event: 4 as "成功", 5 as "用户名密码错误", and anything else,
                                    // for example 3, as "其它异常失败".
                                    if (resultCode != 0 && 1 != resultCode && 2 != resultCode) {
                                        if(!TextUtils.isEmpty(mCard.getBillid()) && !"-1".equals(mCard.getBillid())){
                                            if("1".equals(mCard.getImporttype())) {
                                                // 账单更新汇总邮箱
                                                AVAnalytics.onEvent(context, "账单更新汇总邮箱", note);
                                            } else {
                                                AVAnalytics.onEvent(context, "账单更新汇总网银", note);
                                                if (!TextUtils.isEmpty(mCard.getBankid())) {
                                                    AVAnalytics.onEvent(context, "账单更新" + RalbemexMap.getBankNameById(mCard.getBankid()), note);
                                                }
                                            }
                                        } else {
                                            if("1".equals(mCard.getImporttype())) {
                                                // 账单导入汇总邮箱
                                                AVAnalytics.onEvent(context, "账单导入汇总邮箱", note);
                                            } else {
                                                AVAnalytics.onEvent(context, "账单导入汇总网银", note);
                                                if (!TextUtils.isEmpty(mCard.getBankid())) {
                                                    AVAnalytics.onEvent(context, "账单导入" + RalbemexMap.getBankNameById(mCard.getBankid()), note);
                                                }
                                            }
                                        }
                                    }

                                    // For an import (key "-1"), code 5 ends the run. For an update
                                    // it marks the card with an error password and starts again,
                                    // so the next showAuthDialog call picks a dialog that asks for
                                    // the password (259 to 262).
                                    if (5 == resultCode) {
                                        // 用户名密码错误
                                        if (TextUtils.isEmpty(key) || "-1".equals(key)) {
                                            showToast("账户或密码错误");
                                            wsClient.b();
                                        } else {
                                            card.setErrorPwd(true);
                                            // 更新时，直接发送登录请求
                                            if ("1".equals(mCard.getImporttype())) {
                                                wsClient.a(buildLoginRequest(card, importData, "", false));
                                            } else {
                                                // 发送extracode
                                                wsClient.a(buildExtraCodeRequest(card, "0"));
                                            }
                                        }
                                    } else if (3 == resultCode || 4 == resultCode) {
                                        // Codes 3 and 4 end the run after showing desc. Other
                                        // codes leave the connection open.
                                        showToast(desc);
                                        wsClient.b();
                                    }
                                    // Every result code is forwarded, including 5 after the retry
                                    // above has been sent.
                                    callback.onUpdateStatus(key, resultCode, desc);
                                }
                            } catch (Exception e) {
                                // Any exception while handling a reply, including a JSON or number
                                // parse error, calls b() and reports -2.
                                wsClient.b();
                                callback.onUpdateStatus(key, -2, "接收消息出错");
                                // Calls this handler's own a(int, String) with -2. That shows the
                                // disconnect toast, resets the busy flag, reports -10 and calls
                                // onFinished, even if the client later runs the same handler
                                // again.
                                a(-2, "接收消息出错");
                            }
                        }
                    }

                    @Override
                    public void a(int i, String s) {
                        // Only i == 2 adds an extra -2 report. Every call, whatever i is, clears
                        // the flag and ends with -10 and onFinished.
                        showToast("连接已断开");
                        switch (i) {
                            case 2: // 无法连接
                                callback.onUpdateStatus(key, -2, "无法连接");
                                break;
                        }
                        // 正常中断也需要重置更新状态
                        updatingStates.put(key, "0");
                        callback.onUpdateStatus(key, -10, "关闭连接");
                        callback.onFinished();
                    }
                }, wsOptions);
                // Reached only when wsClient.a(...) returned without throwing. billId equals key
                // here.
                callback.onUpdateStatus(billId, -3, "开始更新");
            } catch (de.a.a.g ex) {
                ex.printStackTrace();
                // A failed connect reports the same -10 and onFinished sequence as the close
                // handler, so callers see one ending in both cases.
                updatingStates.put(key, "0");
                callback.onUpdateStatus(key, -2, "无法连接");
                callback.onUpdateStatus(key, -10, "关闭连接");
                callback.onFinished();
            }
            // Stored even after a failed connect, so the next startUpdate for this key checks this
            // client's a().
            sessions.put(key, wsClient);
        } // 已在连接中，则不处理
        else {
            // The busy key is left untouched; only the -1 status tells the caller.
            callback.onUpdateStatus(billId, -1, "正在更新中");
        }
    }

    /**
     * Returns false as soon as any stored key has a client whose a() is true or a state of "1". An
     * empty sessions map gives true. Keys present only in updatingStates are not checked.
     */
    public boolean isIdle() {
        for(Map.Entry<String, de.a.a.e> clientEntry: sessions.entrySet()) {
            String key = clientEntry.getKey();
            de.a.a.e client = sessions.get(key);
            if ((client != null && client.a())
                    || (!TextUtils.isEmpty(updatingStates.get(key)) && "1".equals(updatingStates.get(key)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * For one key, idle means there is no client or its a() is false, and the state is missing or
     * not "1". An unknown bill id counts as idle.
     */
    public boolean isIdle(String billId) {
        de.a.a.e client = sessions.get(billId);
        return (client == null || !client.a())
                && (TextUtils.isEmpty(updatingStates.get(billId)) || !"1".equals(updatingStates.get(billId)));
    }

    /**
     * Calls b() on each stored client whose a() is true. updatingStates and the dialog caches are
     * not touched here.
     */
    public void disconnectAll() {
        for(Map.Entry<String, de.a.a.e> clientEntry: sessions.entrySet()) {
            String key = clientEntry.getKey();
            de.a.a.e client = sessions.get(key);
            if (client != null && client.a()) {
                client.b();
            }
        }
    }

    /**
     * Builds the extracode request. isFrist is "0" on the first request after sys or a retry, and
     * "1" when a new image is requested. A null or empty bank id is left out by toJsonString.
     */
    private String buildExtraCodeRequest(CardData card, String isFrist) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bankId", card.getBankid());
        params.put("method", "extracode");
        params.put("client", "0");
        params.put("isFrist", isFrist);
        return toJsonString(params);
    }

    /**
     * Builds the task request. url carries the code the user typed (or "") as bankRand, and type
     * carries "0" for import or "1" for update. Account and password are included only when set,
     * after passing through CredentialEncoder.encode.
     */
    private String buildTaskRequest(CardData card, BillImportData importData, String url, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(importData.getImportAccount())) {
            params.put("idCardNo", CredentialEncoder.encode(importData.getImportAccount()));
        }
        if (!TextUtils.isEmpty(importData.getImportPwd())) {
            params.put("bankPwd", CredentialEncoder.encode(importData.getImportPwd()));
        }
        // These attributes are copied as they are. Null or empty values are dropped when the JSON
        // is built.
        params.put("idCard6Num", importData.getImportAttribute1());
        params.put("attribute2", importData.getImportAttribute2());
        params.put("accountTypeName", importData.getImportAccountType());

        params.put("bankId", card.getBankid());
        params.put("bankRand", url);
        params.put("type", type);
        params.put("card4Num", card.getCard4num());
        params.put("client", "0");
        params.put("method", "task");
        return toJsonString(params);
    }

    /**
     * Chooses a dialog step from the bill id, the card's error-password mark and whether an image
     * code arrived (url). In some cases it sends the task request directly and returns without
     * showing anything. Otherwise it reuses or creates this key's dialog and rebinds its buttons
     * to the current wsClient.
     */
    private void showAuthDialog(final CardData card, final BillImportData importData, String url, final de.a.a.e wsClient) {
        String billId = TextUtils.isEmpty(card.getBillid()) ? "-1" : card.getBillid();
        final String finalBillId = billId;
        int dialogType = -1;
        boolean isBank = true;
        String status = "0";
        // Import type "1" sets isBank to false and every other type sets it to true. Only the
        // isBank path sends a task request when no image is needed.
        if(!"1".equals(card.getImporttype())) {
            isBank = true;
        } else {
            isBank = false;
        }
        // For an import with no image, a bank card sends the task request with type "0" at once.
        // Import type "1" returns without sending anything.
        if("-1".equals(billId)) {
            status = "0";
            // 如果不存在图片验证码，直接传给服务器即可
            if(!TextUtils.isEmpty(url)) {
                dialogType = 257;
            } else {
                if(isBank) {
                    wsClient.a(buildTaskRequest(card, importData, "", "0"));
                }
                return;
            }
        } else {
            status = "1";
            // A worked choice for an update with the error-password mark set: no image with isBank
            // gives 259, and with an image it gives 260. Import type "1" with mail type "0" gives
            // 261 or 262, which also ask for the independent password.
            if(card.isErrorPwd()) { // 重新更新账单
                if(TextUtils.isEmpty(url)) {
                    if(isBank || !"0".equals(card.getMailtype())) {
                        dialogType = 259;
                    } else {
                        dialogType = 261;
                    }
                } else {
                    if(isBank || !"0".equals(card.getMailtype())) {
                        dialogType = 260;
                    } else {
                        dialogType = 262;
                    }
                }
            } else { // 直接使用原密码更新账单
                // An update without the error-password mark and without an image sends a task
                // request with type "1" for a bank card.
                if(!TextUtils.isEmpty(url)) {
                    dialogType = 257;
                } else {
                    if(isBank) {
                        wsClient.a(buildTaskRequest(card, importData, "", "1"));
                    }
                    return;
                }
            }
        }

        final int finalDialogType = dialogType;
        final String finalStatus = status;
        UpdateCardDialog authDialog = null;
        // A new dialog is built with the chosen type. A cached one is switched to the new step
        // with showStep.
        if(authDialogs.get(finalBillId) == null) {
            authDialog = new UpdateCardDialog(context, dialogType, isBank, card.getBankid());
        } else {
            authDialog = authDialogs.get(finalBillId);
        }
        final UpdateCardDialog finalDialog = authDialog;
        // showStep and setTitle run for both new and cached dialogs, so a reused window shows the
        // current step and title.
        finalDialog.showStep(dialogType);
        finalDialog.setTitle(isBank, status);
        final EditText authPwdView = (EditText) authDialog.findViewById(R.id.auth_pwd);
        final EditText indePwdView = (EditText) authDialog.findViewById(R.id.inde_pwd);
        final EditText authCodeView = (EditText) authDialog.findViewById(R.id.auth_code);
        // The old code is cleared because a fresh image makes any previous entry invalid.
        authCodeView.setText("");
        final View loadingView = authDialog.findViewById(R.id.loading_image);
        loadingView.setVisibility(View.GONE);
        final ImageView authImageView = (ImageView) authDialog
                .findViewById(R.id.auth_image);
        // The click listener is set again on every call, so a tap always requests a new image over
        // the current wsClient. The loading view stays visible until the new image arrives and
        // this method hides it.
        authImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(card.getImporttype())) { // 邮箱更新，直接发起请求
                    wsClient.a(buildLoginRequest(card, importData, "", true));
                } else {
                    wsClient.a(buildExtraCodeRequest(card, "1"));
                }
                loadingView.setVisibility(View.VISIBLE);
            }
        });

        authDialog.findViewById(R.id.commit_update).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String pwd = authPwdView.getText().toString();
                        String inde_pwd = indePwdView.getText().toString();
                        String code = authCodeView.getText().toString();
                        // The dialog type is captured when this method runs, so the button checks
                        // the fields for that step. Any unmatched type, such as -1, does nothing.
                        switch (finalDialogType) {
                            case 257: // 导入账单
                                // For 257 an image code is required. Import type "1" sends it in a
                                // login request; other types send it as bankRand in a task request
                                // with the captured status.
                                if (TextUtils.isEmpty(code)) {
                                    showToast("请输入图片验证码");
                                    return;
                                }
                                if("1".equals(card.getImporttype())) {
                                    wsClient.a(buildLoginRequest(card, importData, code, false));
                                } else {
                                    wsClient.a(buildTaskRequest(card, importData,
                                            code, finalStatus));
                                }
                                finalDialog.dismiss();
                                break;
                            case 259: // 更新账单
                            case 261: // 更新账单个人邮箱独立密码
                                // 259 and 261 need a password, and 261 also needs the independent
                                // password. Both values are written into importData, so later
                                // task, check-message and login requests carry the new values.
                                if (TextUtils.isEmpty(pwd)) {
                                    showToast("请输入密码");
                                    return;
                                }
                                if (261 == finalDialogType) {
                                    // 提交独立密码
                                    if (TextUtils.isEmpty(inde_pwd)) {
                                        showToast("请输入独立密码");
                                        return;
                                    }
                                }
                                importData.setImportPwd(pwd);
                                importData.setImportEmailConfirmPwd(inde_pwd);

                                wsClient.a(buildTaskRequest(card, importData, "", finalStatus));
                                finalDialog.dismiss();
                                break;
                            case 260: // 更新账单
                            case 262: // 更新账单个人邮箱独立密码
                                if (TextUtils.isEmpty(pwd)) {
                                    showToast("请输入密码");
                                    return;
                                }
                                if (262 == finalDialogType) {
                                    // 提交独立密码
                                    if (TextUtils.isEmpty(inde_pwd)) {
                                        showToast("请输入独立密码");
                                        return;
                                    }
                                }
                                // 260 and 262 check the same passwords plus the image code, which
                                // is sent as bankRand.
                                if (TextUtils.isEmpty(code)) {
                                    showToast("请输入图片验证码");
                                    return;
                                }

                                importData.setImportPwd(pwd);
                                importData.setImportEmailConfirmPwd(inde_pwd);
                                wsClient.a(buildTaskRequest(card, importData, code, finalStatus));
                                finalDialog.dismiss();
                                break;
                        }
                    }
                });
        if (!TextUtils.isEmpty(url)) {
            try {
                // The image arrives URL-encoded, then Base64-encoded. A decode failure only shows
                // a toast, and the dialog still opens.
                byte[] imgbyte = Base64.decode(
                        URLDecoder.decode(url, "utf-8"), Base64.DEFAULT);
                Bitmap imgBm = BitmapFactory.decodeByteArray(imgbyte, 0,
                        imgbyte.length);
                loadingView.setVisibility(View.GONE);
                authImageView.setImageBitmap(imgBm);
            } catch (Exception e) {
                showToast("图片验证码解析异常");
            }
        }

        authDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling reports -9 and calls b() only while the client's a() is true.
                // Otherwise nothing is reported.
                if (wsClient.a()) {
                    callback.onUpdateStatus(finalBillId, -9, "用户终止更新");
                    wsClient.b();
                }
            }
        });

        authDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                callback.onDialogEvent(DialogEvent.DIALOG_SHOW);
            }
        });

        authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDialogEvent(DialogEvent.DIALOG_DISMISS);
            }
        });

        // A dialog that is already showing is reconfigured in place. Only a newly shown one is
        // stored in the cache.
        if (!authDialog.isShowing()) {
            authDialog.show();
            authDialogs.put(finalBillId, authDialog);
        }
    }

    /**
     * Shows step 258 of this key's cached or new SMS dialog and rebinds the request-code and
     * commit buttons to the current wsClient.
     */
    private void showSmsDialog(final CardData card, final BillImportData importData, final de.a.a.e wsClient) {
        // 发送短信验证码并更新对话框
        String billId = TextUtils.isEmpty(card.getBillid()) ? "-1" : card.getBillid();
        final String finalBillId = billId;
        boolean isBank = true;
        if(!"1".equals(card.getImporttype())) {
            isBank = true;
        } else {
            isBank = false;
        }
        UpdateCardDialog smsDialog = null;
        if(smsDialogs.get(billId) == null) {
            smsDialog = new UpdateCardDialog(context, 258, isBank, card.getBankid());
        } else {
            smsDialog = smsDialogs.get(billId);
        }
        final UpdateCardDialog finalDialog = smsDialog;
        finalDialog.showStep(258);
        TextView requestAuthcodeView = (TextView) smsDialog
                .findViewById(R.id.request_authcode);
        // Each tap sends a sendmsg request built by string concatenation rather than toJsonString,
        // then starts the dialog's countdown.
        requestAuthcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送短信验证码请求
                wsClient.a("{\"bankId\":\"" + card.getBankid() + "\",\"method\":\"sendmsg\"}");
                finalDialog.startCountDown();
            }
        });

        final EditText smsCodeView = (EditText) smsDialog
                .findViewById(R.id.nextstep_edittext);
        smsDialog.findViewById(R.id.commit_update).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String smsCode = smsCodeView.getText().toString();
                        if (TextUtils.isEmpty(smsCode)) {
                            showToast("请输入手机验证码");
                            return;
                        }

                        // Sends the SMS code in a checkmsg request and dismisses the dialog. The
                        // server's checkmsg reply decides whether it opens again.
                        wsClient.a(buildCheckMsgRequest(card, importData, smsCode, finalBillId));
                        finalDialog.dismiss();
                    }
                });

        smsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Unlike the auth dialog, cancelling here always reports -9 and calls b(), without
                // checking a().
                callback.onUpdateStatus(finalBillId, -9, "用户终止更新");
                wsClient.b();
            }
        });

        smsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                callback.onDialogEvent(DialogEvent.DIALOG_SHOW);
            }
        });

        smsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDialogEvent(DialogEvent.DIALOG_DISMISS);
            }
        });

        if (!smsDialog.isShowing()) {
            smsDialog.show();
            // 对话框显示后立即请求短信验证码
            if (requestAuthcodeView != null) {
                // Each time the dialog goes from hidden to shown, the request-code click runs
                // once, so opening the dialog requests an SMS code right away.
                requestAuthcodeView.performClick();
            }
            smsDialogs.put(finalBillId, smsDialog);
        }
    }

    /**
     * Builds the checkmsg request with the SMS code as bankRand. It carries the same account
     * fields as the task request so the server receives them again.
     */
    private String buildCheckMsgRequest(CardData card, BillImportData importData, String smsCode, String billId) {
        // 更新类型：0为导入账单，1为更新账单
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client", "0");
        params.put("method", "checkmsg");
        params.put("bankId", card.getBankid());
        params.put("bankRand", smsCode);
        // A key of "-1" is sent as type "0" (import); any other bill id is sent as type "1"
        // (update).
        if ("-1".equals(billId)) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }

        if (!TextUtils.isEmpty(importData.getImportAccount())) {
            params.put("idCardNo", CredentialEncoder.encode(importData.getImportAccount()));
        }
        if (!TextUtils.isEmpty(importData.getImportPwd())) {
            params.put("bankPwd", CredentialEncoder.encode(importData.getImportPwd()));
        }
        params.put("idCard6Num", importData.getImportAttribute1());
        params.put("attribute2", importData.getImportAttribute2());
        params.put("accountTypeName", importData.getImportAccountType());
        params.put("card4Num", card.getCard4num());

        return toJsonString(params);
    }

    /**
     * For an import (no bill id), builds a login message with the mail address, the password, the
     * independent password when set, and the mail type, using type "4". For an update it sends
     * only the bill id with type "5".
     */
    private String buildLoginRequest(CardData card, BillImportData importData, String code, boolean imgcode) {
        String billId = TextUtils.isEmpty(card.getBillid()) ? "-1" : card.getBillid();
        HashMap<String, String> params = new HashMap<>();
        if ("-1".equals(billId)) {
            if (!TextUtils.isEmpty(importData.getImportAccount())) {
                params.put("mailAddress", CredentialEncoder.encode(importData.getImportAccount()));
            }
            if (!TextUtils.isEmpty(importData.getImportPwd())) {
                params.put("mailPwd", CredentialEncoder.encode(importData.getImportPwd()));
            }
            if (!TextUtils.isEmpty(importData.getImportEmailConfirmPwd())) {
                params.put("confirmpassword", CredentialEncoder.encode(importData.getImportEmailConfirmPwd()));
            }
            params.put("mailType", (card.getMailtype()) + "");
            params.put("type", "4");
        } else {
            params.put("billId", billId);
            params.put("type", "5");
        }
        // imgcode true sends method extracode, which is used when the user taps the image to
        // refresh it. false sends method task.
        if (imgcode) {
            params.put("method", "extracode");
        } else {
            params.put("method", "task");
        }
        // An empty code, as sent right after sys, is dropped by toJsonString, so the field is
        // absent rather than empty.
        params.put("code", code);
        return toJsonString(params);
    }

    /**
     * Serialises a flat map of strings into a JSON object, leaving out any entry whose key or
     * value is null or empty. Field order follows HashMap iteration order and is not fixed.
     */
    private String toJsonString(HashMap<String, String> params) {
        if (params == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        result.append("{");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            // Dropping empty values means a null attribute never appears in the output, not even
            // as an empty string.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(params.get(key))) {
                continue;
            }

            // 转义引号和反斜杠，避免用户输入破坏JSON结构
            String value = params.get(key).replace("\\", "\\\\").replace("\"", "\\\"");
            // Keys are written without escaping, so only the fixed keys used in this class should
            // be passed in.
            result.append("\"" + key + "\":" + "\"" + value + "\",");
        }
        // Removes the trailing comma. With no entries the builder holds only "{" (length 1) and
        // the result is "{}". With one entry, for example method=task, it becomes
        // {"method":"task"}.
        if (result.length() > 2) {
            result = new StringBuilder(result.substring(0, result.length() - 1));
        }
        result.append("}");
        return result.toString();
    }

    /**
     * Shows a short toast with the context given to the constructor.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * billId is the key used throughout this class ("-1" when the card has none). code is one of
     * the negative statuses or the server's result code.
     */
    public interface Callback {
        void onUpdateStatus(String billId, int code, String desp);
        void onFinished();
        void onDialogEvent(DialogEvent event);
    }

    /**
     * Sent to Callback.onDialogEvent whenever an auth or SMS dialog is shown or dismissed.
     */
    public static enum DialogEvent {
        DIALOG_SHOW(1), DIALOG_DISMISS(2);
        private int code;
        DialogEvent(int code) {
            this.code = code;
        }

        /**
         * Returns the numeric code as text, "1" for DIALOG_SHOW and "2" for DIALOG_DISMISS, rather
         * than the constant's name.
         */
        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }

}
