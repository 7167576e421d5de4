/*
 * Shows the simplified card-application screen: a list whose header holds a city selector, a bank
 * grid, record and activation entries and a new-apply dot, and whose rows are hot cards. A
 * pull-to-refresh runs two HTTP requests: the bank index for the current city and a card rating
 * list. Each onResume also starts a request thread whose results, like the HTTP errors, come back
 * to mHandler as message codes. A broadcast receiver and EventBus, registered in onCreate, react
 * to city changes and new-apply notices, reload banks, and start the open-card flow, which picks
 * an activity from progress saved in AppConfig. Because onCreate fills mAllBanks before
 * onCreateView hands it to the adapter, the grid has entries before the first response arrives.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.BankAdapter;
import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardIndexData;
import com.ralbemex.data.ApplyCardStrengthRatingData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.ArticleEventData;
import com.ralbemex.data.CommBankData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.OpenCardEventData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 申卡简版界面
 */
public class FragmentApplyCardSimple extends Fragment implements View.OnClickListener, MainActivity.TabRefreshListener, XListView.XListViewListener{

	private TextView mCityView;
	private InnerGridView mBankGrid;
	private BankAdapter mBankAdapter;
	private ExclusiveCardAdapter mCardAdapter;
	private View mHotCardView;
    private View applyNewPoint;

	/**
	 * Banks for the header grid: three fixed banks plus an "all banks" cell at first, replaced by
	 * the handler when a non-empty list arrives.
	 */
	private ArrayList<CommBankData> mAllBanks;
	/**
	 * Filled by initStaticData with eight quick-category entries.
	 */
	private ArrayList<MainQuickData> commonQuickApply;
	private DisplayImageOptions options;
	/**
	 * Static, so shared by every instance; when true, startIntelligentFlow opens the exclusive
	 * list and skips the intro and open-card steps.
	 */
	public static boolean exclusiveListEnabled=false;
	private ApplyCardActionReceiver mReceiver;
	
	private XListView listView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The receiver is registered on the activity here and unregistered in onDestroy; the
        // EventBus registration below is undone in onDetach.
        mReceiver=new ApplyCardActionReceiver();
        IntentFilter filter=new IntentFilter();
		filter.addAction("com.ralbemex.BC_CHANGECITY");
        filter.addAction("have_new_apply");
        filter.addAction("com.huishuak.credit.action.BC_GOTO_INTELLIGENT");
		getActivity().registerReceiver(mReceiver,filter);
        EventBus.getDefault().register(this);
		mAllBanks=new ArrayList<CommBankData>();
		commonQuickApply=new ArrayList<MainQuickData>();
        // Must follow both list creations, since initStaticData appends to mAllBanks and
        // commonQuickApply.
        initStaticData();

