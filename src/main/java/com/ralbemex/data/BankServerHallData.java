/*
 * Holds the two lists of a service hall: the collection list and the other list. Both start as
 * empty ArrayLists, so the getters return an empty list rather than null until a setter replaces
 * one.
 */
package com.ralbemex.data;

import java.util.ArrayList;

/**
 * 服务大厅，我的收藏和其他列表
 */

public class BankServerHallData {
    private ArrayList<BankServerData> collection = new ArrayList<>();
    private ArrayList<BankServerData> other = new ArrayList<>();

    public ArrayList<BankServerData> getCollection() {
        return collection;
    }

    public void setCollection(ArrayList<BankServerData> collection) {
        this.collection = collection;
    }

    public ArrayList<BankServerData> getOther() {
        return other;
    }

    public void setOther(ArrayList<BankServerData> other) {
        this.other = other;
    }
}
