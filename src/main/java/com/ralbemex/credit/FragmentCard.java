/*
 * Shows the user's credit-card bills in a pull-to-refresh list under a summary header. It fetches
 * the card list from a server, caches it through CardDao and runs per-bill imports through
 * BillUpdateManager. Request callbacks and the importer's status callback pass their results as
 * messages to the handler, which updates the shared cards list, the adapter and the header, and
 * saves cards on BankDataManager's executor. A pull release or a bill-update event calls
 * startUpdate for cards. Each finished import refetches that one bill through loadCards, and once
 * the importer is idle the whole list is reloaded. onCreate must run before onCreateView, because
 * the view code uses the list, adapter and importer that onCreate creates.
 */
package com.ralbemex.credit;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.CardListAdapter2;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.BillSkinData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.CreditXybData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.database.CardDao;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.BillUpdateManager;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CardCollectCircle;
import com.ralbemex.ui.GuideDialog;
import com.ralbemex.ui.PullEventListView;
import com.ralbemex.ui.RepaymentPopup;
import com.ralbemex.ui.RiseNumTextView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own click listener, as the adapter's UpdateListener (rows call startUpdate) and as a
 * tab refresh listener, whose callback does nothing here.
 */
public class FragmentCard extends Fragment implements View.OnClickListener,
		CardListAdapter2.UpdateListener, MainActivity.TabRefreshListener {

	/**
	 * Handler codes: the first three come from request and import callbacks, and the last two
	 * carry a fetched list or a single refetched card.
	 */
	private static final int MSG_IMPORTER_UPDATE = 100;
	private static final int MSG_IMPORTER_NEXT = 101;
	private static final int MSG_UPDATE_ERROR = 102;
	private static final int MSG_QUERY_CARDS = 1048613;
	private static final int MSG_TAKE_ONE_CARD = 1048626;

	// bill update states reported by BillUpdateManager
	private static final int MSG_CODE_END_IMPORT = -9;
	private static final int MSG_CODE_BEGIN_IMPORT = -3;
	private static final int MSG_ERROR = -2;
	private static final int MSG_CODE_READY_IMPORT = 0;
	private static final int MSG_CODE_VALIDATE_OK = 1;
	private static final int MSG_CODE_PARSING_BILL = 2;
	private static final int MSG_CODE_PARSING_BILL_ERROR = 3;
	/**
	 * Besides being shown as text, this is the only import state that ImportCallback acts on: it
	 * also schedules a MSG_IMPORTER_NEXT refetch for that bill.
	 */
	private static final int MSG_FINISHED = 4;
	private static final int MSG_CODE_USER_PASS_ERROR = 5;

	private View rootView;
	private ImageView skinImage;
	private View emptyView,noCardHeader;
	private View footerView, headerView, commentBg;
	private TextView balanceTipText;
	private RiseNumTextView  paymentText, unsettledText, balanceIntText,balanceFloatText;
	private ImageView loadingImage,alarmImage;
	private PullEventListView listView;
	/**
	 * Last pull progress above 0.05, used as the start angle of the next rotation so the loading
	 * icon turns on from where it stopped; a cancelled pull resets it to 0.
	 */
	private float pullProgress = 0;
	private boolean showHeader;
	/**
	 * Resting header height, read from layout params; both the pull growth and the closing
	 * animation are measured against it.
	 */
	private int headerHeight = 0, screenWidth = 0;
	private Animation rotateAnim;
	private ProgressDialog progressDialog;
	private AlphaAnimation fadeInAnim, fadeOutAnim;
	/**
	 * Shared by the handler, the adapter, the summary and the repayment code; the handler replaces
	 * its contents on each full fetch.
	 */
	private ArrayList<CardData> cards;
	private CardCollectCircle collectCircle;
	private CardDao cardDao;
	private CardActionListener actionListener;
	private CardListAdapter2 adapter;
	private BillUpdateManager billImporter;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment,
	 * not its view.
	 */
	private CardReceiver receiver = new CardReceiver();

	/**
	 * Refresh, login and logout broadcasts all reload the full list; a pay-flag broadcast changes
	 * one card; the alarm broadcast swaps the icon, and only once the header view exists.
	 */
	private class CardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if ("com.ralbemex.action.BCAST_REFRESHCARDLIST".equals(intent.getAction())
					|| "com.ralbemex.action_login_success".equals(intent.getAction())
					|| "com.ralbemex.action_logout".equals(intent.getAction())) {
				loadCards("");
			} else if ("com.ralbemex.action.BCAST_UPDATEPAYFLAG".equals(intent.getAction())) {
				String cardId = intent
						.getStringExtra("BCAST_VALUE_KEY_CARDID");
				boolean flag = intent.getBooleanExtra(
						"BCAST_VALUE_KEY_FLAG", false);
				// setRepaymentFlag ignores a null or empty card id, so a broadcast without that
				// extra changes nothing.
				setRepaymentFlag(cardId, flag);
			}else if("com.ralbemex.action.BCAST_REFRESHMSGALARM".equals(intent.getAction()) && alarmImage != null){
				if (AppConfig.getInstance(getActivity()).isNewUserMsg()) {
					alarmImage.setImageResource(R.drawable.new_alarm_act_ic);
				} else {
					alarmImage.setImageResource(R.drawable.new_alarm_def_ic);
				}
			}
		}
	}

	/**
	 * Carries one importer status from the callback to the handler; the handler reads only the
	 * bill id and the state.
	 */
	class UpdateState {
		private String billId;
		private int state;
		private String desc;

		public void setBillId(String billId) {
			this.billId = billId;
		}

		public String getBillId() {
			return billId;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Created on the thread that builds the fragment, so each message here runs on that thread's
	 * looper; every message also dismisses the progress dialog first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isAdded()) {// 非贴加到Activity时，不处理消息
				return;
			}
			hideProgress();
			switch (msg.what) {
			// After the status is shown, a full reload follows only when no import is still
			// running, so the summary is rebuilt once after a batch.
			case MSG_IMPORTER_UPDATE:
				UpdateState state = (UpdateState) msg.obj;
				if (state != null) {
					applyUpdateState(state);
					if (billImporter.isIdle()) {
						stopLoading();
						loadCards("");
					}
				}
				break;
			case MSG_IMPORTER_NEXT:
				// The object is the finished bill's id; a non-empty id makes loadCards skip the
				// full loading header and ask the server for that bill only.
				loadCards((String) msg.obj);
				break;
			// The request failed, so the summary is rebuilt from the cards already held; it is
			// skipped when there are none.
			case MSG_UPDATE_ERROR:
				stopLoading();
				if(cards.size()>0){
					refreshSummary();
				}
				break;
			// A full result replaces the list; a null or empty result leaves it empty, and that
			// empty copy is still saved below.
			case MSG_QUERY_CARDS:
				stopLoading();
				List<CardData> cardlist = (List<CardData>) msg.obj;
				cards.clear();
				if (cardlist != null && !cardlist.isEmpty()) {
					cards.addAll(cardlist);
					try{
						// Keeps a '#'-joined set of bank ids in AppConfig, appending each new bank
						// once. For example, stored "A#B" with a card from bank "C" becomes
						// "A#B#C", while a card from "B" leaves it unchanged. The value is re-read
						// on each pass, so ids added earlier in the same list are seen.
						for (CardData card : cardlist) {
							String atlBankIds = AppConfig.getInstance(
									getActivity()).getAtlUserBank();
							String currentBankId = card.getBankid();
							if (TextUtils.isEmpty(atlBankIds)) {
								AppConfig.getInstance(getActivity()).setAtlUserBank(
										currentBankId);
							} else {
								boolean foundFlag = false;
								String[] aids = atlBankIds.split("#");
								for (int i = 0; i < aids.length; i++) {
									if (currentBankId.equals(aids[i])) {
										foundFlag = true;
									}
								}
								if (foundFlag == false) {
									StringBuilder sb = new StringBuilder(atlBankIds);
									sb.append("#").append(currentBankId);
									AppConfig.getInstance(getActivity()).setAtlUserBank(
											sb.toString());
								}
							}
						}
						refreshSummary();
					}catch (Exception e) {
					}
					// Any exception in the loop above skips the rest of the bank-id pass and the
					// summary, but the adapter is still updated.
					adapter.setCards(cards);
					adapter.notifyDataSetChanged();
				}
				
				// The copy gives the background save a snapshot that later main-thread changes to
				// cards do not affect.
				final ArrayList<CardData> savedCards = new ArrayList<CardData>(cards);
				BankDataManager.executor.execute(new Runnable() {
					public void run() {
						cardDao.saveCards(savedCards);
					}
				});
				refreshEmptyState();
				break;
			case MSG_TAKE_ONE_CARD:
				// Replaces the card with the same bill id in place; if none matches, the list is
				// unchanged but the card is still saved.
				final CardData cr = (CardData) msg.obj;
				for (int i = 0; i < cards.size(); i++) {
					if (cards.get(i).getBillid().equals(cr.getBillid())) {
						cards.set(i, cr);
						adapter.setCards(cards);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				BankDataManager.executor.execute(new Runnable() {
					public void run() {
						cardDao.saveCard(cr);
					}
				});
				// As with status updates, a full reload follows only once no import is running.
				if (billImporter.isIdle()) {
					stopLoading();
					loadCards("");
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		actionListener = new CardActionListener();
		cards = new ArrayList<CardData>();
		cardDao = CardDao.getInstance(getActivity());
		cards.clear();
		cards.addAll(cardDao.bannerSql());
		adapter = new CardListAdapter2(getActivity(), this, actionListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbemex.action.BCAST_REFRESHCARDLIST");
		filter.addAction("com.ralbemex.action.BCAST_UPDATEPAYFLAG");
		filter.addAction("com.ralbemex.action_login_success");
		filter.addAction("com.ralbemex.action_logout");
		filter.addAction("com.ralbemex.action.BCAST_REFRESHMSGALARM");
		getActivity().registerReceiver(receiver, filter);
		// The importer reports through ImportCallback, which turns each status into handler
		// messages.
		billImporter = new BillUpdateManager(getActivity(), new ImportCallback());
		rotateAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_anim1000);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnim.setInterpolator(lir);
		fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setFillAfter(true);
		fadeInAnim.setDuration(500);
		fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setFillAfter(true);
		fadeOutAnim.setDuration(500);
		// showHeader stays false when the fragment is created without arguments, which hides the
		// title bar in onCreateView.
		if(getArguments() != null){
			showHeader = getArguments().getBoolean("isshowheader");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_card, container, false);
		emptyView = rootView.findViewById(R.id.card_mgr_nocard);
		rootView.findViewById(R.id.card_mgr_applycard)
				.setOnClickListener(this);
		noCardHeader = rootView.findViewById(R.id.no_card_header);
		rootView.findViewById(R.id.card_mgr_add).setOnClickListener(this);
		skinImage = (ImageView) rootView.findViewById(R.id.skin_img);
		footerView = inflater.inflate(R.layout.card_add_footer, null);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBankList();
			}
		});
		View header = inflater.inflate(R.layout.card_collect_header, null);
		headerView = header.findViewById(R.id.card_collect_headerbg);
		headerView.setOnClickListener(this);
		headerHeight = ((RelativeLayout.LayoutParams) headerView
				.getLayoutParams()).height;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		balanceIntText = (RiseNumTextView) header
				.findViewById(R.id.card_collect_total_leftbalance_int);
		balanceFloatText = (RiseNumTextView) header
				.findViewById(R.id.card_collect_total_leftbalance_float);
		balanceTipText = (TextView) header
				.findViewById(R.id.card_collect_total_balancetip);
		paymentText = (RiseNumTextView) header
				.findViewById(R.id.card_collect_payment);
		unsettledText = (RiseNumTextView) header
				.findViewById(R.id.card_collect_unsettledbill);
		loadingImage = (ImageView) header.findViewById(R.id.card_collect_loading);
		collectCircle = (CardCollectCircle) header
				.findViewById(R.id.card_collect_circle);
		header.findViewById(R.id.card_addnew).setOnClickListener(this);
		header.findViewById(R.id.card_collect_alarm).setOnClickListener(this);
		header.findViewById(R.id.weichu).setClickable(true);
		header.findViewById(R.id.yinghuan).setClickable(true);
		alarmImage = (ImageView) header.findViewById(R.id.card_collect_alarm_img);

		listView = (PullEventListView) rootView.findViewById(R.id.card_mgr_list);
		listView.addHeaderView(header);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		// Progress 0 resets the header, values below 0.05 only stretch it, larger values also turn
		// the loading icon, and 1 or more means a release will update. For example, going from 0.1
		// to 0.3 rotates from 18 to 54 degrees.
		listView.setPullListener(new PullEventListView.PullListener() {

			@Override
			public void onPullProgress(float progress) {
				if (progress < 1.0f) {
					if (0.0f == progress) {
						resetPullHeader();
					} else {
						updatePullHeader(progress);
						if (progress >0.05f) {
							onPullStart();
							rotateHeader(pullProgress * 180, progress * 180);
							pullProgress = progress;
						}
					}
				} else {
					onPullReady();
				}
			}

			@Override
			public void onPullCancel() {
				rotateHeader(pullProgress * 180, 0);
				pullProgress = 0;
				resetPullHeader();
			}

			@Override
			public void onPullRelease() {
				// A release updates every bill, but only when logged in and no import is running;
				// otherwise the header snaps back with a toast.
				if (AppConfig.getInstance(getActivity()).isLogin()) {
					if (!billImporter.isIdle()) {
						resetPullHeader();
						showToast("您有账单正在更新,请稍后");
					} else {
						startLoading(true);
						// startUpdate returns early for a bill already being imported, so the loop
						// is safe to run over all cards.
						for(int i = 0; i < cards.size() ; i++){
							startUpdate(i);
						}
					}
				} else {
					resetPullHeader();
					showToast("请登录");
				}
			}
		});
		TextView cardStatementText = (TextView) rootView
				.findViewById(R.id.header_title);
		cardStatementText.setText("信用卡账单");
		cardStatementText
				.setTextColor(getResources().getColor(R.color.white));
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		commentBg = rootView.findViewById(R.id.rl_comment_bg);
		commentBg.setBackgroundColor(getResources().getColor(R.color.transparent));
		rootView.findViewById(R.id.header_layout).setBackgroundColor(
				getResources().getColor(R.color.transparent));
		rootView.findViewById(R.id.header_layout).setVisibility(showHeader ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.view_line).setVisibility(View.GONE);
		((ImageView) rootView.findViewById(R.id.header_back))
				.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_back_white));
		
		// Shows the cached cards at once; loadCards then replaces them when the server answers.
		adapter.setCards(cards);
		adapter.notifyDataSetChanged();
		refreshEmptyState();
		loadCards("");
		uploadPushId(AVInstallation.getCurrentInstallation()
				.getInstallationId());
		return rootView;
	}

	/**
	 * Rotates about the icon's centre; fillAfter keeps the end angle, so the next pull step starts
	 * where this one ended.
	 */
	private void rotateHeader(float startDegree, float endDegree) {
		RotateAnimation anim = new RotateAnimation(startDegree, endDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setFillAfter(true);
		loadingImage.startAnimation(anim);
	}

	/**
	 * Grows the header by up to one third of its resting height. For example, a 300 px header at
	 * progress 0.5 gets (300/3)*0.5 = 50 extra px, which makes it 350; the division is integer, so
	 * 301 also gives 100 per full pull.
	 */
	private void updatePullHeader(float progerss) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView
				.getLayoutParams();
		if (headerHeight == 0) {
			headerHeight = params.height;
		}
		int extraHeight = (int) ((headerHeight / 3) * progerss);
		params.width = screenWidth;
		params.height = (headerHeight + extraHeight);
		headerView.setLayoutParams(params);
		headerView.invalidate();
	}

	@SuppressLint("NewApi")
	private void animateHeaderClose() {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView
				.getLayoutParams();
		final int startHeight = params.height;
		ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f);
		anim.setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int extraHeight = (int) ((startHeight - headerHeight)
						* ((Float) animation.getAnimatedValue()));
				params.height = startHeight - extraHeight;
				headerView.setLayoutParams(params);
				headerView.invalidate();
			}
		});
		anim.start();
	}

	/**
	 * Shows the empty view when there are no cards or the user is logged out, and posts a
	 * CreditXybData event in that case. The skin is applied afterwards because showSkin branches
	 * on the list's visibility.
	 */
	private void refreshEmptyState() {
		if (cards.isEmpty() || !AppConfig.getInstance(getActivity()).isLogin()) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			EventBus.getDefault().post(new CreditXybData());
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		int skinId = AppConfig.getInstance(getActivity()).getBillSkinId();
		showSkin(skinId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Handler messages are often sent with a 1 to 2 second delay; clearing them here keeps
		// them from reaching views that are gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Shows the skin guide at most once, since the stored flag is set right after; it needs a
	 * visible list, so it is skipped on the empty screen.
	 */
	private void showSkinGuide() {
		if (!AppConfig.getInstance(getActivity()).getBoolean(
				"bill_skin_guide_readed", false) && listView != null
				&& listView.getVisibility() == View.VISIBLE) {
			List<Integer> images = new ArrayList<Integer>();
			images.add(Integer.valueOf(R.drawable.skin_guide));
			new GuideDialog.GuideDialogBuilder().setContext(getActivity())
					.setImages(images).build().show();
			AppConfig.getInstance(getActivity()).setBoolean(
					"bill_skin_guide_readed", true);
		}
	}

    /**
     * With no visible list, the blue no-card look is used. Otherwise an id below 1 falls back to
     * skin 5 and is stored, and an id the map does not know leaves the current skin as it is.
     */
    private void showSkin(int skinId){
    	if(listView.getVisibility() != View.VISIBLE){
    		noCardHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_new_blue));
    		skinImage.setImageDrawable(null);
    		commentBg.setBackgroundColor(getResources().getColor(R.color.common_blue));
    	}else{
    		commentBg.setBackgroundColor(getResources().getColor(R.color.transparent));
    		// fall back to the default skin
    		if(skinId < 1){
    			skinId = 5;
    			AppConfig.getInstance(getActivity()).setBillSkinId(5);
    		}
    		BillSkinData billSkin = RalbemexMap.getBillSkinById(skinId);
    		if(billSkin != null){
    			skinImage.setImageResource(billSkin.getResouceId());
    			if(noCardHeader != null){
    				noCardHeader.setBackgroundDrawable(null);
    			}
    			if(headerView != null){
    				headerView.setBackgroundDrawable(null);
    			}
    			AppConfig.getInstance(getActivity()).setBillSkinId(skinId);
    			if(!isHidden()){
    				showSkinGuide();
    			}
    		}
    	}
	}

    /**
     * EventBus delivers this on the main thread. For the bill-update type, the skin name holds
     * comma-separated bill ids, and each card whose id matches starts an update. Any other type is
     * treated as a skin change.
     */
    public void onEventMainThread(BillSkinData billSkin){
		  if(FragmentMain.billUpdateEvent.equals(billSkin.getType())){
		      String[] billIds=billSkin.getSkinName().split(",");

		      for(int i=0 ;i< cards.size();i++){
			     for(int j=0;j<billIds.length;j++){
				if(cards.get(i).getBillid().equals(billIds[j])){
				   startUpdate(i);
				}
			     }
		      
		      }
		  }else{
			showSkin(billSkin.getSkinId());  
		  }
		 
	  }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.header_back:
			 getActivity().finish();
			break;
		case R.id.no_card_header:case R.id.card_collect_headerbg:
			intent.setClass(getActivity(), BillSkinActivity.class);
			startActivity(intent);
			break;
		case R.id.card_mgr_add:
		case R.id.card_addnew:
			openBankList();
			break;
		case R.id.card_mgr_applycard:
			AVAnalytics.onEvent(getActivity(), "账单页面统计", "无卡页面办卡点击");
			intent.setClass(getActivity(),
					ApplycardActivity.class);
			 getActivity().startActivity(intent);
			break;
		case R.id.card_collect_alarm:
			intent.setClass(getActivity(),
					UserMsgActivity.class);
			 getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Logged-out users are sent to login instead of the bank list.
	 */
	private void openBankList() {
		Intent intent = new Intent();
		if (!AppConfig.getInstance(getActivity()).isLogin()) {
			intent.setClass(getActivity(), LoginActivity.class);
		} else {
			intent.setClass(getActivity(),
					BankListActivity.class);
		}
		getActivity().startActivity(intent);
	}

	/**
	 * An empty id fetches the full list with the loading header, and a non-empty id fetches one
	 * bill. With no network it only toasts and rebuilds the summary from held cards; when logged
	 * out it clears the list and makes no request.
	 */
	private void loadCards(final String billId) {
		if (!Utility.isNetworkAvailable(getActivity())) {
			showToast("网络不给力");
			refreshSummary();
			return;
		}
		if (!AppConfig.getInstance(getActivity()).isLogin()) {
			cards.clear();
			refreshEmptyState();
		} else {
			if (TextUtils.isEmpty(billId)) {
				startLoading(false);
			}
			String url = AppConfig.getInstance(getActivity())
					.getBillManageIndexUrl();
			HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
			if (!TextUtils.isEmpty(billId)) {
				headers.put("billId", billId);
			}
			new BaseRequest.Builder().setUrl(url).setHeaders(headers)
					.execute(new ResultCallback<String>() {

						@Override
						public void onError(Request arg0, Exception arg1) {
							setLoadingText("更新失败");
							Message msg = handler.obtainMessage(MSG_UPDATE_ERROR);
							msg.what = MSG_UPDATE_ERROR;
							handler.sendMessage(msg);
						}

						@Override
						public void onSuccess(String responseString)
								throws IOException {
							Gson g = new Gson();
							List<CardData> result = g.fromJson(
									responseString,
									new TypeToken<List<CardData>>() {
									}.getType());
							// The single-card path needs both a requested id and exactly one item,
							// so a per-bill request that returns zero or several items replaces
							// the whole list instead.
							Message msg = new Message();
							if (!TextUtils.isEmpty(billId)
									&& 1 == result.size()) {
								msg.what = MSG_TAKE_ONE_CARD;
								msg.obj = result.get(0);
							} else {
								msg.what = MSG_QUERY_CARDS;
								msg.obj = result;
								setLoadingText("更新成功");
							}
							// Delivered after one second, while the success text set just before
							// stays in the header.
							handler.sendMessageDelayed(msg, 1000l);
						}

						@Override
						public void onFailure(String arg0) {
							setLoadingText(arg0);
							Message msg = handler.obtainMessage(MSG_UPDATE_ERROR);
							msg.what = MSG_UPDATE_ERROR;
							handler.sendMessage(msg);
						}

						@Override
						public void onEnd() {
						}
					});
		}
	}

	/**
	 * Tab refreshes are not acted on.
	 */
	@Override
	public void onTabRefresh(boolean refresh) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showSkinGuide();
		}
	}

	@Override
	public void startUpdate(final int position) {
		String urlPart1 = "";
		if (TextUtils.isEmpty(AppConfig.getInstance(getActivity())
				.getAtlToken())) {
			showToast("用户未登录");
			return;
		}
		if ("1".equals(cards.get(position).getImporttype())) {
			urlPart1 = AppConfig.getInstance(getActivity()).getMailBillWsUrl();
		} else {
			urlPart1 = AppConfig.getInstance(getActivity()).getBankBillWsUrl();
		}
		final String url = urlPart1 + "?appId="
				+ AppConfig.getInstance(getActivity()).getAtlAppId()
				+ "&accessToken="
				+ AppConfig.getInstance(getActivity()).getAtlToken();
		// The import goes ahead only when this bill is not being updated already. The loading
		// header is started only if the importer is idle, so looping over all cards starts it
		// once.
		boolean willStart = billImporter.isIdle(cards.get(position)
				.getBillid());
		if (willStart) {
			if (billImporter.isIdle()) {
				startLoading(true);
			}
		} else {
			return;
		}
		// The card is read on the calling thread, before the worker starts.
		final CardData card = cards.get(position);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					billImporter.startUpdate(url, card,
							new BillImportData());
				} catch (Exception e1) {
				}
			}
		}).start();
	}

	/**
	 * Turns importer callbacks into handler messages. A finished state sends both a refetch of
	 * that bill after one second and an immediate status update.
	 */
	class ImportCallback implements BillUpdateManager.Callback {

		@Override
		public void onUpdateStatus(String billId, int iState, String desc) {
			if (MSG_FINISHED == iState) {
				Message m = handler
						.obtainMessage(MSG_IMPORTER_NEXT);
				m.what = MSG_IMPORTER_NEXT;
				m.obj = billId;
				handler.sendMessageDelayed(m, 1000l);
			}
			UpdateState state = new UpdateState();
			state.setBillId(billId);
			state.setState(iState);
			state.setDesc(desc);
			Message msg = handler.obtainMessage(MSG_IMPORTER_UPDATE);
			msg.what = MSG_IMPORTER_UPDATE;
			msg.obj = state;
			// state -10 is delivered with a delay
			if (-10 == iState) {
				handler.sendMessageDelayed(msg, 2000l);
			} else {
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onDialogEvent(BillUpdateManager.DialogEvent event) {

		}
	}

	/**
	 * Finds the card by bill id and ignores ids not in the list. State -1 and any unlisted state
	 * keep the card's previous text. The header tip then shows the bank name and last four digits.
	 */
	private void applyUpdateState(UpdateState state) {
		int position = -1;
		String bankName = "", cardNumber = "";
		for (int i = 0; i < cards.size(); i++) {
			if (state.getBillId().equals(cards.get(i).getBillid())) {
				position = i;
				bankName = cards.get(i).getBankname();
				cardNumber = cards.get(i).getCard4num();
				break;
			}
		}
		if (position >= 0) {
			String desc = cards.get(position).getUpdateDesc();
			switch (state.getState()) {
			case MSG_FINISHED:
				desc = "更新账单成功";
				break;
			case MSG_ERROR:
				desc = "更新连接异常";
				break;
			case MSG_CODE_END_IMPORT:
				desc = "终止更新账单";
				break;
			case MSG_CODE_BEGIN_IMPORT:
				desc = "开始更新账单";
				break;
			case -1:
				break;
			case MSG_CODE_READY_IMPORT:
				desc = "准备更新账单";
				break;
			case MSG_CODE_VALIDATE_OK:
				desc = "安全验证成功";
				break;
			case MSG_CODE_USER_PASS_ERROR:
				desc = "用户密码错误";
				break;
			case MSG_CODE_PARSING_BILL:
				desc = "正在解析账单";
				break;
			case MSG_CODE_PARSING_BILL_ERROR:
				desc = "解析账单失败";
				break;
			default:
				break;
			}
			cards.get(position).setUpdateState(state.getState());
			cards.get(position).setUpdateDesc(desc);
			adapter.notifyDataSetChanged();
			balanceTipText.setText(bankName + " *** " + cardNumber);
			// An empty description leaves the balance text as it was.
			if (!TextUtils.isEmpty(desc)) {
				balanceIntText.setText(desc);
			}
		}
	}

	public void showProgress() {
		// The dialog is created on first use and reused afterwards.
		if (progressDialog == null) {
			progressDialog = Utility.createDefaultLoadingDialog(getActivity());
		}
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showToast(String msg) {
		if (isAdded()) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 更新账单汇总
	 */
	private void refreshSummary() {
		float myDebt = 0, myRepaymentAmount = 0, myAvailableAmount = 0, myAmount = 0;
		if (Utility.isNonEmpty(cards)) {
			for (CardData card : cards) {
				float availableTemp = 0;
				try {
					availableTemp = Float.valueOf(card.getBalance());
				} catch (Exception e) {
				}
				myAmount += availableTemp;
				availableTemp = 0;
				try {
					availableTemp = Float
							.valueOf(card.getAvailablebalance());
				} catch (Exception e) {
				}
				myAvailableAmount += availableTemp;
				availableTemp = 0;
				try {
					availableTemp = Float.valueOf(card.getUnsettledbill());
				} catch (Exception e) {
				}
				myDebt += availableTemp;
				if ("0".equals(card.getRepayment())) {
					availableTemp = 0;
					try {
						availableTemp = Float.valueOf(card
								.getShouldpayment());
					} catch (Exception e) {
					}
					if (availableTemp > 0) {
						myRepaymentAmount += availableTemp;
					}
				}
			}
		}
		if (myAmount <= 0) {
			myAmount = (myRepaymentAmount + myDebt) * 5;
		}
		if (myAmount <= 0) {
			collectCircle.startSweep(0, 0);
		} else {
			collectCircle.startSweep(myDebt / myAmount, myRepaymentAmount
					/ myAmount);
		}
		paymentText.setFloatTarget(myRepaymentAmount);
		paymentText.setDuration(2000);
		paymentText.start();
		EventBus.getDefault().post(new CreditXybData());
		unsettledText.setFloatTarget(myDebt);
		unsettledText.setDuration(2000);
		unsettledText.start();
		if (myAvailableAmount > 0) {
			// Splits the available amount into whole and cent parts through rounded cents. For
			// example, 1234.567 becomes 123457 cents, shown as 1234 and 57.
			int totalCents = Math.round(myAvailableAmount * 100);
			int available = totalCents / 100;
			balanceIntText.setIntTarget(available);
			balanceIntText
					.setDuration(2000);
			balanceFloatText.setIntTarget(totalCents % 100);
			balanceFloatText
					.setDuration(2000);
			balanceIntText.start();
			balanceFloatText.start();
		} else {
			balanceIntText.setText("00");
			balanceFloatText.setText("00");
		}
	}

	/**
	 * Shown once the pull passes the threshold, swapping the circle for the loading icon.
	 */
	private void onPullStart() {
		collectCircle.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(fadeInAnim);
		balanceTipText.setText("下拉更新账单");
	}

	/**
	 * Restores the resting header after a cancel or a refused release.
	 */
	private void resetPullHeader() {
		animateHeaderClose();
		collectCircle.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.INVISIBLE);
		loadingImage.startAnimation(fadeOutAnim);
		balanceTipText.setText("剩余总额度");
	}

	private void onPullReady() {
		collectCircle.setVisibility(View.INVISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		balanceTipText.setText("松开开始更新");
	}

	/**
	 * Disables pulling until stopLoading. isFull chooses the bill-import texts; otherwise the
	 * data-fetch texts are shown.
	 */
	private void startLoading(boolean isFull) {
		animateHeaderClose();
		listView.setPullEnable(false);
		loadingImage.startAnimation(rotateAnim);
		collectCircle.setVisibility(View.INVISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		if (isFull) {
			unsettledText.setText("...");
			paymentText.setText("...");
			balanceTipText.setText("开始更新账单");
			balanceIntText.finish();
			balanceIntText.setText("准备更新");
			balanceFloatText.finish();
			balanceFloatText.setText("..");
		} else {
			unsettledText.setText("...");
			paymentText.setText("...");
			balanceTipText.setText("正在更新数据");
			balanceIntText.finish();
			balanceIntText.setText("数据更新中");
			balanceFloatText.finish();
			balanceFloatText.setText("..");
		}
	}

	/**
	 * An empty message, such as one from a failure callback, shows the generic updating text.
	 */
	private void setLoadingText(String s) {
		if (TextUtils.isEmpty(s)) {
			balanceTipText.setText("正在更新");
		} else {
			balanceTipText.setText(s);
		}
	}

	/**
	 * Undoes startLoading; the handler calls it on every finished fetch, failure or idle importer.
	 */
	private void stopLoading() {
		listView.setPullEnable(true);
		collectCircle.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.INVISIBLE);
		loadingImage.startAnimation(fadeOutAnim);
		balanceTipText.setText("剩余总额度");
	}

	/**
	 * 修改应还状态
	 * 
	 * @param billId
	 * @param flag
	 */
	private void setRepaymentFlag(final String billId, final boolean flag) {
		for (CardData card : cards) {
			if (!TextUtils.isEmpty(billId) && billId.equals(card.getBillid())) {
				String repayment = "0";
				if (flag) {
					repayment = "1";
				}
				card.setRepayment(repayment);
				adapter.notifyDataSetChanged();
				refreshSummary();
				updateRepayment(billId, repayment);
				break;
			}
		}
	}

	/**
	 * The local change is already made; the success callback applies it again, saves each matching
	 * card to the cache and toasts once per match. Errors and failures are ignored.
	 */
	private void updateRepayment(final String billId, final String repayment) {
		String url = AppConfig.getInstance(getActivity())
				.getChangeRepaymentStatusUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
		headers.put("billId", billId);
		headers.put("repaymentStatus", repayment);
		new BaseRequest.Builder().setUrl(url).setHeaders(headers)
				.execute(new ResultCallback<XmlHelperData>() {
					@Override
					public void onError(Request arg0, Exception arg1) {
					}

					@Override
					public void onSuccess(XmlHelperData arg0)
							throws XmlPullParserException, IOException {
						for (int i = 0; i < cards.size(); i++) {
							if (cards.get(i).getBillid().equals(billId)) {
								cards.get(i).setRepayment(repayment);
								cardDao.saveCard(cards.get(i));
								Toast.makeText(getActivity(),
										"状态修改", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(String arg0) {
					}
				});
	}

	/**
	 * Handles actions from the repayment popup for a card row.
	 */
	class CardActionListener implements RepaymentPopup.RepaymentListener {

		@Override
		public void onPayFlagChanged(String billId, boolean flag) {
			setRepaymentFlag(billId, flag);
		}

		/**
		 * Requests a repay order of type 2, then opens the returned string as the page URL in a
		 * close-only web view without sharing.
		 */
		@Override
		public void onKkdPay(String billid) {
			String url = AppConfig.getInstance(getActivity())
					.getNewRepayOrderUrl();
			HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
			headers.put("type", "2");
			showProgress();
			new BaseRequest.Builder().setHeaders(headers).setUrl(url)
					.execute(new ResultCallback<String>() {
						@Override
						public void onError(Request arg0, Exception arg1) {
							hideProgress();
						}

						@Override
						public void onSuccess(String arg0)
								throws XmlPullParserException, IOException {
							hideProgress();
							Intent intent = new Intent(getActivity(),
									WebActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(
									"WEBPAGE_TITLE",
									"信用卡代还");
							intent.putExtra(Utility.SHARE_TYPE_KEY,
								Utility.SHARE_TYPE_SIXTH);
							intent.putExtra("WEBPAGE_URL", arg0);
							intent.putExtra("WEBPAGE_SHOWSHARE", false);
							intent.putExtra("WEBPAGE_SHOWONLYCLOSE",
								true);
							startActivity(intent);
						}

						@Override
						public void onFailure(String arg0) {
							hideProgress();
							showToast(arg0);
						}
					});
		}

		/**
		 * Passes the key card fields as separate extras and the whole card as well.
		 */
		@Override
		public void onCardPay(CardData c) {
			Intent intent = new Intent(getActivity(),
					WeChartPaymentActivity.class);
			intent.putExtra(WeChartPaymentActivity.bankIdExtra, c.getBankid());
			intent.putExtra(WeChartPaymentActivity.bankNameExtra,
					c.getBankname());
			intent.putExtra(WeChartPaymentActivity.cardNumExtra,
					c.getCard4num());
			intent.putExtra(WeChartPaymentActivity.cardIdExtra, c.getBillid());
			intent.putExtra(WeChartPaymentActivity.needPayExtra,
					c.getShouldpayment());
			intent.putExtra(WeChartPaymentActivity.minPayExtra,
					c.getMinshouldpayment());
			intent.putExtra(WeChartPaymentActivity.allInfoExtra, c);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Binds this install's push id to the user with the city code and the '#'-joined bank ids
	 * gathered in the handler; every result is ignored.
	 */
	private void uploadPushId(String installId) {
		String url = AppConfig.getInstance(getActivity())
				.getLeanCloudUserBindUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
		headers.put("leanCloudId", installId);
		headers.put("deviceType", "android");
		headers.put("cityId", GpsConfig.getInstance(getActivity()).getCityCode());
		headers.put("bankId", AppConfig.getInstance(getActivity()).getAtlUserBank());
		new BaseRequest.Builder().setUrl(url).setHeaders(headers)
				.execute(new ResultCallback<String>() {

					@Override
					public void onError(Request arg0, Exception arg1) {
					}

					@Override
					public void onSuccess(String arg0)
							throws XmlPullParserException, IOException {
					}

					@Override
					public void onFailure(String arg0) {
					}
				});
	}

	/**
	 * The flag is read back in onCreate as showHeader.
	 */
	public static FragmentCard newInstance(boolean isShowHeader){
		FragmentCard fm = new FragmentCard();
		Bundle args = new Bundle();
		args.putBoolean("isshowheader", isShowHeader);
		fm.setArguments(args);
		return fm;
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		if(!isHidden())
		showSkinGuide();
		
	}
}
