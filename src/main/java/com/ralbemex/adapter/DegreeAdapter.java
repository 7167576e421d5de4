/*
 * Binds education entries, showing each entry's degree and a nested key/value list parsed from its
 * detail string. A new inner adapter is built on every bind.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.DegreeData;
import com.ralbemex.data.KeyValueData;
import com.ralbemex.ui.InnerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学历
 */
public class DegreeAdapter extends BaseItemAdapter<DegreeData> {
    public DegreeAdapter(Context context, int resId) {
        super(context, resId);
    }

    @Override
    protected void bindView(CommonViewHolder holder, final DegreeData item) {
        super.bindView(holder, item);
        holder.setText2(R.id.degree, item.getDegree());
        InnerListView innerListView = (InnerListView)holder.findViewById(R.id.degree_detail_list);
        List<KeyValueData> list = parseDetails(item);
        innerListView.setAdapter(new BaseItemAdapter<KeyValueData>(context, R.layout.degree_detail_info_list_item,
                list) {
            @Override
            protected void bindView(CommonViewHolder holder, KeyValueData item) {
                super.bindView(holder, item);
                holder.setText2(R.id.left, item.getKey());
                holder.setText2(R.id.right, item.getValue());
            }
        });
    }

    /**
     * Pieces are separated by commas, and each piece must split on "|" into exactly two parts. For
     * "a|b,,c|d|e" the empty piece and the three-part piece are skipped, leaving one pair, a with
     * value b. Because split drops trailing empty strings, "a|" yields a single part and is
     * skipped as well. A null item or empty detail gives an empty list.
     */
    private List<KeyValueData> parseDetails(DegreeData item) {
        List<KeyValueData> list = new ArrayList<>();
        if(item != null) {
            String detail = item.getDetail();
            if(!TextUtils.isEmpty(detail)){
                String[] details = detail.split(",");
                for(String s : details){
                    if(!TextUtils.isEmpty(s)) {
                        String[] kv = s.split("\\|");
                        if(kv.length == 2) {
                            KeyValueData data = new KeyValueData();
                            data.setKey(kv[0]);
                            data.setValue(kv[1]);
                            list.add(data);
                        }
                    }
                }
            }
        }
        return list;
    }
}