        // One placeholder serves loading, failure and empty URIs; RGB_565 stores 2 bytes per pixel
        // instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_default_square_mid)
                .showImageOnFail(R.drawable.loading_default_square_mid)
                .showImageForEmptyUri(R.drawable.loading_default_square_mid).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
	public void onResume(){
		super.onResume();
        // Re-checked on every resume because the record list click clears the saved flag and the
        // broadcast sets it while the screen may be hidden.
        if(AppConfig.getInstance(getActivity()).getOpenCardFlag("have_new_apply")){
            applyNewPoint.setVisibility(View.VISIBLE);
        }else{
            applyNewPoint.setVisibility(View.GONE);
        }
		requestIndexData();
	}
	/**
	 * Receives results from ApplyCardRequestThread and the error messages posted by the HTTP
	 * callbacks.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
            // Once the fragment is detached getActivity() returns null, so late messages are
            // dropped before touching views.
            if(!isAdded()){
                return;
            }
			super.handleMessage(msg);
			// Every message code ends the refresh indicator, whether it carries data or an error.
			listView.stopRefresh();
			switch (msg.what) {
				case 1048576:
					Toast.makeText(getActivity(),R.string.friendly_error_toast, Toast.LENGTH_SHORT).show();
					break;
				case 1048581:
					ArrayList<CommBankData> tmpBanks=(ArrayList<CommBankData>) msg.obj;
					// An empty list keeps the current banks; otherwise they are replaced and the
					// "all banks" cell is appended last, so 5 received banks become 6 cells.
					if(tmpBanks.size()>0){
						mAllBanks.clear();
						mAllBanks.addAll(tmpBanks);
						addAllBanksItem();
						mBankAdapter.setBanks(mAllBanks);
						mBankAdapter.notifyDataSetChanged();
					}
					break;
                case 1048582:
                    ArrayList<ApplyOcStepTwoData> applySupplementList=(ArrayList<ApplyOcStepTwoData>) msg.obj;
                    // Only the static list on OpenCardExclusiveListActivity gets the deserialized
                    // fallback when the result is null; the adapter receives the list as it came.
                    ArrayList<ApplyOcStepTwoData> exclusiveList = applySupplementList;
                    if(exclusiveList == null){
                        exclusiveList = (ArrayList<ApplyOcStepTwoData>)Utility.deserializeList(getActivity(), "supplement_serialize_data");
                    }
                    OpenCardExclusiveListActivity.applySupplementList = exclusiveList;
                    mCardAdapter.setBankList(applySupplementList);
                    break;
				default:
					break;
			}
		}
	};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.applycard_simple_fragment, null);
        initViews(view);
		listView.stopRefresh();

		listView.startRefresh();
        return view;
    }
    private void initViews(View view) {
		listView= (XListView) view.findViewById(R.id.applycard_main);
		listView.setXListViewListener(this);
		mCityView=(TextView) view.findViewById(R.id.applycard_header_city);
		mCityView.setOnClickListener(this);
		GpsConfig gpsConfig= GpsConfig.getInstance(getActivity());
		// Falls back to a fixed default city label when GPS has no city name.
		if(!TextUtils.isEmpty(gpsConfig.getCityName())){
			mCityView.setText(GpsConfig.getInstance(getActivity()).getCityName());
		}else{
			mCityView.setText("北京");
		}
		view.findViewById(R.id.applycard_header_process).setOnClickListener(this);

        View headerView=LayoutInflater.from(view.getContext()).inflate(R.layout.applycard_simple_header, null);
        mBankGrid=(InnerGridView) headerView.findViewById(R.id.applycard_banklist);
        mBankAdapter=new BankAdapter(getActivity());
        mBankGrid.setAdapter(mBankAdapter);
        mBankAdapter.setBanks(mAllBanks);
        mBankAdapter.notifyDataSetChanged();

        headerView.findViewById(R.id.opencard_record).setOnClickListener(this);
        headerView.findViewById(R.id.opencard_activate).setOnClickListener(this);
        mHotCardView=headerView.findViewById(R.id.hotCard);
        applyNewPoint=headerView.findViewById(R.id.new_apply_point);
        if(AppConfig.getInstance(getActivity()).getOpenCardFlag("have_new_apply")){
            applyNewPoint.setVisibility(View.VISIBLE);
        }else{
            applyNewPoint.setVisibility(View.GONE);
        }

        // The header is added before setAdapter, which older ListView versions require for headers
        // to appear.
        listView.addHeaderView(headerView);
        mCardAdapter=new ExclusiveCardAdapter(getActivity());
        mCardAdapter.setRelativeList(3);
        listView.setAdapter(mCardAdapter);

	}


    private void loadCityBanks(){
		String cityId= GpsConfig.getInstance(getActivity()).getCityCode();
		// Without a saved city code the fixed code "010" is sent instead.
		if(TextUtils.isEmpty(cityId)){
			cityId="010";
		}
		loadBankList(cityId);
	}
    private void loadBankList(String cityid){
    	String url=AppConfig.getInstance(getActivity()).getCardApplyIndexUrl();
    	HashMap<String, String> map= CommonParams.buildCommonParams(getActivity());
    	map.put("cityid", cityid);
        String atlUserBank=AppConfig.getInstance(getActivity()).getAtlUserBank();
        // The saved bank ids are separated by '#' and sent comma-separated, e.g. "21#13" becomes
        // "21,13"; these parameters travel as request headers.
        map.put("ibankids", atlUserBank.replaceAll("#",","));
        new BaseRequest.Builder().setUrl(url)
                .setHeaders(map).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj=R.string.friendly_error_toast;
                mHandler.sendMessage(msg);
                listView.stopRefresh();
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                // Success is handled directly in the callback instead of through mHandler, so the
                // bank grid is updated without the handler's non-empty check.
                parseBankList(response);
                listView.stopRefresh();
            }

            @Override
            public void onFailure(String errcode) {
                Message msg = Message.obtain();
                // A timeout error code chooses a different string resource as the message object;
                // both paths post the same error code.
                if(!TextUtils.isEmpty(errcode)&& "ConnectTimeoutException".equals(errcode)){
                    msg.obj=R.string.access_time_out;
                }else{
                    msg.obj=R.string.friendly_error_toast;
                }
                msg.what = 1048576;
                mHandler.sendMessage(msg);
                listView.stopRefresh();
            }
        });
    }
    /**
     * Builds a new list from the response's "data" object, appends the "all banks" cell and gives
     * it to the adapter; mAllBanks is left unchanged on this path.
     */
    private void parseBankList(JSONObject children){
        String dataStr=Utility.getJsonString(children, "data");
        List<CommBankData> banklist=new ArrayList<CommBankData>();
        ApplyCardIndexData applyCardIndexData=JSON.parseObject(dataStr, ApplyCardIndexData.class);
        if(applyCardIndexData!=null){
            banklist.addAll(applyCardIndexData.getBankList());
            banklist.add(createAllBanksItem());
            mBankAdapter.setBanks(banklist);
        }
    }
    /**
     * An empty bank id marks the "all banks" pseudo-entry; addAllBanksItem builds the same entry
     * straight into mAllBanks.
     */
    private CommBankData createAllBanksItem(){
        CommBankData data=new CommBankData();
        data.setBankName("全部银行");
        data.setBankId("");
        return data;
    }
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		// Every target below is started with FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
			case R.id.applycard_header_city:
				intent.setClass(getActivity(), CityPickerActivity.class);
				getActivity().startActivity(intent);
				break;

