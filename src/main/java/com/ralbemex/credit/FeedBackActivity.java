/*
 * Runs a feedback screen backed by a LeanCloud feedback thread: the thread's comments are listed,
 * and the user can post a text message, a contact string or a picture. onCreate gets the default
 * thread, starts a sync and builds the views. Text goes in through submitFeedback. Pictures come
 * from the camera or gallery via onActivityResult, are scaled and saved to one JPEG, and are then
 * added by sendPickedImage. Every path that changes the thread refreshes the adapter, scrolls to
 * the end and syncs again with the same syncCallback.
 */
package com.ralbemex.credit;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;
import com.ralbemex.adapter.FeedbackAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.io.File;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{


	/** CustomFeedback **/
	private EditText contactInput;
	private EditText messageInput;
	private View submitButton;
	private FeedbackAgent feedbackAgent;
	private FeedbackThread feedbackThread;
	private FeedbackAdapter adapter;
	private FeedbackThread.SyncCallback syncCallback;
	private ListView threadList;
	private ImageView photoView;
	Dialog dialog;
	/**
	 * The scaled JPEG that both camera and gallery pictures are written to before upload; each new
	 * picture overwrites the last.
	 */
	private final String cameraImagePath = UpFavorableActivity.getPhotoDir().getAbsolutePath()+"/feedback.jpg";
	/**
	 * Stays empty until sendPickedImage copies cameraImagePath into it.
	 */
	private String pickedImagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_custom);

		feedbackAgent = new FeedbackAgent(this);
		feedbackThread = feedbackAgent.getDefaultThread();
		// Shared by every sync call; both callbacks only refresh the list and ignore the exception
		// argument.
		syncCallback = new FeedbackThread.SyncCallback() {
			@Override
			public void onCommentsSend(List<Comment> commentList, AVException avException) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCommentsFetch(List<Comment> commentList, AVException avException) {
				adapter.notifyDataSetChanged();

			}
		};
		feedbackThread.sync(syncCallback);
		initViews();
	}

	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("意见反馈");
		contactInput = (EditText) findViewById(R.id.feedback_contact);
		// Pre-fills the contact that submitFeedback stored on an earlier visit; an empty stored
		// value leaves the field untouched.
		String contact = AppConfig.getInstance(this).getFeedbackContact();
		if (!"".equals(contact))
			contactInput.setText(contact);
		messageInput = (EditText) findViewById(R.id.feedback_message);
		photoView = (ImageView)findViewById(R.id.feedback_photo);
		submitButton = findViewById(R.id.feedback_btn_submit);
		threadList = (ListView) findViewById(R.id.custom_feedback_thread_list);
		// The adapter reads its rows from feedbackThread, so the thread's add and sync calls must
		// be followed by notifyDataSetChanged for the list to show the change.
		adapter = new FeedbackAdapter(this, feedbackThread);
		threadList.setAdapter(adapter);
		// Selecting index count, one past the last row, jumps the list to the end at once;
		// scrollListToBottom then adds a smooth scroll after layout.
		threadList.setSelection(threadList.getAdapter().getCount());
		scrollListToBottom();
		submitButton.setOnClickListener(this);
		photoView.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.header_back:
				finish();
				break;
			case R.id.feedback_photo:
				showPhotoDialog();
				break;
			case R.id.feedback_btn_submit:
				submitFeedback();
				break;
		}
	}

	private void showPhotoDialog() {
		// The dialog is built on the first tap only and reused afterwards; its listeners dismiss
		// it before starting the chosen action.
		if (dialog==null) {
			dialog = new Dialog(this, R.style.takepicturedialog);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_pick_picture, null);
			dialog.setContentView(view);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.setCanceledOnTouchOutside(true);
			TextView takePicture = (TextView) view.findViewById(R.id.takepicture);
			TextView selectPicture = (TextView) view.findViewById(R.id.selectpicture);
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			takePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					launchCamera();
				}
			});
			selectPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					pickImageFromGallery();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	private void launchCamera() {
		// Request code 1 is handled by case 1 in onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File(UpFavorableActivity.getPhotoDir(),"feedback_picture.jpg");
		if (f!=null) {
			// With EXTRA_OUTPUT set, the camera writes the full picture to feedback_picture.jpg
			// instead of returning it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		}
		// resolveActivity returns null when no installed app handles the intent, so the user gets
		// a toast instead.
		if (intent.resolveActivity(getPackageManager())!=null) {
			startActivityForResult(intent, 1);
		}
		else
			showToast("无法打开相机应用");
	}

	private void pickImageFromGallery() {
		// Request code 2 is handled by case 2 in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (intent.resolveActivity(getPackageManager())!=null) {
			startActivityForResult(intent, 2);
		}
		else
			showToast("无法打开图库");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// The camera writes to the file given as output, so no data, or data without a uri, comes back
				if (resultCode == RESULT_OK && (data==null || data.getData()==null)) {
					File f = new File(UpFavorableActivity.getPhotoDir(),"feedback_picture.jpg");
					if (f.exists()) {
						// Decodes a down-sampled bitmap sized for about 380 by 380 pixels, then
						// re-saves it as cameraImagePath; only a successful save leads to sending.
						Bitmap bitmap = Utility.decodeSampledBitmap(f.getAbsolutePath(),380,380);
						boolean saved = Utility.saveBitmapAsJpeg(bitmap, cameraImagePath);
						if (saved)
							sendPickedImage();
					}
					else
						showToast("获取图片失败");
				}
				break;
			case 2:
				Uri selectedImage = null;
				if (data!=null) {
					selectedImage = data.getData();
				}
				if (selectedImage!=null) {
					// The DATA column gives the file system path of the picked image, which
					// decodeSampledBitmap needs instead of a content uri.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// A null cursor or a missing column both end up as -1, so the check below
					// covers both cases with one toast and break.
					int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex == -1 || !cursor.moveToFirst()) {
						if (cursor != null)
							cursor.close();
						showToast("获取图片失败");
						break;
					}
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					Bitmap bitmap = Utility.decodeSampledBitmap(picturePath, 380, 380);
					boolean saved = Utility.saveBitmapAsJpeg(bitmap, cameraImagePath);
					if (saved)
						sendPickedImage();
				}
				break;
		}
	}

	/**
	 * Adds the picture saved as cameraImagePath, from the camera or the gallery, to the thread.
	 */
	private void sendPickedImage() {
		// Both result paths save to cameraImagePath, so the picture sent is always the one most
		// recently saved there.
		pickedImagePath = cameraImagePath;
		try {
			if (!"".equals(pickedImagePath))
				feedbackThread.add(new Comment(new File(pickedImagePath)));
		} catch (AVException e) {
			e.printStackTrace();
			showToast("添加图片失败");
		}
		// The list is refreshed, scrolled and synced even when adding the picture failed, so the
		// failure costs only the toast.
		adapter.notifyDataSetChanged();
		threadList.setSelection(threadList.getAdapter().getCount());
		scrollListToBottom();
		feedbackThread.sync(syncCallback);
	}

	/**
	 * Called from the submit button. The contact is set on the thread and stored only when
	 * non-empty. An empty message adds no comment, but the list is still refreshed and synced.
	 */
	public void submitFeedback() {
		String contact = contactInput.getText().toString();
		String userReply = messageInput.getText().toString();
		if (!"".equals(contact)) {
			feedbackThread.setContact(contact);
			AppConfig.getInstance(this).setFeedbackContact(contact);
		}
		if (!"".equals(userReply)) {
			feedbackThread.add(new Comment(userReply));
		}
		adapter.notifyDataSetChanged();
		threadList.setSelection(threadList.getAdapter().getCount());
		scrollListToBottom();
		feedbackThread.sync(syncCallback);
		// The message box is cleared for the next reply; the contact box keeps its text.
		messageInput.setText("");
	}

	private void scrollListToBottom() {
		// Posting defers the scroll until the list has processed the pending data change, so the
		// count includes the newly added rows.
		threadList.post(new Runnable() {
			@Override
			public void run() {
				threadList
						.smoothScrollToPosition(threadList.getAdapter().getCount());
			}
		});
	}
}
