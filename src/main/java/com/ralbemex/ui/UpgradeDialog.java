package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

/**
 * Dialog built through Builder. The theme is fixed to upgradedialog in create().
 */
public class UpgradeDialog extends Dialog {
    public UpgradeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private CharSequence content;
        private CharSequence title;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * The cancel button is shown unless setCancelHidden(true) is called before create().
         */
        private boolean cancelHidden = false;

        /**
         * Constructor using a context for this builder and the
         * <code>UpgradeDialog</code> it creates.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置在对话框显示的消息内容
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setContent(CharSequence charSequence) {
            this.content = charSequence;
            return this;
        }

        /**
         * 设置对话框的Title
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(CharSequence charSequence) {
            this.title = charSequence;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param listener The {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param listener The {@link DialogInterface.OnClickListener}
         *                 to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {

            this.negativeListener = listener;
            return this;
        }

        //设定取消按钮是否显示

        public void setCancelHidden(boolean ifHidden) {
            cancelHidden = ifHidden;
        }

        /**
         * Creates an {@link UpgradeDialog} with the arguments supplied to this builder. It does not
         * show the dialog.
         */
        public UpgradeDialog create() {
            // Each call builds a new dialog from the current fields. Setters called afterwards do
            // not affect a dialog already created.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpgradeDialog dialog = new UpgradeDialog(context, R.style.upgradedialog);
            // Outside taps close the dialog even though the buttons do nothing without listeners.
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.dialog_upgrade, null);

            View btConfirm = layout.findViewById(R.id.confirm);
            View btCancel = layout.findViewById(R.id.cancel);

            // set the confirm button
            if (positiveListener != null) {
                btConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the dialog itself, so it can dismiss it.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // When the cancel button is hidden, any negative listener is ignored.
            if (cancelHidden) {
                layout.findViewById(R.id.cancel).setVisibility(View.GONE);
            } else {
                // set the cancel button
                if (negativeListener != null) {
                    btCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            ((TextView) layout.findViewById(R.id.content)).setText(content);
            // The title field is never applied to the layout; only the content text is set.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
