/*
 * Shows the bill details of one credit card in a two-page pager: a bill page (FragmentBill) and a
 * statement page (NewFragmentBillStatement). The card from the starting intent builds both pages.
 * loadBills then asks the server for that card's bill by its bill id and posts the result to the
 * handler, which either swaps in the fresh card or switches to the no-data view. Two breathing
 * indicator views pulse forever and follow the pager, one per page. A broadcast receiver reloads
 * the bill, and both fragments call back into this activity through its listener methods.
 */
package com.ralbemex.credit;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.nineoldandroids.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.FragmentTabAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.CardData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信用卡账单信息界面
 */
public class CardDetailActivity extends BaseActivity implements View.OnClickListener, FragmentBill.BillActionListener, NewFragmentBillStatement.OnBackClickListener {

	private ViewPager pager;
	private CardData cardData;
	private FragmentTabAdapter adapter;
	private ProgressDialog deleteDialog;
	private RefreshReceiver refreshReceiver;
	private boolean flag = false;
	private BankInfo bankInfo;

	private View breathViewOne;
	private View breathViewTwo;
	private ObjectAnimator breathAnim;
	private ObjectAnimator breathAnimTwo;

	private FragmentBill billFragment;
	private NewFragmentBillStatement statementFragment;

	private ProgressDialog loadingDialog2;
	private View noDataView;

	/**
	 * Built during activity construction on the main thread, so messages are handled there. Code
	 * 1048576 is the failure path and 1048582 the success path, and every message hides the delete
	 * dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (deleteDialog != null) {
				deleteDialog.dismiss();
			}

			switch (msg.what) {

			// Failure hides the pager and both indicators, shows the no-data view and stops the
			// bill page's loading state. A toast appears only when msg.obj is non-empty text; the
			// offline, onFailure and onError senders attach none.
			case 1048576:
				// 请求数据 有错
				if (loadingDialog2 != null) {
					loadingDialog2.dismiss();
				}
				pager.setVisibility(View.GONE);
				breathViewOne.setVisibility(View.GONE);
				breathViewTwo.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				loadingDialog2.dismiss();
				billFragment.hideLoading();
				if (!TextUtils.isEmpty((String) msg.obj)) {
					Toast.makeText(CardDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;

			case 1048582:
				// 账单数据加载成功
				pager.setVisibility(View.VISIBLE);
				breathViewOne.setVisibility(View.VISIBLE);
				breathViewTwo.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);

				// The server's card replaces the one from the intent, so later reloads and
				// onImport use the fresh copy.
				cardData = (CardData) msg.obj;

				loadingDialog2.dismiss();

				// The bill page gets the new card before the adapter refreshes, then the pager
				// returns to the first page.
				billFragment.updateCard(cardData);
				adapter.notifyDataSetChanged();
				pager.setCurrentItem(0);
				if (needSyncBill) {
					needSyncBill = false;
				}
				break;

			}
		}

	};
	/**
	 * Read from the intent in onCreate and handed to the bill page as a pending refresh; cleared
	 * after the first successful load.
	 */
	private boolean needSyncBill = false;

