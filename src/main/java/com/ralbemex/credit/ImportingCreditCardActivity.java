/*
 * Runs a credit card bill import and shows it as three timed progress steps. onCreate reads the
 * card and account from the extras, encodes the account and picks requestType 101 (import type
 * "1") or 201. It then queues the step-1 ProgressTimer and calls BillUpdateManager.startUpdate on
 * a new thread. TaskListener turns status callbacks into handler messages; message 1 queues the
 * step-2 timer and message 4 the step-3 timer, while 1048629 moves the next queued timer onto the
 * single-thread executor. Progress messages fill the current step's bar. Error codes stop the
 * executor and open ImportResultActivity after 700 ms.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.CreditXybData;
import com.ralbemex.data.KeyValueData;
import com.ralbemex.net.BillUpdateManager;
import com.ralbemex.net.ProgressTimer;
import com.ralbemex.util.AnimationHelper;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.ui.CustomProgressBar;
import com.ralbemex.ui.ImportProgressView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImportingCreditCardActivity extends BaseActivity implements View.OnClickListener{

	private CardData cardData;

	private CustomProgressBar progressBar1, progressBar2, progressBar3;
	private TextView importingTip;
	private ImportProgressView importProgressView;

	private ImageView okImage1, okImage2, okImage3;

	private TextView progressText1,progressText2,progressText3;
	
	private TextView completeButton;
	
	/**
	 * 101 when the card's import type is "1", otherwise 201; it picks the step-2 timeout and the
	 * subtitle text.
	 */
	private int requestType;
	private BillImportData billImportData;
	private String accountNo;

	private boolean fromUpCardLimit;
	
	private ArrayList<KeyValueData> questions;

	private BankDataManager taskManager;
	
	public static final Integer FINISH_CODE = 886;
	int mailType = -1;
	/**
	 * Passed to every ProgressTimer; getTimeout(3) sets it to false, and because arguments are
	 * evaluated left to right, the step-3 timer is already built with false.
	 */
	private boolean needResult = true;
	// 线程池
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * Holds every timer handed to the executor so that notifyStep and notifyDialog can reach
	 * timers that are still running.
	 */
	private List<Runnable> tasks = new ArrayList<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_importing_creditcard);
		
		EventBus.getDefault().register(this);

		// The manager gets the activity's handler, so queue events come back as messages on the
		// main thread.
		taskManager = new BankDataManager(handler, this);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			cardData = (CardData) b.getParcelable("CARDINFO_KEY");
			billImportData = (BillImportData) b
					.getParcelable("CARDACCOUNTINFO_KEY");
			
			billImportData = b.getParcelable("CARDACCOUNTINFO_KEY");
			fromUpCardLimit = b.getBoolean(BankListActivity.EXTRA_FROM_CARD_LIMIT, false);

			if ("1".equals(cardData.getImporttype())) {
				accountNo = CredentialEncoder.encode(billImportData.getImportAccount());
				requestType = 101;
			} else {
				accountNo = CredentialEncoder.encode(billImportData.getImportAccount());
				requestType = 201;
			}
			initViews();
			// The step-1 timer is queued before the import thread starts, so progress shows even
			// while the account is being checked.
			taskManager.enqueue(new ProgressTimer(getTimeout(1), needResult, 1,
					handler));
			showTip("正在验证账号");
			
			final BillUpdateManager manager = new BillUpdateManager(
					ImportingCreditCardActivity.this,
					new TaskListener());
			// With no token there is no network call; the result screen opens with code "-1".
			if (TextUtils.isEmpty(AppConfig.getInstance(this).getAtlToken())) {
				gotoResult(false, "用户未登录", "-1");
			} else {
				// Mail imports use the mail bill endpoint and the others use the bank bill
				// endpoint, each with appId and accessToken appended as query parameters.
				String url = "1".equals(cardData.getImporttype()) ? 
						AppConfig.getInstance(this).getMailBillWsUrl()+"?appId="+AppConfig.getInstance(this).getAtlAppId()+"&accessToken="+AppConfig.getInstance(this).getAtlToken() :
							AppConfig.getInstance(this).getBankBillWsUrl()+"?appId="+AppConfig.getInstance(this).getAtlAppId()+"&accessToken="+AppConfig.getInstance(this).getAtlToken();
				// startUpdate blocks, so it runs off the main thread; a thrown exception is posted
				// back so that onTaskError runs on the main thread with what -1 and the text
				// "导入失败".
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							manager.startUpdate(url, cardData, billImportData);
						} catch (Exception e) {
							e.printStackTrace();
							final Message errorMsg = handler.obtainMessage(-1, "导入失败");
							handler.post(new Runnable() {
								@Override
								public void run() {
									onTaskError(errorMsg);
								}
							});
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * EventBus delivers posted Integer events here on the main thread; only FINISH_CODE closes the
	 * screen.
	 */
	public void onEventMainThread(Integer finishCode) {
		if (FINISH_CODE == finishCode) {
			finish();
		}
	}

	/**
	 * Bridges BillUpdateManager callbacks into the activity: each status goes to the tip and is
	 * also sent to handler with the same what code.
	 */
	class TaskListener implements BillUpdateManager.Callback {

		@Override
		public void onUpdateStatus(String result, int what,
				String what_string) {
			showTip(what_string);
			Message msg = handler.obtainMessage(what);
			msg.what = what;
			msg.obj = what_string;
			handler.sendMessage(msg);
		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onDialogEvent(BillUpdateManager.DialogEvent dialogEvent) {
			if (dialogEvent == BillUpdateManager.DialogEvent.DIALOG_SHOW) {
				notifyDialog(true);
			} else if (dialogEvent == BillUpdateManager.DialogEvent.DIALOG_DISMISS) {
				notifyDialog(false);
			}
		}
	}

	/**
	 * Milliseconds for a step's timer: step 1 gives 5000, step 2 gives 50000 for 101 or 12000
	 * otherwise, step 3 gives 3000, and any other step gives 0.
	 */
	private int getTimeout(int step) {
		int ret = 0;
		switch (step) {
		case 1:
			ret = 5 * 1000;
			if (requestType == 101) {
			}
			break;
		case 2:
			if (requestType == 101) {
				ret = 50 * 1000;
			} else {
				ret = 12 * 1000;
			}
			break;
		case 3:
			needResult = false;
			if (requestType == 101) {
			}
			ret = 3 * 1000;
			break;
		}
		return ret;
	}

	/**
	 * Picks the first bar below 100; for example bars at 100, 100 and 40 give step 3, and when all
	 * three are full it falls back to 1.
	 */
	private int currentStep() {
		int ret = 1;
		if (!(progressBar1.getProgress() < 100.0F)) {
			if (progressBar2.getProgress() < 100.0F) {
				ret = 2;
			} else if (progressBar3.getProgress() < 100.0F) {
				ret = 3;
			}
		}
		return ret;
	}

	/**
	 * Maps a step's 0–100 onto the overall view with weights 30/60/10; for example, 50 during step
	 * 2 gives 30 + 30 = 60.
	 */
	private void updateProgress(int data) {
		int progress = 0;
		switch (currentStep()) {
		case 1:
			progressBar1.setProgress(data);
			progress = (int) (data * 0.3f);
			if (data == 100) {
				showStep1Done();
			}
			break;
		case 2:
			progressBar2.setProgress(data);
			progress = (int) (data * 0.6f) + 30;
			if (data == 100) {
				showStep2Done();
			}
			break;
		case 3:
			progressBar3.setProgress(data);
			progress = (int) (data * 0.1f) + 30 + 60;
			if (data == 100) {
				showStep3Done();
			}
			break;
		}
		importProgressView.setProgress(progress);
	}

	/**
	 * The GONE check makes repeat calls do nothing; the tip shows the text kept from message 1.
	 */
	public void showStep1Done() {
		if (okImage1.getVisibility() == View.GONE) {
			showTip(loginMessage);
			progressBar1.setProgress(100);
			okImage1.setVisibility(View.VISIBLE);
			AnimationHelper.startAnticipateAnimation(okImage1);
			progressText1.setTextColor(getResources().getColor(
					R.color.ebank_import_grid_text_color));
		}
	}

	public void showStep2Done() {
		if (okImage2.getVisibility() == View.GONE) {
			showTip("正在整理账单...");
			okImage2.setVisibility(View.VISIBLE);
			AnimationHelper.startAnticipateAnimation(okImage2);
			progressText2.setTextColor(getResources().getColor(
					R.color.ebank_import_grid_text_color));
		}
	}
	/**
	 * The complete button only gets its listener and blue background here, so it cannot be tapped
	 * before step 3 is done.
	 */
	public void showStep3Done() {
		if (okImage3.getVisibility() == View.GONE) {
			showTip("整理账单完成");
			okImage3.setVisibility(View.VISIBLE);
			AnimationHelper.startAnticipateAnimation(okImage3);
			progressText3.setTextColor(getResources().getColor(
					R.color.ebank_import_grid_text_color));
			//显示完成按钮
			completeButton.setOnClickListener(this);
			completeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn_selector));
		}
		
	}

	private TextView tipText;

	/**
	 * Must run after requestType is set, because it reads it for the 201 subtitle; it also sets
	 * tipText, which showTip needs.
	 */
	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("数据");

		progressBar1 = (CustomProgressBar) findViewById(R.id.progress1);
		progressBar2 = (CustomProgressBar) findViewById(R.id.progress3);
		progressBar3 = (CustomProgressBar) findViewById(R.id.progress5);

		importProgressView = (ImportProgressView) findViewById(R.id.progress);
		importProgressView.init();
		tipText = importProgressView.getTipText();
		importingTip = (TextView) findViewById(R.id.importing_tip);

		okImage1 = (ImageView) findViewById(R.id.progress_ok_image1);
		okImage2 = (ImageView) findViewById(R.id.progress_ok_image2);
		okImage3 = (ImageView) findViewById(R.id.progress_ok_image3);

		progressText1 = (TextView) findViewById(R.id.progressText1);
		progressText2 = (TextView) findViewById(R.id.progressTextView2);
		progressText3 = (TextView) findViewById(R.id.progressText3);
		
		if (requestType == 201) {
			importingTip.setText("导入十二个月内账单");
		}
		
		//全部完成按鈕
		completeButton = (TextView) findViewById(R.id.complete_btn);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * shutdownNow interrupts any running timer so it stops sending messages to a finished
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!executor.isShutdown()) {
			executor.shutdownNow();
		}
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Back and complete act the same: return to UpCardLimitActivity when opened from there,
	 * otherwise just close.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.header_back:
			if (fromUpCardLimit) {
				intent = new Intent();
				intent.setClass(ImportingCreditCardActivity.this, UpCardLimitActivity.class);
				startActivity(intent);
				finish();
			}else {
				finish();
			}
			break;
		case R.id.complete_btn:
			if (fromUpCardLimit) {
				intent = new Intent();
				intent.setClass(ImportingCreditCardActivity.this, UpCardLimitActivity.class);
				startActivity(intent);
				finish();
			}else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1048622: // 问题数据
				questions = (ArrayList<KeyValueData>) msg.obj;
				break;
			case -3:
				showTip("开始导入");
				break;
			case 0:
				showTip("登录中...");
				break;
			case 1048628: // 进度更新
				updateProgress(msg.arg1);
				break;
			// Skipped after shutdown, because execute on a shut-down executor would throw.
			case 1048629: // 执行下一个计时任务
				if (!executor.isShutdown()) {
					Runnable timerRunnable = taskManager.dequeue();
					tasks.add(timerRunnable);
					executor.execute(timerRunnable);
				}
				break;
			case 1: // 进入第二步
				// Kept so that showStep1Done can show it as the tip once the first bar fills.
				loginMessage = msg.obj.toString();
				taskManager.enqueue(new ProgressTimer(getTimeout(2),
						needResult, 2, handler));
				// Calls finishIfReached(1) on each started timer.
				notifyStep(1);
				break;
			case 2:
				showTip(msg.obj.toString());
				break;
			case 4: // 进入第三步
				taskManager.enqueue(new ProgressTimer(getTimeout(3),
						needResult, 3, handler));
				// After queuing step 3, the card list refresh and finish broadcasts go out and a
				// CreditXybData event is posted.
				notifyStep(2);
				sendBroadcast(new Intent("com.ralbemex.action.BCAST_REFRESHCARDLIST"));
				sendBroadcast(new Intent("ADDCREDITCARD_SHOULDFINISH"));
				EventBus.getDefault().post(new CreditXybData());
				break;
			// These codes all end the import as a failure.
			case -9:
			case -2:
			case 3:
			case 5:
			case 1048576:
				onTaskError(msg);
				break;
			}
		}
	};

	private void notifyStep(int step) {
		for (Runnable timerRunnable : tasks) {
			if (timerRunnable != null) {
				((ProgressTimer) timerRunnable).finishIfReached(step);
			}
		}
	}

	private void notifyDialog(boolean showing) {
		for (Runnable timerRunnable : tasks) {
			if (timerRunnable != null) {
				((ProgressTimer) timerRunnable).setPaused(showing);
			}
		}
	}

	/**
	 * Stops all timers, then shows the message text and passes what as the result code.
	 */
	public void onTaskError(Message msg) {
		executor.shutdownNow();
		String desc = String.valueOf(msg.obj);
		showTip(desc);
		gotoResult(false, desc, String.valueOf(msg.what));
	}

	private String loginMessage = "";

	/**
	 * The 700 ms delay keeps the last tip on screen before the switch; questions is null unless a
	 * 1048622 message arrived first.
	 */
	public void gotoResult(final boolean successFlag, final String desc, final String code) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(ImportingCreditCardActivity.this,
						ImportResultActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("successFlag", successFlag);
				b.putString("desc", desc);
				b.putString("code", code);
				b.putString("bankId", cardData.getBankid());
				b.putInt("requestType", requestType);
				b.putInt("mailType", mailType);
				b.putParcelableArrayList("questions", questions);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		}, 700);
	}

	public void showTip(String msg) {
		tipText.setText(msg);
	}

}
