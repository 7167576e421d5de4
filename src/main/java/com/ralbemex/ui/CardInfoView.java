/*
 * Inflates the item_open_card layout into this frame and looks up its logo, four text views and
 * check box once. The getters then hand those children out so callers can fill in card and person
 * details directly.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;

public class CardInfoView extends FrameLayout {
    private ImageView bankLogo;
    private TextView bankTop, bankBottom, infoTop, infoBottom;
    private CheckBox checkCard;
    /**
     * Set only through setIsShowCheckBox and read back through getIsShowCheckBox; nothing else in
     * this class reads it.
     */
    private boolean isShowCheckBox;

    public CardInfoView(Context context) {
        super(context);
        initViews();
    }

    public CardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children, so the lookups below must come
        // after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.item_open_card, this);
        this.checkCard = (CheckBox) ViewHolderUtil.findView(this, R.id.checkCard);
        this.bankLogo = (ImageView) ViewHolderUtil.findView(this, R.id.back_logo);
        bankTop = (TextView) ViewHolderUtil.findView(this, R.id.bank_info_name);
        bankBottom = (TextView) ViewHolderUtil.findView(this, R.id.bank_info_num);
        infoTop = (TextView) ViewHolderUtil.findView(this, R.id.person_num);
        infoBottom=(TextView) ViewHolderUtil.findView(this, R.id.person_about);
    }

    /**
     * These getters return the child views found in initViews, so each view has to exist in the
     * inflated layout.
     */
    public ImageView getmBankLogoView() {
        return bankLogo;
    }

    public TextView getmBankTop() {
        return bankTop;
    }

    public TextView getmBankBottom() {
        return bankBottom;
    }

    public TextView getmInfoTop() {
        return infoTop;
    }

    public TextView getmInfoBottom() {
        return infoBottom;
    }

    public CheckBox getmCheckCard() {
        return checkCard;
    }

    public boolean getIsShowCheckBox() {
        return isShowCheckBox;
    }

    /**
     * Records the flag; the early return leaves the check box as it is in both cases.
     */
    public void setIsShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
        if (checkCard == null)
            return;
    }
}
