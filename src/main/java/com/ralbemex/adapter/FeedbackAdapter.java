/*
 * Shows the comments of a FeedbackThread as a chat-style list in which user comments and all other
 * comments use separate row layouts, each row holding either text or an image attachment plus a
 * timestamp. getView reads each Comment through getItem, and for an attachment asks the shared
 * static ImageCache for a bitmap. On a miss it downloads the attachment in the background, has
 * cacheImage write the full image and a 150x150 thumbnail to disk, and shows the thumbnail only if
 * the row still belongs to that URL. Tapping a shown image opens the full file from the same disk
 * folder in an external viewer.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVPersistenceUtils;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackThread;
import com.ralbemex.chazhengxin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class FeedbackAdapter extends BaseAdapter {
    
    /**
     * Row view references, created once per inflated row and kept in the row's tag so that
     * recycled rows skip the findViewById lookups.
     */
    public class ReplyViewHolder {
        TextView contentView;
        TextView timestampView;
        ImageView imageView;
    }
    
    /**
     * "HH" is a 24-hour hour, so 14:05 is shown as "14:05".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * One cache shared by every adapter instance, built from AVOSCloud.applicationContext when the
     * class is first initialized.
     */
    public static final ImageCache imageCache = new ImageCache(AVOSCloud.applicationContext);
    
    public static class ImageCache {
        /**
         * Holds at most 20 bitmaps, because LruCache counts each entry as 1 unless sizeOf is
         * overridden; keys are attachment URLs.
         */
        android.support.v4.util.LruCache<String, Bitmap> bitmapLruCache;
        Context context;

        public ImageCache(final Context context) {
            this.context = context;
            bitmapLruCache = new android.support.v4.util.LruCache<String, Bitmap>(20);
        }

        /**
         * Keeps only the last path segment, so a URL whose path ends in /files/abc.jpg maps to
         * abc.jpg, and two URLs with the same final segment share one file.
         */
        static String getFileName(final String url) {
            Uri uri = Uri.parse(url);
            return uri.getLastPathSegment();
        }

        /**
         * Full-size image file in an "img" folder under the app's external cache dir, with the
         * folder created on demand; the row click handler opens this file.
         */
        public static File getImageFile(final String url) {
            File appExternalFilesDir = new File(AVOSCloud.applicationContext.getExternalCacheDir(), "img");
            if (!appExternalFilesDir.exists()) {
                appExternalFilesDir.mkdirs();
            }
            return new File(appExternalFilesDir, getFileName(url));
        }

        /**
         * Same folder and name as getImageFile with ".tn" appended, so abc.jpg gets its thumbnail
         * in abc.jpg.tn.
         */
        static File getThumbFile(final String url) {
            File appExternalFilesDir = new File(AVOSCloud.applicationContext.getExternalCacheDir(), "img");
            if (!appExternalFilesDir.exists()) {
                appExternalFilesDir.mkdirs();
            }
            return new File(appExternalFilesDir, getFileName(url) + ".tn");
        }

        public Bitmap getCachedBitmap(final String url) {
            Bitmap bitmap = bitmapLruCache.get(url);
            if (bitmap == null) {
                // fall back to the thumbnail stored on disk
                bitmap = BitmapFactory.decodeFile(getThumbFile(url).getAbsolutePath());
            }
            return bitmap;
        }

        /**
         * Builds the thumbnail in memory first, then writes the original bytes and the thumbnail
         * bytes to their files, overwriting earlier copies, and returns the bitmap decoded back
         * from the JPEG thumbnail, or null when a file could not be opened or written.
         */
        public Bitmap cacheImage(final String url, final byte[] data) {
            OutputStream os = null;
            OutputStream thumbStream = null;
            Bitmap bitmap = null;
            try {
                // Scales to exactly 150x150 pixels without keeping the aspect ratio; the false
                // flag turns off filtering.
                Bitmap thumbBitmap =
                        Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), 150, 150, false);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting, so the thumbnail loses as little detail
                // as JPEG allows.
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] thumbBytes = baos.toByteArray();

                os = new FileOutputStream(getImageFile(url), false);
                os.write(data);
                thumbStream = new FileOutputStream(getThumbFile(url), false);
                thumbStream.write(thumbBytes);
                bitmap = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even after a failed write, so whichever streams were opened are not left
                // open.
                AVPersistenceUtils.closeQuietly(os);
                AVPersistenceUtils.closeQuietly(thumbStream);
            }
            return bitmap;
        }
    }
    
    /**
     * Source of the rows; getCount and getItem read its comment list on every call, so the rows
     * follow whatever that list holds at redraw time.
     */
    private FeedbackThread thread;
    private Context context;
    
    public FeedbackAdapter(Context context, FeedbackThread thread) {
        this.context = context;
        this.thread = thread;
    }

    @Override
    public int getCount() {
        return thread.getCommentsList().size();
    }

    @Override
    public Object getItem(int position) {
        return thread.getCommentsList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ReplyViewHolder holder;
        if (convertView == null) {
            // Only fresh rows choose a layout here; since getViewTypeCount returns 2 and
            // getItemViewType splits by comment type, the list hands back a convertView of the
            // matching type.
            if (getItemViewType(position) == 0) {
                rowView = LayoutInflater.from(context).inflate(R.layout.feedback_user_reply_custom, parent, false);
            } else {
                rowView = LayoutInflater.from(context).inflate(R.layout.feedback_dev_reply_custom, parent, false);
            }
            holder = new ReplyViewHolder();
            holder.contentView = (TextView) rowView.findViewById(R.id.custom_feedback_content);
            holder.timestampView = (TextView) rowView.findViewById(R.id.custom_feedback_timestamp);
            holder.imageView = (ImageView) rowView.findViewById(R.id.custom_feedback_image);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ReplyViewHolder) rowView.getTag();
        }
        
        final Comment comment = (Comment) getItem(position);
        // A comment with an attachment URL shows the image in place of its text.
        if (comment.getAttachment() != null && comment.getAttachment().getUrl() != null) {
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            final View.OnClickListener viewListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(ImageCache.getImageFile(comment.getAttachment().getUrl())), "image/*");
                    context.startActivity(intent);
                }
            };
            // Tags the image view with this row's URL; the download callback compares against it
            // so that a recycled row now showing another comment is not overwritten.
            holder.imageView.setTag(comment.getAttachment().getUrl());
            Bitmap cachedImage = imageCache.getCachedBitmap(comment.getAttachment().getUrl());
            if (cachedImage != null) {
                holder.imageView.setImageBitmap(cachedImage);
                holder.imageView.setOnClickListener(viewListener);
            } else {
                // Clears the previous row's bitmap and click handler so a stale image is neither
                // shown nor opened while the download runs.
                holder.imageView.setImageBitmap(null);
                holder.imageView.setOnClickListener(null);
                final ReplyViewHolder holderCopy = holder;
                comment.getAttachment().getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, AVException e) {
                        // After a failed download the image view stays empty and cannot be tapped.
                        if (e == null) {
                            Bitmap cachedBitmap = imageCache.cacheImage(comment.getAttachment().getUrl(), data);
                            // Applies the result only when a thumbnail was produced and the view
                            // still carries this comment's URL.
                            if (cachedBitmap != null
                                    && comment.getAttachment().getUrl().equals(holderCopy.imageView.getTag())) {
                                holderCopy.imageView.setImageBitmap(cachedBitmap);
                                holderCopy.imageView.setOnClickListener(viewListener);
                            }
                        }
                    }
                });
            }
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(comment.getContent());
            holder.imageView.setVisibility(View.GONE);
            // Dropping the tag makes any pending download for this recycled view fail its URL
            // check.
            holder.imageView.setTag(null);
        }
        holder.timestampView.setText(dateFormat.format(comment.getCreatedAt()));
        return rowView;
    }
    
    @Override
    public int getItemViewType(int position) {
        // USER comments get type 0, which selects the user reply layout; every other comment type
        // gets 1.
        return ((Comment) getItem(position)).getCommentType().equals(Comment.CommentType.USER) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
