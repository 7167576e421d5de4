package com.ralbemex.util;

import android.content.Context;

import com.ralbemex.database.BannerColumns;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class BannerImageDownloader extends BaseImageDownloader {

	public BannerImageDownloader(Context context, int connectTimeout,
			int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}
	
	@Override
	protected InputStream getStreamFromOtherSource(String uri, Object extra)
			throws IOException {
		// A null URI fails the check without calling startsWith, so it falls through to the base
		// class.
		if(uri!=null && uri.startsWith("dbbanner://")) {
			return BannerColumns.getInstance(context).openImageStream(uri,extra);
		} else {
			return super.getStreamFromOtherSource(uri, extra);
		}
	}

}
