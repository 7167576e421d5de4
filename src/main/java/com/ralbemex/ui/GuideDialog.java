/*
 * Shows a screen-sized dialog that steps through a list of image resources, one per tap, and
 * closes after the last. The builder needs setContext and setImages before build(), and build()
 * returns null when the list is empty.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;
import java.util.List;

public class GuideDialog extends Dialog {

	public GuideDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class GuideDialogBuilder {
		private Context context;
		private List<Integer> images;
		private int index;

		public GuideDialogBuilder setImages(List<Integer> vector) {
			// A null list becomes empty, which later makes build() return null.
			images = vector==null?new ArrayList<Integer>():vector;
			return this;
		}
		
		public GuideDialogBuilder setContext(Context ctx) {
			this.context = ctx;
			return this;
		}
		
		public GuideDialog build() {
			final ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			final GuideDialog dialog = new GuideDialog(context, R.style.guide_dialog);
			Window window = dialog.getWindow();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// The window is sized to the full display before the image view is added with the same
			// size.
			layoutParams.height = wm.getDefaultDisplay().getHeight();
			layoutParams.width = wm.getDefaultDisplay().getWidth();
			window.setAttributes(layoutParams); 
			if (images.size() < 1) {
				return null;
			} else {
				imageView.setImageResource(images.get(0));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With three images, the first two taps show images 1 and 2, and the third
						// makes index 3, which dismisses.
						index ++;
						if (index < images.size()) {
							imageView.setImageResource(images.get(index));
						} else {
							dialog.dismiss();
						}
					}
				});
				dialog.setContentView(imageView,new ViewGroup.LayoutParams(layoutParams.width,layoutParams.height));
				return dialog;
			}	
		}
		
	}

}
