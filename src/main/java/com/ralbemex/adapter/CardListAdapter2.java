/*
 * Binds a list of credit card records to list rows, one row per card. Each row shows bank, card
 * number, bill and payment amounts, and takes a settled style or a payment-due style from the
 * card's repayment flag and amount due. Rows offer three actions: a repayment button that loads
 * the card into one shared repayment popup, a refresh control that reports the row position to the
 * update listener, and a row or bill-check click that opens the card detail screen or the login
 * screen. setCards replaces the card list wholesale before the list asks for views.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CardDetailActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.data.CardData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.RepaymentPopup;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;

public class CardListAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Owned copy of the cards that setCards clears and refills; getView positions index into it,
	 * because getCount reports its size.
	 */
	private ArrayList<CardData> cards;
	private boolean clickEnabled;
	/**
	 * Created once in the constructor and reused by every row; each repayment click overwrites its
	 * data before showing it.
	 */
	private RepaymentPopup payDialog;
	private UpdateListener updateListener;

	public CardListAdapter2(Context c, UpdateListener listener,
			RepaymentPopup.RepaymentListener paylistener) {
		context = c;
		cards = new ArrayList<CardData>();
		clickEnabled = true;
		updateListener = listener;
		payDialog = new RepaymentPopup(c, paylistener);
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	/**
	 * Returns the position itself rather than the card; getView reads cards directly by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list offers no recycled view. A recycled row keeps
		// the text, colors and listeners the previous card set, so the code below sets them again
		// for each card.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.card_item, parent, false);
		}
		ImageView card_logo = (ImageView) ViewHolderUtil.findView(convertView,
				R.id.card_item_logo);
		TextView card_bankname = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_bankname);
		TextView card_cardnum = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_cardnum);
		TextView card_lastupdate = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_updatedate);
		TextView card_paymentvalue = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_paymentvalue);
		TextView card_billvalue = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_billvalue);
		TextView card_leftdaytip = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_leftdaytip);
		TextView card_leftday = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_leftday);
		TextView card_billdate_tip = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_billdatetip);
		TextView card_billdate = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_billdate);
		TextView card_leftbalance = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_leftbalance);
		TextView card_topayment = (TextView) ViewHolderUtil.findView(convertView,
				R.id.card_item_topayment);
		View card_checkbill = ViewHolderUtil.findView(convertView, R.id.card_item_checkbill);

		View card_startupdate = ViewHolderUtil.findView(convertView, R.id.card_item_startupdate);
		final ProgressBar update_progress = (ProgressBar) ViewHolderUtil.findView(
				convertView, R.id.card_item_update_progress);
		View importantTipUpdate = ViewHolderUtil.findView(convertView, R.id.card_item_important_tip);
		final CardData card = cards.get(position);
		setTextOrDash(card.getBankname(), card_bankname);
		setTextOrDash(card.getCard4num(), card_cardnum);
		card_logo.setImageResource(RalbemexMap.getBankLogoById(card
				.getBankid()));
		// The important-tip view shows only when the update flag is exactly "1"; null, empty or
		// any other value hides it.
		if (!TextUtils.isEmpty(card.getUpdateflag())
				&& "1".equals(card.getUpdateflag())) {
			//needupdate
			importantTipUpdate.setVisibility(View.VISIBLE);
		} else {
			importantTipUpdate.setVisibility(View.GONE);
		}

		setTextOrDash(card.getUnsettledbill(), card_billvalue);

		// The amount due is parsed leniently: a null, empty or non-numeric string leaves 0, which
		// sends the card into the settled branch below.
		double paymentDouble = 0;
		try {
			paymentDouble = Double.valueOf(card.getShouldpayment()).doubleValue();
		} catch (Exception e) {
		}
		final boolean isPayed = "1".equals(card.getRepayment());//是否已还款
		// The settled style applies when repayment is "1" or the amount due is not above zero, and
		// writing !(x > 0) also routes NaN there. Example: repayment "0" with amount due "1200.50"
		// parses to 1200.5 and takes the orange payment-due branch, while amount due "0" takes the
		// green branch.
		if (isPayed || !(paymentDouble > 0)) {
			setTextOrDash(card.getShouldpayment(), card_paymentvalue);
			setTextOrDash(card.getAvailablebalance(), card_leftbalance);

			card_topayment.setText("已还清");
			card_topayment.setTextColor(context.getResources().getColor(
					R.color.common_green));
			card_topayment
					.setBackgroundResource(R.drawable.biground_transbg_greenstroke_bg);
			card_paymentvalue.setTextColor(context.getResources().getColor(
					R.color.common_gray));
			card_leftdaytip.setTextColor(context.getResources().getColor(
					R.color.common_green));
			card_leftday.setTextColor(context.getResources().getColor(
					R.color.common_green));

			card_billdate_tip.setText("出账");
			setTextOrDash(card.getBilldate(), card_billdate);
			// In the settled style the countdown targets the statement date: bill days "0" shows
			// today, and any other string, empty included, is shown as the day count.
			if ("0".equals(card.getBilldays())) {
				card_leftdaytip.setText("出账单");
				card_leftday.setText("今天");
			} else {
				card_leftdaytip.setText("天后出账单");
				card_leftday.setText(card.getBilldays());
			}
		} else {
			setTextOrDash(card.getShouldpayment(), card_paymentvalue);
			setTextOrDash(card.getAvailablebalance(), card_leftbalance);

			card_paymentvalue.setTextColor(context.getResources().getColor(
					R.color.common_orange));
			card_leftdaytip.setTextColor(context.getResources().getColor(
					R.color.common_orange));
			card_leftday.setTextColor(context.getResources().getColor(
					R.color.common_orange));

			card_billdate_tip.setText("到期");
			setTextOrDash(card.getPaymentdate(), card_billdate);
			// Days until due are parsed like the amount, so a parse failure leaves 0, which
			// displays as due today.
			int paymentdays = 0;
			try {
				paymentdays = Integer.valueOf(card.getPaymentdays())
						.intValue();
			} catch (Exception e) {
			}
			// Negative days mean overdue and are shown as a positive count, e.g. "-3" shows 3 with
			// the overdue label; positive values show the original string.
			if (paymentdays < 0) {
				card_leftdaytip.setText("天逾期");
				card_leftday.setText(-paymentdays + "");
			} else if (paymentdays == 0) {
				card_leftdaytip.setText("还款");
				card_leftday.setText("今天");
			} else {
				card_leftdaytip.setText("天内还款");
				setTextOrDash(card.getPaymentdays(), card_leftday);
			}

			card_topayment.setText("立即还款");
			card_topayment.setTextColor(context.getResources().getColor(
					R.color.common_orange));
			card_topayment
					.setBackgroundResource(R.drawable.biground_transbg_orangestroke_bg);
		}
		// The single popup shows whatever card was set last, so setData must run before show2;
		// isPayed is captured so the popup gets the same paid state the row was styled with.
		card_topayment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payDialog.setData(card.getShouldpayment(),
						card.getBillid(), isPayed, card);
				payDialog.show2();
			}
		});
		// Only update state -10 leaves the refresh control clickable and shows the time since the
		// last update; any other state shows the progress bar and the update description instead.
		if (-10 == card.getUpdateState()) {
			card_startupdate.setClickable(true);
			setTextOrDash(card.getFromlastupdate(), card_lastupdate);
			update_progress.setVisibility(View.GONE);
		} else {
			update_progress.setVisibility(View.VISIBLE);
			card_startupdate.setClickable(false);
			card_lastupdate.setText(card.getUpdateDesc());
		}

		// Reports the row position, not the card, so the listener has to resolve it against the
		// same list order the adapter holds.
		card_startupdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateListener.startUpdate(position);
			}
		});

		// When clicks are enabled, the row and its bill-check view share one handler, which
		// answers with a toast instead of navigating while the card's update state is anything but
		// -10.
		if (clickEnabled) {
			OnClickListener onClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (-10 != card.getUpdateState()) {
						Toast.makeText(context,
								R.string.card_list_updating_now,
								Toast.LENGTH_SHORT).show();
					} else {
						if ("1".equals("")) {
							Intent intent = new Intent();
							intent.setClass(context, CardDetailActivity.class);
							intent.putExtra("CARDINFO_KEY", card);
							context.startActivity(intent);
						} else {
							// Logged-in users go to card detail; others go to the login screen,
							// which still receives the card under the same extra key.
							if (AppConfig.getInstance(context).isLogin()) {
								Intent intent = new Intent();
								intent.setClass(context,
										CardDetailActivity.class);
								intent.putExtra("CARDINFO_KEY", card);
								context.startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								intent.putExtra("CARDINFO_KEY", card);
								context.startActivity(intent);
							}
						}
					}
				}
			};
			convertView.setOnClickListener(onClick);
			card_checkbill.setOnClickListener(onClick);
		}
		return convertView;
	}

	/**
	 * Copies the given list into the adapter's own list, so later changes to the caller's list do
	 * not reach the adapter; a null argument throws from addAll.
	 */
	public void setCards(ArrayList<CardData> list) {
		cards.clear();
		cards.addAll(list);
	}

	/**
	 * Callback for the refresh control; receives the position of the row that was tapped.
	 */
	public static interface UpdateListener {
		public void startUpdate(int index);
	}

	/**
	 * Shows "--" for null or empty text, so a missing field never leaves a blank or the previous
	 * card's value in a recycled row.
	 */
	private void setTextOrDash(String text, TextView tv) {
		if (TextUtils.isEmpty(text)) {
			tv.setText("--");
		} else {
			tv.setText(text);
		}
	}
}
