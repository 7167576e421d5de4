/*
 * Shows a user's card application records as swipeable rows with card image, date, status text and
 * one action button chosen from the record's apply type and status. Type "0" or "1" records get a
 * progress query, activation or card recommendation action depending on status "0"/"3", "1" or
 * "2". Any other type is shown as a reservation whose button opens a web progress page. A pickup
 * branch line, with an optional phone call, appears when the record names a branch. The delete
 * button slides the row out, then removes the record and reports its apply id through
 * ApplyRecordCallback, which also handles paramType "3" progress queries.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OcActivationWayDetailActivity;
import com.ralbemex.credit.OtherCardActivity;
import com.ralbemex.credit.PoiAroundSearchActivity;
import com.ralbemex.credit.QueryApplyStateActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.SwipeListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ApplyCardRecordAdapter extends BaseListAdapter<ApplyCardRecordData> {
    private DisplayImageOptions imageOptions;
    //卡片删除动画
    private Animation slideOutAnimation;
    /**
     * Points at the delete button of the row bound last; each row's own listener is attached
     * through it inside getItemView.
     */
    private View deleteButton;
    /**
     * Must be non-null: it is called without a check for paramType "3" queries and after every
     * delete.
     */
    private ApplyRecordCallback callback;

    public ApplyCardRecordAdapter(Context c, ApplyRecordCallback callback) {
        super(c);
        this.callback = callback;
        initOptions();
    }

    /**
     * The constructor calls this once. It uses the same placeholder for loading, failure and an
     * empty URL, caches in memory and on disk, decodes to RGB_565 and rounds corners by 4 dp.
     */
    public void initOptions() {
        imageOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.loading_default_square_mid).
                showImageOnFail(R.drawable.loading_default_square_mid).
                showImageForEmptyUri(R.drawable.loading_default_square_mid).
                cacheInMemory(true).
                cacheOnDisk(true).
                bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0f)))
                .build();

        // Moves the row from its place to one full own width to the right on X, with Y unchanged,
        // over 200 ms. One instance serves every row, and each delete tap replaces its listener
        // before starting it.
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnimation.setDuration(200);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.swipe_applycard_record_list_item, parent, false);
        }
        TextView tvTitle = ViewHolderUtil.findView(convertView,R.id.card_title);
        ImageView imageView = ViewHolderUtil.findView(convertView,R.id.card_image);
        TextView tvDate = ViewHolderUtil.findView(convertView,R.id.apply_date);
        final TextView tvStatus = ViewHolderUtil.findView(convertView,R.id.apply_status);
        final TextView tvQuery = ViewHolderUtil.findView(convertView,R.id.query_btn);
        View getpointMain = ViewHolderUtil.findView(convertView,R.id.applyrecord_getpoint_main);
        TextView tvGetpoint = ViewHolderUtil.findView(convertView,R.id.applyrecord_getpoint);
        View getpointCall = ViewHolderUtil.findView(convertView,R.id.applyrecord_getpoint_call);
        deleteButton = ViewHolderUtil.findView(convertView, R.id.favorate_delete_new);
        final ApplyCardRecordData record = items.get(position);
        // A null flag leaves the status visibility as the recycled view last had it; 1 shows the
        // status, and any other value hides it while keeping its space.
        if (record.getHaveQuered() != null) {
            tvStatus.setVisibility(record.getHaveQuered() == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        tvTitle.setText(record.getCardTitle());
        Utility.displayImageChecked(context, imageView, record.getCardImageUrl(), R.drawable.loading_default_square_mid, imageOptions);
        tvDate.setText(record.getApplyDate());
        tvStatus.setText(record.getApplyStatusDesc());
        // Only apply types "0" and "1" count as applications. The status then picks the button:
        // "0" or "3" for progress, "1" for activation, "2" for recommended cards, anything else
        // for no button. The fixed status texts fill in only when the record's own description is
        // empty.
        if ("0".equals(record.getApplytype()) || "1".equals(record.getApplytype())) {
            if ("0".equals(record.getApplyStatus()) || "3".equals(record.getApplyStatus())) {
                if (TextUtils.isEmpty(record.getApplyStatusDesc())) {
                    if ("0".equals(record.getApplyStatus())) {
                        tvStatus.setText("审核中");
                    } else {
                        tvStatus.setText("无申请记录");
                    }
                }
                tvQuery.setVisibility(View.VISIBLE);
                tvQuery.setText("进度查询");
                tvQuery.setBackgroundResource(R.drawable.rect_btn_green_selector);
                tvQuery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type "0" queries inside the app, through the callback when paramType is
                        // "3" and otherwise through QueryApplyStateActivity with the applicant's
                        // ids. Type "1" opens the record's own query URL in WebActivity under the
                        // bank's full name.
                        if ("0".equals(record.getApplytype())) {
                            Intent intent = new Intent();
                            // NEW_TASK lets startActivity run from a context that is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if ("3".equals(record.getParamType())) {
                                //交给回调处理
                                callback.onRecordSelected(record);
                            } else {
                                intent.setClass(context, QueryApplyStateActivity.class);
                                intent.putExtra("authtype_key", record.getParamType());
                                intent.putExtra("record_id_key", record.getApplyId());
                                intent.putExtra("idcard_id_key", record.getIdcardid());
                                intent.putExtra("phonenum_key", record.getApplyphonenum());
                                intent.putExtra("bank_id_key", record.getBankId());
                                intent.putExtra("name_key", record.getName());
                                intent.putExtra("card_name_key", record.getCardTitle());
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(context, WebActivity.class);
                            intent.putExtra("WEBPAGE_TITLE", RalbemexMap.getFullBankNameById(record.getBankId()));
                            intent.putExtra("WEBPAGE_URL", record.getNetqureyurl());
                            intent.putExtra("GUANGFANG_QUERY_APPLYID", record.getApplyId());
                            intent.putExtra("IS_APPLYCARD", "IS_APPLYCARD_GUANGFANG_QUERY");
                            context.startActivity(intent);
                        }
                    }
                });
                tvStatus.setTextColor(Color.parseColor("#FF929292"));
            }
            //审核通过
            else if ("1".equals(record.getApplyStatus())) {
                if (TextUtils.isEmpty(record.getApplyStatusDesc())) {
                    tvStatus.setText("审批通过");
                }
                tvQuery.setVisibility(View.VISIBLE);
                tvQuery.setText("去激活");
                tvQuery.setBackgroundResource(R.drawable.rect_btn_orange_selector);
                tvQuery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OcActivationWayDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("bankId", record.getBankId());
                        context.startActivity(intent);
                    }
                });
                tvStatus.setTextColor(Color.parseColor("#FFF63D3D"));
            }
            //审核拒绝
            else if ("2".equals(record.getApplyStatus())) {
                if (TextUtils.isEmpty(record.getApplyStatusDesc())) {
                    tvStatus.setText("审批拒绝");
                }
                tvQuery.setVisibility(View.VISIBLE);
                tvQuery.setText("推荐卡");
                tvQuery.setBackgroundResource(R.drawable.rect_btn_blue_selector);
                tvQuery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OtherCardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("exbankid_key", record.getBankId());
                        context.startActivity(intent);
                    }
                });
                tvStatus.setTextColor(Color.parseColor("#FF488BC7"));
            } else {
                // Clearing the listener keeps a recycled row from running the previous record's
                // action.
                tvQuery.setVisibility(View.GONE);
                tvQuery.setOnClickListener(null);
            }
        } else {
            //预约卡
            imageView.setImageResource(R.drawable.yuyueka);
            // The local yuyueka image replaces whatever displayImageChecked set above, and
            // reservations hide the status text.
            tvStatus.setVisibility(View.INVISIBLE);
            tvQuery.setVisibility(View.VISIBLE);
            tvQuery.setText("进度查询");
            tvQuery.setBackgroundResource(R.drawable.rect_btn_green_selector);
            tvQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", "预约查询");
                    String url = AppConfig.getInstance(context).getO2oQueryUrl();
                    // An empty configured URL falls back to the built-in address.
                    if (url.equals("")) {
                        url = "http://www.cardservice.example/5/yybk/jdcx/";
                    }
                    intent.putExtra("WEBPAGE_URL", url);
                    context.startActivity(intent);
                }
            });
        }

        // lkwd names the card pickup branch, and tapping the line searches nearby places with it
        // as the keyword. The call button is only handled when a branch is shown, and appears only
        // when wddh is non-empty.
        if (TextUtils.isEmpty(record.getLkwd())) {
            getpointMain.setVisibility(View.GONE);
        } else {
            getpointMain.setVisibility(View.VISIBLE);
            tvGetpoint.setText("领卡网点:" + record.getLkwd());
            getpointMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, PoiAroundSearchActivity.class);
                    intent.putExtra("keyWord", record.getLkwd());
                    context.startActivity(intent);
                }
            });
            if (TextUtils.isEmpty(record.getWddh())) {
                getpointCall.setVisibility(View.GONE);
            } else {
                getpointCall.setVisibility(View.VISIBLE);
                getpointCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.callPhone(context, record.getWddh());
                    }
                });
            }
        }
        // convertView is reassigned above, so the anonymous listeners need this final copy.
        final View rowView = convertView;
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The row's parent is cast to SwipeListView, so rows must live in one.
                        // Closing the item clears its swiped-open state before the row slides
                        // away.
                        SwipeListView swipeListView = (SwipeListView) rowView.getParent();
                        swipeListView.closeItem(rowView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // position was captured at bind time, so it must still index this record
                        // when the animation ends. The record is removed before the callback runs
                        // and before the list refreshes.
                        items.remove(position);
                        callback.onRecordRemoved(record.getApplyId());
                        notifyDataSetChanged();
                    }
                });
                rowView.startAnimation(slideOutAnimation);
            }
        });
        return convertView;
    }

    /**
     * Lets the hosting screen handle paramType "3" progress queries and learn the apply id of each
     * record after its row has been removed.
     */
    public interface ApplyRecordCallback {
        void onRecordSelected(ApplyCardRecordData record);

        void onRecordRemoved(String applyRecordId);
    }
}
