package com.ralbemex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Banner images kept in the banner table. A stored banner is addressed as "dbbanner://&lt;row id&gt;",
 * which the image loader hands back here through BannerImageDownloader.
 */
public class BannerColumns extends DatabaseBase {

    private static final String TABLE = "banner";
    private static final String SCHEME = "dbbanner://";

    private static BannerColumns instance;

    protected BannerColumns(Context context, Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    public static synchronized BannerColumns getInstance(Context context) {
        if (instance == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            Context appContext = context.getApplicationContext();
            SQLiteOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new BannerColumns(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    /**
     * The image uri of a stored banner, e.g. 7 gives "dbbanner://7".
     */
    public static String keyFor(int bannerDbId) {
        return SCHEME + bannerDbId;
    }

    /**
     * Opens the stored image of a "dbbanner://&lt;id&gt;" uri. Throws when the uri names no row or
     * the row holds no image, so the loader reports a failed load.
     */
    public InputStream openImageStream(String uri, Object extra) throws IOException {
        String id = uri.substring(SCHEME.length());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{BannerColumn.bannerimg.name()},
                BannerColumn._id.name() + " = ?", new String[]{id}, null, null, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return new ByteArrayInputStream(cursor.getBlob(0));
            }
        } finally {
            cursor.close();
        }
        throw new FileNotFoundException("No banner image for " + uri);
    }

    public enum BannerColumn {
        _id,
        bannerurl,
        bannerimg;
    }
}
