/*
 * Groups the data for a card application home page: one operation entry, a list of banks and a
 * list of subject cards. Because the class is Serializable, writing it succeeds only if
 * MainQuickNewData, CommBankData and SubjectCardData can be serialized too.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;

/**
 * 申卡，首页所有的数据
 */
public class ApplyCardIndexData implements Serializable{
    private MainQuickNewData operation ;
    private List<CommBankData> bankList ;
    private List<SubjectCardData> subjectCards ;

    public List<CommBankData> getBankList() {
        return bankList;
    }

    public void setBankList(List<CommBankData> bankList) {
        this.bankList = bankList;
    }

    public MainQuickNewData getOperation() {
        return operation;
    }

    public void setOperation(MainQuickNewData operation) {
        this.operation = operation;
    }

    public List<SubjectCardData> getSubjectCards() {
        return subjectCards;
    }

    public void setSubjectCards(List<SubjectCardData> subjectCards) {
        this.subjectCards = subjectCards;
    }
}
