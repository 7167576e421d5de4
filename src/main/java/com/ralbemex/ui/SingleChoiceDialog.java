/*
 * Shows a list of strings as radio buttons in a lazily built dialog, reports the index of the
 * tapped row to a listener, and then closes. The caller fills the list with setItems and then
 * calls toggleDialog. On first use toggleDialog inflates the layout and creates the adapter, and
 * on later calls it hides or reshows the same dialog. The adapter reads the outer items list
 * directly, so items set while the dialog is hidden appear at the next show, because toggleDialog
 * refreshes the adapter before showing.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private SingleChoiceAdapter adapter;
    private List<String> items;
    private ListView listView;
    private TextView titleView;
    private OnChoiceSelectedListener listener;
    private String title;



    public SingleChoiceDialog(Context context, String title, OnChoiceSelectedListener listener) {
        this.context = context;
        // The dialog owns this list, and setItems copies into it, so later changes to the caller's
        // list do not reach the adapter.
        items = new ArrayList<String>();
        this.listener = listener;
        this.title = title;
    }

    public void setItems(List<String> list) {
        // Clearing first makes each call replace the contents rather than append to them.
        items.clear();
        items.addAll(list);
    }

    // Builds and shows the dialog on first call, afterwards toggles its visibility.
    public void toggleDialog() {
        if(dialog == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.one_choise_dialog, null);
            listView = (ListView) v.findViewById(R.id.dialog_list);
            titleView = (TextView) v.findViewById(R.id.header_title);
            titleView.setText(title);
            v.findViewById(R.id.list_dialog_cancle).setOnClickListener(this);
            // A null or empty title hides both the header and the divider below it, leaving only
            // the list.
            if(TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                v.findViewById(R.id.divider_line).setVisibility(View.GONE);
            }
            adapter = new SingleChoiceAdapter();
            listView.setAdapter(adapter);
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(v);
            dialog.show();
        } else if(dialog.isShowing()) {
            dialog.dismiss();
        } else {
            adapter.notifyDataSetChanged();
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The cancel button is the only view registered with this listener, so it is the only
            // id handled.
            case R.id.list_dialog_cancle:
                dialog.dismiss();
                break;
        }
    }

    public interface OnChoiceSelectedListener {
        public void onChoiceSelected(int selectedIndex);
    }


    class SingleChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the string at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell the items apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = null;
            // Reuses a recycled row when the list offers one, and inflates a new row otherwise.
            if(convertView == null) {
                row = View.inflate(context, R.layout.one_choise_item, null);
            } else {
                row = convertView;
            }
            final RadioButton rb = (RadioButton) ViewHolderUtil.findView(row, R.id.radio_bt);
            rb.setText(items.get(position));
            // Every bind starts the row unchecked, so a recycled row never shows an earlier check.
            // Each showing therefore opens with nothing selected.
            rb.setChecked(false);
            // The listener is replaced on every bind so that the captured position matches the
            // row's current item and not the item it showed before recycling.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only a change to checked reports a choice, so the unchecking above does not
                    // fire the listener.
                    if(isChecked) {
                        listener.onChoiceSelected(position);
                        dialog.dismiss();
                    }
                }
            });
            return row;
        }

    }
}
