/*
 * Runs the step-by-step questionnaire for card filtering: each page is an IntelligentFilterData,
 * keyed by page id in the static filterDataMap, and is shown as a fresh FragmentIntelligentFilter.
 * showFilterPage restores the stored selection or the default item before handing the data to the
 * fragment, and wires the fragment's submit, page-change and item-selected callbacks back into
 * this activity. Submitting moves along the fixed page chain in goToNextPage, or, in the modify
 * and result modes, saves or returns and closes. Touch positions and the progress bar's reported
 * position feed a star animation that flies from the tap to the bar, while progressForPage turns
 * each page's order into a percentage.
 */
package com.ralbemex.credit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.IntelligentFilterData;
import com.ralbemex.data.IntelligentFilterItemData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.IntelligentFilterView;
import com.ralbemex.ui.StepProgressBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OcIntelligentFilterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Shared static table of every page, rebuilt by initFilterData in each onCreate; its insertion
	 * order is the page order that progressForPage depends on.
	 */
	public final static LinkedHashMap<Integer, IntelligentFilterData> filterDataMap = new LinkedHashMap<Integer, IntelligentFilterData>();
	
	private StepProgressBar progressBar;
	private TextView titleView;
	private float progress;
	
	private FragmentManager fragmentManager;
	
	//当前第几步
	private int pageId;
	
	/**
	 * Passed on to the apply page in goToNextPage, and only when it is greater than 0.
	 */
	private int themeId;
	
	/**
	 * Comma-separated item ids that preselect the theme page when the activity runs for a result.
	 */
	private String initIds;
	
	private ApplyOcStepTwoData supplementData;
	
	/**
	 * Forwarded unchanged as the "relativeList" extra when the last page submits.
	 */
	private int relativeList;
	
	//点击我要申请的来源
	private String clickResource;
	
	//修改保存后通过EventBus发送
	private Integer parentId;
	
	/**
	 * Last ACTION_DOWN position recorded by dispatchTouchEvent; the star animation starts from a
	 * copy of it.
	 */
	private Point touchPoint = new Point(0, 0);
	/**
	 * Stays null until the progress bar reports its first layout, and playStarAnimation does
	 * nothing until then.
	 */
	private Point targetPoint;
	
	private RelativeLayout.LayoutParams starLayoutParams;
	private RelativeLayout rootLayout;
	/**
	 * Set by placeStar when a star is measured, and also read by the progress bar listener to
	 * centre the target point, so that listener uses whatever width the last measured star had.
	 */
	private int starWidth;
	private int starHeight;
	
	/**
	 * When true, the theme page returns the chosen ids to the caller with setResult instead of
	 * moving to the next page.
	 */
	private boolean startForResult;
	
	/**
	 * Used only for postDelayed when a finished star is removed; it is created with the activity,
	 * so its runnables run on the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Replaces every page definition with a new object, which also drops any selection flags set
	 * on the old objects by earlier runs.
	 */
	public static LinkedHashMap<Integer, IntelligentFilterData> initFilterData () {
		filterDataMap.clear();
		//第1步 主题
		IntelligentFilterData tempData = new IntelligentFilterData(
				"主题", 
				"多选", 
				"下一步", 
				null,
				"",
				2,
				true, 
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(11, "秒批卡"),
					new IntelligentFilterItemData(6, "高额卡"),
					new IntelligentFilterItemData(12, "新手卡"),
					new IntelligentFilterItemData(13, "热申卡"),
					new IntelligentFilterItemData(3, "商旅卡"),
					new IntelligentFilterItemData(4, "车主卡"),
					new IntelligentFilterItemData(2, "购物卡"),
					new IntelligentFilterItemData(8, "女人卡")
				},
				"oc_step1_theme",
				1000,
				true
		);
		// Each page is stored under its page id, and these ids are the same numbers used by
		// goToNextPage, the back stack names and the stored last page id.
		filterDataMap.put(1000, tempData);
		//第2步 学历
		tempData = new IntelligentFilterData(
				"学历", 
				null, 
				"下一步", 
				"部分银行不支持高中、中专以下学历",
				"",
				1,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "硕士", false, false, true),
					new IntelligentFilterItemData(2, "博士及以上", false, false, true),
					new IntelligentFilterItemData(3, "本科", true),
					new IntelligentFilterItemData(4, "大专"),
					new IntelligentFilterItemData(5, "高中、中专以下")
				},
				"oc_step1_degree",
				1020
		);
		filterDataMap.put(1020, tempData);
		//第3步 婚姻状态
		tempData = new IntelligentFilterData(
				"婚姻状态", 
				null, 
				"下一步", 
				"",
				"",
				1,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "未婚", true),
					new IntelligentFilterItemData(2, "已婚", false, false, true),
					new IntelligentFilterItemData(3, "其它")
				},
				"oc_step1_maritalStatus",
				1030
		);
		filterDataMap.put(1030, tempData);
		//第4步 单位性质
		tempData = new IntelligentFilterData(
				"单位性质", 
				null, 
				"下一步", 
				null,
				"",
				2,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "机关/事业", true, false, true),
					new IntelligentFilterItemData(2, "国有", false, false, true),
					new IntelligentFilterItemData(3, "股份制"),
					new IntelligentFilterItemData(4, "外商独资", false, false, true),
					new IntelligentFilterItemData(5, "中外合作企业"),
					new IntelligentFilterItemData(6, "私营/集体"),
					new IntelligentFilterItemData(7, "个体")
				},
				"oc_step1_natureOfUnit",
				1040
		);
		filterDataMap.put(1040, tempData);
		//第5步 行业性质
		tempData = new IntelligentFilterData(
				"行业性质", 
				null, 
				"下一步", 
				null,
				"",
				3,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "金融业", true),
					new IntelligentFilterItemData(2, "IT通讯"),
					new IntelligentFilterItemData(3, "服务业"),
					new IntelligentFilterItemData(4, "制造业"),
					new IntelligentFilterItemData(5, "建筑/地产"),
					new IntelligentFilterItemData(6, "商贸/零售"),
					new IntelligentFilterItemData(7, "运输/物流"),
					new IntelligentFilterItemData(8, "法律/咨询"),
					new IntelligentFilterItemData(9, "教育/科研", false, false, true),
					new IntelligentFilterItemData(10, "医疗/卫生", false, false, true),
					new IntelligentFilterItemData(11, "机关/团体"),
					new IntelligentFilterItemData(12, "体育/娱乐"),
					new IntelligentFilterItemData(13, "旅游/酒店/餐饮"),
					new IntelligentFilterItemData(14, "其它")
				},
				"oc_step1_natureOfBusiness",
				1050
		);
		filterDataMap.put(1050, tempData);
		//第6步 职务
		tempData = new IntelligentFilterData(
				"职务", 
				null, 
				"下一步", 
				null,
				"",
				1,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "一般员工", true),
					new IntelligentFilterItemData(2, "部门经理/处级", false, false, true),
					new IntelligentFilterItemData(3, "总经理/局级以上", false, false, true),
					new IntelligentFilterItemData(4, "主管/科级")
				},
				"oc_step1_post",
				1060
		);
		filterDataMap.put(1060, tempData);
		//第7步 任职时间
		tempData = new IntelligentFilterData(
				"任职时间", 
				null, 
				"下一步", 
				null,
				"",
				2,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "1年以下"),
					new IntelligentFilterItemData(2, "1年"),
					new IntelligentFilterItemData(3, "2年"),
					new IntelligentFilterItemData(4, "3年", true),
					new IntelligentFilterItemData(5, "4年", false, false, true),
					new IntelligentFilterItemData(6, "5年及以上", false, false, true)
				},
				"oc_step1_timeInJob",
				1070
		);
		filterDataMap.put(1070, tempData);
		//第8步 居住状况
		tempData = new IntelligentFilterData(
				"现住宅情况", 
				null, 
				"下一步", 
				null,
				"",
				1,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "自购有贷款房", true, false, true),
					new IntelligentFilterItemData(2, "自有无贷款房", false, false, true),
					new IntelligentFilterItemData(3, "租用"),
					new IntelligentFilterItemData(4, "与父母同住"),
					new IntelligentFilterItemData(5, "其它")
				},
				"oc_step1_residenceStatus",
				1080
		);
		filterDataMap.put(1080, tempData);
		//第9步 邮寄地址
		tempData = new IntelligentFilterData(
				"邮寄地址", 
				null, 
				"下一步", 
				"寄卡地址选单位，成功申卡帮助大",
				"",
				1,
				false,
				new IntelligentFilterItemData[]{
					new IntelligentFilterItemData(1, "单位地址", true),
					new IntelligentFilterItemData(2, "现居住地址")
				},
				"oc_step1_postAddress",
				1090
		);
		filterDataMap.put(1090, tempData);
		return filterDataMap;
	}
	
	/**
	 * Despite its name, maps each page id to its progress percentage; it is filled on the first
	 * call to progressForPage and reused after that.
	 */
	public Map<Integer, Integer> selectedMap = new HashMap<Integer, Integer>();
	
	//按页面顺序把100平均分配为各页的进度
	private float progressForPage (int page) {
		// With nine pages, average = 100 / 8 = 12.5, so the pages get 0, 12, 25, 37, 50, 62, 75,
		// 87 and 100 in insertion order (1000 gets 0, 1020 gets 12, 1090 gets 100), with each
		// value cut down to an int by the cast.
		if (selectedMap.isEmpty() && !filterDataMap.isEmpty()) {
			float average = 100.0F / (filterDataMap.size() - 1);
			Iterator<Integer> iterator = filterDataMap.keySet().iterator();
			int i = 0;
			while (iterator.hasNext() && i <= filterDataMap.size()) {
				Integer key = iterator.next();
				
				selectedMap.put(key, (int)(average * i));
				
				i ++;
			}
		}
		// page must be a key of filterDataMap, because the Integer looked up here is unboxed into
		// the float result.
		return selectedMap.get(page);
	}
	
	private boolean modify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.activity_intelligent_filter, null);
		setContentView(rootLayout);
		starLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		initFilterData();
		
		// Intent extras choose the mode: "modify" edits one page and saves,
		// "startActivityForResult" picks values for the caller, and otherwise the full flow runs,
		// starting by default from page 1020.
		modify = getIntent().getBooleanExtra("modify", false);
		pageId = getIntent().getIntExtra("pageId", 1020);
		// The id is read from the extra named "pardId", with 1 as the default.
		parentId = getIntent().getIntExtra("pardId", 1);
		themeId = getIntent().getIntExtra("themeId", 0);
		initIds = getIntent().getStringExtra("initIds");
		clickResource = getIntent().getStringExtra("click_resource");
		supplementData = (ApplyOcStepTwoData) getIntent().getSerializableExtra("needSuppleData");
		startForResult = getIntent().getBooleanExtra("startActivityForResult", false);
		relativeList = getIntent().getIntExtra("relativeList", 0);

		fragmentManager = getSupportFragmentManager();
		initViews();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded before the event is dispatched, so the position is already stored when a
			// child view's click leads to playStarAnimation.
			int touchX = (int) ev.getX();
			int touchY = (int) ev.getY();
			touchPoint.set(touchX, touchY);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	
	private void initViews () {
		titleView = (TextView) findViewById(R.id.header_title);
		
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.header_right);
		tv.setVisibility(View.VISIBLE);
		tv.setText(getResources().getString(R.string.close));
		tv.setOnClickListener(this);
		
		progressBar = (StepProgressBar) findViewById(R.id.step_progressbar);
		progressBar.setOnLayoutListener(new StepProgressBar.OnLayoutListener() {
			@Override
			public void onLayout(Point position) {
				// The target is the bar's reported position shifted left by half a star width, so
				// the star's centre lands on that x.
				if(targetPoint == null) {
					targetPoint = new Point();
				}
				targetPoint.set(position.x - starWidth / 2, position.y);
			}
		});
		
		setupProgressLayoutListener();
		
		int lastPageId = AppConfig.getInstance(this).getOcLastPageId();
		// In both single-page modes the progress bar is hidden and only the button text differs;
		// the chosen page is shown without a back stack entry, so back closes the activity.
		if (modify) {
			progressBar.setVisibility(View.GONE);
			filterDataMap.get(pageId).setBtnText(getResources().getString(R.string.save));
			showFilterPage(pageId, false);
		} else if (startForResult) {
			progressBar.setVisibility(View.GONE);
			filterDataMap.get(pageId).setBtnText(getResources().getString(R.string.sure));
			showFilterPage(pageId, false);
		} else if (lastPageId > 1020) {
			showFilterPage(lastPageId, false);
			int progressValue = (int) progressForPage(lastPageId);
			progressBar.setInitialProgress(progressValue);
		} else {
			showFilterPage(1020, false);
			int progressValue = (int) progressForPage(1020);
			progressBar.setInitialProgress(progressValue);
		}
	}

	private void setupProgressLayoutListener() {
		final Drawable background = progressBar.getBackground();
		if(background != null) {
			progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Keeps the background's aspect ratio: a bar measured 600 px wide with a
						// 300 x 40 drawable gets a height of 600 * 40 / 300 = 80.
						final int height = progressBar.getMeasuredWidth() * background.getIntrinsicHeight() / background.getIntrinsicWidth();
						final ViewGroup.LayoutParams layoutparams = progressBar.getLayoutParams();
						layoutparams.height = height;
						progressBar.setLayoutParams(layoutparams);
						// Removed after the first call so the height is set once and does not run
						// again on every later layout.
						progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
			});	
		}
	}
	
	private void showFilterPage (int page, boolean addToBackStack) {
		FragmentTransaction transaction;
		transaction = fragmentManager.beginTransaction();
		FragmentIntelligentFilter fragment = new FragmentIntelligentFilter();
		Bundle bundle = new Bundle();
		// Only pages reached through goToNextPage get a back stack entry, named by the page id,
		// along with slide animations; popping it restores the previous page.
		if (addToBackStack) {
			//Fragment加入到回退栈中
			transaction.addToBackStack(page + "");
			transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		IntelligentFilterData data = filterDataMap.get(page);
		// The stored value is a comma-separated id list saved under the page's property name; an
		// empty value means nothing was saved, so the page's default item is marked instead.
		String configSelected = AppConfig.getInstance(this).getOpenCardValue(data.getPropertyName(), "");
		if(!TextUtils.isEmpty(configSelected)) {
			data.setSelecteds(configSelected);
			restoreSelections(data);
		} else {
			applyDefaultSelection(data);	
		}
		
		// Tests the page the activity was started with (the pageId field), not the page being
		// shown; restoreSelections only ever sets flags, so items already marked from the stored
		// value stay marked too.
		if (startForResult && pageId == 1000 && !TextUtils.isEmpty(initIds)) {
			data.setSelecteds(initIds);
			restoreSelections(data);
		}
		
		bundle.putSerializable("filterData", data);
		bundle.putBoolean("modify", modify);
		fragment.setArguments(bundle);
		fragment.setSubmitListener(new FragmentIntelligentFilter.SubmitListener() {
			@Override
			public void onSubmit(int page, String ids) {
				// Submission routes by mode: the theme page in result mode returns the ids string
				// as "themeId", modify mode announces the save and closes, and any other
				// submission advances the chain.
				if (startForResult && page == 1000) {
					Intent intent = new Intent();
					intent.putExtra("themeId", ids);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (modify) {
					if (parentId != null) {
						// Subscribers receive the parent id boxed as an Integer, which tells them
						// which entry was saved.
						EventBus.getDefault().post(new Integer(parentId));	
					}
					finish();
				} else {
					goToNextPage(page); 
				}
			}
		});
		fragment.setPageListener(new FragmentIntelligentFilter.PageChangeListener() {
			@Override
			public void onPageChanged(int page) {
				titleView.setText(filterDataMap.get(page).getTitle());
				progress = progressForPage(page);
				// Calls setProgress only when the page's percentage differs from the bar's current
				// value.
				if (progress != progressBar.getProgress()) {
					progressBar.setProgress((int)progress);
				}
			}
		});
		fragment.setStarListener(new IntelligentFilterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(IntelligentFilterItemData item) {
				// ValueAnimator and View.setX/setY need Honeycomb, so older devices get the
				// selection without the star.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					playStarAnimation();
				}
			}
		});
		transaction.replace(R.id.intelligent_content, fragment);
		transaction.commit();
	}  
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void playStarAnimation() {   
    	// targetPoint is null until the progress bar has laid out, and in that case no star is
    	// drawn.
    	if (touchPoint == null || targetPoint == null) {
    		return;
    	}
    	// No star is drawn when the tap lands exactly on the target position.
    	if (touchPoint.x != targetPoint.x || touchPoint.y != targetPoint.y) {
    		final ImageView view = new ImageView(this);   
        	// Works on a copy so that placeStar's centring shift does not change touchPoint.
        	final Point start = new Point(touchPoint.x, touchPoint.y);
            placeStar(view, start);   
            
            ValueAnimator valueAnimator = new ValueAnimator();   
            // The star flies for 800 ms with a linear interpolator, so the fraction passed to the
            // evaluator grows evenly with time.
            valueAnimator.setDuration(800);   
            valueAnimator.setObjectValues(start, targetPoint);   
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setEvaluator(new TypeEvaluator<Point>() {   
                public Point evaluate(float fraction, Point startValue, Point endValue) {   
                    return interpolatePoint(fraction, startValue, endValue);
                }   
  
                //x方向匀速，y方向按三次方加速
                public Point interpolatePoint(float fraction, Point startValue, Point endValue) {   
                    Point point = new Point();
                    // Offsets and positions come from targetPoint and the captured start. For
                    // start (100, 500) and target (300, 50) at fraction 0.5: x = 200 * 0.5 + 100 =
                    // 200 and y = 500 + (-450) * 0.125 = 443.75, cast to 443, so the star moves
                    // mostly sideways first and drops late.
                    int xOffset = targetPoint.x - startValue.x;
                    int yOffset = targetPoint.y - startValue.y;
                    point.x = (int) (xOffset * fraction + start.x);
                    point.y = (int) (start.y + yOffset * fraction * fraction * fraction);
                   
                    return point;   
                }   
            });   
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {   
                @Override   
                public void onAnimationUpdate(ValueAnimator animation) {   
                    Point variablePoint = (Point) animation.getAnimatedValue();   
                    view.setX(variablePoint.x);
                    view.setY(variablePoint.y);
                }   
            }); 
            valueAnimator.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					// The star stays at the target for 300 ms after the animation ends before it
					// is removed from the root layout.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							rootLayout.removeView(view);
						}
					}, 300);
				}
            });
            valueAnimator.start();
    	}
       
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void placeStar(final ImageView view, Point currentPoint) {   
    	view.setImageResource(R.drawable.star);   
    	view.setLayoutParams(starLayoutParams);
    	// Measuring with UNSPECIFIED gives the drawable's natural size, which is needed both to
    	// centre the star here and to centre the target point.
    	view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        starWidth = view.getMeasuredWidth();  
        starHeight = view.getMeasuredHeight();
        // Shifts the passed point in place so the star's centre, not its top-left corner, sits on
        // the touch position, and the animation then starts from that shifted point.
        currentPoint.x -= starWidth / 2 ;
        currentPoint.y -= starHeight / 2;
        rootLayout.addView(view);  
        view.setX(currentPoint.x);
        view.setY(currentPoint.y);
    }  
	
	private void restoreSelections (IntelligentFilterData data) {
		if (data == null || !Utility.isNonEmpty(data.getItemDataList())) {
			return;
		}
		// Each token is compared as text with each item's id, so "11,3" on the theme page marks
		// the items with ids 11 and 3; tokens that match no id are ignored.
		String[] selections = data.getSelecteds().split(",");
		if (selections != null && selections.length > 0) {
			for (int i = 0; i < data.getItemDataList().size(); i ++) {
				for (int j = 0; j < selections.length; j ++) {
					if (String.valueOf(data.getItemDataList().get(i).getItemId()).equals(selections[j])) {
						data.getItemDataList().get(i).setIsSelected(true);
						break;
					}
				}
			}
		}
	}
	
	private void applyDefaultSelection (IntelligentFilterData data) {
		if (data == null || !Utility.isNonEmpty(data.getItemDataList())) {
			return;
		}
		// Marks only the first item flagged as default and then stops, so at most one item is
		// preselected.
		for (int i = 0; i < data.getItemDataList().size(); i ++) {
			if (data.getItemDataList().get(i).isDefaultSelected()) {
				data.getItemDataList().get(i).setIsSelected(true);
				break;
			}
		}
	}
	
	public void goToNextPage (int currentPage) {
		// Page order is fixed by this switch; the last page, 1090, leaves the questionnaire by
		// opening the apply page with the supplement data, the verify origin and any theme id.
		switch (currentPage) {
		case 1000:
			showFilterPage(1010, true);
			break;
		case 1010:
			showFilterPage(1020, true);
			break;
		case 1020:
			showFilterPage(1030, true);
			break;
		case 1030:
			showFilterPage(1040, true);
			break;
		case 1040:
			showFilterPage(1050, true);
			break;
		case 1050:
			showFilterPage(1060, true);
			break;
		case 1060:
			showFilterPage(1070, true);
			break;
		case 1070:
			showFilterPage(1080, true);
			break;
		case 1080:
			showFilterPage(1090, true);
			break;
		case 1090:
			Intent intent = new Intent();
			// Both branches set the same target class and extras.
			if("cardlist".equals(clickResource)){
				intent.setClass(this, ApplyDataBaseActivity.class);
				intent.putExtra("needSuppleData", supplementData);
				intent.putExtra("fromPage", ApplyDataSupplementActivity.FROM_PAGE_VERIFY);
				if (themeId > 0) {
					intent.putExtra("themeId", themeId);
				}
			}else {
				intent.setClass(this, ApplyDataBaseActivity.class);
				intent.putExtra("needSuppleData", supplementData);
				intent.putExtra("fromPage", ApplyDataSupplementActivity.FROM_PAGE_VERIFY);
				if (themeId > 0) {
					intent.putExtra("themeId", themeId);
				}
			}
			intent.putExtra("relativeList", relativeList);
			startActivity(intent);
			// Stores 1900 as the last page id only when the stored value is lower, so the value
			// never goes down; OcIntroActivity treats values of 1900 or more as a finished
			// questionnaire.
			if(1900 > AppConfig.getInstance(OcIntelligentFilterActivity.this).getOcLastPageId()){
				AppConfig.getInstance(OcIntelligentFilterActivity.this).setOcLastPageId(1900);
			}
			finish();
			break;
		}
	}

	@Override
	protected void onStop() {
	
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			handleBack();
			break;
		case R.id.header_right:
			finish();
			break;
		}
	}
	
	private void handleBack () {
		// Pops to the previous page while any back stack entry exists, and closes the activity on
		// the first page.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		} else {
			finish();
		}
	}
}
