package com.ralbemex.credit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.CropImageView;
import com.ralbemex.ui.CropOverlay;
import com.ralbemex.util.Utility;

/**
 * Crops a part of a picture for the caller. The picture comes as the file Uri "iamge_uri"; the
 * crop frame starts around the tapped point (fractions "pX", "pY" of the picture), and the picture
 * opens zoomed as the caller showed it ("scale" around "centerX", "centerY"). Saving writes the
 * crop as JPEG to the file Uri "crop_image_uri" and returns result code 100 with that file's path
 * under "crop_image_uri"; cancelling returns RESULT_CANCELED.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {
	/** Result code of a saved crop. */
	private static final int RESULT_CROPPED = 100;

	/** True while the crop is being written; CropImageView ignores touches then. */
	public boolean busy = false;

	private CropImageView imageView;
	private CropOverlay overlay;
	private Bitmap bitmap;
	private Uri outputUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		((TextView) findViewById(R.id.header_title)).setText("裁剪图片");
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
		findViewById(R.id.crop_save).setOnClickListener(this);
		imageView = (CropImageView) findViewById(R.id.crop_image);
		imageView.context = this;

		Intent intent = getIntent();
		Uri imageUri = intent.getParcelableExtra("iamge_uri");
		outputUri = intent.getParcelableExtra("crop_image_uri");
		final float scale = intent.getFloatExtra("scale", 1F);
		final float centerX = intent.getFloatExtra("centerX", 0F);
		final float centerY = intent.getFloatExtra("centerY", 0F);
		final float pX = intent.getFloatExtra("pX", 0.5F);
		final float pY = intent.getFloatExtra("pY", 0.5F);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (imageUri != null) {
			bitmap = Utility.decodeSampledBitmap(imageUri.getPath(), metrics.widthPixels, metrics.heightPixels);
		}
		if (bitmap == null) {
			showToast("图片读取失败");
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);
		// The frame needs the view's size, so it is placed once the view is laid out.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				if (scale > 1F) {
					imageView.zoomAt(scale, centerX, centerY);
				}
				addOverlay(pX, pY);
			}
		});
	}

	/**
	 * A frame half the picture's shorter side wide and high, centred on the tapped point and kept
	 * inside the picture.
	 */
	private void addOverlay(float pX, float pY) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float size = Math.min(width, height) / 2F;
		float left = Math.max(0, Math.min(width - size, pX * width - size / 2));
		float top = Math.max(0, Math.min(height - size, pY * height - size / 2));
		RectF imageRect = new RectF(left, top, left + size, top + size);
		overlay = new CropOverlay(imageView);
		overlay.initialize(imageView.getImageMatrix(), new Rect(0, 0, width, height), imageRect, false, false);
		overlay.setShaded(false);
		imageView.addHighlight(overlay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
		case R.id.crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.crop_save:
			if (!busy && overlay != null && outputUri != null) {
				saveCrop();
			}
			break;
		}
	}

	/**
	 * Cuts the frame out of the picture and writes it off the main thread.
	 */
	private void saveCrop() {
		busy = true;
		Rect r = overlay.getCropRect();
		r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
		final String path = outputUri.getPath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean saved = Utility.saveBitmapAsJpeg(cropped, path);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						busy = false;
						if (saved) {
							Intent data = new Intent();
							data.putExtra("crop_image_uri", path);
							setResult(RESULT_CROPPED, data);
							finish();
						} else {
							showToast("保存失败");
						}
					}
				});
			}
		}).start();
	}
}
