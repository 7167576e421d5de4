/*
 * Holds one month's row of a card usage report: the month, an on-time repayment value, a repayment
 * rate and a usage rate, all as strings. Callers must parse them before comparing or computing,
 * and every field starts null.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * 信用卡使用诊断报告bean数据
 */
public class CardUseReport implements Serializable{
    private String month; // 月份
    private String isOnTimeRepayment; // 是否准时还款
    private String repaymentRate; // 还款率
    private String useRate; // 额度使用率

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getIsOnTimeRepayment() {
        return isOnTimeRepayment;
    }

    public void setIsOnTimeRepayment(String isOnTimeRepayment) {
        this.isOnTimeRepayment = isOnTimeRepayment;
    }

    public String getRepaymentRate() {
        return repaymentRate;
    }

    public void setRepaymentRate(String repaymentRate) {
        this.repaymentRate = repaymentRate;
    }

    public String getUseRate() {
        return useRate;
    }

    public void setUseRate(String useRate) {
        this.useRate = useRate;
    }
}
