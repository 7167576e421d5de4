/*
 * Renders bank card entries from BaseListAdapter's items and sends a tap to one of three places: a
 * card detail screen, an in-app multi-page application flow, or an external web application page.
 * getItemView fills each row with the image, the name, up to two privilege lines, tags, a hot icon
 * and an apply button whose label depends on relativeList. The apply button's visibility and click
 * path depend on the entry's isNormal flag, its open-card URL and the static
 * FragmentApplyCard.sEnabled. bankList comes from setBankList, or is loaded lazily by
 * findSupplementData, and startApply reads it. Text set by setHighlight marks keyword matches on
 * the rows bound after the call.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyDataBaseActivity;
import com.ralbemex.credit.ApplyDataContactsActivity;
import com.ralbemex.credit.ApplyDataDetailActivity;
import com.ralbemex.credit.ApplyDataSupplementActivity;
import com.ralbemex.credit.ApplyDataVerificationCommitActivity;
import com.ralbemex.credit.ApplyDataWorkActivity;
import com.ralbemex.credit.FragmentApplyCard;
import com.ralbemex.credit.OcIntelligentFilterActivity;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.ui.FlowTagSingleLine;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ExclusiveCardAdapter extends BaseListAdapter<OpenCardDetailData> {
    private ImageView cardImage;
    private TextView cardTitle;
    private TextView cardLevel;
    private TextView cardAnnualFee;
    private TextView applyButton;
    private int cornerRadius = 4;
    /**
     * Set through setRelativeList and defaults to 0. The value 2 or 3 changes the apply button's
     * label. It is forwarded to every screen launched from here, and startApply also checks it.
     */
    private int relativeList;
    private DisplayImageOptions imageOptions;
    private FlowTagSingleLine cardTagView;
    private ImageView recommendIcon;
    private Context context2;
    private boolean pendingFlag = false;
    private boolean highlightFlag;
    private String highlightKeyword = "";
    /**
     * Null until setBankList runs or findSupplementData loads it from AppConfig. startApply
     * iterates it without a null check, so it relies on one of those having filled it first;
     * binding any row calls findSupplementData.
     */
    private ArrayList<ApplyOcStepTwoData> bankList;

    public ExclusiveCardAdapter(Context context) {
        super(context);
        context2 = context;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_defaul_rect_big)
                .showImageOnFail(R.drawable.loading_defaul_rect_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_rect_big)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context,cornerRadius)))
                .build();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context2).inflate(R.layout.opencard_exclusive_list_item, parent
                    ,false);
        }
        // items is the list held by BaseListAdapter.
        final OpenCardDetailData cardData = items.get(position);
        cardImage=(ImageView)ViewHolderUtil.findView(convertView, R.id.card_image);
        recommendIcon=(ImageView)ViewHolderUtil.findView(convertView, R.id.rec_icon);
        cardTitle=(TextView)ViewHolderUtil.findView(convertView, R.id.card_title);
        cardLevel=(TextView)ViewHolderUtil.findView(convertView, R.id.card_level);
        cardAnnualFee=(TextView) ViewHolderUtil.findView(convertView,R.id.card_annual_fee);
        applyButton=(TextView)ViewHolderUtil.findView(convertView, R.id.apply_card_btn);
        cardTagView = (FlowTagSingleLine) ViewHolderUtil.findView(convertView,R.id.card_tag);

        Utility.displayImageChecked(context2, cardImage, cardData.getCcardimg(), R.drawable.loading_default_square_mid,
                imageOptions);
        cardTitle.setText(cardData.getCcardname());
        // The first privilege goes to the level line and the second to the fee line. For example,
        // [A, B, C] shows A and B, and C is not displayed. The elements are cast to CharSequence
        // for setText.
        if (Utility.isNonEmpty(cardData.getCardPrivilegeList())) {
            cardLevel.setVisibility(View.VISIBLE);
            cardLevel.setText((CharSequence) cardData.getCardPrivilegeList().get(0));
            if (cardData.getCardPrivilegeList().size() > 1) {
                cardAnnualFee.setVisibility(View.VISIBLE);
                cardAnnualFee.setText((CharSequence) cardData.getCardPrivilegeList().get(1));
            } else {
                cardAnnualFee.setVisibility(View.GONE);
            }
        } else {
            cardLevel.setVisibility(View.GONE);
            cardAnnualFee.setVisibility(View.GONE);
        }
        if (Utility.isNonEmpty(cardData.getCardTagList())) {
            cardTagView.setVisibility(View.VISIBLE);
            cardTagView.setTags(cardData.getCardTagList());
        } else {
            cardTagView.setVisibility(View.GONE);
        }
        if (cardData.getIsHot()) {
            recommendIcon.setVisibility(View.VISIBLE);
        } else {
            recommendIcon.setVisibility(View.GONE);
        }
        if (relativeList == 2) {
            applyButton.setText(R.string.exclusive_list_header_apply_selectcard);
        } else if (relativeList == 3) {
            applyButton.setText(R.string.exclusive_list_header_apply_quick);
            applyButton.setBackgroundDrawable(context2.getResources().getDrawable(R.drawable.blue_btn_selector));
            applyButton.setTextSize(13);
        } else {
            applyButton.setText(R.string.exclusive_list_header_apply_card);
        }
        // Highlighting runs after the texts are set because it marks matches in the text already
        // in each view. It also runs on views that were hidden above.
        if (highlightFlag) {
            Utility.highlightAllMatches(cardAnnualFee, highlightKeyword);
            Utility.highlightAllMatches(cardLevel, highlightKeyword);
            Utility.highlightAllMatches(cardTitle, highlightKeyword);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bank and card ids are stored in AppConfig under the oc_step2 keys before the
                // detail screen opens with the entry, relativeList and the supplement entry.
                AppConfig.getInstance(context2).setOpenCardValue("oc_step2_bankid", cardData.getBankId());
                AppConfig.getInstance(context2).setOpenCardValue("oc_step2_cardid", cardData.getIcardid());
                Intent intent = new Intent(context2, OpenCardDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("OpenCardDetailData", cardData);
                intent.putExtra("relativeList", relativeList);
                intent.putExtra("needSuppleData", findSupplementData(cardData.getBankId()));
                context2.startActivity(intent);
            }
        });
        //补充资料
        ApplyOcStepTwoData needSuppleData = findSupplementData(cardData.getBankId());
        // The button is hidden when the URL is empty and the entry is not normal. Otherwise, with
        // the flow disabled, updateApplyButton shows it. With the flow enabled, only a non-empty
        // URL keeps it visible. For example, isNormal "1" with an empty URL and sEnabled true ends
        // up hidden.
        if (TextUtils.isEmpty(cardData.getOpencardUrl()) && !"1".equals(cardData.getIsNormal())) {
            applyButton.setVisibility(View.GONE);
        } else if (!FragmentApplyCard.sEnabled) {
            if (relativeList == 1) {
            }
            updateApplyButton(cardData);
        } else {
            updateApplyButtonByUrl(cardData);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a normal entry with the in-app flow disabled stays inside the app. Every
                // other case logs an analytics event with the bank name and opens the web page.
                if ("1".equals(cardData.getIsNormal())) {
                    if (relativeList == 1) {

                    }
                    if (!FragmentApplyCard.sEnabled) {
                        AppConfig.getInstance(context2).setOpenCardValue("oc_step2_bankid", cardData.getBankId());
                        AppConfig.getInstance(context2).setOpenCardValue("oc_step2_cardid", cardData.getIcardid());
                        // A stored last page id below 1900 sends the user to the filter screen
                        // first, tagged with the click source cardlist. Otherwise the application
                        // flow starts directly.
                        if (AppConfig.getInstance(context2).getOcLastPageId() < 1900) {
                            //未做过智能筛选
                            ApplyOcStepTwoData needSuppleData = findSupplementData(cardData.getBankId());
                            Intent intent = new Intent(context2, OcIntelligentFilterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("click_resource", "cardlist");
                            intent.putExtra("needSuppleData", needSuppleData);
                            intent.putExtra("relativeList", relativeList);
                            context2.startActivity(intent);
                            return;
                        }
                        startApply(cardData.getBankId(), cardData);
                        return;
                    }
                }
                AVAnalytics.onEvent(context2, "全部银行办卡点击", RalbemexMap.getBankNameById(cardData.getBankId()));
                openCardPage(cardData);
            }
        });
        return convertView;
    }

    /**
     * Uses the same condition as the first branch in getItemView, so a row that reaches this
     * method always ends up visible.
     */
    private void  updateApplyButton(OpenCardDetailData cardData) {
            if (TextUtils.isEmpty(cardData.getOpencardUrl()) && !"1".equals(cardData.getIsNormal())) {
                applyButton.setVisibility(View.GONE);
            } else {
                applyButton.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Looks only at the URL and ignores isNormal.
     */
    private void  updateApplyButtonByUrl(OpenCardDetailData cardData) {
        if (TextUtils.isEmpty(cardData.getOpencardUrl())) {
            applyButton.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a toast and stops when bankId is not among bankList's ids. Otherwise it stores the ids
     * and resumes the flow at the page number saved in AppConfig. With -1 it starts at
     * ApplyDataBaseActivity. The values 2001 to 2003 map through pageMap. The value 2004 leads to
     * the commit or supplement screen. Any other number maps to null, and nothing is started.
     */
    public void startApply(String bankId, OpenCardDetailData cardData) {
        //点击申请办卡，需要自己处理跳转
        ArrayList<Integer> supportedBankIds = new ArrayList<Integer>();
        // Ids are compared as integers, so for bank ids "3" and "12" the bankId "012" still
        // matches 12. A non-numeric id makes Integer.parseInt throw NumberFormatException.
        for (ApplyOcStepTwoData bankInfo : bankList) {
            supportedBankIds.add(Integer.parseInt(bankInfo.getBankId()));
        }
        if (!supportedBankIds.contains(Integer.parseInt(bankId))) {
            Toast.makeText(context2, "对不起,本卡暂不支持申请", Toast.LENGTH_SHORT).show();
            return;
        }

        AppConfig.getInstance(context2).setOpenCardValue("oc_step2_bankid", bankId);
        AppConfig.getInstance(context2).setOpenCardValue("oc_step2_cardid", cardData.getIcardid());

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("relativeList", relativeList);
        Class<?> targetClazz = ApplyDataBaseActivity.class;
        HashMap<Integer, Class<?>> pageMap = new HashMap<Integer, Class<?>>();
        pageMap.put(2001, ApplyDataDetailActivity.class);
        pageMap.put(2002, ApplyDataWorkActivity.class);
        pageMap.put(2003, ApplyDataContactsActivity.class);
        int pageNumber = AppConfig.getInstance(context2).getOcStep2PageNumber();
        //补充资料
        ApplyOcStepTwoData needSuppleData = findSupplementData("0");
        if (pageNumber != -1) {
            if (pageNumber == 2004) {
                //最后一页的话，去提交成功页
                if (needSuppleData != null && !needSuppleData.getNum().equals("0")) {
                    if (relativeList == 2) {
                        //选卡里过来的去提交成功页
                        targetClazz = ApplyDataVerificationCommitActivity.class;
                        intent.putExtra(ApplyDataVerificationCommitActivity.PAGE_EXTRA,
                                ApplyDataVerificationCommitActivity.REQUEST_PAGE_CODE);
                    } else {
                        //还有补充资料
                        targetClazz = ApplyDataSupplementActivity.class;
                        intent.putExtra("needSuppleData", needSuppleData);
                        intent.putExtra("itemData", cardData);
                    }
                } else {
                    //没有补充资料，去提交成功页
                    targetClazz = ApplyDataVerificationCommitActivity.class;
                    intent.putExtra(ApplyDataVerificationCommitActivity.PAGE_EXTRA,
                            ApplyDataVerificationCommitActivity.REQUEST_PAGE_CODE);
                }
            } else {
                targetClazz = pageMap.get(pageNumber);
            }
        }
        if (targetClazz != null) {
            intent.setClass(context2, targetClazz);
            if (needSuppleData != null) {
                intent.putExtra("needSuppleData", needSuppleData);
            }
            intent.putExtra("needSuppleData", needSuppleData);
            intent.putExtra("fromPage", ApplyDataSupplementActivity.FROM_PAGE_VERIFY);
            context2.startActivity(intent);
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setBankList(ArrayList<ApplyOcStepTwoData> bankList) {
        this.bankList = bankList;
    }

    /**
     * Loads bankList from AppConfig's serialized supplement data on the first call and keeps it
     * for later calls. The bankId argument plays no part in the search.
     */
    public ApplyOcStepTwoData findSupplementData(String bankId) {
        if (bankList == null) {
            String serializeTxt = AppConfig.getInstance(context2).getSupplementSerializeData();
            bankList = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(context2, serializeTxt);
        }

        ApplyOcStepTwoData supplymentData = null;
        // Returns null when the list is null or empty.
        if (!Utility.isNonEmpty(bankList)) return supplymentData;
        // the last entry stored under bank id "0" holds the supplement data
        for (ApplyOcStepTwoData bank: bankList) {
            String bankIdKey = bank.getBankId();
            // Later matches overwrite earlier ones. For ids 5, 0 (first) and 0 (second), the
            // result is the second entry with id 0.
            if ("0".equals(bankIdKey)) {
                String number = bank.getNum();
                supplymentData = bank;
            }
        }
        return supplymentData;
    }

    private void openCardPage(OpenCardDetailData cardData) {
        // The share text holds at most the first two privileges, each followed by a newline. For
        // example, [A, B, C] gives "A\nB\n".
        StringBuffer filterListBuffer = new StringBuffer();
        if (cardData != null && cardData.getCardPrivilegeList() != null && cardData.getCardPrivilegeList().size() > 0) {
            for (int i=0; i<cardData.getCardPrivilegeList().size(); i++) {
                filterListBuffer.append(cardData.getCardPrivilegeList().get(i) + "\n");
                if (i == 1) {
                    break;
                }
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context2, WebActivity.class);
        intent.putExtra("WEBPAGE_TITLE", cardData.getCcardname());
        intent.putExtra("IS_APPLYCARD", true);
        intent.putExtra("SHARE_LOG_URL", cardData.getCcardimg());
        intent.putExtra("APPLYCARD_DATA", cardData);
        intent.putExtra("SHARE_CONTENT", filterListBuffer.toString());
        intent.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_FIRST);
        // The click is reported before the web page opens, whichever branch follows.
        reportCardClick(cardData.getIcardid());
        String url = cardData.getOpencardUrl();
        StringBuilder stringBuilder = new StringBuilder();
        // URLs containing either of the two host markers get location, bank and card details
        // appended as an extendInfo query. For example, the raw text
        // "&GDCODE=…&BANKID=7&CARDID=42" is URL-encoded as UTF-8. The same raw text also goes into
        // WEBPAGE_EXTENDINFO.
        if (url.contains("cardservice.example") || url.contains("portal.example")) {
            stringBuilder.append("&GDCODE=" + GpsConfig.getInstance(context2).getGdcode()
                    + "&HUISHUAKACODE=" + GpsConfig.getInstance(context2).getCityCode()
                    + "&GPS=" + GpsConfig.getInstance(context2).getGpsCity()
                    + "&CITYNAME=" + GpsConfig.getInstance(context2).getCityName()
                    + "&BANKID=" + cardData.getBankId()
                    + "&CARDID=" + cardData.getIcardid());
            try {
                url = url + "?extendInfo=" + URLEncoder.encode(stringBuilder.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.putExtra("WEBPAGE_NEEDEXTENDINFO", true);
            intent.putExtra("WEBPAGE_EXTENDINFO", stringBuilder.toString());
            // Writing IS_APPLYCARD again replaces the earlier boolean true with a string that
            // marks the URL kind.
            intent.putExtra("IS_APPLYCARD", "IS_APPLYCARD_O2O");
        } else {
            intent.putExtra("IS_APPLYCARD", "IS_APPLYCARD_GUANGFANG");
        }
        intent.putExtra("WEBPAGE_URL", url);

        context2.startActivity(intent);
    }

    public void reportCardClick(String ccardid) {
        String url = AppConfig.getInstance(context2).getCardApplyCountsUrl();
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("cardid",ccardid);
        // new Handler() binds to the calling thread's looper, which is the main thread when this
        // runs from a click.
        AccountSyncTask task = new AccountSyncTask(context2, new Handler(), url, extra);
        task.start();
    }

    public void setRelativeList(int relativeList) {
        this.relativeList = relativeList;
    }

    /**
     * Only rows bound after this call show the new highlight.
     */
    public void setHighlight(boolean highlight, String keyword) {
        highlightFlag = highlight;
        highlightKeyword = keyword;
    }

}
