/*
 * Submits a user offer through UpFavorableActivity and reads it back from the driver's server and
 * from YouhuiActivity. The bank is chosen by delivering a result to the MyCreditActivity request
 * the form starts. The second test registers a gallery app with the package manager, checks that
 * an empty form is refused with a toast, then submits with only a picture and finds the upload
 * among the server's files.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.MyCreditActivity;
import com.ralbemex.credit.UpFavorableActivity;
import com.ralbemex.credit.YouhuiActivity;
import com.ralbemex.chazhengxin.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User-contributed offers: UpFavorableActivity (submit) and YouhuiActivity (the published list 优惠市集). */
@RunWith(RobolectricTestRunner.class)
public class UserOffersTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void submittedOfferIsPublishedFirst() {
        app.launch(UpFavorableActivity.class);
        app.type("upload_favorable_shopname", "朝阳大悦城");
        app.type("upload_favorable_shopaddress", "朝阳北路101号");
        app.type("upload_favorable_favorableinfo", "招行卡满100减30");
        app.click("upload_favorable_bank_selector");
        Intent pick = app.nextStarted();
        assertEquals(MyCreditActivity.class.getName(), pick.getComponent().getClassName());
        // The bank picker is started with requestType 2001; its answer is delivered with RESULT_OK
        // and bankName and bankId extras, as a picked bank would return.
        assertEquals(2001, pick.getIntExtra("requestType", 0));
        Shadows.shadowOf(app.activity()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("bankName", "招商银行").putExtra("bankId", "21"));
        assertEquals("招商银行", app.text("upload_favorable_bank"));
        app.click("upload_favorable_btn_submit");
        app.settle();
        // After submitting and settling, the form finishes.
        assertTrue(app.activity().isFinishing());

        // The stored offer is looked up in the server state by its contactId field; its title
        // joins the shop name and the offer text with a full-width colon.
        JSONObject offer = app.server.getState().find("useroffers", "contactId", "7008");
        assertEquals("朝阳大悦城：招行卡满100减30", offer.getString("title"));
        assertEquals("21", offer.getString("bankId"));
        app.launch(YouhuiActivity.class);
        ListView list = (ListView) app.view("youhui_list");
        // The new offer must be in child 1 of the list, and the list holds six data rows once
        // header and footer views are removed.
        assertEquals("朝阳大悦城：招行卡满100减30",
                ((TextView) list.getChildAt(1).findViewById(R.id.youhui_item_title)).getText().toString());
        assertEquals(6, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aPhotoAloneIsEnoughButNothingIsRefused() throws Exception {
        // a gallery app is installed
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "com.example.gallery";
        galleryApp.activityInfo.name = "Gallery";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        app.launch(UpFavorableActivity.class);
        app.click("upload_favorable_btn_submit");
        // With neither a shop name nor a picture the form shows this toast and the server gets no
        // offer.
        assertEquals("请填写商户名称或添加图片", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.getState().find("useroffers", "contactId", "7008") == null);

        // a picture from the gallery
        File picture = File.createTempFile("receipt", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        app.click("upload_photo1");
        // The dialog's selectpicture button starts the pick; that started intent is answered with
        // the file's URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.selectpicture).performClick();
        Shadows.shadowOf(app.activity()).receiveResult(app.nextStarted(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        app.click("upload_favorable_btn_submit");
        app.settle();
        JSONObject offer = app.server.getState().find("useroffers", "contactId", "7008");
        // The offer's pic field holds an upload path; cutting the "/files/upload?id=" prefix
        // leaves the id under which the server's files map must hold the upload.
        assertNotNull(app.server.getState().files.get(offer.getString("pic").substring("/files/upload?id=".length())));
    }
}
