/*
 * Shows a bottom sheet whose grid lists the given articles through ShareGridAdapter and forwards
 * the index of the tapped cell to ShareItemListener. The dialog window is styled in the same way
 * as the app's other bottom popups: full width, content height, bottom gravity and the shared
 * slide animation.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralbemex.adapter.ShareGridAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ArticleData;

import java.util.ArrayList;

public class SharePopup {    private Context context;
    private Dialog dialog;
    private ShareItemListener listener;
    private ArrayList<ArticleData> articles;

    public SharePopup(Context context, ArrayList<ArticleData> as, ShareItemListener listener) {
        this.context = context;
        this.articles = as;
        this.listener = listener;
    }
    /**
     * Each call inflates a new view and creates a new Dialog, replacing the field, so calling it
     * twice stacks two dialogs instead of reusing one.
     */
    public void show(){
        View v = LayoutInflater.from(context).inflate(R.layout.share_pop, null);
        GridView pap_list = (GridView)v.findViewById(R.id.pap_list);
        pap_list.setAdapter(new ShareGridAdapter(context, articles));
        pap_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw adapter position is passed on and the dialog stays open, so closing it
                // after a tap is left to touch-outside or back.
                listener.onShareItemClick(position);
            }
        });
        dialog = new Dialog(context, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

    }
    public interface ShareItemListener{
        public void onShareItemClick(int position);
    }
}
