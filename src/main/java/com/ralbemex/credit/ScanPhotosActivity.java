/*
 * Shows a full-screen pager over the saved supermarket photo records passed in the intent, titled
 * with each record's start and end dates, and lets the user delete the current one. onCreate reads
 * the list and starting page, builds the views and adapter, then jumps to that page, and each page
 * change rewrites the title. Deleting removes the record from the database, its image file and the
 * list, refreshes the adapter and sends the DATACHANGED_AUTHCODE broadcast. The screen closes once
 * no records are left.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralbemex.adapter.ScanPhotosPagerAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.SupermarketCollectDao;
import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.HackyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ScanPhotosActivity extends BaseActivity implements View.OnClickListener {

    ArrayList<SupermarketCollectData> photos;
    int currentPos;
    private View headerView, bottomView;
    private TextView titleView;
    private HackyViewPager photoPager;
    private ScanPhotosPagerAdapter photoAdapter;
    /**
     * Titles join the start and end dates in this pattern with "--" between them.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scanphotos);
        photos = getIntent().getParcelableArrayListExtra("collectDatas");
        // A missing or empty list shows a toast and returns before initViews, so the pager is
        // never set up.
        if (photos == null || photos.size() < 1) {
            showToastResId(R.string.friendly_error_toast);
            return;
        }
        // Defaults to the first page; initViews indexes photos with it for the first title, so it
        // must be within the list.
        currentPos = getIntent().getIntExtra("currentPos", 0);
        initViews();
        photoAdapter.setItems(photos);
        photoAdapter.notifyDataSetChanged();
        // Items are set before selecting the page so the requested position exists in the adapter.
        photoPager.setCurrentItem(currentPos);
    }

    public void initViews() {
        headerView = findViewById(R.id.scan_header);
        bottomView = findViewById(R.id.scan_bottom);
        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(dateFormat.format(photos.get(currentPos).getStartDate()) + "--" + dateFormat.format(photos.get(currentPos).getEndDate()));
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.scan_del).setOnClickListener(this);
        photoPager = (HackyViewPager) findViewById(R.id.photo_pager);
        photoPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        photoAdapter = new ScanPhotosPagerAdapter(this);
        photoAdapter.setPhotoTapListener(new ScanPhotosPagerAdapter.PhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y, int position) {

            }
        });
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(dateFormat.format(photos.get(position).getStartDate()) + "--" + dateFormat.format(photos.get(position).getEndDate()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        photoPager.setAdapter(photoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.scan_del:
                deleteCurrentPhoto();
                photoAdapter.setItems(photos);
                photoAdapter.notifyDataSetChanged();
                sendBroadcast(new Intent("DATACHANGED_AUTHCODE"));
                if (photoAdapter.getCount() < 1) {
                    finish();
                } else {
                    // Clamps to the last index in case the pager still points past the shrunken
                    // list: deleting index 2 of three leaves size 2, so pos becomes 1.
                    int pos = Math.min(photoPager.getCurrentItem(), photos.size() - 1);
                    titleView.setText(dateFormat.format(photos.get(pos).getStartDate()) + "--" + dateFormat.format(photos.get(pos).getEndDate()));
                }
                break;
        }
    }

    private void deleteCurrentPhoto() {
        // The current index is read here and again for remove below, so the database row, the
        // image file and the list entry all belong to the same record.
        SupermarketCollectData supermarketCollectData = photos.get(photoPager.getCurrentItem());
        SupermarketCollectDao.getInstance(this)
                .deleteById(supermarketCollectData.get_id());
        File mFile = new File(supermarketCollectData.getImgurl());
        if (mFile.exists()) {
            mFile.delete();
        }
        photos.remove(photoPager.getCurrentItem());
    }
}
