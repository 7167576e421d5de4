/*
 * Serializable bundle of values for one screen: a score level object, a score and its comment, a
 * status string, and four sections that each have a flag and a subtitle, two of which also carry a
 * URL. Every displayed String starts with a default. A freshly built instance therefore already
 * shows a zero score, a placeholder comment and fixed subtitles before any setter runs.
 */
package com.ralbemex.data;

import java.io.Serializable;

public class CreditXybData implements Serializable {
    /**
     * Java serialization of this object succeeds only if CreditXybLevelData is itself serializable
     * whenever this field is non-null.
     */
    private CreditXybLevelData creditLevel;

    /**
     * The score and the privilege count are held as text starting at "0", so callers that need
     * numbers must parse them.
     */
    private String creditScores = "0";
    private String creditComment = "暂无数据";

    private String privilegeCount = "0";
    private String zxStatus = "0";
    private String zxSubtitle = "防逾期/查房贷/贷款特权";
    private String xykSubtitle = "账单分析/还款提醒";
    /**
     * The four get-prefixed booleans start false, and their getters add an is prefix: isGetXyk,
     * isGetGjj, isGetSb and isGetXl.
     */
    private boolean getXyk;

    private boolean getGjj;
    private String gjjSubtitle = "账单明细/防止漏缴";
    /**
     * This URL, sbUrl, creditLevel and updateDate have no initial value and stay null until their
     * setters run.
     */
    private String gjjUrl;

    private boolean getSb;
    private String sbSubtitle = "账单明细/防止漏缴";
    private String sbUrl;

    private boolean getXl;
    private String xlSubtitle = "提高信用分";

    private String updateDate;

    public CreditXybLevelData getCreditLevel() {
        return creditLevel;
    }

    public void setCreditLevel(CreditXybLevelData creditLevel) {
        this.creditLevel = creditLevel;
    }

    public String getCreditScores() {
        return creditScores;
    }

    public void setCreditScores(String creditScores) {
        this.creditScores = creditScores;
    }

    public String getCreditComment() {
        return creditComment;
    }

    public void setCreditComment(String creditComment) {
        this.creditComment = creditComment;
    }

    public String getPrivilegeCount() {
        return privilegeCount;
    }

    public void setPrivilegeCount(String privilegeCount) {
        this.privilegeCount = privilegeCount;
    }

    public String getZxStatus() {
        return zxStatus;
    }

    public void setZxStatus(String zxStatus) {
        this.zxStatus = zxStatus;
    }

    public String getZxSubtitle() {
        return zxSubtitle;
    }

    public void setZxSubtitle(String zxSubtitle) {
        this.zxSubtitle = zxSubtitle;
    }

    public boolean isGetXyk() {
        return getXyk;
    }

    public void setGetXyk(boolean getXyk) {
        this.getXyk = getXyk;
    }

    public String getXykSubtitle() {
        return xykSubtitle;
    }

    public void setXykSubtitle(String xykSubtitle) {
        this.xykSubtitle = xykSubtitle;
    }

    public boolean isGetGjj() {
        return getGjj;
    }

    public void setGetGjj(boolean getGjj) {
        this.getGjj = getGjj;
    }

    public String getGjjSubtitle() {
        return gjjSubtitle;
    }

    public void setGjjSubtitle(String gjjSubtitle) {
        this.gjjSubtitle = gjjSubtitle;
    }

    public String getGjjUrl() {
        return gjjUrl;
    }

    public void setGjjUrl(String gjjUrl) {
        this.gjjUrl = gjjUrl;
    }

    public boolean isGetSb() {
        return getSb;
    }

    public void setGetSb(boolean getSb) {
        this.getSb = getSb;
    }

    public String getSbSubtitle() {
        return sbSubtitle;
    }

    public void setSbSubtitle(String sbSubtitle) {
        this.sbSubtitle = sbSubtitle;
    }

    public String getSbUrl() {
        return sbUrl;
    }

    public void setSbUrl(String sbUrl) {
        this.sbUrl = sbUrl;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isGetXl() {
        return getXl;
    }

    public void setGetXl(boolean getXl) {
        this.getXl = getXl;
    }

    public String getXlSubtitle() {
        return xlSubtitle;
    }

    public void setXlSubtitle(String xlSubtitle) {
        this.xlSubtitle = xlSubtitle;
    }
}
