/*
 * A dialog for entering a positive budget amount, put together by the nested Builder. The Builder
 * inflates the layout, fills in the current amount and wires the cancel and confirm buttons to a
 * listener. create() gives its EditText to the dialog, so setBudget and showKeyboardDelayed only
 * work on a dialog returned by create(). Confirm checks the text against a pattern, shows a toast
 * on a mismatch, and otherwise passes the parsed value to the listener. Neither button dismisses
 * the dialog here.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 设置预算的对话框
 */
public class BudgetDialog extends Dialog {

	private EditText budgetInput;

	public BudgetDialog(Context context, int theme) {
		super(context, theme);
	}

	public BudgetDialog(Context context) {
		this(context, R.style.dialog);
	}

	/**
	 * Needs create() to have run first. It writes to the EditText that create() stored for this
	 * dialog.
	 */
	public void setBudget(final float budget) {
		if (budget > 0) {
			// Going through BigDecimal avoids scientific notation: 1.0E7f prints as "1.0E7" from
			// Float.toString but as "10000000" from toPlainString, while 1234.5f stays "1234.5".
			String oldText = new BigDecimal(Float.toString(budget)).toPlainString();
			budgetInput.setText(oldText);
			budgetInput.setSelection(oldText.length());
		} else {
			budgetInput.setText("");
		}
	}

	public void showKeyboardDelayed(final Handler handler) {
		budgetInput.requestFocus();
		// Focus is requested at once, but the soft keyboard is only asked for 300 ms later on the
		// given handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utility.showSoftInput2(BudgetDialog.this.getContext(), budgetInput);
			}
		}, 300);
	}

	public static class Builder {
		private Context context;
		private float budget;
		private BudgetListener listener;
		private EditText budgetInput;
		/**
		 * Allows one to eight integer digits with no leading zero and up to two decimals: "12.5"
		 * and "99999999.99" match, "0.5", "012" and "123456789" do not.
		 */
		private Pattern amountPattern = Pattern.compile("^[1-9]{1}\\d{0,7}(\\.\\d{1,2})?$");

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setBudget(float budget) {
			this.budget = budget;
			return this;
		}

		public BudgetDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final BudgetDialog dialog = new BudgetDialog(context);
			dialog.setCanceledOnTouchOutside(true);
			// 引入窗口配置
			View layout = inflater.inflate(R.layout.decoration_budget_dialog, null);
			budgetInput = (EditText) layout.findViewById(R.id.budget);
			// The Builder and the dialog hold the same EditText, which is why setBudget must
			// follow create().
			dialog.budgetInput = budgetInput;
			if (budget > 0) {
				String oldText = new BigDecimal(Float.toString(budget)).toPlainString();
				budgetInput.setText(oldText);
				budgetInput.setSelection(oldText.length());
			}
			TextView confirm = (TextView) layout.findViewById(R.id.confirm);
			TextView cancel = (TextView) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String content = dialog.budgetInput.getText().toString();
					if (!amountPattern.matcher(content).matches()) {
						Toast.makeText(context, "请输入有效金额", Toast.LENGTH_SHORT).show();
						return;
					}
					float newBudget = Float.parseFloat(content);
					if (listener != null && newBudget > 0) {
						listener.onConfirm(newBudget);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setListener(BudgetListener listener) {
			this.listener = listener;
			return this;
		}

		public interface BudgetListener {
			void onCancel();

			void onConfirm(float newBudget);
		}
	}
}
