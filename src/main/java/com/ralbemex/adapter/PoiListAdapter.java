/*
 * Lists POIResultData stores in swipeable rows with logo, name, formatted distance, bank list,
 * sale type and an expired mark. In edit mode, tapping a row toggles its store id in the static
 * selectedStoreIds set and reports the set to a SelectionCallback; otherwise a tap opens
 * ShopDetailActivity unless the entry has expired. The delete button slides the row out, then
 * removes it from the list and from the local CollectDao and starts a server request through
 * collectStore, whose handler clears selectedStoreIds. setItems, selectAll and clearSelection
 * change the data and redraw.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.data.POIResultData;
import com.ralbemex.database.CollectDao;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.ui.SaleTypeView;
import com.ralbemex.ui.SwipeListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 带图片的商户列表适配器.
 */
public class PoiListAdapter extends BaseAdapter {
    
    /** The distance format. */
    DecimalFormat distanceFormat = new DecimalFormat("#.0");
    
    /** The context. */
    private Context context;
    
    /** The items. */
    private ArrayList<POIResultData> items;
    
    /** The corner radius. */
    private int cornerRadius = 10;

    /** The image options. */
    private DisplayImageOptions imageOptions;
    
    /** The delete animation. */
    private Animation deleteAnimation;
    
    /** The edit mode. */
    private boolean editMode;
    
    /** The self. */
    private PoiListAdapter self;
    
    /** The pending. */
    private boolean pending = false;
    
    /** The selected store ids. */
    public static HashSet<String> selectedStoreIds;
    
    /** The selection listener. */
    private SelectionCallback selectionListener;
    
    /**
     * The Interface SelectionCallback.
     */
    public static interface SelectionCallback {
        
        /**
         * On selection changed.
         *
         * @param selectedIds the selected ids
         */
        public void onSelectionChanged(HashSet<String> selectedIds);
    }
    
