/*
 * Collects five public record counts and turns them into lists for display. The constructor needs
 * a Context only to load five detail titles from string resources, in a fixed order.
 * getRecordDataList rebuilds its list from the current counts on every call, so the counts should
 * be set before it is read. The counts are ints and default to 0.
 */
package com.ralbemex.data;

import android.content.Context;
import android.content.res.Resources;

import com.ralbemex.chazhengxin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共记录bean数据
 */
public class CommonalityRecord implements Serializable {
    private int telecomNum;             //电信欠费记录
    private int civilJudgeNum;          //民事判决记录
    private int enforceNum;             //强制执行
    private int administrativeNum;      //行政处罚
    private int owingTaxesNum;          //欠税记录
    private List<RecordDetail> recordDetailList;
    private List<CommonRecordData> recordDataList;

    /**
     * Resources are read once here, so the titles keep the text loaded at construction unless the
     * object is rebuilt.
     */
    public CommonalityRecord(Context mContext) {
        Resources resources = mContext.getResources();
        // The detail list always starts with exactly five entries, detail_commonality_1 through _5
        // in that order, and setRecordDetailList can replace it afterwards.
        recordDetailList = new ArrayList<>();
        RecordDetail detail1 = new RecordDetail();
        detail1.setDetailTitle(resources.getString(R.string.detail_commonality_1));
        RecordDetail detail2 = new RecordDetail();
        detail2.setDetailTitle(resources.getString(R.string.detail_commonality_2));
        RecordDetail detail3 = new RecordDetail();
        detail3.setDetailTitle(resources.getString(R.string.detail_commonality_3));
        RecordDetail detail4 = new RecordDetail();
        detail4.setDetailTitle(resources.getString(R.string.detail_commonality_4));
        RecordDetail detail5 = new RecordDetail();
        detail5.setDetailTitle(resources.getString(R.string.detail_commonality_5));
        recordDetailList.add(detail1);
        recordDetailList.add(detail2);
        recordDetailList.add(detail3);
        recordDetailList.add(detail4);
        recordDetailList.add(detail5);
    }

    public int getTelecomNum() {
        return telecomNum;
    }

    public void setTelecomNum(int telecomNum) {
        this.telecomNum = telecomNum;
    }

    public int getCivilJudgeNum() {
        return civilJudgeNum;
    }

    public void setCivilJudgeNum(int civilJudgeNum) {
        this.civilJudgeNum = civilJudgeNum;
    }

    public int getEnforceNum() {
        return enforceNum;
    }

    public void setEnforceNum(int enforceNum) {
        this.enforceNum = enforceNum;
    }

    public int getAdministrativeNum() {
        return administrativeNum;
    }

    public void setAdministrativeNum(int administrativeNum) {
        this.administrativeNum = administrativeNum;
    }

    public int getOwingTaxesNum() {
        return owingTaxesNum;
    }

    public void setOwingTaxesNum(int owingTaxesNum) {
        this.owingTaxesNum = owingTaxesNum;
    }

    public List<RecordDetail> getRecordDetailList() {
        return recordDetailList;
    }

    public void setRecordDetailList(List<RecordDetail> recordDetailList) {
        this.recordDetailList = recordDetailList;
    }

    public List<CommonRecordData> getRecordDataList() {
        // Replaces the field with a new list on each call, so a list given to setRecordDataList is
        // not what this returns, and every caller gets a separate list. For example, after
        // setTelecomNum(2) the first entry carries 2 and the other four carry their current
        // counts, which are 0 if never set.
        recordDataList=new ArrayList<>();
        // These labels are fixed strings rather than resources, and every entry passes true as its
        // third argument.
        recordDataList.add(new CommonRecordData("电信欠费记录",telecomNum,true));
        recordDataList.add(new CommonRecordData("民事判决记录",civilJudgeNum,true));
        recordDataList.add(new CommonRecordData("强制执行记录",enforceNum,true));
        recordDataList.add(new CommonRecordData("行政处罚记录",administrativeNum,true));
        recordDataList.add(new CommonRecordData("欠税记录",owingTaxesNum,true));

        return recordDataList;
    }

    public void setRecordDataList(List<CommonRecordData> recordDataList) {
        this.recordDataList = recordDataList;
    }

}
