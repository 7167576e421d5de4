/*
 * Shows and edits the signed-in user's profile: name, phone, nickname and avatar read from
 * AppConfig, plus entries for changing nickname or password and for logging out. Changing the
 * avatar is a chain of results: the pick dialog starts the camera (request 1) or the gallery
 * (request 2), either result goes to a crop activity (request 3) that writes avatar.jpg in the
 * photo directory, and that file is then uploaded and shown. Upload outcomes come back through
 * uploadHandler, and the destroyed flag keeps the error dialog from opening after onDestroy.
 * Request 4 refreshes the nickname after ChangeNickNameActivity returns.
 */
package com.ralbemex.credit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.FileUploadRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.CircleImageView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.io.File;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private View avatarLayout;
    private View nickNameLayout;
    private View changePasswordLayout;
    private CircleImageView avatarImage;
    private TextView nickNameText;
    String nickName;
    Dialog pickDialog;
    String avatarUrl;
    ProgressDialog progressDialog;
    AlertDialogHelper uploadDialog;
    FileUploadRequest uploadTask;
    /**
     * Set in onDestroy and read by uploadHandler, because an upload can finish after the activity
     * is gone.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        finishGroupAActivities();
        addToGroupA(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        View nameLayout = findViewById(R.id.layout_name);
        header_title.setText("个人设置");
        avatarLayout = findViewById(R.id.avatarlayout);
        nickNameLayout = findViewById(R.id.nicknamelayout);
        changePasswordLayout = findViewById(R.id.changepasswordlayout);
        avatarImage = (CircleImageView) findViewById(R.id.avatarimage);
        nickNameText = (TextView) findViewById(R.id.nickname);
        avatarLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        // The name row is hidden when no user name is saved; the phone text is set only when
        // present, otherwise the layout's own text stays.
        String userName = AppConfig.getInstance(this).getUserName();
        String phoneNumber = AppConfig.getInstance(this).getUserPhone();
        if (!TextUtils.isEmpty(userName)) {
            nameLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.username)).setText(userName);
        } else {
            nameLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            ((TextView) findViewById(R.id.userphone)).setText(phoneNumber);
        }
        // Accounts from third-party login get no password entry.
        if (AppConfig.getInstance(this).isThirdPartyLogin()) {
            changePasswordLayout.setVisibility(View.GONE);
        } else {
            changePasswordLayout.setVisibility(View.VISIBLE);
        }
        // loadUserInfo reads everything from AppConfig; the intent only decides whether it runs.
        loadUserInfo(getIntent());
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * The nickname text is set even when empty. The avatar is loaded only when a URL is saved,
     * with the URL also stored as the view's tag; otherwise the view keeps its layout image.
     */
    private void loadUserInfo(Intent intent) {
        if (intent != null) {
            nickName = AppConfig.getInstance(this).getNickName();
            avatarUrl = AppConfig.getInstance(this).getUserAvatarUrl();
            nickNameText.setText(nickName);
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarImage.setTag(avatarUrl);
                Utility.displayImageAllowNetwork(avatarImage, avatarUrl, R.drawable.default_avatar, null);
            }
        }
    }

    /**
     * Cancelled results are ignored for all four request codes.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case 1:
                    Uri inputUri = null;
                    // With EXTRA_OUTPUT set, the camera can return no data, so the photo is read
                    // back from avatar_picture.jpg, the file takePhoto asked it to write; if that
                    // file is missing, a toast is shown and no crop starts.
                    if(data == null || data.getData() == null){
                        File file = new File(getPhotoDir(),"avatar_picture.jpg");
                        if(!file.exists()){
                            showToast("获取图片失败");
                            break;
                        }
                        inputUri = Uri.fromFile(file);
                    }
                    else{
                        inputUri = data.getData();
                    }
                    if (inputUri != null) {
                        File outputFile = new File(getPhotoDir(), "avatar.jpg");
                        Uri outputUri = Uri.fromFile(outputFile);
                        // Camera and gallery images both go to the same 200 by 200 crop under
                        // request 3, which writes avatar.jpg.
                        cropImage(inputUri, outputUri, 200, 200, 3);
                    } else {
                        showToast("获取图片失败");
                    }
                    break;
                case 2:
                    inputUri = data.getData();
                    if (inputUri != null) {
                        File outputFile = new File(getPhotoDir(), "avatar.jpg");
                        Uri outputUri = Uri.fromFile(outputFile);
                        cropImage(inputUri, outputUri, 200, 200, 3);
                    } else {
                        showToast("获取图片失败");
                    }
                    break;
                case 3:
                    // Upload starts before the image is decoded for display; both read the
                    // avatar.jpg the crop wrote.
                    File outputFile = new File(getPhotoDir(), "avatar.jpg");
                    if(outputFile.exists()) {
                        uploadAvatar();
                        Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
                        avatarImage.setImageBitmap(bitmap);
                    }else{
                        showToast("获取图片失败");
                    }
                    break;
                case 4:
                    // Reads the nickname back from AppConfig; an empty value leaves the shown text
                    // unchanged.
                    String nickName = AppConfig.getInstance(this).getNickName();
                    if(!TextUtils.isEmpty(nickName)){
                        nickNameText.setText(nickName);
                    }
                    break;
            }
        }
    }

    /**
     * 图片选取
     */
    private void pickFromGallery() {
        // resolveActivity returns null when no installed app handles the pick intent, and a toast
        // is shown instead of launching.
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhotoIntent.setType("image/*");
        if (pickPhotoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickPhotoIntent, 2);
        } else {
            showToast("无法打开图库");
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The camera is told to write the full image to avatar_picture.jpg in the photo directory,
        // which the request 1 branch falls back to.
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pictureFile = new File(getPhotoDir(),"avatar_picture.jpg");
        if (pictureFile != null) {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
        }
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePhotoIntent, 1);
        } else {
            showToast("无法打开相机应用");
        }
    }

    /**
     * Uses the com.android.camera.action.CROP intent with a 1:1 aspect and a width by height
     * output. return-data false sends the result to the output URI, so the caller reads the file
     * rather than intent extras; code is the request code handled in onActivityResult.
     */
    private void cropImage(Uri input, Uri output, int width, int height, int code) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, code);
    }

    /**
     * Returns the public DCIM directory on API 8 and later, a fixed folder under external storage
     * (created if missing) below that, and null when external storage is not mounted.
     */
    private File getPhotoDir() {
        File path = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                path = new File(Environment.getExternalStorageDirectory()
                        + "/data/com.example.lottery/");
                if (!path.exists()) {
                    path.mkdirs();
                }
            }
        }
        return path;
    }

    /**
     * Runs at most one FileUploadRequest at a time: a call while uploadTask is running does
     * nothing. The loading dialog is created once, can be cancelled, and is dismissed by
     * uploadHandler on any message.
     */
    private void uploadAvatar() {
        if (Utility.isNetworkAvailable(this)) {
            if (uploadTask == null || !uploadTask.isRunning()) {
                String url = AppConfig.getInstance(this).getDomain()+"/user/uploadIcon.go";
                String localPath = new File(getPhotoDir(),"avatar.jpg").getAbsolutePath();
                uploadTask = new FileUploadRequest(this,uploadHandler,url,localPath);
                uploadTask.start();
                if (progressDialog == null) {
                    progressDialog = Utility.createDefaultLoadingDialog(this);
                    progressDialog.setCancelable(true);
                }
                progressDialog.show();
            }
        } else {
            showToastResId(R.string.network_not_connected);
        }
    }
    /**
     * The dialog is built once; its message is set to each failure's text.
     */
    private void showUploadErrorDialog(String msg){
        // Retry dismisses the dialog and calls uploadAvatar again, which sends the same
        // avatar.jpg.
        if(uploadDialog == null){
            uploadDialog = new AlertDialogHelper.Builder(this).setTitle("温馨提示").setMessage("头像上传失败:"+msg).setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    uploadAvatar();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        }
        uploadDialog.setMessage("头像上传失败:"+msg);
        uploadDialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.avatarlayout:
                showPickDialog();
                break;
            case R.id.nicknamelayout:
                Intent intent = new Intent();
                intent.setClass(this, ChangeNickNameActivity.class);
                // Request 4 lets onActivityResult show the new nickname on return.
                this.startActivityForResult(intent, 4);
                break;
            case R.id.changepasswordlayout:
                intent = new Intent();
                intent.setClass(this, ChangePasswordActivity.class);
                this.startActivity(intent);
                break;
            case R.id.logout:
                // Logout clears the saved login data and sends the com.ralbemex.action_logout
                // broadcast before finishing, so registered receivers can react.
                AppConfig.getInstance(this).clearLoginInfo();
                this.sendBroadcast(new Intent("com.ralbemex.action_logout"));
                finish();
                break;
        }
    }

    /**
     * The progress dialog is closed for every message; only 1048589 is acted on, with obj holding
     * the failure text shown in the retry dialog, and it is skipped once the activity is
     * destroyed.
     */
    private Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what){
                case 1048589:
                    if(!destroyed) {
                        String result = (String) msg.obj;
                        showUploadErrorDialog(result);
                    }
                    break;
            }
        }
    };

    /**
     * The bottom dialog is built once and reused; each option dismisses it before starting the
     * camera or the gallery.
     */
    private void showPickDialog(){
        if(pickDialog == null){
            pickDialog = new Dialog(this,R.style.takepicturedialog);
            pickDialog.getWindow().setGravity(Gravity.BOTTOM);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);
            pickDialog.setContentView(dialogView);
            pickDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pickDialog.setCanceledOnTouchOutside(true);
            TextView takepicture = (TextView) dialogView.findViewById(R.id.takepicture);
            TextView selectpicture = (TextView) dialogView.findViewById(R.id.selectpicture);
            TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
            takepicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                    takePhoto();
                }
            });
            selectpicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                    pickFromGallery();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDialog.dismiss();
                }
            });
        }
        pickDialog.show();
    }
}