			case R.id.applycard_header_process:
				intent.setClass(getActivity(), ApplyCardInformationActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.opencard_record:
				intent.setClass(getActivity(), ApplyCardRecordListActivity.class);
				startActivity(intent);
                // Opening the record list clears the saved flag and hides the dot, so the next
                // onResume keeps it hidden.
                AppConfig.getInstance(getActivity()).setHaveNewApply(false);
                applyNewPoint.setVisibility(View.GONE);
				break;
			case R.id.opencard_activate:
                intent.setClass(getActivity(), BankServerActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
    /**
     * Decides in order: the exclusive list when enabled, then the intro page until
     * "oc_step1_intro_page" is "true", then startOpenCardFlow; each target gets source id 1.
     */
    private void startIntelligentFlow(){
        Intent intent=new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(OcStartActivity.sourceIdKey, 1);
        String  isfirst = AppConfig.getInstance(getActivity()).getOpenCardValue("oc_step1_intro_page","");
        if(openExclusiveListIfEnabled(intent)){
            return;
        }
        if(!"true".equals(isfirst)){
            intent.setClass(getActivity(),OcIntroActivity.class);
            startActivity(intent);
            return;
        }

        startOpenCardFlow(intent);

    }
    private boolean openExclusiveListIfEnabled(Intent intent){
        if(exclusiveListEnabled){
            intent.setClass(getActivity(),OpenCardExclusiveListActivity.class);
            startActivity(intent);
        }
        return exclusiveListEnabled;
    }
    /**
     * Routes by saved progress: OcStartActivity until step one is marked finished, the supplement
     * screens when the last page id is at least 1900 (e.g. 2003), otherwise
     * OcIntelligentFilterActivity.
     */
    public void startOpenCardFlow(Intent intent){
        int lastPageId=AppConfig.getInstance(getActivity()).getOcLastPageId();
        String firstOcStep1Finished=AppConfig.getInstance(getActivity()).getOpenCardValue("oc_step1_exibankFinished","");
        if(!"true".equals(firstOcStep1Finished)){
            intent.setClass(getActivity(),OcStartActivity.class);
            getActivity().startActivity(intent);
            return;
        }

        if(lastPageId >= 1900){
            startSupplementActivity(intent);
            return;
        }
        intent.setClass(getActivity(), OcIntelligentFilterActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * A step-two page of -1 keeps ApplyDataBaseActivity; 2004 is handled separately; any other
     * page is looked up in the map, e.g. 2002 gives ApplyDataWorkActivity, while 2005 gives null
     * and nothing is started.
     */
    private void startSupplementActivity(Intent intent){
        Class toCls = ApplyDataBaseActivity.class;
        // last visited step-two page id -> activity to resume
        HashMap<Integer,Class> classHashMap = new HashMap<Integer,Class>();
        classHashMap.put(2001, ApplyDataDetailActivity.class);
        classHashMap.put(2002, ApplyDataWorkActivity.class);
        classHashMap.put(2003, ApplyDataContactsActivity.class);


        int lastPage = AppConfig.getInstance(getActivity()).getOcStep2PageNumber();
        // Looks up the step-two entry saved under bank id "0".
        ApplyOcStepTwoData applySupplementData=findBankStepData("0");

        if(lastPage != -1){
            if(lastPage == 2004){
                // 极速信用卡下没有需要验证的卡时，跳转到极速信用卡list页面
                if(applySupplementData!=null && !applySupplementData.getNum().equals("0")) {
                    toCls = ApplyDataSupplementActivity.class;
                    intent.putExtra("needSuppleData",applySupplementData);

                    Log.i("needSuppleData", "OpenCardExclusiveListAdapter=needSuppleData===" + applySupplementData.toString());
                }else{
                    toCls = OpenCardExclusiveListActivity.class;
                }
            }else{
                toCls = classHashMap.get(lastPage);
            }
        }

		if(toCls!=null){
			intent.setClass(getActivity(), toCls);
            if(applySupplementData!=null){
                intent.putExtra("needSuppleData",applySupplementData);
            }
            intent.putExtra("needSuppleData",applySupplementData);
            // Every target receives the same fromPage value, taken from
            // ApplyDataSupplementActivity.
            intent.putExtra("fromPage",ApplyDataSupplementActivity.FROM_PAGE_EXTRA);

			Log.i("fromPage", "OpenCardExclusiveListAdapter=="+	ApplyDataSupplementActivity.FROM_PAGE_VERIFY);
			getActivity().startActivity(intent);
		}

    }

    /**
     * Returns null when the saved list is null or empty or the id is empty; otherwise it scans the
     * whole list and keeps the last entry whose bank id equals the argument.
     */
    public ApplyOcStepTwoData findBankStepData(String bankId){

        ApplyOcStepTwoData stepData=null;
        ArrayList<ApplyOcStepTwoData> cartdlist = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(getActivity(), AppConfig.getInstance(getActivity()).getSupplementSerializeData());

        if(!Utility.isNonEmpty(cartdlist) || TextUtils.isEmpty(bankId)){
            return stepData;
        }
        Log.i("bankId",bankId);

        for (ApplyOcStepTwoData temp :cartdlist){
            if(bankId.equals(temp.getBankId())){
                stepData = temp;
            }
        }
        return stepData;
    }

    /**
     * Sends empty parameters; the thread reports back through mHandler with the message codes
     * handled there.
     */
    private void requestIndexData() {
        String url = AppConfig.getInstance(getActivity()).getApplyCreditFieldUrl();
        HashMap<String,String> params = new HashMap<String,String>();
        ApplyCardRequestThread requestThread =
                new ApplyCardRequestThread(getActivity(), mHandler,
                        url, params);
        requestThread.start();
    }

    private class ApplyCardActionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null){
                return;
            }
            // A city change updates the label and starts a refresh so banks and cards reload for
            // the new city.
            if("com.ralbemex.BC_CHANGECITY".equals(intent.getAction())){
                mCityView.setText(GpsConfig.getInstance(getActivity()).getCityName());
                listView.startRefresh();

            }else
            if("have_new_apply".equals(intent.getAction())){
                // Saving the flag keeps the dot visible across later onResume checks until the
                // record list is opened.
                AppConfig.getInstance(getActivity()).setHaveNewApply(true);
                applyNewPoint.setVisibility(View.VISIBLE);
            } else if("com.huishuak.credit.action.BC_GOTO_INTELLIGENT".equals(intent.getAction())){
                startIntelligentFlow();
            }
        }
    }

    public void onEventMainThread(ArticleEventData eventData) {
        if (eventData.clone().getSource() != 100) {

        }
    }
    public void onEventMainThread(OpenCardEventData eventData) {
        // An open-card event reloads only the bank list, not the card ratings.
        loadCityBanks();
    }
	@Override
	public void onRefresh() {
		// Both requests run independently; each success or failure updates its own part of the
		// screen.
		loadCityBanks();
		loadStrengthRating();
	}
	
	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onTabRefresh(boolean isLoadMoreEnable) {
		
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mReceiver!=null){
            getActivity().unregisterReceiver(mReceiver);
        }
    }
    private void initStaticData(){
        // Names and ids are parallel arrays matched by index; the loop runs over the names, so
        // both must have the same length.
        String[] mBankNames=new String[]{"招行银行","建设银行","中国银行"};
        String[] mBankIds=new String[]{"21","13","15"};
        for(int i=0;i<mBankNames.length;i++){
            CommBankData bankData=new CommBankData();
            bankData.setBankName(mBankNames[i]);
            bankData.setBankId(mBankIds[i]);
            mAllBanks.add(bankData);
        }
        mAllBanks.add(createAllBanksItem());
		// Four parallel arrays of eight entries each build the quick categories; index i of each
		// describes the same entry.
		String[] quicHeritems=new String[]{"快速批卡","高额取现卡","网络联名卡","酒店/商旅卡","颜控最爱卡","魅力女人卡","车主卡","航空卡"};
		String[] quickChildItems=new String[]{"急速办 审批快","超高额度取现","网购买买买","贵宾服务","有颜有内涵","女性时尚奢华","保养 维修 加油","积分换里程"};
        int[] quicIcons=new int[]{R.drawable.applycard_class_quick,R.drawable.applycard_class_money,R.drawable.applycard_class_net,
				R.drawable.applycard_class_hotel,R.drawable.applycard_class_cartoon,R.drawable.applycard_class_women,R.drawable.applycard_class_car,
				R.drawable.applycard_class_air};
		String[] noteTypes=new String[]{"11","6","10","3","7","8","4","5"};

        for (int i=0;i<quicHeritems.length;i++){

        	MainQuickData tModel=new MainQuickData();
        	tModel.setTitle(quicHeritems[i]);
        	tModel.setSubTitle(quickChildItems[i]);
        	// The picture URL is a fixed prefix followed by the drawable resource id rather than a
        	// web address.
        	tModel.setPicUrl("RALBEMEX.LOCAL.IMG"+quicIcons[i]);
            tModel.setTarget(noteTypes[i]);
        	commonQuickApply.add(tModel);
		}
    }
	private void addAllBanksItem(){
		CommBankData data=new CommBankData();
		data.setBankName("全部银行");
		data.setBankId("");
		mAllBanks.add(data);
	}

