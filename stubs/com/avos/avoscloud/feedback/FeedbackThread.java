/* Stand-in for the LeanCloud SDK's FeedbackThread: the user's feedback conversation. Comments
 * and the contact are kept in the app's preferences; sync stores what was added since the last
 * sync and hands the whole thread back. No feedback server is reached, so no developer replies
 * arrive. */
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackThread {

	public interface SyncCallback {
		void onCommentsSend(List<Comment> commentList, AVException avException);

		void onCommentsFetch(List<Comment> commentList, AVException avException);
	}

	private static final String KEY_COMMENTS = "comments";
	private static final String KEY_CONTACT = "contact";

	private final SharedPreferences prefs;
	private final List<Comment> comments = new ArrayList<Comment>();
	/** Comments added since the last sync. */
	private final List<Comment> unsent = new ArrayList<Comment>();
	private String contact;

	FeedbackThread(Context context) {
		prefs = context.getSharedPreferences("avos_feedback", Context.MODE_PRIVATE);
		contact = prefs.getString(KEY_CONTACT, "");
		load();
	}

	/** The live list of the thread's comments, oldest first. */
	public List<Comment> getCommentsList() {
		return comments;
	}

	public void add(Comment comment) {
		comments.add(comment);
		unsent.add(comment);
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * Stores the thread, then tells the callback on the main thread: first the comments sent by
	 * this sync, then the whole thread.
	 */
	public void sync(final SyncCallback callback) {
		final List<Comment> sent = new ArrayList<Comment>(unsent);
		unsent.clear();
		save();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCommentsSend(sent, null);
				callback.onCommentsFetch(comments, null);
			}
		});
	}

	private void load() {
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY_COMMENTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String path = item.optString("file", "");
				comments.add(new Comment(item.optString("content", ""),
						Comment.CommentType.valueOf(item.optString("type", Comment.CommentType.USER.name())),
						new Date(item.optLong("createdAt")),
						path.length() > 0 ? new File(path) : null));
			}
		} catch (JSONException e) {
			comments.clear();
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Comment comment : comments) {
				JSONObject item = new JSONObject();
				item.put("content", comment.getContent());
				item.put("type", comment.getCommentType().name());
				item.put("createdAt", comment.getCreatedAt().getTime());
				if (comment.attachmentFile != null) {
					item.put("file", comment.attachmentFile.getAbsolutePath());
				}
				array.put(item);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString(KEY_COMMENTS, array.toString()).putString(KEY_CONTACT, contact).commit();
	}
}
