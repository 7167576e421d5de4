/*
 * Tests the profile screen's avatar upload and sign-out against the fake server. setUp signs in,
 * opens the personal centre on MainActivity and registers a gallery handler with the shadow
 * PackageManager so that the pick intent resolves. chooseAvatar replays the whole flow by hand
 * through ShadowActivity: it answers the pick, checks the crop request, writes the cropped bytes
 * to the crop's output file, answers the crop, then settles so the upload can run. The tests then
 * read the avatar path from the user row and compare the uploaded bytes in the server's files map.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ProfileActivity;
import com.ralbemex.util.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Job 17: the profile screen: avatar from the gallery, cropped and uploaded; sign out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set when the test instance is built, before setUp; JUnit makes a new instance for each test
     * method.
     */
    private final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        // the personal centre keeps the account's nickname for the other screens
        app.launch(MainActivity.class);
        app.tap("个人中心");
        // a gallery app is installed
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Picks a gallery picture and lets the crop write these bytes as the avatar. */
    private void chooseAvatar(byte[] cropped) throws Exception {
        ShadowActivity screen = Shadows.shadowOf(app.activity());
        app.click("avatarlayout");
        app.clickInDialog("从相册选择");
        // Started-for-result intents come out in order, so the pick is read first and the crop
        // only becomes available after the pick's result is delivered.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop asks for 200 pixels wide, the same size as the test image built in
        // newAvatarIsUploaded.
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "avatar.jpg"), out);
        // The DCIM directory may not exist in the test file system, and the write below would fail
        // without it.
        out.getParentFile().mkdirs();
        // The test writes the file that a crop app would have written to EXTRA_OUTPUT.
        Files.write(out.toPath(), cropped);
        screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
        app.settle();
    }

    @Test
    public void newAvatarIsUploaded() throws Exception {
        app.launch(ProfileActivity.class);
        assertEquals("卡友小陈", app.text("nickname"));
        assertEquals(View.VISIBLE, app.view("changepasswordlayout").getVisibility());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Encodes a real 200×200 JPEG with ImageIO so that the upload carries valid image bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        byte[] jpeg = bytes.toByteArray();
        chooseAvatar(jpeg);
        JSONObject user = app.server.getState().user(SeedUser.PHONE);
        // The avatar is stored as "/files/upload?id=" plus an id; cutting off that prefix gives
        // the key into the server's files map.
        String id = user.getString("avatar").substring("/files/upload?id=".length());
        assertArrayEquals(jpeg, app.server.getState().files.get(id));
    }

    @Test
    public void aRefusedUploadOffersARetry() throws Exception {
        app.launch(ProfileActivity.class);
        // An empty crop file makes the server refuse the upload, and the screen offers a retry
        // dialog with the server's message.
        chooseAvatar(new byte[0]);
        assertTrue(app.dialogShows("头像上传失败:没有收到图片"));
        // The file is rewritten with two bytes before the retry, so the second upload is not empty
        // and the user gains an avatar.
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "avatar.jpg").toPath(), new byte[] {9, 9});
        app.clickInDialog("重新上传");
        assertTrue(app.server.getState().user(SeedUser.PHONE).containsKey("avatar"));
    }

    @Test
    public void signingOutClearsTheLogin() {
        app.launch(ProfileActivity.class);
        app.click("退出登录");
        assertFalse(config.isLogin());
        assertTrue(app.activity().isFinishing());
    }
}
