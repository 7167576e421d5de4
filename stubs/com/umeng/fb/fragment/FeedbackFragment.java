/* Stand-in for the Umeng feedback SDK's FeedbackFragment: a support Fragment that lists the app's
 * feedback thread (the one the LeanCloud feedback stand-in keeps), newest last. Its handler runs
 * on the main thread; the app only borrows it to obtain Messages. */
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;

import java.util.List;

public class FeedbackFragment extends Fragment {

	private static Handler handler;

	private ArrayAdapter<String> adapter;

	/** The main-thread handler the feedback screen posts its updates through. */
	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		FeedbackThread thread = new FeedbackAgent(inflater.getContext()).getDefaultThread();
		thread.sync(new FeedbackThread.SyncCallback() {
			@Override
			public void onCommentsSend(List<Comment> commentList, AVException avException) {
			}

			@Override
			public void onCommentsFetch(final List<Comment> commentList, AVException avException) {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						adapter.clear();
						for (Comment comment : commentList) {
							adapter.add(comment.getAttachment() != null ? "[图片]" : comment.getContent());
						}
					}
				});
			}
		});
		return list;
	}
}
