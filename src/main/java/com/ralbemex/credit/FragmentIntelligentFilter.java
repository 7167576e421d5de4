/*
 * One page of a multi-page filter form, built from an IntelligentFilterData passed in the fragment
 * arguments. Outside edit mode, creating the page raises the stored highest page id reached and
 * logs an analytics event for the page. A submit stores the value under the page's property name
 * and passes it with the page id to the host, while star selections and each resume are forwarded
 * to listeners the host sets.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.IntelligentFilterData;
import com.ralbemex.data.IntelligentFilterItemData;
import com.ralbemex.ui.IntelligentFilterView;
import com.ralbemex.util.AppConfig;

public class FragmentIntelligentFilter extends Fragment {
    public interface SubmitListener {
        void onSubmit(int pageId, String submitValue);
    }

    public interface PageChangeListener {
        void onPageChanged(int pageId);
    }

    private IntelligentFilterView filterView;
    private IntelligentFilterView.OnItemSelectedListener starListener;
    private IntelligentFilterData filterData;
    private SubmitListener submitListener;
    private PageChangeListener pageListener;
    /**
     * Set from the modify argument; true skips both the page-progress update and the analytics
     * event.
     */
    private boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must have been set, since getArguments otherwise returns null and
        // this call throws; a missing filterData falls back to an empty one.
        filterData = (IntelligentFilterData) getArguments().getSerializable("filterData");
        editMode = getArguments().getBoolean("modify");
        if (filterData == null) {
            filterData = new IntelligentFilterData();
        }
        int lastPageId = AppConfig.getInstance(getActivity()).getOcLastPageId();
        // The stored page id only grows: reaching 1060 after 1050 stores 1060, and going back to
        // 1050 leaves 1060 in place.
        if (filterData.getPageId() > lastPageId && !editMode) {
            AppConfig.getInstance(getActivity()).setOcLastPageId(filterData.getPageId());
        }
        if (!editMode) {
            trackPageEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageListener != null && filterData != null) {
            // Sent on every resume, not just the first, so the host hears about the page each time
            // it returns to the front.
            pageListener.onPageChanged(filterData.getPageId());
        }
    }

    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intelligent_filter, container, false);
        filterView = (IntelligentFilterView) view.findViewById(R.id.filter_view);
        filterView.setFilterData(filterData);
        filterView.setOnSubmitListener(new IntelligentFilterView.OnSubmitListener() {
            @Override
            public void onSubmit(String submitVal) {
                // Page 1000's value is not stored in AppConfig but is still forwarded to the
                // submit listener.
                if (filterData.getPageId() != 1000) {
                    AppConfig.getInstance(getActivity()).setOpenCardValue(filterData.getPropertyName(), submitVal);
                }
                if (submitListener != null) {
                    submitListener.onSubmit(filterData.getPageId(), submitVal);
                }
            }
        });
        filterView.setOnStarClickListener(new IntelligentFilterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(IntelligentFilterItemData data) {
                if (starListener != null) {
                    starListener.onItemSelected(data);
                }
            }
        });
        return view;
    }

    public void setStarListener(IntelligentFilterView.OnItemSelectedListener starChangeListener) {
        this.starListener = starChangeListener;
    }

    private void trackPageEvent() {
        // Page ids 1050 to 1090 in steps of ten each log one event under a shared category with a
        // page-specific label; any other id logs nothing.
        switch (filterData.getPageId()) {
            case 1050:
                AVAnalytics.onEvent(getActivity(), "填写办卡资料", "行业性质");
                break;
            case 1060:
                AVAnalytics.onEvent(getActivity(), "填写办卡资料", "职务");
                break;
            case 1070:
                AVAnalytics.onEvent(getActivity(), "填写办卡资料", "任职时间");
                break;
            case 1080:
                AVAnalytics.onEvent(getActivity(), "填写办卡资料", "现住宅");
                break;
            case 1090:
                AVAnalytics.onEvent(getActivity(), "填写办卡资料", "邮寄地址");
                break;
            default:
        }
    }
}
