/*
 * Lists P2P financial products fetched from a configured URL and lets the user re-sort them or
 * open a comparison screen. loadProducts requests the list with common headers and parses the JSON
 * reply with Gson into the shared products list. It then hands the list to sortProducts, which
 * sorts it in place by the last chosen mode and pushes it to the adapter. The list, a no-data view
 * and a network-error view share one area, and the helpers show one at a time; tapping either of
 * the latter two reloads. The comparison screen receives the whole list serialised as JSON.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.P2PProductAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FinancialProductBean;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentP2PCompare extends Fragment implements View.OnClickListener, XListView.XListViewListener{

    private TextView yearRateTab,dayRateTab,defaultTab;
    private XListView productList;
    private P2PProductAdapter adapter;
    private ArrayList<FinancialProductBean> products;
    private View noDataView,netErrorView;

    /**
     * Last chosen sort: 1 is by annual rate, 2 by daily profit, 3 by priority. Reloaded data is
     * re-sorted with it, starting from priority order.
     */
    private int sortMode = 3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        products = new ArrayList<FinancialProductBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_p2pcompare,null);
        view.findViewById(R.id.p2p_comparein).setOnClickListener(this);
        yearRateTab = (TextView)view.findViewById(R.id.p2p_yearrate_first);
        yearRateTab.setOnClickListener(this);
        dayRateTab = (TextView)view.findViewById(R.id.p2p_dayrate_first);
        dayRateTab.setOnClickListener(this);
        defaultTab = (TextView)view.findViewById(R.id.p2p_default_first);
        defaultTab.setOnClickListener(this);
        productList = (com.ralbemex.ui.XListView) view.findViewById(R.id.p2p_list);
        productList.setXListViewListener(this);
        adapter = new P2PProductAdapter(getActivity());
        productList.setAdapter(adapter);
        noDataView = view.findViewById(R.id.p2p_nodata);
        noDataView.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        netErrorView = view.findViewById(R.id.p2p_neterror);
        netErrorView.setOnClickListener(this);
        netErrorView.setVisibility(View.GONE);
        // Puts the list into its refreshing state. Loading itself runs through loadProducts,
        // reached from onRefresh or from taps on the no-data and error views.
        productList.startRefresh();
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch(v.getId()){
            case R.id.p2p_comparein:
                // A comparison needs at least two products.
                if(products==null||products.size()<2){
                    Toast.makeText(getActivity(),"暂无理财产品数据,请刷新产品列表", Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(getActivity(),P2PCompareActivity.class);
                // Gson serialises the full current list, in its current sort order, into the
                // extra.
                intent.putExtra("ALL_PRODUCT_KEY", new Gson().toJson(products));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.p2p_yearrate_first:
                sortProducts(1);
                break;
            case R.id.p2p_dayrate_first:
                sortProducts(2);
                break;
            case R.id.p2p_default_first:
                sortProducts(3);
                break;
            case R.id.p2p_nodata:
            case R.id.p2p_neterror:
                loadProducts();
                break;
            default:
                break;
        }
    }

    /**
     * @function sort p2pProducts
     * @param type
     * 			1:YearRate 2:DayProfit 3:Priority
     * */
    private void sortProducts(int type){
        if(products==null||products.size()<1){
            Toast.makeText(getActivity(), "暂未获取到数据", Toast.LENGTH_LONG).show();
            return;
        }
        // All tabs are reset to the same color and only the chosen one is highlighted. An unknown
        // type leaves every tab unhighlighted, skips sorting and keeps sortMode, yet still
        // refreshes the adapter.
        yearRateTab.setTextColor(Color.parseColor("#535353"));
        dayRateTab.setTextColor(Color.parseColor("#535353"));
        defaultTab.setTextColor(Color.parseColor("#535353"));
        switch(type){
            case 1:
                Collections.sort(products,new YearRateComparator());
                yearRateTab.setTextColor(Color.parseColor("#4282cc"));
                sortMode = 1;
                break;
            case 2:
                Collections.sort(products,new DayProfitComparator());
                dayRateTab.setTextColor(Color.parseColor("#4282cc"));
                sortMode = 2;
                break;
            case 3:
                Collections.sort(products, new PriorityComparator());
                defaultTab.setTextColor(Color.parseColor("#4282cc"));
                sortMode = 3;
                break;
            default:
                break;
        }
        // stopRefresh is called here because this method also ends a successful load.
        adapter.replaceItems(products);
        productList.stopRefresh();
    }

    /**
     * Sorts by annual rate, highest first.
     */
    class YearRateComparator implements Comparator{
        @Override
        public int compare(Object object1, Object object2) {
            return compareByYearRate((FinancialProductBean)object1,(FinancialProductBean)object2);
        }
        public int compareByYearRate(FinancialProductBean p1,FinancialProductBean p2){
            float y1 = 0,y2 = 0;
            // Both values start at 0 and are parsed in order. If the first parse fails, both stay
            // 0 and compare equal; if only the second fails, it counts as 0. Example: rates 12.5
            // and 8 give Float.compare(8, 12.5) < 0, so the 12.5 product comes first.
            try{
                y1 = Float.valueOf(p1.getYearRate());
                y2 = Float.valueOf(p2.getYearRate());
            }catch(Exception e){}
            return Float.compare(y2,y1);
        }
    }
    /**
     * Same scheme as YearRateComparator, applied to the daily profit string: highest first, with
     * unparsable values handled the same way.
     */
    class DayProfitComparator implements Comparator{
        @Override
        public int compare(Object object1, Object object2) {
            return compareByDayProfit((FinancialProductBean)object1,(FinancialProductBean)object2);
        }
        public int compareByDayProfit(FinancialProductBean p1,FinancialProductBean p2){
            float d1 = 0,d2 = 0;
            try{
                d1 = Float.valueOf(p1.getDayProfit());
                d2 = Float.valueOf(p2.getDayProfit());
            }catch(Exception e){}
            return Float.compare(d2,d1);
        }
    }
    /**
     * Sorts by priority number, smallest first; ties keep their order because Collections.sort is
     * stable.
     */
    class PriorityComparator implements Comparator{
        @Override
        public int compare(Object object1, Object object2) {
            return compareByPriority((FinancialProductBean)object1,(FinancialProductBean)object2);
        }
        public int compareByPriority(FinancialProductBean p1,FinancialProductBean p2){
            return p1.getPPriority()<p2.getPPriority()?-1:(p1.getPPriority()>p2.getPPriority()?1:0);
        }
    }

    /**
     * @function 加载p2p产品数据
     * */
	private void loadProducts(){
        // Every load first brings the list back into view and hides both placeholder views.
        productList.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        // Without a network, the error view is shown and no request is made.
        if(!Utility.isNetworkAvailable(getActivity())){
            showNetError();
            return;
        }
        String url = AppConfig.getInstance(getActivity()).getFinProListUrl();
        final HashMap<String,String> headers = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Callbacks check isAdded because the reply may arrive after the fragment
                        // is detached, when getActivity could be null.
                        if(isAdded()){
                            productList.stopRefresh();
                            Toast.makeText(getActivity(), "请求出错", Toast.LENGTH_LONG).show();
                            // Products from an earlier successful load stay on screen after a
                            // failed request; the no-data view appears only when there is nothing
                            // to display.
                            if(products==null||products.isEmpty()){
                                showNoData();
                            }
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                        if(isAdded()){
                            productList.stopRefresh();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            if(products==null||products.isEmpty()){
                                showNoData();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String result) throws XmlPullParserException ,IOException{
                        if(isAdded()){
                            try{
                                Gson gson = new Gson();
                                // A reply that cannot be turned into a product list throws here or
                                // below. The catch then shows the no-data view if nothing remains
                                // to display.
                                List<FinancialProductBean> data = gson.fromJson(result, new TypeToken<List<FinancialProductBean>>(){}.getType());
                                // If there is old or new data, the list is replaced and re-sorted
                                // in the current mode. When the new data is empty the no-data
                                // view is shown.
                                if(products!=null&&(!products.isEmpty()||!data.isEmpty())){
                                    products.clear();
                                    products.addAll(data);
                                    // An empty reply after earlier data clears the adapter before
                                    // showing the no-data view.
                                    if(products.isEmpty()){
                                        adapter.replaceItems(products);
                                        productList.stopRefresh();
                                        showNoData();
                                    }else{
                                        sortProducts(sortMode);
                                    }
                                }else{
                                    // Both the old and new lists are empty, so the adapter is left
                                    // untouched.
                                    showNoData();
                                }
                            }catch(Exception e){
                                productList.stopRefresh();
                                Toast.makeText(getActivity(),"数据解析异常", Toast.LENGTH_LONG).show();
                                if(products==null||products.isEmpty()){
                                    showNoData();
                                }
                            }
                        }
                    }
                });
	}

    /**
     * Only one of the list, the no-data view and the error view is visible at a time; these two
     * helpers and loadProducts each set all three.
     */
    private void showNetError(){
        productList.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
    }
    private void showNoData(){
        productList.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loadProducts();
    }

    @Override
    public void onLoadMore() {

    }
}
