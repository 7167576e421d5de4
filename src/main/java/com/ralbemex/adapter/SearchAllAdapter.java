/*
 * Groups search results by type, with one group each for cards (101), discounts (102) and articles
 * (103), as given through setDataList. Each group has one child row holding an inner list with a
 * new adapter built for that group's results and highlighted with the current keyword. The row
 * also has a more row, shown when the data says more results exist. Tapping it reports the group
 * position and type to the MoreClickListener. setDataList has to run before the list asks for its
 * group count.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OpenCardExclusiveListActivity;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.SearchDataAll;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class SearchAllAdapter extends BaseExpandableListAdapter {


    private final Context context;
    /**
     * Stays null until setDataList is called.
     */
    private ArrayList<SearchDataAll> dataList ;
    private String keyword;
    private MoreClickListener listener;

    public SearchAllAdapter(Context context,MoreClickListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does not notify; the keyword is read the next time child views are bound.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // One child per group, whatever its size, because the child row holds the whole result
        // list for that group.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_all_group, null);
        }
        TextView txtGroupTitle = ViewHolderUtil.findView(view, R.id.txt_group_name);

        // Types other than the three listed leave the title as it was set on the recycled view.
        switch (dataList.get(i).getType()){
            case 101:
                txtGroupTitle.setText("办卡");
                break;
            case 102:
                txtGroupTitle.setText("刷卡优惠");
                break;
            case 103:
                txtGroupTitle.setText("卡神攻略");
                break;

        }

        // A clickable group view handles the touch itself, so taps on the header do not reach the
        // list's expand and collapse handling.
        view.setClickable(true);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_search_all_child,null);
        }

        View rlMoreClick = ViewHolderUtil.findView(view, R.id.rl_more_click);
        TextView txtMore = (TextView) ViewHolderUtil.findView(view, R.id.txt_more);
        InnerListView listChild = ViewHolderUtil.findView(view, R.id.list_child);
        final SearchDataAll data = dataList.get(groupPosition);
        txtMore.setText("查看更多");
        // Each branch builds a fresh adapter on every bind and acts only when its list is not
        // null; with a null list, the inner list and the more row keep whatever the recycled view
        // showed.
        if (101 == data.getType() ){
        	//卡
        	if (data.getmCardDataList() != null) {
        			ExclusiveCardAdapter exclusiveCardAdapter = new ExclusiveCardAdapter(context);

			    // The saved supplement data is deserialized from AppConfig into a static field of
			    // the card list screen every time a card group is bound.
			    OpenCardExclusiveListActivity.applySupplementList =
						(ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(context, AppConfig.getInstance(context).getSupplementSerializeData());

					// Only a non-empty saved list becomes the adapter's bank supplement list, which
					// the apply buttons of the search hits below use.
					if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)) {
						exclusiveCardAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
					}

			    exclusiveCardAdapter.appendItems(data.getmCardDataList());

				exclusiveCardAdapter.setHighlight(true, keyword);
				listChild.setAdapter(exclusiveCardAdapter);
				rlMoreClick.setVisibility(data.getIsHasMore() ? View.VISIBLE : View.GONE);
			}
        }else if (102 == data.getType()){
        	//优惠
        	if (data.getmYouHuiDataList() != null) {
        		PoiResultAdapter poiResultAdapter = new PoiResultAdapter(context);
        		poiResultAdapter.setShowDivider(false);
        		poiResultAdapter.setItems(data.getmYouHuiDataList());
				poiResultAdapter.setHighlight(true, keyword);
            	listChild.setAdapter(poiResultAdapter);
            	rlMoreClick.setVisibility(data.getIsHasMore() ? View.VISIBLE : View.GONE);
			}
        }else if (103 == data.getType()){
        	//文章
        	if (data.getmArticleDataList() != null) {
        		ArticleListAdapter articleListAdapter = new ArticleListAdapter(context);
        		articleListAdapter.replaceItems(data.getmArticleDataList());
        		articleListAdapter.setHighlight(true, keyword);
        		listChild.setAdapter(articleListAdapter);
        		rlMoreClick.setVisibility(data.getIsHasMore() ? View.VISIBLE : View.GONE);
			}
		}

        // The listener is set on every bind and captures this group's data, so the reported type
        // matches the group shown.
        rlMoreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMoreClick(groupPosition,data.getType());
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Keeps the caller's list rather than a copy, and notifies at once so that the groups are
     * rebuilt.
     */
    public void setDataList(ArrayList<SearchDataAll> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();

    }

    /**
     * Receives the group position and its type code when a more row is tapped.
     */
    public interface MoreClickListener {
        void onMoreClick(int position,int type);
    }
}
