/*
 * Shows quick-entry tiles for one bank, each with an icon and title, and starts the matching
 * screen on tap. The tile's id string selects the target screen and its extras, and each target
 * gets the bank id or a name derived from it. The progress-query tile opens a web page whose
 * address comes from setUrl, so that call has to happen before that tile is tapped.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BankAddrListActivity;
import com.ralbemex.credit.BankServerDetailActivity;
import com.ralbemex.credit.CreditSaleActivity;
import com.ralbemex.credit.FontaListActivity;
import com.ralbemex.credit.IncreaseLimitDetailActivity;
import com.ralbemex.credit.OcActivationWayDetailActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.RalbemexMap;

import java.util.ArrayList;

public class QuickEntryAdapter2 extends BaseAdapter {

    private final Context context;

    private final ArrayList<ArticleData> articles;

    private String url;
    private final String bankId;

    public QuickEntryAdapter2(Context context, ArrayList<ArticleData> articles, String bankId) {
        this.context = context;
        this.articles = articles;
        this.bankId = bankId;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_quick_item, null);
        }
        ImageView iv_main_quick_item_img = ViewHolderUtil.findView(convertView, R.id.main_quick_item_img);
        TextView tv_main_quick_item_title = ViewHolderUtil.findView(convertView, R.id.main_quick_item_title);
        iv_main_quick_item_img.setImageDrawable(articles.get(position).getPic());
        tv_main_quick_item_title.setText(articles.get(position).getTitle());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Most ids pass the raw bank id under "bankId"; the server detail screen takes it
                // under "KEY_BANKID" instead.
                switch (articles.get(position).getId()) {
                    case "0":
                        intent.setClass(context, OpenCardListActivity.class);
                        intent.putExtra("bankId", bankId);
                        break;
                    case "1":
                        intent.setClass(context, IncreaseLimitDetailActivity.class);
                        intent.putExtra("bankId", bankId);
                        break;
                    case "2":
                        // The title is the bank's name followed by the progress-query suffix, and
                        // the address is the url field, which is null if setUrl was never called.
                        intent.putExtra("WEBPAGE_TITLE", RalbemexMap.getBankNameById(bankId) + "进度查询");
                        intent.putExtra("WEBPAGE_URL", url);
                        intent.setClass(context, WebActivity.class);
                        break;
                    case "3":
                        intent.setClass(context, OcActivationWayDetailActivity.class);
                        intent.putExtra("bankId", bankId);
                        break;
                    case "4":
                        intent.setClass(context, BankServerDetailActivity.class);
                        intent.putExtra("KEY_BANKID", bankId);
                        break;
                    case "5":
                        intent.setClass(context, BankAddrListActivity.class);
                        intent.putExtra("bankId", bankId);
                        break;
                    case "6":
                        // Ids "6" and "7" open the same tool screen with different tool ids, 1006
                        // and 1005, and pass the bank's full name instead of its id.
                        intent.setClass(context, ToolSingleActivity.class);
                        intent.putExtra("TOOLID_KEY", "1006");
                        intent.putExtra("BANK_NAME", RalbemexMap.getFullBankNameById(bankId));
                        break;
                    case "7":
                        intent.setClass(context, ToolSingleActivity.class);
                        intent.putExtra("TOOLID_KEY", "1005");
                        intent.putExtra("BANK_NAME", RalbemexMap.getFullBankNameById(bankId));
                        break;
                    case "8":
                        intent.setClass(context, FontaListActivity.class);
                        intent.putExtra("bankId", bankId);
                        break;
                    case "9":
                        // The short bank name takes two lookups: id to bank name, then bank name
                        // to short name.
                        intent.setClass(context, CreditSaleActivity.class);
                        intent.putExtra("OPEN_BNAK_KEY",RalbemexMap.getBankSimpleNameByName(RalbemexMap.getBankNameById(bankId)));

                }
                // The new-task flag is set on every intent so the start works from a context that
                // is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * The url is read when a tile is tapped, not when it is bound, so a later call also changes
     * what an already shown tile opens.
     */
    public void setUrl(String temp) {
        url = temp;
    }

}
