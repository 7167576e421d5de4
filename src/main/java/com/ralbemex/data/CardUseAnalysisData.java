/*
 * Carries a card usage analysis: an overdue count, a repayment rate and an average usage figure,
 * all stored as strings, plus a list of CardUseReport rows. The class is Serializable, which
 * requires every element type it holds to be Serializable too, and CardUseReport is.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;

public class CardUseAnalysisData implements Serializable{
    private String overdueRepaymentNumber; //逾期次数
    private String repaymentRateNumber; //还款率
    private String averageUseRate; // 平均使用额度
    /**
     * Null until set. The setter stores the caller's own list, so later changes to that list show
     * through getCardUseReport.
     */
    private List<CardUseReport>  cardUseReport;

    public String getOverdueRepaymentNumber() {
        return overdueRepaymentNumber;
    }

    public void setOverdueRepaymentNumber(String overdueRepaymentNumber) {
        this.overdueRepaymentNumber = overdueRepaymentNumber;
    }

    public String getRepaymentRateNumber() {
        return repaymentRateNumber;
    }

    public void setRepaymentRateNumber(String repaymentRateNumber) {
        this.repaymentRateNumber = repaymentRateNumber;
    }

    public String getAverageUseRate() {
        return averageUseRate;
    }

    public void setAverageUseRate(String averageUseRate) {
        this.averageUseRate = averageUseRate;
    }

    public List<CardUseReport> getCardUseReport() {
        return cardUseReport;
    }

    public void setCardUseReport(List<CardUseReport> cardUseReport) {
        this.cardUseReport = cardUseReport;
    }
}
