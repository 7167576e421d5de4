package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.DecorationSubCategoryData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.util.Utility;

/**
 * 装修科目创建对话框
 */
public class DecorationSubCategoryDialog extends Dialog {
	private EditText nameInput;
	private ImageView logoView;

	public DecorationSubCategoryDialog(Context context, int theme) {
		super(context, theme);
	}

	public DecorationSubCategoryDialog(Context context) {
		this(context, R.style.dialog);
	}

	/**
	 * Resets the name field and the logo so one built dialog can be reused. It uses the views
	 * set up by create(), so create() must have run.
	 */
	public void showLogo(final int logoType) {
		// Clearing the field lets a dialog built once be shown again for another logo with no
		// leftover name.
		nameInput.setText("");
		// This writes the shared static, so it also changes which logo the next create() of any
		// Builder shows.
		Builder.logoType = logoType;
		// A throwaway DecorationSubCategoryData is built only so RalbemexMap can look up the logo
		// for this type.
		logoView.setImageResource(
				RalbemexMap.getSubCategoryLogo(
						new DecorationSubCategoryData(-1L, logoType, true)));
	}

	public void showKeyboardDelayed(final Handler handler) {
		nameInput.requestFocus();
		// Focus is taken at once, but the soft keyboard is only asked for 300 ms later on the
		// given handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utility.showSoftInput2(DecorationSubCategoryDialog.this.getContext(), nameInput);
			}
		}, 300);
	}

	public static class Builder {
		private Context context;
		/**
		 * The Builder keeps its own references to the views, and the confirm handler reads the
		 * name through them.
		 */
		private EditText nameInput;
		private SubCategoryListener listener;
		private ImageView logoView;
		/**
		 * This field is static and shared by every Builder. setLogoType on any builder changes
		 * what the next create() shows.
		 */
		private static int logoType;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setLogoType(int logoType) {
			Builder.logoType = logoType;
			return this;
		}

		public DecorationSubCategoryDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DecorationSubCategoryDialog dialog = new DecorationSubCategoryDialog(context);
			dialog.setCanceledOnTouchOutside(true);
			// 引入窗口配置
			View layout = inflater.inflate(R.layout.decoration_subcategory_dialog, null);
			nameInput = (EditText) layout.findViewById(R.id.name);
			logoView = (ImageView) layout.findViewById(R.id.custom_logo);
			// The dialog receives the same view objects, which lets showLogo and
			// showKeyboardDelayed act on a dialog after create().
			dialog.nameInput = nameInput;
			dialog.logoView = logoView;
			logoView.setImageResource(
					RalbemexMap.getSubCategoryLogo(
							new DecorationSubCategoryData(-1L, logoType, true)));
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
					// The keyboard is hidden before the check, so it also closes when the name is
					// rejected.
					Utility.hideSoftInput(Builder.this.context, nameInput);
					String name = nameInput.getText().toString();
					// Only null or zero-length text is rejected; a name of only spaces is
					// accepted.
					if (TextUtils.isEmpty(name)) {
						Toast.makeText(context, "请输入自定义名称", Toast.LENGTH_SHORT).show();
						return;
					}
					if (listener != null) {
						// Only the name is set on the new object; the selected logo type is not
						// put on it here.
						DecorationSubCategoryData data = new DecorationSubCategoryData();
						data.setName(name);
						listener.onConfirm(data);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setListener(SubCategoryListener listener) {
			this.listener = listener;
			return this;
		}

		public interface SubCategoryListener {
			void onCancel();

			void onConfirm(DecorationSubCategoryData data);
		}
	}
}
