/*
 * Shrinks a bitmap by encoding it to JPEG in memory, reading the encoded size, and decoding it
 * again with an integer inSampleSize taken from the longer side against maxW or maxH.
 */
package com.ralbemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapScaler {
	public static  Bitmap scaleBitmap(Bitmap src ,float maxW, float maxH){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, 100, out);
		if ((out.toByteArray().length / 1024) > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			out.reset();
			src.compress(Bitmap.CompressFormat.JPEG, 70, out);// 以质量70重新压缩,把压缩后的数据存放到out中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				out.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels; the first
		// stream is now used up, so the real decode below opens a new one over the same bytes.
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int zoomRatio = 1;
		if (w >= h && w > maxW) {// 如果宽度大的话根据宽度固定大小缩放
			// The ratio is truncated: a 2500-wide landscape image with maxW 1000 gives 2, so the
			// result can still be wider than maxW.
			zoomRatio = (int) (newOpts.outWidth / maxW);
 		} else if (w < h && h > maxH) {// 如果高度高的话根据高度固定大小缩放
			zoomRatio = (int) (newOpts.outHeight / maxH);
		}
		if (zoomRatio <= 0)
		zoomRatio = 1;
		newOpts.inSampleSize = zoomRatio;// 设置缩放比例
		src = BitmapFactory.decodeStream(new ByteArrayInputStream(
				out.toByteArray()), null, newOpts);
		return src;
	}
}
