package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the supplement fields each bank asks for in a card application (the apply-credit field
 * URL). The reply is JSON: {"code":"1","desc":"","data":[ApplyOcStepTwoData...]}. On success the
 * list is stored Java-serialized in AppConfig (where the screens read it) and as JSON in a cache
 * file, then posted as what 1048582 with the list in obj; any other code posts 1048576 with the
 * desc. An interrupted thread posts nothing.
 */
public class ApplyCardRequestThread extends XmlRequest {

    private static final String CACHE_FILE = "apply_supplement.json";

    public ApplyCardRequestThread(Context ctx, Handler handler, String url, HashMap<String, String> params) {
        super(ctx, handler, url, params);
    }

    @Override
    protected void parseStream(InputStream stream) throws IOException {
        String body = new String(Utility.readStreamToBytes(stream), "UTF-8");
        Message msg = Message.obtain();
        try {
            JSONObject json = new JSONObject(body);
            String code = json.optString("code");
            if ("1".equals(code)) {
                String data = json.isNull("data") ? "[]" : json.get("data").toString();
                ArrayList<ApplyOcStepTwoData> list = parseList(data);
                AppConfig.getInstance(getContext()).setSupplementSerializeData(Utility.serializeToString(list));
                writeCache(getContext(), data);
                msg.what = 1048582;
                msg.obj = list;
            } else {
                msg.what = 1048576;
                msg.obj = json.optString("desc");
            }
        } catch (JSONException e) {
            msg.what = 1048576;
            msg.obj = e.getMessage();
        }
        if (!isCanceled()) {
            getHandler().sendMessage(msg);
        }
    }

    private static ArrayList<ApplyOcStepTwoData> parseList(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<ApplyOcStepTwoData>>() {
        }.getType());
    }

    private static void writeCache(Context context, String json) throws IOException {
        OutputStream out = new FileOutputStream(new File(context.getFilesDir(), CACHE_FILE));
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The list from the last successful load, read back from the JSON cache file; null when there
     * has been none. Used when the serialized copy in AppConfig is missing or unreadable.
     */
    public static ArrayList<ApplyOcStepTwoData> loadLocalData(Context context) {
        File file = new File(context.getFilesDir(), CACHE_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                String json = new String(Utility.readStreamToBytes(in), "UTF-8");
                return TextUtils.isEmpty(json) ? null : parseList(json);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
