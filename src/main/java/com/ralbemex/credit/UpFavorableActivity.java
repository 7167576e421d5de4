/*
 * Lets the user report a shop offer: shop name, address, offer text, an optional photo and an
 * optional bank, then uploads it in the background. Tapping the photo opens a bottom dialog that
 * starts either the camera or the gallery. onActivityResult shrinks the returned image, saves it
 * as a JPEG at pathName, shows a square crop and records the path. The bank chosen in
 * MyCreditActivity is kept in the on-screen views and in bankIdList. On submit, submitFavorable
 * reads the views into a parameter map and starts a PictureUploadRequest, whose handler reports
 * the result as a toast.
 */
package com.ralbemex.credit;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.PictureUploadRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for the header back button, the photo image, the bank
 * selector and the submit button, and it dispatches on the view id.
 */
public class UpFavorableActivity extends BaseActivity implements
		OnClickListener {
	private TextView titleView;
	private LinearLayout addPhotoLayout;
	private EditText nameView;
	private EditText addressView;
	private EditText textView;
	private TextView bankcardView;
	/**
	 * This hint view also stores the selected bank id: after a bank is picked it is hidden and its
	 * text is set to the id, which submitFavorable reads back.
	 */
	private TextView bankcardshowView;
	private LinearLayout selectbankLayout;
	private Button submitButton;

	private ImageView uploadPhotoIV;

	private String shopName;
	private String shopAddress;
	private String text;
	private String bankcardName;
	private String bankId;

	Dialog pickDialog;

	/**
	 * The JPEG that both photo sources are rescaled into. It stays empty when no external storage
	 * is mounted, which disables photo picking.
	 */
	private String pathName = "";
	/**
	 * Set to pathName only after a picked or taken image has been saved there. It stays empty
	 * otherwise, and isFormValid and submitFavorable treat empty as "no photo".
	 */
	private String photoAbsolutePath = "";

	private Map<String, String> uploadFavorableMap;// 上传优惠请求参数
	private PictureUploadRequest uploadFavorableTask;

	/**
	 * Passed to MyCreditActivity and replaced by whatever list it returns, so earlier bank choices
	 * carry over between visits.
	 */
	private ArrayList<String> bankIdList = null;// 所有适用银行id列表，默认为空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_favorable);
		// getPhotoDir returns null when storage is not mounted, so the check keeps pathName empty
		// instead of building a path on a null directory.
		if (UpFavorableActivity.getPhotoDir() != null) {
			pathName = UpFavorableActivity.getPhotoDir().getAbsolutePath()
					+ "/upFavorable.jpg";
		}
		initViews();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.header_title);
		addPhotoLayout = (LinearLayout) findViewById(R.id.upload_favorable_addphoto);
		uploadPhotoIV = (ImageView) findViewById(R.id.upload_photo1);
		nameView = (EditText) findViewById(R.id.upload_favorable_shopname);
		addressView = (EditText) findViewById(R.id.upload_favorable_shopaddress);
		textView = (EditText) findViewById(R.id.upload_favorable_favorableinfo);
		bankcardView = (TextView) findViewById(R.id.upload_favorable_bank);
		bankcardshowView = (TextView) findViewById(R.id.upload_favorable_bank_hint);
		selectbankLayout = (LinearLayout) findViewById(R.id.upload_favorable_bank_selector);
		submitButton = (Button) findViewById(R.id.upload_favorable_btn_submit);
		titleView.setText(getResources().getString(
				R.string.upload_favorable_title));

		findViewById(R.id.header_back).setOnClickListener(this);
		addPhotoLayout.setOnClickListener(this);
		selectbankLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		uploadPhotoIV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.upload_photo1:
			// pathName is empty only when getPhotoDir returned null in onCreate, so the user is
			// asked to insert an SD card instead of being shown the picker.
			if (TextUtils.isEmpty(pathName)) {
				showToast("请先插入SD卡");
				break;
			}
			showPickDialog();
			break;
		case R.id.upload_favorable_bank_selector:
			// 上传优惠选择银行卡跳转到我的信用卡界面
			Intent bankselector = new Intent(this, MyCreditActivity.class);
			// Request code 2001 is also sent as the "requestType" extra, and the result is handled
			// by the 2001 case in onActivityResult.
			bankselector.putExtra("requestType", 2001);
			bankselector.putStringArrayListExtra("bankIdList", bankIdList);
			startActivityForResult(bankselector, 2001);
			break;
		case R.id.upload_favorable_btn_submit: // 上传优惠按钮
			// The form is rejected only when both the shop name and the photo path are empty;
			// either one alone is enough.
			if (!isFormValid()) {
				showToast("请填写商户名称或添加图片");
			} else {
				submitFavorable();
				// finish() runs right after the upload task is started, so the result toast is
				// raised by the handler after this screen has begun closing.
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 拍照返回
			Bitmap photo;
			// With EXTRA_OUTPUT set, the camera writes to the shared file, so the image is read
			// from there and not from the intent, which may come back empty or not at all.
			if (resultCode == RESULT_OK && (data == null || data.getData() == null)) {
				// Same file name that takePhoto passes as EXTRA_OUTPUT.
				File photoFile = new File(UpFavorableActivity.getPhotoDir(),
						"upFavorable_picture.jpg");
				if (photoFile.exists()) {
					Bitmap small = Utility.decodeSampledBitmap(
							photoFile.getAbsolutePath(), 380, 380);

					// The photo is decoded at reduced size for a 380 by 380 target and saved as a
					// JPEG at pathName. Only if the save succeeds is the square crop shown and the
					// path recorded, so a failed save leaves the earlier photo state untouched.
					boolean save = Utility.saveBitmapAsJpeg(small, pathName);
					if (save) {
						Bitmap cropBitmap = Utility.cropToSquare(pathName);
						uploadPhotoIV.setImageBitmap(cropBitmap);
						// 保存上传图片的路径
						photoAbsolutePath = pathName;
					}

				} else {
					showToast("获取图片失败");
				}
			}
			break;
		case 2: {// 从图库选择返回
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
			}

			if (uri != null) {
				// Looks up the file path column for the returned content URI so the image can be
				// decoded from a file path.
				String[] proj = { MediaStore.Audio.Media.DATA };

				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);

				String absolutePath;
				// With no cursor, the URI's own path is used as the file path.
				if (cursor == null) {
					absolutePath = uri.getPath();
				} else {
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA);
					// The path is null when the column is missing or the cursor has no rows, and
					// the empty check below then skips the image.
					absolutePath = columnIndex != -1 && cursor.moveToFirst() ? cursor
							.getString(columnIndex) : null;
					cursor.close();
				}

				if (!TextUtils.isEmpty(absolutePath)) {
					Bitmap small = Utility.decodeSampledBitmap(absolutePath,
							380, 380);
					boolean save = Utility.saveBitmapAsJpeg(small, pathName);
					if (save) {
						Bitmap cropBitmap = Utility.cropToSquare(pathName);
						uploadPhotoIV.setImageBitmap(cropBitmap);
						// 保存上传图片的路径
						photoAbsolutePath = pathName;
					}
				}
			} else {
				// With no URI, a thumbnail bitmap in the "data" extra is shown if present.
				// photoAbsolutePath is not set here, so this image is not uploaded.
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null) {
					photo = extras.getParcelable("data");
					if (photo != null) {
						uploadPhotoIV.setImageBitmap(photo);
					}
				}
			}

			break;
		}
		case 3: {
			File photoFile = new File(UpFavorableActivity.getPhotoDir(),
					"upFavorable_picture.jpg");
			if (photoFile.exists()) {
				// Decodes the shared camera file at full size without sampling and does not touch
				// photoAbsolutePath.
				Bitmap photBitmap = BitmapFactory.decodeFile(photoFile
						.getAbsolutePath());
				uploadPhotoIV.setImageBitmap(photBitmap);
			} else {
				showToast("获取图片失败");
			}
			break;
		}
		case 2001:// 选择银行卡
			// A cancelled bank picker leaves the previous bank selection and bankIdList unchanged.
			if (resultCode != RESULT_OK)
				break;
			if (data != null) {
				// An empty bank name means no bank was chosen. The hint then shows the
				// upload_favorable_bankselect text, which submitFavorable maps to an empty bankId.
				if ("".equals(data.getCharSequenceExtra("bankName"))) {
					bankcardshowView.setVisibility(View.VISIBLE);
					bankcardshowView.setText(getResources().getString(
							R.string.upload_favorable_bankselect));
				} else {
					bankcardshowView.setVisibility(View.GONE);
					bankcardshowView.setText(data.getCharSequenceExtra("bankId"));
				}
				bankIdList = data.getStringArrayListExtra("bankIdList");// 之前选择的所有银行id列表
				bankcardView.setText(data.getCharSequenceExtra("bankName"));
			}
			break;
		default:
			break;
		}
	}

	public void submitFavorable() {
		shopName = nameView.getText().toString();
		shopAddress = addressView.getText().toString();
		text = textView.getText().toString();
		bankcardName = bankcardView.getText().toString();
		// For example, if the hint still reads the bank-select prompt, bankId becomes "";
		// otherwise the hint holds the id written by onActivityResult.
		bankId = getResources().getString(R.string.upload_favorable_bankselect)
				.equals(bankcardshowView.getText().toString()) ? ""
				: bankcardshowView.getText().toString();
		uploadFavorableMap = new HashMap<String, String>();
		uploadFavorableMap.put("name", shopName + "");// 商户名称
		uploadFavorableMap.put("address", shopAddress + "");// 商户地址
		uploadFavorableMap.put("bankId", bankId + "");
		uploadFavorableMap.put("title", text + "");// 优惠内容
		uploadFavorableMap.put("picturePath", photoAbsolutePath + "");// 图片地址
		uploadFavorableMap.put("cityId", GpsConfig.getInstance(this)
				.getCityCode()
				+ "");// 城市id

		// Repeats the isFormValid rule on the built map: the upload is skipped only when both name
		// and picturePath are "".
		if (!("".equals(uploadFavorableMap.get("name")) && "".equals(uploadFavorableMap
				.get("picturePath")))) {
			uploadFavorableNetwork(uploadFavorableMap);
		}
	}

	public boolean isFormValid() {
		if ("".equals(nameView.getText().toString())
				&& "".equals(photoAbsolutePath)) {
			return false;
		}
		return true;
	}

	/**
	 * 上传优惠
	 * 
	 * @param map
	 *            :上传优惠所需请求参数
	 */
	private void uploadFavorableNetwork(Map<String, String> map) {
		// While an earlier upload is still running, a new submit does nothing, so at most one
		// upload task runs at a time.
		if (uploadFavorableTask != null && uploadFavorableTask.isRunning()) {
			return;
		}
		String url = AppConfig.getInstance(this).getSubmitCheapUrl();
		uploadFavorableTask = new PictureUploadRequest(this,
				uploadFavorableHandler, url, map);
		uploadFavorableTask.start();
	}

	private Handler uploadFavorableHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler shows a success toast for what 1048581 and a failure toast for 1048576,
			// and ignores any other code.
			switch (msg.what) {
			case 1048581:
				showToast("添加优惠成功");
				break;
			case 1048576:
				showToast("添加优惠失败");
				break;
			default:
				break;
			}
		}

	};

	private void showPickDialog() {
		// The dialog is built and wired once and then reused on later taps. Each option dismisses
		// it before starting its action.
		if (pickDialog == null) {
			pickDialog = new Dialog(this, R.style.takepicturedialog);
			pickDialog.getWindow().setGravity(Gravity.BOTTOM);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_pick_picture, null);
			pickDialog.setContentView(view);
			pickDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			pickDialog.setCanceledOnTouchOutside(true);

			TextView takepicture = (TextView) view
					.findViewById(R.id.takepicture);

			TextView selectpicture = (TextView) view
					.findViewById(R.id.selectpicture);

			TextView cancel = (TextView) view.findViewById(R.id.cancel);

			takepicture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clicked) {
					pickDialog.dismiss();
					takePhoto();
				}
			});

			selectpicture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clicked) {
					pickDialog.dismiss();
					pickPhoto();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clicked) {
					pickDialog.dismiss();
				}
			});
		}
		pickDialog.show();
	}

	private void takePhoto() {
		Intent takePictureFromCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile = new File(UpFavorableActivity.getPhotoDir(),
				"upFavorable_picture.jpg");
		if (photoFile != null) {
			takePictureFromCamera
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		}
		// The camera intent is started only if an app can handle it; otherwise a toast is shown.
		if (takePictureFromCamera.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureFromCamera, 1);
		} else {
			showToast("无法打开相机应用");
		}
	}

	private void pickPhoto() {
		Intent pickPicture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickPicture.setType("image/*");
		// The gallery result comes back under request code 2.
		if (pickPicture.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(pickPicture, 2);
		} else {
			showToast("无法打开图库");
		}
	}

	/**
	 * @return 返回存放相机照片目录
	 */
	public static File getPhotoDir() {
		File myPicturesDir = null;

		// Returns null unless external storage is mounted, which callers treat as "no photo
		// storage".
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// From FROYO on, the shared DCIM directory is used. Older versions use a fixed folder
			// under the storage root, created if it does not exist.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				myPicturesDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);// picture目录
			} else {
				myPicturesDir = new File(Environment.getExternalStorageDirectory()
						+ "/data/com.caiyi.lottery/");
				if (!myPicturesDir.exists()) {
					myPicturesDir.mkdirs();
				}
			}
		}
		return myPicturesDir;
	}
}