	private void loadStrengthRating() {
		String url= AppConfig.getInstance(getActivity()).getApplyCreditCardsUrl();
        HashMap<String,String> params= CommonParams.buildCommonParams(getActivity());
		// The "data" parameter is the JSON from buildOcParams: step-one answers with their prefix
		// removed, plus the city code.
		String requestJsonData=buildOcParams(false);
		params.put("data",requestJsonData);
		params.put("ltype","1");
		params.put("ishot","1");
		String oc_step1_exibankid_value= AppConfig.getInstance(getActivity()).getOpenCardValue("oc_step1_exibankid", "");
		// The key is the text after "oc_step1_", so it evaluates to "exibankid".
		params.put("oc_step1_exibankid".substring("oc_step1_exibankid".indexOf("oc_step1_") + "oc_step1_".length()), oc_step1_exibankid_value);
		new BaseRequest.Builder().setUrl(url)
				.setHeaders(params).execute(new ResultCallback<JSONObject>() {
			@Override
			public void onError(Request request, Exception e) {
				Message msg = Message.obtain();
				msg.what = 1048576;
				// The exception message rides along, but the handler only reacts to the code by
				// showing its fixed toast.
				msg.obj=e.getMessage();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                try {
					JSONObject data=response.getJSONObject("data");
					ApplyCardStrengthRatingData ratingData=new ApplyCardStrengthRatingData();
					// The card total is stored as a string, e.g. 12 becomes "12".
					int cardstotal=Utility.getJsonInt(data,"cardstotal");//信用卡总数
					ratingData.setExclusiveCardNums(cardstotal+"");
					String scoreTag=Utility.getJsonString(data, "score_tag");
                    ratingData.setStrengthTags(scoreTag);//信用卡tag,获赠乘机优先值机权
                    int score=0;
                    try {
						// The score is rounded up, so 72.1 gives 73; a missing or non-numeric
						// score leaves the rating unset and the parse continues.
						score=(int)Math.ceil(data.getDouble("score"));
						ratingData.setRating(score);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Utility.getJsonInt(data, "tp");
					List<OpenCardDetailData> cardDetailDataList=new ArrayList<>();
					JSONArray jsonarray = data.getJSONArray("cards");
					for(int i=0;i<jsonarray.length();i++){
						JSONObject temp=jsonarray.getJSONObject(i);
						OpenCardDetailData detailData=new OpenCardDetailData();
                        List<String> cardtaglist=new ArrayList<>();
						detailData.setCcardimg(Utility.getJsonString(temp, "ccardimg"));
                        detailData.setCcardname(Utility.getJsonString(temp, "ccardname"));
                        detailData.setTitle(Utility.getJsonString(temp, "ccardgain"));
                        String strApplyNum = Utility.getJsonString(temp, "iapplicationnum");
                        // A count that is not all digits, such as "12k", is stored as 0.
                        if(Utility.isAllDigits(strApplyNum)) {
                            detailData.setApplyNum(Long.parseLong(strApplyNum));
                        } else {
                            detailData.setApplyNum(0L);
                        }
                        detailData.setIcardid(Utility.getJsonString(temp, "icardid"));
                        detailData.setOpencardUrl(Utility.getJsonString(temp, "cardaddr"));
						String ctag=Utility.getJsonString(temp, "ctag");
						if(!TextUtils.isEmpty(ctag)) {
							// Full-width commas and enumeration commas are turned into ASCII
							// commas before splitting, so three tags joined by those marks give
							// three tags.
							String temCcardtag=ctag.replaceAll("，", ",").replaceAll("、", ",");
							String[] carthabit=null;
							carthabit= temCcardtag.split(",");
							if(carthabit!=null&&carthabit.length>0)
								cardtaglist.addAll(Arrays.asList(carthabit));
						}
						//卡片优惠特权
						String cprivilegeStr=Utility.getJsonString(temp, "cprivilege");
						if(!TextUtils.isEmpty(cprivilegeStr) && !"".equals(cprivilegeStr)){
							// split takes a regex, so the pipe is escaped; "a|b" gives two
							// privileges.
							String[] cprivilegeArr = cprivilegeStr.split("\\|");
							if(cprivilegeArr.length > 0){
								detailData.setCardPrivilegeList(Arrays.asList(cprivilegeArr));
							}
						}
						detailData.setCardLevel(Utility.getJsonString(temp, "ccardlevelname"));
						detailData.setCardCurrency(Utility.getJsonString(temp, "ccurrency"));
						detailData.setCardAnnualFee(Utility.getJsonString(temp, "cyearfee"));
						detailData.setBankId(Utility.getJsonString(temp,"ibankid"));
						detailData.setIsNormal(Utility.getJsonString(temp,"isnormal"));
						String icardableStr =Utility.getJsonString(temp,"ilable");
						// Only an "ilable" value of exactly "1" marks the card as hot.
						if("1".equals(icardableStr)){
							detailData.setIsHot(true);
						}else{
							detailData.setIsHot(false);
						}
						detailData.setCardTagList(cardtaglist);
                        cardDetailDataList.add(detailData);
                    }
					// The hot-card section is shown only when at least one card was parsed.
					if(Utility.isNonEmpty(cardDetailDataList)){
						mHotCardView.setVisibility(View.VISIBLE);
					}else{
						mHotCardView.setVisibility(View.GONE);
					}
					mCardAdapter.resetItems(cardDetailDataList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errcode) {
                Message msg = Message.obtain();
				msg.what = 1048576;
				msg.obj=errcode;
                mHandler.sendMessage(msg);
            }
        });
	}

    /**
     * For each saved step-one entry the key loses everything up to "oc_step1_", e.g.
     * "oc_step1_income" becomes "income"; a key without the prefix gets indexOf -1, so its first 8
     * characters are dropped.
     */
    private String buildOcParams(boolean needAutoLogin){
        com.alibaba.fastjson.JSONObject jsonObject=new com.alibaba.fastjson.JSONObject();

        Map<String,String> step1Infos= AppConfig.getInstance(getActivity()).getOcStep1Info();
        for (Map.Entry<String,String> entry:step1Infos.entrySet()){
            jsonObject.put(entry.getKey().substring(entry.getKey().indexOf("oc_step1_")+"oc_step1_".length()),entry.getValue());
        }
        jsonObject.put("icityid", GpsConfig.getInstance(getActivity()).getCityCode());
        return jsonObject.toJSONString();
    }
}
