/*
 * Shows the user's collected articles and lets each one be liked or collected, or have either
 * undone. loadList requests the list, parses the XML reply with a pull parser and passes the rows
 * to handler. The handler fills the adapter or shows an empty or network-error view. A like or
 * collect tap goes through sendAction, whose AccountSyncTask reports back to the same handler; on
 * success the handler posts an ArticleEventData with source 102 on EventBus. This activity is
 * registered between onCreate and onDestroy, so onEventMainThread receives that event too and
 * adjusts the local counts, removing an article once it is uncollected.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.ArticleAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.ArticleEventData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.SwipeListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 收藏的文章列表
 */
public class CollectArticleListActivity extends BaseActivity implements View.OnClickListener {
	private SwipeListView listView;
	private View noDataView;
	private TextView noDataHint;
	private View netErrorView;
	/**
	 * The parse step builds its own local list, and onListLoaded replaces this field with it.
	 */
	private List<ArticleData> articles;
	private ArticleAdapter adapter;
	
	private ProgressDialog progressDialog;
	/**
	 * Only one like or collect request is alive at a time; sendAction refuses new taps while this
	 * one runs.
	 */
	private AccountSyncTask requestThread;
	
	/**
	 * These fields record the last sendAction call. The handler reads them when the result arrives
	 * to build the toast and the event; -1 means no action has been sent yet.
	 */
	String articleId;
	String actionName = "";
	int activeState = -1;
	int actionType = -1;