    /**
     * Instantiates a new poi list adapter.
     *
     * @param context the context
     * @param callback the callback
     */
    public PoiListAdapter(Context context, SelectionCallback callback) {
        super();
        this.context = context;
        items = new ArrayList<POIResultData>();
        // Slides the row to the right by its own full width and keeps its vertical position; this
        // single animation object is reused for every delete.
        deleteAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        // Placeholder for loading, failure and an empty logo, memory and disk caching, RGB_565
        // decoding, and corners rounded by cornerRadius (10) dp converted to pixels.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_default_square_mid) 
                .showImageOnFail(R.drawable.loading_default_square_mid) 
                .showImageForEmptyUri(R.drawable.loading_default_square_mid) 
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, cornerRadius))).build();
        self = this;
        // The set is static, so constructing another adapter replaces the selection seen through
        // every instance.
        selectedStoreIds = new HashSet<String>();
        selectionListener = callback;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a POIResultData; getView reads items directly.
        return position;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Final so that the listeners created below can refer to this row and its holder.
        final View returnView;
        final ViewHolder holderRef;

        // A new row is inflated and its child views looked up once, then kept as the tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            returnView = LayoutInflater.from(context).inflate(R.layout.swipe_favorate_item,  parent, false);
            holderRef = new ViewHolder();
            holderRef.logoView = (ImageView) returnView.findViewById(R.id.poilist_item_img);
            holderRef.nameView = (TextView) returnView.findViewById(R.id.poilist_name);
            holderRef.distanceView = (TextView) returnView.findViewById(R.id.poilist_distance);
            holderRef.bankListView = (TextView) returnView.findViewById(R.id.poilist_banklist);
            holderRef.contentTextView = (TextView) returnView.findViewById(R.id.poilist_content);
            holderRef.goodView = (TextView) returnView.findViewById(R.id.poilist_good);
            holderRef.saleTypeView = (SaleTypeView) returnView.findViewById(R.id.poilist_saletype);
            holderRef.deleteView = returnView.findViewById(R.id.favorate_delete_new);
            holderRef.itemLeftView = returnView.findViewById(R.id.item_left);
            holderRef.expiredIcon = (ImageView)returnView.findViewById(R.id.collect_expired);
            holderRef.checkBox = (CheckBox)returnView.findViewById(R.id.check_credit);
            holderRef.contentView = returnView.findViewById(R.id.content_all);
            holderRef.itemView = returnView;
            returnView.setTag(holderRef);
        } else {
            holderRef = (ViewHolder) convertView.getTag();
            returnView = convertView;
        }
        final POIResultData poi = items.get(position);

        holderRef.saleTypeView.setTypeData(poi.getSaleType());

        // Checkbox visibility follows editMode and its tick follows the static set, so a recycled
        // row does not keep the previous row's state.
        holderRef.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holderRef.checkBox.setChecked(selectedStoreIds.contains(poi.getStoreId()));
        
        Utility.displayImageChecked(context, holderRef.logoView, poi.getLogo(), R.drawable.loading_default_square_mid, imageOptions);
        holderRef.nameView.setText(poi.getName());
        String distanceString = poi.getDistance();
        String distanceStr = "";
        // Treats the distance as metres: 50 gives "<100m", 350.7 gives "350m" because the int cast
        // drops the fraction, 1234 gives "1.2km" through the "#.0" pattern, and a negative value
        // gives an empty string.
        try {
            float dis = Float.valueOf(distanceString);
            if (dis < 0) {
                distanceStr = "";
            } else if (dis < 100) {
                distanceStr = "<100m";
            } else if (dis < 1000) {
                distanceStr = (int) dis + "m";
            } else {
                distanceStr = distanceFormat.format(dis / 1000) + "km";
            }
        } catch (Exception e) {
        }

        // distanceStr is still empty here when the distance was null or not a number, because that
        // exception is caught and ignored.
        holderRef.distanceView.setText(distanceStr);
        holderRef.bankListView.setText(poi.getBankList());
        // The content block and the good text are reset on every bind, so nothing from a recycled
        // row remains in them.
        holderRef.contentView.setVisibility(View.GONE);
        holderRef.goodView.setText("");

        if(poi.isExpire()){
            holderRef.expiredIcon.setVisibility(View.VISIBLE);
        }else{
            holderRef.expiredIcon.setVisibility(View.GONE);
        }

        returnView.setBackgroundResource(R.drawable.list_selector);
        returnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode a tap flips the checkbox and the set together and reports the whole
                // set; it never opens the shop.
                if (editMode) {
                    if (holderRef.checkBox.isChecked()) {
                        holderRef.checkBox.setChecked(false);
                        selectedStoreIds.remove(poi.getStoreId());
                    } else {
                        holderRef.checkBox.setChecked(true);
                        selectedStoreIds.add(poi.getStoreId());
                    }
                    Log.i("mCallBack", "favora adapt moveIds" + selectedStoreIds.size());
                    selectionListener.onSelectionChanged(selectedStoreIds);
                } else {
                    // Outside edit mode an expired entry only shows a toast.
                    if(poi.isExpire()){
                        Toast.makeText(context, "该优惠已过期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    // NEW_TASK lets the start succeed even when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, ShopDetailActivity.class);
                    intent.putExtra("SHOP_LOG", poi.getLogo());
                    intent.putExtra("SHOP_ID", poi.getStoreId());
                    intent.putExtra("SHOP_NAME", poi.getName());
                    // The coordinates travel as one string, latitude then longitude, separated by
                    // a comma.
                    intent.putExtra("GPS_VALUE", poi.getLatitude() + "," + poi.getLongitude());
                    context.startActivity(intent);
                }
            }
        });

        // Replaces any checkbox listener left from earlier binds with one that does nothing;
        // selection changes go through the row click instead.
        holderRef.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        
        holderRef.deleteView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // On press, stops the parent list and its ancestors from intercepting the gesture
                // so a scroll or swipe does not swallow the tap on the delete button; returning
                // false lets the click listener still run.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        parent.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }
        });

        // The row leaves items only in onAnimationEnd, where the list is redrawn.
        holderRef.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.startActivityIfLoggedIn(context, null, new Intent());
                // A 200 ms slide; the listener set here replaces the one from any earlier delete
                // and binds the end actions to this row's poi.
                deleteAnimation.setDuration(200);
                deleteAnimation.setAnimationListener(new Animation.AnimationListener() {

                    // Closes the swiped-open row as the slide begins; the row's parent must be a
                    // SwipeListView for this cast to succeed.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ((SwipeListView) holderRef.itemView.getParent()).closeItem(returnView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        holderRef.recycled = false;
                        // Removes the entry from items by equality, then deletes the local store
                        // record, then asks the server to drop the same store id.
                        items.remove(poi);
                        CollectDao.getInstance(context).deleteStore(poi.getStoreId());
                        collectStore(poi.getStoreId());
                        notifyDataSetChanged();
                    }

                });
                holderRef.itemView.startAnimation(deleteAnimation);
            }
        });
        
        return returnView;
    }
    
    /**
     * Clear handler.
     */
    private Handler clearHandler = new Handler() {
        // Runs when a message reaches this handler and empties the selection whatever the message
        // holds.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            selectedStoreIds.clear();
        }
    };
    
    /**
     * Collect store.
     *
     * @param storeId the store id
     */
    public void collectStore(String storeId) {
        // Each call sends its own removal request, even while an earlier one is still running.
        String urlStr = AppConfig.getInstance(context).getCheapCollectDelUrl();
        // Request parameters are the app id and access token from AppConfig, the store id, and a
        // collectType of "0".
        HashMap<String, String> params = new HashMap<String, String>();
        String appId = AppConfig.getInstance(context).getAtlAppId();
        String accessToken = AppConfig.getInstance(context).getAtlToken();
        params.put("appId", appId);
        params.put("accessToken", accessToken);
        params.put("storeId", storeId);
        params.put("collectType", "0");
        // clearHandler is passed in so the task can post back to it; start() launches the request.
        AccountSyncTask favoriteTask = new AccountSyncTask(context, clearHandler, urlStr, params);
        favoriteTask.start();
    }

    /**
     * Sets the items.
     *
     * @param items the new items
     */
    public void setItems(ArrayList<POIResultData> items) {
        // Copies the references into the adapter's own list, so later changes to the caller's list
        // do not reach the rows until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    
    /**
     * Sets the edits the mode.
     *
     * @param editMode the new edits the mode
     */
    public void setEditMode(boolean editMode) {
        // Entering edit mode starts from an empty selection, while leaving it keeps the set; no
        // redraw happens here, so checkbox visibility changes only when rows are next bound.
        this.editMode = editMode;
        if (this.editMode) {
            selectedStoreIds.clear();
        }
    }
    
    /**
     * Select all.
     */
    public void selectAll() {
        // Rebuilds the set from every item; stores that share an id collapse into one entry, so
        // the set can be smaller than getCount.
        selectedStoreIds.clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                selectedStoreIds.add(items.get(i).getStoreId());
            }
            notifyDataSetChanged();
        }
        // The callback runs even when the list is empty, reporting an empty set.
        selectionListener.onSelectionChanged(selectedStoreIds);
    }
    
    /**
     * Clear selection.
     */
    public void clearSelection() {
        // Empties the selection, redraws so every checkbox unticks, and reports the empty set.
        selectedStoreIds.clear();
        notifyDataSetChanged();
        selectionListener.onSelectionChanged(selectedStoreIds);
    }

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {

        /** The item view. */
        public View itemView;
        
        /** The delete view. */
        public View deleteView;
        
        /**
         * Hidden on every bind in getView.
         */
        public View contentView;

        /** The item left view. */
        public View itemLeftView;
        
        /** The expired icon. */
        public ImageView expiredIcon;
        
        /** The check box. */
        private CheckBox checkBox;

        /** The logo view. */
        private ImageView logoView;
        
        /** The name view. */
        private TextView nameView;
        
        /** The distance view. */
        private TextView distanceView;
        
        /** The bank list view. */
        private TextView bankListView;
        
        /** The content text view. */
        private TextView contentTextView;
        
        /** The good view. */
        private TextView goodView;
        
        /** The sale type view. */
        private SaleTypeView saleTypeView;

        /** The recycled. */
        public boolean recycled = false;
    }
}
