/*
 * Loads the supported-bank list and the supported email codes from a config endpoint into static
 * lists, and sends keyword-explanation and question-import requests whose results reach a Handler
 * as Messages. The static lists are shared by all instances: loadSupportBanks fills them through
 * parseSupportBanks, and getHotline reads them. The instance methods use the stored context and
 * handler, so they need the two-argument constructor, because the no-argument one leaves both
 * null. enqueue and dequeue keep a FIFO of Runnables and message the handler with 1048629 on each
 * add.
 */
package com.ralbemex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralbemex.data.ImportQuestionsData;
import com.ralbemex.data.KeywordExpainData;
import com.ralbemex.data.SupportBankData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class BankDataManager {

	/**
	 * parseSupportBanks replaces this list as a whole on each parse of a bank list; getHotline
	 * reads it.
	 */
	public static List<SupportBankData> supportBanks = new ArrayList<SupportBankData>();
	/**
	 * Cleared and refilled only when the response carries a non-empty supportedEmailCodes string.
	 */
	public static List<Integer> supportedEmailCodes = new ArrayList<Integer>();
	
	private static int threadCount = 1;
	/**
	 * One fixed pool of threadCount (1) thread, created once when the class loads and shared by
	 * all instances.
	 */
	public static ExecutorService executor = Executors.newFixedThreadPool( threadCount );
	/**
	 * enqueue appends at the tail and dequeue removes from the head.
	 */
	private LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

	private Handler handler;
	private Context context;
	
	public BankDataManager(Handler h, Context c) {
		handler = h;
		context = c;
	}
	
	public BankDataManager(){
		
	}
	
	/**
	 * toString gives the numeric value as text, so EMAIL prints "3", not "EMAIL".
	 */
	public static enum BankQueryType {
		LIST(1), BANK(2), EMAIL(3), ERROR(4);

		private int value;

		BankQueryType(int v) {
			value = v;
		}

		public String toString() {
			return String.valueOf(value);
		}
	}

	public static enum SmsCodeType {
		SIXNUM(1);
		
		private int value;
		SmsCodeType(int v){
			value = v;
		}
		
		/**
		 * Prints the numeric value, so SIXNUM becomes "1".
		 */
		public String toString() {
			return String.valueOf(value);
		}
	}
	
	/**
	 * The result arrives later on h. It is 1048626 after a non-empty bank list is parsed, and
	 * 1048627 for request errors, failures or an unusable payload.
	 */
	public static void loadSupportBanks(Context c, final Handler h) {
		String url = AppConfig.getInstance(c).getReadBankConfigUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(c);

		new BaseRequest.Builder()
				.setUrl(url)
				.setHeaders(headers)
				.execute(new ResultCallback<JSONObject>() {
					
					@Override
					public void onError(Request request, Exception e) {
						h.sendEmptyMessage(1048627);
					}
					
					@Override
					public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
						parseSupportBanks(response.toString(), h);
					}
					
					@Override
					public void onFailure(String errorMsg) {
						h.sendEmptyMessage(1048627);
					}
				});
	}
	
	/**
	 * Reads data.bankList as text and data.supportedEmailCodes as a comma-separated string. Email
	 * codes are handled before the bank list is checked, so they can change even when 1048627 is
	 * then sent. Any exception, such as malformed JSON, also ends in 1048627.
	 */
	private static void parseSupportBanks(String json, Handler h) {
		try {
			com.alibaba.fastjson.JSONObject j = JSON.parseObject(json);
			com.alibaba.fastjson.JSONObject dataJson = j.getJSONObject("data");
			if (dataJson == null) {
				h.sendEmptyMessage(1048627);
				return;
			}
			String bankList = dataJson.getString("bankList");
			String support = dataJson.getString("supportedEmailCodes");
			if(!TextUtils.isEmpty(support)) {
				supportedEmailCodes.clear();
				//处理加载支持的邮箱
				String[] emailCodes = support.split(",");
				if(emailCodes.length > 0) {
					// Each token is parsed on its own, so a bad one is skipped and the rest still
					// load; "1,x,3" yields [1, 3].
					for(int i=0; i < emailCodes.length; i ++) {
						try {
							supportedEmailCodes.add(Integer.parseInt(emailCodes[i]));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if (TextUtils.isEmpty(bankList)) {
				h.sendEmptyMessage(1048627);
				return;
			}
			// If parsing yields null, supportBanks itself becomes null, a case getHotline checks
			// for.
			supportBanks = JSON.parseArray(bankList, SupportBankData.class);
			if (supportBanks == null || supportBanks.size() < 1) {
				h.sendEmptyMessage(1048627);
				return;
			}
			h.sendEmptyMessage(1048626);
		} catch (Exception e) {
			e.printStackTrace();
			h.sendEmptyMessage(1048627);
		}
	}
	

	/**
	 * Scans for an exact id match and returns "" when the list is null or no bank matches. bankId
	 * must be non-null, since equals is called on it.
	 */
	public static String getHotline(String bankId) {
		if (supportBanks == null) {
			return "";
		}
		for (SupportBankData bankData : supportBanks) {
			if (bankId.equals(bankData.getBankId())) {
				return bankData.getHotline();
			}
		}
		return "";
	}
	
	/**
	 * The task is queued even without a handler; the handler is only told when one was given.
	 */
	public void enqueue(Runnable task) {
		pendingTasks.add(task);
		if(handler != null) {
			handler.sendEmptyMessage(1048629);
		}
	}
	
	/**
	 * Throws NoSuchElementException on an empty queue, so each call should follow an enqueue.
	 */
	public Runnable dequeue() {
		return pendingTasks.removeFirst();
	}
	
	/**
	 * 
	 * @param word 关键字
	 */
	public void searchKeywordExplain(String word,String bankId){
		String url = AppConfig.getInstance(context).getNounExplainUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(context);
		// The keyword and bank id go into the same map as the common parameters and are sent
		// through setHeaders.
		headers.put("keyword", word);
		headers.put("bankId", bankId);
		
		new BaseRequest.Builder()
		.setUrl(url)
		.setHeaders(headers)
		.execute(new ResultCallback<JSONObject>() {
			
			@Override
			public void onError(Request request, Exception e) {
				handler.sendEmptyMessage(1048589);
			}

			@Override
			public void onSuccess(JSONObject response)
					throws XmlPullParserException, IOException {
				List<KeywordExpainData> analysis = JSON.parseArray(Utility.getJsonString(response, "data"), KeywordExpainData.class);
				// The parsed list goes in msg.obj with what 1048581; both failure callbacks send
				// 1048589 with no payload.
				Message msg = handler.obtainMessage();
				msg.what = 1048581;
				msg.obj = analysis;
				msg.sendToTarget();
			}

			@Override
			public void onFailure(String errorMsg) {
				handler.sendEmptyMessage(1048589);
			}
			
		});
	}
	
	public void importQuestions(String type,String bankId,String code){
		String url = AppConfig.getInstance(context).getUpdateChsiDegreesUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(context);
		// Same request pattern as searchKeywordExplain, with type, bankId and code added to the
		// header map.
		headers.put("type", type);
		headers.put("bankId", bankId);
		headers.put("code", code);
		
		new BaseRequest.Builder()
		.setUrl(url)
		.setHeaders(headers)
		.execute(new ResultCallback<JSONObject>() {
			
			@Override
			public void onError(Request request, Exception e) {
				handler.sendEmptyMessage(1048589);
			}

			@Override
			public void onSuccess(JSONObject response)
					throws XmlPullParserException, IOException {
				String str = Utility.getJsonString(response, "data");
				List<ImportQuestionsData> analysis = null;
				// An empty data string leaves analysis null, so the handler can receive 1048581
				// with a null obj.
				if(!TextUtils.isEmpty(str)){
					analysis = JSON.parseArray(str, ImportQuestionsData.class);
				}
				
				Message msg = handler.obtainMessage();
				msg.what = 1048581;
				msg.obj = analysis;
				msg.sendToTarget();
			}

			@Override
			public void onFailure(String errorMsg) {
				handler.sendEmptyMessage(1048589);
			}
			
		});
	}
}
