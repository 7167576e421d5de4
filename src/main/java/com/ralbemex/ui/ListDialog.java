/*
 * Builds one Dialog lazily, either as a tappable list of strings (toggleDialog) or as a block of
 * text (showTextDialog). Both share the same dialog field, so whichever runs first fixes the
 * content, and later calls to either only show or dismiss it. The ArrayAdapter reads the items
 * list directly. Tapping a row reports its position to ItemSelectListener and dismisses the
 * dialog, and the cancel view dismisses it through onClick.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog implements View.OnClickListener {

    /**
     * Cleared and refilled in place, so the adapter built in toggleDialog keeps reading the same
     * list object.
     */
    ArrayList<String> items = new ArrayList<String>();
    Dialog dialog;
    Context context;
    ListView listView;
    ItemSelectListener listener;
    ArrayAdapter adapter;
    TextView titleView;
    private String title;
    private TextView cancelView;

    /**
     * Only stores arguments; the views are created on the first toggleDialog or showTextDialog
     * call.
     */
    public ListDialog(Context context, String title,ItemSelectListener listener) {
        this.context = context;
        items = new ArrayList<String>();
        this.listener = listener;
        this.title = title;
    }

    public void setItems(List<String> its) {
        items.clear();
        items.addAll(its);
    }

    public void setItemsWithTitle(List<String> its, String title) {
        items.clear();
        items.addAll(its);
        this.title = title;
        // titleView is null until the dialog is built; the stored title is then used at build
        // time.
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    public interface ItemSelectListener {
        public void onItemSelected(int index);
    }

    public void toggleDialog() {
        // First call builds and shows the dialog; after that, a showing dialog is dismissed and a
        // hidden one is shown again.
        if (null == dialog) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View content = inflater.inflate(R.layout.list_dialog, null);
            listView = (ListView) content.findViewById(R.id.list_dialog_list);
            titleView = (TextView) content.findViewById(R.id.list_dialog_title);
            titleView.setText(title);
            // A null or empty title hides both the title and its divider line.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                content.findViewById(R.id.divider_line).setVisibility(View.GONE);
            }
            cancelView = (TextView) content.findViewById(R.id.list_dialog_cancle);
            content.findViewById(R.id.list_dialog_cancle).setOnClickListener(this);
            
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The position indexes the items list, in the order the items were set.
                    listener.onItemSelected(position);
                    dialog.dismiss();
                }
            });
            adapter = new ArrayAdapter<String>(context, R.layout.list_dialog_item, items);
            listView.setAdapter(adapter);

            dialog = new Dialog(context,R.style.dialog);
            // A tap outside the dialog dismisses it without reporting a selection.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(content);
            dialog.show();
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }
    
    
    /**
     * 显示大段文字内容
     */
    public void showTextDialog(String content){
    	// content is used only when the dialog is first built; later calls ignore new text and
    	// just toggle visibility.
    	if (null == dialog) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.list_dialog_show_txt, null);
            titleView = (TextView) view.findViewById(R.id.list_dialog_title);
            titleView.setText(title);
            // Unlike the list layout, only the title is hidden here; this layout has no divider to
            // hide.
            if(TextUtils.isEmpty(title)){
            	titleView.setVisibility(View.GONE);
            }
            cancelView = (TextView) view.findViewById(R.id.list_dialog_cancle);
            view.findViewById(R.id.list_dialog_cancle).setOnClickListener(this);
            TextView showTxt = (TextView) view.findViewById(R.id.show_txt);
            showTxt.setText(content);
            dialog = new Dialog(context,R.style.dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.show();
        }else if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.list_dialog_cancle:
            dialog.dismiss();
            break;

        default:
            break;
        }
    }

	public void setCancelColor(int color) {
		// A color of 0 is ignored; cancelView exists only after one of the dialogs has been built.
		if (color != 0) {
			cancelView.setTextColor(color);
		}
	}
    
   
}