	/**
	 * Requests the bill for billId and reports only through the handler. When the user is not
	 * logged in, no message is sent, so the views are never updated. sendMessage only queues, so
	 * even the offline message sent from onCreate is handled after onCreate has found the views.
	 */
	private void loadBills(final String billId) {
		if (!Utility.isNetworkAvailable(this)) {
			showToast("网络不给力");
			Message msg1 = this.handler.obtainMessage();
			msg1.what = 1048576;
			this.handler.sendMessage(msg1);
		} else {
			if (AppConfig.getInstance(CardDetailActivity.this).isLogin()) {
				String sessionUrl = AppConfig.getInstance(this).getBillManageIndexUrl();
				HashMap<String, String> headers = CommonParams.buildCommonParams(CardDetailActivity.this);
				// A blank bill id is left out of the headers, and such a request can never reach
				// the success branch below.
				if (!TextUtils.isEmpty(billId)) {
					headers.put("billId", billId);
				}
				new BaseRequest.Builder().setUrl(sessionUrl).setHeaders(headers).execute(new ResultCallback<String>() {
					@Override public void onSuccess(String response) throws IOException{
						Gson gson = new Gson();
						List<CardData> billList=gson.fromJson(response, new TypeToken<List<CardData>>() {}.getType());
						// Success needs a non-blank bill id and exactly one card in the reply. For
						// example, an empty list, two cards or a null parse all take the error
						// branch, which carries a message text.
						if (!TextUtils.isEmpty(billId) && billList != null && 1 == billList.size()) { // 单张卡账单更新
							Message msg = handler.obtainMessage();
							msg.what = 1048582;
							msg.obj = billList.get(0);
							handler.sendMessage(msg);
						} else {// 其他CODE信息传递给用户
							Message msg = handler.obtainMessage();
							msg.what = 1048576;
							msg.obj = "数据不存在";
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						Message msg1 = handler.obtainMessage();
						msg1.what = 1048576;
						handler.sendMessage(msg1);
						Toast.makeText(CardDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(Request request, Exception e) {
						Message msg1 = handler.obtainMessage();
						msg1.what = 1048576;
						handler.sendMessage(msg1);
					}

					@Override
					public void onEnd() {
					}
				});
			}
		}
	}

	/**
	 * loadBills runs before the views are looked up; this works only because its results reach the
	 * views through the handler queue.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishGroupAActivities();
		addToGroupA(this);

		setContentView(R.layout.activity_carddetail);

		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralbemex.action.BCAST_REFRESHCARDLIST_DETAILCARD");
		// Paired with unregisterReceiver in onDestroy. The receiver reloads the same bill id
		// whenever this action is broadcast.
		registerReceiver(refreshReceiver, intentFilter);

		AVAnalytics.onEvent(CardDetailActivity.this, "进入信用卡账单详情页");
		Intent intent = getIntent();
		cardData = intent.getParcelableExtra("CARDINFO_KEY");
		needSyncBill = intent.getBooleanExtra("NEED_SYNBILL_KEY", false);
		// 根据cardData查询更新最新的元素
		loadBills(cardData.getBillid());

		// 根据银行标识获取银行的一些信息
		if (TextUtils.isEmpty(cardData.getBankid())) {
			// A card with no bank id gets a placeholder bank with the default logo and blue
			// colours; otherwise the info is looked up by id.
			bankInfo = new BankInfo("0", "--银行", "--银行", R.drawable.bklogo_def_ic, R.drawable.bklogo_def_ic, 24, R.drawable.card_bg_blue, R.color.card_account_title_color_blue, R.drawable.card_detail_bg_blue, R.color.card_account_free_color_blue, R.color.card_account_divider_color_blue);
		} else {
			bankInfo = RalbemexMap.getBankInfoById(cardData.getBankid());
		}
		deleteDialog = Utility.createLoadingDialog(this, "正在删除");
		deleteDialog.dismiss();
		loadingDialog2 = Utility.createDefaultLoadingDialog(this);
		loadingDialog2.dismiss();

		// 加载 breatheView

		noDataView = findViewById(R.id.no_data);
		breathViewOne = findViewById(R.id.img_breath);
		breathViewOne.setVisibility(View.GONE);
		breathViewTwo = findViewById(R.id.img_breath_two);
		breathViewTwo.setVisibility(View.GONE);
		pager = (ViewPager) findViewById(R.id.carddetail_viewpager);
		// A limit of 4 is more than the two pages, so both fragments stay alive while swiping.
		pager.setOffscreenPageLimit(4);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		billFragment = FragmentBill.newInstance(cardData, CardDetailActivity.this);
		statementFragment = NewFragmentBillStatement.newInstance(cardData);
		statementFragment.setBackListener(this);
		fragments.add(billFragment);
		fragments.add(statementFragment);

		// Tells the bill page whether the intent asked for a bill sync.
		billFragment.setPendingRefresh(needSyncBill);

		adapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@TargetApi(11)
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset is 0 only when the pager is at rest. For example, halfway from
				// page 0 to page 1 the offset is 0.5, so both indicators hide. Settled on page 1,
				// only the second shows; settled on page 0, only the first.
				if (positionOffset == 0) {
					if (position == 1) {
						breathViewOne.setVisibility(View.GONE);
						breathViewTwo.setVisibility(View.VISIBLE);
					} else {
						breathViewOne.setVisibility(View.VISIBLE);
						breathViewTwo.setVisibility(View.GONE);
					}
				} else {
					breathViewOne.setVisibility(View.GONE);
					breathViewTwo.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Alpha moves between 0.2 and 0.9 over 1800 ms each way in REVERSE mode, so one full
		// breath takes 3.6 s. Integer.MAX_VALUE repeats keep it going until onDestroy cancels it.
		breathAnim = ObjectAnimator.ofFloat(breathViewOne, "Alpha", new float[] { 0.2f, 0.9f });
		breathAnim.setDuration(1800L);
		breathAnim.setRepeatCount(Integer.MAX_VALUE);
		breathAnim.setRepeatMode(ObjectAnimator.REVERSE);
		breathAnim.start();

		breathAnimTwo = ObjectAnimator.ofFloat(breathViewTwo, "Alpha", new float[] { 0.2f, 0.9f });
		breathAnimTwo.setDuration(1800L);
		breathAnimTwo.setRepeatCount(Integer.MAX_VALUE);
		breathAnimTwo.setRepeatMode(ObjectAnimator.REVERSE);
		breathAnimTwo.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		// Cancelling stops the endless animators from updating views of a destroyed activity.
		if (breathAnim != null) {
			breathAnim.cancel();
		}
		if (breathAnimTwo != null) {
			breathAnimTwo.cancel();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Called by the bill page. It brings back the pager and the first indicator and hides the
	 * loading dialog.
	 */
	@Override
	public void onWeChatPay(CardData cardData2) {
		breathViewOne.setVisibility(View.VISIBLE);
		loadingDialog2.dismiss();
		pager.setVisibility(View.VISIBLE);
	}

	@Override
	public void onImport() {
		// Only the exact value "1" allows online-banking import. With the constant on the left, a
		// null value takes the toast branch instead of throwing.
		if ("1".equals(cardData.getSupportebank())) {
			Intent intent = new Intent(CardDetailActivity.this, EbankImportActivity.class);
			intent.putExtra("bankId", cardData.getBankid());
			startActivity(intent);
		} else {
			Toast.makeText(CardDetailActivity.this, "该银行不支持网银导入", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Gives the same view state as the handler's failure path, but with no toast and no call into
	 * the bill page.
	 */
	@Override
	public void onError() {
		loadingDialog2.dismiss();
		breathViewOne.setVisibility(View.GONE);
		breathViewTwo.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);

	}

	/**
	 * Listens for the detail-card refresh action and reloads the current card's bill id, which the
	 * success path may already have replaced.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.ralbemex.action.BCAST_REFRESHCARDLIST_DETAILCARD".equals(action)) {
					loadBills(cardData.getBillid());
				}
			}
		}

	}

	@Override
	public void onBack() {
		// Called by the statement page to return the pager to the bill page.
		pager.setCurrentItem(0);
	}
}
