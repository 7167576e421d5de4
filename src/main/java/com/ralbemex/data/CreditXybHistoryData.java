/*
 * Serializable snapshot that pairs a current score and rate with a dated past score and the
 * CreditTaskData tasks tied to it; all values are strings, and every field stays null until set.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;

public class CreditXybHistoryData implements Serializable {
    private String score;
    private String rate;
    private String historyDate;
    private String historyScore;
    /**
     * The list is stored as given, not copied, so later changes made through the caller's
     * reference show up here; serializing works only if the list implementation is serializable.
     */
    private List<CreditTaskData> tasks;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    public String getHistoryScore() {
        return historyScore;
    }

    public void setHistoryScore(String historyScore) {
        this.historyScore = historyScore;
    }

    public List<CreditTaskData> getTasks() {
        return tasks;
    }

    public void setTasks(List<CreditTaskData> tasks) {
        this.tasks = tasks;
    }
}
