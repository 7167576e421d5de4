/*
 * Carries the carousel and hot card content of a home screen: one hot card, a list of hot loans
 * and a list of banner entries that reuse MainQuickNewData. Both nested classes are static, so
 * they can be created without an outer instance. Every nested field is a String with a plain
 * getter and setter and no conversion.
 */
package com.ralbemex.data;

import java.util.List;

/**
 * @Description 优享轮播图和热推卡
 */
public class BeanYouyuMainData {
    /**
     * A single object rather than a list, so only one hot card is carried at a time.
     */
    private HotCardBean hotCard;
    private List<HotLoanBean> hotLoan;
    private List<MainQuickNewData> banner;

    public HotCardBean getHotCard() {
        return hotCard;
    }

    public void setHotCard(HotCardBean hotCard) {
        this.hotCard = hotCard;
    }

    public List<HotLoanBean> getHotLoan() {
        return hotLoan;
    }

    public void setHotLoan(List<HotLoanBean> hotLoan) {
        this.hotLoan = hotLoan;
    }

    public List<MainQuickNewData> getBanner() {
        return banner;
    }

    public void setBanner(List<MainQuickNewData> banner) {
        this.banner = banner;
    }

    /**
     * One recommended card with its id, rank, two reason texts, name and picture URL. Rank is kept
     * as text, so comparing two ranks as strings puts "10" before "9".
     */
    public static class HotCardBean {
        private String cardId;
        private String rank;
        private String reason1;
        private String reason2;
        private String cardName;
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getReason1() {
            return reason1;
        }

        public void setReason1(String reason1) {
            this.reason1 = reason1;
        }

        public String getReason2() {
            return reason2;
        }

        public void setReason2(String reason2) {
            this.reason2 = reason2;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }
    }

    /**
     * One loan entry with its apply count, link, picture, description, monthly fee and name, all
     * kept as text. applyNum and monthlyFee must be parsed before any arithmetic.
     */
    public static class HotLoanBean {
        private String applyNum;
        private String loanUrl;
        private String picUrl;
        private String loanDesc;
        private String monthlyFee;
        private String loanName;


        public String getLoanName() {
            return loanName;
        }

        public void setLoanName(String loanName) {
            this.loanName = loanName;
        }


        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getLoanDesc() {
            return loanDesc;
        }

        public void setLoanDesc(String loanDesc) {
            this.loanDesc = loanDesc;
        }

        public String getLoanUrl() {
            return loanUrl;
        }

        public void setLoanUrl(String loanUrl) {
            this.loanUrl = loanUrl;
        }

        public String getApplyNum() {
            return applyNum;
        }

        public void setApplyNum(String applyNum) {
            this.applyNum = applyNum;
        }

        public String getMonthlyFee() {
            return monthlyFee;
        }

        public void setMonthlyFee(String monthlyFee) {
            this.monthlyFee = monthlyFee;
        }
    }
}
