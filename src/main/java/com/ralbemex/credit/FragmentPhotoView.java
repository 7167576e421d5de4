/*
 * Shows a supermarket poster's images in a swipeable pager with a numbered seek bar and
 * previous/next arrows, and lets a tapped image be cropped and saved as a collected item. onCreate
 * takes the poster and supermarket from the fragment arguments and builds the URL list in the
 * poster's image order, so a pager position is also an index into the poster's image list. A tap
 * looks up the image in the image loader's disk cache and starts CropActivity with the tap point.
 * When the crop returns with result code 100, a collect record for the remembered image is written
 * through the DAO.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbemex.adapter.ImagePagerAdapter3;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.SupermarketCollectDao;
import com.ralbemex.data.PosterImageInfo;
import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.data.SupermarketPoster;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.HackyViewPager;
import com.ralbemex.ui.NumberSeekBar;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class FragmentPhotoView extends Fragment implements View.OnClickListener{
	private HackyViewPager photoPager;
	private ImagePagerAdapter3 photoAdapter;
	private LinearLayout dotsContainer;
	private List<String> imageUrls;
	private SupermarketPoster poster;
	private SupermarketData supermarket;
	private SupermarketCollectDao collectManager;
	private NumberSeekBar seekBar;
	private View emptyView,upEmptyView,contentView, previewButton,nextButton;
	private TextView emptyHint;
	private DiskCache diskCache;

	private final String tag = "FragmentPhotoView";

	private PosterImageInfo currentImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		poster = (SupermarketPoster) extras.getSerializable("supermarketPoster");
		supermarket = (SupermarketData) extras.getSerializable("supermarketData");
		// A missing poster is replaced by a default SupermarketPoster, whose image list then
		// drives the pager.
		if(poster==null){
			poster = new SupermarketPoster();
		}
		imageUrls = new ArrayList<String>();
		for(PosterImageInfo i: poster.getImageInfoList()){
			imageUrls.add(i.getImgUrl());
		}
		photoAdapter = new ImagePagerAdapter3(imageUrls,getActivity());
		diskCache = ImageLoader.getInstance().getDiskCache();
        collectManager = SupermarketCollectDao.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photoview, container, false);
		photoPager = (HackyViewPager)view.findViewById(R.id.photo_pager);
		dotsContainer = (LinearLayout)view.findViewById(R.id.dots_container);
		seekBar = (NumberSeekBar)view.findViewById(R.id.poster_numberseekbar);
		emptyView = view.findViewById(R.id.myfavor_nodata);
		upEmptyView = emptyView.findViewById(R.id.upfavorable_nodata);
		upEmptyView.setVisibility(View.GONE);
		emptyHint = (TextView)view.findViewById(R.id.nodata_hint);
		contentView = view.findViewById(R.id.photoview_content);
		previewButton = view.findViewById(R.id.preview);
		nextButton = view.findViewById(R.id.nextview);
		previewButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		setupSeekBar();
		// Sets the arrows for page 0, which is the page the pager shows first.
		updateArrows(0);
		photoPager.setAdapter(photoAdapter);
		photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
                // The pager and the seek bar listen to each other, so swiping moves the bar and
                // dragging the bar moves the pager.
                seekBar.setProgress(position);
                updateArrows(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		photoAdapter.setOnImageTapListener(new ImagePagerAdapter3.ImageTapListener() {
			@Override
			public void onTap(View imageView, float pX, float pY,final int position,float zoomedLevel) {
				// The image view's tag holds the disk-cache key of its image, used to find the
				// downloaded file.
				String key = imageView.getTag().toString();
				File file = diskCache.get(key);
				// The current time in milliseconds names the cropped output file inside the
				// supermarket's folder.
				String name = new Date().getTime()+".jpg";
				PhotoView pv = ((PhotoView)imageView);
				RectF rf = pv.getDisplayRect();
				File dir = supermarketDir(supermarket.getSupermarketId());
				if(file.exists() && dir != null){
					Intent cropintent = new Intent(getActivity(),CropActivity.class);
					cropintent.putExtra("iamge_uri", Uri.fromFile(diskCache.get(key)));
					cropintent.putExtra("scale", zoomedLevel);
					// pX and pY are the tap position as fractions of the displayed image
					// rectangle, turned here into view coordinates. With a rectangle of left 20
					// and width 500, pX 0.4 gives centerX 220.
					cropintent.putExtra("centerX", rf.width()*pX+rf.left);
					cropintent.putExtra("centerY", rf.height()*pY+rf.top);
					cropintent.putExtra("pX", pX);
					cropintent.putExtra("pY", pY);
					// supermarketDir returns null without mounted storage, and then no crop is
					// started.
					cropintent.putExtra("crop_image_uri", Uri.fromFile(new File(dir, name)));
					startActivityForResult(cropintent, 3);
					// Remembered so that onActivityResult can tie the saved crop to this poster
					// image.
					currentImage = poster.getImageInfoList().get(position);
				}
			}
		});
		// Without images, the empty view with its hint replaces the content.
		if(imageUrls.size()>0){
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			emptyHint.setText("暂无该超市的优惠信息");
		}
		return view;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the crop started on tap, and only result code 100 from it leads to a
        // saved record.
        if(requestCode==3&&resultCode==100){
            SupermarketCollectData scd = new SupermarketCollectData();
            scd.setImgurl(data.getStringExtra("crop_image_uri"));
            scd.setSupermarketid(supermarket.getSupermarketId());
            scd.setSupermarketName(supermarket.getSupermarketName());
            scd.setSupermarketLogo(supermarket.getLogoUrl());
            scd.setStartDate(poster.getStartDate());
            scd.setEndDate(poster.getEndDate());
            scd.setPosterid(poster.getPosterId());
            scd.setImageid(currentImage.getImgId());
            // The DAO's return value is only logged.
            long count = collectManager.insert(scd);
            Log.d(tag, "count = "+count);
        }
    }

    /**
	 * 设置相册的numberSeekbar，设置拖动和显示数字的监听
	 * */
	public void setupSeekBar(){
		// Progress runs from 0 to the last page index, matching pager positions one to one.
		seekBar.setMax(imageUrls.size()-1);
		seekBar.setTextSize(Utility.dpToPx(getActivity(), 10.0F));
		seekBar.setTextColor(Color.WHITE);
		seekBar.setTextPadding(10, 10, 10, 10);
		seekBar.setNumberOffset(0, 1);
        seekBar.setTextMargin(0, 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				photoPager.setCurrentItem(progress, true);
			}
		});
	}

    /**
     * Returns the folder collect/supermarket/<id> under external storage, creating it if needed,
     * or null when storage is not mounted.
     */
    public File supermarketDir(String categoryId) {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), "/collect/supermarket/" + categoryId);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

	/**
	 * Example with three images: page 0 shows only next, page 1 shows both and page 2 shows only
	 * previous. One image or none hides both arrows.
	 */
	private void updateArrows(int position){
		if(imageUrls.size()<=1){
			previewButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}else{
			if (position == 0) {
				previewButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
			} else if (position < imageUrls.size() - 1) {
				previewButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			} else {
				previewButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onClick(View view) {
    	int id = view.getId();
    	switch(id){
	    	case R.id.preview:
	    		// arrowScroll moves the pager one page in the given direction.
	    		photoPager.arrowScroll(View.FOCUS_LEFT);
	    		break;
	    	case R.id.nextview:
	    		photoPager.arrowScroll(View.FOCUS_RIGHT);
	    		break;
        	default:
        		break;
    	}
	}


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1:
                    break;
                default:
                    break;
            }
        };
    };
}
