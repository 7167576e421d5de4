/*
 * Tests the feedback screen. Each submit adds the message to the thread list, clears the field and
 * saves the contact in AppConfig, and a new visit reads both back. Picking from the gallery with
 * no app to handle it ends in a toast. The camera case writes a picture into the photo directory
 * and then delivers two camera results by reflection. It checks that one message is in the thread
 * afterwards.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FeedBackActivity;
import com.ralbemex.credit.UpFavorableActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 24: feedback: the user's messages join the thread (kept by the LeanCloud stand-in), with the contact. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Looks the list up on the current screen at each call, so it follows a relaunch.
     */
    private ListView thread() {
        return (ListView) app.view("custom_feedback_thread_list");
    }

    @Test
    public void feedbackMessageJoinsTheThreadWithTheContact() {
        app.launch(FeedBackActivity.class);
        app.type("feedback_contact", "13800138000");
        app.type("feedback_message", "招行账单导入失败");
        app.click("feedback_btn_submit");
        assertEquals(1, thread().getAdapter().getCount());
        // Rows are built through the adapter, and row 0's content view holds the message text.
        assertEquals("招行账单导入失败", ((TextView) thread().getAdapter().getView(0, null, thread())
                .findViewById(R.id.custom_feedback_content)).getText().toString());
        assertEquals("", app.text("feedback_message"));
        assertEquals("13800138000", AppConfig.getInstance(RuntimeEnvironment.getApplication()).getFeedbackContact());

        // an empty message adds nothing; the thread and the contact are there on the next visit
        app.click("feedback_btn_submit");
        app.launch(FeedBackActivity.class);
        assertEquals(1, thread().getAdapter().getCount());
        assertEquals("13800138000", app.text("feedback_contact"));
    }

    @Test
    public void pictureFromAGalleryNeedsAGalleryApp() {
        app.launch(FeedBackActivity.class);
        app.click("feedback_photo");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.selectpicture).performClick();
        app.settle();
        // Nothing can open the gallery here, so the screen shows a toast instead of starting one.
        assertEquals("无法打开图库", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledCameraSendsNoEarlierPhoto() throws Exception {
        app.launch(FeedBackActivity.class);
        // Writes a 400×300 JPEG at quality 90 into the photo directory, named
        // feedback_picture.jpg.
        FileOutputStream out = new FileOutputStream(new File(UpFavorableActivity.getPhotoDir(), "feedback_picture.jpg"));
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // the camera's answer, as the framework hands it back for request code 1 (a file uri output can't be
        // started here: the framework asks a media provider to scan it)
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // onActivityResult is protected, so reflection calls it with request code 1 and a null
            // intent. First the OK result is delivered, then the cancel.
            ReflectionHelpers.callInstanceMethod(app.activity(), "onActivityResult", ClassParameter.from(int.class, 1),
                    ClassParameter.from(int.class, result), ClassParameter.from(Intent.class, null));
            app.settle();
        }
        // The thread holds one message after both results, so the cancel added none.
        assertEquals(1, thread().getAdapter().getCount());
    }
}
