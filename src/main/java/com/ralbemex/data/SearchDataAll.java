/*
 * Groups one search response into card, discount (优惠) and article lists, plus a type code and a
 * hasMore flag. The fields are public and also reachable through getters and setters. There are no
 * defaults: each list stays null until it is assigned, type starts at 0, and hasMore starts false.
 */
package com.ralbemex.data;

import java.util.ArrayList;
import java.util.List;

public class SearchDataAll {
    public int type;
    public List<OpenCardDetailData> mCardDataList;          //卡片集合
    public ArrayList<POIResultData>  mYouHuiDataList;       //优惠集合
    public List<PublishInfo>  mArticleDataList;             //文章集合
    public boolean hasMore;

    public SearchDataAll(){}



    public List<OpenCardDetailData> getmCardDataList() {
        return mCardDataList;
    }

    public void setmCardDataList(List<OpenCardDetailData> mCardDataList) {
        this.mCardDataList = mCardDataList;
    }



    public ArrayList<POIResultData> getmYouHuiDataList() {
        return mYouHuiDataList;
    }

    public void setmYouHuiDataList(ArrayList<POIResultData> mYouHuiDataList) {
        this.mYouHuiDataList = mYouHuiDataList;
    }




    public List<PublishInfo> getmArticleDataList() {
        return mArticleDataList;
    }

    public void setmArticleDataList(List<PublishInfo> mArticleDataList) {
        this.mArticleDataList = mArticleDataList;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }





    /**
     * Returns the hasMore field. It stays false until setHasMore is called or the public field is
     * written directly.
     */
    public boolean getIsHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
