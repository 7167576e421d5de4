/*
 * Base for the app's activities: each instance registers in a static stack on create and leaves it
 * on destroy, reports resume and pause to AVAnalytics, and gives subclasses toasts, a reusable
 * loading dialog, two static groups that can be finished together, and one-shot transition
 * animations. Animations flow from the static pending values set by setPendingTransition into the
 * next activity whose onCreate runs. That activity applies its enter pair when attached to the
 * window and its finish pair in finish. Subclasses must call super in onCreate and onDestroy to
 * keep the stack and groups correct.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.LinkedList;

public class BaseActivity extends FragmentActivity
{

	/**
	 * Every live BaseActivity in the order of its last addActivity call, shared by all instances;
	 * changed only through addActivity and removeActivity.
	 */
	private static LinkedList<Activity> activityStack = new LinkedList<Activity>();
	/**
	 * Resumed minus paused count across all instances: raised in onResume, lowered in onPause.
	 */
	private static int resumeCount = 0;
	private boolean stopped = false;

	protected void onResume()
	{
		super.onResume();
    	AVAnalytics.onResume(this);
    	resumeCount++;
    	String tag = getComponentName().getClassName();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	protected void onPause()
	{
		super.onPause();
    	AVAnalytics.onPause(this);
    	resumeCount--;
    	String tag = getComponentName().getClassName();
    	tag = tag.replace(getPackageName(), "");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivity(this);
		
		// 默认不设置, enterAnim = 0, exitAnim = 0, finishEnterAnim = 0, finishExitAnim = 0
		// 取用 setPendingTransition 为下一个创建的 Activity 预设的动画
		if (pendingEnterAnim != 0 || pendingExitAnim != 0) {
			// A pair is copied only if one of its values is non-zero; otherwise the instance
			// fields stay 0 and no override happens.
			enterAnim = pendingEnterAnim;
			exitAnim = pendingExitAnim;
		}
		if (pendingFinishEnterAnim != 0 || pendingFinishExitAnim != 0) {
			finishEnterAnim = pendingFinishEnterAnim;
			finishExitAnim = pendingFinishExitAnim;
		}
		// 不叠加使用
		setPendingTransition(0, 0, 0, 0);
    }

	@Override
	protected void onDestroy() {
		// Leaving the stack and both groups here means later finishAllActivities and finishGroup
		// calls skip this instance; a showing loading dialog is dismissed before the window goes
		// away.
		removeActivity(this);
		groupAActivities.remove(this);
		groupBActivities.remove(this);
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

    // All activities must add their onCreate and remove their onDestory
	public static synchronized void addActivity(Activity a) {
		// Removing first keeps each activity listed once and moves a re-added one to the end.
		activityStack.remove(a);
		activityStack.add(a);
	}

    // All activities must add their onCreate and remove their onDestory
	public static synchronized void removeActivity(Activity a) {
		activityStack.remove(a);
		// When the last activity leaves and shouldExitApp is set, onAllActivitiesClosed runs; if
		// the flag is clear, it is set instead, so the stack has to empty again before the
		// callback runs.
		if (activityStack.isEmpty()) {
			if (shouldExitApp) {
				onAllActivitiesClosed(a.getApplicationContext());
			} else {
				shouldExitApp = true;
			}
		}
	}
	
	public synchronized void finishAllButMain()
	{
		Utility.ignoreResult("APPMGR", "main");
		// Finishes every tracked activity except MainActivity instances; finish only schedules
		// destruction, so removeActivity is not called during this loop.
		for (Activity a : activityStack)
			if (!(a instanceof MainActivity))
				a.finish();
	}

	public static void onAllActivitiesClosed(Context context) {
	}

	private static boolean shouldExitApp = true;
	private static LinkedList<Activity> groupAActivities = new LinkedList<Activity>();
	private static LinkedList<Activity> groupBActivities = new LinkedList<Activity>();
	protected void showToast(String msg) {
		// A null or empty message shows nothing.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void showToastResId(int msgId)
	{
		// Only positive ids are used, so 0 means no toast.
		if (msgId > 0)
		{
			Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Long presses of the menu key are consumed; every other key gets default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private int enterAnim, exitAnim, finishEnterAnim, finishExitAnim;
	private static int pendingEnterAnim, pendingExitAnim, pendingFinishEnterAnim, pendingFinishExitAnim;
	/**
	 * The values are stored for the next activity whose onCreate runs, and that onCreate resets
	 * them to zero, so they apply once.
	 */
	public static void setPendingTransition(int enterAnim, int exitAnim, int finishEnterAnim, int finishExitAnim) {
		pendingEnterAnim = enterAnim;
		pendingExitAnim = exitAnim;
		pendingFinishEnterAnim = finishEnterAnim;
		pendingFinishExitAnim = finishExitAnim;
	}
	protected void setEnterExitAnim(int enterAnim, int exitAnim, int finishEnterAnim, int finishExitAnim) {
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
		this.finishEnterAnim = finishEnterAnim;
		this.finishExitAnim = finishExitAnim;
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The enter pair is applied once and then cleared, so a later attachment does not repeat
		// it.
		if (enterAnim != 0 || exitAnim != 0) {
			overridePendingTransition(enterAnim, exitAnim);
			enterAnim = 0;
			exitAnim = 0;
		}
	}
	@Override
	public void finish() {
		super.finish();
		// This runs after super.finish so the pair overrides the closing transition; clearing it
		// stops a repeated finish from reapplying it.
		if (finishEnterAnim != 0 || finishExitAnim != 0) {
			overridePendingTransition(finishEnterAnim, finishExitAnim);
			finishEnterAnim = 0;
			finishExitAnim = 0;
		}
	}
	
	public void finishAllActivities() {
		// Finishes each tracked activity, including this one.
		for (int i = 0; i < activityStack.size(); i++) {
			activityStack.get(i).finish();
		}
	}
	
	private ProgressDialog loadingDialog;
	//显示loading的框
	protected void showLoadingDialog(String msg){
		// On the first call the dialog is built by Utility from msg, or as the default dialog if
		// msg is empty. Later calls re-show the existing dialog and ignore msg.
		if(!isFinishing()){
			if(null == loadingDialog){
				if(TextUtils.isEmpty(msg)){
					loadingDialog = Utility.createDefaultLoadingDialog(this);
				}else{
					loadingDialog = Utility.createLoadingDialog(this, msg);
				}
			}else{
				loadingDialog.show();
			}
		}
	}

	protected void showDefaultLoadingDialog(){
		if(!isFinishing()){
			if(null == loadingDialog){
				loadingDialog = Utility.createDefaultLoadingDialog(this);
			}else{
				loadingDialog.show();
			}
		}
	}
	
	//隐藏loading框
	protected void dismissLoadingDialog(){
		// Skipped while finishing, because onDestroy dismisses a showing dialog then.
		if(!isFinishing() && null != loadingDialog && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
    private long lastTimestamp = 0;

	protected void addToGroupA(Activity a) {
		// Both groups are static and shared by all activities. An entry is added at most once and
		// is removed when that BaseActivity is destroyed.
		if (null != groupAActivities) {
			if (!groupAActivities.contains(a)) {
				groupAActivities.add(a);
			}
		}
	}
	
	/**
	 * Finishes each activity added by addToGroupA; entries stay listed until each one's onDestroy
	 * removes it.
	 */
	protected void finishGroupAActivities() {
		if (null != groupAActivities && groupAActivities.size() >0) {
			for (Activity a : groupAActivities) {
				a.finish();
			}
		}
	}
	
	protected void finishGroupBActivities() {
		if (null != groupBActivities && groupBActivities.size() >0) {
			for (Activity a : groupBActivities) {
				a.finish();
			}
		}
	}
	
	protected void addToGroupB(Activity a) {
		if (null != groupBActivities) {
			if (!groupBActivities.contains(a)) {
				groupBActivities.add(a);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // For this message code, OpenCardExclusiveListActivity's shared supplement list is
                // set from msg.obj, or from the list deserialized under supplement_serialize_data
                // when obj is null.
                case 1048582:
                {
                	ArrayList<ApplyOcStepTwoData>list = (ArrayList<ApplyOcStepTwoData>) msg.obj;
                	if (null == list)
                	{
                		OpenCardExclusiveListActivity.applySupplementList = (ArrayList<ApplyOcStepTwoData>) Utility
								.deserializeList(BaseActivity.this,"supplement_serialize_data");
                	}
                	else
                	{
                		OpenCardExclusiveListActivity.applySupplementList = list;
                	}
                	break;
                }
            }
        }
    };
}