	int position = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_wx_articl);
		// Registering lets onEventMainThread receive ArticleEventData; the matching unregister is
		// in onDestroy.
		EventBus.getDefault().register(this);
		articles = new ArrayList<ArticleData>();
		initViews();
		loadList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus calls this on the main thread. Only events with source 102 and a position above -1
	 * are applied, using a clone of the posted data, and the collect change is handled before the
	 * like change.
	 */
	public void onEventMainThread(ArticleEventData data)
	{
		ArticleEventData eventData = data.clone();
		if (eventData.getSource() == 102 && eventData.getPos() > -1
				&& Utility.isNonEmpty(articles)) {
			// A null flag means the event carries no change for it. Uncollecting lowers the count
			// and removes the row, e.g. with 3 articles and pos 1 the list shrinks to 2.
			if (null != eventData.isHavecollect()) {
				articles.get(eventData.getPos()).setHaveCollected(eventData.isHavecollect());
				if (eventData.isHavecollect()) {
					articles.get(eventData.getPos()).setCollectNum(articles.get(eventData.getPos()).getCollectNum()+1);
				} else {
					articles.get(eventData.getPos()).setCollectNum(articles.get(eventData.getPos()).getCollectNum()-1);
					articles.remove(eventData.getPos());
				}
			}
			if (null != eventData.isHavegood()) {
				articles.get(eventData.getPos()).setHaveGooded(eventData.isHavegood());
				if (eventData.isHavegood()) {
					articles.get(eventData.getPos()).setGoodNum(articles.get(eventData.getPos()).getGoodNum()+1);
				} else {
					articles.get(eventData.getPos()).setGoodNum(articles.get(eventData.getPos()).getGoodNum()-1);
				}
			}
			// If removals empty the list, the empty view is shown instead of refreshing the
			// adapter.
			if (!Utility.isNonEmpty(articles)) {
				updateEmptyView();
			} else {
				adapter.replaceItems(articles);
			}
		}
	}

	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("我的收藏");
		listView = (SwipeListView) findViewById(R.id.list);


		noDataView = findViewById(R.id.nodata);
		noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText("还没有收藏的文章信息哦");
		
		netErrorView = findViewById(R.id.neterror);
		findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
		
		adapter = new ArticleAdapter(this);
		listView.setAdapter(adapter);
		// Both taps forward to sendAction, with type 1 for a like and 2 for a collect.
		adapter.setListener(new ArticleAdapter.ArticleListener() {
			
			@Override
			public void onLikeClick(int pos, ArticleData data,int active) {
				sendAction(pos, active, data.getId(), 1);
			}
			
			@Override
			public void onCollectClick(int pos, ArticleData data,int active) {
				sendAction(pos, active, data.getId(), 2);
				
			}
		});
		
		noDataView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
	}
	/**
	 * 点击收藏或者取消收藏的动作
	 * @param pos 文章在列表中的位置
	 * @param active 1收藏，0取消收藏
	 * @param id 文章id
	 * @param type 1点赞，2收藏
	 */
	private void sendAction(int pos,int active,String id,int type) {
		// A tap while the previous AccountSyncTask is still alive only shows a toast, so the
		// stored action fields are not overwritten during a request.
		if (requestThread != null && requestThread.isAlive()) {
			showToast("正在请求...");
			return;
		}
		this.activeState = active;
		this.actionType = type;
		this.position = pos;
		this.articleId = id;
		// actionName is the start of the result toast, e.g. active 0 with type 2 gives "取消收藏", and
		// active 1 with type 1 gives "点赞".
		actionName = (active ==0?"取消":"")+(type ==1?"点赞":"收藏");
		String url = AppConfig.getInstance(CollectArticleListActivity.this)
				.getWechatMsgActionUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		// Both numbers are sent as decimal strings, together with the article id and the stored
		// app id and token.
		map.put("active", active + "");
		map.put("imsgid", id);
		map.put("type", type + "");
		map.put("appId", AppConfig.getInstance(CollectArticleListActivity.this)
				.getAtlAppId());
		map.put("accessToken", AppConfig.getInstance(CollectArticleListActivity.this)
				.getAtlToken());
		requestThread = new AccountSyncTask(
				CollectArticleListActivity.this, handler, url, map);
		requestThread.start();
		
	}
	
	private void loadList()
	{
		// Each load creates a new dialog, and the handler dismisses it on any result.
		progressDialog = Utility.createDefaultLoadingDialog(this);
		String url = AppConfig.getInstance(this).getCollWechatMsgListUrl();
		HashMap<String, String> map = CommonParams.buildCommonParams(this);
		// Page 1 with Integer.MAX_VALUE ("2147483647") as the page size is requested; these values
		// travel as request headers through setHeaders.
		map.put("pn", "1");
		map.put("ps", Integer.MAX_VALUE + "");
		map.put("func", "9");

		new BaseRequest.Builder().setUrl(url).setHeaders(map).execute(new ResultCallback<XmlHelperData>()
		{

			@Override
			public void onError(Request request, Exception e)
			{
				Message msg = Message.obtain();
				msg.what = 1048576;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException
			{
				// page and pageCount stay -1 unless a count tag supplies them.
				int page = -1;
				int pageCount = -1;
				XmlPullParser pullParser = response.getParser();
				int eventType = pullParser.getEventType();
				String tagName = "";
				Map<String, Object> map = new HashMap<String, Object>();
				List<ArticleData> articles = new ArrayList<ArticleData>();
				ArticleData favorable = new ArticleData();
				// Walks the parser events until the end of the document. Each row start tag
				// becomes one ArticleData built from its attributes, and the flags are true only
				// when the attribute is exactly "1".
				while (XmlPullParser.END_DOCUMENT != eventType)
				{
					tagName = pullParser.getName();
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("row".equals(tagName))
							{
								ArticleData data = new ArticleData();
								data.setBankId(pullParser.getAttributeValue(null, "ibankid"));
								data.setId(pullParser.getAttributeValue(null, "imsgid"));
								data.setPicUrl(pullParser.getAttributeValue(null, "cpicurl"));
								data.setTitle(pullParser.getAttributeValue(null, "ctitle"));
								data.setArticleUrl(pullParser.getAttributeValue(null, "curl"));
								// Integer.parseInt throws NumberFormatException if a count
								// attribute is missing or not numeric.
								data.setCollectNum(Integer.parseInt(pullParser.getAttributeValue(null, "icollectnum")));
								data.setGoodNum(Integer.parseInt(pullParser.getAttributeValue(null, "ipraisenum")));
								data.setHaveCollected("1".equals(pullParser.getAttributeValue(null, "icollect")));
								data.setHaveGooded("1".equals(pullParser.getAttributeValue(null, "ipraise")));
								articles.add(data);
							}
							else if ("count".equals(tagName))
							{
								pageCount = Integer.parseInt(pullParser.getAttributeValue(null, "tp"));
								page = Integer.parseInt(pullParser.getAttributeValue(null, "pn"));
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					eventType = pullParser.next();
				}
				// On page 1 the first row is split off as the header item, so the list holds the
				// rest, e.g. 5 rows give a header and 4 list entries. With any other page, or no
				// count tag, every row stays in the list.
				if (Utility.isNonEmpty(articles) && page == 1) {
					favorable = articles.get(0);
					articles.remove(0);
				}
				map.put("header", favorable);
				map.put("articleList", articles);
				Message msg = Message.obtain();
				msg.what = 1048581;
				// arg1 carries pageCount, and the map carries both the header item and the list.
				msg.arg1 = pageCount;
				msg.obj = map;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorString)
			{
				Message msg = Message.obtain();
				msg.what = 1048576;
				msg.obj = errorString;
				handler.sendMessage(msg);
			}
		});
	}


	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is dismissed for every message, including like and collect results.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what)
			{
				case 1048581:
					onListLoaded(msg);
					break;
				// On a successful action, the event posted here comes back to onEventMainThread,
				// which applies the new flag and count to the list.
				case 9001:
					showToast(actionName + "成功");
					ArticleEventData data = new ArticleEventData(position, 102);
					data.setArticleId(articleId);
					// Only the flag that matches the action type is set, from activeState 1 or 0,
					// and the other flag stays unset.
					if (actionType == 2) {
						if (1 == activeState) {//收藏成功
							data.setHavecollect(true);
						} else if (activeState == 0) {
							data.setHavecollect(false);
						}
					} else if (actionType == 1) {
						if (1 == activeState) {
							data.setHavegood(true);
						} else if (activeState == 0) {
							data.setHavegood(false);
						}
					}
					EventBus.getDefault().post(data);
					break;
				case 9002:
					showToast(actionName + "失败");
					break;
				// A load failure changes the views only when no articles are held.
				case 1048576:
					updateEmptyView();
			}
		}
	};

	public void onListLoaded(Message msg)
	{
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		
		articles = (List<ArticleData>) map.get("articleList");
		// An empty parsed list shows the empty view; otherwise the list becomes visible and the
		// adapter gets the new rows.
		if (articles.size() <= 0)
		{
			updateEmptyView();
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			adapter.replaceItems(articles);
		}
	}

	private void updateEmptyView()
	{

		// Acts only when the list is empty. With a network the no-data view is shown, without one
		// the network-error view, and the list is hidden in both cases.
		if (articles.isEmpty())
		{
			listView.setVisibility(View.GONE);
			if (Utility.isNetworkAvailable(this)) {
				netErrorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		// Tapping either placeholder view runs loadList again.
		case R.id.nodata:
		case R.id.neterror:
			loadList();
			break;
		}
	}
}
