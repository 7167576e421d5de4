/*
 * Lists products that can be voted on. Each row shows a logo, name and rates, and a vote button
 * whose state comes from a per-product flag in private shared preferences. Tapping an unvoted
 * button fills the one shared VoteDialog with that product's name and id. The dialog calls back
 * onVoteSubmit with selections keyed by the voteKeys strings. onVoteSubmit flags the product as
 * voted and passes updated counts to the SupportCountListener. It then sends the selections to the
 * server and clears the flag again if the request errors or fails.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FinancialProductBean;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.VoteDialog;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class P2PVoteAdapter extends BaseListAdapter<FinancialProductBean> implements VoteDialog.VoteListener {
    /**
     * voteKeys and voteLabels pair up by index. The same index order (profit, convenience, in
     * time, safe) fixes the order of the counts given to onCountsUpdated.
     */
    private String[] voteKeys = {"profitNum", "convenienceNum", "inTimeNum", "safeNum"};
    private String[] voteLabels = {"收益率高", "购买方便", "到账及时", "安全性好"};
    private SupportCountListener listener;
    private SharedPreferences prefs;
    /**
     * A single editor is kept for the adapter's life. Each change is followed by commit, which
     * writes synchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    private VoteDialog voteDialog;

    public interface SupportCountListener {
        void onCountsUpdated(String pid, int profit, int convenience, int inTime, int safe);
    }

    public P2PVoteAdapter(Context context, SupportCountListener listener) {
        super(context);
        prefs = context.getSharedPreferences("P2PSUPPORT_SPINFO", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The dialog is built once and reused for every product. showVoteDialog only swaps its
        // title and product id. Labels and keys go in as lists in matching order.
        voteDialog = new VoteDialog(context, "投票", Arrays.asList(voteLabels), Arrays.asList(voteKeys), this);
        this.listener = listener;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.p2pdetail_summary_item, parent, false);

        ImageView logo = ViewHolderUtil.findView(convertView, R.id.p2p_compare_logo);
        TextView title = ViewHolderUtil.findView(convertView, R.id.p2p_compare_title);
        TextView yearRate = ViewHolderUtil.findView(convertView, R.id.p2p_compare_yearrate);
        TextView dayProfit = ViewHolderUtil.findView(convertView, R.id.p2p_compare_dayprofit);
        TextView support = ViewHolderUtil.findView(convertView, R.id.p2p_compare_support);
        final FinancialProductBean product = items.get(position);
        Utility.displayImage2(logo, product.getPLogo(), R.drawable.loading_default_round, null);
        title.setText(product.getPName());
        yearRate.setText(product.getYearRate() + "%");
        dayProfit.setText("" + product.getDayProfit());
        // The flag key is "P2PSUPPORT_INDEX" followed by the product id. A missing key reads as
        // not voted.
        int supportIndex = prefs.getBoolean("P2PSUPPORT_INDEX" + product.getPid(), false) ? 1 : 0;
        if (supportIndex == 1) {
            support.setClickable(false);
            support.setText("已投票");
            support.setBackgroundResource(R.drawable.round_gray_shape);
            support.setTextColor(Color.parseColor("#616161"));
        } else {
            support.setText("投票");
            support.setTextColor(Color.parseColor("#4c93e5"));
            support.setClickable(true);
            support.setBackgroundResource(R.drawable.round_blue_shape);
            support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVoteDialog(product.getPName(), product.getPid());
                }
            });
        }
        return convertView;
    }

    private void showVoteDialog(String title, String pid) {
        voteDialog.setTitleText("投票" + title);
        voteDialog.setProductId(pid);
        voteDialog.showDialog();
    }

    @Override
    public void onVoteSubmit(final String pid, HashMap<String, String> selections) {
        // The product is marked as voted before counting or sending, so the row redraws as voted
        // at once; the mark is removed again if the request fails.
        prefsEditor.putBoolean("P2PSUPPORT_INDEX" + pid, true);
        prefsEditor.commit();
        notifyDataSetChanged();
        try {
            // findProductById returns null for an empty or unknown pid. The resulting exception
            // lands in the empty catch, so the listener is skipped, but the request below is still
            // sent.
            int profitNum = findProductById(pid).getProfitNum();
            int convenienceNum = findProductById(pid).getConvenienceNum();
            int inTimeNum = findProductById(pid).getInTimeNum();
            int safeNum = findProductById(pid).getSafeNum();
            int[] counts = {profitNum, convenienceNum, inTimeNum, safeNum};
            // Only a value of exactly "1" adds a vote. For example, counts 10,4,7,2 with profitNum
            // "1", inTimeNum "0" and safeNum "1" become 11,4,7,3.
            for (int i = 0; i < voteKeys.length; i++) {
                String val = selections.get(voteKeys[i]);
                if (!TextUtils.isEmpty(val) && "1".equals(val)) {
                    counts[i]++;
                }
            }
            listener.onCountsUpdated(pid, counts[0], counts[1], counts[2], counts[3]);
        } catch (Exception e) {}
        String url = AppConfig.getInstance(context).getEditFinProUrl();
        HashMap<String, String> headerMap = CommonParams.buildCommonParams(context);
        // The selections are added after the common parameters, so a selection key with the same
        // name replaces the common value. pid is put last of all.
        headerMap.putAll(selections);
        headerMap.put("pid", pid);

        new BaseRequest.Builder().setUrl(url).setHeaders(headerMap).execute(new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                prefsEditor.remove("P2PSUPPORT_INDEX" + pid);
                prefsEditor.commit();
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String str) throws XmlPullParserException, IOException {

            }

            @Override
            public void onFailure(String str) {
                prefsEditor.remove("P2PSUPPORT_INDEX" + pid);
                prefsEditor.commit();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Does a linear scan and returns the first product whose id equals pid, or null.
     */
    private FinancialProductBean findProductById(String pid) {
        if (!TextUtils.isEmpty(pid)) {
            for (FinancialProductBean bean : items) {
                if (pid.equals(bean.getPid())) return bean;
            }
        }
        return null;
    }
}
