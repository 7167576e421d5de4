/*
 * Holds one banner's URL, database id, decoded bitmap and drawable, and can place the bitmap in
 * the shared Universal Image Loader memory cache. cacheImg(byte[]) decodes the bytes and hands the
 * result to cacheImg(Bitmap). That method builds the cache key from the database id and the bitmap
 * size and stores the key in cacheKey. setBannerDbId must be called first, because an id of 0
 * makes caching do nothing.
 */
package com.ralbemex.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.ralbemex.database.BannerColumns;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BannerInfo {
	/**
	 * banner url 地址，可以通过该地址下载图片
	 */
	private String bannerUrl;
    private int bannerDbId; //banner在DB中的ID
	/**
	 * 注意，这个有可能是超大图片,有可能会OutOfMemory
	 */
	private Bitmap bannerImg;
    private Drawable bannerDrawable;

    private String cacheKey;

    public String getCacheKey() {
        return cacheKey;
    }

    public String getBannerUrl() {
		return bannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	public Bitmap getBannerImg() {
		return bannerImg;
	}
	/**
	 * A null buffer clears the bitmap, and bytes that BitmapFactory cannot decode also leave it
	 * null.
	 */
	public void setBannerImg(byte[] buf) {
		if (buf == null) {
			bannerImg = null;
		} else {
			bannerImg = BitmapFactory.decodeByteArray(buf, 0, buf.length, null);
		}
	}
    public void setBannerImg(Bitmap bitmap) {
        bannerImg = bitmap;
    }

    public boolean cacheImg(byte[] data) {
        if (data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
            return cacheImg(bitmap);
        }
        return false;
    }
    /**
     * Returns true only when the id is non-zero and the bitmap is non-null. The key is keyFor(id)
     * with the size appended, so a 720 by 300 bitmap gives keyFor(id) followed by "_720x300".
     * getCacheKey returns null until a call succeeds.
     */
    public boolean cacheImg(Bitmap bitmap) {
        boolean result = false;
        if (bannerDbId != 0 && bitmap != null){
            ImageSize targetSize = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
            cacheKey = MemoryCacheUtils.generateKey(BannerColumns.keyFor(bannerDbId), targetSize);
            ImageLoader.getInstance().getMemoryCache().put(cacheKey, bitmap);
            result = true;
        }
        return result;
    }
    public void setBannerDrawable(Drawable d) {
        bannerDrawable = d;
    }

    public int getBannerDbId() {
        return bannerDbId;
    }

    public void setBannerDbId(int bannerDbId) {
        this.bannerDbId = bannerDbId;
    }

    public Drawable getBannerDrawable() {
        return bannerDrawable;
    }

	@Override
	public String toString() {
		return "BannerInfo [bannerUrl=" + bannerUrl + ", bannerImg="
				+ bannerImg + "]";
	}
}
