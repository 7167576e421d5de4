/*
 * Bundles what one page event carries: a PageType value, the CIBaseFragment involved, a FlowState
 * for the operation and an optional Bundle of extra data. The four constructors fill one, three,
 * all four or none of the fields, and setters can fill the rest later. Anything not set stays
 * null, so readers must null-check fragment, operationType and deliverData before use.
 */
package com.ralbemex.data;

import android.os.Bundle;

import com.ralbemex.credit.CIBaseFragment;
import com.ralbemex.credit.CreditInfoMainActivity;

import java.io.Serializable;

public class CreditInfoEventData implements Serializable {

    private CreditInfoMainActivity.PageType pagerId;

    private CIBaseFragment fragment;

    private CreditInfoMainActivity.FlowState operationType;

    private Bundle deliverData;

    /**
     * Only the page is set here; fragment, operation type and data stay null.
     */
    public CreditInfoEventData(CreditInfoMainActivity.PageType pagerId){
        this.pagerId=pagerId;
    }

    public CreditInfoEventData(CreditInfoMainActivity.PageType pagerId, CIBaseFragment fragment, CreditInfoMainActivity.FlowState operationType){
        this.pagerId=pagerId;
        this.fragment=fragment;
        this.operationType=operationType;
    }

    /**
     * The Bundle is stored as given, so any change the sender makes to it afterwards is visible to
     * whoever reads this event.
     */
    public CreditInfoEventData(CreditInfoMainActivity.PageType pagerId, CIBaseFragment fragment, CreditInfoMainActivity.FlowState operationType, Bundle deliverData){
        this.pagerId=pagerId;
        this.fragment=fragment;
        this.operationType=operationType;
        this.deliverData=deliverData;
    }

    public CreditInfoEventData() {

    }

    public CreditInfoMainActivity.PageType getPagerId() {
        return pagerId;
    }

    public void setPagerId(CreditInfoMainActivity.PageType pagerId) {
        this.pagerId = pagerId;
    }

    public CreditInfoMainActivity.FlowState getOperationType() {
        return operationType;
    }

    public void setOperationType(CreditInfoMainActivity.FlowState operationType) {
        this.operationType = operationType;
    }

    public Bundle getDeliverData() {
        return deliverData;
    }

    public void setDeliverData(Bundle deliverData) {
        this.deliverData = deliverData;
    }

    public CIBaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(CIBaseFragment fragment) {
        this.fragment = fragment;
    }
}
