/*
 * Lets the user fill in or change three card fields: holder name, last four card digits and cash
 * limit. The card comes from the intent, and a copy of those three values is kept. The list
 * adapter calls back for rows that need input, which opens an input dialog that writes into the
 * card. Saving sends the fields to the server only if one of them changed, and on success returns
 * the card with result code 102. Deleting asks for confirmation, calls the server and, through the
 * handler, broadcasts a card-list refresh and calls finishGroupAActivities.
 */
package com.ralbemex.credit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.BillInfoAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardData;
import com.ralbemex.data.CardDetailBillInfoDeta;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.CardInputDialog;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.util.AppConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class CardDetailBillInfoActivity extends BaseActivity implements View.OnClickListener, BillInfoAdapter.OnEmptyInfoListener {

	private CardData cardInfo;
	/**
	 * Holds only the three editable values as they were on entry; onSave compares against it.
	 */
	private CardData backupCardInfo;
	private InnerListView listView;
	private Button removeButton;
	private AlertDialogHelper confirmDialog;
	/**
	 * Set from the intent's only_fix extra; when true the delete button is hidden.
	 */
	private boolean onlyFix = false;
	/**
	 * Decides whether the save action in the header is shown.
	 */
	private boolean infoIncomplete = false;
	private TextView saveText;
	private BillInfoAdapter infoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addToGroupA(this);
		setContentView(R.layout.activity_card_bill_info);

		cardInfo = getIntent().getParcelableExtra("cardInfo");
		onlyFix = getIntent().getBooleanExtra("only_fix", false);
		backupCardInfo = new CardData();

		// Nulls become empty strings, so the equals calls in onSave cannot throw and the check
		// below treats missing and blank alike.
		if (cardInfo.getCash() == null) {
			cardInfo.setCash("");
		}
		if (cardInfo.getRealname() == null) {
			cardInfo.setRealname("");
		}
		if (cardInfo.getCard4num() == null) {
			cardInfo.setCard4num("");
		}

		// Any one blank field marks the card incomplete. For example, a name and card digits with
		// no cash limit is incomplete.
		if (TextUtils.isEmpty(cardInfo.getCard4num()) || TextUtils.isEmpty(cardInfo.getRealname()) || TextUtils.isEmpty(cardInfo.getCash())) {
			infoIncomplete = true;
		} else {
			infoIncomplete = false;
		}
		// The copy is taken after the nulls are replaced, so a field the user never touched
		// compares equal.
		backupCardInfo.setCash(cardInfo.getCash());
		backupCardInfo.setRealname(cardInfo.getRealname());
		backupCardInfo.setCard4num(cardInfo.getCard4num());
		initViews();
		infoAdapter = new BillInfoAdapter(cardInfo, this, this);
		listView.setAdapter(infoAdapter);

		if (onlyFix) {
			removeButton.setVisibility(View.GONE);
		} else {
			removeButton.setVisibility(View.VISIBLE);
		}

		// The save action appears only for an incomplete card; a complete card opens with no save
		// button.
		if (infoIncomplete) {
			saveText.setVisibility(View.VISIBLE);
		} else {
			saveText.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		listView = (InnerListView) findViewById(R.id.lv_card_info);
		removeButton = (Button) findViewById(R.id.btn_remove_card);
		removeButton.setOnClickListener(this);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("卡信息设置");
		((TextView) findViewById(R.id.header_title)).setTextColor(getResources().getColor(R.color.white));
		findViewById(R.id.rl_comment_bg).setBackgroundColor(getResources().getColor(R.color.header_import_bg));
		saveText = (TextView) findViewById(R.id.header_right);
		saveText.setText("保存");
		saveText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			onSave();
			break;
		case R.id.btn_remove_card:
			showRemoveDialog();
			break;
		}
	}

	private void onSave() {

		// The non-short-circuit & evaluates all three comparisons, with the same result as &&. For
		// example, editing only the name makes the first comparison false, so the request is sent;
		// with no edits the screen just closes.
		if (backupCardInfo.getRealname().equals(cardInfo.getRealname()) & backupCardInfo.getCard4num().equals(cardInfo.getCard4num()) & backupCardInfo.getCash().equals(cardInfo.getCash())) {
			finish();
		} else {
			saveCardInfo(cardInfo);
		}

	}

	/**
	 * Sends the fields as request headers. cardData is the same object as cardInfo, so the
	 * returned extra carries the user's edits.
	 */
	private void saveCardInfo(final CardData cardData) {
		String url = AppConfig.getInstance(this).getUpdateBillInfoUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(CardDetailBillInfoActivity.this);
		headers.put("billId", cardData.getBillid());
		headers.put("username", cardData.getRealname());
		headers.put("card4Num", cardData.getCard4num());
		headers.put("cashAmount", cardData.getCash());
		new BaseRequest.Builder().setHeaders(headers).setUrl(url).execute(new ResultCallback<String>() {
			@Override public void onSuccess(String response) throws XmlPullParserException, IOException {
				dismissLoadingDialog();
				Toast.makeText(CardDetailBillInfoActivity.this, "信息修改成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("cardInfo", cardData);
				// The caller receives the change as result code 102 with the edited card under
				// "cardInfo". On failure the activity stays open and shows the server's message.
				CardDetailBillInfoActivity.this.setResult(102, intent);
				finish();
			}

			@Override
			public void onFailure(String errorMsg) {
				dismissLoadingDialog();
				showToast(errorMsg);
			}

			@Override
			public void onError(Request request, Exception e) {
				dismissLoadingDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new builder is made on every call, but the dialog is created only once, so it keeps the
	 * first call's listeners. The isShowing check stops a second copy from opening.
	 */
	private void showRemoveDialog() {
		AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要删除这张信用卡吗?");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeCard();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (confirmDialog == null) {
			confirmDialog = builder.create();
			confirmDialog.setCanceledOnTouchOutside(true);
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	private void removeCard() {
		String url = AppConfig.getInstance(this).getDeleteBillUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(CardDetailBillInfoActivity.this);
		headers.put("billId", cardInfo.getBillid());
		// Outcomes reach the handler as code 1048581 for success or 1048576 for failure.
		new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
			@Override public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
				Message msg = handler.obtainMessage();
				msg.what = 1048581;
				msg.obj = "删除成功";
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorMsg) {
				Message msg = handler.obtainMessage();
				msg.what = 1048576;
				msg.obj = "删除失败";
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Request request, Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = 1048576;
				msg.obj = "删除失败";
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onEmptyInfoClick(final ArrayList<CardDetailBillInfoDeta> data, final int position) {
		// The field to set is chosen by the row's name text, so the case labels must match the
		// adapter's row names exactly. Any other name changes nothing, but the adapter is still
		// refreshed.
		CardInputDialog dialog = new CardInputDialog(this, data.get(position).getName(), "请输入" + data.get(position).getName(), new CardInputDialog.OnInputListener() {
			@Override
			public void onInput(String string) {
				switch (data.get(position).getName()) {
				case "持卡人姓名":
					cardInfo.setRealname(string);
					break;
				case "卡号后四位":
					cardInfo.setCard4num(string);
					break;
				case "取现额度":
					cardInfo.setCash(string);
					break;
				}
				infoAdapter.updateData(cardInfo);
			}
		});
		dialog.show();
	}

	/**
	 * Created with the activity on the main thread. A failure shows a generic error string
	 * resource. A successful delete shows a toast, broadcasts the card-list refresh action, then
	 * calls finishGroupAActivities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1048576: // 请求数据 有错
				showToastResId(R.string.friendly_error_toast);
				break;
			case 1048581: // 删除成功
				showToast("删除成功");
				// 通知刷新卡列表
				sendBroadcast(new Intent("com.ralbemex.action.BCAST_REFRESHCARDLIST"));
				finishGroupAActivities();
				break;
			}
		}
	};
}
