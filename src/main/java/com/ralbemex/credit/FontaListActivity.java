/*
 * Shows a paged list of FontaData items filtered by bank and category. On create it fetches an XML
 * tree of banks and their categories, parses it into a bank list with one category list per bank,
 * and posts that to messageHandler7. The handler builds the two filter popups and then starts a
 * refresh of the list. Pages are fetched by FontaListRequest from bankId, categoryId and
 * pageIndex, and return through the same handler, which replaces or appends adapter items. The
 * scroll listener, the refresh callback and the handler share pageIndex, totalPages, isLoading and
 * isRefreshing to decide when to load and whether to replace or append.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.FontaListAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.FontaData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.filter.FilterViewSingle;
import com.ralbemex.filter.FilterViewSingleOpenCard;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.FontaListRequest;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontaListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener{
    private View headerView, headerLine;
    private View netErrorView, noDataView;
    private TextView noDataHint;
    private XListView listView;
    private View noMoreFooter, loadMoreFooter;
    private View contentView;
    private TextView selectBankButton;
    private View classificationButton;
    private ProgressDialog progressDialog;

    /**
     * Written by onScroll and compared when scrolling stops; equal values mean the last adapter
     * position, footers included, is on screen.
     */
    private int totalItemCount, lastVisibleIndex;
    /**
     * isLoading stops a second page request while one is in flight, and any handler message clears
     * it; isRefreshing makes the next result replace the items instead of appending.
     */
    private boolean isLoading = false, isRefreshing = false;
    /**
     * totalPages comes from arg1 of the list message; pageIndex is the last page requested, 0
     * before any request, and is increased before each request.
     */
    private int totalPages = 0;
    private int pageIndex = 0;

    private PopupWindow popupWindow;
    private FilterViewSingleOpenCard bankFilterView, classificationFilterView;
    private RelativeLayout bankPopupLayout, classificationPopupLayout;

    private FontaListAdapter adapter;
    private List<FontaData> fontaDataList;

    private FontaListRequest requestThread;
    private int screenWidth, screenHeight;
    private ArrayList<View> viewCache = new ArrayList<>();

    /**
     * An empty string means all banks, matching the empty target of the leading entry that
     * loadBankList adds; both ids are sent unchanged as request parameters.
     */
    private String bankId = "";
    private String categoryId = "";

    List<MainQuickData> bankList = new ArrayList<>();
    List<MainQuickData> classificationList = new ArrayList<>();
    /**
     * Maps a bank target (its ibankid) to that bank's category list, whose first entry is the
     * all-categories item with an empty target.
     */
    HashMap<String,List<MainQuickData>> classificationMap = new HashMap<>();

    /**
     * Positions in bankList and classificationList of the current selection; -1 means no entry
     * matched the current id yet.
     */
    int selectedBankIndex = -1;
    int selectedCategoryIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fonta_list);
        AVAnalytics.onEvent(this, "积分商城", "积分列表");
        fontaDataList = new ArrayList<>();
        // A bankId passed in the intent preselects that bank; null becomes "" so the equals checks
        // and request parameters never see null.
        bankId = getIntent().getStringExtra("bankId");
        if(bankId == null){
            bankId = "";
        }
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        initViews();
        // The list itself is not loaded here; buildFilterViews starts the first refresh once the
        // bank data has arrived.
        requestBankAndCategories();
    }

    public void initViews(){
        headerView = findViewById(R.id.header);
        headerLine = findViewById(R.id.header_line);
        classificationButton = findViewById(R.id.classification_btn);
        selectBankButton = (TextView) findViewById(R.id.select_bank_btn);
        findViewById(R.id.header_back).setOnClickListener(this);
        classificationButton.setOnClickListener(this);
        selectBankButton.setOnClickListener(this);
        findViewById(R.id.add_account).setOnClickListener(this);

        listView = (XListView) findViewById(R.id.fonta_list);
        contentView = findViewById(R.id.content);
        noDataView = findViewById(R.id.opencardlist_nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText("对不起，该类别暂无积分礼品,敬请期待！");
        netErrorView = findViewById(R.id.opencardlist_neterror);
        findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
        adapter = new FontaListAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);

        // A blank spacer of fixed height, added as a second footer once the last page has been
        // reached.
        noMoreFooter = new View(this);
        int height = getResources().getDimensionPixelSize(R.dimen.email_import_linear_height);
        AbsListView.LayoutParams footerLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        noMoreFooter.setLayoutParams(footerLp);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 0 is the idle scroll state. Loading needs a non-empty list scrolled to its
                // very bottom with no request pending. Example: with totalPages 3, pageIndex 3
                // adds the spacer, while pageIndex 2 loads page 3.
                if(!adapter.isEmpty() && totalItemCount == lastVisibleIndex && i == 0 && !isLoading){
                    if (pageIndex >= totalPages) {
                        // A count of 1 means only loadMoreFooter is attached, so the spacer is
                        // added at most once.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(noMoreFooter);
                        }
                    } else {
                        FontaListActivity.this.loadMore();
                        loadMoreFooter.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstItem, int visibleItem, int totalItem) {
                lastVisibleIndex = firstItem + visibleItem;
                totalItemCount = totalItem;
            }
        });
        // Attached as the first footer and kept in the list; only its visibility changes while a
        // page loads.
        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
        listView.addFooterView(loadMoreFooter);
        loadMoreFooter.setVisibility(View.GONE);
    }

    /**
     * Rebuilds bankList as the all-banks entry followed by each key in the map's iteration order;
     * the LinkedHashMap built during parsing keeps the server order. classificationList is
     * emptied, so no categories show until a bank is chosen.
     */
    public void loadBankList(HashMap<MainQuickData,List<MainQuickData>> classificationMap){
        Set<Map.Entry<MainQuickData,List<MainQuickData>>> entrySet = classificationMap.entrySet();
        Iterator<Map.Entry<MainQuickData,List<MainQuickData>>> iterator = entrySet.iterator();
        bankList.clear();
        this.classificationList.clear();
        this.classificationMap.clear();
        MainQuickData allBankData = new MainQuickData();
        allBankData.setTitle("全部银行");
        allBankData.setTarget("");
        bankList.add(allBankData);

        while (iterator.hasNext()){
            Map.Entry<MainQuickData,List<MainQuickData>> entry = iterator.next();
            bankList.add(entry.getKey());
            // A duplicate bank target keeps only the last category list in the map, but each
            // duplicate still gets a row in bankList.
            this.classificationMap.put(entry.getKey().getTarget(),entry.getValue());
        }
    }


    /**
     * The bank filter is filled first because updateBankFilter fixes bankId, and
     * updateClassificationFilter then looks up categories by that bankId. The views are recreated
     * each time bank data arrives. Each view sits on a half-transparent full-screen layout, so a
     * tap outside the list closes the popup.
     */
    private void buildFilterViews() {  //建立过滤视图
        bankFilterView = new FilterViewSingleOpenCard(this);
        updateBankFilter();

        classificationFilterView = new FilterViewSingleOpenCard(this);
        updateClassificationFilter();

        bankPopupLayout = new RelativeLayout(this);
        classificationPopupLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bankPopupLayout.addView(bankFilterView, rootLp);
        classificationPopupLayout.addView(classificationFilterView, rootLp);

        bankPopupLayout.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        classificationPopupLayout.setBackgroundColor(getResources().getColor(R.color.half_transparent));

        bankPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        classificationPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // A match for the intent's bankId re-reads the id from the list and puts the bank's name
        // on the header button.
        if(selectedBankIndex > -1){
            bankId = bankList.get(selectedBankIndex).getTarget();
            setBankTitle(getBankTitle(bankId));
            updateSelectBankArrow();
        }

        listView.startRefresh();
    }

    /**
     * Searches the bank filter's items linearly by key, so it needs bankFilterView to be built;
     * with no match it returns the same title the all-banks entry uses.
     */
    public String getBankTitle(String bankId){
        List<FilterItemData> bankList = bankFilterView.getAdapter().getItems();
        for (FilterItemData bankItem: bankList) {
            if(bankItem.getKey().equals(bankId)){
                return bankItem.getTitle();
            }
        }
        return "全部银行";
    }

    public void updateSelectBankArrow(){
        if(bankId!=null && !TextUtils.isEmpty(bankId)){
        }
        // The arrow points up only while the shared popup is open and showing the bank layout;
        // every other case, including a closed popup, points down.
        if(popupWindow != null && popupWindow.getContentView()==bankPopupLayout && popupWindow.isShowing()){
            selectBankButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, getResources().getDrawable(R.drawable.menubar_up), null);
        }else {
            selectBankButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, getResources().getDrawable(R.drawable.menubar_down), null);
        }
    }

    /**
     * With a bank chosen, the category list is swapped for that bank's list from
     * classificationMap. With no bank, the list stays as loadBankList left it, which is empty. If
     * the map has no entry for the bank, get returns null and the filter view keeps its old data.
     */
    public void updateClassificationFilter(){
        ArrayList<FilterItemData> dataList = new ArrayList<FilterItemData>();
        if(bankId!=null && !TextUtils.isEmpty(bankId)){
            classificationList = classificationMap.get(bankId);
        }
        if(classificationList != null){
            for (int i = 0; i < classificationList.size(); i++) {
                FilterItemData item = new FilterItemData();
                item.setTitle(classificationList.get(i).getTitle());
                item.setKey(classificationList.get(i).getTarget());
                dataList.add(item);
                // Records where the current category sits; for example, categoryId "" matches
                // index 0, the all-categories entry added during parsing. The bank click handler
                // resets the index to -1 before this runs, so an old position does not carry over.
                if(classificationList.get(i).getTarget().equals(categoryId)){
                    selectedCategoryIndex = i;
                }
            }
            classificationFilterView.setData(dataList);
            if(selectedCategoryIndex>-1){
                classificationFilterView.setSelected(selectedCategoryIndex);
            }

            classificationFilterView.setOnSingleFilterItemClick(new FilterViewSingle.OnSingleItemClickListener() {
                @Override
                public void onItemClick(String title, String key) {
                    categoryId = key;
                    listView.startRefresh();
                    dismissPopup();
                }
            });
        }
    }

    /**
     * Converts bankList into filter items and records the position whose target equals bankId.
     * Since bankList starts with an entry whose target is "", an empty bankId selects index 0. An
     * id that matches no bank is reset to "", so later requests ask for all banks.
     */
    public void updateBankFilter(){
        ArrayList<FilterItemData> dataList = new ArrayList<FilterItemData>();
        if(bankList != null){
            for (int i = 0; i < bankList.size(); i++) {
                FilterItemData item = new FilterItemData();
                item.setTitle(bankList.get(i).getTitle());
                item.setKey(bankList.get(i).getTarget());
                dataList.add(item);
                if(bankList.get(i).getTarget().equals(bankId)){
                    selectedBankIndex = i;
                }
            }
            bankFilterView.setData(dataList);
            if(selectedBankIndex>-1){
                bankFilterView.setSelected(selectedBankIndex);
            }else{
                bankId = "";
            }

            bankFilterView.setOnSingleFilterItemClick(new FilterViewSingle.OnSingleItemClickListener() {
                @Override
                public void onItemClick(String title, String key) {
                    // bankId must be set before updateClassificationFilter runs, because the
                    // category list is looked up by bankId. The category is cleared for the new
                    // bank before the filter is rebuilt.
                    bankId = key;
                    setBankTitle(title);
                    listView.startRefresh();
                    categoryId = "";
                    selectedCategoryIndex = -1;
                    updateClassificationFilter();
                    dismissPopup();
                }
            });
        }
    }

    /**
     * The button text is the bank name with a fixed suffix; the arrow is refreshed at the same
     * time because the popup state may have changed.
     */
    public void setBankTitle(String bankName){
        selectBankButton.setText(bankName+"积分商城");
        updateSelectBankArrow();
    }

    /**
     * One PopupWindow is shared by both filter layouts and is created lazily with whichever layout
     * is shown first. When closed, it shows the requested layout under headerLine. When open on
     * the other layout, it is dismissed, swapped and shown again. When open on the same layout, it
     * just closes, so the button works as a toggle.
     */
    private void showPopup(View popupLayout) {
        if(popupWindow==null){
            popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismiss, including outside taps and item picks, so the bank
                    // arrow always ends up pointing down after closing.
                    updateSelectBankArrow();
                }
            });
        }
        if(!popupWindow.isShowing()){
            if(popupWindow.getContentView() != popupLayout){
                popupWindow.setContentView(popupLayout);
            }
            popupWindow.showAsDropDown(headerLine, 0, 0);
        }else{
            if(popupWindow.getContentView() != popupLayout){
                popupWindow.dismiss();
                popupWindow.setContentView(popupLayout);
                popupWindow.showAsDropDown(headerLine, 0, 0);
            }else{
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Returns true only when it actually closed a popup that was showing; nothing is done while
     * the activity is finishing.
     */
    public boolean dismissPopup(){
        if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Hides the empty and error views before the request so the list is visible while the page
     * loads.
     */
    public void loadMore(){
        isLoading = true;
        listView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        requestFontaList();
    }

    /**
     * pageIndex is increased before the parameters are built, so the first request after onRefresh
     * (pageIndex 0) sends pn=1. Pages hold 10 items. The request thread reports back through
     * messageHandler7.
     */
    private void requestFontaList(){
        pageIndex++;
        String uri = AppConfig.getInstance(this).getJfCommsUrl();
        HashMap<String,String> params = new HashMap<>();
        params.put("ibankid",bankId);
        params.put("ccategory", categoryId);
        params.put("pn", pageIndex+"");
        params.put("ps", "10");
        requestThread = new FontaListRequest(this, messageHandler7, uri, params);
        requestThread.start();
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Also runs when the empty or error view is tapped, so a retry rebuilds the filters and then
     * reloads the list. Bank ids and names come from bankitem attributes, and category names and
     * ids from classificationitem attributes.
     */
    private void requestBankAndCategories(){
        progressDialog = Utility.createDefaultLoadingDialog(this);
        String uri = AppConfig.getInstance(this).getJfBanksUrl();
        HashMap<String,String> params = CommonParams.buildCommonParams(this);
        new BaseRequest.Builder()
                .setUrl(uri).setHeaders(params)
                .execute(new ResultCallback<XmlHelperData>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showEmptyOrError();
                    }

                    @Override
                    public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                        XmlPullParser pullParser = response.getParser();
                        int eventType = 0;
                        eventType = pullParser.getEventType();
                        // Each bankitem opens a new category list that starts with an
                        // all-categories entry whose target is "". Each classificationitem is
                        // added to the most recent bank's list. Example: bankitem A, items x and
                        // y, then bankitem B gives A: [all, x, y] and B: [all].
                        LinkedHashMap<MainQuickData,List<MainQuickData>> classificationData = new LinkedHashMap<>();
                        List<MainQuickData> classificationList = null;
                        while (XmlPullParser.END_DOCUMENT != eventType) {
                            String tagName = pullParser.getName();
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    if ("bankitem".equals(tagName)) {
                                        MainQuickData bank = new MainQuickData();
                                        bank.setTitle(pullParser.getAttributeValue(null, "cbankname"));
                                        bank.setTarget(pullParser.getAttributeValue(null, "ibankid"));

                                        classificationList = new ArrayList<>();
                                        MainQuickData allData = new MainQuickData();
                                        allData.setTarget("");
                                        allData.setTitle("全部分类");
                                        classificationList.add(allData);
                                        classificationData.put(bank, classificationList);
                                    } else if ("classificationitem".equals(tagName)){
                                        MainQuickData classification = new MainQuickData();
                                        classification.setTitle(pullParser.getAttributeValue(null, "ccategory"));
                                        classification.setTarget(pullParser.getAttributeValue(null, "icateid"));
                                        classificationList.add(classification);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = pullParser.next();
                        }
                        // The parsed map goes through the handler as what 1201, so the filters are
                        // built inside handleMessage and not inside the callback.
                        Message msg = Message.obtain();
                        msg.what = 1201;
                        msg.obj = classificationData;
                        messageHandler7.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A failure message is shown through the same empty-or-error path as case
                        // 1048576.
                        Message msg = Message.obtain();
                        msg.what = 1048576;
                        msg.obj = errorMsg;
                        messageHandler7.sendMessage(msg);
                    }

                    @Override
                    public void onStart() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Reads the page's items from obj and the total page count from arg1. An empty page shows the
     * empty or error view, even on a later page. The first page, or any page during a refresh,
     * replaces the items; other pages are appended.
     */
    public void handleListMessage(Message msg){
        listView.stopRefresh();
        loadMoreFooter.setVisibility(View.GONE);
        fontaDataList = (List<FontaData>) msg.obj;
        totalPages = msg.arg1;
        if(fontaDataList.size()<=0){
            showEmptyOrError();
        }else{
            if(pageIndex==1 || isRefreshing){
                adapter.replaceItems(fontaDataList);
            }else{
                adapter.appendItems(fontaDataList);
            }
            adapter.notifyDataSetChanged();
            isRefreshing = false;
            // With one page or fewer, the spacer is added at once, because the scroll listener
            // adds it only after a scroll to the bottom.
            if(totalPages <= 1){
                if(listView.getFooterViewsCount()==1){
                    listView.addFooterView(noMoreFooter);
                }
            }
        }
    }

    /**
     * Hides the list and picks a view by connectivity: the network error view when offline,
     * otherwise the no-data view. isRefreshing is cleared so a stale refresh flag does not linger.
     */
    private void showEmptyOrError(){
        listView.stopRefresh();
        loadMoreFooter.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        if(Utility.isNetworkAvailable(this)){
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }else{
            netErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        isRefreshing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.opencardlist_nodata:
                requestBankAndCategories();
                break;
            case R.id.opencardlist_neterror:
                requestBankAndCategories();
                break;
            case R.id.header_back:
                this.finish();
                break;
            case R.id.select_bank_btn:
                showPopup(bankPopupLayout);
                updateSelectBankArrow();
                break;
            // Categories depend on the chosen bank, so the popup opens only when a bank is set and
            // its category list is non-empty; otherwise a toast is shown.
            case R.id.classification_btn:
                if(bankId==null || TextUtils.isEmpty(bankId) || classificationList.size()<=0){
                    showToast("请先选择银行");
                }else{
                    showPopup(classificationPopupLayout);
                }
                break;
            case R.id.add_account:  //添加银行卡
                Utility.startActivityIfLoggedIn(this,BankListActivity.class,new Intent());
                break;
        }
    }

    /**
     * Resetting pageIndex to 0 makes requestFontaList ask for page 1, and isRefreshing makes
     * handleListMessage replace the current items.
     */
    @Override
    public void onRefresh() {
        isRefreshing = true;
        pageIndex = 0;
        loadMore();
    }

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. Every
     * message clears isLoading and closes the loading dialog before the switch.
     */
    private Handler messageHandler7 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            switch (msg.what){
                case 1201:
                    HashMap<MainQuickData,List<MainQuickData>> classificationData = (HashMap<MainQuickData,List<MainQuickData>>)msg.obj;
                    // Null data skips loadBankList, but the filters are still rebuilt from the
                    // existing lists and the list is refreshed.
                    if(classificationData != null){
                        loadBankList(classificationData);
                    }
                    buildFilterViews();
                    break;
                case 1048576:
                    showEmptyOrError();
                    break;
                case 1048581:
                    handleListMessage(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Paging is driven by the scroll listener set in initViews, not by this callback.
     */
    @Override
    public void onLoadMore() {

    }
}
