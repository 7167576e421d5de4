/*
 * Lists credit cards with their bank logo, current limit, the amount the limit can be raised to,
 * and a pie of the total against the remaining limit. setCards copies the given cards into the
 * adapter's own list and refreshes it, and getView binds one card per row. Any tap on a row or on
 * its action label hands that card to the listener. The look of each row is chosen from the card's
 * raise type code, its update state and its two amounts.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardLimitData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.LimitPieProView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class LimitCardAdapter extends BaseAdapter {

    private Context mContext;
    private OnCardClickListener mListener;
    private List<CardLimitData.CardInfosBean> mCards;

    public LimitCardAdapter(Context context, OnCardClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mCards = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_limit_card, null);
        }

        ImageView mIconView = (ImageView) ViewHolderUtil.findView(convertView, R.id.img_icon);
        TextView mCardName = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_card_name);
        TextView mTypeName = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_type_name);
        TextView mCurrentNum = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_current_num);
        TextView mToUpNum = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_toup_num);
        ProgressBar mProgress = (ProgressBar) ViewHolderUtil.findView(convertView, R.id.card_item_update_progress);
        LimitPieProView mPieProView = (LimitPieProView) ViewHolderUtil.findView(convertView, R.id.pie_pro);
        TextView mUpDesc = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_up_descc);
        TextView mUpToTitle = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_upto_title);
        View viewPie = ViewHolderUtil.findView(convertView, R.id.layout_info);
        View viewLine = ViewHolderUtil.findView(convertView, R.id.view_line);
        View imgRight = ViewHolderUtil.findView(convertView, R.id.img_arrow_right);

        // The bank logo and the full bank name are both looked up from the card's bank id. The
        // name is shown directly followed by the card's last four digits.
        final CardLimitData.CardInfosBean card = mCards.get(position);
        int bankLogoId = RalbemexMap.getBankLogoById(card.getBankId());
        String bankName = RalbemexMap.getFullBankNameById(card.getBankId());
        mIconView.setImageDrawable(mContext.getResources().getDrawable(bankLogoId));
        mCardName.setText(bankName + card.getCard4num());

        // Each type code sets the target text, its color and size, the action label and the target
        // title. Codes 0 and 1 render identically. Code 3 shows the formatted target amount in
        // orange at size 15, against 12 for the others. Code 4 shows a usage description under a
        // different title.
        switch (card.getCardupType()) {
            case "0"://0马上提额
                mToUpNum.setText(R.string.card_limit_up_type_0);
                mToUpNum.setTextColor(mContext.getResources().getColor(R.color.limit_phone_text_color));
                mToUpNum.setTextSize(12);
                mTypeName.setText("马上提额");
                mUpToTitle.setText("可提升至：");
                break;
            case "1":
                mToUpNum.setText(R.string.card_limit_up_type_0);
                mToUpNum.setTextColor(mContext.getResources().getColor(R.color.limit_phone_text_color));
                mToUpNum.setTextSize(12);
                mTypeName.setText("马上提额");
                mUpToTitle.setText("可提升至：");
                break;
            case "2":
                mToUpNum.setText(R.string.card_limit_up_type_2);
                mToUpNum.setTextColor(mContext.getResources().getColor(R.color.limit_phone_text_color));
                mToUpNum.setTextSize(12);
                mTypeName.setText("查看详情");
                mUpToTitle.setText("可提升至：");
                break;
            case "3":
                mToUpNum.setText("¥" + Utility.formatAmountString(card.getCardUptoMoney()));
                mToUpNum.setTextColor(mContext.getResources().getColor(R.color.common_orange));
                mToUpNum.setTextSize(15);
                mTypeName.setText("马上提额");
                mUpToTitle.setText("可提升至：");
                break;
            case "4":
                mToUpNum.setText(card.getUseTypeDesc());
                mToUpNum.setTextColor(mContext.getResources().getColor(R.color.limit_phone_text_color));
                mToUpNum.setTextSize(12);
                mTypeName.setText("查看详情");
                mUpToTitle.setText("额度使用：");
                break;
        }
        // The current total limit is always shown, formatted and prefixed with the yen sign.
        mCurrentNum.setText("¥" + Utility.formatAmountString(card.getCardSumMoney()));

        // Any update state other than -1 counts as a raise in progress, and the progress bar and
        // its description then replace the action label.
        if (card.getUpdateState() != -1) {//提额中
            mProgress.setVisibility(View.VISIBLE);
            mUpDesc.setVisibility(View.VISIBLE);
            mTypeName.setVisibility(View.GONE);
            mUpDesc.setText(card.getUpdateStateDesc());
        } else {
            mProgress.setVisibility(View.GONE);
            mTypeName.setVisibility(View.VISIBLE);
            mUpDesc.setVisibility(View.GONE);
        }
        // The checks run left to right, so parseFloat only runs when both amounts are non-empty; a
        // non-numeric amount still throws NumberFormatException. For example, a sum of 5000 with a
        // surplus of 3000 shows the pie. A sum of 2000 with a surplus of 3000, or an empty
        // surplus, hides the pie and the line and shows the right arrow instead.
        if (TextUtils.isEmpty(card.getCardSurplusMoney()) || TextUtils.isEmpty(card.getCardSumMoney())
                || Float.parseFloat(card.getCardSumMoney()) < Float.parseFloat(card.getCardSurplusMoney())) {
            viewPie.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            imgRight.setVisibility(View.VISIBLE);
            mTypeName.setVisibility(View.GONE);
        } else {
            viewPie.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            imgRight.setVisibility(View.GONE);
            // Sets the action label's visibility from the update state again, so the label ends up
            // visible only when the pie is shown and no raise is in progress.
            if (card.getUpdateState() != -1) {
                mTypeName.setVisibility(View.GONE);
            } else {
                mTypeName.setVisibility(View.VISIBLE);
            }
            // The pie gets the total limit and the remaining amount, plus the card's animation
            // flag.
            mPieProView.setAmount(Float.parseFloat(card.getCardSumMoney()), Float.parseFloat(card.getCardSurplusMoney()), card.isAnimation());
        }

        // The label and the whole row report the same card. The card is captured on each bind, so
        // a recycled row never reports the card it showed before.
        mTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCardClick(card);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCardClick(card);
            }
        });
        return convertView;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list show
     * only after another setCards. A null list throws.
     */
    public void setCards(List<CardLimitData.CardInfosBean> list) {
        mCards.clear();
        mCards.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnCardClickListener {
        void onCardClick(CardLimitData.CardInfosBean card);
    }
}
