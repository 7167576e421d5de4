/*
 * Wraps a lazily built dialog that asks for one piece of card information and reports the trimmed
 * text. The first show() inflates the layout, wires both buttons, chooses the keyboard type from
 * the title and creates the dialog. Later calls reuse that dialog and only show it if hidden, so
 * earlier typed text stays in the field.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class CardInputDialog {
    public interface OnInputListener{
        public void onInput(String input);
    }
    private OnInputListener listener;
    private TextView titleView;
    private final String title;
    private EditText inputView;
    private final String hint;
    private TextView cancelView;
    private final Context context;
    private Dialog dialog;
    private LinearLayout popLayout;
    /**
     * The listener is needed: confirm calls it without a null check whenever the trimmed input is
     * non-empty.
     */
    public CardInputDialog(Context context,String title,String hint,OnInputListener listener){
        this.context = context;
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }
    public void show(){
        if(dialog==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_card_fix, null);
            popLayout = (LinearLayout) view.findViewById(R.id.pop_layout);
            cancelView = (TextView) view.findViewById(R.id.cancel);
            inputView = (EditText) view.findViewById(R.id.edt_input);
            titleView = (TextView) view.findViewById(R.id.title_name);
            inputView.setHint(hint);
            view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input after trimming is dropped without a callback, but the dialog
                    // still closes.
                    String sexInput = inputView.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(sexInput)) {
                        listener.onInput(sexInput);
                    }
                    dialog.dismiss();
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            titleView.setText(title);
            // Chosen by exact title match: the cardholder-name title gets a text keyboard, the
            // last-four-digits title gets whole numbers, and the cash-limit title gets decimals.
            // Any other title keeps the layout's own input type.
            if(title.equals("持卡人姓名")){
                inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            }else if(title.equals("卡号后四位")){
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else if(title.equals("取现额度")){
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.show();
        }else {
            if(!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

}
